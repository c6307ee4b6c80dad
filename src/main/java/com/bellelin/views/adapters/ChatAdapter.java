/*
 * Turns chat messages into RecyclerView rows for one user's chat screen. Each ChatItem holds a raw
 * HashMap whose sender, type and medium fields pick a view type in getItemViewType, and that view
 * type picks the layout and holder in onCreateViewHolder. onBindViewHolder then routes the map to
 * a bind method by type or medium, so the holder it casts to must match what getItemViewType
 * chose. Sender names and avatars come from the static WRHelper.DRIVERS_HASHMAP. Taps go out
 * through shared listeners: location rows open MapActivity, booking summaries go to the listener
 * from setConfirmBookingClickListener, and confirm or cancel buttons go to the constructor's
 * callback.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.R;
import com.bellelin.activities.MapActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.models.ChatItem;
import com.bellelin.models.TripSegmentData;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list is kept, not a copy, so changes the caller makes to it show up here
     * once the RecyclerView is notified.
     */
    ArrayList<ChatItem> data = null;
    Context context;
    LayoutInflater inflater;
    /**
     * Set only through setConfirmBookingClickListener; the summary link and the whole summary text
     * view call it directly, so it must be set before any booking summary is tapped.
     */
    private View.OnClickListener mBookingSummaryClickListener;
    /**
     * Compared with each message's sender field to tell sent rows from received rows and to skip
     * loading the user's own avatar.
     */
    private String myUserId;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; sent and
     * received variants differ only in layout.
     */
    public static final int MSG_MEDIUM_TEXT_SENT = 1;
    public static final int MSG_MEDIUM_TEXT_RECEIVED = 2;
    public static final int MSG_MEDIUM_TEXT_RECEIVED_SYSTEM = 3;
    public static final int MSG_MEDIUM_LOCATION_SENT = 4;
    public static final int MSG_MEDIUM_LOCATION_RECEIVED = 5;
    public static final int MSG_MEDIUM_PICTURE_SENT = 7;
    public static final int MSG_MEDIUM_PICTURE_RECEIVED = 8;
    /**
     * Values of a message's type field that getItemViewType maps to the system text row when the
     * sender is SYSTEM.
     */
    public static final String MSG_NOTIFICATION_TYPE_APPROACHES_PASSENGER = "APPROACHES_PASSENGER";
    public static final String MSG_NOTIFICATION_TYPE_TRIP_BOOKED = "TRIP_BOOKED";
    public static final String MSG_NOTIFICATION_TYPE_DRIVER_STARTS = "DRIVER_STARTS";
    public static final String MSG_NOTIFICATION_TYPE_TRIP_BOOKING_SUMMARY = "BOOKING_SUMMARY";

    /**
     * Values of a message's medium field for messages from real users.
     */
    public static final String MSG_MEDIUM_SYSTEM = "REQUEST";
    public static final String MSG_MEDIUM_PICTURE = "IMAGE";
    public static final String MSG_MEDIUM_LOCATION = "MAP";
    public static final String MSG_MEDIUM_TEXT = "TEXT";

    /**
     * View type for rows with a positive and a negative button; getItemViewType picks it for a
     * SYSTEM DRIVER_CONFIRM_PROMPT message or any message whose medium is REQUEST.
     */
    public static final int MSG_MEDIUM_SYSTEM_CONFIRMATION = 50;
    public static final String MSG_NOTIFICATION_TYPE_DRIVER_CONFIRM_PROMPT = "DRIVER_CONFIRM_PROMPT";
    /**
     * Receives the confirm and cancel clicks; the clicked button's tag holds a Boolean set just
     * before the call.
     */
    private final View.OnClickListener callback;
    /**
     * The inflater is fetched once from the context and reused for every row created.
     */
    public ChatAdapter(Context context, ArrayList<ChatItem> data, String aUserId,View.OnClickListener callback) {
        this.data = data;
        this.context = context;
        this.myUserId = aUserId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap item = data.get(position).getChatMessage();
        int viewType = MSG_MEDIUM_TEXT_RECEIVED;
        // A SYSTEM sender is sorted only by type; its medium field is not read.
        if (item.get("sender").toString().equals("SYSTEM")) {
            if ((item.get("type") != null) && ((item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_APPROACHES_PASSENGER))
                    || (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_TRIP_BOOKED))
                    || (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_TRIP_BOOKING_SUMMARY))
                    || (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_DRIVER_STARTS)))
                    ) { //Notification
                viewType = MSG_MEDIUM_TEXT_RECEIVED_SYSTEM;
            }else if ((item.get("type") != null) && (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_DRIVER_CONFIRM_PROMPT))) {
                viewType = MSG_MEDIUM_SYSTEM_CONFIRMATION;
            }
        } else {
            // A message with no medium field keeps the default received text type.
            if(item.get("medium")!=null) {
                if (item.get("medium").toString().equals(MSG_MEDIUM_TEXT)) {
                    if (item.get("sender").toString().equals(myUserId)) {
                        viewType = MSG_MEDIUM_TEXT_SENT;
                    } else {
                        viewType = MSG_MEDIUM_TEXT_RECEIVED;
                    }
                } else if (item.get("medium").toString().equals(MSG_MEDIUM_LOCATION)) {
                    if (item.get("sender").toString().equals(myUserId)) {
                        viewType = MSG_MEDIUM_LOCATION_SENT;
                    } else {
                        viewType = MSG_MEDIUM_LOCATION_RECEIVED;
                    }
                } else if (item.get("medium").toString().equals(MSG_MEDIUM_PICTURE)) {
                    if (item.get("sender").toString().equals(myUserId)) {
                        viewType = MSG_MEDIUM_PICTURE_SENT;
                    } else {
                        viewType = MSG_MEDIUM_PICTURE_RECEIVED;
                    }
                } else if (item.get("medium").toString().equals(MSG_MEDIUM_SYSTEM)) {
                    // REQUEST is matched before any sender check, so sent and received requests
                    // share one confirmation row.
                    viewType = MSG_MEDIUM_SYSTEM_CONFIRMATION;
                }
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case MSG_MEDIUM_TEXT_SENT:
                view = inflater.inflate(R.layout.row_chat_text_sent, parent, false);
                viewHolder = new VHTextMessage(view);
                break;
            case MSG_MEDIUM_TEXT_RECEIVED:
                view = inflater.inflate(R.layout.row_chat_text_received, parent, false);
                viewHolder = new VHTextMessage(view);
                break;
            case MSG_MEDIUM_TEXT_RECEIVED_SYSTEM:
                view = inflater.inflate(R.layout.row_chat_text_received_system, parent, false);
                viewHolder = new VHTextMessage(view);
                break;
            case MSG_MEDIUM_LOCATION_SENT:
                view = inflater.inflate(R.layout.row_chat_image_sent, parent, false);
                viewHolder = new VHLocationMessage(view);
                break;
            case MSG_MEDIUM_PICTURE_SENT:
                view = inflater.inflate(R.layout.row_chat_image_sent, parent, false);
                viewHolder = new VHLocationMessage(view);
                break;
            case MSG_MEDIUM_LOCATION_RECEIVED:
                view = inflater.inflate(R.layout.row_chat_image_received, parent, false);
                viewHolder = new VHLocationMessage(view);
                break;
            case MSG_MEDIUM_PICTURE_RECEIVED:
                view = inflater.inflate(R.layout.row_chat_image_received, parent, false);
                viewHolder = new VHLocationMessage(view);
                break;
            case MSG_MEDIUM_SYSTEM_CONFIRMATION:
                view = inflater.inflate(R.layout.list_item_system_confirmation, parent, false);
                viewHolder = new VHSystemConfirmation(view);
                break;
            // getItemViewType only returns codes handled above, so this branch is not reached
            // through it.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap item = data.get(position).getChatMessage();
        // Any message with a type field takes this branch, whatever its medium.
        if (item.get("type")!=null) { //System messages
            if (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_DRIVER_CONFIRM_PROMPT)) {
                bindSystemConfirmation(holder, position);
            } else if (item.get("type").toString().equals(MSG_NOTIFICATION_TYPE_TRIP_BOOKING_SUMMARY)) {
                bindSystemBookingSummary(holder, position);
            } else {
                bindSystemTextMsg(holder, position);
            }
        } else if (item.get("medium").toString().equals(MSG_MEDIUM_TEXT)) {
            bindTextMsg(holder, position);
        } else if (item.get("medium").toString().equals(MSG_MEDIUM_LOCATION)) {
            bindLocationMsg(holder, position);
        } else if (item.get("medium").toString().equals(MSG_MEDIUM_PICTURE)) {
            bindPictureMsg(holder, position);
        }
    }

    /**
     * Picture rows get only the local time from date_created here.
     */
    private void bindPictureMsg(RecyclerView.ViewHolder holder, int position) {
        VHLocationMessage vHolder = (VHLocationMessage) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();

        vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));
    }

    /**
     * Fills a location row: sender name and avatar, time, a static map thumbnail, and the position
     * tag that the map click listener reads back.
     */
    private void bindLocationMsg(RecyclerView.ViewHolder holder, int position) {
        VHLocationMessage vHolder = (VHLocationMessage) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();

        String userId = chatMap.get("sender").toString();
        Double lat = null, lng = null;
        // Gson turns a JSON object inside an untyped map into a LinkedTreeMap, and JSON numbers
        // into Double, which is why lat and lng are cast to Double.
        if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) {
            com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
            lat = (Double) dataObj.get("lat");
            lng = (Double) dataObj.get("lng");
        }

        // Name and avatar are set only when the sender is in the shared drivers map; the user's
        // own rows get a name but no avatar load. The S3 image name is tried before the plain
        // image URL.
        if (WRHelper.DRIVERS_HASHMAP!=null && WRHelper.DRIVERS_HASHMAP.get(userId) != null) {
            vHolder.txtUsername.setText(WRHelper.DRIVERS_HASHMAP.get(userId).getDisplayName());
            if(!userId.equals(myUserId)) {
                if (WRHelper.DRIVERS_HASHMAP.get(userId).getImageName() != null) {
                    loadSenderPic(vHolder.ivPic, userId);
                } else if (WRHelper.DRIVERS_HASHMAP.get(userId).getImageUrl() != null) {
                    Picasso.with(context).load(WRHelper.DRIVERS_HASHMAP.get(userId).getImageUrl()).placeholder(R.drawable.male_avatar).into(vHolder.ivPic);

                }
            }
        }
        vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));


        // A message without both coordinates has no map to show.
        if (lat != null && lng != null)
            Picasso.with(context)
                    .load(getStaticMapUrl(lat,lng))
                    .placeholder(R.drawable.male_avatar)
                    .into(vHolder.imgPhoto);
        else
            vHolder.imgPhoto.setImageResource(R.drawable.male_avatar);
        // The row position is stored on the image so mLocationClickListener can find this message
        // again when it is tapped.
        vHolder.imgPhoto.setTag(position);
        vHolder.imgPhoto.setOnClickListener(mLocationClickListener);
        // Once the item is no longer in progress, its publish callback is cleared, so only items
        // still being sent keep one.
        if (chatItem.getStatus() != Constants.STATUS_IN_PROGRESS) {
            chatItem.setmPublishMgCallBack(null);
        }
    }

    /**
     * Same name, avatar and time handling as location rows, with the text taken from data.message.
     */
    private void bindTextMsg(RecyclerView.ViewHolder holder, int position) {
        VHTextMessage vHolder = (VHTextMessage) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();
        String userId = chatMap.get("sender").toString();
        // When data is not a map, the message text is left as it was, which on a recycled holder
        // is the previous row's text.
        if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) {
            com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
            vHolder.txtMessage.setText((dataObj.get("message")).toString());
        }

        if (WRHelper.DRIVERS_HASHMAP!=null && WRHelper.DRIVERS_HASHMAP.get(userId) != null) {
            vHolder.txtUsername.setText(WRHelper.DRIVERS_HASHMAP.get(userId).getDisplayName());
            if(!userId.equals(myUserId)) {
                if (WRHelper.DRIVERS_HASHMAP.get(userId).getImageName() != null) {
                    loadSenderPic(vHolder.ivPic, userId);
                } else if (WRHelper.DRIVERS_HASHMAP.get(userId).getImageUrl() != null) {
                    Picasso.with(context).load(WRHelper.DRIVERS_HASHMAP.get(userId).getImageUrl()).placeholder(R.drawable.male_avatar).into(vHolder.ivPic);

                }
            }
        }

        vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));
        if (chatItem.getStatus() != Constants.STATUS_IN_PROGRESS) {
            chatItem.setmPublishMgCallBack(null);
        }
    }

    /**
     * System text rows show only the message and time; no sender name or avatar is looked up.
     */
    private void bindSystemTextMsg(RecyclerView.ViewHolder holder, int position) {
        VHTextMessage vHolder = (VHTextMessage) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();
        if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) {
            com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
            vHolder.txtMessage.setText((dataObj.get("message")).toString());
        }

        vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));
        if (chatItem.getStatus() != Constants.STATUS_IN_PROGRESS) {
            chatItem.setmPublishMgCallBack(null);
        }
    }

    /**
     * Shows a booking summary in which the first trip segment address found in the message becomes
     * a tappable, underlined link, and stores the booked user on the text view for the click
     * listener. Everything runs only when data is a map, so a summary without one keeps whatever
     * the holder showed before.
     */
    private void bindSystemBookingSummary(RecyclerView.ViewHolder holder, int position) {
        VHTextMessage vHolder = (VHTextMessage) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();
        if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) { // Has details to be part of hyperlink
            com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
            String message = dataObj.get("message").toString();


        // Locate the first trip segment address mentioned in the message
        int firstAdd = -1;
        int lastAdd = -1;
        // Segments are checked in order and the loop stops at the first whose address occurs in
        // the message; indexOf gives that address's first occurrence. With no selected trip both
        // indexes stay -1 and the plain-text branch is used.
        if (WRHelper.SELECTED_TRIP_DESC_OBJECT!=null) {
            for (TripSegmentData segment : WRHelper.SELECTED_TRIP_DESC_OBJECT.getSegments()) {
                if (message.contains(segment.getAddress())) {
                    firstAdd = message.indexOf(segment.getAddress());
                    lastAdd = firstAdd + segment.getAddress().length();
                    break;
                }
            }
        }
        // Both indexes must be above zero for the link to be built; otherwise the raw message is
        // shown.
        if(firstAdd>0 && lastAdd>0) {

            SpannableStringBuilder spanStr = new SpannableStringBuilder();
            // Text before the address is appended first, so the builder's length equals firstAdd
            // when the address is added.
            spanStr.append(message.substring(0, firstAdd));

            spanStr.append(message.substring(firstAdd, lastAdd));
            // The span runs from firstAdd to the builder's current length, which is lastAdd. With
            // "Meet at Main St now" and the address "Main St" at 8, lastAdd is 8 + 7 = 15, so
            // "Main St" is linked and " now" is appended after it unlinked.
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    mBookingSummaryClickListener.onClick(v);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            }, firstAdd, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The remainder is appended after setSpan; with SPAN_EXCLUSIVE_EXCLUSIVE, text added
            // at the span's end does not join the link.
            spanStr.append(message.substring(lastAdd, message.length()));

            vHolder.txtMessage.setText(spanStr);
        }else{
            vHolder.txtMessage.setText(message);
        }
            // The bookedUser value rides on the view's tag, so the booking summary listener can
            // read it from the view it receives.
            vHolder.txtMessage.setTag(dataObj.get("bookedUser").toString());
            vHolder.txtMessage.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_button));
            // LinkMovementMethod is what passes taps to the ClickableSpan; without it the link
            // text would not respond. A transparent highlight hides the tap highlight color.
            vHolder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
            vHolder.txtMessage.setHighlightColor(Color.TRANSPARENT);
            // Taps outside the link also reach the same booking summary listener.
            vHolder.txtMessage.setOnClickListener(mBookingSummaryClickListener);
            vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));
        }
    }

    /**
     * Fills a confirmation row and wires its two buttons to the shared confirm and cancel
     * listeners.
     */
    private void bindSystemConfirmation(RecyclerView.ViewHolder holder, int position) {
        VHSystemConfirmation vHolder = (VHSystemConfirmation) holder;
        ChatItem chatItem = data.get(position);
        HashMap chatMap = chatItem.getChatMessage();
        if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) {
            com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
            // A missing message is set to an empty string so a recycled row does not keep earlier
            // text.
            if (dataObj.get("message") != null) {
                vHolder.tvMessage.setText(dataObj.get("message").toString());
            } else {
                vHolder.tvMessage.setText("");
            }
        }

        // Both buttons share one listener each across all rows; the row itself is not passed on,
        // only the clicked button.
        vHolder.btnPositive.setOnClickListener(mConfirmListener);
        vHolder.btnNegative.setOnClickListener(mCancelListener);
        vHolder.txtTime.setText(WRHelper.UTCMillisecondToLocalHourMinute(chatMap.get("date_created").toString()));
    }

    /**
     * Looks up the text row views once per inflated view so bind calls reuse them; all three text
     * layouts go through this holder.
     */
    public class VHTextMessage extends RecyclerView.ViewHolder {

        TextView txtMessage, txtTime,txtUsername;
        RelativeLayout rlMsg;
        ImageView ivPic;

        public VHTextMessage(View view) {
            super(view);

            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtUsername = (TextView) view.findViewById(R.id.txtUsername);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            rlMsg = (RelativeLayout)view.findViewById(R.id.rlMsg);
            ivPic = (ImageView) view.findViewById(R.id.ivPic);

        }
    }


    /**
     * Holder for both location and picture rows: imgPhoto shows the map or picture, ivPic the
     * sender avatar.
     */
    public class VHLocationMessage extends RecyclerView.ViewHolder {

        ImageView imgPhoto, ivPic;
        TextView txtTime,txtUsername;

        public VHLocationMessage(View view) {
            super(view);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
            ivPic = (ImageView) view.findViewById(R.id.ivPic);
            txtUsername = (TextView) view.findViewById(R.id.txtUsername);

        }
    }
    /**
     * Holder for confirmation rows; the two buttons are TextViews taking clicks.
     */
    public class VHSystemConfirmation extends RecyclerView.ViewHolder {

        public TextView txtTime;
        public TextView tvMessage;
        TextView btnPositive, btnNegative;

        public VHSystemConfirmation(View v) {
            super(v);
            tvMessage = (TextView) v.findViewById(R.id.txtMessage);
            btnNegative = (TextView) v.findViewById(R.id.btnNegative);
            btnPositive = (TextView) v.findViewById(R.id.btnPositive);
            txtTime = (TextView) v.findViewById(R.id.txtTime);

        }
    }

    /**
     * Reopens the tapped location message from the position stored on the image and starts
     * MapActivity at its coordinates.
     */
    private View.OnClickListener mLocationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the adapter position saved in bindLocationMsg; it is an int boxed as
            // Integer.
            int position = (Integer) view.getTag();
            ChatItem chatItem = data.get(position);
            HashMap chatMap = chatItem.getChatMessage();
            Double lat = null, lng = null;
            if (chatMap.get("data") instanceof com.google.gson.internal.LinkedTreeMap) {
                com.google.gson.internal.LinkedTreeMap dataObj = (com.google.gson.internal.LinkedTreeMap) chatMap.get("data");
                lat = (Double) dataObj.get("lat");
                lng = (Double) dataObj.get("lng");
            }
            // lat/lng are unboxed below, so a message without both values opens no map.
            if (lat == null || lng == null)
                return;
            Intent intent = new Intent(view.getContext(), MapActivity.class);
            Bundle bundle = new Bundle();
            // MapActivity receives the point as extras lat1 and lng1.
            bundle.putDouble("lat1", lat);
            bundle.putDouble("lng1", lng);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };

    /**
     * Stores the listener for booking summary taps; it replaces any earlier one.
     */
    public void setConfirmBookingClickListener(View.OnClickListener confirmBookingClickListener) {
        this.mBookingSummaryClickListener = confirmBookingClickListener;
    }

    /**
     * Builds a Google Static Maps URL for a 350x350 roadmap at zoom 15 with a red marker. For lat
     * 51.5 and lng -0.12 the end of the URL reads markers=color:red|51.5,-0.12, since doubles are
     * joined with Double.toString.
     */
    public String getStaticMapUrl(double lat, double lng) {
        return "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=350x350" +
                "&sensor=false" +
                "&maptype=roadmap&markers=color:red|" + lat + "," + lng;

    }


    private String getAWSUrl(String imgName) {
        String awsUrl = "https://s3-eu-west-1.amazonaws.com/example-bucket/" + imgName;
        Log.e("Chat Pic Url", "" + awsUrl);
        return awsUrl;
    }

    /**
     * The S3 image name comes from the sender id through WRHelper.getImageNameWithExtension; the
     * bitmap is handed back through mCallback together with the target view.
     */
    private void loadSenderPic(ImageView iv, String senderId){
        AwsS3Manager.loadImageFromAwsS3(context, WRHelper.getImageNameWithExtension(senderId), iv, mCallback);
    }

    /**
     * Shared by all avatar loads; the callback gets back the ImageView the request was made for
     * and sets the bitmap on it.
     */
    private AwsS3LoadImageCallback mCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap image, ImageView iv)
        {
            // A null image, view or context ends the call without changing the view, so the
            // placeholder or earlier image stays.
            if(iv!=null && image!=null && context!=null){
                iv.setImageBitmap(image);
            }

        }
    };

    /**
     * Confirm and cancel differ only in the Boolean they place on the button's tag before calling
     * the constructor's callback.
     */
    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // false marks a confirmation for the receiving callback.
            v.setTag(false); // Driver confirmed
            callback.onClick(v);
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // true marks a cancellation for the receiving callback.
            v.setTag(true); // Driver cancelled
            callback.onClick(v);
        }
    };

}
