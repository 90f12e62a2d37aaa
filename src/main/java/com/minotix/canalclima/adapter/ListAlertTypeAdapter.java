/*
 * Lists alert types parsed from a JSON array into AlertTypeVO items. Each row shows the type's
 * image, loaded with Picasso as a square, and its subtype text. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.minotix.canalclima.VO.AlertTypeVO;
import com.minotix.canalclima.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListAlertTypeAdapter extends BaseAdapter{
	LayoutInflater inflater;
	List<AlertTypeVO>mDataSource;
	Activity activity;
	
	public ListAlertTypeAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		mDataSource = new ArrayList<AlertTypeVO>();
		// Objects that fail to parse are logged and left out, which shifts the positions of all
		// later entries.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				AlertTypeVO type = AlertTypeVO.setDataJsonParse(jArray.getJSONObject(i));
				mDataSource.add(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public AlertTypeVO getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlertTypeVO type = getItem(position);
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_list_alert_type, parent, false);
			holder = new ViewHolder();
			holder.imgAlertType = (ImageView) convertView.findViewById(R.id.img_alert_type);
			holder.labAlertType = (TextView) convertView.findViewById(R.id.lab_alert_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A single computed height serves as both width and height, so the image is resized to a
		// square.
		int heightImg = Util.getHeightTypeAlert(activity, 102);
		
		Picasso.with(activity).load(type.getImagen()).resize(heightImg, heightImg).into(holder.imgAlertType);
		
		holder.labAlertType.setText(type.getSubtipo());
		return convertView;
	}
	
	private class ViewHolder{
		ImageView imgAlertType;
		TextView labAlertType;
	}
}
