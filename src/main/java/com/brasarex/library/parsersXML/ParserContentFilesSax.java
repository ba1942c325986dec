/*
 * Turns a content-files XML file into a ContentFiles object, and returns an empty ContentFiles
 * when anything throws.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.model.ContentFiles;
import com.brasarex.library.utils.LogCp;

import java.io.File;

public final class ParserContentFilesSax {
	
	private static final String LOG_TAG = "ParserContentFilesSax";
	
	public ContentFiles parseContentFiles(File xmlContentFiles) {
		try {
			ParserSax.initSaxParser(xmlContentFiles, new ParserContentFilesSaxHandler());
			// The handler keeps its result in a static field, which is read here after
			// initSaxParser returns.
			return ParserContentFilesSaxHandler.getContentFiles();
		} catch (Exception e) {
			LogCp.e(LOG_TAG, "Exception", e);
			return new ContentFiles();
		}
	} 
}
