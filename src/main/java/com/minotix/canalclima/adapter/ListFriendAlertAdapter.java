/*
 * Shows a list of recent alerts, each row with the alert image, its author, agree and disagree
 * counts, and action buttons. The constructor parses the JSON array into LastAlertsVO items once.
 * getView binds a recycled row through a ViewHolder and attaches new click listeners that carry
 * the row's alert and position. An agree or disagree tap does not change the list itself: it posts
 * an Events.updateLikeAlerts on the default EventBus, so a subscriber can send the vote and
 * refresh the row at that position. Share, profile and vote taps are also logged to Flurry under
 * "Ultimas_Alertas".
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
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

public class ListFriendAlertAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<LastAlertsVO> mDataSource;
	Activity activity;
	AsyncHttpClient client;
	ShowProgress dialog;
	ServicesUrl services;
	/**
	 * Used as plain 1 and 0 values for the agree and disagree flags in posted events, in both vote
	 * directions.
	 */
	final int DE_ACUERDO = 1;
	final int DES_ACUERDO = 0;
	
	public ListFriendAlertAdapter(Activity activity, JSONArray jArray) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		mDataSource = new ArrayList<LastAlertsVO>();
		client = new AsyncHttpClient();
		this.dialog = new ShowProgress(activity);
		this.services = new ServicesUrl(activity);
		LastAlertsVO alert;
		// Entries that fail to parse are logged and skipped, so the list can be shorter than the
		// array and list positions then stop matching array indexes.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				alert = LastAlertsVO.setJsonParse(jArray.getJSONObject(i));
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
	public View getView(final int pos, View convertView, ViewGroup parent) {

		LastAlertsVO alert = getItem(pos);
		final ViewHolder holder;
		// Row views are inflated and looked up only once; recycled rows reuse the holder stored in
		// the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_last_alerts,
					parent, false);

			holder = new ViewHolder();
			holder.imgAlert = (ImageView) convertView
					.findViewById(R.id.img_alert);
			holder.labNameBy = (TextView) convertView
					.findViewById(R.id.lab_username);
			holder.imgDeacuerdo = (ImageView) convertView
					.findViewById(R.id.img_deacuerdo);
			holder.imgDesacuerdo = (ImageView) convertView
					.findViewById(R.id.img_desacuerdo);
			holder.imgShare = (ImageView) convertView
					.findViewById(R.id.img_share);
			holder.imgOption = (ImageView) convertView
					.findViewById(R.id.img_option);
			holder.progressDialog = (ProgressBar) convertView
					.findViewById(R.id.progress_image);
			holder.labCountLike = (TextView) convertView
					.findViewById(R.id.lab_count_like);
			holder.labCountDisLike = (TextView) convertView
					.findViewById(R.id.lab_count_dislike);
			holder.imgBackGround = (ImageView) convertView
					.findViewById(R.id.img_background);
			holder.linearUsername = (LinearLayout) convertView
					.findViewById(R.id.linear_username);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int imgDeacuerdo;
		// A flag of 1 means the current user has already voted that way and selects the active
		// icon; any other value shows the plain one.
		if (alert.getYoDeAcuerdo() == 1) {
			imgDeacuerdo = R.drawable.btn_like_act;
		} else {
			imgDeacuerdo = R.drawable.btn_like;
		}

		int imgDesacuerdo;
		if (alert.getYoDesAcuerdo() == 1) {
			imgDesacuerdo = R.drawable.btn_no_like_act;
		} else {
			imgDesacuerdo = R.drawable.btn_no_like;
		}

		holder.imgDeacuerdo.setImageResource(imgDeacuerdo);
		holder.imgDesacuerdo.setImageResource(imgDesacuerdo);
		// A loading placeholder, resized to 640 by 640, fills the background view behind the alert
		// image.
		Picasso.with(activity).load(R.drawable.img_cargando)
				.resize(640, 640).into(holder.imgBackGround);

		// When the alert image loads, the progress bar is hidden and the image shown; on error
		// both are left as they are.
		Picasso.with(activity).load(alert.getImagenAlerta())
				.into(holder.imgAlert, new Callback() {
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
		// Counts are concatenated onto an empty string so setText gets text rather than an int,
		// which it would treat as a resource id.
		holder.labCountLike.setText("" + alert.getDeacuerdo());
		holder.labCountDisLike.setText("" + alert.getDesacuerdo());
		
		// Envio la posicion para actulizar con evento //
		holder.imgDeacuerdo.setOnClickListener(new onClickListener(alert, pos));
		holder.imgDesacuerdo
				.setOnClickListener(new onClickListener(alert, pos));
		holder.imgShare.setOnClickListener(new onClickListener(alert));
		holder.imgOption.setOnClickListener(new onClickListener(alert));
		holder.linearUsername.setOnClickListener(new onClickListener(alert));

		return convertView;
	}

	/**
	 * One listener type serves all five buttons and picks its action from the clicked view's id.
	 */
	public class onClickListener implements View.OnClickListener {

		int pos ;
		LastAlertsVO alert;
		
		/**
		 * Used for buttons that do not need the position; pos then stays 0 and is not read by
		 * those branches.
		 */
		public onClickListener(LastAlertsVO alert){
			this.alert = alert;
		};
		public onClickListener(LastAlertsVO alert, int pos) {
			this.alert = alert;
			this.pos = pos;
		}
		@Override
		public void onClick(View item) {
			Map<String, String> paramsEvent = new HashMap<String, String>();
			String alertFrurry = "";
			Events.updateLikeAlerts updateAlerts = new Events.updateLikeAlerts();
			switch (item.getId()) {
			
			case R.id.img_share:
				String yourShareText = alert.getImagenAlerta();
				Util.shareInfo(yourShareText, activity);
				alertFrurry = "compartir";
				break;

			case R.id.img_deacuerdo:
				// 1:true // 0:false //
				// Si habia dado desacuerdo se cambia a de acuerdo //
				if (alert.getYoDeAcuerdo() == 0 && alert.getYoDesAcuerdo() == 1) {
					updateAlerts.deAcuerdo = DE_ACUERDO;
					updateAlerts.desAcuerdo = DES_ACUERDO;
					updateAlerts.pos = pos;
					updateAlerts.isLike = true;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = false;
					alertFrurry = "de_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				} else if (alert.getYoDeAcuerdo() == 0
						&& alert.getYoDesAcuerdo() == 0) {
					updateAlerts.deAcuerdo = DE_ACUERDO;
					updateAlerts.desAcuerdo = DES_ACUERDO;
					updateAlerts.pos = pos;
					updateAlerts.isLike = true;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = true;
					alertFrurry = "de_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				}
				break;

			case R.id.img_desacuerdo:
				// Si habia dado de acuerdo se cambia a desacuerdo //
				if (alert.getYoDeAcuerdo() == 1 && alert.getYoDesAcuerdo() == 0) {
					// The constants are swapped here so the event carries deAcuerdo 0 and
					// desAcuerdo 1.
					updateAlerts.deAcuerdo = DES_ACUERDO;
					updateAlerts.desAcuerdo = DE_ACUERDO;
					updateAlerts.pos = pos;
					updateAlerts.isLike = false;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = false;
					alertFrurry = "des_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				} else if (alert.getYoDeAcuerdo() == 0
						&& alert.getYoDesAcuerdo() == 0) {
					// No prior vote gives the same values with isFirst true; an existing disagree
					// vote posts nothing.
					updateAlerts.deAcuerdo = DES_ACUERDO;
					updateAlerts.desAcuerdo = DE_ACUERDO;
					updateAlerts.pos = pos;
					updateAlerts.isLike = false;
					updateAlerts.idAlert = alert.getId();
					updateAlerts.isFirst = true;
					alertFrurry = "des_acuerdo";
					EventBus.getDefault().post(updateAlerts);
				}
				break;
			case R.id.linear_username:
				alertFrurry = "Perfil Amigo";
				Bundle extras = new Bundle();
				// The profile screen receives the friend's uid under the "UID_friend" key.
				extras.putString("UID_friend", alert.getUid());
				IntentHelper.goToProfileFriendActivity(activity, extras);
				break;
			// Opening the report dialog leaves alertFrurry empty, so it is not logged; the
			// coordinates are passed as strings.
			case R.id.img_option:
				// Se instancia y muestra el dialogo para reportar //
				createAlertDialog.dialogReport(activity, "" + alert.getLatitud(), ""
						+ alert.getLongitud(), alert.getId());
				break;
			}
			// Only taps that set a label are logged, so the report option and a vote that posts
			// nothing are skipped.
			if(!alertFrurry.isEmpty()){
				paramsEvent.put("alerta", alertFrurry);
				FlurryAgent.logEvent("Ultimas_Alertas", paramsEvent);
			}
		}
	}

	private static class ViewHolder {
		ImageView imgAlert;
		TextView labNameBy;
		ImageView imgDeacuerdo;
		ImageView imgDesacuerdo;
		ImageView imgShare;
		ImageView imgOption;
		ProgressBar progressDialog;
		TextView labCountLike;
		TextView labCountDisLike;
		ImageView imgBackGround;
		LinearLayout linearUsername;
	}

}
