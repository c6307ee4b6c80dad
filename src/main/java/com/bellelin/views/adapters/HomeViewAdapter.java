/*
 * Feeds a RecyclerView of home-screen rows, one HomeItem from mData per row, and also serves as a
 * StickyHeaderAdapter that draws date headers over them. getItemViewType sorts each item by
 * whether it is a section, whether its trip schedule is booked for myUserId, whether its date
 * equals todayTime, and by its driving and active-day flags; onCreateViewHolder inflates the
 * matching layout and onBindViewHolder hands the holder to a bind method chosen by its class. Bind
 * methods share todayTime (local midnight, recomputed by refreshToday), currentDayIndex and
 * hasVehicle (set by setFlags), and a set of click listeners, some built here and some injected
 * through setters. Each clickable view stores its adapter position as a tag so that the shared
 * listeners can look the HomeItem back up in mData.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.bellelin.R;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.activities.TripItineraryActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.interfaces.OnHomeFragmentInteraction;
import com.bellelin.models.HomeItem;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class HomeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements  StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Supplied from outside through setOpenMatchViewListener and setOpenChatViewListener; until
     * those setters run they are null, so the rows that receive them get no click handler.
     */
    private View.OnClickListener mOpenMatchView, mOpenChatView;
    /**
     * Target of the settings and role-toggle clicks; it is only assigned by
     * setHomeInteractionListener, which must run before those rows are tapped because the
     * listeners call it directly.
     */
    private OnHomeFragmentInteraction mListener;
    private LayoutInflater inflater;
    /**
     * Changed only by setFlags; it steers getItemViewType for items without a schedule and hides
     * the role label in bindSection when false.
     */
    private boolean hasVehicle = false ;
    /**
     * The list passed to the constructor is kept by reference and addData adds to it in place, so
     * the caller's list and the adapter hold the same items.
     */
    private ArrayList<HomeItem> mData = null ;
    /**
     * View-type codes: getItemViewType returns them and onCreateViewHolder maps each one to a row
     * layout and holder class.
     */
    private final int  ITEM_SECTION =  0;
    private final int  ITEM_TODAY =  1;
    private final int  ITEM_NO_TRIP_SETUP =  2;
    private final int  ITEM_TRIP_RIDING =  3;
    private final int  ITEM_TRIP_DRIVING =  4;
    private final int ITEM_TRIP_RIDING_BOOKED =  5;
    private final int  ITEM_TRIP_DRIVING_BOOKED =  6;
    private final int  ITEM_TRIP_TODAY =  7;
    /**
     * Rows at positions before this index are treated as past days: changeAlpha draws them at half
     * opacity and bindSection picks the 50% section colors. It starts at 0, so nothing is faded
     * until setFlags runs.
     */
    private int currentDayIndex = 0;
    private String myUserId;
    /**
     * Local midnight of the current day in epoch millis. Item dates are compared with it using ==,
     * so today and tomorrow are only recognised when HomeItem dates are midnight values in the
     * same time zone.
     */
    private long todayTime;
    private final Resources mRes;
    /**
     * Read for pref_show_notification_button each time a riding or driving row is bound;
     * mNotificationListener writes false to that key.
     */
    private WRSharedPrefs sharedPref ;
    /**
     * One callback serves every S3 image load; it draws the bitmap into whichever ImageView the
     * request carried and does nothing when the load produced no bitmap.
     */
    private AwsS3LoadImageCallback mLoadImageCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            if (iv != null && bitmap != null && context != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Attached to the setup text of no-trip rows; it forwards to the fragment listener.
     */
    private View.OnClickListener mOpenSettingView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.openSettingView();

        }
    };

    /**
     * The tapped view's tag must be the Integer position that bindSection stores on tvType; the
     * cast unboxes it before it is passed to toggleRole.
     */
    private View.OnClickListener mToggleTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            mListener.toggleRole(pos);
        }
    };

    /**
     * Writes false to the same preference the riding and driving binds read, then rebinds every
     * row, so every prompt on screen switches to the gray confirmation text in one step.
     */
    private View.OnClickListener mNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            WRSharedPrefs.getInstance(v.getContext()).putBoolean("pref_show_notification_button", false);
            notifyDataSetChanged();

        }
    };

    /**
     * Opens TripItineraryActivity for the first trip description of the row whose position
     * bindTripDrivingBooked stored in tvLocation's tag.
     */
    private View.OnClickListener mLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int pos = (int) v.getTag();
            HomeItem item = mData.get(pos);
            Intent intent = new Intent(v.getContext(), TripItineraryActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("tripdescobject", item.getTripSchedule().getTripDescriptions().get(0));
            intent.putExtras(extras);
            v.getContext().startActivity(intent);

        }
    };

    /**
     * Picks the bundle type code for RideRequestActivity from the row's role and its ride
     * requests: a driving row with requests gets 5, a driving row without requests opens nothing,
     * a riding row with requests gets 3, and any other row gets 1. Example: isDrives false with an
     * empty request list gives type 1.
     */
    private View.OnClickListener mOpenRideRequestActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int pos = (int) v.getTag();
            HomeItem item = mData.get(pos);

            Bundle extras = null;
            // isDrives returns a Boolean that can be null; the null check makes null take the same
            // path as false.
            if (item.isDrives() !=null &&item.isDrives()) {
                if (item.getTripSchedule() != null && item.getTripSchedule().getRideRequest() != null && item.getTripSchedule().getRideRequest().size() > 0) {
                    extras = new Bundle();
                    extras.putSerializable("bundlekey_home_item", item);
                    extras.putInt("bundlekey_type", 5);
                }
                else
                   return;

            }
            else if (item.getTripSchedule() != null && item.getTripSchedule().getRideRequest() != null && item.getTripSchedule().getRideRequest().size() > 0) {
                extras = new Bundle();
                extras.putSerializable("bundlekey_home_item", item);
                extras.putInt("bundlekey_type", 3);
            }
            else {
                extras = new Bundle();
                extras.putSerializable("bundlekey_home_item", item);
                extras.putInt("bundlekey_type", 1);
            }

            Intent intent = new Intent(v.getContext(), RideRequestActivity.class);
            if(extras != null)
                intent.putExtras(extras);
            v.getContext().startActivity(intent);

        }
    };

    /**
     * Holds the date strip used both for section rows and for sticky headers; container carries
     * the background color.
     */
    public class VHSection extends RecyclerView.ViewHolder{
        private View container;
        private TextView tvDate, tvType;
        public VHSection (View v) {
            super(v);
            container = v.findViewById(R.id.container);
            tvDate =  (TextView) v.findViewById(R.id.tvDate);
            tvType =  (TextView) v.findViewById(R.id.tvType);
        }
    }
    /**
     * Holder for rows with nothing scheduled; only the setup link and the container for fading are
     * bound.
     */
    public class VHNoTrips extends RecyclerView.ViewHolder{
        private View container;
        private TextView tvSetup;
        public VHNoTrips (View v) {
            super(v);
            container = v.findViewById(R.id.container);
            tvSetup =  (TextView) v.findViewById(R.id.tvSetup);

        }
    }

    /**
     * tvRides is the ride-request count badge and ivArrow shows whether tapping the row leads
     * anywhere.
     */
    public class VHToday extends RecyclerView.ViewHolder{
        TextView tvRidesLabel,tvRides , tvDirection;
        ImageView ivArrow;
        View container;
        public VHToday (View v) {
            super(v);
            tvRidesLabel =  (TextView) v.findViewById(R.id.tvRidesLabel);
            tvRides =  (TextView) v.findViewById(R.id.tvRides);
            tvDirection =  (TextView) v.findViewById(R.id.tvDirection);
            ivArrow =  (ImageView) v.findViewById(R.id.ivArrow);
            container =  v.findViewById(R.id.container);

        }
    }


    /**
     * The Context must be able to supply LAYOUT_INFLATER_SERVICE; userId is compared with segment
     * user ids and used for the booking check.
     */
    public HomeViewAdapter(Context aContext, ArrayList<HomeItem> data, String userId) {
        this.mData = data;
        context = aContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myUserId = userId;
        mRes =  aContext.getResources();
        sharedPref = WRSharedPrefs.getInstance(aContext);

        // Truncates the current time to midnight in the default time zone. refreshToday repeats
        // these steps; it must be called after the date changes, or today detection and the
        // today/tomorrow labels stay tied to the day the adapter was built.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        todayTime = cal.getTimeInMillis();

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Order of checks: section rows first, then items with a schedule by booking state, then items
     * without one. Example: a non-section item that has a schedule, is NOT_BOOKED and is dated
     * today returns ITEM_TRIP_TODAY whatever its driving flag says.
     */
    @Override
    public int getItemViewType(int position) {

        HomeItem item = mData.get(position);
        if (item.isSection()) {
            return ITEM_SECTION;
        }
        else if (item.getTripSchedule() != null) {
            // WRHelper.isBooked reports this user's booking state in the schedule; any value other
            // than NOT_BOOKED and BOOKED_RIDING ends up in the driving-booked layout.
            int bookedStatus = WRHelper.isBooked(item.getTripSchedule(), myUserId);
            if (bookedStatus == Constants.NOT_BOOKED) {
                // Today's unbooked trips use the dedicated today layout before role is looked at.
                if (item.getDate() == todayTime) {
                    return ITEM_TRIP_TODAY;
                }
                else {
                    if (item.isDrives() != null && item.isDrives())
                        return ITEM_TRIP_DRIVING;
                    else {
                        // A riding item on a day that is not active gets the setup prompt instead
                        // of the riding layout.
                        if (item.isActiveDay())
                            return ITEM_TRIP_RIDING;
                        else
                            return ITEM_NO_TRIP_SETUP;
                    }
                }
            }
            else {
                if (bookedStatus == Constants.BOOKED_RIDING)
                    return ITEM_TRIP_RIDING_BOOKED;
                else
                    return ITEM_TRIP_DRIVING_BOOKED;
            }
        }
        else {
            // Without a schedule, an item dated today still gets the today layout.
            if (item.getDate() == todayTime)
                return ITEM_TRIP_TODAY;
            else {
                // With a vehicle, an inactive day or an active driving day without a schedule
                // shows the setup prompt; without a vehicle the riding layout is returned.
                // Example: hasVehicle true, active day, isDrives false gives ITEM_TRIP_RIDING.
                if (hasVehicle) {
                    if (!item.isActiveDay())
                        return ITEM_NO_TRIP_SETUP;
                    else {
                        if (item.isDrives().booleanValue())
                            return ITEM_NO_TRIP_SETUP;
                        else
                            return ITEM_TRIP_RIDING;
                    }
                }
                else
                    return ITEM_TRIP_RIDING;
            }
        }
    }

    /**
     * Each type inflates its own layout with attachToRoot false, because RecyclerView attaches the
     * item view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder = null ;
        View view = null ;
      switch (viewType) {
          case ITEM_SECTION:
              view = inflater.inflate(R.layout.row_home_section, parent, false);
              viewHolder = new VHSection(view);
              break;

          case ITEM_TODAY:
              break;

          case ITEM_NO_TRIP_SETUP:
              view = inflater.inflate(R.layout.row_home_no_schedule, parent, false);
              viewHolder = new VHNoTrips(view);
              break;

          case ITEM_TRIP_RIDING:
              view = inflater.inflate(R.layout.row_home_riding, parent, false);
              viewHolder = new VHTripRiding(view);
              break;
          case ITEM_TRIP_DRIVING:
              view = inflater.inflate(R.layout.row_home_driving, parent, false);
              viewHolder = new VHTripDriving(view);
              break;
          case ITEM_TRIP_RIDING_BOOKED:
              view = inflater.inflate(R.layout.row_home_riding_booked, parent, false);
              viewHolder = new VHTripRidingBooked(view);
              break;
          case ITEM_TRIP_DRIVING_BOOKED:
              view = inflater.inflate(R.layout.row_home_driving_booked, parent, false);
              viewHolder = new VHTripDrivingBooked(view);
              break;
          case ITEM_TRIP_TODAY:
              view = inflater.inflate(R.layout.row_home_today, parent, false);
              viewHolder = new VHToday(view);
              break;
      }

      return viewHolder;

    }

    /**
     * Dispatch goes by the holder's class rather than the view type; each bind method casts back
     * and reads the item at the same position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHSection) {
            bindSection(holder, position);
        }
        else if (holder instanceof VHTripRiding) {
            bindTripRiding(holder, position);
        }

        else if (holder instanceof VHTripRidingBooked) {
            bindTripRidingBooked(holder, position);
        }
        else if (holder instanceof VHTripDriving) {
            bindTripDriving(holder, position);
        }
        else if (holder instanceof VHTripDrivingBooked) {
            bindTripDrivingBooked(holder, position);
        }
        else if (holder instanceof VHNoTrips) {
            bindNoTrips(holder, position);
        }
        else if (holder instanceof VHToday) {
            bindToday(holder, position);
        }
    }

    /**
     * Fills today's row: a direction label and icon, then a badge and caption that depend on role
     * and on whether the schedule has ride requests. The container tap always goes to
     * mOpenRideRequestActivity, which decides what, if anything, to open.
     */
    private void bindToday (RecyclerView.ViewHolder holder, int position) {
        VHToday vHolder = (VHToday) holder;

        HomeItem item = mData.get(position);
        // Any direction other than WORK is shown as going home; getDirection must return a
        // non-null value.
        if (item.getDirection().equals("WORK"))
        {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_work));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_home));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }

        // Drivers always see the badge: orange with the request count when there are requests
        // (three requests show "3" and the arrow), a disabled style showing "0" and no arrow when
        // there are none.
        if (item.isDrives() != null && item.isDrives()) {
            vHolder.tvRides.setVisibility(View.VISIBLE);
            if (item.getTripSchedule() != null && item.getTripSchedule().getRideRequest() != null && item.getTripSchedule().getRideRequest().size() > 0) {
                vHolder.tvRidesLabel.setText((mRes.getString(R.string.label_see_ride_requests)));
                vHolder.tvRides.setBackgroundResource(R.drawable.rounded_btn_orange_shadow);
                vHolder.tvRides.setText(String.valueOf(item.getTripSchedule().getRideRequest().size()));
                vHolder.ivArrow.setVisibility(View.VISIBLE);
            }
            else {
                vHolder.tvRidesLabel.setText((mRes.getString(R.string.label_no_ride_requests_yet)));
                vHolder.tvRides.setBackgroundResource(R.drawable.rounded_btn_orange_disabled);
                vHolder.tvRides.setText("0");
                vHolder.ivArrow.setVisibility(View.INVISIBLE);
            }

        }
        else {
            // For riders the badge is hidden and the caption switches between the ride-request
            // text and the get-a-ride text, with the arrow shown in both cases.
            vHolder.tvRides.setVisibility(View.GONE);
            if (item.getTripSchedule() != null && item.getTripSchedule().getRideRequest() != null && item.getTripSchedule().getRideRequest().size() > 0) {
                vHolder.tvRides.setBackgroundResource(R.drawable.rounded_btn_orange_shadow);
                vHolder.tvRides.setText(String.valueOf(item.getTripSchedule().getRideRequest().size()));
                vHolder.tvRidesLabel.setText((mRes.getString(R.string.label_see_ride_request)));
                vHolder.ivArrow.setVisibility(View.VISIBLE);
            }
            else {
                vHolder.tvRidesLabel.setText((mRes.getString(R.string.label_get_a_ride)));
                vHolder.ivArrow.setVisibility(View.VISIBLE);
            }
        }

        // The position tag lets mOpenRideRequestActivity find this item in mData.
        vHolder.container.setTag(position);
        vHolder.container.setOnClickListener(mOpenRideRequestActivity);
    }
    /**
     * Wires only the setup link and the fade; the layout carries no item-specific text.
     */
    private void bindNoTrips (RecyclerView.ViewHolder holder, int position) {
        VHNoTrips vHolder = (VHNoTrips) holder;
        vHolder.tvSetup.setOnClickListener(mOpenSettingView);
        changeAlpha(vHolder.container, position);

    }
    /**
     * An unbooked riding row either offers to notify the user when no trip descriptions exist, or
     * shows how many matching drivers there are and opens the match view on tap.
     */
    private void bindTripRiding(RecyclerView.ViewHolder holder, int position) {
        VHTripRiding vHolder = (VHTripRiding) holder;

        HomeItem item = mData.get(position);
        if (item.getDirection().equals("WORK"))
        {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_work));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_home));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }
        // No schedule, a null description list and an empty one all count as no drivers yet.
        if (item.getTripSchedule() == null || item.getTripSchedule().getTripDescriptions() == null || item.getTripSchedule().getTripDescriptions().size() <= 0 ) {
            vHolder.ivArrow.setVisibility(View.GONE);
            vHolder.flNotification.setVisibility(View.VISIBLE);

            vHolder.tvNumOfDrivers.setText((mRes.getString(R.string.txt_no_drivers_yet)));
            // While the preference is true the notification area is a tappable two-line prompt;
            // otherwise it shows gray confirmation text with a tick.
            if (sharedPref.getBoolean("pref_show_notification_button")) {
                String txtNotifyMe = mRes.getString(R.string.txt_notify_me);
                SpannableStringBuilder spanStr = new SpannableStringBuilder();
                spanStr.append(txtNotifyMe);
                // The span covers exactly the notify-me text appended so far, and
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the line appended next outside it, so only the
                // first line is drawn large.
                spanStr.setSpan(new AbsoluteSizeSpan(mRes.getDimensionPixelSize(R.dimen.size_title_large)),
                                                                    0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.append("\n" + mRes.getString(R.string.txt_about_drivers));
                vHolder.tvNotification.setText((spanStr));
                vHolder.tvNotification.setTextColor(ContextCompat.getColor(context, R.color.blue_button));
                vHolder.tvNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                vHolder.tvNotification.setOnClickListener(mNotificationListener);
                vHolder.tvNotification.setGravity(Gravity.CENTER);
            }
            else {
                vHolder.tvNotification.setText(mRes.getString(R.string.txt_we_will_notify));
                vHolder.tvNotification.setTextColor(ContextCompat.getColor(context, R.color.gray));
                vHolder.tvNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_tick_gray, 0, 0, 0);
                vHolder.tvNotification.setGravity(Gravity.LEFT);
            }

            // Rows without drivers have nothing to open, so a listener left on a recycled holder
            // is removed.
            vHolder.container.setOnClickListener(null);

        }
        else {
            vHolder.ivArrow.setVisibility(View.VISIBLE);
            int size = item.getTripSchedule().getTripDescriptions().size();


            vHolder.flNotification.setVisibility(View.GONE);
            // getQuantityString picks the plural form from size and also formats size into it; for
            // example size 2 uses the plural entry with 2 filled in.
            vHolder.tvNumOfDrivers.setText(mRes.getQuantityString(R.plurals.num_of_drivers_plural, size, size));
            // Tag and listener are set on every bind because holders are reused across positions.
            vHolder.container.setTag(position);
            vHolder.container.setOnClickListener(mOpenMatchView);
        }

        // Called at the end so the opacity always matches this position, whatever holder is being
        // reused.
        changeAlpha(vHolder.container, position);


    }

    /**
     * A booked riding row shows pickup time, trip duration, the driver's name and car, and two
     * photos, and opens the chat view on tap. It reads only the first trip description and expects
     * the schedule and its segments to be present; getItemViewType returns this type only for
     * items that have a schedule.
     */
    private void bindTripRidingBooked(RecyclerView.ViewHolder holder, int position) {
        VHTripRidingBooked vHolder = (VHTripRidingBooked) holder;
        HomeItem item = mData.get(position);
        if (item.getDirection().equals("WORK"))
        {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_work));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_home));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }

        ArrayList<TripSegmentData> segments = item.getTripSchedule().getTripDescriptions().get(0).getSegments();
        int duration = 0;
        boolean start = false;
        Iterator<TripSegmentData> itr = segments.iterator();
        // Sum the durations of the segments between this user's two own segments
        while(itr.hasNext()) {
            TripSegmentData data = itr.next();
            if (data.getUserId().equals(myUserId)) {
                // The time shown is the one on this user's own PICKUP segment.
                if (data.getType().equals("PICKUP"))
                    vHolder.tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(data.getTime()));

                // The add comes before start flips, so the user's second own segment is counted
                // and the first is not. Example: own(60), other(120), own(90) sums to 120 + 90 =
                // 210.
                if (start)
                    duration += data.getDuration();

                if (!start)
                    start = true;
                else
                    start = false;
            }
            else {
                if(start)
                    duration += data.getDuration();
            }
        }

        // The total is shown as seconds up to 60 and otherwise turned into whole minutes by
        // integer division: 210 becomes "3 min", while 60 stays "60 sec".
        if (duration > 60) {
            duration = duration/60;
            vHolder.tvDuration.setText(duration + " min");
        }
        else
            vHolder.tvDuration.setText(duration + " sec");



        User driver = null;

        // Driver details come from the static WRHelper.DRIVERS_HASHMAP keyed by driver id; a
        // missing map or a missing entry leaves driver null.
        if (WRHelper.DRIVERS_HASHMAP != null) {
            driver = WRHelper.DRIVERS_HASHMAP.get(item.getTripSchedule().getTripDescriptions().get(0).getDriverId());
            if (driver != null) {
                // A driver without a car shows the placeholder.
                vHolder.tvCar.setText(driver.getVehicle() == null ? "-"
                        : driver.getVehicle().getCarOwnership().getMake() + " " + driver.getVehicle().getCarOwnership().getModel());
                vHolder.tvLabelTime.setText(mRes.getString(R.string.driver_picks_you_up, driver.getDisplayName()));
            }
        }

        // Without driver data both images fall back to the avatar and the label to the generic
        // pickup text.
        if (driver == null) {
            vHolder.tvCar.setText("-");
            vHolder.tvLabelTime.setText(mRes.getString(R.string.txt_pickup));
            vHolder.ivProfilePic.setImageResource(R.drawable.male_avatar);
            vHolder.ivCarPic.setImageResource(R.drawable.male_avatar);

        }
        else {
            // Profile photo source in order: an S3 image name, then a plain image URL through
            // Picasso with the avatar as placeholder, then the bundled avatar.
            if (driver.getImageName() != null) {
                // The S3 load reports back through mLoadImageCallback, which sets the bitmap on
                // this ImageView.
                AwsS3Manager.loadImageFromAwsS3(context, driver.getImageName(), vHolder.ivProfilePic, mLoadImageCallback);
            }
            else if (driver.getImageUrl() != null) {
                Picasso.with(context)
                        .load(driver.getImageUrl())
                        .placeholder(R.drawable.male_avatar)
                        .into(vHolder.ivProfilePic);
            }
            else {
                vHolder.ivProfilePic.setImageResource(R.drawable.male_avatar);
            }

            // The car photo is loaded from S3 only when the driver has a vehicle with a car image;
            // otherwise the small car placeholder is shown.
            if (driver.getVehicle() != null && driver.getVehicle().getCarOwnership().getCarImage() != null)
                AwsS3Manager.loadImageFromAwsS3(context, driver.getVehicle().getCarOwnership().getCarImage() , vHolder.ivCarPic, mLoadImageCallback);
            else
                vHolder.ivCarPic.setImageResource(R.drawable.car_placeholder_small);


        }

        vHolder.container.setTag(position);
        // Tapping a booked ride calls the injected chat listener, which reads the position from
        // the container tag.
        vHolder.container.setOnClickListener(mOpenChatView);
        changeAlpha(vHolder.container, position);

    }
    /**
     * An unbooked driving row always shows the no-passengers state with the notify prompt, without
     * looking at ride requests, and its container has no click handler.
     */
    private void bindTripDriving(RecyclerView.ViewHolder holder, int position) {
        VHTripDriving vHolder = (VHTripDriving) holder;

        HomeItem item = mData.get(position);
        if (item.getDirection().equals("WORK"))
        {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_work));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_home));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }

            vHolder.ivArrow.setVisibility(View.GONE);
            vHolder.flNotification.setVisibility(View.VISIBLE);
            vHolder.tvNumOfDrivers.setText((mRes.getString(R.string.txt_no_passengers_yet)));
            if (sharedPref.getBoolean("pref_show_notification_button")) {
                String txtNotifyMe = mRes.getString(R.string.txt_notify_me);
                SpannableStringBuilder spanStr = new SpannableStringBuilder();
                spanStr.append(txtNotifyMe);
                // Same two-line construction as in bindTripRiding: the span is fixed before the
                // passenger line is appended, so only the prompt line is enlarged.
                spanStr.setSpan(new AbsoluteSizeSpan(mRes.getDimensionPixelSize(R.dimen.size_title_large)),
                        0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.append("\n" + mRes.getString(R.string.txt_about_passengers));
                vHolder.tvNotification.setText((spanStr));
                vHolder.tvNotification.setTextColor(ContextCompat.getColor(context, R.color.blue_button));
                vHolder.tvNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                vHolder.tvNotification.setOnClickListener(mNotificationListener);
                vHolder.tvNotification.setGravity(Gravity.CENTER);
            }
            else {
                vHolder.tvNotification.setText(mRes.getString(R.string.txt_we_will_notify));
                vHolder.tvNotification.setTextColor(ContextCompat.getColor(context, R.color.gray));
                vHolder.tvNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_tick_gray, 0, 0, 0);
                // Clearing the text's listener keeps a recycled holder from still acting on taps
                // in the confirmation state.
                vHolder.tvNotification.setOnClickListener(null);
                vHolder.tvNotification.setGravity(Gravity.LEFT);
            }

            vHolder.container.setOnClickListener(null);


        changeAlpha(vHolder.container, position);
    }
    /**
     * A booked driving row shows start time, first pickup address, total earnings and up to two
     * passenger photos; a tap on the address opens the itinerary and a tap elsewhere opens the
     * chat view.
     */
    private void bindTripDrivingBooked(RecyclerView.ViewHolder holder, int position) {
        VHTripDrivingBooked vHolder = (VHTripDrivingBooked) holder;
        HomeItem item = mData.get(position);
        if (item.getDirection().equals("WORK"))
        {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_work));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_work, 0, 0, 0);
        }
        else {
            vHolder.tvDirection.setText(mRes.getString(R.string.tab_to_home));
            vHolder.tvDirection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_direction_home, 0, 0, 0);
        }

        vHolder.tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(item.getTripSchedule().getTripDescriptions().get(0).getStartingDate()));

        ArrayList<TripSegmentData> segments = item.getTripSchedule().getTripDescriptions().get(0).getSegments();
        String address = null;
        Iterator<TripSegmentData> itr = segments.iterator();
        double earning  = 0.0;
        boolean first = true;
        // One pass keeps the address of the first segment and adds up every segment's price;
        // prices 4.5 and 3.0 give 7.5, which WRHelper.getFormattedCurrency formats. With no
        // segments the address stays null and earnings stay 0.0.
        while(itr.hasNext()) {

            TripSegmentData data =itr.next();
            if (first) {
                address = data.getAddress();
                first = false;
            }
            earning += data.getPrice();
        }

        vHolder.tvEarning.setText(WRHelper.getFormattedCurrency(earning));
        vHolder.tvLocation.setText(address);
        vHolder.tvLocation.setTag(position);
        vHolder.tvLocation.setOnClickListener(mLocationListener);
        vHolder.container.setTag(position);
        vHolder.container.setOnClickListener(mOpenChatView);

        // A null passenger list is handled as empty, which makes both photo slots invisible.
        ArrayList<String> passengers =  item.getTripSchedule().getTripDescriptions().get(0).getPassengers();
        if (passengers == null) {
            passengers = new ArrayList<String>();
        }
        int num = passengers.size();
        // There are exactly two photo slots; slot i is shown when there are more than i
        // passengers, so one passenger shows the first slot and hides the second, and passengers
        // past the second get no slot.
        for (int i = 0; i < 2 ; i ++) {
            if (i < num) {
                vHolder.ivPassPics[i].setVisibility(View.VISIBLE);
                // Passenger profiles are looked up in the same DRIVERS_HASHMAP; if there is no
                // entry or no image name, the slot is made visible but no new image is loaded into
                // it.
                if (WRHelper.DRIVERS_HASHMAP != null && WRHelper.DRIVERS_HASHMAP.get(passengers.get(i)) != null && WRHelper.DRIVERS_HASHMAP.get(passengers.get(i)).getImageName() != null)
                    AwsS3Manager.loadImageFromAwsS3(context, WRHelper.DRIVERS_HASHMAP.get(passengers.get(i)).getImageName(), vHolder.ivPassPics[i], mLoadImageCallback);
            }
            else {
                vHolder.ivPassPics[i].setVisibility(View.INVISIBLE);

            }
        }

        changeAlpha(vHolder.container, position);
    }

    /**
     * Serves section rows and, through onBindHeaderViewHolder, sticky headers. The strip is gray
     * for inactive days, blue for driving and yellow for riding, each with a 50% variant for
     * positions before currentDayIndex; the date label gets a today or tomorrow prefix where it
     * applies.
     */
    private void bindSection(RecyclerView.ViewHolder holder, int position) {
        VHSection vHolder = (VHSection) holder;
        HomeItem item = mData.get(position);

        boolean isNextDayActive = false;
        if (mData.size() < position + 1) {
            HomeItem nextDay = mData.get(position + 1);
            isNextDayActive = nextDay.isActiveDay();
        }

        // When neither this item's active flag nor isNextDayActive is set, the strip is gray and
        // the role label hidden.
        if (!item.isActiveDay() && !isNextDayActive) {
            vHolder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.gray_light_font));
            if (position < currentDayIndex)
                vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_section_opaque_50));
            else
                vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_section));
            vHolder.tvType.setVisibility(View.INVISIBLE);
        }
        else {
            vHolder.tvType.setVisibility(View.VISIBLE);
            vHolder.tvDate.setTextColor(Color.WHITE);
            if (item.isDrives()) {
                if (position < currentDayIndex)
                    vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_button_opaque_50));
                else
                    vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_button));

                vHolder.tvType.setText(mRes.getString(R.string.txt_driving));
                vHolder.tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_driver, 0, 0);
            } else {
                vHolder.tvType.setText(mRes.getString(R.string.txt_riding));
                if (position < currentDayIndex)
                    vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_opaque_50));
                else
                vHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                vHolder.tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_passenger, 0, 0);
            }

            // Tapping the role label passes this position to mToggleTypeListener, which forwards
            // it to toggleRole.
            vHolder.tvType.setTag(position);
            vHolder.tvType.setOnClickListener(mToggleTypeListener);
        }

        // Without a vehicle the role label is hidden even on active days, in line with
        // getItemViewType, which then gives unscheduled non-today items the riding layout.
        if (!hasVehicle) {
            vHolder.tvType.setVisibility(View.INVISIBLE);
         }


        // Exact equality with todayTime, and with todayTime plus TWENTY_FOUR_HOURS, picks the
        // label: today at 20sp with a short date, tomorrow at 16sp, and any other day at 16sp with
        // weekday and year.
        if (item.getDate() == todayTime) {
            vHolder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            vHolder.tvDate.setText(mRes.getString(R.string.txt_today) + ", " + WRHelper.formatDate(item.getDate(), "MMM d"));
        }
        else if (todayTime + Constants.TWENTY_FOUR_HOURS == item.getDate()) {
            vHolder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            vHolder.tvDate.setText(mRes.getString(R.string.txt_tomorrow) + ", " + WRHelper.formatDate(item.getDate(), "MMM d"));
        }
        else  {
            vHolder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            vHolder.tvDate.setText(WRHelper.formatDate(item.getDate(), "EEE, MMM d, yyyy"));
        }

        vHolder.container.setTag(position);


    }

    /**
     * Alpha is set in both branches so a reused view never keeps an old fade; with currentDayIndex
     * 3, positions 0 to 2 are drawn at 0.5.
     */
    private void changeAlpha(View v, int position) {
        if (position < currentDayIndex) {
            v.setAlpha(0.5f);

        }
        else {
            v.setAlpha(1f);
        }
    }

    /**
     * Prepending shifts every existing position, so the whole list is refreshed; appending only
     * reports the new range. Example: 10 items plus 5 appended reports 5 inserts starting at 10.
     * currentDayIndex is left as it was, so after a prepend the fade still follows the old index.
     */
    public void addData(ArrayList<HomeItem> aData, boolean insertAtStart) {
        if(insertAtStart) {
            mData.addAll(0, aData);
            notifyDataSetChanged();
        }
        else {
            int oldSize = mData.size();
            mData.addAll(aData);
            notifyItemRangeInserted(oldSize, aData.size());
        }
    }

    /**
     * A null vehicle flag leaves hasVehicle unchanged. Neither value triggers a rebind, so rows
     * already on screen only change after the adapter is notified.
     */
    public void setFlags(int dayIndex, Boolean isHasVehicle) {
        currentDayIndex = dayIndex;
        if (isHasVehicle != null)
         hasVehicle = isHasVehicle;

    }

    /**
     * Same fields as VHTripDriving; the riding bind fills tvNumOfDrivers with the driver count or
     * the no-drivers text.
     */
    public class VHTripRiding extends RecyclerView.ViewHolder {
        private View container;
        private TextView tvDirection, tvNumOfDrivers, tvNotification;
        private FrameLayout flNotification;
        private ImageView ivArrow;

        public VHTripRiding(View v) {
            super (v);
            container = v.findViewById(R.id.container);
            tvDirection = (TextView) v.findViewById(R.id.tvDirection);
            tvNumOfDrivers = (TextView) v.findViewById(R.id.tvNumOfDrivers);
            tvNotification = (TextView) v.findViewById(R.id.tvNotification);
            flNotification = (FrameLayout) v.findViewById(R.id.flNotification);
            ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
        }

    }

    /**
     * The driving bind reuses tvNumOfDrivers for the no-passengers text.
     */
    public class VHTripDriving extends RecyclerView.ViewHolder {
        private View container;
        private TextView tvDirection, tvNumOfDrivers, tvNotification;
        private FrameLayout flNotification;
        private ImageView ivArrow;

        public VHTripDriving(View v) {
            super (v);
            container = v.findViewById(R.id.container);
            tvDirection = (TextView) v.findViewById(R.id.tvDirection);
            tvNumOfDrivers = (TextView) v.findViewById(R.id.tvNumOfDrivers);
            tvNotification = (TextView) v.findViewById(R.id.tvNotification);
            flNotification = (FrameLayout) v.findViewById(R.id.flNotification);
            ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
        }

    }

    /**
     * Holder for booked riding rows, with separate views for pickup time, its label, duration, car
     * text and the driver and car photos.
     */
    public class VHTripRidingBooked extends RecyclerView.ViewHolder {
        private View container;
        private TextView tvDirection, tvTime,tvLabelTime, tvDuration, tvCar;
        private ImageView ivProfilePic, ivCarPic;
        public VHTripRidingBooked(View v) {
            super (v);
            container = v.findViewById(R.id.container);
            tvDirection = (TextView) v.findViewById(R.id.tvDirection);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvLabelTime = (TextView) v.findViewById(R.id.tvLabelTime);
            tvDuration = (TextView) v.findViewById(R.id.tvDuration);
            tvCar = (TextView) v.findViewById(R.id.tvCar);
            ivProfilePic = (ImageView) v.findViewById(R.id.ivProfilePic);
            ivCarPic = (ImageView) v.findViewById(R.id.ivCarPic);
        }

    }

    /**
     * ivPassPics holds exactly the two photo views of the layout, which matches the two-slot loop
     * in bindTripDrivingBooked.
     */
    public class VHTripDrivingBooked extends RecyclerView.ViewHolder {
        private View container;
        private TextView tvDirection, tvTime, tvEarning, tvLocation;
        private ImageView[] ivPassPics = new ImageView[2];
        public VHTripDrivingBooked(View v) {
            super (v);
            container = v.findViewById(R.id.container);
            tvDirection = (TextView) v.findViewById(R.id.tvDirection);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvEarning = (TextView) v.findViewById(R.id.tvEarning);
            tvLocation = (TextView) v.findViewById(R.id.tvLocation);
            ivPassPics[0] = (ImageView) v.findViewById(R.id.ivPic1);
            ivPassPics[1] = (ImageView) v.findViewById(R.id.ivPic2);



        }

    }

    /**
     * The recursion steps back one row per call, so the last row of a run of n same-date rows
     * takes n calls to reach its header id.
     */
    @Override
    public long getHeaderId(int position) {

        // A row with the same date as the row just before it takes that row's header id, so
        // consecutive same-date rows share one sticky header. Dates [A, A, B] give ids 0, 0, 2,
        // and [A, A, A] give 0, 0, 0.
        if (position >0 && mData.get(position).getDate() == mData.get(position-1).getDate()) {
            return getHeaderId(position - 1);
        }

        return position;
    }

    /**
     * Headers reuse the section layout and holder so bindSection can fill them exactly like
     * section rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_home_section, parent, false);
        return new VHSection(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        int pos = position;
        // This uses the same look-back as getHeaderId, so the header is bound from the row whose
        // position is the header id.
        if (position > 0 && mData.get(position).getDate() == mData.get(position-1).getDate()) {
                pos = (int) getHeaderId(position);
        }

        bindSection(viewholder, pos);
    }

    /**
     * Only todayTime is recomputed; rows already bound keep their old view types and labels until
     * the adapter is notified.
     */
    public void refreshToday () {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        todayTime = cal.getTimeInMillis();

    }

    /**
     * Target for the settings and role-toggle clicks made from section and no-trip rows.
     */
    public void setHomeInteractionListener(OnHomeFragmentInteraction listener) {
        mListener = listener;
    }

    /**
     * Attached by bindTripRiding to rows that have drivers; the container tag carries the
     * position.
     */
    public void setOpenMatchViewListener(View.OnClickListener listener) {
        mOpenMatchView = listener;
    }
    /**
     * Shared by both booked row types; the container tag carries the position.
     */
    public void setOpenChatViewListener(View.OnClickListener listener) {
        mOpenChatView = listener;
    }

}
