/*
 * Backs the latest-alerts feed with LastAlertsVO items parsed from JSON. addItemsLastPosition
 * appends further pages and refreshes the list. getView shows the alert image over a loading
 * background, colours the vote buttons from the user's own vote flags, and attaches instances of
 * the inner onClickListener. That listener branches on the clicked view id. It posts
 * Events.updateLikeAlerts on EventBus for votes without changing local data, shares the displayed
 * bitmap, opens the report dialog, or opens the author's profile. It logs a Flurry
 * "Ultimas_Alertas" event for every action that sets a label.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.LastAlertsVO;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.minotix.canalclima.util.createAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adaptador para el listado de las últimas alertas
 * 
 */

public class ListAlertLastAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<LastAlertsVO> mDataSource;
	Activity activity;
	ShowProgress dialog;
	AsyncHttpClient client;
	ServicesUrl services;

	/**
	 * Flag values compared with getYoDeAcuerdo and getYoDesAcuerdo: 1 means the user has cast that
	 * vote and 0 means they have not.
	 */
	final int DE_ACUERDO = 1;
	final int DES_ACUERDO = 0;

	public ListAlertLastAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		mDataSource = new ArrayList<LastAlertsVO>();
		client = new AsyncHttpClient();
		dialog = new ShowProgress(activity);
		services = new ServicesUrl(activity);
		// Entries that fail to parse are skipped, as they are in addItemsLastPosition.
		for (int i = 0; i < array.length(); i++) {
			try {
				LastAlertsVO alert = LastAlertsVO.setJsonParse(array
						.getJSONObject(i));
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
	public LastAlertsVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final LastAlertsVO alert = getItem(pos);
		// The holder is final because the Picasso callback below captures it.
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_list_last_alerts, parent,
					false);
			holder = new ViewHolder();
			holder.imgAlert = (ImageView) view.findViewById(R.id.img_alert);
			holder.labNameBy = (TextView) view.findViewById(R.id.lab_username);
			holder.imgDeacuerdo = (ImageView) view
					.findViewById(R.id.img_deacuerdo);
			holder.imgDesacuerdo = (ImageView) view
					.findViewById(R.id.img_desacuerdo);
			holder.imgShare = (ImageView) view.findViewById(R.id.img_share);
			holder.imgOption = (ImageView) view.findViewById(R.id.img_option);
			holder.progressDialog = (ProgressBar) view
					.findViewById(R.id.progress_image);
			holder.labCountLike = (TextView) view
					.findViewById(R.id.lab_count_like);
			holder.labCountDisLike = (TextView) view
					.findViewById(R.id.lab_count_dislike);
			holder.fecha = (TextView) view.findViewById(R.id.textofecha);
			holder.imgBackGround = (ImageView) view
					.findViewById(R.id.img_background);
			holder.linearUsername = (LinearLayout) view
					.findViewById(R.id.linear_username);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each vote button uses its plain image unless its own flag equals 1. For example,
		// yoDeAcuerdo=1 and yoDesAcuerdo=0 show the active like image and the plain dislike image.
		int imageLike = R.drawable.btn_like;
		int imageNoLike = R.drawable.btn_no_like;
		int sizeImg = Util.getSizeWidthDisplay(activity);
		if (alert.getYoDeAcuerdo() == DE_ACUERDO) {
			imageLike = R.drawable.btn_like_act;
		}
		if (alert.getYoDesAcuerdo() == DE_ACUERDO) {
			imageNoLike = R.drawable.btn_no_like_act;
		}
		holder.imgDeacuerdo.setImageResource(imageLike);
		holder.imgDesacuerdo.setImageResource(imageNoLike);
		// The background gets the loading image at the same square size, a side equal to the
		// display width, as the alert image drawn over it.
		Picasso.with(activity).load(R.drawable.img_cargando)
				.resize(sizeImg, sizeImg).into(holder.imgBackGround);
		// On success the progress bar is hidden and the image shown. onError does nothing, so the
		// progress bar stays visible when loading fails.
		Picasso.with(activity).load(alert.getImagenAlerta())
				.resize(sizeImg, sizeImg).into(holder.imgAlert, new Callback() {
							@Override
							public void onSuccess() {
								holder.progressDialog.setVisibility(View.GONE);
								holder.imgAlert.setVisibility(View.VISIBLE);
							}
							@Override
							public void onError() {
							}
						});
		holder.labNameBy.setText(alert.getUsername());
		holder.labCountLike.setText(String.valueOf(alert.getDeacuerdo()));
		holder.labCountDisLike.setText(String.valueOf(alert.getDesacuerdo()));
		holder.fecha.setSelected(true);
		holder.labNameBy.setSelected(true);
		holder.fecha.setText(String.valueOf(alert.getFecha()));
		// Each constructor passes only what its case needs: the vote buttons get the position,
		// share gets the image view whose bitmap it sends, and the option and username views get
		// only the alert.
		holder.imgDeacuerdo.setOnClickListener(new onClickListener(
				alert, pos));
		holder.imgDesacuerdo.setOnClickListener(new onClickListener(
				alert, pos));
		holder.imgShare.setOnClickListener(new onClickListener(
				alert, holder.imgAlert));
		
		holder.imgOption.setOnClickListener(new onClickListener(alert));
		holder.linearUsername.setOnClickListener(new onClickListener(alert));
		return view;
	}

	/**
	 * Parsed items are appended after the existing ones, and notifyDataSetChanged makes the list
	 * pick up the new count.
	 */
	public void addItemsLastPosition(JSONArray jsonLastAlerts) {
		for (int i = 0; i < jsonLastAlerts.length(); i++) {
			try {
				LastAlertsVO alert = LastAlertsVO.setJsonParse(jsonLastAlerts
						.getJSONObject(i));
				mDataSource.add(alert);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * One class serves all row buttons and dispatches on the clicked view's id. Fields a
	 * constructor does not set stay at their defaults, pos 0 and imageView null, and only the
	 * cases that receive them read them.
	 */
	public class onClickListener implements View.OnClickListener {
		LastAlertsVO alert;
		ImageView imageView;
		int pos;
		
		public onClickListener(LastAlertsVO alertTemp, int pos) {
			this.alert = alertTemp;
			this.pos = pos;
		}
		
		public onClickListener(LastAlertsVO alertTemp, ImageView img) {
			imageView = img;
			alert = alertTemp;
		}
		
		public onClickListener(LastAlertsVO alertTemp) {
			this.alert = alertTemp;
		}
		
		@Override
		public void onClick(View item) {
			Map<String, String> paramsEvent = new HashMap<String, String>();
			Events.updateLikeAlerts updateAlerts = new Events.updateLikeAlerts();
			// An empty label means no analytics event. The option case never sets one, so reports
			// are not logged here.
			String alertFrurry = "";
			switch (item.getId()) {
			// A like is posted only when the user has not already liked. From a dislike, isFirst
			// is false because the vote is switched; with no vote, isFirst is true. If the alert
			// is already liked, no event is posted and nothing is logged.
			case R.id.img_deacuerdo:
				if (alert.getYoDeAcuerdo() == DES_ACUERDO
						&& alert.getYoDesAcuerdo() == DE_ACUERDO) {
					updateAlerts.deAcuerdo = 1;
					updateAlerts.desAcuerdo = 0;
					updateAlerts.pos = pos;
					updateAlerts.isLike = true;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = false;
					alertFrurry = "de_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				} else if (alert.getYoDeAcuerdo() == DES_ACUERDO
						&& alert.getYoDesAcuerdo() == DES_ACUERDO) {
					updateAlerts.deAcuerdo = 1;
					updateAlerts.desAcuerdo = 0;
					updateAlerts.pos = pos;
					updateAlerts.isLike = true;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = true;
					alertFrurry = "de_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				}
				break;
			// This mirrors the like case: a dislike is posted only when the user has not already
			// disliked, and isFirst marks whether a like is being replaced.
			case R.id.img_desacuerdo:
				if (alert.getYoDeAcuerdo() == DE_ACUERDO
						&& alert.getYoDesAcuerdo() == DES_ACUERDO) {
					updateAlerts.deAcuerdo = 0;
					updateAlerts.desAcuerdo = 1;
					updateAlerts.pos = pos;
					updateAlerts.isLike = false;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = false;
					alertFrurry = "des_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				} else if (alert.getYoDeAcuerdo() == DES_ACUERDO
						&& alert.getYoDesAcuerdo() == DES_ACUERDO) {
					updateAlerts.deAcuerdo = 0;
					updateAlerts.desAcuerdo = 1;
					updateAlerts.pos = pos;
					updateAlerts.isLike = false;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = true;
					alertFrurry = "des_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				}
				break;
			case R.id.img_share:
				// The shared image comes from the bitmap shown in the row's ImageView. A null Uri
				// skips sharing, but the share action is still logged.
				Uri bmpUri = Util.getLocalBitmapUri(imageView);
				if (bmpUri != null) {
					Util.shareAlert(activity, bmpUri, alert.getTipo());
				}
				alertFrurry = "compartir";
				break;
			case R.id.img_option:
				// The report dialog receives the coordinates as strings together with the alert
				// id.
				createAlertDialog.dialogReport(activity, String.valueOf(alert.getLatitud()), String.valueOf(alert.getLongitud()), alert.getId());
				break;
			case R.id.linear_username:
				alertFrurry = "Perfil Amigo";
				Bundle extra = new Bundle();
				// The author's uid is passed under the "UID_friend" key to the friend profile
				// screen.
				extra.putString("UID_friend", alert.getUid());
				IntentHelper.goToProfileFriendActivity(activity, extra);
				break;
			}
			if(!alertFrurry.isEmpty()){
				paramsEvent.put("alerta", alertFrurry);
				FlurryAgent.logEvent("Ultimas_Alertas", paramsEvent);
			}
		}
	}

	private static class ViewHolder {
		ImageView imgAlert;
		TextView labCountLike;
		TextView labCountDisLike;
		TextView labNameBy;
		ImageView imgDeacuerdo;
		ImageView imgDesacuerdo;
		ImageView imgShare;
		ImageView imgOption;
		ProgressBar progressDialog;
		TextView fecha;
		ImageView imgBackGround;
		LinearLayout linearUsername;
	}

}
