package com.google.android.gms.maps.model;

// Stands in for Google Maps' BitmapDescriptorFactory: makes marker images.
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
