package com.minotix.canalclima;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * loopj 1.4.4 hands an answer to the main thread through a Handler that holds the response handler
 * only weakly. A device's main thread takes the message at once; under Robolectric the main thread is
 * the test's and the message waits, so a garbage collection meanwhile dropped answers (Home stayed
 * empty now and then). This keeps the response handler reachable while its Handler is.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class LoopjResponder {
    @RealObject
    private Object real;
    private AsyncHttpResponseHandler responder;

    @Implementation
    protected void __constructor__(AsyncHttpResponseHandler service) {
        responder = service;
        Shadow.invokeConstructor(real.getClass().asSubclass(Object.class), real,
                ClassParameter.from(AsyncHttpResponseHandler.class, service));
    }
}
