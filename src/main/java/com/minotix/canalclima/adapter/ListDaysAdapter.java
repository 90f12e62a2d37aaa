/*
 * Shows the daily forecast list: CanalClimaParseList converts the JSON array into DaysClimateVO
 * items. Each row shows the day, a description, the temperature range and an icon loaded with
 * Picasso. updateDataList swaps in newly parsed data without touching the views.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.DaysClimateVO;
import com.minotix.canalclima.util.CanalClimaParseList;
import com.minotix.canalclima.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;

public class ListDaysAdapter extends BaseAdapter{

	LayoutInflater inflater; 
	List<DaysClimateVO> mDataSource;
	Activity activity;
	
	public ListDaysAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// Parsing is delegated entirely to CanalClimaParseList, so its result becomes the
		// adapter's list.
		mDataSource = CanalClimaParseList.listDaysClimate(jArray);
	}
	
	@Override
	public int getCount() {
		return mDataSource.size();
	}
	
	@Override
	public DaysClimateVO getItem(int pos) {
		return mDataSource.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		DaysClimateVO daysClimateVO = getItem(pos);
		ViewHolder holder;
		
		
		// The row is inflated and its views looked up only when no recycled view is passed in.
		if(view == null){
			view = inflater.inflate(R.layout.item_list_days, parent, false);
			holder = new ViewHolder();
			holder.labDescription 	= (TextView) view.findViewById(R.id.lab_description);
			holder.labRagoTemp 		= (TextView) view.findViewById(R.id.lab_rango_temp);
			holder.labDay 			= (TextView) view.findViewById(R.id.lab_day);
			holder.imgIcoDay 		= (ImageView) view.findViewById(R.id.img_icon);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Width and height come from separate Util helpers, so unlike the type list the icon need
		// not be square.
		int widthImg 	= Util.getWidthTypeAlert(activity, 102);
		int heightImg 	= Util.getHeightTypeAlert(activity, 102);
		holder.labDay.setText(daysClimateVO.getDia());
		holder.labDescription.setText(daysClimateVO.getDescription());
		holder.labRagoTemp.setText(daysClimateVO.getRango_temp());
		Picasso.with(activity).load(daysClimateVO.getImagen()).resize(widthImg, heightImg).into(holder.imgIcoDay);
		return view;
	}
	
	
	/**
	 * The list is replaced but no change notification is sent. A caller that wants the rows
	 * redrawn must call notifyDataSetChanged afterwards.
	 */
	public void updateDataList(JSONArray jArray){
		mDataSource = CanalClimaParseList.listDaysClimate(jArray);
	}
	
	private class ViewHolder{
		TextView labDescription;
		TextView labRagoTemp;
		TextView labDay;
		ImageView imgIcoDay;
		
	}
	
}
