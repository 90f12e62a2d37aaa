package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

// Stands in for the Facebook SDK 3.x Request: a Graph API call. The app makes only the "me" call;
// this stand-in answers it from the account set with Session.setSignedInUser, on the main thread.
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> me = Session.getSignedInUser();
                // Without an open session the Graph call fails and no user comes back.
                GraphUser user = mSession != null && mSession.isOpened() && me != null
                        ? new GraphUser(me) : null;
                if (mCallback != null) {
                    mCallback.onCompleted(user, new Response());
                }
            }
        });
    }
}
