package com.minotix.AdTwigLibrary;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;
import com.minotix.AdTwigLibrary.utils.SizeBanner;
import com.minotix.AdTwigLibrary.utils.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdTwigLibrary extends Activity{
	
	private Activity context;
	private String spaceId;
	private String keyApp;
	private String advertiseType;
	private String criteria;
	private AdTwigAdverstise advertiseObj;
	private final String URL_BASE =	"http://secure.adservice.example/WebServices/search.php?";
	private String URL_BASE_TITLE = "http://secure.adservice.example/WebServices/search_title.php?";
	private final String ADVERTISE_TYPE_BIG_SIZE = "22";
	private final String ADVERTISE_TYPE_MIDDLE_SIZE = "23";
	private final String ADVERTISE_TYPE_LOW_SIZE = "24";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_adtwig);
        
    }
    
    public AdTwigLibrary(Activity context)
    {
    	this.context = context;
    	advertiseObj = new AdTwigAdverstise();
    }
    
    public void setKeyApp(String keyApp)
    {
    	this.keyApp = keyApp;
    }
    
    public void setSpace(String spaceId)
    {
    	this.spaceId = spaceId;
    }
    
    public void setAdvertiseType(String advertiseType)
    {
    	this.advertiseType = advertiseType;
    }
    
    public void setCriteria(String criteria)
    {
    	this.criteria = criteria;
    }
    
    /**
     * Inicia el proceso de consulta de Publicidad
     * 
     */
    public void startAdTwig(LinearLayout containerLayout)
    {
    	SizeBanner sizeBanner = Util.getSizeBanner(context);
		
		MainClassLibrary mainProcess = new MainClassLibrary(URL_BASE, keyApp, advertiseType, spaceId, containerLayout, context, sizeBanner.getMaxWidth(), sizeBanner.getMaxHeigth());
        mainProcess.execute();
    }

    /**
     * Inicia el proceso de consulta de Publicidad por Criterio
     * 
     * @param containerLayout <LinearLayout> Componente en donde se cargara la publicidad.
     */
    
    public void startListingAdTwig(LinearLayout containerLayout)
    {
    	SizeBanner sizeBanner = Util.getSizeBanner(context);
    	String criteriaFix = criteria.toLowerCase().replace(".", "");
    	
    	MainClassLibrary mainProcess = new MainClassLibrary(URL_BASE_TITLE, 
    			keyApp, 
    			advertiseType, 
    			spaceId, 
    			criteriaFix,
    			containerLayout, 
    			context, 
    			sizeBanner.getMaxWidth(), 
    			sizeBanner.getMaxHeigth());
        mainProcess.execute();
    }
    
    /**
     * Inicia el proceso de consulta de Publicidad de Splash
     * 
     * @param containerLayout <LinearLayout> Componente en donde se cargara la publicidad.
     * @param height <int> Alto del dispositivo para determinar que tipo de splash es.
     */
    
    public void startSplashAdTwig(LinearLayout containerLayout, int height)
    {
    	 if(height >= 800)
    	 {
    		advertiseType =  ADVERTISE_TYPE_BIG_SIZE;
    	 }
    	 else if(height >= 480 && height < 800)
    	 {
    		advertiseType =  ADVERTISE_TYPE_MIDDLE_SIZE;
    	 }
    	 else
    	 {
    		advertiseType =  ADVERTISE_TYPE_LOW_SIZE;
    	 }
    	 
    	 SplashClassLibrary mainProcess = new SplashClassLibrary(URL_BASE, keyApp, advertiseType, spaceId, containerLayout);
         mainProcess.execute();
    }
    
    /**
     * Inicia el proceso de consulta de Publicidad para Carrusel
     * 
     * @param containerImageButton <ImageView> Componente en donde se cargara la imagen de publicidad.
     * @param containerTextView <TextView> Componente en donde se cargara el texto de publicidad.
     * @param imageIdDefault <int> Imagen por defecto si no se encontro publicidad.
     * @param textDefault <String> Texto por defecto si no se encontro publicidad..
     */
    
    public void startCarrouselAdTwig(ImageView containerImageButton, 
    		TextView containerTextView,
    		int imageIdDefault,
    		String textDefault
    		)
    {
		CarrouselClassLibrary mainProcess = new CarrouselClassLibrary(URL_BASE, keyApp, advertiseType, spaceId, containerImageButton, containerTextView, imageIdDefault, textDefault, advertiseObj);
        mainProcess.execute();
    }

    /**
     * Accion a ejecutar al accionar sobre el objeto de Carrusel, Debe ser agregado en el onClick del objeto imagebutton utilizado
     * 
     */
    public void setIconCarrouselHit()
    {
    	final String urlStr = "http://secure.adservice.example/WebServices/wsclic.php?"+"aplicacionID="+advertiseObj.getIdApp()+"&publicidadID="+advertiseObj.getIdAdvertise()+"&espacio="+advertiseObj.getSpace();
    	Log.d("Errores", "Url Hit: "+urlStr);
    	AsyncTask.execute(new Runnable() {
    		public void run() {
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
    	});
    }
}
