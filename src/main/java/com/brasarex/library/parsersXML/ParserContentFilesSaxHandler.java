/*
 * SAX callbacks that build a ContentFiles from a document whose xmls and media sections list file
 * elements. A document start tag creates the result, and an xmls or media start tag opens a list.
 * Each file element becomes a BrasaRexDocument whose path is the element's text, and a section's
 * closing tag stores its list and then clears it. All of this state is static, so getContentFiles
 * returns what the most recent parse built.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ContentFiles;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserContentFilesSaxHandler extends DefaultHandler {
	
	private static final String DOCUMENT = "document";
	private static final String XMLS = "xmls";
	private static final String FILE = "file";
	
	private static ContentFiles contentFiles;
	
	private static List<BrasaRexDocument> xmlFilesNode;
	private static List<BrasaRexDocument> mediaFilesNode;
	private static BrasaRexDocument fileNode;
	
	StringBuilder elementValue = new StringBuilder();

	public static ContentFiles getContentFiles() {
		return contentFiles;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	// Text is reset at every start tag, so a file's path is only the text that follows its own
    	// start tag.
    	elementValue.setLength(0);
    
    	if(localName.equalsIgnoreCase(DOCUMENT)) {
    		contentFiles = new ContentFiles();
    	} else if(localName.equalsIgnoreCase(XMLS)) { 
    		xmlFilesNode = new ArrayList<BrasaRexDocument>();
    	} else if(localName.equalsIgnoreCase("media")) { 
    		mediaFilesNode = new ArrayList<BrasaRexDocument>();
    	} else if (localName.equalsIgnoreCase(FILE)) {
			// The open section decides the type: xmls is checked first, and media is used only
			// when no xmls list is open.
			if(xmlFilesNode != null){
				fileNode = new BrasaRexDocument(BrasaRexDocument.TYPE_XML);
			} else if(mediaFilesNode != null){
				fileNode = new BrasaRexDocument(BrasaRexDocument.TYPE_MEDIA);
			}
		}
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (localName.equalsIgnoreCase(XMLS)) {
    		contentFiles.setXmlFiles(xmlFilesNode);
    		// Setting the list to null marks the section as closed, and the file branches rely on
    		// that to pick the type and the target list.
    		xmlFilesNode = null;
    	} else if (localName.equalsIgnoreCase("media")) {
    		contentFiles.setMediaFiles(mediaFilesNode);
    		mediaFilesNode = null;
    	} else if (localName.equalsIgnoreCase(FILE)) {
    		fileNode.setPath(getValue(elementValue.toString()));
			
    		if(xmlFilesNode != null){
				xmlFilesNode.add(fileNode);
			} else if (mediaFilesNode != null){
				mediaFilesNode.add(fileNode);
			}
    		
			fileNode = null;
		}
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	// Text that comes before any document element is dropped.
    	if(contentFiles != null){
			elementValue.append(ch, start, length);
		}
    }
    
    private String getValue(String value) {
    	return (value == null) ? "" : value;
	}
}
