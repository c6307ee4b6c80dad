/*
 * Shows a splash screen and then routes the user onward. The route depends on the stored login
 * type, the sync-failure flag and the signup funnel stage in WRSharedPrefs, plus the current
 * Facebook access token. onAttach captures the host as an OnSplashInteraction listener.
 * onCreateView binds the views and calls init, which navigates at once when pref_skip_splash is
 * set, or otherwise after a 1200 ms delay. navigateForward either calls the listener or starts
 * SignupFunnelActivity, and it always finishes the host activity when one is present. onDetach
 * unbinds the views and drops the listener.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.interfaces.OnSplashInteraction;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.facebook.AccessToken;

public class SplashFragment extends BaseFragment {
    public static String TAG = "SPLASH_FRAGMENT";
    /**
     * Created only on the delayed path of init. It keeps the Handler that posts the delayed
     * navigation.
     */
    private Handler mHandler;
    @Bind(R.id.btnNext)
    Button btnNext;
    @Bind(R.id.tvWelcome)
    TextView tvWelcome;
    @Bind(R.id.tvMessage)
    TextView tvMessage;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Assigned from the host context in onAttach and set back to null in onDetach.
     */
    private OnSplashInteraction mListener;



    public SplashFragment() {
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnSplashInteraction throws, so while
        // attached the listener is always set.
        if (context instanceof OnSplashInteraction) {
            mListener = (OnSplashInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSplashInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash, null);
        // Binding has to happen before init. On the skip path, init navigates synchronously inside
        // onCreateView.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init(){
        if (WRSharedPrefs.getInstance(getContext()).getBoolean("pref_skip_splash")) {
            navigateForward();

        }else {
            // Move on after a short delay, only while the fragment is still attached
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Up to 1200 ms may pass before this runs. Navigation happens only if the
                    // activity still exists and is not finishing, and the fragment is still added
                    // and not detached.
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        if(isAdded() && !isDetached()) {
                            navigateForward();
                        }
                    }
                }
            }, 1200);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the bound view fields are null, and mListener is cleared on the next line.
        ButterKnife.unbind(this);
        mListener = null;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(final String errorMsg) {
        // A snackbar appears only for a message containing that HTTP text. A null message or any
        // other text is ignored. Its retry action calls refresh, which does nothing here.
        if (errorMsg != null) {
            if(errorMsg.contains("Unable to execute HTTP request"))
            {
                showNoInternetSnackBar(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    public void refresh() {

    }




    /**
     * Example trace: login type EMAIL_LOGIN, no sync failure and stage STAGE_COMPLETE call
     * openHomeActivity, and then the host activity is finished.
     */
    private void navigateForward(){
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        Log.e("username",shrdPref.getString("email"));
        // A value matching none of the three login constants falls through to the final else,
        // which opens the startup screen.
        int loginType=shrdPref.getInt("login_type");

        if(loginType== Constants.FACEBOOK_LOGIN){
            // A failed login sync overrides every other check and sends the user back to startup.
            if(shrdPref.getBoolean("pref_login_sync_failed")){ // Case of facebook login sync failed.
                mListener.openStartupActivity(false);
            }else{
                AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                // A missing token is treated like a logged-out user and opens startup.
                if(fbAccessToken!=null ){
                    if(!fbAccessToken.isExpired())
                    {
                        int stage = WRHelper.getSignupFunnelStage(getContext());
                        if (stage == Constants.STAGE_NOT_STARTED) {
                            mListener.openStartupActivity(false);
                        } else if (stage == Constants.STAGE_COMPLETE) {
                            mListener.openHomeActivity();
                        } else {
                            openFunnelActivity(stage);
                        }
                    }else {
                        // For an expired token, startup is opened and then the user is logged out
                        // through the host. This cast requires the host to be a BaseActivity.
                        mListener.openStartupActivity(false);

                        BaseActivity activity = (BaseActivity) getActivity();
                        activity.logout(true,true);
                    }
                }
                else{
                    mListener.openStartupActivity(false);
                }
            }
        }
        else if (loginType== Constants.GOOGLE_LOGIN){
            if(shrdPref.getBoolean("pref_login_sync_failed")) {
                mListener.openStartupActivity(false);
            }else{
                // Google login is the only branch that passes true to openStartupActivity. It
                // never consults the funnel stage.
                mListener.openStartupActivity(true);
            }
        }
        else if (loginType==Constants.EMAIL_LOGIN){

            if(shrdPref.getBoolean("pref_login_sync_failed")){
                mListener.openStartupActivity(false);
            }else {

                // The email branch uses the same stage routing as the Facebook branch: not started
                // opens startup, complete opens home, and any other stage goes to the funnel.
                int stage = WRHelper.getSignupFunnelStage(getContext());
                if (stage == Constants.STAGE_NOT_STARTED) {
                    mListener.openStartupActivity(false);
                } else if (stage == Constants.STAGE_COMPLETE) {
                    mListener.openHomeActivity();
                } else {
                    openFunnelActivity(stage);
                }
            }
        }
        else{
            if (mListener != null) {
                mListener.openStartupActivity(false);
            }
        }

        // This runs after every branch. In the funnel case, openFunnelActivity has already called
        // finish once.
        if(getActivity()!=null)
            getActivity().finish();
    }

    @OnClick(R.id.btnNext)
    protected void next() {
            navigateForward();
    }

    /**
     * A complete stage opens home. Any other stage is passed to the int overload of
     * openStartupActivity. Both calls are skipped while no listener is attached.
     */
    private void openFunnelOrHomeActivity() {
        int stage = WRHelper.getSignupFunnelStage(getContext());
        if (stage == Constants.STAGE_COMPLETE) {
            if (mListener != null) {
                mListener.openHomeActivity();
            }
        } else {
            if (mListener != null) {
                mListener.openStartupActivity(stage);
            }
        }
    }
    /**
     * The stage reaches SignupFunnelActivity as the "stage" int extra. The host is finished so
     * that back navigation does not return to the splash screen.
     */
    public void openFunnelActivity(int stage) {
        Intent intent = new Intent(getContext(), SignupFunnelActivity.class);
        Bundle bundle = new Bundle();

            bundle.putInt("stage", stage);

        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * btn1 to btn5 each overwrite the mylat and mylng pair with fixed float values, so the most
     * recent tap decides the stored pair.
     */
    @OnClick(R.id.btn1)
    protected void btn1() {
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        shrdPref.putFloat("mylat", 52.4917F);
        shrdPref.putFloat("mylng", 13.376847F);
    }

    @OnClick(R.id.btn2)
    protected void btn2() {
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        shrdPref.putFloat("mylat", 52.49348F);
        shrdPref.putFloat("mylng", 13.383263F);
    }
    @OnClick(R.id.btn3)
    protected void btn3() {
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        shrdPref.putFloat("mylat", 52.49911F);
        shrdPref.putFloat("mylng", 13.426836F);
    }
    @OnClick(R.id.btn4)
    protected void btn4() {
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        shrdPref.putFloat("mylat", 52.497746F);
        shrdPref.putFloat("mylng", 13.431042F);
    }
    @OnClick(R.id.btn5)
    protected void btn5() {
        WRSharedPrefs shrdPref = WRSharedPrefs.getInstance(getContext());
        shrdPref.putFloat("mylat", 52.558834F);
        shrdPref.putFloat("mylng", 13.288438F);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space. This requires the views
     * to be bound, meaning it is called between onCreateView and onDetach.
     */
    public void setProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
