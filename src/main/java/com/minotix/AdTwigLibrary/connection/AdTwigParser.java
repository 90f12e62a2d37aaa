package com.minotix.AdTwigLibrary.connection;

import com.minotix.AdTwigLibrary.container.AdTwigAdverstise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser SAX de la respuesta de search.php / search_title.php. Cada propiedad de la publicidad
 * viene en un elemento con su mismo nombre, por ejemplo:
 * <adtwig><advertise><idAdvertise>12</idAdvertise><idApp>3</idApp><space>1</space>
 * <mediaType>IMAGEN</mediaType><advertiseType>BANNER</advertiseType><patternType>1</patternType>
 * <name>Nombre</name><adBody>http://.../banner.png</adBody><urlLink>http://...</urlLink>
 * </advertise></adtwig>
 * Los demas elementos se ignoran. Sin campaña la publicidad conserva sus valores por defecto.
 */
public class AdTwigParser extends DefaultHandler {
	
	private AdTwigAdverstise advertise;
	private StringBuilder text;
	
	public AdTwigParser()
	{
		advertise = new AdTwigAdverstise();
		text = new StringBuilder();
	}
	
	public AdTwigAdverstise getAdvertise()
	{
		return advertise;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// El parser no usa namespaces, por lo que el nombre llega en qName
		String value = text.toString().trim();
		
		if(qName.equals("idAdvertise"))
			advertise.setIdAdvertise(value);
		else if(qName.equals("idApp"))
			advertise.setIdApp(value);
		else if(qName.equals("space"))
			advertise.setSpace(value);
		else if(qName.equals("mediaType"))
			advertise.setMediaType(value);
		else if(qName.equals("advertiseType"))
			advertise.setAdvertiseType(value);
		else if(qName.equals("patternType"))
			advertise.setPatternType(value);
		else if(qName.equals("name"))
			advertise.setName(value);
		else if(qName.equals("adBody"))
			advertise.setAdBody(value);
		else if(qName.equals("urlLink"))
			advertise.setUrlLink(value);
		
		text.setLength(0);
	}
}
