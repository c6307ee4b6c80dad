/* Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon (the stand-in map draws none, so nothing is kept). */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
