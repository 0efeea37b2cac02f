/*
 * Hosts a TrendingFragment in the frame layout of the reused settings layout under a fixed title,
 * with a banner in the ad container and the up arrow acting as back.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import app.fragments.TrendingFragment;

import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

public class TrendingCategoryActivity extends androidx.appcompat.app.AppCompatActivity {
    App app;
    FrameLayout frameLayout;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Trending DPs");
        this.app = App.getInstance();
        this.app.logScreenView("TrendingCategory");
        this.frameLayout = findViewById(R.id.frameLayout);
        // After a recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            TrendingFragment fragment = new TrendingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        }
        // The banner loads on every creation, including after a recreation, because it sits
        // outside the saved-state check that guards the fragment.
        new AdHelper(this).loadBanner((RelativeLayout) findViewById(R.id.adViewContainer), AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);
    }
}
