/*
 * Turns preset XML from a file, a byte array or an input stream into a list of Plans. Each entry
 * point builds a new SAX reader, switches off external entities, sends events to a fresh
 * ImportHandler and returns the Plans it gathered. Any exception along the way, including
 * number-format or missing-attribute errors raised inside the handler, is rethrown wrapped in
 * ParseException, so callers deal with one checked type.
 */
package fi.pritenix.impetus.xml.parser;

import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.xml.exception.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class handles parsing of XML and deserializing Plan-objects from XML.
 * It uses ImportHandler which extends DefaultHandler.
 */
public class ImpetusParser {
	
	
	/**
	 * Opens the file itself and closes it in the finally block whether parsing succeeds or fails;
	 * a failure to close is ignored.
	 */
	public static List<Plan> parse(File file) throws ParseException {
		List<Plan> result;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			ImportHandler impHandler = new ImportHandler();
			xr.setContentHandler(impHandler);
			xr.parse(new InputSource(is));
			result = impHandler.getPlans();
		} catch (Exception e) {
			throw new ParseException(e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ignored) {
			}
		}
		return result;
	}
	
	public static List<Plan> parseBytes(byte[] bytes) throws ParseException {
		List<Plan> result;
		try {
			// The bytes are decoded as UTF-8 before the parser sees them. Because a character
			// stream is parsed as given, any other encoding declared in the XML prolog is not
			// applied.
			StringReader reader = new StringReader(new String(bytes, "UTF-8"));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			ImportHandler impHandler = new ImportHandler();
			xr.setContentHandler(impHandler);
			xr.parse(new InputSource(reader));
			result = impHandler.getPlans();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseException(e);
		}
		return result;
	}
	
	/**
	 * The stream is not closed here; the caller keeps ownership of it.
	 */
	public static List<Plan> parse(InputStream is) throws ParseException {
		List<Plan> result;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			ImportHandler impHandler = new ImportHandler();
			xr.setContentHandler(impHandler);
			xr.parse(new InputSource(is));
			result = impHandler.getPlans();
		} catch (Exception e) {
			throw new ParseException(e);
		}
		return result;
	}

	/**
	 * Turns off resolving of external entities where the reader supports it.
	 */
	private static void disableExternalEntities(XMLReader xr) {
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this reader
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this reader
		}
	}

}
