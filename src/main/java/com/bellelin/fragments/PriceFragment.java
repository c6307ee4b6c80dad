/*
 * Collects and saves a driver's price per kilometre. init fills the field from the arguments or
 * the stored pref. While the price is still unknown, the session callback starts a car setup GET
 * that fills the field only if it is empty. Continue validates the entry through readPrice, sends
 * a PUT and, on success, stores the price and lets showPriceSaved pick the next step by mode.
 * mFetchingData, set only by setProgressBar, keeps one lambda call in flight at a time, and
 * menuState, moved by the text watcher and the save path, decides how onCreateOptionsMenu draws
 * Save after each invalidateOptionsMenu.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.VehicleLambdaItem;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The driver's price per kilometre, saved with the car setup (carsetup PUT
 * {payload{baseCostPerKilometer}}). Three uses:
 * - sign-up funnel, last stage (newInstance(false)): Continue saves, then the verified-drivers
 *   step follows, which ends the funnel;
 * - add car (newInstance(true), from ScheduleFragment in AddCarActivity): Continue saves and the
 *   activity returns RESULT_OK;
 * - Price tab of the settings (newInstance(true, price)): the menu's Save saves and the tab stays.
 */
public class PriceFragment extends BaseFragment {

    private static final String TAG = "Price Frag";
    /**
     * Argument keys. Each factory sets only some of them, so init reads every key with a default:
     * false, false and 0.
     */
    private static final String BUNDLEKEY_START_ACTIVITY_FOR_RESULT = "startforresult";
    private static final String BUNDLEKEY_SETTING_VIEW = "setting_view";
    private static final String BUNDLEKEY_BASE_COST = "base_cost_per_kilometer";

    private TextView tvTitle;
    private TextInputLayout tilPrice;
    private EditText etPrice;
    private TextView tvPricePerKm;
    private Button btnContinue;
    private ProgressBar progressBar;

    private Resources mRes;
    private boolean startForResult;
    private boolean settingView;
    /**
     * The last known price. It comes from the arguments, else the pref, else the car setup GET,
     * and is replaced after each successful save. A value of zero or less means unknown, which is
     * what makes loadViews fetch.
     */
    private double price;
    /**
     * True while a lambda call is pending. Continue, refresh and loadViews check it so that a
     * second call is not started on top of the first.
     */
    private boolean mFetchingData;
    /**
     * Settings only: 0 unchanged, 1 edited and savable, 3 just saved.
     */
    private int menuState = Constants.MENU_STATE_SAVE_DISABLED;

