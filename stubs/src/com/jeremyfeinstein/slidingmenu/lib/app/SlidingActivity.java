package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

// Stands in for SlidingActivity (jeremyfeinstein SlidingMenu library): an Activity with a side menu.
// onCreate only makes the menu (the window content is left to the subclass, which may still request
// window features); the menu goes over the window after onCreate. findViewById also looks in the
// menu, so fragments can go into containers of the behind view.
public class SlidingActivity extends Activity {

    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && mSlidingMenu != null) {
            view = mSlidingMenu.findViewById(id);
        }
        return view;
    }

    public void setBehindContentView(int layoutResId) {
        mSlidingMenu.setBehindView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
