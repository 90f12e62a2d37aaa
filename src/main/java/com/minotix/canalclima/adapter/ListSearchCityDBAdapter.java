/*
 * Lists stored cities with name, state and country, each with a delete button. Deleting removes
 * the entry from the local list first and then posts an updateFavoriteCity event so subscribers
 * can act on the removal.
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

import de.greenrobot.event.EventBus;

import java.util.List;

public class ListSearchCityDBAdapter extends BaseAdapter{

	Activity activity;
	LayoutInflater inflater;
	List<SearchCityVO> mDataSource;
	
	public ListSearchCityDBAdapter(Activity act, List<SearchCityVO> data) {
		activity = act;
		inflater = LayoutInflater.from(act);
		// The caller's list is kept by reference, so deleteItem also removes the entry from the
		// caller's list.
		mDataSource = data;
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
			view = inflater.inflate(R.layout.item_list_search_city_db, parent, false);
			holder = new ViewHolder();
			holder.labNameCity = (TextView)view.findViewById(R.id.lab_city);
			holder.labNameState = (TextView)view.findViewById(R.id.lab_state);
			holder.labCountry = (TextView)view.findViewById(R.id.lab_country);
			holder.imgDelete = (ImageView)view.findViewById(R.id.img_delete);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();
		holder.labNameCity.setText(city.getNombre());
		holder.labNameState.setText(city.getDepartamento());
		holder.labCountry.setText(city.getPais());
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is removed first. The event still carries the city and the old position
				// captured when the row was bound, and from = true marks it as coming from this
				// list.
				deleteItem(pos);
				
				Events.updateFavoriteCity event = new Events.updateFavoriteCity();
				event.city = city;
				event.pos = pos;
				event.favorite = 1;
				event.from = true;
				EventBus.getDefault().post(event);
			}
		});
		return view;
	}
	
	/**
	 * remove(int) shifts later entries down one place, and notifyDataSetChanged rebinds the
	 * visible rows so their listeners capture the new positions.
	 */
	private void deleteItem(int pos){
		mDataSource.remove(pos);
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView labNameCity, labNameState, labCountry;
		ImageView imgDelete;
	}

}
