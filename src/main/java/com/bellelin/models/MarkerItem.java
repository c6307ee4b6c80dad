package com.bellelin.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker of the trip map. id is the tag that ties a loaded picture to the marker; markerId is
 * the id the map gives the marker once it is shown.
 */
public class MarkerItem {
    private int id;
    private LatLng position;
    private String title;
    private String snippet;
    private String userId;
    /**
     * "PICKUP" or "DROPOFF".
     */
    private String type;
    private String markerId;

    public MarkerItem(int id, LatLng position, String title, String snippet, String userId, String type) {
        this.id = id;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.userId = userId;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }
}
