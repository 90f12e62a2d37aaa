/*
 * Fetches one carousel ad in the background and shows it in an image view and a text view that the
 * caller supplies. doInBackground builds the request URL and parses the XML reply, copying its
 * fields into the ad object passed to the constructor. When the media type is "IMAGEN" it then
 * downloads the picture. onPostExecute runs on the UI thread and shows the downloaded image, a
 * text ad, or the caller's default image and text. AdTwigLibrary passes in its own ad object, so
 * setIconCarrouselHit reads the values written here once a reply has been parsed.
 */
package com.minotix.AdTwigLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.AdTwigLibrary.connection.AdTwigParser;
import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The Bitmap result is the decoded ad image, or null for text ads, images that cannot be decoded
 * and any failed request or parse.
 */
public class CarrouselClassLibrary extends AsyncTask<Void, Void, Bitmap>
{
	private String urlBase;
	private String keyApp;
	private String advertiseType;
	private String spaceId;
	private ImageView containerImageButton;
	private TextView containerTextView;
	private int imageIdDefault;
	private String textDefault;
	/**
	 * Filled in place by customeClone rather than reassigned, so the caller's reference always
	 * sees the latest parsed ad.
	 */
	private AdTwigAdverstise advertiseObj;
	
	CarrouselClassLibrary(String urlBase, 
			String keyApp, 
			String advertiseType, 
			String spaceId, 
			ImageView containerImageButton,
			TextView containerTextView,
			int imageIdDefault,
			String textDefault,
			AdTwigAdverstise advertiseObj
			)
	{
		this.urlBase = urlBase;
		this.keyApp = keyApp;
		this.advertiseType = advertiseType;
		this.spaceId = spaceId;
		this.containerImageButton = containerImageButton;
		this.containerTextView = containerTextView;
		this.imageIdDefault = imageIdDefault;
		this.textDefault = textDefault;
		this.advertiseObj = advertiseObj;
	}
	
	/**
     * Envia la peticion a realiza al webservice como Tambien las respuesta de su consulta
     * 
     */
	protected Bitmap doInBackground(Void... params) 
	{
		String urlStr = getUrl();
		
		URL url;
		Bitmap bitmap = null;
		
		try {
			url = new URL(urlStr);
			// Fills advertiseObj, so it must run before the media-type check below, which reads
			// the parsed values.
			parserXML(url);
			
			Log.d("URL_REQUEST_ADTWIG_CARRUSEL", url.toString());
			
			if(advertiseObj.getMediaType().equals("IMAGEN") )
			{
				bitmap = loadImage();
			}
			
		} catch (MalformedURLException e) {
			Log.e("AdTwig","Not Found Campaign");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each caught exception only prints its trace, so a failure shows up as a null result and
		// onPostExecute falls through to its other branches.
		return bitmap;
	}
	
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);
		
