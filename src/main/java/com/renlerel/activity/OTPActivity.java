/*
 * Checks an SMS code for a phone number and then logs the user in to the app's server. The
 * launching intent supplies the number, country code, an initial verification id and whether a
 * name is required. The send button checks code length and name, verifyOtp signs in with the
 * credential, loginWithIdToken fetches a fresh ID token, and loginToServer posts it and stores the
 * returned profile in the shared App object before finishing with RESULT_OK. sendOtp requests a
 * new code and swaps in the new verification id.
 */
package com.renlerel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.OtpBinding;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    OtpBinding binding;
    /**
     * Shared by sendOtp, verifyOtp and loginToServer; each step replaces it with a new dialog, so
     * later callbacks dismiss only the latest one.
     */
    private ProgressDialog progressDialog;
    String country;
    String number;
    String verificationId;
    private FirebaseAuth mAuth;
    App app;
    /**
     * When the "available" extra is 1 the name field is hidden and not required; the extra
     * defaults to 0, which requires a name.
     */
    int available;


    private void verifyOtp(String otp, String name) {

        // The verification id comes first from the "token" extra and is later
        // replaced by sendOtp, so a code is checked against the id of the most recent send.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(
                verificationId, otp);
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Verifying OTP");
        progressDialog.show();


        // The listener is bound to this activity, so it runs on the main thread and is removed if
        // the activity stops before the task completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Log.d("login", "signInWithCredential:success");

                        AuthResult result = task.getResult();
                        // The dialog closes right after the token fetch starts; the fetch
                        // continues asynchronously and loginToServer shows its own dialog later.
                        loginWithIdToken(result.getUser(), number, name);
                        progressDialog.dismiss();

                    } else {
                        // Sign in failed
                        Log.w("login", "signInWithCredential:failure", task.getException());
                        // Only an invalid-code error gets a message; any other failure just closes
                        // the dialog.
                        if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid
                            AppUtils.showMessage(getApplicationContext(),"Invalid OTP");
                        }
                        progressDialog.dismiss();
                    }
                });
    }


    void loginWithIdToken(FirebaseUser user, String number, String name) {

        // getIdToken(true) forces a fresh token instead of a cached one. Only success is handled,
        // so a failed fetch shows no dialog and no message.
        user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult tokenResult) {
                AppUtils.log("fid=" + user.getUid());

                try {
                    // Username and phone are both the country code and number joined with nothing
                    // between them.
                    loginToServer(country+number, country+number, tokenResult.getToken(), user.getUid(), name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Offline, it only shows a message. Online, the request is queued before the dialog is shown;
     * this runs on the main thread and Volley delivers the reply there afterwards, so the dialog
     * exists before either listener dismisses it.
     */
    void loginToServer(String userName, String phone, String idToken, String uid, String name) {
        if (AppUtils.isOnline(this)) {
            String url = app.getBaseUrl() + "dp2019/api2/login2.php";
            // Drops any cached reply for this POST URL so the login always reaches the server.
            app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

            StringRequest jsonObjReq = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            AppUtils.log("login response received");

                            progressDialog.dismiss();

                            try {

                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");

                                if (status.equals("success")) {

                                    JSONArray array = new JSONArray(object.getString("details"));


                                    // Only the first element of details is used, and an empty
                                    // array shows "Unable to Login". A missing field throws into
                                    // the catch, which shows "Server Error", possibly after some
                                    // App setters have already run.
                                    if (array.length() >= 1) {
                                        JSONObject item = array.getJSONObject(0);

                                        app.setUserId(item.getString("id"));
                                        app.setCustomUsername(item.getString("custom_username"));
                                        app.setName(item.getString("name"));
                                        app.setUserPhoto(item.getString("photo"));
                                        app.setAccessToken(item.getString("accessToken"));
                                        app.setTrusted(item.getInt("trusted"));
                                        app.setBio(item.getString("bio"));

                                        // Reports success to a caller that started this screen for
                                        // a result, then closes it.
                                        setResult(Activity.RESULT_OK);
                                        finish();


                                    } else {
                                        Toast.makeText(OTPActivity.this, "Unable to Login", Toast.LENGTH_SHORT).show();
                                    }


                                } else {


                                    // A non-success status shows the server's message; if that key
                                    // is missing, the catch shows "Server Error" instead.
                                    Toast.makeText(OTPActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();


                                }
                            } catch (Exception e) {
                                AppUtils.showMessage(getApplicationContext(),"Server Error");
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("main", "error=" + error);
                            AppUtils.showMessage(getApplicationContext(),"Unable to connect to server");
                            progressDialog.dismiss();

                        }
                    }) {

                /**
                 * POST parameters of the login request.
                 */
                @Override
                protected Map getParams() {

                    Map params = new HashMap();
                    params.put("key", app.getApiKey());

                    params.put("package", app.getPackageName());
                    params.put("user_name", userName);
                    params.put("phone", phone);
                    params.put("name", name);
                    params.put("source", "phone");
                    // firebase carries App's messaging token and deviceid its Android ID; fuid and
                    // ftoken carry the Firebase user id and the ID token fetched above.
                    params.put("firebase", app.getFcmToken());
                    params.put("deviceid", app.getAndroidId());
                    params.put("fuid", uid);
                    params.put("ftoken", idToken);


                    // Only key names are logged, so no parameter values appear in the log.
                    AppUtils.log("params=" + params.keySet());


                    return params;
                }

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes the body as UTF-8 whatever charset the headers declare;
                        // StringRequest's default parsing would use the header charset and fall
                        // back to ISO-8859-1.
                        String parsed = new String(response.data, "UTF-8");
                        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return super.parseNetworkResponse(response);
                    }
                }

            };

            app.addToRequestQueue(jsonObjReq);
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Logging In...");
            progressDialog.show();
        } else {
            AppUtils.showMessage(this, "Check Internet Connection");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        binding = OtpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app = App.getInstance();

        number = getIntent().getStringExtra("number");
        verificationId = getIntent().getStringExtra("token");
        country = getIntent().getStringExtra("countryCode");
        available=getIntent().getIntExtra("available",0);
        if (available==1){
            binding.name.setVisibility(View.GONE);
        }




        binding.sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("otp","otp="+binding.otpView.getText());

                String otp = binding.otpView.getText().toString();
                // Codes shorter than 6 characters are rejected before any network call; longer
                // ones are passed on unchecked.
                if (otp.length()<6){
                    AppUtils.showMessage(getApplicationContext(),"OTP is too short");
                }else {
                    // Clears an earlier error so it does not remain once a name has been entered.
                    binding.name.setError(null);
                    if (available==0 && binding.name.getText().toString().trim().isEmpty()){
                        binding.name.setError("Enter Name");
                    }else {
                        verifyOtp(otp,binding.name.getText().toString());
                    }


                }


            }
        });

        binding.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp();
            }
        });

        // Set after the listeners are attached, but clicks cannot be handled before onCreate
        // returns, so verifyOtp always finds it set.
        mAuth = FirebaseAuth.getInstance();

    }



    /**
     * Triggers phone number verification through the SMS code.
     */
    public void sendOtp() {

        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Sending OTP");
        progressDialog.show();


        // Requests a code for country code plus number with a 60-second timeout, with this
        // activity hosting the callbacks.
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(country + number, 60L,
                        TimeUnit.SECONDS, this,
                        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                                super.onCodeSent(verificationId, token);
                                AppUtils.showMessage(getApplicationContext(),"OTP sent successfully");
                                Log.d("login", "firebase code sent");
                                // The callback parameter shadows the field, so the qualified name
                                // is needed to update it.
                                OTPActivity.this.verificationId = verificationId;
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                                Log.d("login", "firebase verification completed");
                                progressDialog.dismiss();

                            }

                            @Override
                            public void onVerificationFailed(@NonNull FirebaseException error) {
                                Log.d("login", "firebase verification failed");

                                AppUtils.showMessage(getApplicationContext(),"Unable to send OTP");
                                progressDialog.dismiss();
                            }
                        });
    }

}
