/*
 * Maps a numeric alert type id, given as a string, to the drawable resource used as its map pin.
 */
package com.minotix.canalclima.util;

import com.minotix.canalclima.R;

public class AlertPin {
	
	
	/**
	 * Ids 1 to 11 each pick their own pin, and any other number falls through to pin_default: "3"
	 * gives pin_temperatura, while "12" gives pin_default. A non-numeric or null string makes
	 * Integer.parseInt throw NumberFormatException before the switch is reached.
	 */
	public static int getPin(String idTipo){
		int resource;
		
		switch (Integer.parseInt(idTipo)) {
		case 1:
			resource = R.drawable.pin_lluvias;
			break;
		case 2:
			resource = R.drawable.pin_vientos;
			break;
		case 3:
			resource = R.drawable.pin_temperatura;
			break;
		case 4:
			resource = R.drawable.pin_mar;
			break;
		case 5:
			resource = R.drawable.pin_aeropuertos;
			break;
		case 6:
			resource = R.drawable.pin_sismos;
			break;
		case 7:
			resource = R.drawable.pin_derrumbes;
			break;
		case 8:
			resource = R.drawable.pin_sequia;
			break;
		case 9:
			resource = R.drawable.pin_gripas;
			break;
		case 10:
			resource = R.drawable.pin_futbol;
			break;
		case 11:
			resource = R.drawable.pin_servicios;
			break;
		default:
			resource = R.drawable.pin_default;
			break;
		}
		
		return resource;
		
	}

}
