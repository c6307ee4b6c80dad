/*
 * Shows one row per transaction in a History, each with a message, a timestamp and a profile
 * picture. bindTransaction picks the message text by transaction type and takes the user from the
 * History's users map, using either the current user's id or an id on the transaction. When a user
 * is found, it loads that user's picture from S3 through an asynchronous callback and makes the
 * picture open their profile; otherwise the row shows the default avatar.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.models.History;
import com.bellelin.models.Transaction;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private History mData;
    private LayoutInflater inflater;
    private String myUserId;
    private Resources mRes;

    public TransactionHistoryAdapter(Context aContext, History aData) {
        mContext = aContext;
        mData = aData;
        inflater = LayoutInflater.from(mContext);
        // The current user's id is read once here and used to tell the user's own actions apart
        // from others'.
        myUserId = WRHelper.getIdentityId(mContext);
        mRes = mContext.getResources();
    }

    @Override
    public int getItemCount() {
        // The row count follows the transactions list of the History passed in.
        return mData.getTransactions().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the layout

        View view = inflater.inflate(R.layout.row_trip_history, parent, false);

        // The layout is inflated without attaching it, because the RecyclerView adds the row
        // itself.
        return new VHHistory(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindTransaction(holder, position);
    }

    private void bindTransaction(final RecyclerView.ViewHolder aHolder, int position) {
        VHHistory holder = (VHHistory) aHolder;
        // Positions index straight into the transactions list.
        Transaction item = mData.getTransactions().get(position);

        String message = "";
        Resources res = mContext.getResources();
        User user = null;
        String id,amount;

        // A type not listed here leaves the message empty and the user null, so the row gets the
        // default avatar.
        switch (item.getType()) {
            case "VOUCHER_CLAIM":
                // A voucher claim is shown for the current user; a claim without a voucher formats
                // an amount of 0.
                user=mData.getUsers().get(myUserId);
                if(item.getVoucher()!=null)
                    amount= WRHelper.getFormattedCurrency(item.getVoucher().getAmount());
                else
                    amount= WRHelper.getFormattedCurrency(0d);
                message = String.format(res.getString(R.string.transaction_voucher_claimed),amount);
                break;
            case "USER_DEBT":
                // A driver missing from the users map leaves the empty message.
                id=item.getTripDescription().getDriverId();
                user=mData.getUsers().get(id);
                amount= WRHelper.getFormattedCurrency(item.getAmount());
                if(user!=null)
                    message = String.format(res.getString(R.string.transaction_user_debt), user.getDisplayName(),amount);
                break;
            case "USER_CREDIT":
                // Without the current user in the users map the message stays empty.
                user=mData.getUsers().get(myUserId);
                amount= WRHelper.getFormattedCurrency(item.getAmount());
                if(user!=null)
                    message = String.format(res.getString(R.string.transaction_user_credit),amount,user.getDisplayName());
                break;
            case "MADE_BOOKING":
                id=item.getBooking().getUserId();
                // A booking with no user id is shown as the current user's own booking, and one
                // by another user missing from the users map keeps the empty message.
                if(id!=null) {
                    user = mData.getUsers().get(id);
                    if(id.equals(myUserId))
                        message = mRes.getString(R.string.transaction_you_made_a_booking);
                    else if(user!=null)
                        message = String.format(res.getString(R.string.transaction_made_booking), user.getDisplayName());
                }
                else
                    message = mRes.getString(R.string.transaction_you_made_a_booking);
                break;
            case "CANCELLED_BOOKING":
                id = item.getCancelledByUserId();
                // A missing canceller id is shown as cancelled by the current user, and another
                // canceller missing from the users map keeps the empty message.
                if(id!=null) {
                    user = mData.getUsers().get(id);
                    if (id.equals(myUserId))
                        message = mRes.getString(R.string.transaction_you_cancelled_booking);
                    else if (user != null)
                        message = String.format(res.getString(R.string.transaction_cancelled_booking_driver), user.getDisplayName());
                }else
                    message = mRes.getString(R.string.transaction_you_cancelled_booking);
                break;
            case "CANCELLED_TRIP":
                // Follows the same rules as a cancelled booking, but with the trip strings.
                id = item.getCancelledByUserId();
                if(id!=null) {
                    user = mData.getUsers().get(id);
                    if (id.equals(myUserId))
                        message = mRes.getString(R.string.transaction_you_cancelled_trip);
                    else if (user != null)
                        message = String.format(res.getString(R.string.transaction_cancelled_trip_driver), user.getDisplayName());
                }else
                    message = mRes.getString(R.string.transaction_you_cancelled_trip);
                break;
        }

        // A user can be found while the message stays empty, and in that case the picture is still
        // loaded and clickable.
        if (user != null) {
            // The image arrives later through mCallback, which receives this ImageView back; the
            // tag tells the click listener whose profile to open.
            AwsS3Manager.loadImageFromAwsS3(mContext, WRHelper.getImageNameWithExtension(user.getUserId()), holder.ivProfilePic, mCallback);
            holder.ivProfilePic.setTag(user.getUserId());
            holder.ivProfilePic.setOnClickListener(mOpenProfileClickListener);
        }else
            holder.ivProfilePic.setImageResource(R.drawable.male_avatar);

        holder.tvTitle.setText(message);
        // The creation time is formatted with the given date pattern.
        holder.tvTime.setText(WRHelper.millisecondToHourMinute(item.getDateCreated(),"MMM dd, yyyy hh:mm aaa"));

    }

    private AwsS3LoadImageCallback mCallback = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            // The bitmap is applied only when the context, the bitmap and the view are all
            // present.
            if (mContext != null) {
                if (bitmap != null && iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * The fields are filled by the generated ViewBinder when the holder is constructed.
     */
    public class VHHistory extends RecyclerView.ViewHolder {
        @Bind(R.id.tvTitle)
        public TextView tvTitle;
        @Bind(R.id.ivProfilePic)
        protected ImageView ivProfilePic;
        @Bind(R.id.tvSubtitle)
        public TextView tvSubtitle;
        @Bind(R.id.rlItem)
        public RelativeLayout rlItem;
        @Bind(R.id.tvTime)
        public TextView tvTime;

        public VHHistory(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }

    private View.OnClickListener mOpenProfileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The user id comes from the tag set in bindTransaction.
            String userId = (String) v.getTag();

            //get the profile object
            Intent intent = new Intent(v.getContext(), ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("bundlekey_is_driver_match_profile", false);
            // The profile comes from WRHelper.DRIVERS_HASHMAP, not from the History's users map,
            // and the flag marks this as a profile opened outside a driver match.
            bundle.putSerializable(ProfileActivity.BUNDLEKEY_USER, WRHelper.DRIVERS_HASHMAP.get(userId));
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);

        }
    };

}
