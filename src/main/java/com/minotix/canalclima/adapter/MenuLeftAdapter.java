/*
 * Feeds the left menu from the menuArray string resource, pairing each entry with the icon at the
 * same index in mImgsIcons.
 */
package com.minotix.canalclima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.canalclima.R;

public class MenuLeftAdapter extends BaseAdapter{

	LayoutInflater inflater;
	String [] menuArray;
	
	/**
	 * Icons are matched to menu strings by index, so this order must follow the order of
	 * menuArray.
	 */
	private Integer [] mImgsIcons = {R.drawable.ico_inicio, R.drawable.ico_mapa_alertas, R.drawable.ico_mis_alertas, R.drawable.ico_alertas, R.drawable.ico_ayuda, R.drawable.ico_terminos
			, R.drawable.ico_privacidad, R.drawable.ico_ajustes};
	
	public MenuLeftAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		menuArray = mContext.getResources().getStringArray(R.array.menuArray);
	}
	
	@Override
	public int getCount() {
		return menuArray.length;
	}

	@Override
	public String getItem(int pos) {
		return menuArray[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A holder is attached only when a row is first inflated; recycled rows already carry one,
		// so the tag is read in both cases.
		if(view == null){
			view = inflater.inflate(R.layout.item_menu_left, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.labItem = (TextView)view.findViewById(R.id.lab_item);
			holder.imgIco = (ImageView)view.findViewById(R.id.img_item);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.imgIco.setImageResource(mImgsIcons[pos]);
		holder.labItem.setText(getItem(pos));
		return view;
	}
	
	private static class ViewHolder{
		TextView labItem;
		ImageView imgIco;
	}

}
