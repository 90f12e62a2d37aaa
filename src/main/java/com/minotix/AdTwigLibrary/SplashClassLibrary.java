package com.minotix.AdTwigLibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Carga la publicidad de Splash (imagen a pantalla completa) en el contenedor indicado.
 */
public class SplashClassLibrary extends AsyncTask<Void, Void, Bitmap>{
	
	private String urlBase;
	private String keyApp;
	private String advertiseType;
	private String spaceId;
	private LinearLayout containerLayoutReturn;
	private AdTwigAdverstise advertiseObj;
	
	SplashClassLibrary(String urlBase, String keyApp, 
			String advertiseType, String spaceId, 
			LinearLayout containerLayoutReturn)
	{
		this.urlBase = urlBase;
		this.keyApp = keyApp;
		this.advertiseType = advertiseType;
		this.spaceId = spaceId;
		this.containerLayoutReturn = containerLayoutReturn;
		this.advertiseObj = new AdTwigAdverstise();
	}
	
	private String getUrl()
	{
		return urlBase+"keyApp="+keyApp+"&tipoPauta="+advertiseType+"&espacio="+spaceId;
	}
	
	protected Bitmap doInBackground(Void... params) 
	{
		Bitmap bitmap = null;
		
		try {
			URL url = new URL(getUrl());
			Log.d("URL_REQUEST_ADTWIG_SPLASH", url.toString());
			
			advertiseObj = MainClassLibrary.parserXML(url);
			
			if(advertiseObj.getMediaType().equals("IMAGEN"))
			{
				InputStream isImg = new URL(advertiseObj.getAdBody()).openStream();
				bitmap = BitmapFactory.decodeStream(isImg);
				isImg.close();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("AdTwig","Not Found Campaign");
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);
		
		if(result == null)
		{
			return;
		}
		
		final Context context = containerLayoutReturn.getContext();
		ImageView imageReturn = new ImageView(context);
		imageReturn.setImageBitmap(result);
		imageReturn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageReturn.setAdjustViewBounds(true);
		
		imageReturn.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  MainClassLibrary.sendHit(advertiseObj);
	        	  
	        	  // "0" indica que la publicidad no tiene enlace
	        	  if(!advertiseObj.getUrlLink().equals("0"))
	        	  {
	        		  Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);
	        		  launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		  launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
	        		  context.startActivity(launcher);
	        	  }
	          }
		});
		containerLayoutReturn.addView(imageReturn);
	}
}
