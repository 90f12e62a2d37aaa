package com.facebook;

// Stands in for the Facebook SDK 3.x SessionState: the stages a sign-in Session goes through.
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
