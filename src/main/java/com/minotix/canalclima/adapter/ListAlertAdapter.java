/*
 * Turns a JSON array of alerts into list rows. The constructor parses each JSON object into an
 * AlertMapVO once, and getView then fills recycled row views through a ViewHolder and loads the
 * pin image with Picasso. Each row gets two click handlers. The share icon passes the alert image
 * URL as text to Util.shareInfo. Tapping the content area stores the image in the shared Singleton
 * and writes the alert's fields into shared preferences before opening the detail screen.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Singleton;
import com.minotix.canalclima.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adaptador para el listado de alertas
 *
 */

public class ListAlertAdapter extends BaseAdapter{
	LayoutInflater inflater; 
	List<AlertMapVO> mDataSource;
	Activity mContext;
	/**
	 * Process-wide Singleton instance; a content click sets its photo to the tapped alert's image.
	 */
	Singleton imagen = Singleton.getInstance();
	public ListAlertAdapter(Activity activity, JSONArray array) {
		mContext = activity;
		inflater = LayoutInflater.from(activity);
		mDataSource = new ArrayList<AlertMapVO>();
		// Objects that fail to parse are logged and skipped, so positions index the parsed list,
		// not the JSON array. For example, with 5 objects where index 2 fails, the count is 4 and
		// position 2 shows JSON index 3.
		for (int i = 0; i < array.length(); i++) {
			try {
				AlertMapVO alert = AlertMapVO.getJsonParse(array.getJSONObject(i));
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
		// The row id is just the position, since the alerts carry no numeric id used here.
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final AlertMapVO alert = getItem(pos);
		// A view is inflated and its children looked up only when there is no recycled view, and
		// the holder is stored as the view's tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_list_alert, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.labTipo 		= (TextView) view.findViewById(R.id.lab_tipo);
			holder.labValidate 	= (TextView) view.findViewById(R.id.lab_validate);
			holder.labIntensity = (TextView) view.findViewById(R.id.lab_intensity);
			holder.labSubTipo 	= (TextView) view.findViewById(R.id.lab_subtipo);
			holder.imgShare 	= (ImageView) view.findViewById(R.id.img_share);
			holder.imgPin 		= (ImageView) view.findViewById(R.id.img_pin);
			holder.linearContent= (LinearLayout) view.findViewById(R.id.linear_content);
			holder.linearIntensity = (LinearLayout) view.findViewById(R.id.linear_intensity);
			holder.labUsers 	= (TextView) view.findViewById(R.id.lab_users);
			holder.labCiudad 	= (TextView) view.findViewById(R.id.lab_ciudad);
			view.setTag(holder);
		}
		// The holder is read back from the tag for both fresh and recycled views.
		ViewHolder holder = (ViewHolder) view.getTag();
		int sizeImg = Util.getSizeAlertHome(mContext, 102);
		// The intensity block is hidden for every type except idTipo 6. Both branches are needed
		// because a recycled view keeps the visibility set for its previous row.
		if(alert.getIdTipo() != 6){
			holder.linearIntensity.setVisibility(View.GONE);
		}else{
			holder.linearIntensity.setVisibility(View.VISIBLE);
		}
		int count = alert.getDeacuerdo();
		Resources res = mContext.getResources();
		// The quantity string is chosen by count, and the same count is formatted into it.
		String deacuerdoUsuarios = res.getQuantityString(R.plurals.lab_user_plurals, count, count);
		holder.labTipo.setText(alert.getTipo());
		holder.labSubTipo.setText(alert.getSubtipo());
		holder.labIntensity.setText(alert.getIntensidad());
		holder.labValidate.setText(String.valueOf(count));
		holder.labUsers.setText(deacuerdoUsuarios);
		Picasso.with(mContext).load(alert.getImagenAlerta()).resize(sizeImg, sizeImg).into(holder.imgPin);
		// A new listener is set on every bind and replaces the one left from the row's previous
		// use, so a click always acts on this position's alert.
		holder.imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String yourShareText = alert.getImagenAlerta();
				Util.shareInfo(yourShareText, mContext);
			}
		});
		
		holder.linearContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imagen.setFoto(getItem(pos).getImagenAlerta());
				// Numeric and flag fields are stored as strings via String.valueOf, because the
				// preference map holds only String values.
				Map<String, String> map = new HashMap<String, String>();
				map.put("imagenAlerta", alert.getImagenAlerta());
				map.put("imagenLimpia", alert.getImagenLimpia());
				map.put("latitud",		String.valueOf(alert.getLatitud()));
				map.put("longitud",		String.valueOf(alert.getLongitud()));
				map.put("intensidad",	alert.getIntensidad());
				map.put("deacuerdo",	String.valueOf(alert.getDeacuerdo()));
				map.put("desacuerdo",	String.valueOf(alert.getDesacuerdo()));
				map.put("id",			alert.getId());
				map.put("subtipo",		alert.getSubtipo());
				map.put("tipo",			alert.getTipo());
				map.put("username",		alert.getUsername());
				map.put("idTipo", 		String.valueOf(alert.getIdTipo()));
				map.put("yodeacuerdo",	String.valueOf(alert.getYoDeAcuerdo()));
				map.put("yodesacuerdo",	String.valueOf(alert.getYoDesAcuerdo()));
				// The map is saved before navigating, so the data is written by the time the
				// detail screen starts.
				SharedPreferencesHelper.setInfoAlert(mContext, map);
				IntentHelper.goToDetailAlert(mContext);
			}
		});
		return view;
	}

	private static class ViewHolder {
		TextView labTipo;
		TextView labSubTipo;
		TextView labValidate;
		TextView labIntensity;
		TextView labUsers;
		TextView labCiudad;
		ImageView imgShare;
		ImageView imgPin;
		LinearLayout linearContent;
		LinearLayout linearIntensity;
	}

}
