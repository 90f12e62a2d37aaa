package com.google.android.gms.common;

// Stands in for Google Play services' ConnectionResult: result codes of the availability check.
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
