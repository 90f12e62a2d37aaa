/*
 * Creates the single CIUDAD table of the CiudadDb SQLite database through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate only when the database does not exist yet. The version is 1 and
 * onUpgrade does nothing.
 */
package com.minotix.canalclima.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDbHelper extends SQLiteOpenHelper {

	private static int version = 1;
	private static String name = "CiudadDb";
	private static SQLiteDatabase.CursorFactory factory = null;
	private final String ID_CITY;
	private final String CITY_NAME;
	private final String CITY_STATE;
	private final String CITY_COUNTRY;
	private final String CITY_LATITUD;
	private final String CITY_LONGITUD;
	private final String ID_LOCATION;

	public CityDbHelper(Context context) {
		super(context, name, factory, version);
		// These strings must equal CityDbAdapter's column constants, because other code reads and
		// queries the table by those constants rather than by these fields.
		ID_CITY= "_id";
		CITY_NAME= "ciudad_nombre";
		CITY_STATE= "ciudad_departamento";
		CITY_COUNTRY= "ciudad_pais";
		CITY_LATITUD= "ciudad_latitud";
		CITY_LONGITUD="ciudad_longitud";
		ID_LOCATION= "id_location";

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CursorAdapter needs a column named _id, which this primary key supplies. Only the name
		// is NOT NULL, and latitude and longitude are stored as TEXT.
		String dbString="CREATE TABLE CIUDAD("+ID_CITY+" INTEGER PRIMARY KEY  AUTOINCREMENT," +
				CITY_NAME+" TEXT NOT NULL, "+CITY_STATE+" TEXT, "+
				CITY_COUNTRY+" TEXT,"+CITY_LATITUD+" TEXT,"+CITY_LONGITUD+
				" TEXT,"+ID_LOCATION+" TEXT)";
		db.execSQL(dbString);

	}

	/**
	 * Raising the version number calls this empty method, so an existing CIUDAD table keeps its
	 * old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
