package com.google.android.gms.maps;

// Stands in for Google Maps' CameraUpdate: where to move the map's camera.
public final class CameraUpdate {

    CameraUpdate() {
    }
}
