/*
 * Collects a phone number and starts Firebase phone verification for the selected country code
 * joined to that number. The send button's click handler validates the input and fills the
 * countryCode and number fields, and only then calls sendOtp, which reads both fields. When
 * Firebase reports that the code was sent, the verification id, number and country code go to
 * OTPActivity, which is started for a result. A RESULT_OK returned under REQUEST_OTP makes this
 * screen return RESULT_OK to its own caller and close.
 */
package com.renlerel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.PhoneLoginBinding;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

import java.util.concurrent.TimeUnit;

/**
 * Asks for the phone number, has Firebase send the SMS code and opens OTPActivity with the
 * verification id. OTPActivity's RESULT_OK is passed on to this activity's caller.
 */
public class PhoneLoginActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult; any other result from OTPActivity, such as a cancel, leaves
     * this screen open so the number can be sent again.
     */
    private static final int REQUEST_OTP = 5;

    PhoneLoginBinding binding;
    App app;
    private ProgressDialog progressDialog;
    /**
     * Set by the send handler just before sendOtp runs; sendOtp and its onCodeSent callback read
     * these fields, not the input box, so both must be filled first.
     */
    String countryCode;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated and set as the content view before any binding view gets a
        // listener.
        binding = PhoneLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app = App.getInstance();
        app.logScreenView("PhoneLogin");

        binding.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhoneLoginActivity.this, LegalActivity.class);
                intent.putExtra("title", "Terms & Conditions");
                intent.putExtra("url", "https://www.example-app.example/terms-conditions.html");
                startActivity(intent);
            }
        });

        binding.sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so surrounding spaces do not count toward the length check: "
                // 12345 " becomes "12345", five characters, and is rejected.
                number = binding.numberInput.getText().toString().trim();
                // Clears an error left by an earlier tap, so a corrected number no longer shows
                // it.
                binding.numberInput.setError(null);
                // Only the length is checked here: any text of six or more characters passes to
                // the terms check.
                if (number.length() < 6) {
                    binding.numberInput.setError("Enter valid number");
                    return;
                }
                // Checked after the number, so a short number shows its field error before any
                // terms message appears.
                if (!binding.termsCheck.isChecked()) {
                    AppUtils.showMessage(PhoneLoginActivity.this, "Please accept terms and conditions");
                    return;
                }
                // "+91" etc.; OTPActivity joins it with the number for Firebase and the server.
                countryCode = binding.countryCodePicker.getSelectedCountryCodeWithPlus();
                sendOtp();
            }
        });
    }

    void sendOtp() {
        // A new dialog is made on each send; every one of the three callbacks below dismisses it.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Sending OTP");
        progressDialog.show();

        // The 60-second timeout bounds how long Firebase waits for the SMS to be picked up
        // automatically; setActivity ties the verification flow to this screen.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(countryCode + number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        // The verification id is what OTPActivity needs to check the code the user
                        // types.
                        Log.d("login", "firebase code sent");
                        progressDialog.dismiss();
                        Intent intent = new Intent(PhoneLoginActivity.this, OTPActivity.class);
                        intent.putExtra("number", number);
                        intent.putExtra("token", verificationId);
                        intent.putExtra("countryCode", countryCode);
                        // 0: OTPActivity asks for the name as well.
                        intent.putExtra("available", 0);
                        startActivityForResult(intent, REQUEST_OTP);
                    }

                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        Log.d("login", "firebase verification completed");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException error) {
                        Log.d("login", "firebase verification failed");
                        progressDialog.dismiss();
                        // The application context is used for the message, not this activity.
                        AppUtils.showMessage(getApplicationContext(), "Unable to send OTP");
                    }
                })
                .build();
        // Returns at once; the outcome arrives later through one of the callbacks above.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold, so unrelated request codes and cancelled results are ignored.
        if (requestCode == REQUEST_OTP && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
