/*
 * Builds a month grid for booking single trips and draws each day's to-work and to-home pickup
 * times as clickable cells. The static getFullWeeks lists the days once per month and year,
 * starting on a Monday, so each row of seven cells runs Monday to Sunday. getView matches each
 * open day's TripBookingDay pair from profileWeekTimingMap against the valid trips stored for that
 * row's Monday in validTripsMap. A tap on an open time toggles the cell and hands the day and slot
 * to the listener set through setDaySelectedListener. setValidTripsMap must be called before any
 * open day with drive days is drawn, because getView reads that map without a null check.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelin.R;
import com.bellelin.interfaces.SingleTripDaySelectionListener;
import com.bellelin.models.TripBookingDay;
import com.bellelin.models.ValidTripsItem;
import com.bellelin.utils.WRHelper;

import hirondelle.date4j.DateTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class SingleTripGridAdapter extends BaseAdapter {
    protected ArrayList<DateTime> datetimeList;
    LayoutInflater inflater;
    protected Context context;
    /**
     * Month is 1-based (1 to 12), since it goes straight into a date4j DateTime.
     */
    protected int month, year;
    DecimalFormat formatter;
    private final int blackOpaque,yellowOpaqueColor,yellowColor;
    private String myUserId;
    /**
     * Keyed by the weekday value from WRHelper.getCurrentDayOfWeek; in each list, index 0 is the
     * to-work slot and index 1 the to-home slot.
     */
    HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimingMap;
    /**
     * Outer key is a row's Monday as UTC-midnight milliseconds in decimal text; inner key is the
     * weekday number as text.
     */
    private HashMap<String, HashMap<String, ValidTripsItem>> validTripsMap;
    private DateTime today;
    private SingleTripDaySelectionListener mDaySelectedListener;

    public SingleTripGridAdapter(Context context, int month, int year, HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimingMap) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.month = month;
        this.year = year;
        this.context = context;
        // Pads day and month to two digits, so day 5 prints as 05.
        formatter = new DecimalFormat("00");
        blackOpaque = ContextCompat.getColor(context, R.color.gray_label);
        yellowOpaqueColor = ContextCompat.getColor(context,R.color.yellow_opaque_30);
        yellowColor = ContextCompat.getColor(context,R.color.yellow);
        myUserId = WRHelper.getIdentityId(context);
        this.profileWeekTimingMap = profileWeekTimingMap;
        populateData();
    }

    private void populateData() {
        datetimeList = getFullWeeks(month, year);
    }

    // Calendar Setting
    public static ArrayList<DateTime> getFullWeeks(int month, int year) {
        ArrayList<DateTime> datetimeList = new ArrayList<>();

        // Uses date4j numbering, where Sunday is 1, so 2 is Monday.
        final int startDayOfWeek = 2; //monday

        DateTime firstDateOfMonth = new DateTime(year, month, 1, 0, 0, 0, 0);
        DateTime lastDateOfMonth = firstDateOfMonth.plusDays(firstDateOfMonth.getNumDaysInMonth() - 1);

        // remember that Sunday=1 and Saturday=7
        int weekdayOfFirstDate = firstDateOfMonth.getWeekDay();
        if (weekdayOfFirstDate < startDayOfWeek) {
            // A Sunday first (1) becomes 8, so the loop below backs up six days to the Monday
            // before.
            weekdayOfFirstDate += 7; // create room for Sunday to Saturday
        }

        DateTime d;
        // Trace for a month starting on Wednesday (4): i=4 adds first minus 2 (Monday), i=3 adds
        // Tuesday, i=2 reaches the first itself and breaks. A month starting on Monday adds
        // nothing.
        for (int i = weekdayOfFirstDate; i > 0; i--) {
            d = firstDateOfMonth.minusDays(i - startDayOfWeek);
            if (!d.lt(firstDateOfMonth)) {
                break;
            } else {
                datetimeList.add(d);
            }
        }
        // Appends every day of the month with no trailing days of the next month, so the last row
        // can be shorter than seven.
        for (int i = 0; i < lastDateOfMonth.getDay(); i++) {
            datetimeList.add(firstDateOfMonth.plusDays(i));
        }
        return datetimeList;
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the text, colours, backgrounds and visibility of its earlier day,
        // which is why every branch below sets them again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_cell, null);
        }

        // The to-work cell is the view with id tvFromHome, and the click listener relies on that
        // pairing to choose the slot.
        TextView tvDay = (TextView) convertView.findViewById(R.id.tvDay);
        TextView tvToWork = (TextView) convertView.findViewById(R.id.tvFromHome);
        TextView tvToHome = (TextView) convertView.findViewById(R.id.tvFromWork);

        // The tag carries the position so the shared click listener can find the day.
        tvToWork.setTag(position);
        tvToHome.setTag(position);
        DateTime curDateTime = datetimeList.get(position);
        // This weekday value keys both profileWeekTimingMap and the inner validTripsMap.
        int weekDay = WRHelper.getCurrentDayOfWeek(curDateTime.getWeekDay());
        // Days before today, and leading days of the previous month, take the greyed branch at
        // the bottom.
        if (!curDateTime.lt(getToday()) && curDateTime.getMonth() == month) {
            tvDay.setTextColor(yellowColor);
            tvDay.setText(WRHelper.getDay(context, weekDay) + "\n" + formatter.format(curDateTime.getDay()) + "." + formatter.format(curDateTime.getMonth()) + ".");
            // A reused cell is shown again in its own colours, without the listeners of its
            // earlier day; the branches below dim it or listen again.
            tvToWork.setOnClickListener(null);
            tvToHome.setOnClickListener(null);
            tvToWork.setTextColor(ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable));
            tvToHome.setTextColor(ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable));
            tvToHome.setVisibility(View.VISIBLE);

            ArrayList<TripBookingDay> opDay = profileWeekTimingMap.get(weekDay);
            //check if driver has drive days
            if (opDay != null && opDay.size() != 0) {
                if (opDay.get(0) != null || opDay.get(1) != null) {
                    // Picks the cell whose date keys validTripsMap for this row: its first cell,
                    // the Monday, so positions 0 to 6 use index 0. Past the end of the list the
                    // last day is used instead.
                    int multiplier = (int) Math.floor(position / 7);
                    // Example: position 10 gives multiplier 1 and newPos 7, the Monday that starts
                    // the second row.
                    int newPos = multiplier * 7;
                    long timeMillis;
                    if (newPos - datetimeList.size() >= 0) {
                        timeMillis = datetimeList.get(datetimeList.size() - 1).getMilliseconds(TimeZone.getTimeZone("UTC"));
                    } else {
                        timeMillis = datetimeList.get(newPos).getMilliseconds(TimeZone.getTimeZone("UTC"));
                    }

                    // The row's Monday as UTC midnight in milliseconds, written as text, selects
                    // the week; the weekday then selects that day's valid trip ids.
                    if (validTripsMap.get(timeMillis + "") != null && validTripsMap.get(timeMillis + "").get(weekDay + "") != null) {
                        //check from home status
                        String tripId = validTripsMap.get(timeMillis + "").get(weekDay + "").getToHome();
                        // The to-home time shows and accepts taps only when the valid trip id
                        // equals the trip description id of slot 1; otherwise it shows a dash.
                        if (tripId != null && opDay.get(1) != null && tripId.equals(opDay.get(1).getTripDescId())) {
                            tvToHome.setText(opDay.get(1).getTime());
                            tvToHome.setOnClickListener(mOnTimeSelected);
                        } else {
                            tvToHome.setText("-");
                            tvToHome.setBackground(null);
                        }

                        //check to work status
                        tripId = validTripsMap.get(timeMillis + "").get(weekDay + "").getToWork();
                        if (tripId != null && opDay.get(0)!=null && tripId.equals(opDay.get(0).getTripDescId())) {
                            tvToWork.setText(opDay.get(0).getTime());
                            tvToWork.setOnClickListener(mOnTimeSelected);
                        } else {
                            tvToWork.setText("-");
                            tvToWork.setBackground(null);
                        }
                    } else {
                        // With no valid-trip entry for this week and weekday, the day shows a grey
                        // X and the to-home cell is hidden.
                        tvToWork.setBackground(null);
                        tvToWork.setText("X");
                        tvToWork.setTextColor(blackOpaque);
                        tvToHome.setVisibility(View.INVISIBLE);
                    }
                    //disable wrong times
                    if (curDateTime.equals(getToday())) {
                        // Only for today, each slot's pickup hour is compared with the current UTC
                        // hour; -1 marks an empty slot, which is then skipped.
                        int pickupFromHomeHour = -1;
                        int pickupFromWorkHour = -1;
                        if (opDay.get(0) != null) {
                            // The hour is the text before the first colon, so 07:30 gives 7.
                            pickupFromHomeHour = Integer.parseInt(opDay.get(0).getTime().split(":")[0]);
                        }
                        if (opDay.get(1) != null) {
                            pickupFromWorkHour = Integer.parseInt(opDay.get(1).getTime().split(":")[0]);
                        }
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // Minutes are ignored. Pickup hour 7 at UTC hour 2 leaves 5, under 12, so
                        // the slot is dimmed and loses its listener; pickup hour 20 leaves 18, so
                        // it stays open.
                        int hoursLeft = pickupFromHomeHour - calendar.get(Calendar.HOUR_OF_DAY);
                        if (pickupFromHomeHour != -1 && hoursLeft < 12) {
                            tvToWork.setBackground(null);
                            tvToWork.setTextColor(blackOpaque);
                            tvToWork.setOnClickListener(null);
                        }
                        hoursLeft = pickupFromWorkHour - calendar.get(Calendar.HOUR_OF_DAY);
                        if (pickupFromWorkHour != -1 && hoursLeft < 12) {
                            tvToHome.setBackground(null);
                            tvToHome.setTextColor(blackOpaque);
                            tvToHome.setOnClickListener(null);
                        }
                    }
                } else {
                    //e.g driver take off
                    tvDay.setTextColor(blackOpaque);
                    tvToWork.setBackground(null);
                    tvToWork.setText("X");
                    tvToWork.setTextColor(blackOpaque);
                    tvToHome.setVisibility(View.INVISIBLE);
                }
            } else {
                //if there are no driver days
                tvDay.setTextColor(blackOpaque);
                tvToWork.setBackground(null);
                tvToWork.setText("X");
                tvToWork.setTextColor(blackOpaque);
                tvToHome.setVisibility(View.INVISIBLE);
            }
        } else {
            // Greyed cells lose their listeners and backgrounds and show blank times.
            tvToWork.setOnClickListener(null);
            tvToHome.setOnClickListener(null);
            tvToWork.setBackground(null);
            tvToHome.setBackground(null);

            //day already passed
            tvDay.setTextColor(yellowOpaqueColor);
            tvDay.setText(WRHelper.getDay(context, weekDay) + "\n" + formatter.format(curDateTime.getDay()) + "." + formatter.format(curDateTime.getMonth()) + ".");
            tvToWork.setText("");
            tvToHome.setText("");
        }
        return convertView;
    }

    protected DateTime getToday() {
        // Computed on the first call and kept for the adapter's life, so a grid left open past
        // midnight still compares against the earlier date.
        if (today == null) {
            today = convertDateToDateTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
        }
        return today;
    }

    /**
     * Keeps only the year, month and day of the instant as read in the device's default time zone,
     * with the time set to midnight.
     */
    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); //DateTime START FROM 1, NOT LIKE JAVA FROM 0
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DateTime(year, month + 1, day, 0, 0, 0, 0); //DateTime START FROM 1, NOT LIKE JAVA FROM 0
    }

    /**
     * Rebuilds the day list for the new month but does not notify the grid, so the caller must
     * call notifyDataSetChanged before it redraws.
     */
    public void setData(int month, int year) {
        this.month = month;
        this.year = year;
        populateData();
    }

    public void setDaySelectedListener(SingleTripDaySelectionListener mDaySelectedListener) {
        this.mDaySelectedListener = mDaySelectedListener;
    }

    /**
     * Stores the caller's map reference, so later changes made through that reference are seen the
     * next time cells are drawn.
     */
    public void setValidTripsMap(HashMap<String, HashMap<String, ValidTripsItem>> validTripsMap)
    {
        this.validTripsMap=validTripsMap;
    }

    private View.OnClickListener mOnTimeSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position that getView put in the tag.
            int pos = (Integer) v.getTag();
            // Assumes the time cells in calendar_cell are CheckedTextViews.
            CheckedTextView ctv = (CheckedTextView) v;

            // The checked state is flipped first, so the listener receives the new state.
            ctv.setChecked(!ctv.isChecked());
            if (mDaySelectedListener == null) {
                Toast.makeText(v.getContext(),"Listener is null",Toast.LENGTH_SHORT).show();
            } else {
                DateTime date = datetimeList.get(pos);
                int weekday = WRHelper.getCurrentDayOfWeek(date.getWeekDay());
                ArrayList<TripBookingDay> opDay = profileWeekTimingMap.get(weekday);
                // The tvFromHome view, shown as the to-work time, reports slot 0; the other cell
                // reports slot 1.
                if (ctv.getId() == R.id.tvFromHome) {
                    mDaySelectedListener.onDaySelect(ctv.isChecked(), date, opDay.get(0));
                } else {
                    mDaySelectedListener.onDaySelect(ctv.isChecked(), date, opDay.get(1));
                }
            }
        }
    };
}
