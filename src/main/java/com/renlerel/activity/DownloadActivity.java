/*
 * Turns a view handed over through App into a bitmap and writes it as a JPEG, then shows the
 * written image and its path. A status is rendered from the whole view. A DP is first counted on
 * the server, then taken from its ImageView's drawable. Both paths end in saveBitmap, which names
 * the file by prefix and time. Nothing is returned to the caller.
 */
package com.renlerel.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

import models.DpItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The one download screen. It saves the picture handed over through App: for download type
 * "DownloadStatus" (EditStatusActivity) the composed status view is drawn to a bitmap; otherwise
 * the DP App.getDownloadItem() is taken from the loaded ImageView App.getDownloadView() (FullScreenActivity
 * opens this screen only once its image has loaded). The file goes to the app's Pictures folder and
 * is shown with its path.
 */
public class DownloadActivity extends AppCompatActivity {
    App app;
    ImageView imageView;
    TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        app = App.getInstance();
        app.logScreenView("Download");

        imageView = findViewById(R.id.image);
        pathText = findViewById(R.id.path);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        new AdHelper(this).loadBanner((RelativeLayout) findViewById(R.id.banner_container), AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);

        // The view is read before the branch so both paths use the same object.
        View view = app.getDownloadView();
        if ("DownloadStatus".equals(app.getDownloadType())) {
            saveBitmap(drawView(view), "Status_");
            // Returning here skips registerDownload, so only DPs add to a download count.
            return;
        }

        DpItem item = app.getDownloadItem();
        // An "id" extra takes precedence over the id of App.getDownloadItem() for the count.
        String id = getIntent().getStringExtra("id");
        registerDownload(id != null ? id : "" + item.getId());
        // The view is cast to ImageView for every non-status type. A drawable that yields no
        // bitmap ends in saveBitmap's failure text.
        saveBitmap(drawableToBitmap(((ImageView) view).getDrawable()), "DP_");
    }

    /**
     * Draws the view as it is laid out; a view that was never laid out is measured at 1080 px.
     */
    Bitmap drawView(View view) {
        // A view that is already laid out keeps its on-screen size; a 720 by 900 view gives a 720
        // by 900 bitmap.
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            // layout is needed after measure because draw uses the view's bounds, not only its
            // measured size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // Math.max keeps both sizes at least 1, since createBitmap throws for a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG keeps no alpha, so painting white first decides the color of any transparent area.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned as is, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            // Drawables without an intrinsic size, such as a plain color drawable, report -1 and
            // give no bitmap.
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    File getSaveFolder() {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal
        // files/Pictures folder is used then.
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(getFilesDir(), "Pictures");
        }
        // The mkdirs result is not checked. An existing folder is fine, and a folder that can't be
        // created shows up as a failed save.
        folder.mkdirs();
        return folder;
    }

    void saveBitmap(Bitmap bitmap, String prefix) {
        // The name is the prefix plus the current time in milliseconds, so saves made at different
        // moments get different names.
        File file = new File(getSaveFolder(), prefix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            out.close();
            imageView.setImageBitmap(bitmap);
            pathText.setText("Saved to " + file.getAbsolutePath());
            AppUtils.showMessage(this, "Image saved");
        } catch (Exception e) {
            // Any failure, including a null bitmap, leaves the image empty and shows the failure
            // text instead of a path.
            e.printStackTrace();
            pathText.setText("Unable to save image");
        }
    }

    /**
     * Adds one to the DP's download count on the server; the reply is only logged.
     */
    void registerDownload(final String id) {
        String url = app.getBaseUrl() + "dp2019/api2/adddownload.php";
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        // The reply is not inspected, so the save goes ahead whether or not the count was
        // recorded.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("download", "response=" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("id", id);
                params.put("userid", app.getProfileId());
                return params;
            }
        };
        app.addToRequestQueue(request);
    }
}
