/*
 * Supplies settings pages to a pager in a fixed order, creating every page up front and returning
 * the same instance for each position. With a vehicle payload it holds trip settings, car setup
 * and price pages, all created with true. Without one it holds trip settings created with false
 * and an add-car page.
 */
package com.bellelin.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bellelin.fragments.AddCarFragment;
import com.bellelin.fragments.CarSetupFragment;
import com.bellelin.fragments.PriceFragment;
import com.bellelin.fragments.TripSettingFragment;
import com.bellelin.models.VehicleLambdaItem;

import java.util.ArrayList;

public class SettingPageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public SettingPageAdapter(FragmentManager fm, VehicleLambdaItem.Payload carSetupResponse) {
        super(fm);

        fragments.add(TripSettingFragment.newInstance(true));
        fragments.add(CarSetupFragment.newInstance(true, carSetupResponse));
        // carSetupResponse must not be null, because its base cost per kilometer is read here.
        fragments.add(PriceFragment.newInstance(true, carSetupResponse.getBaseCostPerKilometer()));
    }

    public SettingPageAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(TripSettingFragment.newInstance(false));
        fragments.add(AddCarFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
