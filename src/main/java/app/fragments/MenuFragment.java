/*
 * Builds a menu screen whose rows open a notification dialog, external links, email and share
 * intents, in-app screens, and account actions. onCreate takes the app singleton, and onCreateView
 * inflates the layout, reads preferences from that singleton and wires every row. onResume then
 * shows or hides the upload and logout rows from the current login state, so onCreateView must
 * have run first. Notification choices are stored as three preference flags and mirrored into
 * messaging topic subscriptions. Logout posts the session credentials with Volley and blocks the
 * screen with a progress dialog until a reply or error arrives; only a success reply clears the
 * local session.
 */
package app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.activity.LegalActivity;
import com.renlerel.activity.PhoneLoginActivity;
import com.renlerel.activity.StatusListActivity2;
import com.renlerel.activity.UploadActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment {
    /**
     * App singleton set in onCreate; every handler below reads preferences, login state, the
     * request queue and credentials from it.
     */
    App app;
    /**
     * Assigned in onCreateView, not onCreate, so every listener here depends on the view having
     * been created.
     */
    SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();


    }

    /**
     * Account-only rows: found in onCreateView, shown or hidden by onResume and hidden again after
     * a successful logout.
     */
    View uploadButton, logoutButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_menu, container, false);


        prefs = app.getPreferences();

        uploadButton = v.findViewById(R.id.upload);
        logoutButton = v.findViewById(R.id.logout);

        v.findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("Notification Settings");

                    // Labels and flags pair by index: 0 is dp_noti, 1 is status_noti, 2 is
                    // status_day_noti. The Save handler writes back by the same indices, so
                    // reordering one array without the other swaps the settings.
                    final String[] Notifications = new String[]{
                            "Notifications for New DPs",
                            "New Status",

                            "Status of the Day"

                    };
                    // A flag that was never saved reads as true, so a fresh install shows all
                    // three boxes checked.
                    final boolean checked[] = new boolean[]{
                            prefs.getBoolean("dp_noti", true),
                            prefs.getBoolean("status_noti", true),

                            prefs.getBoolean("status_day_noti", true)

                    };

                    builder.setMultiChoiceItems(Notifications, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Only the local array changes while the dialog is open; nothing is
                            // stored until Save, so Cancel discards the toggles.
                            checked[which] = isChecked;

                        }
                    });

                    // Back presses and taps outside do not close it; only Save or Cancel does.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor mEditor = prefs.edit();
                            mEditor.putBoolean("dp_noti", checked[0]);
                            mEditor.putBoolean("status_noti", checked[1]);
                            mEditor.putBoolean("status_day_noti", checked[2]);
                            // commit writes before returning, so the reads below see the values
                            // just chosen.
                            mEditor.commit();


                            // Each topic has the same name as its preference key; true subscribes
                            // and false unsubscribes. All three calls run on every Save, including
                            // flags that did not change.
                            if (prefs.getBoolean("dp_noti", true)) {
                                FirebaseMessaging.getInstance().subscribeToTopic("dp_noti");

                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("dp_noti");

                            }
                            if (prefs.getBoolean("status_noti", true)) {
                                FirebaseMessaging.getInstance().subscribeToTopic("status_noti");

                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("status_noti");

                            }

                            if (prefs.getBoolean("status_day_noti", true)) {
                                FirebaseMessaging.getInstance().subscribeToTopic("status_day_noti");

                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("status_day_noti");

                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    // Any exception while building or showing the dialog is only printed; the tap
                    // then does nothing.
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store listing in whatever activity handles a view intent for
                // that address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renlerel.dpstatus"));
                startActivity(intent);
            }
        });

        v.findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(intent);
                } catch (Exception e) {
                    // If no activity can handle the link, the exception is caught and printed.
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.follow_on_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/_u/exampledeveloper"));
                    startActivity(intent);
                } catch (Exception e) {
                    // Same handling as the store link above: a failure to open the profile link is
                    // only printed.
                    e.printStackTrace();
                }
            }
        });

        v.findViewById(R.id.suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("Suggestions!")
                        .setMessage("Do you have Suggestions for us?")
                        .setPositiveButton("Mail us", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // SENDTO with a mailto URI offers only mail apps; the chooser
                                // carries the fixed address, subject and an empty body.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "feedback@mail.example", null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "DP Mall Suggestion");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(intent, "Send email..."));

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info).show();

            }
        });


        v.findViewById(R.id.fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the status list screen in liked mode, passing the fixed name and the
                // stored language, which is english when never set.
                Intent intent = new Intent(getActivity(), StatusListActivity2.class);
                intent.putExtra("fav", true);
                intent.putExtra("name", "Liked Status");
                intent.putExtra("lang", prefs.getString("pref_lang", "english"));
                startActivity(intent);
            }
        });

        v.findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Plain-text share sheet with a promotional line and the store address on the next
                // line.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "DP Mall - Check this awesome app for DP, Post and Status" + "\n" + "https://play.google.com/store/apps/details?id=com.renlerel.dpstatus");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);


            }
        });


        v.findViewById(R.id.dmca).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both legal rows start the same activity and differ only in the title and url
                // extras.
                Intent intent = new Intent(getActivity(), LegalActivity.class);
                intent.putExtra("title", "DMCA Policy");
                intent.putExtra("url", "https://www.site.example/dmca.html");
                startActivity(intent);
            }
        });

        v.findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LegalActivity.class);
                intent.putExtra("title", "Privacy Policy");
                intent.putExtra("url", "https://www.site.example/privacy-policy.html");
                startActivity(intent);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to upload; others are sent to phone login with
                // request code 2. After login returns, onResume runs again and shows the account
                // rows.
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
                    startActivityForResult(intent, 2);
                }

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();

            }
        });


        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns, including after the login activity closes, so the
        // two rows follow the current session.
        if (app.isLoggedIn()) {
            uploadButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);

        } else {

            uploadButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);

        }
    }

    /**
     * Assigned at the end of logout, after the request is queued. Volley delivers replies on the
     * main thread, which is still busy running logout at that point, so the callbacks always find
     * it set.
     */
    private ProgressDialog progressDialog;

    void logout() {
        // Volley keys the cache of a non-GET request as method, '-', url, which is the key built
        // here. Passing true expires the entry fully, so the reply comes from the server and not
        // from an earlier logout.
        String url = app.getBaseUrl() + "dp2019/api2/logout.php";
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);


        final StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String responseText) {


                Log.d("register", "response=" + responseText);
                JSONObject response = null;
                // The dialog is dismissed before parsing, so it closes even when the reply is not
                // valid JSON. In that case the logout is reported as failed.
                progressDialog.dismiss();

                try {
                    response = new JSONObject(responseText);
                    // Only a status of "success" logs out locally; any other status, or a reply
                    // without that key, leaves the session as it was.
                    if (response.getString("status").equals("success")) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Logged out Successfully", Toast.LENGTH_SHORT).show();

                        // The local session is cleared only after the server confirms. The host
                        // activity gets RESULT_OK, so a caller waiting for a result can see that
                        // the login state changed.
                        app.logout();
                        if (getActivity() != null)
                            getActivity().setResult(Activity.RESULT_OK);
                        // onResume does not run here, so the account rows are hidden directly.
                        uploadButton.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.GONE);

                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Failed to logout", Toast.LENGTH_SHORT).show();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Failed to logout", Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure or timeout: the session stays, the dialog closes and the user is
                // told the server was unreachable.
                error.printStackTrace();
                progressDialog.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Server Access Failure", Toast.LENGTH_SHORT).show();

            }
        }) {
            // Volley calls this when it builds the request body on its worker thread, so the
            // credentials are read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                Log.d("login", "params");


                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
                Date now = new Date();
                String fileName = formatter.format(now);
                fileName += app.getCustomUsername().toLowerCase() + System.currentTimeMillis() + ".jpg";
                fileName = fileName.trim();


                // Profile id, device id, access token, API key and package name together identify
                // the session the server should end.
                params.put("id", app.getProfileId());


                params.put("deviceid", app.getAndroidId());

                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getApiKey());
                params.put("pkg", app.getPackageName());


                // only the parameter names are logged, the values hold credentials
                Log.d("register", "params=" + params.keySet());

                return params;
            }
        };
        // Each attempt waits up to 30 s, longer than the 18 s used by the search screen. Retries
        // and backoff use Volley's defaults.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsonRequest);

        // The last two arguments make the dialog determinate-style and non-cancelable, so only the
        // response or error callback can close it.
        progressDialog = ProgressDialog.show(getActivity(), "Logging out", "Please wait...", false, false);
        progressDialog.show();


    }


}
