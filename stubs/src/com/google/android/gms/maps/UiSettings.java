package com.google.android.gms.maps;

// Stands in for Google Maps' UiSettings: which controls the map shows.
public final class UiSettings {

    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    /** Test hook. */
    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
