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

import com.minotix.AdTwigLibrary.connection.AdTwigParser;
import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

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
	
	/**
	 * Realiza el Parser de XML de respuesta
	 * @param url <URL> Url completa de peticion para ser parseada
     */
	private void parserXML(URL url) throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		
		// Sin entidades externas en la respuesta
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		AdTwigParser wsHandler = new AdTwigParser();
		xmlReader.setContentHandler(wsHandler);
		
		InputStream inputStream = url.openStream();
		xmlReader.parse(new InputSource(inputStream));
		inputStream.close();
		advertiseObj = wsHandler.getAdvertise();
	}
	
	protected Bitmap doInBackground(Void... params) 
	{
		Bitmap bitmap = null;
		
		try {
			URL url = new URL(getUrl());
			Log.d("URL_REQUEST_ADTWIG_SPLASH", url.toString());
			
			parserXML(url);
			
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
	        	  sendHit();
	        	  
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
	
	/**
	 * Envia la confirmacion a la url de accion (hit) al accionar sobre la publicidad
	 * 
	 */
	private void sendHit()
	{
		final String urlStr = "http://secure.adservice.example/WebServices/wsclic.php?"+"aplicacionID="+advertiseObj.getIdApp()+"&publicidadID="+advertiseObj.getIdAdvertise()+"&espacio="+advertiseObj.getSpace();
		Log.d("Errores", "Url Hit: "+urlStr);
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					int code = connection.getResponseCode();
					Log.d("Errores", "Codigo Respuesta: "+code);
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		task.execute();
	}
}
