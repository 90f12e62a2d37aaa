package com.minotix.canalclima.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left side drawer of HomeActivity. It takes the window's content out of the decor view, holds
 * it as its first child and puts itself in its place, so activity.findViewById still finds every
 * view. The left menu is shown over the content, with a dimmed shade that closes it on tap.
 */
public class Drawer extends FrameLayout {

    private Activity activity;
    private View shade;
    private View leftView;

    public Drawer(Activity activity) {
        super(activity);
        this.activity = activity;

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        shade = new View(activity);
        shade.setBackgroundColor(Color.parseColor("#80000000"));
        shade.setVisibility(View.GONE);
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLeftSide();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the left menu. It takes four fifths of the screen width and starts closed.
     */
    public View setLeftBehindContentView(int layoutRes) {
        leftView = LayoutInflater.from(activity).inflate(layoutRes, this, false);
        // Taps on the menu's empty areas must not reach the content below.
        leftView.setClickable(true);
        int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        addView(leftView, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        closeLeftSide();
        return leftView;
    }

    public void closeLeftSide() {
        shade.setVisibility(View.GONE);
        if (leftView != null) {
            leftView.setVisibility(View.GONE);
        }
    }

    public void toggleLeftDrawer() {
        if (leftView.getVisibility() == View.VISIBLE) {
            closeLeftSide();
        } else {
            shade.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.VISIBLE);
        }
    }
}
