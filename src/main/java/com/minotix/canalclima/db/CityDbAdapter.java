package com.minotix.canalclima.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class CityDbAdapter {
	// Variable para mantener el contexto de la aplicación
	private Context contexto;
	// Objeto DataHelper para crear, abrir y actualizar la base de datos
	private CityDbHelper dbHelper;
	// Variable para mantener una referencia a la base de datos
	private SQLiteDatabase db;
	// Variables de la tabla CIUDAD
	public static final String C_TABLA = "CIUDAD";
	/**
	 * CursorAdapter requires a column named "_id" in its cursor.
	 */
	public static final String C_COLUMNA_ID = "_id";
	public static final String C_COLUMNA_NOMBRE = "ciudad_nombre";
	public static final String C_COLUMNA_DEPARTAMENTO = "ciudad_departamento";
	public static final String C_COLUMNA_PAIS = "ciudad_pais";
	public static final String C_COLUMNA_LONGITUD = "ciudad_longitud";
	public static final String C_COLUMNA_LATITUD = "ciudad_latitud";
	public static final String C_COLUMNA_IDLOCATION = "id_location";
	// Array de variables de todas las columnas de la tabla
	private String[] columnas = { C_COLUMNA_ID, C_COLUMNA_NOMBRE,
			C_COLUMNA_DEPARTAMENTO, C_COLUMNA_PAIS, C_COLUMNA_LONGITUD,
			C_COLUMNA_LATITUD, C_COLUMNA_IDLOCATION };

	// Constructor
	public CityDbAdapter(Context context) {
		contexto = context;
	}

	// Abre la base de datos
	public CityDbAdapter abrir() throws SQLException {
		dbHelper = new CityDbHelper(contexto);
		db = dbHelper.getWritableDatabase();

		return this;
	}

	// Cierra la base de datos
	public void cerrar() {
		dbHelper.close();
	}

	/**
	 * Distinct query over every column of CIUDAD, with no filter or ordering. The returned cursor
	 * includes "_id" as CursorAdapter needs, and the caller owns it.
	 */
	public Cursor getCursor() throws SQLException {
		return db.query(true, C_TABLA, columnas, null, null, null, null,
				null, null);
	}
}
