/*
 * Shows a full-window ad image from the intent's image extra over a transparent background, and
 * opens the url extra in a viewer when tapped. The type extra controls the rest: "force" disables
 * the back button, and "once" records in preferences that the ad with the given id has been shown.
 */
package com.renlerel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import com.bumptech.glide.Glide;

public class FullAdActivity extends AppCompatActivity {

    ImageView adImage;
    App app;

    @Override
    public void onBackPressed() {
        // A forced ad cannot be dismissed with the back button
        if(!getIntent().getStringExtra("type").equals("force"))
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_ad);
        app = App.getInstance();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adImage = findViewById(R.id.full_ad);
        Glide.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.loading).into(adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty url makes the image do nothing when tapped; the type and url extras
                // must be present, since reading a missing one throws a NullPointerException.
                if(getIntent().getStringExtra("url").isEmpty())
                    return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
                try {
                    // If no app can open the link, the tap is ignored after the stack trace is
                    // printed.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        if(getIntent().getStringExtra("type").equals("once")){
            // commit writes synchronously, so the full_<id> flag is stored as soon as the screen
            // opens.
            app.getPreferences().edit().putBoolean("full_"+getIntent().getIntExtra("id",0),true).commit();
        }
    }
}
