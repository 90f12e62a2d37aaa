/*
 * Shows the privacy policy by inflating fragment_use_policy. newInstance gives the fragment an
 * empty argument Bundle, so getArguments returns a Bundle rather than null.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minotix.canalclima.R;
import com.minotix.canalclima.fragments.base.BaseFragment;

/**
 * Privacy policy: a static text.
 */
public class UsePolicyFragment extends BaseFragment {

	public static UsePolicyFragment newInstance() {
		UsePolicyFragment f = new UsePolicyFragment();
		Bundle args = new Bundle();

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_use_policy, container, false);
	}

}
