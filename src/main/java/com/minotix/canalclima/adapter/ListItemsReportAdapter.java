/*
 * Lists the report reasons from the reportAlertArray string resource, one text row each. Because
 * getItem returns null, callers read a selection back by position through getReportItem.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minotix.canalclima.R;

public class ListItemsReportAdapter extends BaseAdapter {

	LayoutInflater inflater;
	String[] mDataSource;
	Activity activity;

	public ListItemsReportAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		mDataSource = activity.getResources().getStringArray(
				R.array.reportAlertArray);
	}

	@Override
	public int getCount() {
		return mDataSource.length;
	}

	@Override
	public String getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_report_alert,
					parent, false);
			holder = new ViewHolder();
			holder.labReportAlert = (TextView) convertView
					.findViewById(R.id.lab_reportalert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the resource array directly.
		holder.labReportAlert.setText(mDataSource[pos]);

		return convertView;
	}

	private class ViewHolder {
		TextView labReportAlert;
	}

	/**
	 * Trims the reason and replaces each remaining space with %20, so " a b " becomes "a%20b";
	 * other characters are left unchanged.
	 */
	public String getReportItem(int pos) {
		return mDataSource[pos].trim().replace(" ", "%20");
	}
}
