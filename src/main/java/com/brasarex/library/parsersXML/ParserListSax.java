/*
 * Builds the master list path for a catalog and parses that file into an XMLList, returning an
 * empty XMLList when the file is missing or parsing fails.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.io.FileNotFoundException;

public final class ParserListSax {
	
	private static final String LOG_TAG = "ParserContentFilesSax";
	
	public XMLList parseXmlList(CpActivity activity, String xmlListFileName, String catalogFileName, String xmlSubPath){
		try{
			// For example, catalog "cat", sub-path "es" and file "list.xml" give <files
			// path>/brasaRex/cat/xmls/es/master/list.xml.
			ParserSax.initSaxParser(
					new File(
							activity.getFilesPath() +
							"/brasaRex/" + catalogFileName + File.separator + "xmls" + 
							File.separator + xmlSubPath + File.separator + 
							"master" + File.separator + xmlListFileName), 
					new ParserListSaxHandler());
			
			return ParserListSaxHandler.getXmlList();
		} catch(FileNotFoundException e1) {
			// A missing file is logged as a warning, while other failures are logged as errors.
			LogCp.w(LOG_TAG, "File not found exception: " + e1.getMessage());
			return new XMLList();
		} catch(Exception e) {
			LogCp.e(LOG_TAG, "Exception", e);
			return new XMLList();
		}
	}
}
