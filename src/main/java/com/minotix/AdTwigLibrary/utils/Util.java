/*
 * Picks a banner size for an ad view from the height of an activity's default display.
 * getResolution sorts the height into one of five buckets using the HEIGHT_ constants as
 * thresholds. getSizeBanner then turns that bucket into a fixed maximum width and height stored in
 * a SizeBanner.
 */
package com.minotix.AdTwigLibrary.utils;

import android.app.Activity;
import android.view.Display;

public class Util {
	
	/**
	 * The heights act as bucket thresholds in getResolution, and the widths are reused as banner
	 * widths in getSizeBanner.
	 */
	public final static int WIDTH_SAMSUNG_GALAXY_S4 = 1080;
	public final static int HEIGHT_SAMSUNG_GALAXY_S4 = 1000;
	public final static int WIDTH_SONY_ERICSON_XPERIA = 480;
	public final static int HEIGHT_SONY_ERICSON_XPERIA = 700;
	public final static int WIDTH_SAMSUNG_GT = 240;
	public final static int HEIGHT_SAMSUNG_GT = 320;
	public final static int WIDTH_HTC = 320;
	public final static int HEIGHT_HTC = 480;
	
	
	/**
	 * Bucket 2 in getSizeBanner uses this width doubled.
	 */
	public final static int MAX_WIDTH_ADTWIG_SONY_ERICSON_XPERIA = 360;
	public final static int MAX_HEIGHT_ADTWIG_SONY_ERICSON_XPERIA = 60;
	
	public final static int MAX_WIDTH_ADTWIG_SAMSUNG_GT = 170;
	public final static int MAX_HEIGHT_ADTWIG_SAMSUNG_GT = 35;
	
	public final static int MAX_WIDTH_ADTWIG_HTC = 230;
	public final static int MAX_HEIGHT_ADTWIG_HTC = 40;
	
	
	
	
	
	
	/**
	 * Buckets the screen by display height, which is stored in alto: 1 is >=1000, 2 is 700-999, 3
	 * is 480-699, 4 is 320-479, 5 is below 320. Every height lands in a bucket, so 0 is never
	 * returned.
	 */
	public static int getResolution(Activity activity){
		
		int tipoPantalla = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        
        int alto = display.getHeight();
        int ancho = display.getWidth();
        
        if(alto >= HEIGHT_SAMSUNG_GALAXY_S4){
        	tipoPantalla = 1;
        }else if((alto >= HEIGHT_SONY_ERICSON_XPERIA) && (alto < HEIGHT_SAMSUNG_GALAXY_S4)){
        	tipoPantalla = 2;
        }else if((HEIGHT_HTC <= alto) && (alto < HEIGHT_SONY_ERICSON_XPERIA) ){
        	tipoPantalla = 3;
        }
        else if((alto >= HEIGHT_SAMSUNG_GT) && (alto < HEIGHT_HTC)){
        	tipoPantalla = 4;
        }else if(alto < HEIGHT_HTC){
        	tipoPantalla = 5;
        }
        
        return tipoPantalla;
	}
	
	/**
	 * Returns the maximum banner size for the current screen bucket. For example, a display 800
	 * tall falls in bucket 2, which gives 360 * 2 = 720 wide and 113 high, while a display 1200
	 * tall gives 1080 by 169.
	 */
	public static SizeBanner getSizeBanner(Activity activity){
		
		SizeBanner size = new SizeBanner();
		
		int ancho = 0;
		int alto = 0;
		
		int resolucion = getResolution(activity);
		
		
		switch (resolucion) {
		case 1:
			ancho = WIDTH_SAMSUNG_GALAXY_S4;
			alto = 169;
			break;
		case 2:
			ancho = MAX_WIDTH_ADTWIG_SONY_ERICSON_XPERIA * 2;
			alto = 113;
			break;
		case 3:
			ancho = WIDTH_SONY_ERICSON_XPERIA;
			alto = 75;
			break;
		case 4: 
			ancho = WIDTH_HTC;
			alto = 50;
			break;
		case 5:
			ancho = WIDTH_SAMSUNG_GT;
			alto = 38;
			break;
		// getResolution as written returns only 1 to 5, so this branch is not reached; if it were,
		// the banner would stay 0 by 0.
		default:
			break;
		} 
		
		
		size.setMaxHeigth(alto);
		size.setMaxWidth(ancho);
		return size;
	}

}
