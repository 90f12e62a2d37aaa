package com.google.android.gms.maps.model;

// Stands in for Google Maps' BitmapDescriptor: the image of a marker, here a drawable resource.
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Test hook: the drawable resource the marker is drawn with. */
    public int getResourceId() {
        return mResourceId;
    }
}
