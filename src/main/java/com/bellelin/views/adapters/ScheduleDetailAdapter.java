/*
 * Drives a RecyclerView that edits a weekly schedule: an optional address row, a section label,
 * one row per Schedule day, and a footer that sets a flexible time margin. Row positions come from
 * TOTAL_HEADERS, locationItemIndex, daysSectionIndex and the list size, and getItemViewType and
 * onBindViewHolder must agree on that layout. Day rows and the footer edit shared state in place
 * (the Schedule objects in mDays, isFlexibleSwitchOn and selectedProgress), then call
 * notifyDataSetChanged so the rows redraw from it. Changes are reported through
 * ScheduleTimeListener, and callers read results back through the getters.
 */
package com.bellelin.views.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.interfaces.ScheduleTimeListener;
import com.bellelin.models.Schedule;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps the caller's list reference in mDays and mutates its items directly, so selection and time
 * edits show up in that same list object.
 */
public class ScheduleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids only need to be distinct; onCreateViewHolder maps each one to a layout and
     * holder.
     */
    private static final int ITEM_SCHEDULE_LOCATION = 1;
    private static final int ITEM_SECTION = 0;
    private static final int ITEM_FOOTER = 3;

    private static final int ITEM_SCHEDULE_DAYS = 2;
    /**
     * Set by each constructor for its own layout, so item count and day offsets follow this
     * adapter's rows.
     */
    public int TOTAL_HEADERS = 2;
    public int TOTAL_FOOTERS = 1;

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Schedule> mDays;
    private ScheduleTimeListener mScheduleChangeListener;

    private String homeAddress, workAddress;

    /**
     * DRIVE and RETURN fill the second slot of a time label's tag and tell onTimeSet whether to
     * write the drive time or the return time.
     */
    private final int DRIVE = 0, RETURN = 1;
    /**
     * Margin bounds are in minutes. The seek bar runs from 0 to maxTime - minTime (85), and
     * progress p stands for minTime + p minutes, so the margin spans 5 to 90.
     */
    private int minTime = 5;
    private int maxTime = 90;
    /**
     * selectedProgress holds minutes, not seek bar progress; for example, 15 minutes becomes
     * progress 10.
     */
    private int defaultProgress = 15, selectedProgress = 0;

    /**
     * A value of -1 (set by the second constructor) matches no position, so no address row
     * appears.
     */
    int locationItemIndex;
    int daysSectionIndex;


    int darkColor, grayColor, disableGrayColor;
    /**
     * bindScheduleDetail fills the flexible hints, and bindFooter shows the seek bar, only while
     * this is true.
     */
    boolean isFlexibleSwitchOn = false;
    /**
     * Set when the switch flips and cleared by the next bindFooter, so the fade plays once and
     * later rebinds only set visibility.
     */
    private boolean playAnimation = false;

    /**
     * When true, the footer gets the info icon and the yellow track; when false, the section label
     * shows homeAddress.
     */
    private boolean isSettingView;

    /**
     * Builds the settings layout: address row at 0, section at 1, days after that, footer last.
     * With an empty day list only the address row is counted (one header, no footer), so
     * getItemCount returns 1.
     */
    public ScheduleDetailAdapter(Context aContext, ArrayList<Schedule> aDays, String homeAddress, String workAddress) {
        mContext = aContext;
        mDays = aDays;
        inflater = LayoutInflater.from(aContext);
        this.isSettingView = true;
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(mContext);
        // A stored margin of 0 is taken as unset and replaced by the 15-minute default; both
        // constructors do the same.
        isFlexibleSwitchOn = shrdPref.getBoolean("pref_flexible_time");
        selectedProgress = shrdPref.getInt("pref_flexible_time_in_minutes");
        if (selectedProgress == 0) selectedProgress = defaultProgress;

        this.homeAddress = homeAddress;
        this.workAddress = workAddress;
        if (mDays.size() == 0) {
            TOTAL_HEADERS = 1;
            TOTAL_FOOTERS = 0;
        } else {
            TOTAL_HEADERS = 2;
            TOTAL_FOOTERS = 1;
        }
        locationItemIndex = 0;
        daysSectionIndex = 1;

        // Sets the colours for selected base times, unselected rows and flexible hints; the second
        // constructor loads a white-based set instead.
        darkColor = ContextCompat.getColor(mContext, R.color.gray_dark_font);
        grayColor = ContextCompat.getColor(mContext, R.color.gray_disbaled);
        disableGrayColor = ContextCompat.getColor(mContext, R.color.gray_light_font);
    }

    /**
     * Builds the layout without the address row: section at 0, days from 1, footer last. The
     * footer is counted even with no days, giving two rows, the section and the footer.
     */
    public ScheduleDetailAdapter(Context aContext, ArrayList<Schedule> aDays, boolean isSettingView) {
        mContext = aContext;
        mDays = aDays;
        inflater = LayoutInflater.from(aContext);
        this.isSettingView = isSettingView;
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(mContext);
        isFlexibleSwitchOn = shrdPref.getBoolean("pref_flexible_time");
        selectedProgress = shrdPref.getInt("pref_flexible_time_in_minutes");
        if (selectedProgress == 0) selectedProgress = defaultProgress;
        darkColor = ContextCompat.getColor(mContext, R.color.white);
        grayColor = ContextCompat.getColor(mContext, R.color.gray_light_font);
        disableGrayColor = ContextCompat.getColor(mContext, R.color.gray_disbaled);
        TOTAL_HEADERS = 1;
        TOTAL_FOOTERS = 1;
        locationItemIndex = -1;
        daysSectionIndex = 0;

    }

    @Override
    public int getItemCount() {
        // With five days, the first constructor gives 2 + 5 + 1 = 8 rows and the second gives 1 +
        // 5 + 1 = 7.
        return TOTAL_HEADERS + mDays.size() + TOTAL_FOOTERS;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the same order as onBindViewHolder: address, then section, then the last
        // position as footer, else a day. For eight rows from the first constructor, 0 is the
        // address row, 1 the section, 7 the footer and 2 to 6 are days.
        return position == locationItemIndex ? ITEM_SCHEDULE_LOCATION : (position == daysSectionIndex) ? ITEM_SECTION : (position == getItemCount() - 1) ? ITEM_FOOTER : ITEM_SCHEDULE_DAYS;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_SCHEDULE_LOCATION:
                View locationView = inflater.inflate(R.layout.row_schedule_item_location, parent, false);
                viewHolder = new VHScheduleLocation(locationView);
                break;

            case ITEM_SECTION:
                View sectionView = inflater.inflate(R.layout.row_schedule_section_days, parent, false);
                viewHolder = new VHSection(sectionView);
                break;

            case ITEM_SCHEDULE_DAYS:
                View itemView = inflater.inflate(R.layout.row_schedule_days_item, parent, false);
                viewHolder = new VHScheduleItem(itemView);
                break;

            case ITEM_FOOTER:
                View footerView = inflater.inflate(R.layout.row_schedule_footer, parent, false);
                viewHolder = new VHFooter(footerView);
                break;
            default:
                break;
        }

        // Stays null for an unknown type, but getItemViewType only ever returns the four constants
        // above.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == locationItemIndex) {
            bindLocation(holder, position);
        } else if (position == daysSectionIndex) {
            bindSection(holder, position);
        } else if (position == getItemCount() - 1) {
            bindFooter(holder, position);
        } else {
            // Converts a row position to an index in mDays; for example, position 4 with two
            // headers is day 2. This relies on TOTAL_HEADERS equalling the number of rows before
            // the days.
            int daysPos = position - TOTAL_HEADERS;
            bindScheduleDetail(holder, daysPos);
        }
    }

    private void bindScheduleDetail(RecyclerView.ViewHolder aHolder, int position) {
        VHScheduleItem holder = (VHScheduleItem) aHolder;
        Schedule item = mDays.get(position);

        // Tags are rewritten on every bind because holders are recycled, and the click handlers
        // take the day index from these tags.
        holder.cbDay.setText(WRHelper.getDay(mContext, item.getDay()));
        holder.cbDay.setChecked(item.isSelected());
        holder.cbDay.setTag(position);

        holder.tvDriveTime.setText(item.getDriveTime());
        holder.tvReturnTime.setText(item.getReturnTime());

        if (isFlexibleSwitchOn) {
            holder.tvFlexibleDriveTime.setText(WRHelper.getFlexibleTime(item.getDriveTime(), selectedProgress, null));
            holder.tvFlexibleReturnTime.setText(WRHelper.getFlexibleTime(item.getReturnTime(), selectedProgress, null));

        } else {
            holder.tvFlexibleDriveTime.setText("");
            holder.tvFlexibleReturnTime.setText("");
        }

        // Selected days show dark base times with lighter hints; unselected days grey out all four
        // labels.
        if (item.isSelected()) {
            holder.tvDriveTime.setTextColor(darkColor);
            holder.tvReturnTime.setTextColor(darkColor);
            holder.tvFlexibleDriveTime.setTextColor(disableGrayColor);
            holder.tvFlexibleReturnTime.setTextColor(disableGrayColor);
        } else {
            holder.tvDriveTime.setTextColor(grayColor);
            holder.tvReturnTime.setTextColor(grayColor);
            holder.tvFlexibleDriveTime.setTextColor(grayColor);
            holder.tvFlexibleReturnTime.setTextColor(grayColor);
        }

        // The tag is {day index, DRIVE or RETURN}; onTimeSet uses it to write the picked time into
        // the right field of the right Schedule.
        holder.tvDriveTime.setTag(new int[]{position, DRIVE});
        holder.tvReturnTime.setTag(new int[]{position, RETURN});

    }

    private void bindLocation(RecyclerView.ViewHolder aHolder, int position) {
        VHScheduleLocation holder = (VHScheduleLocation) aHolder;
        holder.etHomeAddress.setText(homeAddress);
        holder.etWorkAddress.setText(workAddress);

    }

    private void bindSection(RecyclerView.ViewHolder aHolder, int position) {

        VHSection holder = (VHSection) aHolder;
        // Outside the settings view the section label is replaced with homeAddress; in the
        // settings view it is left as it is.
        if (!isSettingView) {
            holder.tvLabelDays.setText(homeAddress);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder aHolder, int position) {
        VHFooter holder = (VHFooter) aHolder;
        // playAnimation is true only for the bind that follows a switch change, so a flip fades
        // the seek bar and label in or out, while any other rebind, such as after a seek or a time
        // edit, just sets their visibility.
        if (isFlexibleSwitchOn) {
            if (playAnimation) {
                fadeIn(holder.seekBarTime);
                fadeIn(holder.tvDiffTime);
                playAnimation = false;
            } else {
                holder.seekBarTime.setVisibility(View.VISIBLE);
                holder.tvDiffTime.setVisibility(View.VISIBLE);
            }

        } else {

            if (playAnimation) {
                fadeOutAndHideView(holder.seekBarTime);
                fadeOutAndHideView(holder.tvDiffTime);
                playAnimation = false;
            } else {
                // INVISIBLE rather than GONE keeps the footer's space while the widgets are
                // hidden.
                holder.seekBarTime.setVisibility(View.INVISIBLE);
                holder.tvDiffTime.setVisibility(View.INVISIBLE);
            }
        }
    }

    public class VHSection extends RecyclerView.ViewHolder {
        @Bind(R.id.labelDays)
        public TextView tvLabelDays;

        public VHSection(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

    }

    public class VHScheduleLocation extends RecyclerView.ViewHolder {

        @Bind(R.id.etHomeAddress)
        public EditText etHomeAddress;

        @Bind(R.id.etWorkAddress)
        public EditText etWorkAddress;

        public VHScheduleLocation(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        /**
         * Tapping the home field or its marker calls the listener with true, and the work pair
         * calls it with false; without a listener the taps do nothing.
         */
        @OnClick(R.id.etHomeAddress)
        public void onHomeEditTextClick() {

            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.onLocationEditTextClick(true);
            }
        }

        @OnClick(R.id.ivMarkerHome)
        public void onHomeMarkerClick() {

            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.onLocationEditTextClick(true);
            }
        }

        @OnClick(R.id.etWorkAddress)
        public void onWorkEditTextClick() {

            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.onLocationEditTextClick(false);
            }
        }

        @OnClick(R.id.ivMarkerWork)
        public void onWorkMarkerClick() {

            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.onLocationEditTextClick(false);
            }
        }

    }

    public class VHScheduleItem extends RecyclerView.ViewHolder {

        @Bind(R.id.tvFromHome)
        public TextView tvDriveTime;

        @Bind(R.id.tvFromWork)
        public TextView tvReturnTime;

        @Bind(R.id.tvHomeFlexibleTime)
        public TextView tvFlexibleDriveTime;

        @Bind(R.id.tvWorkFlexibleTime)
        public TextView tvFlexibleReturnTime;

        @Bind(R.id.cbDay)
        public CheckedTextView cbDay;

        /**
         * Holds the label whose picker is open; onTimeSet writes back to it, so it is assigned
         * before the dialog shows.
         */
        private TextView tvTime;

        public VHScheduleItem(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        /**
         * Toggles the check mark by hand, copies the new state into the Schedule at the tagged
         * index, then rebinds everything so the row colours follow. The listener hears of the
         * change before the toggle happens.
         */
        @OnClick(R.id.cbDay)
        protected void onDaySelected() {

            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.scheduleChanged();
            }

            cbDay.setChecked(!cbDay.isChecked());
            int pos = (Integer) cbDay.getTag();
            mDays.get(pos).setSelected(cbDay.isChecked());

            notifyDataSetChanged();
        }

        @OnClick({R.id.tvFromHome, R.id.tvFromWork})
        protected void onTimeSelected(TextView tv) {
            if (mScheduleChangeListener != null) {
                mScheduleChangeListener.scheduleChanged();
            }
            tvTime = tv;
            String time = tv.getText().toString();
            int hour;
            int minute;

            // An empty label opens the picker at the current time; otherwise the text must be hour
            // and minute separated by a colon, so "08:30" gives 8 and 30.
            if (time.equals("")) {
                Calendar calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } else {
                String parts[] = time.split(":");
                hour = Integer.parseInt(parts[0]);
                minute = Integer.parseInt(parts[1]);
            }

            // The final argument true selects the 24-hour picker, matching the HH:mm text written
            // back.
            TimePickerDialog timeDialog = new TimePickerDialog(mContext, mTimeSetListener, hour, minute, true);
            timeDialog.show();
        }

        private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                // Pads both parts to two digits: 7 and 5 give "07:05", and 18 and 45 give "18:45".
                String time = String.format("%s:%s", (hourOfDay < 10) ? "0" + hourOfDay : "" + hourOfDay, (minute < 10) ? "0" + minute : "" + minute);

                // A full rebind is needed only in flexible mode, because the hint next to the
                // label depends on the new time.
                if (isFlexibleSwitchOn) {
                    tvTime.setText(time);
                    notifyDataSetChanged();

                } else {
                    tvTime.setText(time);
                }

                // The tag is read from the label when the time is picked, so it names whichever
                // day that holder showed at its last bind.
                int[] tag = (int[]) tvTime.getTag();

                if (tag[1] == DRIVE) {
                    mDays.get(tag[0]).setDriveTime(time);
                } else {
                    mDays.get(tag[0]).setReturnTime(time);
                }
            }
        };

    }

    public class VHFooter extends RecyclerView.ViewHolder {

        @Bind(R.id.tvFlexibleTimes)
        protected TextView tvFlexibleTimes;

        @Bind(R.id.seekBarTime)
        protected AppCompatSeekBar seekBarTime;

        @Bind(R.id.tvDiffTime)
        protected TextView tvDiffTime;

        @Bind(R.id.switchFlexibleTimes)
        protected SwitchCompat switchFlexibleTimes;

        public VHFooter(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);

            // Progress is stored as an offset from minTime, so a max of 85 covers 5 to 90 minutes.
            seekBarTime.setMax(maxTime - minTime);

            // State is restored before the listeners are attached below, so setChecked and
            // setProgress here do not trigger mCheckListener or mTimeChangeListener.
            if (isFlexibleSwitchOn) {
                switchFlexibleTimes.setChecked(true);
                seekBarTime.setProgress(selectedProgress - minTime);
                tvDiffTime.setText("± " + selectedProgress + " min");
                seekBarTime.setVisibility(View.VISIBLE);
                tvDiffTime.setVisibility(View.VISIBLE);
            } else {
                seekBarTime.setProgress(selectedProgress - minTime);
                tvDiffTime.setText("± " + selectedProgress + " min");
            }

            switchFlexibleTimes.setOnCheckedChangeListener(mCheckListener);
            seekBarTime.setOnSeekBarChangeListener(mTimeChangeListener);

            // In the settings view only, adds the info icon beside the label and the yellow track.
            if (isSettingView) {
                tvFlexibleTimes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_info_blue, 0);
                seekBarTime.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.seekbar_progress_horizontal_yellow));
            }
        }

        @OnClick(R.id.tvFlexibleTimes)
        protected void onFlexibleTimeClicked(View view) {
            showToolTip(view, mContext.getResources().getString(R.string.info_flexible_times));
        }

        /**
         * Updates the label and selectedProgress on every move (progress 25 shows "± 30 min"); the
         * rebind and the listener call wait until the finger lifts.
         */
        SeekBar.OnSeekBarChangeListener mTimeChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
                seekBar.setProgress(progressValue);
                tvDiffTime.setText("± " + (minTime + progressValue) + " min");
                selectedProgress = minTime + progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
                if (mScheduleChangeListener != null) {
                    mScheduleChangeListener.scheduleChanged();

                }
            }
        };

        /**
         * The flag is set before the rebind so day rows and footer read the new mode. The rebind
         * that notifyDataSetChanged requests runs on a later layout pass, so playAnimation is
         * already true when bindFooter sees it.
         */
        public CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isFlexibleSwitchOn = b;
                notifyDataSetChanged();
                playAnimation = true;
                if (mScheduleChangeListener != null) {
                    mScheduleChangeListener.scheduleChanged();
                    // scrollToBottom is requested only when the mode turns on.
                    if (b) {
                        mScheduleChangeListener.scrollToBottom();
                    }
                }
            }
        };

        /**
         * Shows the message below the anchor with an arrow and overlay; a touch inside or outside
         * closes it, as does a 10000 ms timeout.
         */
        private void showToolTip(View anchorView, String message) {
            Tooltip.make(mContext,
                    new Tooltip.Builder(101)
                            .anchor(anchorView, Tooltip.Gravity.BOTTOM)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(true, false)
                                    .outsidePolicy(true, false), 10000)
                            .activateDelay(900)
                            .showDelay(400)
                            .text(message)
                            .maxWidth(600)
                            .withArrow(true)
                            .withOverlay(true)
                            .build()
            ).show();
        }
    }


    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns reporting
     * off.
     */
    public void addScheduleChangeListener(ScheduleTimeListener aScheduleChangeListener) {
        mScheduleChangeListener = aScheduleChangeListener;
    }

    /**
     * These getters expose the current mode and the margin in minutes; the adapter reads
     * preferences but never writes them.
     */
    public boolean isFlexibleTimes() {
        return isFlexibleSwitchOn;
    }

    public int getFlexibleTime() {
        return selectedProgress;
    }

    /**
     * Rebinds position 0, which is the address row in the first constructor's layout and the
     * section row in the second, where the label shows homeAddress outside the settings view.
     */
    public void setWorkAddress(String workAddress){
        this.workAddress=workAddress;
        notifyItemChanged(0);
    }

    public void setHomeAddress(String homeAddress){
        this.homeAddress=homeAddress;
        notifyItemChanged(0);
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    /**
     * The animation only changes how the view is drawn, so the end callback sets INVISIBLE to keep
     * the view hidden after the 1000 ms fade.
     */
    private void fadeOutAndHideView(final View view) {
        final Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
        // starts with
        // fully opaque
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Fades from transparent to opaque over 1000 ms and sets VISIBLE when the animation ends.
     */
    private void fadeIn(final View view) {

        Animation alpha = new AlphaAnimation(0, 1);  // AlphaAnimation
        // starts with
        // fully transparent
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(1000);

        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(alpha);
    }
}
