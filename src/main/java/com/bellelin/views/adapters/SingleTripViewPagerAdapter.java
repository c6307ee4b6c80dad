/*
 * Pages through two month grids for single-trip booking: page 0 shows the starting month and page
 * 1 the month after. Each page inflates its own grid layout and gets a new SingleTripGridAdapter
 * that shares this adapter's timing map, valid-trips map and day listener.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bellelin.R;
import com.bellelin.interfaces.SingleTripDaySelectionListener;
import com.bellelin.models.TripBookingDay;
import com.bellelin.models.ValidTripsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleTripViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private SingleTripGridAdapter mAdapter;

    /**
     * Month is 1-based, matching SingleTripGridAdapter.
     */
    int month,year;

    HashMap<Integer,ArrayList<TripBookingDay>> profileWeekTimingMap;
    HashMap<String, HashMap<String,ValidTripsItem>> validTripMap;

    private LayoutInflater inflater;
    private SingleTripDaySelectionListener mDaySelectedListener;

    public SingleTripViewPagerAdapter(Context aContext,int month,int year,HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimingMap,HashMap<String, HashMap<String,ValidTripsItem>> map, SingleTripDaySelectionListener listener) {
        mContext = aContext;
        this.month = month;
        this.year = year;
        this.inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.profileWeekTimingMap = profileWeekTimingMap;
        this.validTripMap = map;
        mDaySelectedListener=listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.row_single_trip_grid_view, null);
        setup(view,position);
        container.addView(view);
        return view;
    }

    private void setup(View view,int position) {
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // Example: month 12 at position 1 gives 13, which rolls over to month 1 of the next year.
        int tempMonth = month + position;
        int tempYear = year;
        // roll over into the next year
        if (tempMonth > 12) {
            tempMonth = tempMonth - 12;
            tempYear++;
        }

        // A new grid adapter is built for every instantiated page, and it takes the listener
        // current at that moment.
        SingleTripGridAdapter adapter= new SingleTripGridAdapter(mContext,tempMonth,tempYear,this.profileWeekTimingMap);
        adapter.setDaySelectedListener(mDaySelectedListener);
        adapter.setValidTripsMap(this.validTripMap);
        gridView.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at two pages: the starting month and the next.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's root view is itself the key object returned by instantiateItem.
        return view == object;
    }

    /**
     * Pages already instantiated keep their old listener; only pages created after this call get
     * the new one.
     */
    public void setDaySelectedListener(SingleTripDaySelectionListener mDaySelectedListener) {
        this.mDaySelectedListener = mDaySelectedListener;
    }
}
