/*
 * Presents a full-screen transparent login chooser with close, phone and Google buttons. The phone
 * button opens PhoneLoginActivity for a result under request code 3. When that returns RESULT_OK
 * and App reports a logged-in user, this activity passes RESULT_OK to its own caller and closes.
 * The Google button builds a BeginSignInRequest for a Google ID token and stores it in
 * signInRequest. The phone button is shown only when App reports phone login as enabled.
 */
package com.renlerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.LoginBinding;

import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends AppCompatActivity {

    ImageView closeButton;
    private ImageView phoneButton;
    private ImageView googleButton;
    private LoginBinding binding;
    private FirebaseAuth auth;
    App app;
    SharedPreferences prefs;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the request code used when starting PhoneLoginActivity below. RESULT_OK alone
        // is not enough: the activity finishes only if App also reports a logged-in user.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (app.isLoggedIn()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Filled on each Google button tap with an ID-token request limited to accounts already
     * authorized for this app, using the web client id from resources as the server client id.
     */
    private BeginSignInRequest signInRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = LoginBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        app = App.getInstance();
        prefs = app.getPreferences();
        // A match-parent window with a transparent background lets the layout decide what shows
        // over the screen beneath it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton = findViewById(R.id.cross1);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneButton = findViewById(R.id.phone);
        googleButton = findViewById(R.id.google);

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signInRequest = BeginSignInRequest.builder()
                        .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId(getString(R.string.default_web_client_id))
                                .setFilterByAuthorizedAccounts(true)
                                .build())
                        .build();
            }
        });
        auth = FirebaseAuth.getInstance();
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back in onActivityResult under request code 3.
                Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        // The App setting decides whether the phone option appears; a gone button takes no space
        // in the layout.
        if (app.isPhoneLoginEnabled()) {
            phoneButton.setVisibility(View.VISIBLE);
        } else {
            phoneButton.setVisibility(View.GONE);
        }
    }
}
