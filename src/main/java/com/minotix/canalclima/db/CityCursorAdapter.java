/*
 * Binds rows of a city cursor to a search-list layout, filling the city, state and country labels
 * by looking up columns through CityDbAdapter's name constants. The constructor also creates and
 * opens a CityDbAdapter of its own and keeps it in a field.
 */
package com.minotix.canalclima.db;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.minotix.canalclima.R;

public class CityCursorAdapter extends CursorAdapter {

	private CityDbAdapter dbAdapter = null;

	@SuppressWarnings("deprecation")
	public CityCursorAdapter(Context context, Cursor c) {
		super(context, c);
		dbAdapter = new CityDbAdapter(context);
		dbAdapter.abrir();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView labCity = (TextView) view.findViewById(R.id.lab_city);
		TextView labState = (TextView) view.findViewById(R.id.lab_state);
		TextView labCountry = (TextView) view.findViewById(R.id.lab_country);

		// getColumnIndex returns -1 when the cursor lacks a column. The cursor passed in must
		// therefore include these three columns; CityDbAdapter.getCursor selects all of them.
		labCity.setText(cursor.getString(cursor.getColumnIndex(CityDbAdapter.C_COLUMNA_NOMBRE)));
		labState.setText(cursor.getString(cursor.getColumnIndex(CityDbAdapter.C_COLUMNA_DEPARTAMENTO)));
		labCountry.setText(cursor.getString(cursor.getColumnIndex(CityDbAdapter.C_COLUMNA_PAIS)));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// newView only inflates the row. The labels are filled in bindView, which CursorAdapter
		// calls on both new and recycled rows.
		return LayoutInflater.from(context).inflate(
				R.layout.item_list_search_city_db, parent, false);
	}
}
