package com.bellelin.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellelin.activities.BaseActivity;
import com.bellelin.interfaces.RefreshSessionListener;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * This class which is extended by all other fragments of this app contains the common
 * functionality that are used across various fragments
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Only the most recent dialog is referenced, so dismissProgressDialog and
     * updateProgressMessage reach only that one.
     */
    private ProgressDialog mProgressDialog;

    public BaseFragment() {
        /* Required empty public constructor */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This method is called when the fragment is associated with an activity.By the
     * time this method has finished, getActivity() returns non-null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Shows the Progress Dialog with given title and message
    protected final void showProgressDialog(String title, String message) {
        // Needs a context, so call only while the fragment is attached.
        mProgressDialog = ProgressDialog.show(getContext(), title, message);
    }

    //Dismiss the Progress Dialog if it is showing
    protected final void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void setToolbarTitle(String title, String subTitle){
        // Requires an attached BaseActivity host; the cast and the call run without a null check.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setupToolbarTitle(title, subTitle);
    }

    //Updates the message of the progress dialog if it is showing
    protected final void updateProgressMessage(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        }
    }

    //Replaces the current fragment that exist in the given container by the
    // new fragment that will be passed as fragment
    protected final void replaceFragment(BaseFragment fragment, boolean isAddToBackStack) {
        // These helpers do nothing when detached; the host must be a BaseActivity or the cast
        // throws.
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.replaceFragment(baseActivity.getFragmentContainerId(), fragment, isAddToBackStack);
        }
    }

    //Adds a new fragment to the container
    protected final void addFragment(BaseFragment fragment, boolean isAddToBackStack) {
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.addFragment(baseActivity.getFragmentContainerId(), fragment, isAddToBackStack);
        }
    }

    /**
     * Returns null when detached or when the activity has not set its client.
     */
    protected GoogleApiClient getGoogleApiClient(){
        GoogleApiClient googleApiClient = null;
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            googleApiClient = baseActivity.mGoogleApiClient;
        }
        return googleApiClient;
    }

    /**
     * This method contains snack bar with retry button which is called
     * when there is no internet connection
     *
     * @param listener - click listener of retry button
     */
    protected void showNoInternetSnackBar(View.OnClickListener listener) {
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showNoInternetConnectionSnackBar(listener);
        }
    }

    /**
     * Reports false when detached, the same as a denied permission.
     */
    protected boolean isCameraPermissionGranted() {
        boolean isCameraPermissionGranted = false;
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            isCameraPermissionGranted = baseActivity.isCameraPermissionGranted();
        }
        return isCameraPermissionGranted;
    }

    protected boolean isLocationPermissionGranted() {
        boolean isLocationPermissionGranted = false;
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            isLocationPermissionGranted = baseActivity.isLocationPermissionGranted();
        }
        return isLocationPermissionGranted;
    }

    protected boolean isStoragePermissionGranted() {
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // True only if both read and write storage permissions are granted.
            if (baseActivity.isReadStoragePermissionGranted() && baseActivity.isWriteStoragePermissionGranted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method calls the parent activity's function to request permissions
     *
     * @param permissionRequestFlag - flag used to assist the method
     */
    public void askPermissions(int permissionRequestFlag) {
        //Calls the askPermissions method of parent activity
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.askPermissions(permissionRequestFlag);
        }
    }


    public void handleRefreshSession(RefreshSessionListener callback) {
        // When detached the listener is dropped, so loadViews is not called for this request.
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.handleRefreshSession(callback);
        }
    }

    /**
     * Returns the container Id that will be used for adding the fragments
     *
     * @return - the container Id
     */
    public abstract int getFragmentContainerId();

    /**
     * Called when there is an exception caused by lack of connection to the server
     *
     * @param errorMsg - the error that occurred
     */
    public abstract void noInternetError(String errorMsg);


    /**
     * This functions will be called when the refresh button is clicked in the
     * no internet connection error screen
     */
    public abstract void refresh();


}
