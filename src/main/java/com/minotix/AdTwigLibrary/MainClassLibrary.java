/*
 * Loads one banner ad in the background and adds a view for it to a LinearLayout that the caller
 * supplies. doInBackground builds the request URL, with an optional search criterion, and parses
 * the XML reply into advertiseObj. For media type "IMAGEN" it downloads the ad body: GIF addresses
 * are decoded into gifMovie and its size fields, and other images into the Bitmap result.
 * onPostExecute runs on the UI thread, reads those same fields, and adds an ImageView, a WebView
 * showing the GIF, or an inflated text layout. Each clickable view sends a hit and then opens the
 * ad link unless the link is "0".
 */
package com.minotix.AdTwigLibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.AdTwigLibrary.connection.AdTwigParser;
import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;
import com.minotix.AdTwigLibrary.utils.GifMovieView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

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

public class MainClassLibrary extends AsyncTask<Void, Void, Bitmap>{
	
	private String urlBase;
	private String keyApp;
	private String advertiseType;
	private String spaceId;
	private String criteria;
	/**
	 * Replaced by the parser on each run and read by every click handler at the moment it fires.
	 */
	private AdTwigAdverstise advertiseObj;
	private LinearLayout containerLayoutReturn;
	private Context contextParent;
	/**
	 * Set only by loadImage for .gif bodies that decode; a non-null value selects the GIF branch
	 * in onPostExecute.
	 */
	private Movie gifMovie;
	/**
	 * Pixel size of the decoded GIF, used as the layout size of the movie view.
	 */
	private int heightImg;
	private int widthImg;
	/**
	 * Built by loadText and then added to the container by onPostExecute.
	 */
	private View convertView;
	/**
	 * A zero in either limit turns off the size caps on the image view.
	 */
	private int maxWidth;
	private int maxHeight;
	
