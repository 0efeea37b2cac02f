/*
 * Search screen with a back button, a banner ad and a ViewPager whose two pages are joined to a
 * TabLayout. TabsAdapter creates a new fragment for a position whenever the pager asks for one and
 * supplies the tab titles.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.binding.SearchBinding;
import app.fragments.SearchFragment;
import app.fragments.SearchFragment2;

import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;

/**
 * Search screen with two tabs: "DPs" (SearchFragment) and "Status" (SearchFragment2).
 */
public class SearchActivity extends AppCompatActivity {
    SearchBinding binding;
    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app = App.getInstance();
        app.logScreenView("Search");

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // true hides the banner container when both the primary and the secondary unit fail to
        // fill.
        new AdHelper(this).loadBanner(binding.adViewContainer, AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);

        binding.pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // The tabs take their labels from TabsAdapter.getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.pager);
    }

    /**
     * Page 0 searches DPs, page 1 statuses.
     */
    public class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            // With this behaviour only the visible page is resumed; the other page is held at the
            // started state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1, including 0, gives SearchFragment.
            if (position == 1) {
                return new SearchFragment2();
            }
            return new SearchFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 1 ? "Status" : "DPs";
        }
    }
}
