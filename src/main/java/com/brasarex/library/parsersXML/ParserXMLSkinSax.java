/*
 * Parses the skin catalog file and returns the XMLSkin the handler produced, or an empty one if
 * parsing throws.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.utils.LogCp;

import java.io.File;

public final class ParserXMLSkinSax {
    
    private static final String LOG_TAG = "ParserXMLSkinSax";
    
    public static final String XML_SKIN_FILE = "catalog.xml";
    
    /**
     * A method, not a constructor, despite sharing the class name. It reads the skin from the
     * handler's static getter after parsing.
     */
    public XMLSkin ParserXMLSkinSax(File file) {
        try {
            ParserSax.initSaxParser(file, new ParserXMLSkinSaxHandler());
            return ParserXMLSkinSaxHandler.getXMLSkin();
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "Exception", e);
        }
        return new XMLSkin();
    }
}
