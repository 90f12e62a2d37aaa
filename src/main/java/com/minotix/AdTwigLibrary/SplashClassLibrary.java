package com.minotix.AdTwigLibrary;

import android.widget.LinearLayout;

/**
 * Carga la publicidad de Splash (imagen a pantalla completa) en el contenedor indicado,
 * como MainClassLibrary sin limites de tamano.
 */
public class SplashClassLibrary extends MainClassLibrary{
	
	SplashClassLibrary(String urlBase, String keyApp, 
			String advertiseType, String spaceId, 
			LinearLayout containerLayoutReturn)
	{
		super(urlBase, keyApp, advertiseType, spaceId, containerLayoutReturn, containerLayoutReturn.getContext(), 0, 0);
	}
}
