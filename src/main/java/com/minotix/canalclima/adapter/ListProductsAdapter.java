/*
 * Parses a JSON array into product entries and shows each one as a row with title, description and
 * an image loaded by Picasso. Recycled rows are reused through a ViewHolder kept in the view's
 * tag.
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
import com.minotix.canalclima.VO.ProductsVO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListProductsAdapter extends BaseAdapter{

	Activity activity;
	LayoutInflater inflater;
	List<ProductsVO> mDataSource;
	
	public ListProductsAdapter(Activity act, JSONArray jArray) {
		activity = act;
		inflater = LayoutInflater.from(act);
		mDataSource = new ArrayList<ProductsVO>();
		// A product that fails to parse is logged and dropped, so the list can be shorter than
		// jArray.
		for(int i=0; i < jArray.length(); i++){
			try {
				ProductsVO prodVO = ProductsVO.setDataJsonParse(jArray.getJSONObject(i));
				mDataSource.add(prodVO);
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
	public ProductsVO getItem(int pos) {
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ProductsVO prod = getItem(pos);
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; otherwise the holder stored in its
		// tag supplies the child views without new lookups.
		if(view == null){
			view = inflater.inflate(R.layout.item_list_products, parent, false);
			holder = new ViewHolder();
			holder.imgProduct = (ImageView)view.findViewById(R.id.img_product);
			holder.labTitulo = (TextView)view.findViewById(R.id.lab_title);
			holder.labDescription = (TextView)view.findViewById(R.id.lab_description);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();
		
		holder.labTitulo.setText(prod.getTitulo());
		holder.labDescription.setText(prod.getDescripcion());
		// A new Picasso load into a recycled ImageView replaces any earlier request for that view,
		// so a reused row does not end up with the previous product's image.
		Picasso.with(activity).load(prod.getImagen())
		.into(holder.imgProduct);
		return view;
	}
	
	private class ViewHolder{
		TextView labTitulo, labDescription; 
		ImageView imgProduct;
	}

}
