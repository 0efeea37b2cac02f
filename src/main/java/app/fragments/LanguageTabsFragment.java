/*
 * Hosts two tabs, English and Hindi, in a ViewPager linked to a TabLayout; each tab is a
 * CategoriesFragment created with its own "lang" argument. The pager resumes only the visible
 * page, and CategoriesFragment loads on its first onResume, so each language fetches its
 * categories only when its tab is first shown. A database is opened in onCreate and closed in
 * onDestroy.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.binding.LanguageTabsLayoutBinding;

import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppDataManager;

import java.util.ArrayList;

public class LanguageTabsFragment extends Fragment {

    ArrayList items = new ArrayList<>();
    App app;
    SharedPreferences prefs;
    AppDataManager database;
    private LanguageTabsLayoutBinding binding;
    private LanguagePagerAdapter pagerAdapter;
    /**
     * Page count reported to the pager; getPageTitle and getItem handle positions 0 and 1.
     */
    private int pageCount = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();

        prefs = app.getPreferences();
        database = new AppDataManager(getActivity());
        database.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        binding = LanguageTabsLayoutBinding.inflate(getLayoutInflater());

        LinearLayout view = binding.getRoot();


        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new LanguagePagerAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both pages' views alive while either tab is
        // shown.
        binding.viewPager.setOffscreenPageLimit(2);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }


    public class LanguagePagerAdapter extends FragmentPagerAdapter {
        public LanguagePagerAdapter(FragmentManager fm) {
            // only the current page is resumed
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {

                case 0:
                    return "English";
                case 1:
                    return "हिंदी";
            }
            // Any position beyond 1 has no title.
            return null;
        }

        @Override
        public Fragment getItem(int position) {


            // Position 0 is English; every other position, which with pageCount 2 can only be 1,
            // gets "hindi".
            if (position == 0) {
                Fragment frag = new CategoriesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("lang", "english");
                frag.setArguments(bundle);
                return frag;
            }
            else{
                Fragment frag = new CategoriesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("lang", "hindi");
                frag.setArguments(bundle);
                return frag;
            }


        }
    }
}
