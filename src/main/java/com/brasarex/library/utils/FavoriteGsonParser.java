package com.brasarex.library.utils;

import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.FavoriteList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Class providing methods for GSON parsing from/to Java Objects from Favorites module
 * Not instantiable
 */
public class FavoriteGsonParser {

    private static final String LOG_TAG = "FavoriteGsonParser";

    /**
     * Fields used in a favorite list request
     */
    public static final String FAVORITE_ID = "favorite_id";
    public static final String CLIENT_ID = "client_id";

    /**
     * Private constructor for non instantiable class
     */
    private FavoriteGsonParser() {

    }

    private static Gson buildGson() {
        return new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .create();
    }

    /**
     * Parses a favorite list JSON object. Blank or "null" input gives a FavoriteList with default
     * values, not null.
     */
    public static FavoriteList parseFavoriteList(String favoriteListJson) {
        String jsonToParse = GsonParser.validateJsonString(favoriteListJson, GsonParser.JSON_OBJECT_TYPE);
        return buildGson().fromJson(jsonToParse, FavoriteList.class);
    }

    /**
     * Parses a JSON array of favorite lists, in the order given. Blank or "null" input gives an
     * empty list.
     */
    public static List<FavoriteList> parseFavoriteLists(String favoriteListsJson) {
        String jsonToParse = GsonParser.validateJsonString(favoriteListsJson, GsonParser.JSON_LIST_TYPE_ARRAY);
        Type listType = new TypeToken<List<FavoriteList>>() {
        }.getType();
        List<FavoriteList> favoriteLists = buildGson().fromJson(jsonToParse, listType);
        LogCp.d(LOG_TAG, "Favorite lists parsed: " + (favoriteLists == null ? 0 : favoriteLists.size()));
        return favoriteLists == null ? new ArrayList<>() : favoriteLists;
    }

    /**
     * Generates the JSON to create (favorite_id 0 is left out) or update a favorite list, for the
     * active client and its group, or for none (0) without an active client.
     */
    public static String favoriteListToJSON(FavoriteList favoriteList, ClientObject client) {
        JsonObject json = new JsonObject();
        if (favoriteList.getFavoriteListId() != 0) {
            json.addProperty(FAVORITE_ID, favoriteList.getFavoriteListId());
        }
        json.addProperty(GsonParser.NAME, favoriteList.getName());
        json.addProperty(GsonParser.COMMENTS, favoriteList.getComments());
        json.addProperty(GsonParser.TOKEN, favoriteList.getToken());
        json.addProperty(GsonParser.STATUS_ID, favoriteList.getStatusId());
        json.addProperty(CLIENT_ID, client == null ? 0 : client.getId());
        json.addProperty(GsonParser.GROUP_ID, client == null ? 0 : client.getGroupId());
        return json.toString();
    }
}
