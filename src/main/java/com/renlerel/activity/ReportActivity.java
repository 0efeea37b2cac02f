/*
 * Lists the report reasons as radio buttons and, when Send is pressed, posts the chosen reason
 * with the item id and the user's credentials to the report endpoint. The reason text travels from
 * REASONS to each button's tag, and back out of the checked button's tag into the request
 * parameters. A progress dialog covers the request. A "success" status closes the screen, "logout"
 * logs the user out and keeps it open, and any other status shows the server's message.
 */
package com.renlerel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an image or video (extra "id" int) with a chosen reason.
 */
public class ReportActivity extends AppCompatActivity {
    /**
     * The reasons offered, in order; the chosen text is sent as "reason".
     */
    static final String[] REASONS = {"Copyright violation", "Nudity or sexual content", "Violence or hate", "Spam or misleading", "Other"};

    App app;
    /**
     * Read from the "id" extra; it is 0 when the extra is absent, and that 0 is still sent to the
     * server.
     */
    int id;
    RadioGroup reasonGroup;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        app = App.getInstance();
        app.logScreenView("Report");
        id = getIntent().getIntExtra("id", 0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        reasonGroup = findViewById(R.id.reasons);
        // Each button gets a generated id so the RadioGroup can track which one is checked, and it
        // stores its reason text as the tag for the send handler.
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(REASONS[i]);
            button.setTag(REASONS[i]);
            reasonGroup.addView(button);
        }
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = reasonGroup.getCheckedRadioButtonId();
                // RadioGroup returns -1 when nothing is checked, so no request is made until a
                // reason is chosen.
                if (checked == -1) {
                    Toast.makeText(ReportActivity.this, "Please choose a reason", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Finds the checked button by its generated id and sends its tag, which is exactly
                // the matching REASONS entry.
                sendReport(findViewById(checked).getTag().toString());
            }
        });
    }

    void sendReport(final String reason) {
        String url = app.getBaseUrl() + "dp2019/api2/report.php";
        // Volley keys cached POST replies by method number, a dash and the URL; removing that
        // entry keeps a stored reply from standing in for this new report.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                // The dialog is dismissed before parsing, so a reply that is not JSON only prints
                // a stack trace and leaves the screen open with no message.
                progressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        // optString supplies the default thank-you text when the reply has no
                        // "message".
                        Toast.makeText(ReportActivity.this, obj.optString("message", "Reported. Thank you"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (status.equals("logout")) {
                        app.logout();
                        // After logging out, the screen stays open.
                        Toast.makeText(ReportActivity.this, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the reply has no "message", getString throws, the catch below handles
                        // it, and no toast appears.
                        Toast.makeText(ReportActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(ReportActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The parameters are built when Volley sends the request, using the reason
                // captured by this call.
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("id", "" + id);
                params.put("userid", app.getProfileId());
                params.put("accessToken", app.getAccessToken());
                params.put("reason", reason);
                return params;
            }
        };
        // 18000 ms timeout, one retry and a backoff multiplier of 1.0, so there are at most two
        // attempts, each allowed 18 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(request);
        // The dialog is created after queueing. Volley delivers its callbacks on the main thread
        // after this method returns, so progressDialog is already set when they dismiss it.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Sending report");
        progressDialog.show();
    }
}
