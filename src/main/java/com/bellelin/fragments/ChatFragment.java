/*
 * Runs the chat screen for one trip. Messages on the first trip description's "_chat" PubNub
 * channel are listed in a RecyclerView, and the matching "_map" channel sets the toolbar title
 * with pickup estimates and segment changes. init, called from onCreateView, derives the channel
 * and driver from tripSchedule when it is already set; onResume subscribes and loads history, and
 * onPause unsubscribes the chat channel. Older history pages go to the front of mChatMessageItems
 * as the user scrolls up, with startTime as the cursor, while live messages and sent text go to
 * the end. The settings button and chat cards lead to a cancel or confirm dialog that calls an AWS
 * Lambda and then finishes the activity.
 */
package com.bellelin.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.activities.MapActivity;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.OnKeyPreIme;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.ChatItem;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSchedule;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.services.RegistrationIntentService;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.adapters.ChatAdapter;
import com.bellelin.views.customviews.EndlessTopRecyclerOnScrollListener;
import com.bellelin.views.customviews.WREditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the send button and the settings icon itself; all other listeners are fields
 * or anonymous classes set up in init.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The bound fields must not be private, because ChatFragment$$ViewBinder assigns them directly
     * in onCreateView and nulls them in onDetach.
     */
    @Bind(R.id.lv)
    RecyclerView mRecyclerView;

    @Bind(R.id.msg)
    WREditText etMsg;

    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    @Bind(R.id.settings)
    ImageView ivSettings;

    @Bind(R.id.sendBtn)
    TextView sendBtn;

    @Bind(R.id.rlContainer)
    RelativeLayout rlContainer;

    private ChatAdapter mAdapter;
    /**
     * The list that mAdapter holds. init gives it a new instance before it builds the adapter;
     * after that the list is only cleared and added to in place, so the adapter keeps seeing the
     * same list.
     */
    private ArrayList<ChatItem> mChatMessageItems = new ArrayList<>();
    /**
     * Read by init when the view is built; if it is null there, no channel or PubNub client is set
     * up. Only index 0 of its trip descriptions is read anywhere in this class.
     */
    public TripSchedule tripSchedule;
    /**
     * While true, onPause keeps the chat channel subscribed and onResume skips both the
     * resubscribe and the reload. onResume resets it to false each time it runs.
     */
    private boolean startingActivityForResult;

    public String myUserId;
    private String myUsername;
    private String activeDriverName;
    private String driverUserId;
    private String activeTripDescId;
    private Pubnub mPubnub;
    /**
     * True until the first onResume that has a client. That resume subscribes and loads history
     * without clearing the list; later resumes take the clear-and-reload branch.
     */
    boolean isCreated = true;
    private String mChannel;
    /**
     * Index of the current trip segment, taken from the "s" field of map messages or from the
     * stored preference before an "eto" update; -1 marks a finished trip.
     */
    int segmentOrder = 0;
    private LinearLayoutManager layout;
    /**
     * History cursor. 0 asks for the newest ITEM_COUNT messages. Any other value is the timetoken
     * from the last history response that had messages, used to fetch the next older page.
     */
    private long startTime;
    /**
     * Loaded from preferences in init and copied as "date" into both push payloads of each text or
     * map message.
     */
    private long mondayDate = 0;
    public Resources mRes;

    /**
     * Set when a scroll-up page load starts and cleared by the history callback. This allows only
     * one older page to be requested at a time and tells the callback to keep the user's scroll
     * position instead of jumping to the end.
     */
    private boolean isRefreshing;
    /**
     * Mirrors the progress bar; setProgressBar sets it during a history load or the Lambda call.
     * onClick, onOptionsItemSelected, cancelOrConfirmTrip and the reload in onResume check it
     * first.
     */
    private boolean mFetchingData;

    // Number of items to be loaded initially. Others will be loaded as the user scrolls.
    private static final int ITEM_COUNT = 12;

    /**
     * Sets a loaded image only while the fragment has an activity and both the bitmap and the
     * target view are present.
     */
    private AwsS3LoadImageCallback callback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            if ((getActivity() != null) && (bitmap != null) && (iv != null)) {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * The clicked view's tag must hold a Boolean: true starts the cancel flow and false starts the
     * confirm flow.
     */
    private View.OnClickListener mCancelOrConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean cancel = (boolean) v.getTag();
            cancelOrConfirmAlert(cancel);
        }
    };

    /**
     * Opens ProfileActivity for the user id stored in the view's tag, passing that id's entry from
     * WRHelper.DRIVERS_HASHMAP as the serialized user.
     */
    public View.OnClickListener mOpenProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = (String) v.getTag();
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            Bundle extras = new Bundle();
            extras.putBoolean("bundlekey_is_driver_match_profile", false);
            extras.putSerializable(ProfileActivity.BUNDLEKEY_USER, WRHelper.DRIVERS_HASHMAP.get(userId));
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    /**
     * Created only by initScrollListener. The key and touch listeners on etMsg set in init use it,
     * so initScrollListener has to run before the user touches the message field.
     */
    private EndlessTopRecyclerOnScrollListener mScrollListener;
    /**
     * Display density, used to turn the 10dp bottom padding of the list into pixels: at density
     * 2.0, (int)(10 * 2.0 + 0.5) = 20 px.
     */
    private float scale;
    /**
     * The last requested direction of the controls animation. Each animation end listener checks
     * it, so a hide overtaken by a show, or the reverse, does not apply its padding afterwards.
     */
    private boolean hide = false;
    /**
     * The height given to initScrollListener; the animation end listeners compute the list's top
     * padding as this value minus the distance moved.
     */
    private int heightContainer;
    /**
     * Passed to handleRefreshSession on each resume; its loadViews does nothing here.
     */
    RefreshSessionListener refreshCallback = new RefreshSessionListener() {
        @Override
        public void loadViews() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only errors whose text contains this HTTP failure phrase show the snack bar; the bar's
        // action calls refresh, whose body is empty in this class.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Views must be bound before init, because init reads every bound field.
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    /**
     * Example of the channel naming: trip description id "abc" gives chat channel "abc_chat", and
     * onResume derives "abc_map" from it for the map channel.
     */
    private void init() {
        mRes = getResources();
        scale = mRes.getDisplayMetrics().density;

        CognitoSyncClientManager.init(getContext());
        myUserId = WRHelper.getIdentityId(getContext());

        // Initialize preference manager.
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        myUsername = sharedPrefs.getString("pref_user_name");
        mondayDate = sharedPrefs.getLong("pref_active_monday_date");

        // Each view build starts paging again from the newest messages.
        startTime = 0;
        if (tripSchedule != null) {
            // Kept in a WRHelper static field, which onDetach sets back to null.
            WRHelper.SELECTED_TRIP_DESC_OBJECT = tripSchedule.getTripDescriptions().get(0);
            activeTripDescId = tripSchedule.getTripDescriptions().get(0).getTripDescriptionId();

            mChannel = tripSchedule.getTripDescriptions().get(0).getTripDescriptionId() + "_chat";

            driverUserId = tripSchedule.getTripDescriptions().get(0).getDriverId();
            if (WRHelper.DRIVERS_HASHMAP != null) {
                User user = WRHelper.DRIVERS_HASHMAP.get(driverUserId);
                if (user != null) {
                    activeDriverName = user.getUsername();
                }
            }

            // The client exists only when a trip was set. onPause, onResume, the connectivity
            // receiver and getHistoryMessages each check it for null before using it.
            mPubnub = PubnubHelper.init();

            // Enable push notifications for the chat channel of the current trip description.
            gcmAddChannel(getContext(), mChannel);
        }

        ivSettings.setOnClickListener(this);
        // A fresh list on every view build; the adapter created below wraps this instance.
        mChatMessageItems = new ArrayList<>();

        mRecyclerView.setHasFixedSize(true);
        layout = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the newest messages, which sit at the end of the list, in
        // view.
        layout.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layout);
        mAdapter = new ChatAdapter(getContext(), mChatMessageItems, myUserId, mCancelOrConfirmListener);
        // A confirm-booking click opens Google Maps directions to the first segment whose user id
        // equals the clicked view's tag. If no segment matches, nothing happens.
        mAdapter.setConfirmBookingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag();
                TripDescription tripDescription = tripSchedule.getTripDescriptions().get(0);
                if (tripDescription != null) {
                    for (TripSegmentData segment : tripDescription.getSegments()) {
                        if (segment.getUserId().equals(userId)) {
                            double lat = segment.getLatitude();
                            double lng = segment.getLongitude();

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        sendBtn.setOnClickListener(this);

        // Pressing back while the keyboard is open shows the controls again; touching the field
        // hides them.
        etMsg.setOnKeyPreImeListener(new OnKeyPreIme() {
            @Override
            public void onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mScrollListener.setControlsVisible(true);
                }
            }
        });

        etMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScrollListener.setControlsVisible(false);
                // Returning false leaves the touch to the edit text's normal handling, so focus
                // and the keyboard still work.
                return false;
            }
        });

    }

    /**
     * Attaches the listener that slides rlContainer with the list and loads older history near the
     * top. height is the top space kept for the container; after it moves by d, the container
     * shifts up by d and the list's top padding becomes height - d, so height 120 and d 40 give
     * 80.
     */
    public void initScrollListener(int height) {
        heightContainer = height;
        mScrollListener = new EndlessTopRecyclerOnScrollListener(height) {

            @Override
            public void onMoved(int distance) {
                if (getContext() != null && rlContainer != null) {
                    final int paddingBottomInDp = 10;
                    // 10dp in pixels, rounded to the nearest whole pixel; see scale for a worked
                    // value.
                    final int paddingBottomInPx = (int) ((paddingBottomInDp * scale) + 0.5F);
                    rlContainer.setTranslationY(-distance);
                    int top = height - distance;
                    mRecyclerView.setPadding(0, top, 0, paddingBottomInPx);
                }
            }

            @Override
            public void onLoadMore(int current_page) {
                // Requests only one page at a time, and only after the list has at least one item.
                if (!isRefreshing) {
                    isRefreshing = true;
                    if (mChatMessageItems.size() > 0) {
                        getHistoryMessages(mChannel);
                    }
                }
            }

            @Override
            public void onHide(final int distance) {
                hideViews(distance);
            }

            @Override
            public void onShow(final int distance) {
                showViews(distance);
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    /**
     * Slides the whole container up by its own height. Unless a show has been requested in the
     * meantime, it then sets the container to the scroll distance and resets the list padding to
     * match.
     */
    private void hideViews(final int distance) {
        hide = true;
        rlContainer.animate()
                .translationY(-rlContainer.getHeight())
                .setInterpolator(new AccelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (hide && getContext() != null && rlContainer != null) {
                            final int paddingBottomInDp = 10;
                            final int paddingBottomInPx = (int) ((paddingBottomInDp * scale) + 0.5F);
                            rlContainer.setTranslationY(-distance);
                            int top = heightContainer - distance;
                            mRecyclerView.setPadding(0, top, 0, paddingBottomInPx);
                        }


                    }
                });

    }

    /**
     * Makes the container visible and slides it back to 0. Unless a hide has been requested in the
     * meantime, it then sets the container to the scroll distance and resets the list padding.
     */
    private void showViews(final int distance) {
        hide = false;
        rlContainer.setVisibility(View.VISIBLE);

        rlContainer.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!hide && getContext() != null && rlContainer != null) {
                            final int paddingBottomInDp = 10;
                            final int paddingBottomInPx = (int) ((paddingBottomInDp * scale) + 0.5F);
                            rlContainer.setTranslationY(-distance);
                            int top = heightContainer - distance;
                            mRecyclerView.setPadding(0, top, 0, paddingBottomInPx);
                        }
                    }
                });


    }

    /**
     * On every connectivity broadcast, drops and reopens the PubNub connection so the
     * subscriptions pick up again on the current network.
     */
    private BroadcastReceiver mInternetConnectivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mPubnub != null) {
                mPubnub.disconnectAndResubscribe();
            }
        }
    };

    /**
     * When an activity is started for a result, the chat channel stays subscribed so its messages
     * still arrive. Otherwise this unsubscribes only the chat channel.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mPubnub != null) {
            // Unregister internet connectivity listener.
            getContext().unregisterReceiver(mInternetConnectivity);

            if (!startingActivityForResult)
                mPubnub.unsubscribe(mChannel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The first resume with a client subscribes both channels and loads the newest page onto the
     * list built in init. Later resumes, unless returning from an activity started for a result,
     * resubscribe, reset startTime and, if no load is running, clear the list and load it again so
     * missed messages appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleRefreshSession(refreshCallback);
        // Register internet connectivity listener.
        getContext().registerReceiver(mInternetConnectivity,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (mPubnub != null) {
            if (isCreated) {
                try {
                    mPubnub.subscribe(mChannel, mChatCallBack);
                    // The map channel uses the same trip id: "X_chat" becomes "X_map".
                    mPubnub.subscribe(mChannel.replace("_chat", "_map"), mMapCallBack);
                } catch (PubnubException e) {
                    Log.d("PUBNUB", e.toString());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                getHistoryMessages(mChannel);
                isCreated = false;
            } else if (!startingActivityForResult) {
                try {
                    mPubnub.subscribe(mChannel, mChatCallBack);
                    mPubnub.subscribe(mChannel.replace("_chat", "_map"), mMapCallBack);
                } catch (PubnubException e) {
                    Log.d("PUBNUB", e.toString());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Fetch latest chats.
                startTime = 0;
                if (!mFetchingData) {
                    mChatMessageItems.clear();
                    getHistoryMessages(mChannel);
                }
            }
        }

        // Reset on every resume, so a single return from an activity started for a result skips
        // the reload and later resumes do not.
        startingActivityForResult = false;
    }

    /**
     * Handles live map-channel messages. Their "data" object carries either "eto", an offset in
     * seconds added to the current segment's scheduled time, or "s", a new segment index. Both
     * branches change the toolbar on the UI thread; a message that is not a JSONObject, or one
     * that arrives with no activity, is ignored.
     */
    private Callback mMapCallBack = new Callback() {
        public void connectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : " + "CONNECT on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        public void disconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "DISCONNECT :" + "on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        public void reconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "RECONNECT :" + "on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        @Override
        public void successCallback(String channel, Object message) {
            if (getActivity() != null) {
                if (message instanceof JSONObject) {
                    JSONObject jMessage = (JSONObject) message;
                    try {
                        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
                        // getJSONObject throws when "data" is absent, and the JSONException catch
                        // below swallows that.
                        if (jMessage.getJSONObject("data").has("eto")) {
                            String title = "";
                            String subTitle = "";

                            int etoffsetInSec = jMessage.getJSONObject("data").getInt("eto");

                            // Update segment order.
                            segmentOrder = sharedPrefs.getInt("pref_pass_trip_segment");

                            TripDescription tripDesc = tripSchedule.getTripDescriptions().get(0);
                            // -1, stored by the map screen, means the trip has finished.
                            if (tripDesc != null && segmentOrder >= 0) {

                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                                String date = calendar.getTime().toString();
                                Log.e("date", date);

                                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                                int currentMinutes = calendar.get(Calendar.MINUTE);

                                // Current UTC time as seconds since midnight, without the seconds
                                // of the current minute: 14:05 gives (14 * 60 + 5) * 60 = 50700.
                                int currentTimeInSeconds = (((currentHour * 60) + currentMinutes) * 60);

                                // Only the pass where i equals segmentOrder sets a title, so the
                                // result describes that one segment.
                                for (int i = segmentOrder; i < tripDesc.getSegments().size(); i++) {
                                    String[] time = tripDesc.getSegments().get(i).getTime().split(":");
                                    int hour = Integer.parseInt(time[0]);
                                    int minute = Integer.parseInt(time[1]);

                                    int scheduledTimeToPickupInSeconds = (((hour * 60) + minute) * 60);

                                    if (segmentOrder == i) {
                                        // Example: scheduled 14:30 is 52200 s, eto is 300, and now
                                        // 14:05 is 50700 s, so 52200 + 300 - 50700 = 1800 s, which
                                        // passengers see as 30 minutes.
                                        int estimatedTimeToPickup = (scheduledTimeToPickupInSeconds + etoffsetInSec) - currentTimeInSeconds;

                                        // The driver sees who is picked up or dropped off next,
                                        // with the scheduled time; a passenger sees the minutes
                                        // until the driver arrives.
                                        if (driverUserId.equals(myUserId)) {

                                            // The last segment is the driver's own drop-off.
                                            if (segmentOrder == tripDesc.getSegments().size() - 1) {
                                                // Update toolbar title for driver.
                                                title = mRes.getString(R.string.toolbar_title_your_drop_off);
                                                subTitle = mRes.getString(R.string.toolbar_subtitle_at_time, time[0], time[1]);
                                            } else {
                                                // If pickup add Pickup with username else change to DropOff with username.
                                                boolean isPickup = false;
                                                if (tripDesc.getSegments().get(i).getType().equals("PICKUP"))
                                                    isPickup = true;

                                                String username = "";
                                                if ((WRHelper.DRIVERS_HASHMAP != null) &&
                                                        (WRHelper.DRIVERS_HASHMAP.get(tripDesc.getSegments().get(i).getUserId()) != null)) {
                                                    username = WRHelper.DRIVERS_HASHMAP.get(tripDesc.getSegments().get(i).getUserId()).getUsername();
                                                }

                                                if (isPickup) {
                                                    title = mRes.getString(R.string.toolbar_title_pickup_username, username);
                                                } else {
                                                    title = mRes.getString(R.string.toolbar_title_dropoff_username, username);
                                                }

                                                subTitle = mRes.getString(R.string.toolbar_subtitle_at_time, time[0], time[1]);
                                            }
                                        } else {
                                            // Update toolbar title for passenger.
                                            int finalEstimatedTimeToPickup = estimatedTimeToPickup / 60;
                                            if (finalEstimatedTimeToPickup == 0) {
                                                title = mRes.getString(R.string.toolbar_title_less_than_minute);
                                            } else {
                                                title = mRes.getQuantityString(R.plurals.toolbar_title_time,
                                                        finalEstimatedTimeToPickup, finalEstimatedTimeToPickup);
                                            }

                                            subTitle = mRes.getString(R.string.toolbar_subtitle_until_driver_arrives, activeDriverName);
                                        }

                                    }
                                }

                                final String finalSubTitle = subTitle;
                                final String finalTitle = title;
                                // The toolbar is changed on the UI thread because this callback
                                // runs outside it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setToolbarTitle(finalTitle, finalSubTitle);
                                    }
                                });
                            }
                        } else if (jMessage.getJSONObject("data").has("s")) {
                            // An "s" message updates segmentOrder. For -1 it shows the
                            // trip-finished title without storing the value; otherwise it stores
                            // the index for the next "eto" update and shows the stopping title
                            // only when the index really changed.
                            segmentOrder = jMessage.getJSONObject("data").getInt("s");

                            if (segmentOrder == -1) {
                                // User has finished the trip. Show Trip Completed.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setToolbarTitle(mRes.getString(R.string.toolbar_title_trip_finished), null);
                                    }
                                });
                            } else {
                                int currSegmentOrder = sharedPrefs.getInt("pref_pass_trip_segment");
                                if (segmentOrder != currSegmentOrder) {
                                    sharedPrefs.putInt("pref_pass_trip_segment", segmentOrder);

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setToolbarTitle(mRes.getString(R.string.toolbar_title_stopping), null);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (e != null)
                            e.printStackTrace();
                    }
                }
            }
        }

        public void errorCallback(String channel, PubnubError error) {
        }
    };

    /**
     * Handles live chat messages. Each JSONObject is parsed into a map. A message from this user,
     * or one addressed to another user, is not added but still refreshes the list so status
     * changes on existing items show. Any other message becomes a ChatItem appended at the end.
     */
    private Callback mChatCallBack = new Callback() {
        public void connectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : " + "CONNECT on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        public void disconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : " + "DISCONNECT on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        public void reconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : " + "RECONNECT on channel:" + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
        }

        @Override
        public void successCallback(String channel, Object message) {
            Log.e("PUBNUB", "Messege sent/received : " + channel
                    + " : " + String.valueOf(message.getClass()) + " : "
                    + message.toString());
            if (message instanceof JSONObject) {
                // Gson parsing into a raw HashMap turns JSON numbers into Doubles and nested
                // objects into maps.
                HashMap<String, Object> msg = new Gson().fromJson(message.toString(), HashMap.class);
                if (msg != null) {
                    // Add the message only if another user has added it or it was sent to all. Ignore if the message is for someone else or for our own.
                    if (msg.get("sender").toString().equals(myUserId) ||
                            (msg.get("forUserId") != null) && !msg.get("forUserId").equals(myUserId)) {
                        // Don't add the item because it my own message. But notify data set changed. Some confirmations
                        // might have updated in the status field and we want to show those updates.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }

                    final ChatItem chatItem = new ChatItem(msg);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Changed on the UI thread only, where the adapter reads it.
                            mChatMessageItems.add(chatItem);
                            // mAdapter is null only if init has not run; in that case the adapter
                            // is created here around the same list.
                            if (mAdapter == null) {
                                mAdapter = new ChatAdapter(getContext(), mChatMessageItems, myUserId, mCancelOrConfirmListener);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            mRecyclerView.smoothScrollToPosition(mChatMessageItems.size() - 1);
                        }
                    });
                }
            }
            // Reached for added messages and for messages that are not JSONObjects; the branch for
            // own or other-addressed messages returns before this.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                }
            });
        }

        public void errorCallback(String channel, PubnubError error) {
            Log.e("PUBNUB", "SUBSCRIBE : ERROR on channel " + channel
                    + " : " + error.toString());
        }
    };

    /**
     * Builds the chat map with medium, sender, creation time in milliseconds and data. It adds iOS
     * (pn_apns) and Android (pn_gcm) push payloads whose text is "username: message", then
     * publishes the map. A TEXT or MAP message is appended to the list right away, before the
     * server replies, and the input is cleared; an IMAGE message is only published.
     */
    private void publishMessage(String channel, String medium, LinkedTreeMap<String, Object> data) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Getting current time. (Time in millis including time zone).
        long time = cal.getTimeInMillis();

        HashMap<String, Object> chatMap = new HashMap<>();
        chatMap.put("medium", medium);
        chatMap.put("sender", myUserId);
        chatMap.put("date_created", time + "");
        chatMap.put("data", data);

        ChatItem chatItem = new ChatItem(chatMap);

        HashMap<String, Object> pnApns = new HashMap<>();
        HashMap<String, Object> aps = new HashMap<>();
        HashMap<String, Object> pnGcm = new HashMap<>();
        HashMap<String, Object> gcmData = new HashMap<>();

        aps.put("alert", myUsername + ": " + data.get("message"));
        aps.put("date", mondayDate);
        aps.put("tdId", activeTripDescId);
        aps.put("sound", "default");
        aps.put("type", "CHAT");

        pnApns.put("aps", aps);
        chatMap.put("pn_apns", pnApns);

        gcmData.put("message", myUsername + ": " + data.get("message"));
        gcmData.put("date", mondayDate);
        gcmData.put("tdId", activeTripDescId);
        gcmData.put("type", "CHAT");

        pnGcm.put("data", gcmData);
        chatMap.put("pn_gcm", pnGcm);

        Gson gson = new Gson();
        String jsonMsg = gson.toJson(chatMap);

        try {
            JSONObject jObj = new JSONObject(jsonMsg);
            if (medium.equals("TEXT") || medium.equals("MAP")) {
                // Passes the item's own publish callback, so the outcome is reported through that
                // item.
                mPubnub.publish(channel, jObj, chatItem.getmPublishMgCallBack());
                etMsg.setText("");

                mChatMessageItems.add(chatItem);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(mChatMessageItems.size() - 1);
                setProgressBar(false);
            } else if (medium.equals("IMAGE")) {
                mPubnub.publish(channel, jObj, mPublishMgCallBack);
                setProgressBar(false);
            }

            // Runs for every medium once publish has been called without throwing; an exception
            // skips it and only hides the progress bar.
            chatItem.setStatus(Constants.STATUS_IN_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
            setProgressBar(false);
        }
    }

    /**
     * Republishes an existing item's message map unchanged, writing null fields as JSON nulls, and
     * marks the item in progress; the item is not added to the list again.
     */
    private void publishMessage(String channel, ChatItem chatItem) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonMsg = gson.toJson(chatItem.getChatMessage());

        try {
            JSONObject jObj = new JSONObject(jsonMsg);
            mPubnub.publish(channel, jObj, mPublishMgCallBack);

            chatItem.setStatus(Constants.STATUS_IN_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
            setProgressBar(false);
        }
    }

    /**
     * With startTime 0 this asks for the newest ITEM_COUNT (12) messages; otherwise it asks for 10
     * messages older than the startTime timetoken.
     */
    private void getHistoryMessages(String channel) {
        setProgressBar(true);

        if (mPubnub != null) {
            if (startTime == 0)
                mPubnub.history(channel, ITEM_COUNT, false, mHistoryMsgCallBack);
            else
                mPubnub.history(channel, startTime, 10, mHistoryMsgCallBack);
        }
    }

    // History callback for last Item Count.
    Callback mHistoryMsgCallBack = new Callback() {

        // The response is a JSON array: element 0 is the list of messages and element 1 the
        // timetoken that becomes the next startTime. Nothing is done once the fragment is detached
        // or being removed.
        @Override
        public void successCallback(String channel, Object messagePush) {
            super.successCallback(channel, messagePush);
            if (getActivity() != null && !isDetached() && !isRemoving()) {
                String msgStr = "";

                if (messagePush instanceof JSONArray) {
                    try {
                        JSONArray jArr = new JSONArray(messagePush.toString());
                        msgStr = jArr.getJSONArray(0).toString();
                        // An empty page past the oldest message answers start 0; the cursor stays.
                        if (jArr.getLong(1) != 0)
                            startTime = jArr.getLong(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (messagePush instanceof JsonObject) {

                } else if (messagePush instanceof String) {

                }

                // When the response is not a JSONArray, msgStr stays empty, Gson returns null for
                // it, and no items are added.
                final ArrayList<HashMap<String, Object>> messages = new Gson().fromJson(msgStr, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // i grows only for kept messages, so the page keeps its order and goes in
                        // front of the older content already listed: page [a, b] before list [c]
                        // gives [a, b, c].
                        int i = 0;
                        if (messages != null) {
                            for (HashMap<String, Object> chatMsg : messages) {
                                // Add the chat items only to myUserId or to all.
                                if ((chatMsg.get("forUserId") == null) ||
                                        chatMsg.get("forUserId").toString().equals(myUserId)) {
                                    ChatItem chatItem = new ChatItem(chatMsg);
                                    // Insert the items at the beginning so that latest message is at the end of the list.
                                    mChatMessageItems.add(i, chatItem);
                                    i++;
                                }
                            }
                        }


                        if (mAdapter == null) {
                            mAdapter = new ChatAdapter(getContext(), mChatMessageItems, myUserId, mCancelOrConfirmListener);
                            mRecyclerView.setAdapter(mAdapter);
                        } else
                            mAdapter.notifyDataSetChanged();

                        // To not reset the scroll view on refresh as we want to show the view where the user scrolled to.
                        if (isRefreshing) {
                            isRefreshing = false;

                            // Scroll to the last of the newly loaded messages, which were inserted at the beginning of the list.
                            if ((messages != null) && (mRecyclerView != null)) {
                                mRecyclerView.scrollToPosition(messages.size() - 1);
                            }
                        } else if (mRecyclerView != null) {
                            mRecyclerView.scrollToPosition(mChatMessageItems.size() - 1);
                        }

                        setProgressBar(false);
                    }
                });
            }
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            // Only hides the progress bar on the UI thread, and only while an activity is
            // attached.
            Log.e("PUBNUB", "History : ERROR on channel " + channel
                    + " : " + error.toString());

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                    }
                });
            }
        }
    };

    // Callback on Publishing Chat Message.
    Callback mPublishMgCallBack = new Callback() {

        // Used by the IMAGE and republish paths; success only clears the input field and leaves
        // the list unchanged, while failure shows a toast and hides the progress bar.
        @Override
        public void successCallback(String channel, Object message) {
            super.successCallback(channel, message);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etMsg.setText("");
                }
            });
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            super.errorCallback(channel, error);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_message_sending_failed), Toast.LENGTH_SHORT).show();
                    setProgressBar(false);
                }
            });

            Log.e("PUBNUB", "PUBLISH : ERROR on channel " + mChannel
                    + " : " + error.toString());
        }
    };

    /**
     * Every click is ignored while mFetchingData is set. Send trims the text and publishes it as a
     * TEXT message if anything is left; settings opens a list whose only entry is cancel trip.
     */
    @Override
    public void onClick(View view) {
        if (!mFetchingData) {
            switch (view.getId()) {
                case R.id.sendBtn:
                    String msg = etMsg.getText().toString().trim();
                    if (!msg.equals("")) {
                        LinkedTreeMap<String, Object> data = new LinkedTreeMap<>();
                        data.put("message", msg);
                        publishMessage(mChannel, "TEXT", data);
                    }
                    break;

                case R.id.settings:
                    final String itemCancelTrip = mRes.getString(R.string.item_cancel_trips);

                    final String[] items = {itemCancelTrip};
                    // Picking the cancel entry opens the cancel confirmation; the dialog is
                    // dismissed whichever entry is picked.
                    WRHelper.showCustomAlertDialog(getContext(), items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Change Time")) {
                                dialog.dismiss();
                            } else if (items[item].equals("Drive Yourself")) {
                                dialog.dismiss();
                            } else if (items[item].equals(itemCancelTrip)) {
                                cancelOrConfirmAlert(true);
                            } else if (items[item].equals("Share Location")) {
                                Location loc = ((BaseActivity) getActivity()).getLocation();

                                LatLng location = new LatLng(0, 0);
                                if (loc != null) {
                                    location = new LatLng(loc.getLatitude(), loc.getLongitude());
                                }

                                LinkedTreeMap<String, Object> data = new LinkedTreeMap<>();
                                data.put("lat", location.latitude);
                                data.put("lng", location.longitude);

                                publishMessage(mChannel, "MAP", data);
                            }
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares the current UTC time in minutes with the first trip description's "HH:mm" start
     * time. Example: start "09:00" is 540 and 08:15 UTC is 495, so diffInMinutes is 45. The day
     * check compares the current UTC date with the trip date in the default zone, year and day of
     * year.
     */
    private void cancelOrConfirmAlert(final boolean cancel) {

        // Is it about to leave?
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int currentMinutes = calendar.get(Calendar.MINUTE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        currentMinutes += (currentHour * 60);

        String[] time = tripSchedule.getTripDescriptions().get(0).getStartingDate().split(":");
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        int diffInMinutes = ((hour * 60) + minute) - currentMinutes;

        String msg = null;
        final String date = tripSchedule.getTripData().getDate();

        long milliDate = WRHelper.getMillisecondDateForStringDate(date);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(milliDate);
        // Each date becomes year * 1000 + day of year, so two days compare in order: day 33 of
        // year Y gives Y * 1000 + 33, which is below every day of year Y + 1.
        int dayOfYear1 = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        int dayOfYear2 = cal2.get(Calendar.YEAR) * 1000 + cal2.get(Calendar.DAY_OF_YEAR);

        // Cancel: when today is on or after the trip day and the start is at most 60 minutes away,
        // a start 1 to 60 minutes ahead asks for confirmation with the banned warning, and a start
        // already reached or passed shows only an error toast; otherwise the plain confirmation is
        // shown. Example: diff 45 warns, diff -5 refuses, and drivers and riders get matching
        // messages.
        if (cancel) {
            if (myUserId.equals(driverUserId)) {

                if ((diffInMinutes <= 60) && (dayOfYear1 >= dayOfYear2)) {
                    if ((diffInMinutes <= 60) && (diffInMinutes > 0)) {
                        msg = mRes.getString(R.string.msg_confirm_cancel_drive_banned);
                    } else {
                        Toast.makeText(getContext(), mRes.getString(R.string.err_cannot_cancel_drive), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    msg = mRes.getString(R.string.msg_confirm_cancel_drive);
                }
            } else {
                if ((diffInMinutes <= 60) && (dayOfYear1 >= dayOfYear2)) {
                    if ((diffInMinutes <= 60) && (diffInMinutes > 0)) {
                        msg = mRes.getString(R.string.msg_confirm_cancel_ride_banned);
                    } else {
                        Toast.makeText(getContext(), mRes.getString(R.string.err_cannot_cancel_ride), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    msg = mRes.getString(R.string.msg_confirm_cancel_ride);
                }
            }
        } else {
            // Confirm is refused only when the start time has passed and today is on or after the
            // trip day; diff 0 still asks for confirmation.
            if ((diffInMinutes < 0) && (dayOfYear1 >= dayOfYear2)) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_cannot_confirm_drive), Toast.LENGTH_SHORT).show();
                return;
            } else {
                msg = mRes.getString(R.string.msg_confirm_drive);
            }
        }

        WRHelper.showMsgAlertDialog(getContext(), mRes.getString(R.string.title_confirmation), msg, mRes.getString(R.string.btn_yes), mRes.getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The yes button sends the Lambda request with the trip date read above.
                        cancelOrConfirmTrip(cancel, date);
                    }
                });
    }

    /**
     * Sends identityId, an operation of CANCEL or CONFIRM, and a payload with tripDescriptionId
     * and date to the CANCEL_OR_CONFIRM_TRIP Lambda. On success the activity returns RESULT_OK
     * with bundlekey_refresh set and finishes; otherwise an error dialog is shown.
     */
    private void cancelOrConfirmTrip(final boolean isCancel, String date) {
        // If already fetching data just return.
        if (mFetchingData) {
            return;
        }
        setProgressBar(true);

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> payload = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));

        if (isCancel) {
            data.put("operation", "CANCEL");
        } else {
            data.put("operation", "CONFIRM");
        }

        payload.put("tripDescriptionId", activeTripDescId);

        data.put("payload", payload);
        // payload is already stored in data before date is added, and data holds that same map
        // object, so the request still contains the date.
        payload.put("date", date);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.CANCEL_OR_CONFIRM_TRIP, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() != null) {
                    if (response.isSuccess()) {
                        Intent intent = getActivity().getIntent();
                        intent.putExtra("bundlekey_refresh", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }

                    setProgressBar(false);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("chatFragment", isVisibleToUser + " -- " + mChannel);
        // When the fragment becomes visible, the options menu is rebuilt and the list jumps to its
        // newest message.
        if (isVisibleToUser && getActivity() != null) {
            getActivity().invalidateOptionsMenu();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mChatMessageItems.size() - 1);

            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the static trip description set in init and releases the bound views.
        WRHelper.SELECTED_TRIP_DESC_OBJECT = null;
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is registered only between onStart and onStop, so results posted on the
        // bus at other times do not reach this fragment.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            // Passes each activity result posted on the bus to this fragment's own
            // onActivityResult.
            ChatFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Turns a content Uri into a file path through the MediaStore DATA column; if pathUri is null,
     * the given filePath is used as is. It then takes the last path segment as the file name, so
     * "/storage/pics/a.jpg" gives "a.jpg", and appends an in-progress IMAGE item to the list.
     */
    private void beginUpload(String filePath, Uri pathUri) {
        if (pathUri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(getContext(), pathUri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }

        if (filePath == null) {
            Toast.makeText(getContext(), "Could not find the filepath of the selected file",
                    Toast.LENGTH_LONG).show();
            return;
        }

        String[] token = filePath.split("/");
        String fileName = token[token.length - 1];

        LinkedTreeMap<String, Object> dataMsg = new LinkedTreeMap<>();
        dataMsg.put("file_path", fileName);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Getting current time. (Time in millis including time zone).
        long time = cal.getTimeInMillis();

        HashMap<String, Object> chatMap = new HashMap<>();
        chatMap.put("medium", "IMAGE");
        chatMap.put("sender", myUserId);
        chatMap.put("date_created", time + "");
        chatMap.put("data", dataMsg);

        ChatItem chatItem = new ChatItem(chatMap);

        chatItem.setStatus(Constants.STATUS_IN_PROGRESS);
        mChatMessageItems.add(chatItem);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(mChatMessageItems.size() - 1);
    }

    private void setProgressBar(final boolean enable) {
        // The flag changes at once on the calling thread, even when there is no view to update;
        // only the visibility change is posted to the UI thread.
        mFetchingData = enable;

        if (!isDetached() && (getActivity() != null) && (mProgressBar != null)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void gcmAddChannel(Context context, String channel) {
        String regID = WRSharedPrefs.getInstance(context).getString("gcm_registration_id");

        // With no stored registration id, the registration service is started and this call does
        // not enable push for the channel; otherwise push is enabled for the channel with that id.
        if (TextUtils.isEmpty(regID)) {
            Intent intent = new Intent(getContext(), RegistrationIntentService.class);
            getContext().startService(intent);
        } else {
            mPubnub.enablePushNotificationsOnChannel(channel, regID, new Callback() {
                @Override
                public void successCallback(String channel, Object message) {
                    super.successCallback(channel, message);
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                    super.errorCallback(channel, error);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever was already in the menu before inflating the chat menu, so only its
        // items show.
        menu.clear();
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a load is running, every item is consumed by returning true. The route-map item
        // opens MapActivity with the first trip description and its "_map" channel name.
        if (mFetchingData) {
            // Disable any other items when progress bar is in progress.
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_open_rt_map:
                Intent intent = new Intent(getContext(), MapActivity.class);
                Bundle extras = new Bundle();
                extras.putBoolean("isRoute", true);
                extras.putBoolean("rtMap", true);
                extras.putSerializable("tripdescobj", tripSchedule.getTripDescriptions().get(0));
                extras.putString("channel_name", tripSchedule.getTripDescriptions().get(0).getTripDescriptionId() + "_map");
                intent.putExtras(extras);

                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
