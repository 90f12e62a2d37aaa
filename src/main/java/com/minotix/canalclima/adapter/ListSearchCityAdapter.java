/*
 * Shows city search results built from a JSON array, each row with name, state, country and a star
 * whose picture follows the city's favorite flag. Tapping the star does not change the row; it
 * posts an updateFavoriteCity event on the default EventBus, and whatever subscribes to that event
 * makes the change.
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
import com.minotix.canalclima.VO.SearchCityVO;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.util.CanalClimaParseList;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;

public class ListSearchCityAdapter extends BaseAdapter{

	Activity activity;
	LayoutInflater inflater;
	List<SearchCityVO> mDataSource;
	
	public ListSearchCityAdapter(Activity act, JSONArray jArray) {
		activity = act;
		inflater = LayoutInflater.from(act);
		// Parsing is delegated to CanalClimaParseList, so that class decides how bad entries are
		// handled.
		mDataSource = CanalClimaParseList.listSearchCity(jArray);
	}
	
	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public SearchCityVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final SearchCityVO city = getItem(pos);
		ViewHolder holder = null;
		if(view == null){
			view = inflater.inflate(R.layout.item_list_search_city, parent, false);
			holder = new ViewHolder();
			holder.labNameCity = (TextView)view.findViewById(R.id.lab_city);
			holder.labNameState = (TextView)view.findViewById(R.id.lab_state);
			holder.labCountry = (TextView)view.findViewById(R.id.lab_country);
			holder.imgFavorite = (ImageView)view.findViewById(R.id.img_favorite);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();
		// A favorite value of exactly 1 selects btn_favorito1, and any other value, such as 0,
		// selects btn_favorito.
		int fav = city.getFavorite() == 1 ? R.drawable.btn_favorito1 : R.drawable.btn_favorito;
		holder.imgFavorite.setImageResource(fav);
		holder.labNameCity.setText(city.getNombre());
		holder.labNameState.setText(city.getDepartamento());
		holder.labCountry.setText(city.getPais());
		holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event always carries favorite = 1 and from = false. ListSearchCityDBAdapter
				// posts the same event with from = true. pos is the row position at the time the
				// row was bound.
				Events.updateFavoriteCity event = new Events.updateFavoriteCity();
				event.city = city;
				event.pos = pos;
				event.favorite = 1;
				event.from = false;
				EventBus.getDefault().post(event);
			}
		});
		return view;
	}
	
	private class ViewHolder{
		TextView labNameCity, labNameState, labCountry;
		ImageView imgFavorite;
	}

}
