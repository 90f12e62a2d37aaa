package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Stands in for Google Maps' CameraUpdate: where to move the map's camera.
public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
