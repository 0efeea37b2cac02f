/*
 * Lets a user pick or receive a shared image, crop it to a square, choose a category and tags, and
 * post it to the server as a Base64 JPEG. The browse button opens a chooser, after a storage
 * permission check on the API levels that need one. The chosen image goes to the cropper, and the
 * crop result becomes selectedBitmap and the preview. Categories come from the App instance's
 * cache or from a network request, and fill a spinner whose first row is a "None" placeholder. The
 * upload click checks login, image, category and terms in that order, shrinks and re-encodes the
 * bitmap, and sends it with uploadImage, which resets the form on success.
 */
package com.renlerel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.Base64Encoder;
import com.renlerel.dpstatus.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import models.Category;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends AppCompatActivity {
    /**
     * Hidden once a cropped image is shown, and shown again after a successful upload; tapping the
     * preview clicks it.
     */
    private ImageView browseButton;

    Button uploadButton;
    ImageView imagePreview;
    Spinner categorySpinner;
    EditText tagsInput;
    CheckBox termsCheck,commentCheck;
    RelativeLayout loadingLayout;
    ProgressBar progressBar;
    TextView termsText;
    /**
     * Filled by loadCategories or taken from the App cache; entry i here matches spinner position
     * i + 1 because of the "None" row.
     */
    ArrayList<Category> categories=new ArrayList<Category>();
    /**
     * Set only from a crop result in onActivityResult; the upload click may replace it with a
     * scaled, re-encoded copy, and a successful upload sets it back to null.
     */
    private Bitmap selectedBitmap;
    ProgressDialog progressDialog;
    App app;
    SharedPreferences prefs;
    /**
     * Checks at runtime only on API levels from M up to below S_V2; on every other level it
     * returns true without a check, so the picker opens directly.
     */
    private boolean hasStoragePermission() {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M && version < Build.VERSION_CODES.S_V2) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Wraps the first occurrence of targetWord in click_span and sets LinkMovementMethod so taps
     * on that range reach the span; targetWord has to occur in text, since its indexOf result is
     * used as the span start.
     */
    public static TextView setClickableText(
            final TextView text_view, String text,String targetWord,
            final ClickableSpan click_span) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(targetWord);
        spannable.setSpan(click_span, start, start + targetWord.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_view.setText(spannable);
        text_view.setMovementMethod(LinkMovementMethod.getInstance());
        return text_view;
    }

    /**
     * Fetches categories with a POST and shows the loading layout until either listener hides it;
     * on a "success" status it replaces the list, stores it in App and rebuilds the spinner.
     */
    private void loadCategories(){
        String url = app.getBaseUrl()+"dp2019/api2/categories.php";
        // Expires the Volley cache entry kept under the method-dash-url key for this POST, so the
        // list is fetched again rather than read as fresh from the cache.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("category", "response=" + response);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other status leaves the current list and spinner as they were;
                            // only the loading layout is hidden.
                            if (object.getString("status").equals("success")) {
                                categories.clear();
                                // The field is read as a string and then parsed, so this works
                                // whether the server sends a JSON array or a string holding one.
                                JSONArray array=new JSONArray(object.getString("categories"));
                                for (int i=0;i<array.length();i++){
                                    JSONObject obj=array.getJSONObject(i);
                                    Category category=new Category();
                                    category.setId(obj.getInt("id"));
                                    category.setName(obj.getString("name"));
                                    category.setIcon(obj.getString("icon"));
                                    categories.add(category);
                                    System.out.println(obj.getString("name"));
                                }
                                // Storing the list in App lets a later onCreate skip this request
                                // while the cached list is non-empty.
                                app.setCategories(categories);
                                populateCategorySpinner();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Log.d("category", "error=" + error);
                    }
                }
        )
        {

            @Override
            public Map getParams()
            {
                Map  params = new HashMap();
                params.put("package",getPackageName());
                params.put("key",app.getApiKey());
                // the key is left out of the log
                Map loggedParams = new HashMap(params);
                loggedParams.remove("key");
                Log.d("params",""+new JSONObject(loggedParams));
                return params;
            }

        };

        // Adding request to request queue
        app.addToRequestQueue(postRequest);
        // Set after enqueuing; Volley delivers the listeners on the main thread, so they run only
        // after this method returns and hide the layout afterwards.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the cropper with guidelines and a fixed 1:1 ratio; its result comes back to
     * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, and a failure to start is
     * only printed.
     */
    private void startCropping(Uri uri){
        try {
            CropImage.activity(uri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .start(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Both branches ask for the same permission with request code 2, which
     * onRequestPermissionsResult handles; when the system says a rationale is due, a toast
     * explains the need first.
     */
    private void requestStoragePermission(){
        if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for image loading.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
        }else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
        }
    }
    /**
     * Request codes used here: 13 is the login screen, 10 is the image picker, and 203 is the crop
     * started by startCropping. Results other than RESULT_OK and the crop error are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // The crop error code is let through so the crop branch below can log the error.
        if(resultCode==RESULT_OK || resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
            if(requestCode==13){
                // Returning from login re-runs the upload click, which rechecks login and every
                // other condition before sending.
                uploadButton.performClick();
                return;
            }
            if (requestCode == 10) {
                // The picked image is not used directly; it goes through the cropper, and its crop
                // result arrives as a later call to this method.
                Uri uri = data.getData();
                startCropping(uri);
            }
            Log.d("upload","result code="+resultCode);
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                try {
                    Log.d("upload","result code2="+resultCode);
                    final CropImageView.CropResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Log.d("upload","result ok="+resultCode);
                        Uri resultUri = result.getUri();
                        Log.d("upload","result code="+resultUri);
                        // The cropped file is decoded into memory here and becomes the image the
                        // upload click sends.
                        selectedBitmap = MediaStore.Images.Media
                                .getBitmap(this.getContentResolver(), resultUri);
                        imagePreview.setVisibility(View.VISIBLE);
                        imagePreview.setImageBitmap(selectedBitmap);
                        browseButton.setVisibility(View.GONE);
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Log.d("upload","error="+error);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // If the cropped file cannot be read, selectedBitmap keeps its previous value.
                    Toast.makeText(getApplicationContext(),"Image will not be uploaded",Toast.LENGTH_SHORT).show();
                }

            }
        }



    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_upload);
        getSupportActionBar().setTitle("Upload DP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app=App.getInstance();
        prefs=app.getPreferences();
        app.logEvent("UploadImage");
        imagePreview=findViewById(R.id.image);
        tagsInput=findViewById(R.id.tags);
        categorySpinner=findViewById(R.id.categories);
        uploadButton=findViewById(R.id.upload);
        termsText=findViewById(R.id.terms_text);
        termsCheck=findViewById(R.id.terms_check);
        commentCheck=findViewById(R.id.comment_check);
        loadingLayout=findViewById(R.id.loading_layout);
        progressBar=findViewById(R.id.progress);
        browseButton=findViewById(R.id.browse);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On a grant, onRequestPermissionsResult clicks this button again so the chooser
                // opens without a second tap.
                if (hasStoragePermission()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 10 routes the picked image to the cropper in onActivityResult.
                    startActivityForResult(Intent.createChooser(intent,"Select Image"),10);
                }else{
                    requestStoragePermission();
                }
            }
        });
        // Only the "terms and conditions" part of the sentence is tappable; it opens LegalActivity
        // with a title and a page address as extras.
        setClickableText(termsText, "I accept terms and conditions","terms and conditions",
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(UploadActivity.this,LegalActivity.class);
                        intent.putExtra("title","Terms & Conditions");
                        intent.putExtra("url","https://www.example-app.example/terms-conditions.html");
                        startActivity(intent);

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                        ds.setColor(Color.BLUE);
                    }
                });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and each stops at the first failure; login comes first
                // so the result of PhoneLoginActivity (request code 13) can click this button
                // again and continue.
                if (!app.isLoggedIn()){
                    Intent intent=new Intent(UploadActivity.this, PhoneLoginActivity.class);
                    startActivityForResult(intent,13);
                    return;
                }
                if (selectedBitmap==null){
                    Toast.makeText(getApplicationContext(),"Select any image first",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Position 0 is the "None" row, so it counts as no category chosen.
                if (categorySpinner.getSelectedItemPosition()<=0){
                    Toast.makeText(getApplicationContext(),"Please Select Category",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!termsCheck.isChecked()){
                    Toast.makeText(getApplicationContext(),"Please accept terms and conditions",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spinner rows are shifted by one: position 3 picks categories.get(2).
                Category category=categories.get(categorySpinner.getSelectedItemPosition()-1);
                String category_name=category.getName();
                String cid = ""+category.getId();
                // The crop is fixed at 1:1, so scaling to 600x600 keeps the proportions; a
                // 1080x1080 crop becomes 600x600, while one 600 wide or narrower is left as it is.
                if (selectedBitmap.getWidth()>600){
                    selectedBitmap=Bitmap.createScaledBitmap(selectedBitmap,600,600,true);
                }
                // Compressing at JPEG quality 89 and decoding back leaves selectedBitmap holding
                // already-compressed pixels; encodeBitmap later compresses these again at quality
                // 100 for sending.
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG,89,stream);
                selectedBitmap=BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
                // The comment checkbox is sent as 1 when checked and 0 otherwise.
                uploadImage(cid,category_name,tagsInput.getText().toString(),commentCheck.isChecked()?1:0);
            }
        });
        // The App cache is reused only when it holds at least one category; otherwise the list is
        // fetched.
        if (app.getCategories() != null && app.getCategories().size()>0){
            categories=app.getCategories();
            populateCategorySpinner();
        }else{
            loadCategories();
        }
        Intent intent = getIntent();

        // When started by a share whose stream extra has an image type, the shared image goes
        // straight to the cropper, just as a picked one does.
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {

            if (intent.getType().startsWith("image/")) {
                handleSharedImage(intent);

            } else {
                Toast.makeText(getApplicationContext(),"File Type not supported",Toast.LENGTH_SHORT).show();
            }
        }
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview picks a new image through the same permission check.
                browseButton.performClick();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==2){
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getApplicationContext(),"Thank you for providing permission.",Toast.LENGTH_SHORT).show();
                // The permission check now passes, so this click opens the chooser.
                browseButton.performClick();

            }else{
                // On a denial the dialog offers to ask again, which leads back here, or to cancel
                // with a toast.
                new AlertDialog.Builder(this)
                        .setTitle("Permission")
                        .setMessage("Provide Permission to upload images")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestStoragePermission();
                            }

                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(getApplicationContext(),"Image will not be uploaded",Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
            }
        }
    }
    /**
     * A null stream extra is ignored.
     */
    void handleSharedImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            startCropping(imageUri);
        }
    }

    /**
     * Compresses the bitmap at JPEG quality 100 and returns Base64Encoder.encode applied to those
     * bytes; uploadImage's getParams calls it when the body is built.
     */
    String encodeBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
        byte[] imageBytes = stream.toByteArray();
        String encoded = Base64Encoder.encode(imageBytes);
        return encoded;

    }
    /**
     * Builds the rows as "None" followed by each category name in list order, so it has to run
     * again whenever categories changes.
     */
    public void populateCategorySpinner(){
        ArrayList<String>spinnerItems=new ArrayList<String>();
        spinnerItems.add("None");
        for (int i=0;i<categories.size();i++){
            spinnerItems.add(categories.get(i).getName());
        }
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, spinnerItems);
        categorySpinner.setAdapter(adapter);
    }
    /**
     * Posts the image with its category id and name, tags and comment flag; a non-cancelable
     * progress dialog stays up until either listener dismisses it.
     */
    void uploadImage(final String cid,final String category,final String tags,final int comment){
        String url = app.getBaseUrl()+"dp2019/api2/upload_image.php";
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        com.android.volley.Request<String> postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("register", "response=" + response);
                        progressDialog.dismiss();
                        try {
                            JSONObject object=new JSONObject(response);
                            // On success the form is reset so another image can be chosen, and
                            // RESULT_OK is set for the caller while this screen stays open.
                            if (object.getString("status").equals("success")){
                                Toast.makeText(getApplicationContext(),object.optString("message","Image is uploaded. It will be live in some time."),Toast.LENGTH_SHORT).show();
                                selectedBitmap=null;
                                termsCheck.setChecked(false);
                                imagePreview.setVisibility(View.GONE);
                                browseButton.setVisibility(View.VISIBLE);
                                categorySpinner.setSelection(0);
                                tagsInput.setText("");
                                setResult(RESULT_OK);

                            }else if (object.getString("status").equals("logout")){
                                app.logout();
                                Toast.makeText(getApplicationContext(),"You are logged out. Please login again",Toast.LENGTH_SHORT).show();
                            }else{
                                // Other statuses show the server's message; a missing message
                                // field throws and is reported as a server access failure.
                                Toast.makeText(getApplicationContext(),object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Server Access Failure", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Server Access Failure", Toast.LENGTH_SHORT).show();

                    }
                }
        )
        {

            @Override
            protected Map getParams()
            {
                Log.d("login", "params");

                // The name is the current time as day, month, year, underscore, hour, minute,
                // second, then the lower-cased custom username, then epoch milliseconds and
                // ".jpg", with outer spaces trimmed.
                String fileName=(new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date())+app.getCustomUsername().toLowerCase()+System.currentTimeMillis()+".jpg").trim();
                Map  params = new HashMap();
                params.put("id", app.getProfileId());
                params.put("photo", encodeBitmap(selectedBitmap));
                params.put("accessToken",app.getAccessToken());
                params.put("tags",tags);
                params.put("cid",cid);
                params.put("category",category);
                params.put("key",app.getApiKey());
                params.put("pkg",getPackageName());
                params.put("filename",fileName);
                params.put("comment",""+comment);
                // the access token and key are left out of the log
                Map loggedParams = new HashMap(params);
                loggedParams.remove("accessToken");
                loggedParams.remove("key");
                Log.d("register","params="+new JSONObject(loggedParams));
                return params;
            }

        };

        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        app.addToRequestQueue(postRequest);
        // Shown after enqueuing; the listeners run on the main thread after this method returns,
        // so progressDialog is set before either one dismisses it.
        progressDialog = ProgressDialog.show(this, "Uploading File", "Please wait...", false, false);
        progressDialog.show();
    }
}
