package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

// Stands in for the Facebook SDK 3.x Session: the sign-in session with Facebook.
// A plain stand-in of the sign-in service: the account signed in on this device is set with
// setSignedInUser (by a test or at start). Opening succeeds when an account is set and fails when
// none is; the callback runs on the main thread.
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;
    private static Map<String, Object> sSignedInUser;

    private SessionState mState = SessionState.CREATED;

    public Session(Context context) {
    }

    /**
     * Test/start hook: the Facebook account signed in on this device, as the Graph "me" fields
     * ("id", "name", "email"), or null when nobody is signed in.
     */
    public static void setSignedInUser(Map<String, Object> user) {
        sSignedInUser = user == null ? null : new HashMap<String, Object>(user);
    }

    static Map<String, Object> getSignedInUser() {
        return sSignedInUser;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            final StatusCallback callback) {
        if (sActiveSession == null || sActiveSession.isClosed()) {
            sActiveSession = new Session(activity);
        }
        final Session session = sActiveSession;
        session.mState = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                if (sSignedInUser != null) {
                    session.mState = SessionState.OPENED;
                } else {
                    session.mState = SessionState.CLOSED_LOGIN_FAILED;
                    error = new Exception("No Facebook account is signed in on this device");
                }
                if (callback != null) {
                    callback.call(session, session.mState, error);
                }
            }
        });
        return session;
    }

    /** The stand-in signs in without starting another activity, so no result is its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
    }
}
