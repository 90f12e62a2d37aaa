package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Stands in for SlidingMenu (jeremyfeinstein SlidingMenu library): a side menu behind the screen.
// This one lies over the window: closed, it is hidden; open, the behind view covers the screen
// but for the behind offset on the other side, which is dimmed and closes the menu when tapped.
// It opens and closes through toggle() only (no dragging).
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private int mMode = LEFT;
    private int mBehindOffset;
    private boolean mOpen;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setClickable(true);
        addView(mBehind);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** Puts the menu's view (the activity's behind view) in the menu. */
    public void setBehindView(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public void setMode(int mode) {
        mMode = mode;
        placeBehind();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        placeBehind();
    }

    private void placeBehind() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mMode == LEFT) {
            params.rightMargin = mBehindOffset;
        } else {
            params.leftMargin = mBehindOffset;
        }
        mBehind.setLayoutParams(params);
    }

    /** The shadow along the menu's edge is not drawn. */
    public void setShadowWidthRes(int resId) {
    }

    /** The shadow along the menu's edge is not drawn. */
    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    /** The menu opens only through toggle: touch modes are not kept. */
    public void setTouchModeAbove(int mode) {
    }

    /** A secondary menu shows only on a menu with two sides, which the app never makes: kept out. */
    public void setSecondaryMenu(int layoutResId) {
    }

    /** Puts the menu over the activity's window; a menu already in place stays as it is. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void toggle() {
        mOpen = !mOpen;
        setVisibility(mOpen ? VISIBLE : GONE);
    }

    /** Test hook. */
    public boolean isMenuShowing() {
        return mOpen;
    }
}
