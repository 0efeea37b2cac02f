/*
 * Lets a signed-in user view and edit their profile. On creation it posts the stored session
 * values to a profile endpoint, then fills the form and avatar from the first record returned.
 * Tapping the photo link checks storage permission, opens an image picker and sends the choice
 * through a square cropper. When the crop comes back, the picture is shrunk, re-encoded and
 * uploaded as Base64 in a request of its own. The update button checks the fields in a fixed order
 * and posts only the text fields, closing the activity with RESULT_OK on success. Every request
 * goes through the shared App request queue, and a server status of "logout" clears the session
 * through App.logout.
 */
package com.renlerel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.Base64Encoder;
import com.renlerel.dpstatus.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    EditText nameField, usernameField, bioField, emailField, phoneField;
    RadioGroup genderGroup;
    TextView changePhotoView, updateButton;
    ImageView profilePic;
    App app;
    RelativeLayout loadingLayout;
    ProgressBar progressBar;
    /**
     * Shared by updateProfile and uploadProfilePic. Each call replaces it with a new
     * non-cancelable dialog, and the response and error callbacks dismiss whichever dialog the
     * field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onActivityResult after the crop, the scaling and a JPEG round trip. It is read later
     * by uploadProfilePic's getParams, when Volley builds the request body, so it must be assigned
     * before uploadProfilePic is called.
     */
    private Bitmap selectedBitmap;
    String emailRegex = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b";
    private Pattern emailPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_edit_profile);

        app = App.getInstance();

        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        changePhotoView = findViewById(R.id.change_photo);
        updateButton = findViewById(R.id.update);
        nameField = findViewById(R.id.name);
        usernameField = findViewById(R.id.username);
        bioField = findViewById(R.id.bio);
        emailField = findViewById(R.id.email);
        phoneField = findViewById(R.id.phone);
        genderGroup = findViewById(R.id.gender);
        loadingLayout = findViewById(R.id.loading_layout);
        progressBar = findViewById(R.id.progress);
        profilePic = findViewById(R.id.profile_pic);

        // Runs before the listeners are attached, but the reply arrives later on the main thread,
        // so the fields fill in afterwards. Until then the loading layout made visible at the end
        // of loadProfile stays up.
        loadProfile();
        changePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 marks the picker result for onActivityResult. Without
                // permission, control moves to onRequestPermissionsResult, which clicks this view
                // again once permission is granted.
                if(hasStoragePermission()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"),10);
                }
                else {
                    requestStoragePermission();
                }
            }
        });

        // Compiled here, before the update listener below can run, because the email check depends
        // on it.
        emailPattern = Pattern.compile(emailRegex);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier errors are cleared so that only the first failing check shows one. The
                // checks run name, username, phone, then email; the first failure stops the rest
                // and no request is sent.
                nameField.setError(null);
                usernameField.setError(null);
                emailField.setError(null);
                phoneField.setError(null);
                if (nameField.getText().toString().trim().isEmpty()) {
                    nameField.setError("Enter Name");
                } else if (usernameField.getText().toString().trim().isEmpty()) {
                    usernameField.setError("Enter Username");
                } else if(!phoneField.getText().toString().trim().isEmpty() && phoneField.getText().toString().trim().length()<10){
                    phoneField.setError("Invalid Phone Number");
                }
                else if(!emailField.getText().toString().trim().isEmpty() && (!emailPattern.matcher(emailField.getText()).find() || emailField.getText().toString().contains(" "))){
                    emailField.setError("Invalid Email ID");
                }
                else {
                    // If no radio button is checked, an empty gender string is sent.
                    String gender="";
                    int id = genderGroup.getCheckedRadioButtonId();
                    if(id==R.id.male){
                        gender="Male";
                    }
                    else if(id==R.id.female){
                        gender="Female";
                    }
                    else if(id==R.id.other){
                        gender="Other";
                    }
                    // Every value is trimmed before sending. The request runs asynchronously, and
                    // its outcome is handled in updateProfile's callbacks.
                    updateProfile(nameField.getText().toString().trim(),usernameField.getText().toString().trim(),bioField.getText().toString().trim(),
                                  emailField.getText().toString().trim(),phoneField.getText().toString().trim(),gender);
                }
            }
        });
    }

    private boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install, and from API 32 (S_V2) up the method
        // returns true without checking. Only API 23 to 31 actually query WRITE_EXTERNAL_STORAGE:
        // an API 30 device asks, while an API 33 device goes straight to the picker.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCrop(Uri imageUri) {
        try {

            // The cropper is locked to 1:1, so the bitmap that returns to onActivityResult is
            // square, which is what lets the later 600x600 scaling keep its proportions. The
            // result arrives under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1,1)
                    .setFixAspectRatio(true)
                    .start(this);

        }
        catch(Exception e){

            // A failure to start the cropper is only logged: no message appears and nothing is
            // uploaded.
            e.printStackTrace();
        }
    }

    private void requestStoragePermission() {
        // Both branches request the same permission with code 2; the rationale branch only shows a
        // toast first.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for image loading.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop error code is let through so the crop branch below can log the error. Any other
        // result code, such as a cancel, is ignored.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
            if(requestCode==10) {
                // Picking an image only starts the cropper; the upload waits for the cropper's own
                // result.
                Uri selectedImage = data.getData();
                startCrop(selectedImage);
            }
            Log.d("upload", "result code=" + resultCode);
            // 203: result of the crop activity, 204: crop error
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    Log.d("upload", "result code2=" + resultCode);
                    // Read before the status check because both the success and error branches
                    // take their data from this result.
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Log.d("upload", "result ok=" + resultCode);
                        Uri resultUri = result.getUri();
                        Log.d("upload", "result code=" + resultUri);
                        selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                        // Only the width is tested because the crop is square. A 1200x1200 crop
                        // becomes 600x600, while a 500x500 crop is left as it is.
                        if(selectedBitmap.getWidth()>600)
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 600, 600, true);

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // Compressing at quality 89 and decoding the bytes again leaves
                        // selectedBitmap holding the JPEG-degraded pixels. encodeBitmap later
                        // compresses them once more at quality 100 for the upload.
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 89, outputStream);

                        byte[] byteArray = outputStream.toByteArray();
                        selectedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
                        // The upload starts straight after a successful crop, with no separate
                        // confirmation step.
                        uploadProfilePic();
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Log.d("upload", "error=" + error);
                    }

                }
                catch (IOException e) {
                    // Reached when the cropped file cannot be read into a bitmap; the toast tells
                    // the user that nothing will be uploaded.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image will not be uploaded", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the code used in requestStoragePermission.
        if(requestCode==2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
                // Clicking again reruns the photo listener, which now passes the permission check
                // and opens the picker.
                changePhotoView.performClick();
            } else {
                // On denial a dialog appears whose positive button requests the permission again,
                // so the user can go between the system prompt and this dialog until they grant it
                // or cancel.
                new AlertDialog.Builder(EditProfileActivity.this)
                        .setTitle("Permission")
                        .setMessage("Provide Permission to upload image")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                requestStoragePermission();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(getApplicationContext(), "Image will not be uploaded", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Compresses to a full-quality JPEG and returns the bytes as Base64 text through the app's
     * Base64Encoder. It is called from uploadProfilePic's getParams with selectedBitmap, which
     * must not be null at that point.
     */
    String encodeBitmap(Bitmap bitmap){
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] byteArray = bao.toByteArray();
        String image = Base64Encoder.encode(byteArray);
        return image;
    }

    void loadProfile(){
        String url = app.getBaseUrl()+ "dp2019/api2/profileforedit.php";
        // The key follows the form Volley uses for non-GET cache keys: method number, a dash, then
        // the URL. Passing true expires that entry fully, so the reply must come from the network
        // rather than a stored response.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url,true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("login", "response=" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("success")) {
                        // "details" is read as a string and parsed again; this also works when it
                        // is a nested JSON array, because getString returns the array's JSON text.
                        // Only the first record is used.
                        JSONArray jsonArray = new JSONArray(object.getString("details"));
                        if(jsonArray.length()>=1){
                            JSONObject obj = jsonArray.getJSONObject(0);
                            // getString throws if a key is missing. That drops control to the
                            // catch below, leaving the form partly filled and only the progress
                            // bar hidden.
                            bioField.setText(obj.getString("bio"));
                            nameField.setText(obj.getString("name"));
                            usernameField.setText(obj.getString("custom_username"));
                            RequestBuilder<Drawable> imageRequestBuilder = Glide.with(EditProfileActivity.this).load(obj.getString("photo")).placeholder(R.drawable.icon_profile_pic_new);
                            imageRequestBuilder.error(R.drawable.icon_profile_pic_new).apply(RequestOptions.circleCropTransform()).into(profilePic);
                            emailField.setText(obj.getString("email"));
                            phoneField.setText(obj.getString("phone"));
                            String gender = obj.getString("gender");
                            // The gender match ignores case; an unknown or empty value leaves no
                            // radio button checked.
                            if(gender.equalsIgnoreCase("male")){
                                genderGroup.check(R.id.male);
                            }
                            else if(gender.equalsIgnoreCase("female")){
                                genderGroup.check(R.id.female);
                            }
                            else if(gender.equalsIgnoreCase("other")){
                                genderGroup.check(R.id.other);
                            }
                            // Only this path hides the loading layout. The failure paths hide just
                            // the progress bar.
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                        else{
                            Toast.makeText(EditProfileActivity.this,"Unable to get Profile",Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    else if(object.getString("status").equals("logout")) {
                        // After logging out, the activity finishes, because the form cannot be
                        // used without a session.
                        app.logout();
                        Toast.makeText(getApplicationContext(),"You are logged out. Please login again",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e){
                    // Any exception, including a non-JSON body or a missing key, ends here and
                    // stops the spinner.
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("main", "error=" + volleyError);
                Toast.makeText(EditProfileActivity.this,"Server Error",Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            protected Map getParams() {
                // Sent form-encoded in the POST body; the key, profile id and token all come from
                // the App singleton.
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("profile_id", app.getProfileId());
                params.put("accessToken", app.getAccessToken());

                Log.d("latest", "params=" + params.keySet());
                return params;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the headers declare. The cache
                    // headers are still parsed so the reply can be stored under the key
                    // invalidated above.
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);

                }
            }
        };

        app.addToRequestQueue(request);
        // Both are shown right after queuing; the callbacks above hide them later on the main
        // thread.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    void updateProfile(final String name, final String username, final String bio, final String email, final String phone, final String gender){

        String url = app.getBaseUrl()+ "dp2019/api2/update_profile.php";
        // As in loadProfile, any cached reply for this URL is expired so the update is actually
        // sent.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url,true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("register", "response=" + s);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("success")) {
                        // The server's message is shown if present; otherwise a default text is
                        // shown.
                        Toast.makeText(getApplicationContext(), object.optString("message", "Profile updated"), Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the starting activity the profile changed before this
                        // one closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if(object.getString("status").equals("logout")) {
                        // Unlike loadProfile, a logout here leaves the activity open.
                        app.logout();
                        Toast.makeText(getApplicationContext(),"You are logged out. Please login again",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map getParams() {

                Log.d("login", "params");
                // file name is built but not sent with profile updates
                String pic_name = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()) + app.getCustomUsername().toLowerCase() + System.currentTimeMillis() + ".jpg";
                pic_name = pic_name.trim();
                // Only the form values and session fields go into the body; the photo travels
                // separately through uploadProfilePic.
                Map params = new HashMap();

                params.put("id", app.getProfileId());
                params.put("name", name);
                params.put("email", email);
                params.put("phone", phone);
                params.put("gender", gender);
                params.put("bio", bio);
                params.put("username", username);
                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getApiKey());
                params.put("pkg", getPackageName());

                Log.d("register", "params=" + params.keySet());
                return params;
            }
        };
        // The timeout is 30 seconds with one retry and a backoff multiplier of 1, so the retry
        // also waits 30 seconds. An unanswered update can therefore take about a minute before the
        // error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        app.addToRequestQueue(request);
        // Not cancelable, so the user waits until the success or error callback dismisses it.
        progressDialog = ProgressDialog.show(EditProfileActivity.this, "Updating profile", "Please wait...", false, false);
        progressDialog.show();
    }

    void uploadProfilePic(){
        String url = app.getBaseUrl()+ "dp2019/api2/upload_profile_pic.php";
        // The cache is expired for the upload URL too, so each upload goes to the server.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url,true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("register", "response=" + s);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    // Only the status is checked before the toast. The returned "url" is then
                    // loaded into the avatar with the same circle crop and fallback icon as in
                    // loadProfile.
                    if (object.getString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), object.optString("message", "Profile pic updated"), Toast.LENGTH_SHORT).show();
                        // The success reply must carry "url"; without it the failure toast
                        // follows this one and the old picture stays.
                        RequestBuilder<Drawable> imageRequestBuilder = Glide.with(EditProfileActivity.this).load(object.getString("url")).placeholder(R.drawable.icon_profile_pic_new);
                        imageRequestBuilder.error(R.drawable.icon_profile_pic_new).apply(RequestOptions.circleCropTransform()).into(profilePic);
                    }
                    else if(object.getString("status").equals("logout")) {
                        app.logout();
                        Toast.makeText(getApplicationContext(),"You are logged out. Please login again",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // For any other status the server's message is shown. If the message is
                        // missing, getString throws and the catch shows the generic failure toast.
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map getParams() {

                Log.d("login", "params");
                // The name is built from day, month, four-digit year, an underscore, hours,
                // minutes and seconds, then the lower-cased custom username, the epoch
                // milliseconds and ".jpg". trim only removes spaces at the ends, so spaces inside
                // the username remain.
                String pic_name = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()) + app.getCustomUsername().toLowerCase() + System.currentTimeMillis() + ".jpg";
                pic_name = pic_name.trim();
                Map params = new HashMap();

                params.put("id", app.getProfileId());
                // The image is encoded here, when Volley builds the body, rather than when
                // uploadProfilePic was called, so whatever bitmap the field holds at that moment
                // is sent.
                params.put("photo", encodeBitmap(selectedBitmap));
                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getApiKey());
                params.put("pkg", getPackageName());
                params.put("filename", pic_name);

                Log.d("register", "params=" + params.keySet());
                return params;
            }
        };
        // Same timing as the profile update: a 30-second timeout and one retry at the same length.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        app.addToRequestQueue(request);
        // Replaces any earlier dialog in the shared field, so the callbacks above dismiss this
        // one.
        progressDialog = ProgressDialog.show(EditProfileActivity.this, "Uploading File", "Please wait...", false, false);
        progressDialog.show();
    }

}
