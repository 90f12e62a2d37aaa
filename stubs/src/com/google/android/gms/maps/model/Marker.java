package com.google.android.gms.maps.model;

// Stands in for Google Maps' Marker: a marker on the map, made by GoogleMap.addMarker from the
// options it was given.
public final class Marker {

    private final String mId;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    public Marker(String id, MarkerOptions options) {
        mId = id;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
    }

    public String getId() {
        return mId;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Test hook. */
    public String getTitle() {
        return mTitle;
    }

    /** Test hook. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
