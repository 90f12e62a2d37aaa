package com.flurry.android;

import android.content.Context;

import java.util.Map;

// Stands in for the Flurry analytics SDK's FlurryAgent. Analytics only: nothing is recorded or
// sent, so every call does nothing.
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
