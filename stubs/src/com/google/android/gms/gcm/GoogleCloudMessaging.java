package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

// Stands in for Google Cloud Messaging (GoogleCloudMessaging): registers this device for pushes.
// A plain stand-in of the push service: the registration id is made on the device from the sender
// id and a random UUID, and stays the same for the life of the process.
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (mRegistrationId == null) {
            mRegistrationId = senderIds[0] + ":" + UUID.randomUUID();
        }
        return mRegistrationId;
    }
}
