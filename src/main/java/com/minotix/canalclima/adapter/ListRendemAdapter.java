/*
 * Shows a list of strings using the platform's one-line simple_list_item_1 row. The constructor
 * stores the given list reference, so later changes to that list appear after
 * notifyDataSetChanged.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rewards that can be redeemed with points, one line of text each. RendemPointActivity has no
 * request that fills it yet.
 */
public class ListRendemAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<String> mDataSource;

	public ListRendemAdapter(Activity activity, List<String> items) {
		inflater = LayoutInflater.from(activity);
		mDataSource = items;
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public String getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// Recycled rows are reused as they are, and only their text1 label is rewritten for the
		// new position.
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(pos));
		return view;
	}

}
