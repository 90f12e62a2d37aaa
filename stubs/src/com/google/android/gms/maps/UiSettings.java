package com.google.android.gms.maps;

// Stands in for Google Maps' UiSettings: which controls the map shows.
public final class UiSettings {

    UiSettings() {
    }

    /** The stand-in map draws no controls. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
