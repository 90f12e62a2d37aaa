/*
 * Shows an hour-by-hour weather list, one row per HourClimateVO with the hour, feels-like value,
 * precipitation, humidity and dew point. CanalClimaParseList turns the JSON array into the list
 * once in the constructor, and getView fills recycled rows through a ViewHolder.
 */
package com.minotix.canalclima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.HourClimateVO;
import com.minotix.canalclima.util.CanalClimaParseList;

import java.util.List;

import org.json.JSONArray;

public class ListHoursAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	List<HourClimateVO> mDataSource;
	
	public ListHoursAdapter(Context context, JSONArray jArray) {
		this.inflater = LayoutInflater.from(context);
		mDataSource = CanalClimaParseList.listHourClimate(jArray);
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public HourClimateVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		HourClimateVO mHourClimate = getItem(pos);
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_hours, parent, false);
			holder = new ViewHolder();
			holder.labHour = (TextView) convertView.findViewById(R.id.lab_hour);
			holder.labSensation = (TextView) convertView.findViewById(R.id.lab_sensation);
			holder.labPrecipitation = (TextView) convertView.findViewById(R.id.lab_precipitation);
			holder.labMoisture = (TextView) convertView.findViewById(R.id.lab_moisture);
			holder.labDewPoint = (TextView) convertView.findViewById(R.id.lab_dewPoint);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
			// All five fields are rewritten on every bind, so a recycled row shows no values from
			// its previous hour.
			holder.labHour.setText(mHourClimate.getHora());
			holder.labSensation.setText(mHourClimate.getSensacion());
			holder.labPrecipitation.setText(mHourClimate.getPrecipitacion());
			holder.labMoisture.setText(mHourClimate.getHumedad());
			holder.labDewPoint.setText(mHourClimate.getPunto_Rocio());
		return convertView;
	}

	private class ViewHolder {
		TextView labHour;
		TextView labSensation;
		TextView labPrecipitation;
		TextView labMoisture;
		TextView labDewPoint;
	}
}
