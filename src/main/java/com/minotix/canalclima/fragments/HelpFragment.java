/*
 * Builds a help screen where a ViewPager pages through images from ImagesHelpAdapter, with a
 * CirclePageIndicator marking the current page. newInstance returns the fragment with an empty
 * argument bundle. onCreateView inflates the layout, attaches the adapter to the pager, and then
 * binds and styles the indicator.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ImagesHelpAdapter;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class HelpFragment extends BaseFragment {
	private ImagesHelpAdapter adapterHelpImages;
	private ViewPager mViewPagerImagesHelp;
	private CirclePageIndicator mViewPagerIndicator;

	public static HelpFragment newInstance() {
		HelpFragment f = new HelpFragment();
		Bundle args = new Bundle();

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);

		mViewPagerImagesHelp = (ViewPager) view.findViewById(R.id.viewpager_images);
		mViewPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

		adapterHelpImages = new ImagesHelpAdapter(getActivity());
		mViewPagerImagesHelp.setAdapter(adapterHelpImages);
		
		float density = getResources().getDisplayMetrics().density;
		
		// The adapter is attached before this call because the indicator reads the pager's adapter
		// to know how many dots to draw.
		mViewPagerIndicator.setViewPager(mViewPagerImagesHelp);
		// Converts 5 dp to pixels: a density of 2.0 gives a 10 px radius.
		mViewPagerIndicator.setRadius(5 * density);
		mViewPagerIndicator.setPageColor(getResources().getColor(R.color.Gris_Menu));
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.header));
		
		
		return view;
	}

	
	
	
	
}
