package com.obdetro.tempraturesensor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.adapter.TabsAdapter;

/**
 * Admin screen for adding an order, or editing one when the intent has isEdit set with the order
 * as "data". The two admin fragments read those extras from this activity's intent themselves.
 */
public class OrderDetailAdmin extends AppCompatActivity {
    /**
     * Static, so the admin fragments can move between the tabs: Next on the customer tab goes to
     * the delivery tab, and a failed check on the delivery tab goes back to the customer tab.
     */
    public static ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            if (getIntent().getBooleanExtra("isEdit", false)) {
                getSupportActionBar().setTitle("Edit Order");
            } else {
                getSupportActionBar().setTitle("Add Order");
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_order_detail_admin);
        init();
    }

    void init() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout.addTab(tabLayout.newTab().setText("Customer Details"));
        tabLayout.addTab(tabLayout.newTab().setText("Delivery Details"));

        final TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), 2, true);
        viewPager.setAdapter(tabsAdapter);
        // The pager moves the tabs and the tab listener moves the pager, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker is started from this activity, so its result arrives here and is handed
        // to every attached fragment; each ignores results it did not ask for.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
