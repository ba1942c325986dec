package com.brasarex.library.parsersXML;

import android.util.Log;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.User;
import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ParserModulesSax {

    private static final String LOG_TAG = "ParserModulesSax";

    /**
     * Same lookup, with no additional language.
     */
    public Map<Integer, XMLModule> parseModule(MyActivity activity, String fileName, String catalogFileName, String xmlSubPath, boolean isModule) {
        return parseModule(activity, fileName, catalogFileName, xmlSubPath, isModule, "");
    }

    public Map<Integer, XMLModule> parseModule(MyActivity activity, String fileName, String catalogFileName, String xmlSubPath, boolean isModule, String additionalLanguageName) {

        // These lookups run outside the try, so a failure here reaches the caller instead of
        // producing an empty map.
        User user = activity.getSessionUser();
        String userLanguage = user.getSelectedLanguage().getCode();
        String userDefaultLanguage = user.getDefaultLanguage().getCode();

        try {
            File xmlModules;
            xmlModules = getFileByLanguage(activity, "/brasaRex/" + catalogFileName + File.separator + "xmls" + File.separator + xmlSubPath, (isModule ? "modules" : "items"), userLanguage, userDefaultLanguage, additionalLanguageName, fileName);
            ParserSax.initSaxParser(xmlModules, new ParserModulesSaxHandler());
            // The result is static in the handler. Any failure gives an empty map and is logged
            // only at debug level.
            return ParserModulesSaxHandler.getXmlModules();

        } catch (Exception e) {
            Log.d(LOG_TAG, LOG_TAG + " exception", e);
            return new HashMap<Integer, XMLModule>();
        }
    }

    /**
     * Retorna el fichero buscando
     * primero en la carpeta del idioma seleccionado por el usuario,
     * segundo en la del idioma por defecto del usuario,
     * tercero en la del idioma adicional
     * y por último en la carpeta sin idioma.
     *
     * @return fichero XML
     */
    private File getFileByLanguage(MyActivity activity, String directoryReferencePath, String xmlSubPath, String userLanguage, String userDefaultLanguage, String additionalLanguageName, String fileName) {

        // comprobamos si el idioma seleccionado por el usuario existe y si es así
        // avanzamos comprobando su existencia
        if (!userLanguage.isEmpty()) {
            String selectedPath = directoryReferencePath + "_" + userLanguage;
            File file = new File(activity.getFilesPath() + selectedPath + File.separator + xmlSubPath + File.separator + fileName);

            if (file.exists()) {
                LogCp.d(LOG_TAG, "Path with user selected language: " + selectedPath);

                return file;
            }
        }

        // comprobamos si el idioma por defecto del usuario existe y si es así
        // avanzamos comprobando su existencia
        if (!userDefaultLanguage.isEmpty() && !userDefaultLanguage.equalsIgnoreCase(userLanguage)) {
            String defaultPath = directoryReferencePath + "_" + userDefaultLanguage;
            File file = new File(activity.getFilesPath() + defaultPath + File.separator + xmlSubPath + File.separator + fileName);

            if (file.exists()) {
                LogCp.d(LOG_TAG, "Path with user default language: " + defaultPath);

                return file;
            }
        }

        // comprobamos si existe el idioma adicional
        // avanzamos comprobando su existencia
        if (!additionalLanguageName.isEmpty() && !additionalLanguageName.equalsIgnoreCase(userDefaultLanguage)) {
            String additionalLanguagePath = directoryReferencePath + "_" + additionalLanguageName;

            File file = new File(activity.getFilesPath() + additionalLanguagePath + File.separator + xmlSubPath + File.separator + fileName);
            if (file.exists()) {
                LogCp.d(LOG_TAG, "Path with default language: " + additionalLanguagePath);

                return file;
            }
        }

        LogCp.d(LOG_TAG, "Path with no language: " + directoryReferencePath);

        // The folder without a language is returned even if the file does not exist there.
        return new File(activity.getFilesPath() + directoryReferencePath + File.separator + xmlSubPath + File.separator + fileName);
    }
}
