/*
 * Runs the booking flow for a trip and decides whether the user claims a voucher, confirms a
 * voucher deduction, goes to payment, or books straight away. The on-demand and single-booking
 * entry points first ask the server (operation "AVAILABLE") for the user's payment state and open
 * spots, and the calendar entry point takes those values from the caller. All three then reach
 * handleBooking, which reports the outcome through the OnBookingInteraction listener. The
 * singleton keeps the trip parameters, credit and flags between calls, so a voucher claim can
 * restart the same flow with the same arguments.
 */
package com.bellelin.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.OnVoucherCodeInteraction;
import com.bellelin.models.ValidTripsItem;
import com.bellelin.models.ValidTripsModel;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all booking state lives in its fields and is overwritten by each start
 * call, so only one booking flow can be in progress at a time.
 */
public class BookingManager {

    /**
     * Outcome callbacks: createRequest when voucher credit covers the trip or no payment is
     * needed, startPaymentProcess when a payment nonce is needed, cancelProgress on the failure
     * paths.
     */
    public interface OnBookingInteraction {
        void createRequest();
        void startPaymentProcess();
        void cancelProgress();

    }

    /**
     * Must be set through setBookingListener before any start call, because the callbacks call it
     * without a null check.
     */
    private OnBookingInteraction mListener;
    public static int REQUEST_CODE_PAYMENT = 191;

    /**
     * Both values come from the server response or from startCalenderBookingProcess; a
     * voucherCredit of 0 triggers the voucher prompt, and -1 marks that prompt as already
     * answered.
     */
    private boolean needNonce;
    private double voucherCredit;
    private double costOfTrip;

    private BookingManager() {}

    public void setBookingListener(OnBookingInteraction aListener){
        mListener = aListener;
    }

    private static volatile BookingManager instance = null;

