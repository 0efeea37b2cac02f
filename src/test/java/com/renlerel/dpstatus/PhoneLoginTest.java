package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import com.renlerel.activity.LoginActivity;
import com.renlerel.activity.OTPActivity;
import com.renlerel.activity.PhoneLoginActivity;
import java.util.List;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: phone login (LoginActivity → PhoneLoginActivity → OTPActivity → login2.php). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /** Types a new number, accepts the terms, taps Send OTP and returns the OTP screen it opens. */
    static OTPActivity sendCode(PhoneLoginActivity phone, String number) throws Exception {
        ((EditText) phone.findViewById(R.id.number)).setText(number);
        ((CheckBox) phone.findViewById(R.id.terms_check)).setChecked(true);
        phone.findViewById(R.id.send_otp).performClick();
        Intent[] otp = new Intent[1];
        assertTrue(Loopers.idleUntil(() -> (otp[0] = shadowOf(phone).getNextStartedActivity()) != null, 5000));
        return Robolectric.buildActivity(OTPActivity.class, otp[0]).setup().get();
    }

    static String smsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String msg = sms.get(sms.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    static String newNumber() {
        return "9" + (100000000 + new Random().nextInt(899999999));
    }

    @Test
    public void codeFromTheSmsLogsInAndReturnsOkToTheChooser() throws Exception {
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(R.id.phone).performClick();
        Intent toPhone = shadowOf(chooser).getNextStartedActivityForResult().intent;
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone).setup().get();
        OTPActivity otp = sendCode(phone, newNumber());
        ((EditText) otp.findViewById(R.id.name)).setText("Meena Das");
        ((EditText) otp.findViewById(R.id.otp_view)).setText(smsCode());
        otp.findViewById(R.id.send_code).performClick();
        assertTrue(Loopers.idleUntil(otp::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        App app = App.getInstance();
        assertTrue(app.isLoggedIn());
        assertEquals("Meena Das", app.getName());
        assertFalse(app.getAccessToken().isEmpty());

        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        shadowOf(chooser).receiveResult(toPhone, shadowOf(phone).getResultCode(), null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void wrongCodeSaysInvalidOtpAndStaysLoggedOut() throws Exception {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        OTPActivity otp = sendCode(phone, newNumber());
        ((EditText) otp.findViewById(R.id.name)).setText("Ravi");
        String code = smsCode();
        ((EditText) otp.findViewById(R.id.otp_view)).setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.send_code).performClick();
        assertTrue(Loopers.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(otp.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());
    }

    @Test
    public void shortNumberEmptyNameAndTermsAreRefused() throws Exception {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.number);
        number.setText("12345");
        phone.findViewById(R.id.send_otp).performClick();
        assertEquals("Enter valid number", String.valueOf(number.getError()));
        number.setText(newNumber());
        phone.findViewById(R.id.send_otp).performClick();
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        Loopers.idleUntil(() -> false, 300);
        assertEquals(null, shadowOf(phone).getNextStartedActivity());

        OTPActivity otp = sendCode(phone, newNumber());
        ((EditText) otp.findViewById(R.id.otp_view)).setText(smsCode());
        otp.findViewById(R.id.send_code).performClick();
        assertEquals("Enter Name", String.valueOf(((EditText) otp.findViewById(R.id.name)).getError()));
    }
}
