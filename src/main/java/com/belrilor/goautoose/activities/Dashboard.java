/*
 * Hosts the Home, Bookings and Account tabs in a ViewPager tied to a TabLayout, with an inner
 * FragmentPagerAdapter creating each tab's fragment, and forwards permission results to every
 * fragment the support manager holds. The adapter must be set before the tabs are linked and
 * before wanted_tab is applied, since both read pages from it.
 */
package com.belrilor.goautoose.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.AccountFragment;
import app.fragments.BookingsFragment;
import app.fragments.HomeFragment;

import com.google.android.material.tabs.TabLayout;
import com.belrilor.goautoose.R;

/**
 * Home screen: Home, Bookings and Account tabs. The int extra wanted_tab picks the tab shown first
 * (0 Home, 1 Bookings); guests get the same tabs.
 */
public class Dashboard extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        tabLayout = findViewById(R.id.dashboard_tabs);
        viewPager = findViewById(R.id.dashboard_pager);

        viewPager.setAdapter(new DashboardPagerAdapter(getSupportFragmentManager()));
        // Builds one tab per page from getPageTitle, so the titles array names the tabs.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("wanted_tab", 0));
    }

    /** The tabs ask for permissions through this activity (AccountFragment's support call, code 9): hand them the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets every result whatever its request code, so each fragment must check
        // the code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public class DashboardPagerAdapter extends FragmentPagerAdapter {

        /**
         * Its length drives getCount, so a new title needs a matching case in getItem.
         */
        public final String[] titles = {"Home", "Bookings", "Account"};

        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 and 2 yields Home; the pager asks for a position only when
            // it has no fragment stored for it.
            if (position == 1) {
                return new BookingsFragment();
            } else if (position == 2) {
                return new AccountFragment();
            }
            return new HomeFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
