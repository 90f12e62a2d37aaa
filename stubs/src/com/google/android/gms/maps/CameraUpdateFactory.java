package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Stands in for Google Maps' CameraUpdateFactory: makes camera moves.
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate();
    }
}
