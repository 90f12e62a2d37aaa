/*
 * Supplies a fixed set of six emoticon drawables to a grid. getItem returns the drawable resource
 * id at a position, and getItemId is just the position. getView inflates item_grid_emoticon only
 * when there is no cell to recycle, and keeps its ImageView in a ViewHolder tag.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minotix.canalclima.R;

/**
 * Grid of emoticons for an alert. Each cell shows one single-colour silhouette in img_emoticon;
 * the screens copy that drawable and tint it with the chosen colour.
 */
public class GridEmoticonAdapter extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * The array order fixes each emoticon's grid position, for example position 0 is
	 * emoticon_feliz and position 5 is emoticon_rayo.
	 */
	private Integer[] mImgsEmoticons = { R.drawable.emoticon_feliz, R.drawable.emoticon_triste,
			R.drawable.emoticon_sol, R.drawable.emoticon_nube, R.drawable.emoticon_gota,
			R.drawable.emoticon_rayo };

	public GridEmoticonAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mImgsEmoticons.length;
	}

	@Override
	public Integer getItem(int pos) {
		return mImgsEmoticons[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder tag, so only the image resource is
		// replaced and findViewById is skipped.
		if (view == null) {
			view = inflater.inflate(R.layout.item_grid_emoticon, parent, false);
			holder = new ViewHolder();
			holder.imgEmoticon = (ImageView) view.findViewById(R.id.img_emoticon);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		holder.imgEmoticon.setImageResource(getItem(pos));
		return view;
	}

	private static class ViewHolder {
		ImageView imgEmoticon;
	}

}
