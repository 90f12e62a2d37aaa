/*
 * Feeds a ViewPager three help pictures. instantiateItem builds a new ImageView for a position and
 * adds it to the container. destroyItem removes that same view, which also serves as the page key
 * compared in isViewFromObject.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minotix.canalclima.R;

/**
 * Pages of the help screen, one picture each.
 */
public class ImagesHelpAdapter extends PagerAdapter {

	Activity activity;

	private Integer[] mImgsHelp = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };

	public ImagesHelpAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mImgsHelp.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgHelp = new ImageView(activity);
		// FIT_CENTER keeps the whole picture visible without cropping it.
		imgHelp.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgHelp.setImageResource(mImgsHelp[position]);
		container.addView(imgHelp);
		return imgHelp;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
