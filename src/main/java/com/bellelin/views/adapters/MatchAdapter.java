/*
 * Shows trip matches as rows in a RecyclerView, with each row inflated from row_match. For each
 * row, bindMatch totals what the current user pays over their part of the trip's segments and
 * shows a departure or arrival time that depends on the trip direction. It also colours the cost
 * from green to red against the range given to setPrice. Driver details come from the shared
 * WRHelper.DRIVERS_HASHMAP by driver id, and photos load from S3 or through Picasso. A tap on a
 * row puts that row's trip in the view's tag and passes it to the listener from
 * setOnItemClickListener.
 */
package com.bellelin.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.interfaces.OnRecyclerItemClickListener;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.ImageDownloader;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnRecyclerItemClickListener mItemClickListener;
    /**
     * The price range used for colouring is set only by setPrice, and both ends stay 0 until it is
     * called.
     */
    double lowestPrice = 0d;
    double highestPrice = 0d;
    double midPrice,normalizedMidPrice;
    private Context mContext;
    private LayoutInflater inflater;
    private final ImageDownloader imageDownloader = new ImageDownloader();
    private ArrayList<TripDescription> mData;
    private final Resources mRes;
    /**
     * Blue stays at 15 and multiplier is the top value, 218, for red and green. r and g are
     * scratch fields reused on every bind.
     */
    int r=0, g=218, b=15, multiplier=218;
    private String myUserId;
    String txtMale, txtFemale;
    public MatchAdapter(Context aContext, ArrayList<TripDescription> aData) {
        mContext = aContext;
        mData = aData;
        inflater = LayoutInflater.from(aContext);
        // This id marks which trip segments belong to the current rider.
        myUserId = WRHelper.getIdentityId(mContext);
        mRes = mContext.getResources();
        txtMale =mRes.getString(R.string.txt_male);
        txtFemale = mRes.getString(R.string.txt_female);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_match, parent, false);
        return new VHMatchItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMatch(holder, position);
    }

    private void bindMatch(RecyclerView.ViewHolder aHolder, int position) {
        VHMatchItem holder = (VHMatchItem) aHolder;
            TripDescription item = mData.get(position);
            User driver = null;
            // Driver stays null when the map is null or has no entry for this driver id, and the
            // driver fields of the row then take the else branch at the end.
            if (WRHelper.DRIVERS_HASHMAP != null) {
                driver = WRHelper.DRIVERS_HASHMAP.get(item.getDriverId());
            }
            double price =0d;
            ArrayList<TripSegmentData> segments = item.getSegments();
            String departTime = null, arrivalTime = null;
            String direction = item.getDirection();
            // True while the loop is between the rider's own PICKUP and DROPOFF segments, so the
            // segments of other users in that span add to the price.
            boolean add = false;

            //BUSINESS LOGIC: Calculate price based on when the rider gets onboard and gets down from ride
            for (TripSegmentData segment : segments) {
                // The rider's own PICKUP adds nothing, their DROPOFF adds its price, and the
                // segments of other users between them add theirs. For example, PICKUP(me),
                // X(other, 3), DROPOFF(me, 2) gives 5, and an X before the PICKUP is not counted.
                if (segment.getUserId().equals(myUserId)) {
                    if(segment.getType().equals("PICKUP")){
                        add=true;
                    }
                    if(segment.getType().equals("DROPOFF")) {
                        add = false;
                        price = price + segment.getPrice();
                    }
                    // A HOME trip shows the time the rider is picked up as a departure. A WORK
                    // trip shows the time they are dropped off as an arrival.
                    if (direction.equals("HOME") && segment.getType().equals("PICKUP")) {
                        departTime = segment.getTime();
                        holder.tvTimeLabel.setText(mRes.getString(R.string.label_departure));
                    } else if (direction.equals("WORK") && segment.getType().equals("DROPOFF")) {
                        arrivalTime = segment.getTime();
                        holder.tvTimeLabel.setText(mRes.getString(R.string.label_arrival));
                    }
                } else {
                    if (add) {
                        price = price + segment.getPrice();
                    }
                }
            }
            // The total is recomputed on every bind and stored back on the trip.
            item.setPrice(price);
            if (departTime != null){
                holder.tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(departTime));
            } else if (arrivalTime != null) {
                holder.tvTime.setText(WRHelper.formatScheduleTimeInLocalTime(arrivalTime));
            }
            holder.tvCost.setText(WRHelper.getFormattedCurrency(price));
        //Set colour code based on cost
            if(price<=lowestPrice) {
                item.setRGB(0, multiplier, b);
            }else if(price==highestPrice){
                item.setRGB(multiplier, 0, b);
            }else if(price<=midPrice && item.getR() ==-1){
                r =(int)((((price - lowestPrice) * multiplier) / normalizedMidPrice));
                // This clamp keeps red within 0..218 when rounding or the range pushes it past the
                // cap.
                if(r>=multiplier)
                    r=multiplier;
                item.setRGB(r, multiplier, b);
            }else if(item.getG() ==-1){
                g =multiplier-(int)(((price - lowestPrice) * multiplier) / (highestPrice-lowestPrice));
                // This clamp keeps green from going negative for a price above highestPrice.
                if(g<=0)
                    g=0;
                item.setRGB(multiplier, g, b);
            }
            // The colour is read back from the trip, so a colour stored on an earlier bind is
            // reused.
            holder.tvCost.setTextColor(Color.rgb(item.getR(),item.getG(),item.getB()));

            if (driver != null) {
                // The S3 image name takes priority, then the image URL with an avatar placeholder,
                // then the default avatar.
                if (driver.getImageName() != null) {
                    AwsS3Manager.loadImageFromAwsS3(mContext, driver.getImageName(), holder.ivPic, new AwsS3LoadImageCallback() {
                        @Override
                        public void onAwsImageLoadResponse(Bitmap aBitmap, ImageView aImageView) {
                            // The bitmap is applied only when both the bitmap and the view came
                            // back and the context is still set.
                            if (aImageView != null && aBitmap != null) {
                                if (mContext != null) {
                                    aImageView.setImageBitmap(aBitmap);
                                }
                            }
                        }
                    });


                }else if (driver.getImageUrl() != null) {
                    Picasso.with(mContext)
                            .load(driver.getImageUrl())
                            .placeholder(R.drawable.male_avatar)
                            .into(holder.ivPic);
                } else {
                    holder.ivPic.setImageResource(R.drawable.male_avatar);
                }
            }
            if(driver!=null) {
                holder.tvName.setText(driver.getDisplayName());

            // The badge and the car photo are updated only when the driver has a vehicle.
            if (driver.getVehicle() != null) {
                if (driver.getVehicle().isVerified()) {
                    holder.ivDriverVerified.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDriverVerified.setVisibility(View.GONE);
                }
                // The car placeholder is shown only when ownership data exists without an image.
                if (driver.getVehicle().getCarOwnership() != null){
                    if (driver.getVehicle().getCarOwnership().getCarImage() != null) {
                        AwsS3Manager.loadImageFromAwsS3(mContext, driver.getVehicle().getCarOwnership().getCarImage(), holder.ivCarPic, new AwsS3LoadImageCallback() {
                            @Override
                            public void onAwsImageLoadResponse(Bitmap aBitmap, ImageView aImageView) {
                                if (aImageView != null && aBitmap != null) {
                                    if (mContext != null) {
                                        aImageView.setImageBitmap(aBitmap);
                                    }
                                }
                            }
                        });
                    } else {
                        holder.ivCarPic.setImageResource(R.drawable.car_placeholder_small);
                    }
                }
            }
        }else{
            // A reused row must not keep the previous driver's name, photo and badge.
            holder.tvName.setText("");
            holder.ivPic.setImageResource(R.drawable.male_avatar);
            holder.ivDriverVerified.setVisibility(View.GONE);
            holder.ivCarPic.setImageResource(R.drawable.car_placeholder_small);
        }
    }

    /**
     * This must be set before any row can be tapped, because onClick calls the listener without a
     * null check.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * For example, 10 and 30 give midPrice 20 and normalizedMidPrice 10, which is the distance
     * from the lowest price to the middle. Colours already stored on trips are not recomputed by
     * this call.
     */
    public void setPrice(double aLowestPrice, double aHighestPrice){
        lowestPrice = aLowestPrice;
        highestPrice = aHighestPrice;
        midPrice = (lowestPrice+highestPrice)/2;
        normalizedMidPrice = (lowestPrice+highestPrice)/2-lowestPrice;
    }

    /**
     * This only swaps the list reference, so the RecyclerView has to be notified separately to
     * show the new data.
     */
    public void setData(ArrayList<TripDescription> aData) {
        mData = aData;
    }

    /**
     * A null value maps to an empty string and "female" in any letter case maps to the female
     * text. Any other non-null value maps to the male text.
     */
    private String getGender(String aGender){
        String gender = "";
        if(aGender!=null){
            if(aGender.equalsIgnoreCase("female")){
                gender = txtFemale;
            }else{
                gender = txtMale;
            }
        }
        return gender;
    }

    /**
     * The annotated fields are filled by the generated ViewBinder when ButterKnife.bind runs in
     * the constructor.
     */
    public class VHMatchItem extends RecyclerView.ViewHolder {
        /**
         * This field holds the whole row view, which is what receives taps.
         */
        public View container;
        @Bind(R.id.name)
        public TextView tvName;
        @Bind(R.id.cost)
        public TextView tvCost;
        @Bind(R.id.time)
        public TextView tvTime;
        @Bind(R.id.timeLabel)
        public TextView tvTimeLabel;
        @Bind(R.id.ivPic)
        public ImageView ivPic;
        @Bind(R.id.ivCarPic)
        public ImageView ivCarPic;
        @Bind(R.id.ivVerified)
        public ImageView ivDriverVerified;
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped TripDescription is put in the view's tag so the listener can read it.
                // A tap while the list changes has no position and is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                v.setTag(mData.get(getAdapterPosition()));
                // The position is read again after the tag is set, and both reads use the same
                // adapter position.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        };

        public VHMatchItem(View convertView) {
            super(convertView);
            container = convertView;
            container.setOnClickListener(mOnClickListener);
            ButterKnife.bind(this, convertView);
        }
    }
}