		// This branch needs both a decoded bitmap and media type "IMAGEN". The click posts sendHit
		// to AsyncTask's shared executor because it does network I/O, which must stay off the UI
		// thread.
		if(result != null && advertiseObj.getMediaType().equals("IMAGEN"))
		{
			containerImageButton.setImageBitmap(result);
			containerTextView.setText(advertiseObj.getName());
			
			containerImageButton.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		              AsyncTask.execute(new Runnable() {
		                  public void run() {
		                      sendHit();
		                  }
		              });
		          }
		      });
		}
		else if(advertiseObj != null && advertiseObj.getAdvertiseType().equals("TEXTO"))
		{
			// The result is null here, since a non-null bitmap would have taken the first branch,
			// so the image view is cleared and only the ad name is shown.
			containerImageButton.setImageBitmap(result);
			containerTextView.setText(advertiseObj.getName());
		}
		else if(advertiseObj != null && advertiseObj.getIdAdvertise().equals("0"))
		{
			//Imagen Default
			
			containerImageButton.setImageResource(imageIdDefault);
			// Ad id "0" means no campaign, so the caller's default picture and text are shown. If
			// no branch matches, the views are left as they were.
			containerTextView.setText(textDefault);
		}
	}
	
	 /**
     * Obtiene la URL a realizar la peticion con todos sus parametros
     * 
     */
	
	private String getUrl()
	{
		// Example: a base ending in "?" with key K1, type 7 and space 3 gives
		// ...?keyApp=K1&tipoPauta=7&espacio=3. The values are appended without URL encoding.
		String url =  urlBase+"keyApp="+keyApp+"&tipoPauta="+advertiseType+"&espacio="+spaceId;
		Log.d("Errores", "URL: "+ url);
		return url;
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
			// If the reader rejects either feature, the trace is printed and parsing still goes
			// ahead with the reader's defaults.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		AdTwigParser wsHandler = new AdTwigParser();
		xmlReader.setContentHandler(wsHandler);
		
		InputStream inputStream = url.openStream();
		
		InputSource source = new InputSource(inputStream);
		xmlReader.parse(source);
		// The handler's new ad is copied field by field instead of being assigned, because
		// AdTwigLibrary holds the same advertiseObj instance for its own hit call.
		AdTwigAdverstise advertiseObjTemp = wsHandler.getAdvertise();
		
		//Mantencion de Referencia original para Hit
		customeClone(advertiseObjTemp);
	}
	
	/**
	 * Carga la imagen decargada en un Bitmap
	 * @return Bitmap <Bitmap>
     */
	
	private Bitmap loadImage()
	{
		Bitmap image = null;
		try{
		    // The ad body holds the image URL, and BufferedHttpEntity reads the whole response
		    // into memory before decoding.
		    HttpGet httpRequest = new HttpGet(advertiseObj.getAdBody());
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse response = httpclient.execute(httpRequest); 
		    
		    HttpEntity entity = response.getEntity(); 
		    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity); 
		    try 
		    { 
		    	InputStream content = bufferedHttpEntity.getContent(); 
		    	// decodeStream returns null for data it cannot decode, which onPostExecute treats
		    	// the same as having no image.
		    	image = BitmapFactory.decodeStream(content); 
		    }
		    catch(Exception ex) 
		    { 
		       ex.printStackTrace();
		    }  
		}
		catch (MalformedURLException e) {
		    e.printStackTrace();
		    Log.d("IMAGE_URL", e.toString());
		}catch (IOException e) {
		    e.printStackTrace();
		    Log.d("IMAGE_URL", e.toString());
		}
		
		return image;
	}
	
	/**
     * Envia la confirmacion a la url de accion (hit) al accionar sobre un elemento publicitario
     * 
     */
	
	private void sendHit()
	{
		// Reports the parsed app id, ad id and space. Only the response code is logged, and this
		// runs off the UI thread from the click listener.
		String urlStr = "http://secure.adservice.example/WebServices/wsclic.php?"+"aplicacionID="+advertiseObj.getIdApp()+"&publicidadID="+advertiseObj.getIdAdvertise()+"&espacio="+advertiseObj.getSpace();
    	Log.d("Errores", "Url Hit: "+urlStr);
    	URL url;
		try {
			url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			Log.d("Errores", "Codigo Respuesta: "+code);
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clona Objetivo de AdTwig para usar de referencia de Hit
	 * @param adTwigAdverstiseLocal <LocalObject> Objeto Original
	 */
	private void customeClone(AdTwigAdverstise adTwigAdverstiseLocal)
	{
		// Copies all nine fields in place, so anyone holding advertiseObj sees the new ad.
		advertiseObj.setAdBody(adTwigAdverstiseLocal.getAdBody());
		advertiseObj.setAdvertiseType(adTwigAdverstiseLocal.getAdvertiseType());
		advertiseObj.setIdAdvertise(adTwigAdverstiseLocal.getIdAdvertise());
		advertiseObj.setIdApp(adTwigAdverstiseLocal.getIdApp());
		advertiseObj.setMediaType(adTwigAdverstiseLocal.getMediaType());
		advertiseObj.setName(adTwigAdverstiseLocal.getName());
		advertiseObj.setPatternType(adTwigAdverstiseLocal.getPatternType());
		advertiseObj.setSpace(adTwigAdverstiseLocal.getSpace());
		advertiseObj.setUrlLink(adTwigAdverstiseLocal.getUrlLink());
	}
}