    /**
     * startForResult true: the host activity was started for a result and gets RESULT_OK once
     * the price is saved; false: the sign-up funnel.
     */
    public static PriceFragment newInstance(boolean startForResult) {
        // Only the result flag is stored, so init reads settingView as false and price as 0 and
        // falls back to the pref.
        PriceFragment fragment = new PriceFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, startForResult);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The settings tab (settingView true) with the car's current price.
     */
    public static PriceFragment newInstance(boolean settingView, double baseCostPerKilometer) {
        // The result flag is absent here and reads as false. A price of zero or less passed in
        // falls through to the pref in init.
        PriceFragment fragment = new PriceFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLEKEY_SETTING_VIEW, settingView);
        args.putDouble(BUNDLEKEY_BASE_COST, baseCostPerKilometer);
        fragment.setArguments(args);
        return fragment;
    }

    public PriceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before init runs, because init writes into them straight away.
        View view = inflater.inflate(R.layout.fragment_price, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tilPrice = (TextInputLayout) view.findViewById(R.id.tilPrice);
        etPrice = (EditText) view.findViewById(R.id.etPrice);
        tvPricePerKm = (TextView) view.findViewById(R.id.tvPricePerKm);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is handed to the base class on every resume; the check that decides whether
        // to fetch lives in loadViews.
        handleRefreshSession(callback);
    }

    /**
     * Without a known price the car's current one is asked for once the session is ready.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            // A price of zero or less covers both a missing argument and a missing pref. The flag
            // check stops a second GET while one is pending.
            if (price <= 0 && !mFetchingData)
                getCarPrice();
        }
    };

    private void init() {
        mRes = getResources();

        if (getArguments() != null) {
            // Missing keys fall back to their defaults, so either factory's bundle works here.
            startForResult = getArguments().getBoolean(BUNDLEKEY_START_ACTIVITY_FOR_RESULT, false);
            settingView = getArguments().getBoolean(BUNDLEKEY_SETTING_VIEW, false);
            price = getArguments().getDouble(BUNDLEKEY_BASE_COST, 0);
        }
        // Outside the settings the last price the settings read (pref base_price) is the start.
        if (price <= 0)
            price = WRSharedPrefs.getInstance(getContext()).getFloat("base_price");

        // With price still 0 the field stays empty and the per-km label is cleared.
        showPrice(price);

        // In the settings tab, saving goes through the options menu, so the title and the Continue
        // button are hidden.
        if (settingView) {
            tvTitle.setVisibility(View.GONE);
            btnContinue.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        } else {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Continue();
                }
            });
        }

        // Added after the field is filled, so only the user's edits enable Save.
        etPrice.addTextChangedListener(mTextChangeListener);
    }

    private void showPrice(double value) {
        // Locale.US always writes "." as the decimal point; for example, 0.3 is shown as "0.30".
        // readPrice parses that text back.
        if (value > 0)
            etPrice.setText(String.format(Locale.US, "%.2f", value));
        showPricePerKm(value);
    }

    private void showPricePerKm(double value) {
        if (value > 0)
            tvPricePerKm.setText(mRes.getString(R.string.price_per_km, WRHelper.getFormattedCurrency(value)));
        else
            tvPricePerKm.setText("");
    }

    /**
     * Car setup GET, for its baseCostPerKilometer; a failure leaves the field for the user.
     */
    private void getCarPrice() {
        setProgressBar(true);
        // A GET with a null payload asks only for the stored car setup of this identity.
        VehicleLambdaItem data = new VehicleLambdaItem("GET", WRHelper.getIdentityId(getContext()), null);
        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_CAR_SETUP, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                // The answer can arrive after the fragment has left its activity; in that case no
                // view is touched.
                if (getActivity() == null || isDetached())
                    return;
                setProgressBar(false);
                if (response.isSuccess()) {
                    VehicleLambdaItem.Payload carSetup = new Gson().fromJson(response.getResponse(), VehicleLambdaItem.Payload.class);
                    // The user's own entry wins over a late answer.
                    if (carSetup != null && carSetup.getBaseCostPerKilometer() > 0
                            && etPrice.getText().toString().trim().equals("")) {
                        price = carSetup.getBaseCostPerKilometer();
                        // The watcher is removed around the fill so that this text, set by the
                        // code and not typed by the user, neither enables Save nor counts as an
                        // edit.
                        etPrice.removeTextChangedListener(mTextChangeListener);
                        showPrice(price);
                        etPrice.addTextChangedListener(mTextChangeListener);
                    }
                } else {
                    Log.e(TAG, "car setup error:: " + response.getException().getMessage());
                    // A connection failure offers the retry snackbar, whose refresh fetches again
                    // if the field is still empty.
                    noInternetError(response.getException().getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The entered price, "," read as the decimal point; -1 when it is not a number above zero.
     */
    private double readPrice() {
        // For example, "0,35" becomes 0.35. An empty or non-numeric text throws and yields -1, and
        // "0" parses but also yields -1, so every caller only needs to test for a value above
        // zero.
        String text = etPrice.getText().toString().trim().replace(',', '.');
        try {
            double value = Double.parseDouble(text);
            if (value > 0)
                return value;
        } catch (NumberFormatException e) {
            // not a number
        }
        return -1;
    }

    protected void Continue() {
        // Ignores taps while a call is pending, so a double tap sends one PUT.
        if (mFetchingData)
            return;

        final double newPrice = readPrice();
        if (newPrice <= 0) {
            tilPrice.setError(mRes.getString(R.string.err_price_invalid));
            etPrice.requestFocus();
            return;
        }
        // Clears any error left by an earlier invalid attempt.
        tilPrice.setErrorEnabled(false);

        setProgressBar(true);
        // Request shape: {operation: "PUT", identityId, payload: {baseCostPerKilometer}}.
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> payload = new HashMap<>();
        data.put("operation", "PUT");
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        payload.put("baseCostPerKilometer", newPrice);
        data.put("payload", payload);
        Log.e(TAG, "price params:: " + new Gson().toJson(data));

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_PRICE, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                // Besides the detach checks, an answer that arrives while the fragment is not
                // resumed is dropped.
                if (getActivity() == null || !isResumed() || isDetached())
                    return;

                setProgressBar(false);
                if (response.isSuccess()) {
                    // The pref written here is what init falls back to the next time this screen
                    // opens without a price argument.
                    price = newPrice;
                    WRSharedPrefs.getInstance(getContext()).putFloat("base_price", (float) newPrice);
                    showPriceSaved();
                } else {
                    AWSException exception = response.getException();
                    // Outside the settings, an AccessDeniedException from the service logs the
                    // user out and closes the activity; any other failure shows a generic alert.
                    if (!settingView && exception.getType() == AWSException.TYPE_AmazonServiceException
                            && "AccessDeniedException".equals(exception.getErrorCode())) {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.logout(true, true);
                        getActivity().finish();
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                    // The retry snackbar appears on top for connection failures.
                    noInternetError(exception.getLocalizedMessage());
                    Log.e(TAG, "error:: " + exception.getMessage());
                }
            }
        });
    }

    /**
     * Settings stay on the tab; add car returns RESULT_OK to its caller; the funnel goes on to the
     * verified-drivers step, which sets the funnel done and opens home.
     */
    private void showPriceSaved() {
        // Settings shows a toast and the "saved" menu state, add car finishes its activity with
        // RESULT_OK, and the funnel replaces this fragment with the next step.
        if (settingView) {
            Toast.makeText(getContext(), mRes.getString(R.string.info_save_success), Toast.LENGTH_SHORT).show();
            changeStateToSaved();
        } else if (startForResult) {
            Toast.makeText(getContext(), mRes.getString(R.string.info_success), Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            Toast.makeText(getContext(), mRes.getString(R.string.info_success), Toast.LENGTH_SHORT).show();
            replaceFragment(VerifiedDriverFragment.newInstance(), true);
        }
    }

    TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The per-km label follows each keystroke; an entry that cannot be parsed gives -1,
            // which clears the label.
            showPricePerKm(readPrice());

            // Only the first edit after a disabled or saved state rebuilds the menu; later
            // keystrokes leave it alone.
            if (settingView && menuState != Constants.MENU_STATE_SAVE_ENABLED) {
                menuState = Constants.MENU_STATE_SAVE_ENABLED;
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }
        }
    };

    /**
     * Shows "saved" for 2000 ms, then the disabled Save again.
     */
    private void changeStateToSaved() {
        if (getActivity() != null) {
            menuState = Constants.MENU_STATE_SAVED;
            getActivity().invalidateOptionsMenu();
            // TimerTask runs on a background thread, so the menu change is posted back with
            // runOnUiThread, and the activity is fetched again because it can be gone by then.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An edit made within the 2000 ms has already set the state to
                                // enabled; this check keeps that edit savable rather than
                                // disabling it.
                                if (menuState == Constants.MENU_STATE_SAVED) {
                                    menuState = Constants.MENU_STATE_SAVE_DISABLED;
                                    activity.invalidateOptionsMenu();
                                }
                            }
                        });
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the items of the host and of other fragments; outside the settings
        // the menu stays empty.
        menu.clear();
        if (!settingView)
            return;

        inflater.inflate(R.menu.menu_save_with_states, menu);
        final MenuItem item = menu.findItem(R.id.action_save);
        TextView tvSave = (TextView) item.getActionView().findViewById(R.id.tvSave);
        // Three looks: enabled white Save, enabled white "saved", and a disabled, faded Save for
        // any other state.
        if (menuState == Constants.MENU_STATE_SAVE_ENABLED) {
            item.setEnabled(true);
            tvSave.setText(mRes.getString(R.string.btn_save));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_active, 0, 0, 0);
        } else if (menuState == Constants.MENU_STATE_SAVED) {
            item.setEnabled(true);
            tvSave.setText(mRes.getString(R.string.btn_saved));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_saved, 0, 0, 0);
        } else {
            item.setEnabled(false);
            tvSave.setText(mRes.getString(R.string.btn_save));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white_opaque_30));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_inactive, 0, 0, 0);
        }

        // The action view takes the taps, so they are passed on to onOptionsItemSelected.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the tap to the same handler as a normal menu selection, where the state
                // check decides whether to save.
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Only an edited price is saved.
                if (menuState == Constants.MENU_STATE_SAVE_ENABLED)
                    Continue();
                // The tap is consumed even when nothing is saved, so it never reaches the host.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In the settings pager the Save menu is rebuilt when this tab becomes visible.
        if (isVisibleToUser && settingView && getActivity() != null) {
            // A pager tab can become visible without a new onCreateView, so the menu is rebuilt
            // here to show this tab's Save state.
            getActivity().invalidateOptionsMenu();
            setHasOptionsMenu(true);
        }
    }

    private void setProgressBar(boolean enable) {
        // The flag changes even when progressBar is null, so the pending-call guard still works
        // without the view.
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only this client error text counts as a connection failure and offers the snackbar;
        // other messages show nothing here.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    /**
     * Retry after a connection failure: the save when a price is entered, else the price fetch.
     */
    @Override
    public void refresh() {
        if (getActivity() == null || mFetchingData)
            return;
        // A valid entry means the save was what failed, so it is retried; otherwise the price
        // fetch is retried.
        if (readPrice() > 0)
            Continue();
        else
            getCarPrice();
    }
}