    /**
     * Double-checked lazy creation on a volatile field, so only one instance is built even when
     * threads race on the first call.
     */
    public static BookingManager getInstance() {
        if (instance == null) {
            synchronized (WRSharedPrefs.class){
                if (instance == null) {
                    instance = new BookingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the single-trip fields so that a later restart after a voucher claim cannot reuse a
     * previous trip's parameters.
     */
    public void startOnDemandProcess(final Context context, double priceOfTrip) {
        costOfTrip = priceOfTrip;
        isCalenderViewBooking = false;

        // Reset Params
        direction = null;
        dateMillisecondInLocalTimeZone = 0;
        selectedWeekday = 0;
        tripDescId = null;
        toBookWithUserId = null;
        isCalenderViewBooking = false;

        makeAvailableBookingCall(context, true, null,  null, null, 0, 0);
    }

    /**
     * Stores the trip parameters so handleBooking can replay this exact call after a successful
     * voucher claim.
     */
    public void startOneBookingProcess(Context context, double priceOfTrip, String toBookWithUserId, String tripDescId, String direction, long dateMillisecondInLocalTimeZone, int selectedWeekday) {
        costOfTrip = priceOfTrip;

        this.direction = direction;
        this.dateMillisecondInLocalTimeZone = dateMillisecondInLocalTimeZone;
        this.selectedWeekday = selectedWeekday;
        this.tripDescId = tripDescId;
        this.toBookWithUserId = toBookWithUserId;

        isCalenderViewBooking = false;

        makeAvailableBookingCall(context, false, toBookWithUserId, tripDescId, direction, dateMillisecondInLocalTimeZone, selectedWeekday);
    }

    /**
     * True only between startCalenderBookingProcess and the next start call; startOnDemandProcess
     * and startOneBookingProcess both reset it.
     */
    boolean isCalenderViewBooking = false;

    /**
     * Skips the server round trip and uses the nonce and credit values the caller already has.
     */
    public void startCalenderBookingProcess(Context context, boolean nonce, double priceOfTrip, double voucherCredit) {
        this.needNonce = nonce;
        this.costOfTrip = priceOfTrip;
        this.voucherCredit = voucherCredit;
        isCalenderViewBooking = true;
        handleBooking(context, false);
    }


    /**
     * The payload with forUserId is sent only for non-on-demand or calendar requests; an on-demand
     * request carries just the identity and operation.
     */
    private void makeAvailableBookingCall(final Context context, final boolean onDemand, final String toBookWithUserId, final String tripDescId, final String direction, final long dateMillisecondInLocalTimeZone, final int selectedWeekday ){
        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(context));
        data.put("operation", "AVAILABLE");

        if(!onDemand || isCalenderViewBooking) {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("forUserId", toBookWithUserId);
            data.put("payload", payload);
            data.put("operation", "AVAILABLE");
        }

        AwsLambdaManager.AwsCallAsync(context, 12, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse aResponse) {
                // A null context ends the flow with cancelProgress and shows no dialogs.
                if(context != null) {
                    if(aResponse.isSuccess()) {
                        // Copies the payment state into the shared fields before branching, so
                        // handleBooking sees this response's credit.
                        ValidTripsModel validTripsModel = new Gson().fromJson(aResponse.getResponse(), ValidTripsModel.class);
                        needNonce = validTripsModel.needNonce;
                        voucherCredit = validTripsModel.voucherCredit;

                        if(onDemand || isCalenderViewBooking) {
                            handleBooking(context, onDemand);
                        }
                        else{
                            // Server keys are normalised to UTC midnight so that they can be
                            // matched against the date computed below.
                            HashMap<String, HashMap<String, ValidTripsItem>> validTripMap = setupValidTripsMap(validTripsModel.availableSpots);
                            String tripId = null;

                            long offsetInMillis = WRHelper.getUTCOffsetInMillisecond();

                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            // The value from WRHelper.getUTCOffsetInMillisecond() is added before
                            // truncating, so the local date is read as the same date in UTC, the
                            // same way setupValidTripsMap normalises the server keys.
                            calendar.setTimeInMillis(dateMillisecondInLocalTimeZone + offsetInMillis);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            long time = calendar.getTime().getTime();

                            // Steps back selectedWeekday days to reach the outer key; for example,
                            // a weekday of 3 subtracts three times Constants.DAY_IN_MILLISECONDS
                            // from the midnight value, and the weekday itself ("3") then picks the
                            // inner entry.
                            time = time - (selectedWeekday * Constants.DAY_IN_MILLISECONDS);
                            // A missing week or weekday leaves tripId null, which leads to the "no
                            // trip" dialog below.
                            if(validTripMap.get(String.valueOf(time)) != null && validTripMap.get(String.valueOf(time)).get(String.valueOf(selectedWeekday)) != null) {
                                if (direction.equals("HOME")) {
                                    tripId = validTripMap.get(String.valueOf(time)).get(String.valueOf(selectedWeekday)).getToHome();
                                } else {
                                    tripId = validTripMap.get(String.valueOf(time)).get(String.valueOf(selectedWeekday)).getToWork();
                                }
                            }

                            // Books only when the spot the server still offers for that day and
                            // direction is the same trip the user chose; otherwise progress is
                            // cancelled and the user is told there is no trip to book.
                            if(tripId != null && tripId.equals(tripDescId)){
                                handleBooking(context, onDemand);
                            }else{
                                mListener.cancelProgress();
                                WRHelper.showMsgAlertDialog(context, context.getResources().getString(R.string.title_sorry), context.getResources().getString(R.string.msg_no_trip_to_book), null, context.getResources().getString(R.string.btn_okay), null);
                            }
                        }
                    }
                    else{
                        WRHelper.errorMsgAlertDialog(context, null, null);
                        mListener.cancelProgress();
                    }
                }
                else{
                    mListener.cancelProgress();
                }
            }
        });
    }

    /**
     * Branch order matters: zero credit prompts for a voucher first, then credit that covers the
     * cost, then a required payment, and only then a direct request.
     */
    private void handleBooking(final Context context, final boolean onDemand){
        final Resources mRes = context.getResources();
        if(voucherCredit == 0){
            // ask for voucher claim

            enterVoucherAlert(context, true, new OnVoucherCodeInteraction() {
                @Override
                public void onSuccess(JSONObject aRespone) {
                    // Setting -1 stops the zero-credit branch from firing again when the flow
                    // restarts, and the restart fetches fresh credit from the server.
                    voucherCredit = -1;
                    // Success claim
                    String msg = mRes.getString(R.string.msg_enter_voucher_claim_success);
                    String title = mRes.getString(R.string.title_success);

                    WRHelper.showMsgAlertDialog(context, title, msg, mRes.getString(R.string.btn_continue), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The calendar case also restarts as on-demand, which re-queries
                            // availability without a forUserId payload.
                            if(onDemand){
                                startOnDemandProcess(context, costOfTrip);
                            }
                            else if (isCalenderViewBooking){
                                startOnDemandProcess(context, costOfTrip);
                            }
                            else {
                                startOneBookingProcess(context, costOfTrip, toBookWithUserId, tripDescId, direction, dateMillisecondInLocalTimeZone, selectedWeekday);
                            }
                        }
                    }, false);
                }

                @Override
                public void onError(String Error) {
                    // Show error
                    mListener.cancelProgress();
                    WRHelper.errorMsgAlertDialog(context, mRes.getString(R.string.title_error), Error);
                }

                @Override
                public void onCancel() {
                    // Skipping sets -1 and re-enters handleBooking, so the next branch is chosen
                    // without a second prompt; with a trip cost of 5 and needNonce true, this
                    // reaches the payment dialog.
                    voucherCredit = -1;
                    // User cancel claim
                    handleBooking(context, onDemand);
                }
            }, mRes.getString(R.string.btn_skip), mRes.getString(R.string.btn_enter));

        }
        else if(voucherCredit >= costOfTrip){
            // show msg of voucher value deduction and confirm & later create request
            String msg;
            // Reached when the credit is at least the trip cost; the user confirms the deduction
            // before createRequest is called.
            if(onDemand){
                msg = mRes.getString(R.string.msg_amount_dudction_from_voucher_credit_ondemand, WRHelper.getFormattedCurrency(costOfTrip));
            }else {
                msg = mRes.getString(R.string.msg_amount_dudction_from_voucher_credit, WRHelper.getFormattedCurrency(costOfTrip));
            }
            String title = mRes.getString(R.string.title_info);

            WRHelper.showMsgAlertDialog(context, title, msg, mRes.getString(R.string.btn_okay), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.createRequest();
                }
            }, false);
        }
        else if(needNonce){
            // Clamps the -1 marker to 0 for display, so a user who skipped the voucher sees a
            // credit of 0 rather than -1.
            double vCredit = 0;
            if(voucherCredit > 0)
                vCredit = voucherCredit;

            String msg = mRes.getString(R.string.msg_voucher_credit_not_enough_open_payment, WRHelper.getFormattedCurrency(vCredit));
            String title = mRes.getString(R.string.title_sorry);

            WRHelper.showMsgAlertDialog(context, title, msg, mRes.getString(R.string.btn_proceed), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.startPaymentProcess();
                }
            }, false);
        }
        else {
            // Nothing is owed and no payment is needed, so the request is created without a
            // dialog.
            mListener.createRequest();
        }
    }

    /**
     * Shows a non-cancelable dialog with a code field; payment selects the payment-specific title
     * and message.
     */
    public static void enterVoucherAlert(final Context context, boolean payment, final OnVoucherCodeInteraction listener, String negativeTitle, String positiveTitle) {
        final Resources mRes = context.getResources();
        String title = mRes.getString(R.string.title_voucher_code);
        String message = mRes.getString(R.string.msg_enter_voucher_code);

        if (payment) {
            title = mRes.getString(R.string.title_voucher_code_payment);
            message = mRes.getString(R.string.msg_enter_voucher_code_payment);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.alert_with_edit_text, null);

        // Set the custom layout as alert dialog view
        alertDialog.setView(dialogView);

        final ProgressBar progressBar = (ProgressBar)dialogView.findViewById(R.id.progressBar);
        final EditText input = (EditText)dialogView.findViewById(R.id.etInput);
        input.setHint(mRes.getString(R.string.hint_enter_code));

        alertDialog.setCancelable(false);

        // Setting Positive Btn
        alertDialog.setPositiveButton(positiveTitle, null);

        // Setting Negative Btn
        alertDialog.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                listener.onCancel();
            }
        });

        final AlertDialog alert = alertDialog.show();

        // The positive button's listener is replaced after show() so that a tap does not close the
        // dialog automatically, which lets empty input raise a toast while the dialog stays open.
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If progress visible
                if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
                    // Do nothing
                }
                else{
                    // A visible progress bar means a claim is already in flight, so repeated taps
                    // are ignored and no second request is sent.
                    String code = input.getText().toString().trim();
                    if(code.equals("")){
                        // enter valid code
                        Toast.makeText(context,mRes.getString(R.string.err_invalid_voucher_code), Toast.LENGTH_LONG).show();
                    }
                    else{
                        if(progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);

                        try {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }catch (Exception e){}

                        // make API call
                        AwsLambdaManager.claimVoucher(context, code, new AwsLambdaCallBack() {
                            @Override
                            public void onAwsLambdaResponse(AWSResponse response) {
                                if(context != null){
                                    if(progressBar != null)
                                        progressBar.setVisibility(View.GONE);

                                    // The dialog closes on any response before the listener is
                                    // told the outcome.
                                    alert.cancel();

                                    if(response.isSuccess()){

                                        try {
                                            JSONObject jResponse = new JSONObject(response.getResponse());
                                            // A "success" field decides between onSuccess and
                                            // onError with an empty message; without it, the
                                            // "error" string is passed to onError.
                                            if(jResponse.has("success")){
                                                boolean success = jResponse.getBoolean("success");
                                                if(success){
                                                    listener.onSuccess(jResponse);
                                                }else{
                                                    listener.onError("");
                                                }
                                            }
                                            else{
                                                String error = jResponse.getString("error");
                                                listener.onError(error);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                        listener.onError("");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Rewrites each key, a millisecond timestamp, to the start of its UTC day; for example, a key
     * 7,200,000 ms past midnight becomes the midnight value. A key that does not parse as a long
     * throws NumberFormatException.
     */
    public static HashMap<String, HashMap<String, ValidTripsItem>> setupValidTripsMap(HashMap<String, HashMap<String, ValidTripsItem>> aTripsMap){
        HashMap<String, HashMap<String, ValidTripsItem>> validTripMap = new HashMap<>();

        Iterator<Map.Entry<String, HashMap<String, ValidTripsItem>>> it = aTripsMap.entrySet().iterator();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = pair.getKey().toString();

            // Normalize the key to the start of its UTC day
            calendar.setTimeInMillis(Long.parseLong(key));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String newKey = String.valueOf(calendar.getTime().getTime());

            // Two keys from the same UTC day collapse into one key, and the entry put last wins.
            validTripMap.put(newKey, (HashMap<String, ValidTripsItem>) pair.getValue());
            // Entries are removed as they are copied, so the caller's map is empty afterward.
            it.remove();
        }

        return validTripMap;
    }

    /**
     * Parameters of the current single booking, kept so a voucher claim can replay
     * startOneBookingProcess.
     */
    String toBookWithUserId, tripDescId, direction;
    long dateMillisecondInLocalTimeZone;
    int selectedWeekday;
}
