/*
 * Returns fixed stamp dimensions in pixels for the display size classes reported by
 * Util.getSizeDisplay with argument 102.
 */
package com.minotix.canalclima.util;

import android.app.Activity;

public class GetStampSize {
	
	
	/**
	 * Every class from 1 to 6 yields 420, and any other result keeps the initial 0, so class 7
	 * gives a height of 0.
	 */
	public static int getHeightStamp(Activity activity){
		
		int stampHeight = 0;
		
		switch (Util.getSizeDisplay(activity, 102)) {
		case 1:
			stampHeight = 420;
			break;
		case 2:
			stampHeight = 420;
			break;
		case 3:
			stampHeight = 420;
			break;
		case 4:
			stampHeight = 420;
			break;
		case 5:
			stampHeight = 420;
			break;
		case 6:
			stampHeight = 420;
			break;
		}
		
		
		return stampHeight;
	}
	
/**
 * Same scheme as the height: 380 for classes 1 to 6, otherwise 0.
 */
public static int getWidthStamp(Activity activity){
		
		int stampWidth = 0;
		
		switch (Util.getSizeDisplay(activity, 102)) {
		case 1:
			stampWidth = 380;
			break;
		case 2:
			stampWidth = 380;
			break;
		case 3:
			stampWidth = 380;
			break;
		case 4:
			stampWidth = 380;
			break;
		case 5:
			stampWidth = 380;
			break;
		case 6:
			stampWidth = 380;
			break;
		}
		
		
		return stampWidth;
	}

}
