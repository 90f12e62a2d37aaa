/*
 * Parses a JSON array of tips and shows each one as a row with its number, title and text.
 * Recycled rows are reused through a ViewHolder stored in the view's tag.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.TipsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListTipsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<TipsVO> mDataSource;

	public ListTipsAdapter(Activity act, JSONArray jArray) {
		inflater = LayoutInflater.from(act);
		mDataSource = new ArrayList<TipsVO>();
		// A tip that throws JSONException is logged and left out instead of stopping the whole
		// list.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				TipsVO itemVO = TipsVO.setDataJsonParse(jArray.getJSONObject(i));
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
	public TipsVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		TipsVO itemVO = getItem(pos);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_list_tips, parent, false);
			holder = new ViewHolder();
			holder.labNumber = (TextView)view.findViewById(R.id.lab_number_tip);
			holder.labTitulo = (TextView)view.findViewById(R.id.lab_titulo);
			holder.labTip = (TextView)view.findViewById(R.id.lab_content);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		// The number label comes from the tip's id, not the row position, with a colon appended:
		// id 3 shows as "3:".
		holder.labNumber.setText(itemVO.getId()+":");
		holder.labTitulo.setText(itemVO.getTitulo());
		holder.labTip.setText(itemVO.getTip());
		return view;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder{
		TextView labNumber, labTitulo, labTip;
	}

}
