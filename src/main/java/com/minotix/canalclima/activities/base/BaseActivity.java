package com.minotix.canalclima.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.minotix.canalclima.R;
import com.minotix.canalclima.fragments.MenuLeftSlidingFragment;

/**
 * Activity base que extiende de SlidingFragmentActivity y contiene el fragment del menu lateral
 *
 */

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Holds the side-menu fragment, either newly created or recovered after the activity is
	 * recreated.
	 */
	Fragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		setBehindContentView(R.layout.menu_frame);
		// On recreation the FragmentManager restores the menu fragment into menu_frame by itself.
		// Adding it again would stack a second copy, so it is only looked up.
		if(savedInstanceState == null){
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			// Se crea una instancia del fragment donde se configura el menu lateral
			mFrag = new MenuLeftSlidingFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		}else{
			mFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		initSlidingMenu();
	}

	/**
	 * Método destinado a configurar y setear las propiedades del fragment, tamaño, sombra, etc...
	 */
	private void initSlidingMenu() {
		// Sets up the menu that setBehindContentView filled in onCreate, so it must run after that
		// call.
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_menu_right);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenuright_offset);
		sm.setFadeDegree(0.35f);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// With margin touch mode the menu opens only by dragging from the screen edge, so swipes
		// inside the content stay with the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Started in onStart and ended in onStop so every session start has a matching end.
		// Subclasses that override these must call super.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
