/*
 * Finds the product XML file for the best available language and parses it with
 * ParserProductSaxHandler, returning the product it built. Language folders are tried in order:
 * the user's selected language, the user's default, a caller-supplied default, then the plain
 * folder. Any failure is logged and an empty XMLProduct is returned.
 */
package com.brasarex.library.parsersXML;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.User;
import com.brasarex.library.utils.LogCp;

import java.io.File;

public final class ParserProductSax {
    private static final String LOG_TAG = "ParserProductSax";

    public XMLProduct parseProduct(MyActivity myActivity, String productName, String catalogName, String xmlName) {
        // An empty default code skips the third language check.
        return parseProduct(myActivity, productName, catalogName, xmlName, "");
    }

    public XMLProduct parseProduct(MyActivity myActivity, String productName, String catalogName, String xmlName, String defaultLanguageCode) {
        final User user = myActivity.getSessionUser();
        final String userLang = user.getSelectedLanguage().getCode();
        final String defLang = user.getDefaultLanguage().getCode();
        try {
            // With catalog "c", xml "x" and language "es", the path is the files path plus
            // "/brasaRex/c/xmls/x_es/products/" and the product name.
            File xmlFile = getFileByLanguage(myActivity,
                    "/brasaRex/" + catalogName + File.separator + "xmls" + File.separator + xmlName,
                    userLang, defLang, defaultLanguageCode, productName);

            ParserSax.initSaxParser(xmlFile, new ParserProductSaxHandler());
            // The handler publishes its result through a static getter, read right after parsing
            // ends.
            return ParserProductSaxHandler.getXmlProduct();

        } catch (Exception e) {
            LogCp.e(LOG_TAG, "ParserProductSax exception", e);
        }

        // Reached only after an exception, so callers always get a non-null product.
        return new XMLProduct();
    }

    private File getFileByLanguage(MyActivity myActivity, String filePath, String lang, String defLang, String defaultLang, String productName) {
        File originalFile;
        String languagePath;
        if (!lang.isEmpty()) {
            languagePath = filePath + "_" + lang;
            originalFile = new File(myActivity.getFilesPath() + languagePath + File.separator + "products" + File.separator + productName);
            if (originalFile.exists()) {
                LogCp.d(LOG_TAG, "Path with user selected language: " + languagePath);
                return originalFile;
            }
        }

        // Skipped when the default equals the language already tried, ignoring case.
        if (!defLang.isEmpty() && !defLang.equalsIgnoreCase(lang)) {
            languagePath = filePath + "_" + defLang;
            originalFile = new File(myActivity.getFilesPath() + languagePath + File.separator + "products" + File.separator + productName);
            if (originalFile.exists()) {
                LogCp.d(LOG_TAG, "Path with user default language: " + languagePath);
                return originalFile;
            }
        }

        // Compared only with defLang, so it can repeat the first lookup when it equals the
        // selected language.
        if (!defaultLang.isEmpty() && !defaultLang.equalsIgnoreCase(defLang)) {
            languagePath = filePath + "_" + defaultLang;
            originalFile = new File(myActivity.getFilesPath() + languagePath + File.separator + "products" + File.separator + productName);
            if (originalFile.exists()) {
                LogCp.d(LOG_TAG, "Path with default language: " + languagePath);
                return originalFile;
            }
        }

        LogCp.d(LOG_TAG, "Path with no language: " + filePath);

        // Returned without an existence check; if it is missing, parsing fails and the caller
        // returns an empty product.
        return new File(myActivity.getFilesPath() + filePath + File.separator + "products" + File.separator + productName);
    }
}
