/*
 * Holds one advertisement as plain strings. AdTwigParser creates a single instance and calls the
 * matching setter each time a known element closes, so any field whose element is missing from the
 * reply keeps its initial value below.
 */
package com.minotix.AdTwigLibrary.container;

/**
 * Publicidad leida de la respuesta XML del servicio. Todos los campos son texto y nunca son null:
 * sin campaña idAdvertise queda en "0" y urlLink en "0" (sin enlace).
 */
public class AdTwigAdverstise {
	
	private String idAdvertise = "0";
	private String idApp = "0";
	private String space = "0";
	/**
	 * The descriptive fields start empty rather than null, so they can be compared or shown
	 * without a null check.
	 */
	private String mediaType = "";
	private String advertiseType = "";
	private String patternType = "";
	private String name = "";
	private String adBody = "";
	private String urlLink = "0";
	
	public AdTwigAdverstise()
	{
	}

	public String getIdAdvertise() {
		return idAdvertise;
	}

	/**
	 * Stores the value as given. The parser passes trimmed element text, which is empty when the
	 * element has no content.
	 */
	public void setIdAdvertise(String idAdvertise) {
		this.idAdvertise = idAdvertise;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getAdvertiseType() {
		return advertiseType;
	}

	public void setAdvertiseType(String advertiseType) {
		this.advertiseType = advertiseType;
	}

	public String getPatternType() {
		return patternType;
	}

	public void setPatternType(String patternType) {
		this.patternType = patternType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdBody() {
		return adBody;
	}

	public void setAdBody(String adBody) {
		this.adBody = adBody;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}
}
