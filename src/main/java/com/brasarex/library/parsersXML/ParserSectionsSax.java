/*
 * Loads a single section XML file from the app's files directory and returns the parsed
 * XMLSection, or an empty section on any failure.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;

import java.io.File;

public final class ParserSectionsSax {

    private static final String LOG_TAG = "ParserSectionsSax";

    /**
     * Reads <files path>/brasaRex/<offlineMode>/xmls/<folderName>/<idDocument>. Any exception
     * is logged and an empty XMLSection is returned instead of being thrown.
     */
    public XMLSection parseSection(MyActivity activity, String idDocument, String offlineMode, String folderName) {
        try {
            // With offlineMode "m", folderName "f" and idDocument "d", this reads filesPath +
            // "/brasaRex/m/xmls/f/d" when File.separator is "/".
            String finalPath = "/brasaRex/" + offlineMode + File.separator + "xmls" + File.separator + folderName + "/";
            File xmlFile = new File(activity.getFilesPath() + finalPath + idDocument);
            // A new handler is made on each call and its result is an instance field, so parses do
            // not share results.
            ParserSectionsSaxHandler handler = new ParserSectionsSaxHandler();
            ParserSax.initSaxParser(xmlFile, handler);
            return handler.getXmlSection();
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "ParserProductSax exception", e);
        }
        return new XMLSection();
    }

}
