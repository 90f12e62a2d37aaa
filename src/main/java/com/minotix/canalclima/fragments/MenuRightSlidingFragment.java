/*
 * Right sliding menu listing the alert types from the JSON array given to the constructor. Tapping
 * a row hides the check on the previously tapped row and shows a check on the new one. It then
 * posts Events.updateListType on the default EventBus, carrying the type's id, subtype count,
 * name, row view and intensity flag. The no-argument constructor leaves jArray null for the
 * adapter.
 */
package com.minotix.canalclima.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.TypeAlertVO;
import com.minotix.canalclima.adapter.MenuRightAdapter;
import com.minotix.canalclima.events.Events;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

/**
 * Suppressed because of the constructor that takes arguments; if the system recreates the
 * fragment, it uses the no-argument constructor and jArray is lost.
 */
@SuppressLint("ValidFragment")
public class MenuRightSlidingFragment extends Fragment {

	private ListView mListMenu;
	private MenuRightAdapter mAdapterListMenu;
	private JSONArray jArray;
	/**
	 * The row showing the check; keeping it lets only one check be visible at a time.
	 */
	private View lastView;

	public MenuRightSlidingFragment(){}
	
	public MenuRightSlidingFragment(JSONArray jArray){
		this.jArray=jArray;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.menuder, null, false);
		mListMenu = (ListView) view.findViewById(R.id.list_menu_custom);
		customHeaderList();
		
		mAdapterListMenu = new MenuRightAdapter(getActivity(),jArray);
		mListMenu.setAdapter(mAdapterListMenu);
		mListMenu.setDivider(null);
		
		mListMenu.setOnItemClickListener(new DrawerItemClickListener());
		return view;
	}

	private void customHeaderList() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_header_list_create, null, false);
		// The unselectable header shifts rows by one, hence position-1 when reading adapter items.
		mListMenu.addHeaderView(view, null, false);
	}
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// For example, the first type row is at position 1 and maps to adapter item 0.
			TypeAlertVO alert = mAdapterListMenu.getItem(position-1);
			String type = alert.getId_tipo();
			if(lastView!=null){
				ImageView imgview = (ImageView)lastView.findViewById(R.id.img_check);
				imgview.setVisibility(View.GONE);
			}
			ImageView imgview = (ImageView)view.findViewById(R.id.img_check);
			imgview.setBackgroundResource(R.drawable.check);
			imgview.setVisibility(View.VISIBLE);
			lastView=view;
			Events.updateListType updateEvent = new Events.updateListType();
			updateEvent.idType = type;
			// The subtype count is stored as a string; a non-numeric value throws
			// NumberFormatException before the event is posted.
			updateEvent.subTypes = Integer.parseInt(alert.getSubtipos());
			updateEvent.nameType = alert.getTipo();
			updateEvent.typeView = view;
			updateEvent.intensity = alert.isIntensidad();
			// Delivered to every subscriber registered for updateListType on the default bus.
			EventBus.getDefault().post(updateEvent);
		}
	}
}
