/*
 * Parses a JSON array into TypeAlertVO items and shows each one as a list row with a text label
 * and an image loaded through Picasso. The constructor parses every element once, up front.
 * getView then reads only the parsed list and reuses row views through a ViewHolder kept in each
 * row's tag.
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
import com.minotix.canalclima.VO.TypeAlertVO;
import com.minotix.canalclima.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuRightAdapter extends BaseAdapter{
	
	Activity activity;
	List<TypeAlertVO>mDataSource;
	LayoutInflater inflater;
	
	public MenuRightAdapter(Activity activity,JSONArray jArray) {
		this.activity=activity;
		inflater= LayoutInflater.from(activity);
		mDataSource= new ArrayList<TypeAlertVO>();
		
		for (int i = 0; i < jArray.length(); i++) {
			try {				
				// An element that fails to parse is logged and skipped. getCount can then be
				// smaller than jArray.length(), and positions count only the items that were kept.
				TypeAlertVO type=TypeAlertVO.setDataJsonParse(jArray.getJSONObject(i));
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
	public TypeAlertVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		TypeAlertVO type=getItem(pos);
		
		// Only a newly inflated row gets a holder. A recycled row already carries one in its tag,
		// and the getTag read below serves both cases.
		if(view == null){
			view=inflater.inflate(R.layout.item_menu_right, parent,false);
			ViewHolder holder= new ViewHolder();
			holder.labItem=(TextView)view.findViewById(R.id.lab_item);
			holder.imgIco=(ImageView)view.findViewById(R.id.img_item);
			view.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)view.getTag();
		
		// The target size is recomputed on every bind from the activity and the constant 102, and
		// every row uses the same size.
		int width= Util.getWidthTypeAlert(activity, 102);
		int height=Util.getHeightTypeAlert(activity, 102);
		
		Picasso.with(activity).load(type.getImagen()).resize(width, height).into(holder.imgIco);
		holder.labItem.setText(type.getTipo());
		return view;
	}

	private static class ViewHolder{
		TextView labItem;
		ImageView imgIco;		
	}
}
