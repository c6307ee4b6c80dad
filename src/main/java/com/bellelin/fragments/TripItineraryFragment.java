/*
 * Shows a trip's itinerary segments in a list built from the TripDescription passed in the
 * fragment's arguments. newInstance(TripDescription) stores the object as a Serializable, and each
 * resume passes a listener to handleRefreshSession whose loadViews calls init while the list has
 * no adapter. init reads the object back and fills the list when it has segments; otherwise it
 * shows the empty text. No network call is made.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.TripDescription;
import com.bellelin.views.adapters.TripItineraryAdapter;

public class TripItineraryFragment extends BaseFragment {
    /**
     * The same key is used to write the object in newInstance and to read it in init, so the two
     * must stay equal.
     */
    private static final String BUNDLE_KEY_TRIP_DESC_OBJECT = "tripdescobject";
    private Resources mRes;

    @Bind(R.id.rvTripItinerary)
    RecyclerView mRecyclerView;

    @Bind(R.id.tvEmpty)
    TextView tvEmpty;

    TripItineraryAdapter mAdapter;
    TripDescription tripDescObject;

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            // Builds the list while the shown list has none: once, and again for a view made
            // again after the back stack. With no segments, init rereads the arguments on every
            // resume.
            if (mRecyclerView.getAdapter() == null) {
                init();
            }
        }
    };

    public TripItineraryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tripDescObject Trip desc object.
     * @return A new instance of fragment TripItineraryFragment.
     */
    public static TripItineraryFragment newInstance(TripDescription tripDescObject) {
        TripItineraryFragment fragment = new TripItineraryFragment();
        Bundle args = new Bundle();
        // Stored in the arguments, the object is restored by the framework when it recreates the
        // fragment.
        args.putSerializable(BUNDLE_KEY_TRIP_DESC_OBJECT, tripDescObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so init finds no object and shows the empty text.
     */
    public static TripItineraryFragment newInstance() {
        return new TripItineraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trip_itinerary, container, false);
        // Binding must come before the first resume, because loadViews reads mRecyclerView to
        // decide whether to call init.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleRefreshSession(callback);
    }

    private void init() {
        Bundle args = getArguments();
        // With no arguments the field keeps its earlier value, which is null for a fragment built
        // by the no-argument factory.
        if (args != null) {
            tripDescObject = (TripDescription) args.getSerializable(BUNDLE_KEY_TRIP_DESC_OBJECT);
        }
        // An object with at least one segment fills the list; no object or zero segments leaves
        // the list without an adapter and shows the empty text.
        if (tripDescObject != null && tripDescObject.getSegments().size() != 0) {
            tvEmpty.setVisibility(View.GONE);
            mAdapter = new TripItineraryAdapter(getContext(), tripDescObject);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        // The bound fields are null after this until onCreateView binds a new view.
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
        // Only the HTTP execution failure text counts as a lost connection; a null message or any
        // other text shows nothing.
        if(errorMsg!=null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();

                }
            });
        }
    }

    @Override
    public void refresh() {

    }
}
