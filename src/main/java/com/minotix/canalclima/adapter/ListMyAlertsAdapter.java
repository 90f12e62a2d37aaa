/*
 * Turns a JSON array of alerts into rows. Each row shows the alert image over a loading picture,
 * with buttons to delete, share or open navigation. getView binds each row and gives every button
 * an OnClickItemMyAlert, which acts on the id of the clicked view. Deleting goes through
 * dialogDeleteAlert and then deleteAlert, and only a successful server reply removes the entry
 * from mDataSource and refreshes the list.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMyAlertsAdapter extends BaseAdapter{

	Activity activity;
	LayoutInflater inflater;
	List<AlertMapVO> mDataSource;
	/**
	 * Progress indicator for the delete request; deleteAlert replaces it with a new instance
	 * before each request, and the request callbacks hide it.
	 */
	ShowProgress dialog;
	ServicesUrl servicesUrl;
	
	public ListMyAlertsAdapter(Activity act, JSONArray jArray) {
		activity = act;
		inflater = LayoutInflater.from(act);
		dialog = new ShowProgress(act);
		servicesUrl = new ServicesUrl(act);
		mDataSource = new ArrayList<AlertMapVO>();
		// An entry that throws JSONException is logged and skipped, so mDataSource can be shorter
		// than jArray and positions need not match array indexes.
		for(int i=0; i < jArray.length(); i++){
			try {
				AlertMapVO itemVO = AlertMapVO.getJsonParse(jArray.getJSONObject(i));
				mDataSource.add(itemVO);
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
		// The id is the row position, not the alert id, so removing an entry shifts the ids of the
		// rows after it.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		final AlertMapVO alert = getItem(pos);
		ViewHolder holder = null;
		if(view == null){
			view = inflater.inflate(R.layout.item_list_my_alerts, null, false);
			holder = new ViewHolder();
			holder.imgAlert = (ImageView)view.findViewById(R.id.img_alert);
			holder.imgBackGround = (ImageView)view.findViewById(R.id.img_background);
			holder.dialog  = (ProgressBar)view.findViewById(R.id.progress_image);
			holder.imgOption = (ImageView)view.findViewById(R.id.img_option);
			holder.imgShare = (ImageView)view.findViewById(R.id.img_share);
			holder.imgWaze = (ImageView)view.findViewById(R.id.img_waze);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();
		// Both images are resized to the same square, whose side is the value from
		// Util.getSizeWidthDisplay, so the placeholder and the alert image cover the same area.
		int size = Util.getSizeWidthDisplay(activity);
		Picasso.with(activity).load(R.drawable.img_cargando)
		.resize(size, size).into(holder.imgBackGround);
		
		// The anonymous Callback needs a final copy of the holder. The progress bar is hidden on
		// success and on error, so a failing image load does not leave it showing.
		final ViewHolder viewHolder = holder;
		Picasso.with(activity).load(alert.getImagenAlerta())
		.resize(size, size)
		.into(holder.imgAlert, new Callback() {
			
			@Override
			public void onSuccess() {
				viewHolder.dialog.setVisibility(View.GONE);
			}
			
			@Override
			public void onError() {
				viewHolder.dialog.setVisibility(View.GONE);
			}
		});
		
		// The option and Waze listeners carry the position; the share listener carries the alert
		// ImageView instead, so it can share the picture already shown.
		holder.imgOption.setOnClickListener(new OnClickItemMyAlert(alert, pos));
		holder.imgShare.setOnClickListener(new OnClickItemMyAlert(alert, holder.imgAlert));
		holder.imgWaze.setOnClickListener(new OnClickItemMyAlert(alert, pos));
		
		return view;
	}
	
	/**
	 * Each instance serves one button, and only the fields its constructor sets are meaningful:
	 * pos stays 0 for the share listener and imageView stays null for the other two.
	 */
	private class OnClickItemMyAlert implements View.OnClickListener{

		AlertMapVO alert;
		int pos;
		ImageView imageView;
		public OnClickItemMyAlert(AlertMapVO alertMapVO, int pos) {
			this.alert = alertMapVO;
			this.pos = pos;
		}
		
		public OnClickItemMyAlert(AlertMapVO alertMapVO, ImageView imageView) {
			this.alert = alertMapVO;
			this.imageView = imageView;
		}
		
		@Override
		public void onClick(View item) {
			switch (item.getId()) {
			case R.id.img_option:
				dialogDeleteAlert(activity, alert.getId(), pos);
				break;
			case R.id.img_waze:
				Util.goToWaze(activity, alert.getLatitud()+"", alert.getLongitud()+"");
				break;
			case R.id.img_share:
				// Sharing is skipped when Util returns no URI for the shown image.
				Uri bmpUri = Util.getLocalBitmapUri(imageView);
				if(bmpUri != null) {
		        	Util.shareAlert(activity, bmpUri, alert.getTipo());
		        }
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Shows a full-screen, cancelable confirmation dialog. Only the delete button starts the
	 * server call, and it dismisses the dialog first.
	 */
	public void dialogDeleteAlert(Activity acty, final String idAlert, final int pos) {
		final Dialog dialog = new Dialog(acty, R.style.ThemeTransparent);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_menu_delete);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		Button btnDelete = (Button) dialog.findViewById(R.id.btn_delete);
		Button buttonCancel = (Button) dialog.findViewById(R.id.btn_cancel);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				deleteAlert(idAlert, pos);
				
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends the delete as a GET to the URL ServicesUrl builds for idAlert. On success the entry at
	 * pos is removed and the list redrawn. On failure the list stays as it was and an Error toast
	 * appears. The progress dialog is hidden in both cases.
	 */
	private void deleteAlert(String idAlert, final int pos){
		dialog = new ShowProgress(activity);
		dialog.showDialog();
		String url = servicesUrl.getUrlDelete(idAlert);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(JSONObject objResponse) {
				mDataSource.remove(pos);
				notifyDataSetChanged();
				dialog.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				dialog.hideDialog();
				Util.toast(activity, "Error");
			}
		});
	}
	
	private static class ViewHolder{
		ImageView imgAlert, imgBackGround, imgOption, imgShare, imgWaze;
		ProgressBar dialog;
	}

}
