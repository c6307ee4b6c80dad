/* Stand-in for Google Play services' PlaceAutocomplete. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The autocomplete screen is the host's: the intent has action "standin.places.AUTOCOMPLETE";
 * the pick comes back in the result's extras "name", "address", "lat", "lng"
 * (double), an error in "status_message".
 */
public class PlaceAutocomplete {

    public static final String ACTION_AUTOCOMPLETE = "standin.places.AUTOCOMPLETE";

    public static final int MODE_OVERLAY = 2;

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** The status code of the real API's internal error. */
    private static final int INTERNAL_ERROR = 8;

    /**
     * The place picked on the autocomplete screen, or null without a result.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        return new PickedPlace(intent.getStringExtra("name"), intent.getStringExtra("address"),
                new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(INTERNAL_ERROR, intent != null ? intent.getStringExtra("status_message") : null);
    }

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_AUTOCOMPLETE);
        }
    }

    private static class PickedPlace implements Place {

        private final CharSequence name;
        private final CharSequence address;
        private final LatLng latLng;

        PickedPlace(CharSequence name, CharSequence address, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
