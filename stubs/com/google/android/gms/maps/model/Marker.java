/* Stand-in for the Google Maps SDK's Marker: a pin on a GoogleMap, made by GoogleMap.addMarker. */
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
