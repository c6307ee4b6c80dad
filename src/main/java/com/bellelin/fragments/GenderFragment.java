/*
 * Collects gender, age and, if not yet known, a username during signup. It writes them to the
 * Cognito profile dataset and to local preferences, then synchronizes. Continue checks the gender
 * choice first and then a non-empty username before saving. mGenderSyncCallback handles the
 * result: on success it moves to TripLocationFragment with the funnel stage set to location, on
 * failure it shows an error dialog. mFetchingData, changed only in setProgressBar, blocks a second
 * submit while the sync runs.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.bellelin.R;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;

import java.util.List;

public class GenderFragment extends BaseFragment {
    private static final String TAG = "Gender Frag";
    @Bind(R.id.rgGender)
    RadioGroup rgGender;
    @Bind(R.id.rbMale)
    protected AppCompatRadioButton rbMale;
    @Bind(R.id.rbFemale)
    protected AppCompatRadioButton rbFemale;
    @Bind(R.id.etAge)
    EditText etAge;
    @Bind(R.id.etUsername)
    protected EditText etUsername;
    @Bind(R.id.tilUsername)
    protected TextInputLayout tilUsername;
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;
    private Resources mRes;
    private boolean mFetchingData;

    public static GenderFragment newInstance() {
        return new GenderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gender, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the listener defined below, whose loadViews does nothing, to handleRefreshSession
        // each time the fragment resumes.
        handleRefreshSession(callback);
    }

    private void init() {
        mRes = getResources();
        // A stored name is prefilled. An empty one also makes the username input visible so the
        // user can enter it.
        String username = WRSharedPrefs.getInstance(getContext()).getString("pref_user_name");
        if (username.equals(""))
            tilUsername.setVisibility(View.VISIBLE);
        etUsername.setText(username);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {

    }

    @Override
    public void refresh() {

    }

    @OnClick(R.id.btnContinue)
    protected void Continue() {
        // Checks run in order. No gender shows a toast and stops; then an empty trimmed username
        // shows the field error and reveals the input. Only after both pass is the data saved and
        // synced.
        if (!mFetchingData) {

            String username = etUsername.getText().toString().trim();
            int selectedGender = rgGender.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when neither button in the group is checked.
            if (selectedGender == -1) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_select_gender), Toast.LENGTH_LONG).show();
            } else {
                if (!validateName(username)) {
                    if (tilUsername.getVisibility() != View.VISIBLE)
                        tilUsername.setVisibility(View.VISIBLE);
                } else {
                    // Age is trimmed and every hyphen removed, e.g. " -25 " becomes "25"; it is
                    // not checked further and may be empty.
                    String age = etAge.getText().toString().trim().replace("-", "");
                    setProgressBar(true);
                    // Defaults to female; only the rbMale id selects male.
                    String genderText = "female";
                    if (selectedGender == R.id.rbMale) {
                        genderText = "male";
                    }
                    WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
                    Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                    dataset.put("gender", genderText);
                    dataset.put("age", age);
                    dataset.put("email", sharedPrefs.getString("email"));
                    if (!username.equals(""))
                        dataset.put("username", username);
                    // Preferences are updated before the sync result arrives, so they hold the new
                    // values even if the sync fails.
                    sharedPrefs.putString("gender", genderText);
                    sharedPrefs.putString("pref_user_name", username);
                    sharedPrefs.putString("age", age);
                    // Values are put into the dataset first and then pushed by synchronize, whose
                    // outcome goes to mGenderSyncCallback.
                    dataset.synchronize(mGenderSyncCallback);

                }
            }
        }
    }

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {

        }
    };

    private void setProgressBar(boolean enable) {
        if (enable) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }

    /**
     * Bolds the checked button and sets the other to normal. The else branch also runs when
     * nothing is checked, which bolds female.
     */
    @OnClick({R.id.rbFemale, R.id.rbMale})
    public void onGenderSelected() {
        if (rgGender.getCheckedRadioButtonId() == R.id.rbMale) {
            rbMale.setTypeface(null, Typeface.BOLD);
            rbFemale.setTypeface(null, Typeface.NORMAL);
        } else {
            rbMale.setTypeface(null, Typeface.NORMAL);
            rbFemale.setTypeface(null, Typeface.BOLD);
        }
    }

    private Dataset.SyncCallback mGenderSyncCallback = new Dataset.SyncCallback() {
        @Override
        public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
            // The stage is saved before the activity check, so it is recorded even if the fragment
            // has been detached.
            WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
            if (getActivity() != null) {
                // The visibility change goes through runOnUiThread because views must be updated
                // on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                    }
                });
                replaceFragment(TripLocationFragment.newInstance(), true);
            }
        }

        @Override
        public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {

            return false;
        }

        @Override
        public boolean onDatasetDeleted(Dataset dataset, String datasetName) {

            return false;
        }

        @Override
        public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {

            return false;
        }

        // On failure the spinner is hidden and a generic error dialog is shown, both on the main
        // thread and only while the fragment is attached.
        @Override
        public void onFailure(DataStorageException dse) {
            Log.e(TAG, "Sync 2 failed");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBar(false);
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                });
            }
        }
    };

    /**
     * Only emptiness is checked on the already trimmed name. Failure shows the error under the
     * field and focuses it; success hides any earlier error.
     */
    private boolean validateName(String name) {
        boolean valid = false;
        if (name.length() == 0) {
            tilUsername.setError(getResources().getString(R.string.err_empty_username));
            etUsername.requestFocus();
        } else {
            tilUsername.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }
}
