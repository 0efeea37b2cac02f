/*
 * Drives phone sign-in through the real screens. sendCode fills the phone screen with a random
 * number and accepted terms, taps Send OTP, and builds the OTP screen from the intent that tap
 * starts. smsCode reads the code back from the newest entry logged under the SMS tag. One test
 * enters that code and follows RESULT_OK from the OTP screen back through the phone screen to the
 * chooser, checking the App session on the way. The other test enters a code that cannot match and
 * expects a toast and no login.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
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

/** Phone login (LoginActivity → PhoneLoginActivity → Firebase stand-in code → OTPActivity → login2.php). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Starts the backend before each test, because every test here clicks through screens that
     * send requests.
     */
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /** Types a new number, accepts the terms, taps Send OTP; returns the OTP screen it opens. */
    static OTPActivity sendCode(PhoneLoginActivity phone) throws Exception {
        ((EditText) phone.findViewById(R.id.number)).setText("9" + (100000000 + new Random().nextInt(899999999)));
        ((CheckBox) phone.findViewById(R.id.terms_check)).setChecked(true);
        // The number is "9" plus a value from 100000000 to 999999998, so it always has ten digits
        // and starts with 9. That makes a new account practically every run.
        phone.findViewById(R.id.send_otp).performClick();
        // A one-slot array lets the lambda keep the intent it polls, since a lambda can't assign a
        // local variable.
        Intent[] otp = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is captured in the same
        // check that ends the wait. The OTP screen may not have been started yet right after the
        // click.
        Fixtures.await(() -> (otp[0] = shadowOf(phone).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(OTPActivity.class, otp[0]).setup().get();
    }

    /**
     * Assumes the code is the last six characters of the newest SMS log message; a message ending
     * in 482913 yields 482913. With nothing logged under that tag, get(-1) throws.
     */
    static String smsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String msg = sms.get(sms.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    /**
     * Walks the whole chain from the chooser to a signed-in App, one screen at a time.
     */
    @Test
    public void codeFromTheSmsLogsInAndReturnsOkToTheChooser() throws Exception {
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(R.id.google).performClick(); // only builds the sign-in request
        // The chooser starts the phone screen for a result, and that intent is kept so the chooser
        // can later receive the phone screen's result under it.
        chooser.findViewById(R.id.phone).performClick();
        Intent toPhone = shadowOf(chooser).getNextStartedActivityForResult().intent;
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone).setup().get();
        OTPActivity otp = sendCode(phone);
        ((EditText) otp.findViewById(R.id.name)).setText("Meena Das");
        ((EditText) otp.findViewById(R.id.otp_view)).setText(smsCode());
        otp.findViewById(R.id.send_code).performClick();
        // Checking the code and logging in happen asynchronously; the OTP screen finishing marks
        // the end of that work.
        Fixtures.await(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        App app = App.getInstance();
        assertTrue(app.isLoggedIn());
        assertEquals("Meena Das", app.getName());
        assertFalse(app.getAccessToken().isEmpty());

        // Robolectric doesn't pass results between built activities, so the test hands RESULT_OK
        // for the OTP screen back to the phone screen, which must then finish itself.
        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        // Forwards whatever result code the phone screen set, so the chooser ends with RESULT_OK
        // only if the phone screen passed it on.
        shadowOf(chooser).receiveResult(toPhone, shadowOf(phone).getResultCode(), null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void aWrongCodeSaysInvalidOtp() throws Exception {
        // The phone screen is built here with no intent from the chooser, as the wrong-code path
        // doesn't need one.
        OTPActivity otp = sendCode(Robolectric.buildActivity(PhoneLoginActivity.class).setup().get());
        ((EditText) otp.findViewById(R.id.name)).setText("Ravi");
        ((EditText) otp.findViewById(R.id.otp_view)).setText(smsCode().equals("000000") ? "111111" : "000000");
        // The entered code is 000000, or 111111 when the real code happens to be 000000, so it
        // never equals the sent code.
        otp.findViewById(R.id.send_code).performClick();
        // Waits on the toast itself, because the rejection only arrives after the request answers.
        Fixtures.await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());
    }
}
