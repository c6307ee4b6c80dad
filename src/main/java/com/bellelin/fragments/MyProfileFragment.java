package com.bellelin.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.bellelin.R;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;

/**
 * The signed-in user's own profile (HomeActivity drawer "My profile" or header). The profile part
 * is the user as the backend has it (get-user with the own identity id); below it the user's
 * details from the Cognito "profile" dataset, with the prefs written at sign-in as fallback.
 */
public class MyProfileFragment extends BaseProfileFragment {

    private static final String TAG = "MyProfile Frag";

    private View myDetailsView;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // getData asks get-user for this id.
        setUserId(WRHelper.getIdentityId(getContext()));
        setIsMyProfile(true);
        setToolbarTitle(getResources().getString(R.string.txt_my_profile), null);

        myDetailsView = inflater.inflate(R.layout.row_my_profile, (ViewGroup) rootView.findViewById(R.id.llContainer), false);
        addChildView(myDetailsView);
        showMyDetails();

        return rootView;
    }

    @Override
    protected void setupData(User user) {
        super.setupData(user);
        // Cognito is initialised by now, so the dataset can be read.
        showMyDetails();
    }

    /**
     * Fills the detail rows; a phone number in the profile also shows the phone row of the
     * verifications.
     */
    private void showMyDetails() {
        if (myDetailsView == null || getContext() == null)
            return;

        Dataset dataset = null;
        try {
            if (CognitoSyncClientManager.getInstance() != null)
                dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
        } catch (Exception e) {
            Log.e(TAG, "profile dataset:: " + e.getMessage());
        }

        showDetail(R.id.llMyName, R.id.tvMyName, getProfileValue(dataset, "username", "pref_user_name"));
        showDetail(R.id.llMyEmail, R.id.tvMyEmail, getProfileValue(dataset, "email", "email"));
        String phone = getProfileValue(dataset, "phone", "phone");
        showDetail(R.id.llMyPhone, R.id.tvMyPhone, phone);
        showDetail(R.id.llMyHometown, R.id.tvMyHometown, getProfileValue(dataset, "hometown", "hometown"));

        if (!phone.equals(""))
            showPhoneConnected(true);
    }

    /**
     * The dataset's value, else the pref's; "" when neither has one.
     */
    private String getProfileValue(Dataset dataset, String datasetKey, String prefKey) {
        String value = null;
        if (dataset != null)
            value = dataset.get(datasetKey);
        if (value == null || value.trim().equals(""))
            value = WRSharedPrefs.getInstance(getContext()).getString(prefKey);
        return value == null ? "" : value.trim();
    }

    private void showDetail(int rowId, int textId, String value) {
        View row = myDetailsView.findViewById(rowId);
        TextView tvValue = (TextView) myDetailsView.findViewById(textId);
        tvValue.setText(value);
        row.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * This screen lies over the home feed; the feed's menu is hidden while it shows.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myDetailsView = null;
        // Lets the host bring back the menu items cleared above.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Retry after a connection failure: the profile is asked for again.
     */
    @Override
    public void refresh() {
        if (getActivity() != null && !mFetchingData)
            getData();
    }
}
