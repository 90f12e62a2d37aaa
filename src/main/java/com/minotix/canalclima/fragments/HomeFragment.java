/*
 * Builds the home screen, a two-page ViewPager of child fragments from MyAdapter. The action-bar
 * title follows the selected page, and the background switches between a day image and a night
 * image. onCreateView wires the pager, indicator and title and sends the push token through
 * RequestCanalClima. onResume runs after it, returns to the first page and calls push, which
 * reuses that same mRequest only when the stored alert info marks push as "0".
 */
package com.minotix.canalclima.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.RequestCanalClima;
import com.minotix.canalclima.util.SharedPreferencesHelperPush;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Map;

public class HomeFragment extends BaseFragment {

	private MyAdapter adapter;
	private ViewPager mViewPager;
	private View mView;
	private CirclePageIndicator mViewPagerIndicator;

	private RequestCanalClima mRequest;
	private AsyncHttpClient mClient;
	private Map<String, String> mInfoAlert;

	private LinearLayout mLinearContent;

	private TextView mTitle;

	public static HomeFragment newInstance() {
		HomeFragment f = new HomeFragment();
		Bundle args = new Bundle();

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home, container, false);

		// The child fragment manager makes the pages nested fragments owned by this fragment
		// rather than by the activity.
		adapter = new MyAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) mView.findViewById(R.id.pager);
		mLinearContent = (LinearLayout) mView.findViewById(R.id.linear_content);
		mViewPager.setAdapter(adapter);
		// A limit of 3 exceeds the two pages, so once both pages are built neither is destroyed
		// while swiping.
		mViewPager.setOffscreenPageLimit(3);

		mRequest = new RequestCanalClima(getActivity());
		mRequest.setPushToken();

		mTitle = (TextView) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.lab_title);
		// Index 0 matches the page shown first, and the pagesHome array needs at least as many
		// entries as getCount returns.
		mTitle.setText(getTitleHome(0));

		mViewPagerIndicator = (CirclePageIndicator) mView
				.findViewById(R.id.indicator);

		float density = getResources().getDisplayMetrics().density;

		mViewPagerIndicator.setViewPager(mViewPager);
		mViewPagerIndicator.setRadius(5 * density);
		mViewPagerIndicator.setPageColor(Color.rgb(255, 255, 255));
		mViewPagerIndicator.setFillColor(Color.rgb(238, 194, 46));

		// The listener goes on the indicator because the indicator takes the pager's page-change
		// callback for itself and forwards it, so each selection updates the title.
		mViewPagerIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						mTitle.setText(getTitleHome(pos));
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		if (Util.esDeDia()) {
			mLinearContent.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.inicio_soleado));
		} else {
			mLinearContent.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.inicio_noche));
		}

		return mView;
	}

	/**
	 * Reads the string array on every call and indexes it directly, so pos must be below the
	 * array's length.
	 */
	private String getTitleHome(int pos) {
		String[] title = getActivity().getResources().getStringArray(
				R.array.pagesHome);
		return title[pos];
	}

	public class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {

			BaseFragment fragment = null;

			// Only positions 0 and 1 produce a page; other positions would return null, but
			// getCount limits positions to those two.
			switch (pos) {

			case 0:
				fragment = PageHomeFragment.newInstance();
				break;

			case 1:
				fragment = PageHoursWeatherFragment.newInstance();
				break;

			default:
				break;
			}

			return fragment;

		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen shows the first page again, and a change of page also resets
		// the title through the listener.
		mViewPager.setCurrentItem(0);
		push();
	}

	private void push() {

		mInfoAlert = SharedPreferencesHelperPush
				.getInfoAlert(getActivity());

		// The stored map must hold a "push" entry, since a missing one makes get return null
		// before equals is called.
		if (mInfoAlert.get("push").equals("0")) {
			mRequest.push(getActivity());
		}

	}

}
