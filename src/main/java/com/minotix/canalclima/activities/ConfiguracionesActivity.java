package com.minotix.canalclima.activities;

import android.os.Bundle;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseActivity;
import com.minotix.canalclima.fragments.SettingsFragment;

/**
 * Settings screen of the sliding-menu screens. It hosts SettingsFragment, the same screen that
 * HomeActivity's drawer opens, and keeps the side menu.
 */
public class ConfiguracionesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuraciones);
		// On recreation the FragmentManager restores the fragment into its frame by itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.frame_configuraciones, SettingsFragment.newInstance()).commit();
		}
	}

}