	/*
	 * Constructor por defecto para cargar publicidad sin criterio de busqueda
	 * 
	 * */
	MainClassLibrary(String urlBase,String keyApp, 
			String advertiseType, String spaceId, 
			LinearLayout containerLayoutReturn,
			Context contexParent,
			int maxWidth,
			int maxHeight
			)
	{
		// No criterion is given, so criteria stays null and getUrl adds no criterio parameter.
		this.urlBase = urlBase;
		this.keyApp = keyApp;
		this.advertiseType = advertiseType;
		this.spaceId = spaceId;
		this.containerLayoutReturn = containerLayoutReturn;
		this.contextParent = contexParent;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	/*
	 * Constructor por defecto para cargar publicidad por criterio de busqueda
	 * 
	 * */
	MainClassLibrary(String urlBase,String keyApp, 
			String advertiseType, String spaceId, 
			String criteria,
			LinearLayout containerLayoutReturn,
			Context contexParent,
			int maxWidth,
			int maxHeight
			)
	{
		this.urlBase = urlBase;
		this.keyApp = keyApp;
		this.advertiseType = advertiseType;
		this.spaceId = spaceId;
		// AdTwigLibrary passes this already lower-cased and with its dots removed.
		this.criteria = criteria;
		this.containerLayoutReturn = containerLayoutReturn;
		this.contextParent = contexParent;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	 /**
     * Obtiene la URL a realizar la peticion con todos sus parametros
     * 
     */
	
	private String getUrl()
	{
		String url =  urlBase+"keyApp="+keyApp+"&tipoPauta="+advertiseType+"&espacio="+spaceId;
		try {
			// The listed accents are folded first, then the value is UTF-8 URL-encoded; for
			// example "café rojo" becomes &criterio=cafe+rojo. A null or empty criterion adds
			// nothing.
			url += (criteria != null && !criteria.equals(""))?"&criterio="+URLEncoder.encode(replaceCharactersUrl(criteria), "UTF-8"):"";
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			e.printStackTrace();
		}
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
		// Unlike the carousel task, the reference itself is replaced here rather than copied into.
		advertiseObj = wsHandler.getAdvertise();
	}
	
	protected Bitmap doInBackground(Void... params) 
	{
		String urlStr = getUrl();
		// Folds accents across the whole URL, so key and space values are covered too. The encoded
		// criterion is plain ASCII by now and is left unchanged.
		urlStr = replaceCharactersUrl(urlStr);
		
		Bitmap bitmap = null;
		
		try {
			URL url = new URL(urlStr);
			Log.d("URL_REQUEST_ADTWIG", url.toString());
			
			parserXML(url);
			
			// For GIFs, loadImage returns null and sets gifMovie instead, which steers
			// onPostExecute to the GIF branch.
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
		
		// Any caught failure leaves the result null, and if parsing never finished, advertiseObj
		// keeps its earlier value.
		return bitmap;
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);
		
		//Carga la Imagen Normal
		if(result != null && advertiseObj.getMediaType().equals("IMAGEN"))
		{
			ImageView imageReturn = new ImageView(contextParent);
			imageReturn.setImageBitmap(result);
			
			// Example: maxWidth 320 and maxHeight 50 cap the view at that size, with
			// adjustViewBounds letting the view's bounds follow the bitmap; a zero in either limit
			// skips the caps.
			if(maxWidth != 0 && maxHeight != 0)
			{
				imageReturn.setScaleType(ImageView.ScaleType.FIT_XY);
				imageReturn.setMaxWidth(maxWidth);
				imageReturn.setMaxHeight(maxHeight);
				imageReturn.setAdjustViewBounds(true);
			}
			
			imageReturn.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  sendHit();
		        	  
		  			  // FLAG_ACTIVITY_NEW_TASK lets the link open from a non-Activity context. A
		  			  // link of "0" means there is none, so only the hit is sent.
		  			  Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);
		  			  launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			  launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
		  			  if(!advertiseObj.getUrlLink().equals("0"))
		  			  	contextParent.startActivity(launcher);
		          }
			});
			containerLayoutReturn.addView(imageReturn);
			
		}//Carga la Imagen GIF
		else if(advertiseObj != null && gifMovie != null)
		{
				GifMovieView gifMovieObj = new GifMovieView(containerLayoutReturn.getContext(), gifMovie);
			
			// Sized to the GIF's own width and height as decoded in loadImage.
			gifMovieObj.setLayoutParams(new ViewGroup.LayoutParams(widthImg, heightImg));
			
			gifMovieObj.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  sendHit();
		        	  
		  			  Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);
		  			  launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			  launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
		  			  if(!advertiseObj.getUrlLink().equals("0"))
		  			  	contextParent.startActivity(launcher);
		          }
			});
			
			WebView webView = new WebView(contextParent);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setUseWideViewPort(false);
			webView.setBackgroundColor(contextParent.getResources().getColor(android.R.color.transparent));
			
			// The ad body URL is HTML-escaped so quotes in it cannot end the src attribute, and
			// width 100% fits the GIF to the WebView's width.
			String data = "<img src='"+TextUtils.htmlEncode(advertiseObj.getAdBody())+"' width='100%' />";
			webView.loadData(data, "text/html", "utf-8");
			
			webView.setOnTouchListener(new View.OnTouchListener() {
		          @Override
		          public boolean onTouch(View v, MotionEvent event) {
		        	  // The hit and link fire once per gesture, when the finger lifts. Returning
		        	  // false leaves the event to the WebView's own handling.
		        	  if(event.getAction() ==  MotionEvent.ACTION_UP)
		        	  {
		        		  sendHit();
			        	  
			  			  Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);
			  			  launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  			  launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
			  			  if(!advertiseObj.getUrlLink().equals("0"))
			  			  	contextParent.startActivity(launcher);
		        	  }
		        	  return false;
		          }
			});
			
			containerLayoutReturn.addView(webView);
		}
		else if(advertiseObj != null && advertiseObj.getAdvertiseType().equals("TEXTO"))
		{
			// An IOException from loadText is only printed, and in that case no view is added.
			try {
				loadText();
				containerLayoutReturn.addView(convertView);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Envia la confirmacion a la url de accion (hit) al accionar sobre un elemento publicitario
	 * 
	 */
		
	private void sendHit()
	{
		// Built from the current ad's app id, ad id and space on the calling thread. The request
		// itself runs in a one-off AsyncTask, and only the response code is logged.
		final String urlStr = "http://secure.adservice.example/WebServices/wsclic.php?"+"aplicacionID="+advertiseObj.getIdApp()+"&publicidadID="+advertiseObj.getIdAdvertise()+"&espacio="+advertiseObj.getSpace();
		Log.d("Errores", "Url Hit: "+urlStr);
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
		    	URL url;
				try {
					url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					int code = connection.getResponseCode();
					Log.d("Errores", "Codigo Respuesta: "+code);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		task.execute();
	}
	
	private Bitmap loadImage()
	{
		Bitmap image = null;
		InputStream isImg = null;
		try{
		    // The ad body is the image address, and the whole response is buffered before
		    // decoding.
		    HttpGet httpRequest = new HttpGet(advertiseObj.getAdBody());
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse response = httpclient.execute(httpRequest); 
		    
		    HttpEntity entity = response.getEntity(); 
		    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity); 
		    isImg = bufferedHttpEntity.getContent(); 
		}
		catch (MalformedURLException e) {
		    e.printStackTrace();
		    Log.d("IMAGE_URL", e.toString());
		}catch (IOException e) {
		    e.printStackTrace();
		    Log.d("IMAGE_URL", e.toString());
		}catch(Exception ex) 
	    { 
	       ex.printStackTrace();
	       Log.d("IMAGE_URL", "Error."+ex.toString());
	    }
		
		// An exact lowercase suffix check: "ad.gif" is decoded as a Movie, while "ad.GIF" goes
		// through BitmapFactory.
		if(advertiseObj.getAdBody().endsWith(".gif"))
		{
			// The movie's width and height are stored only when decoding succeeds, and image stays
			// null so the GIF branch is used.
			gifMovie = Movie.decodeStream(isImg);
			if(gifMovie != null)
			{
				Log.d("IMAGEN", "Imagen detalle: "+gifMovie.duration()+" "+gifMovie.height()+" - "+gifMovie.width());
				heightImg = gifMovie.height();
				widthImg = gifMovie.width();
			}
		}
		else
		{
			// Returns null when the stream cannot be decoded as a bitmap.
			image = BitmapFactory.decodeStream(isImg);
		}
		
		return image;
	}
	
	/**
	 * Scales any bitmap to a fixed 40 by 60. For example, 80 by 120 gives factors 0.5 and 0.5,
	 * while 40 by 40 gives 1.0 and 1.5, stretching the height.
	 */
	private Bitmap reziseBitmap(Bitmap img)
	{
		int width = img.getWidth();
		int height = img.getHeight();
		int newWidth = 40;
		int newHeight = 60;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

	
		// recreate the new Bitmap
		return Bitmap.createBitmap(img, 0, 0,
		                            width, height, matrix, true);
	}
	
	private void loadText() throws IOException
	{
		LayoutInflater inflater = LayoutInflater.from(contextParent);
		// Inflated without a parent; onPostExecute adds it to the container afterwards.
		convertView = inflater.inflate(R.layout.text_view, null, false);

		TextView textView = (TextView) convertView.findViewById(R.id.adText);
		textView.setText(advertiseObj.getAdBody());
		
		// The link icon and click handler are set only when the link is not "0", so the click
		// needs no second check before starting the activity.
		if(!advertiseObj.getUrlLink().equals("0"))
		{
			ImageView adImage = (ImageView)convertView.findViewById(R.id.adImage);
			adImage.setImageResource(R.drawable.btn_enlace);
			convertView.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  sendHit();
		        	  
		  			  Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);
		  			  launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			  launcher.setData(Uri.parse(advertiseObj.getUrlLink()));
		  			  contextParent.startActivity(launcher);
		          }
			});
		}
	}
	
	/**
	 * Folds only the listed accented vowels to plain ASCII, and any other character such as ñ, ü
	 * or ç passes through; for example "Ñandú" becomes "Ñandu".
	 */
	private String replaceCharactersUrl(String url)
	{
		url = url.replace("À", "A");
		url = url.replace("Á", "A");
		url = url.replace("Â", "A");
		url = url.replace("Ã", "A");
		url = url.replace("É", "E");
		url = url.replace("Ê", "E");
		url = url.replace("Í", "I");
		url = url.replace("Ó", "O");
		url = url.replace("Ô", "O");
		url = url.replace("Õ", "O");
		url = url.replace("Ú", "U");

		url = url.replace("à", "a");
		url = url.replace("á", "a");
		url = url.replace("â", "a");
		url = url.replace("ã", "a");
		url = url.replace("é", "e");
		url = url.replace("ê", "e");
		url = url.replace("í", "i");
		url = url.replace("ó", "o");
		url = url.replace("ô", "o");
		url = url.replace("õ", "o");
		url = url.replace("ú", "u");
		
		return url;
	}
}
