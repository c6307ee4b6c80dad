/*
 * Shows the transaction history for the current identity as a list, newest first. Each resume
 * passes a listener to handleRefreshSession, and when its loadViews runs while the list has no
 * adapter, init shows the progress bar and sends a GET request through AwsLambdaManager. The
 * callback parses the JSON reply into a History object. A non-empty result is sorted and shown
 * through a new adapter, and an empty one shows the empty text. A failure shows an alert and, for
 * an HTTP execution error, a snackbar whose action runs init again through refresh.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.History;
import com.bellelin.models.Transaction;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.TransactionHistoryAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TransactionHistoryFragment extends BaseFragment {

    @Bind(R.id.rvTripHistory)
    RecyclerView mRecyclerView;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    @Bind(R.id.tvEmpty)
    TextView tvEmpty;

    TransactionHistoryAdapter mAdapter;
    History historyResponse;
    /**
     * Set true when init shows the progress bar and false only when a handled response hides it,
     * so it stays true if the response is dropped.
     */
    private boolean mFetchingData = false;

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            // Only builds the list while the shown list has no adapter. An empty or failed
            // result leaves it without one, and so does a view made again after the back stack,
            // so the next resume fetches again.
            if (mRecyclerView.getAdapter() == null) {
                init();
            }
        }
    };

    public TransactionHistoryFragment() {
        // Required empty public constructor
    }

    public static TransactionHistoryFragment newInstance() {
        return new TransactionHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Fills mRecyclerView, tvEmpty and progressBar through the generated binder; loadViews and
        // init read these fields, so binding must happen before the first resume.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the listener whose loadViews starts the load, so the list is only built through
        // that call.
        handleRefreshSession(callback);
    }

    /*
        This method loads the history transactions of user.
     */
    private void init() {
        //show progress bar
        setProgressBar(true);

        //generate request
        HashMap<String, Object> map = new HashMap<>();
        // The request body names the operation and the identity id that WRHelper returns for this
        // context, which selects whose history comes back.
        map.put("operation", "GET");
        map.put("identityId", WRHelper.getIdentityId(getContext()));

        //Making AWS Request to API gateway for the transaction history
        AwsLambdaManager.AwsCallAsync(getContext(),
                AwsLambdaManager.GET_HISTORY, map, new AwsLambdaCallBack() {
                    @Override
                    public void onAwsLambdaResponse(AWSResponse response) {
                        // The reply can arrive after the user has left the screen; returning early
                        // keeps it from touching views that onDetach has unbound or using a null
                        // context. The progress bar is then left as it was.
                        if (getActivity() == null || !isResumed() || isDetached()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            //Successfully retrieved history response
                            historyResponse = new Gson().fromJson(
                                    response.getResponse(), History.class);

                            //data is available
                            if (historyResponse != null && historyResponse.getTransactions() != null
                                    && historyResponse.getTransactions().size() != 0) {
                                // Hidden explicitly because an earlier empty result on this same
                                // view may have shown it.
                                tvEmpty.setVisibility(View.GONE);

                                //sort transactions according to time
                                sortByTime(historyResponse.getTransactions());

                                //show transaction history
                                mAdapter = new TransactionHistoryAdapter(getContext(), historyResponse);
                                // Setting the list's adapter here is what stops later resumes
                                // from fetching again.
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.setHasFixedSize(true);
                                // Each successful load builds a new adapter and layout manager
                                // rather than updating the old ones.
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            } else {
                                //data not available so show empty layout
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //Error in retrieving history response
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                            // The localized message may be null; noInternetError checks for that
                            // before matching its text.
                            noInternetError(response.getException().getLocalizedMessage());
                        }
                        //hide progress bar
                        setProgressBar(false);
                    }
                }
        );
    }

    /*
        This method sorts the transactions by time, newest first
     */
    private void sortByTime(ArrayList<Transaction> transactions) {
        // Sorts the list inside historyResponse in place, so the adapter built afterwards reads it
        // in the new order. Comparing c2 to c1 puts larger dateCreated values first: times 100,
        // 300 and 200 become 300, 200, 100.
        Collections.sort(transactions, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction c1, Transaction c2) {
                Long val1 = c1.getDateCreated();
                Long val2 = c2.getDateCreated();
                return val2.compareTo(val1);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu when this is called, so together with
        // setHasOptionsMenu this screen shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // After unbinding, the view fields stay null until onCreateView binds a new view.
        super.onDetach();

        //unbinding fragment
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only the HTTP execution failure text counts as a lost connection; any other error, or a
        // null message, gets no snackbar.
        if(errorMsg!=null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry fetches again even when the list already has an adapter, since
                    // refresh calls init directly.
                    refresh();

                }
            });
        }
    }

    @Override
    public void refresh() {
        init();
    }

    /**
     * Keeps the progress bar's visibility and mFetchingData in step: shown and true while a
     * request is pending, gone and false once it has been handled.
     */
    private void setProgressBar(boolean enable){
        if(enable){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }
}
