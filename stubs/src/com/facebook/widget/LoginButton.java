package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

// Stands in for the Facebook SDK 3.x LoginButton: a plain button. Its click goes to the app's own
// OnClickListener, which opens the Session itself.
public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in sign-in asks for no permissions: the list is not kept. */
    public void setReadPermissions(List<String> permissions) {
    }
}
