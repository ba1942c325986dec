package com.brasarex.library.parsersXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX handler over an XML file. The parser is namespace aware, so the handlers receive the
 * element names as localName.
 */
public final class ParserSax {

	private ParserSax() {}

	/**
	 * A missing file throws FileNotFoundException; the caller reads the result from its handler.
	 */
	public static void initSaxParser(File xmlFile, DefaultHandler handler) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();

		InputStream inputStream = new FileInputStream(xmlFile);
		try {
			parser.parse(new InputSource(inputStream), handler);
		} finally {
			inputStream.close();
		}
	}
}
