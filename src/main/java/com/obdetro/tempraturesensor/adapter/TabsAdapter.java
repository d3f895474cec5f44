/*
 * Supplies the pages of a tabbed order screen, choosing the admin or the non-admin fragment pair
 * from a flag fixed at construction. The page count is whatever the caller passes, and each
 * request builds a new fragment instance.
 */
package com.obdetro.tempraturesensor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obdetro.tempraturesensor.fragments.AdminCustomerDetail;
import com.obdetro.tempraturesensor.fragments.detailscreens.CustomerDetailFragment;
import com.obdetro.tempraturesensor.fragments.detailscreens.DeliveryDetailFragment;
import com.obdetro.tempraturesensor.fragments.home.AdminDeliveryDetail;

public class TabsAdapter extends FragmentStatePagerAdapter
{
    /**
     * Number of pages the pager will request; only positions 0 and 1 map to a fragment.
     */
    int mNumOfTabs;
    Boolean isAdmin;
    public TabsAdapter(FragmentManager fm, int NumOfTabs,Boolean isAdmin) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.isAdmin=isAdmin;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        // In both branches, position 0 is the customer page and position 1 the delivery page.
        if (isAdmin){
            switch (position) {
                case 0:
                    return new AdminCustomerDetail();
                case 1:
                    return new AdminDeliveryDetail();
                default:
                    return null;
            }
        }else {

            switch (position) {
                case 0:
                    return new CustomerDetailFragment();
                case 1:
                    return new DeliveryDetailFragment();
                default:
                    return null;
            }
        }
    }

}
