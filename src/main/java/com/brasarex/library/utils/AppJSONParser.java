/*
 * Converts between JSON text and app values. It turns a JSON array of file entries into
 * DownloadableFile objects and a file name plus catalog id into a JSON object. It also reads a
 * result/dades response array as either a boolean flag or the dades array as text. Every method
 * catches JSONException, logs it through LogCp and returns a fallback instead of throwing: the
 * list parsed so far, an empty object, false, or an empty JSON array string.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.DownloadableFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppJSONParser {

    private AppJSONParser() {}

    private static final String LOG_TAG = "AppJSONParser";

    private static final String RESULT = "result";
    private static final String NAMEFILE = "namefile";
    private static final String URL = "url";
    private static final String SIZE = "size";
    private static final String FOLDER = "folder";
    private static final String CATALOG = "catalog";
    private static final String DADES = "dades";
    private static final String VALUE = "value";

    /**
     * Each element needs url and size, while folder is optional. An error on any element ends the
     * loop, so entries before it are returned and later ones are dropped. Input that is not a JSON
     * array yields an empty list.
     */
    public static List<DownloadableFile> parseMediaContent(String itemsToDownload) {
        LogCp.d(LOG_TAG, "Parsing files to download and extract...");
        List<DownloadableFile> listFiles = new ArrayList<DownloadableFile>();
        DownloadableFile file;
        JSONArray jsonItemsToDownload;
        JSONObject jsonObject;
        try {
            jsonItemsToDownload = new JSONArray(itemsToDownload);
            for (int index = 0; index < jsonItemsToDownload.length(); ++index) {
                jsonObject = (JSONObject) jsonItemsToDownload.get(index);
                LogCp.d(LOG_TAG, "Parsing file: " + jsonObject);
                file = new DownloadableFile();
                file.setUrl(jsonObject.getString(URL));
                file.setSize(jsonObject.getLong(SIZE));
                if (jsonObject.has(FOLDER)) {
                    file.setFolder(jsonObject.getString(FOLDER));
                }
                listFiles.add(file);
            }
        }
        catch (JSONException jsonException) {
            LogCp.e(LOG_TAG, "Error parsing media content", jsonException);
        }
        return listFiles;
    }

    public static JSONObject mediaContentFileToJson(String nameFile, String catalogId) {
        JSONObject parsedJson = new JSONObject();
        try {
            parsedJson.put(NAMEFILE, nameFile);
            parsedJson.put(CATALOG, catalogId);
        }
        catch (JSONException ex) {
            LogCp.e(LOG_TAG, "Error setting media content into JSONObject: " + ex.getMessage(), ex);
            // This replaces a partly filled object, so callers get either both keys or none.
            parsedJson = new JSONObject();
        }
        return parsedJson;
    }

    /**
     * Only the first array element is read. A result equal to "false" in any case means the flag
     * is absent, and otherwise the value of the first dades entry is returned. For example,
     * [{"result":"true","dades":[{"value":true}]}] returns true.
     */
    public static boolean parseXmlDiffEnabled(String json) {
        try {
            JSONArray array = new JSONArray(json);
            JSONObject obj = array.getJSONObject(0);
            if (obj.getString(RESULT).equalsIgnoreCase("false")) {
                LogCp.d(LOG_TAG, "parseXmlDiffEnabled config not present");
                return false;
            }
            LogCp.d(LOG_TAG, "parseXmlDiffEnabled data: " + obj.getString(DADES));
            return obj.getJSONArray(DADES).getJSONObject(0).getBoolean(VALUE);
        } catch (JSONException ex) {
            LogCp.e(LOG_TAG, ex.getMessage(), ex);
            return false;
        }
    }

    public static String parseSynchroInfo(String json) {
        try {
            JSONArray array = new JSONArray(json);
            JSONObject obj = array.getJSONObject(0);
            if (obj.getString(RESULT).equalsIgnoreCase("false")) {
                LogCp.d(LOG_TAG, "parseSynchroInfo config not present");
                return new JSONArray().toString();
            }
            LogCp.d(LOG_TAG, "parseSynchroInfo data: " + obj.getString(DADES));
            // The dades array is re-serialized, and the absent-config and error paths return "[]",
            // so the caller always receives JSON array text.
            return obj.getJSONArray(DADES).toString();
        } catch (JSONException ex) {
            LogCp.e(LOG_TAG, ex.getMessage(), ex);
            return new JSONArray().toString();
        }
    }
}
