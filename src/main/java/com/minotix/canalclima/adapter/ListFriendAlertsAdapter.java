/*
 * Shows a list of map alerts as image rows with share and Waze buttons. The constructor parses the
 * JSON array into AlertMapVO items, logging and skipping any entry that fails. getView binds
 * recycled rows through a ViewHolder and loads a placeholder and the alert image, each as a square
 * as wide as the display. It then attaches one listener per button that acts on the row's alert.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListFriendAlertsAdapter extends BaseAdapter{

	Activity activity;
	LayoutInflater inflater;
	List<AlertMapVO> mDataSource;
	ShowProgress dialog;
	ServicesUrl servicesUrl;
	
	public ListFriendAlertsAdapter(Activity activity, JSONArray jArray){
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.dialog = new ShowProgress(activity);
		this.servicesUrl = new ServicesUrl(activity);
		mDataSource = new ArrayList<AlertMapVO>();
		AlertMapVO alert;
		for (int i = 0; i < jArray.length(); i++) {
			try {
				alert = AlertMapVO.getJsonParse(jArray.getJSONObject(i));
				mDataSource.add(alert);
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
	public AlertMapVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		AlertMapVO alert = getItem(pos);
		final ViewHolder holder; 
		if(convertView == null){
			// Inflated with no parent, so the layout root's layout_ attributes are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.item_list_friend_alerts, null, false);
			
			holder = new ViewHolder();
			holder.imgAlert = (ImageView) convertView.findViewById(R.id.img_alert);
			holder.imgBackGround = (ImageView) convertView.findViewById(R.id.img_background);
			holder.dialog = (ProgressBar) convertView.findViewById(R.id.progress_image);
			holder.imgShare = (ImageView) convertView.findViewById(R.id.img_share);
			holder.imgWaze = (ImageView) convertView.findViewById(R.id.img_waze);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both images use the display width for width and height, so they come out square.
		int size = Util.getSizeWidthDisplay(activity);
		Picasso.with(activity).load(R.drawable.img_cargando).resize(size, size).into(holder.imgBackGround);
		// The progress bar is hidden whether the load succeeds or fails, so a failed image does
		// not leave it spinning.
		Picasso.with(activity).load(alert.getImagenAlerta()).resize(size, size).into(holder.imgAlert, new Callback() {
			@Override
			public void onSuccess() {
				holder.dialog.setVisibility(View.GONE);
			}
			@Override
			public void onError() {
				holder.dialog.setVisibility(View.GONE);
			}
		});
		
		// A new listener is attached on each bind so a recycled row acts on its current alert.
		holder.imgShare.setOnClickListener(new OnClickItemMyAlert(alert));
		holder.imgWaze.setOnClickListener(new OnClickItemMyAlert(alert));
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView imgAlert;
		ImageView imgBackGround;
		ProgressBar dialog;
		ImageView imgShare;
		ImageView imgWaze;
	}
	
	private class OnClickItemMyAlert implements View.OnClickListener{
		
		AlertMapVO alert;
		public OnClickItemMyAlert(AlertMapVO alert) {
			this.alert = alert;
		}
		@Override
		public void onClick(View item) {
			// The clicked view's id picks the action; any other id does nothing.
			switch (item.getId()) {

			case R.id.img_share:								
				// The shared text is the same value Picasso loads as the alert image.
				String yourShareText = alert.getImagenAlerta();
				Util.shareInfo(yourShareText, activity);			
			    break;

			case R.id.img_waze:
				// Coordinates are turned into strings by concatenating them onto an empty string.
				Util.goToWaze(activity, ""+alert.getLatitud(), ""+alert.getLongitud());
				break;		
			}
		}

	}


}
