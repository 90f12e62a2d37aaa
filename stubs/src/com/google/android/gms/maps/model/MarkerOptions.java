package com.google.android.gms.maps.model;

// Stands in for Google Maps' MarkerOptions: what a marker is to show, given before it is added.
public final class MarkerOptions {

    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;

    /** The stand-in map draws no tiles: the position is not kept. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
