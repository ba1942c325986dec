package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.activities.catalog.ProductViewFragmented;
import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.activities.login.Loading;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge that the embedded web views call into. Handles catalog selection,
 * product and media viewing, and client, address, contact and price list results
 * that are passed back to the native screens.
 */
public class JavaScriptComm {

    /**
     * Every bridge method below is invoked by the WebView on its own background thread, not the UI
     * thread. That is why UI work is posted through runOnUiThread. Most methods cast this context
     * to Activity or a subclass without a check, so it must be the hosting Activity.
     */
    Context mContext;

    //Intent for the video and photo viewer actions
    Intent intent = null;

    /**
     * Joined to "videos", "pdfs" or "img" with no separator in between, so this path must already
     * end with File.separator.
     */
    private String mediaPath;


    @JavascriptInterface
    public void checkDemos(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(),"checkDemos result " + result);
        // Only the first-login screen handles demo lists. From any other context the call is
        // logged and ignored.
        if (mContext instanceof FirstLogin) {
            ((Activity) mContext).runOnUiThread(() -> {
                // Parsing runs inside the runnable, on the UI thread.
                List<Catalog> demos = Catalog.parseCatalogs(result);
                ((FirstLogin) mContext).showSelectorView(demos, 1,"");

            });
        }
    }

    //METODE PERQUE EL JS CRIDI PER MOSTRAR LOS CATALEGS DISPONIBLES
    @JavascriptInterface
    public void selectCatalog(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(),"selectCatalog: " + result);
        ((Activity) mContext).runOnUiThread(() -> {
            List<Catalog> catalogs = Catalog.parseCatalogs(result);

            // The user id defaults to "" when nothing is stored under "user" in the "sessio"
            // preferences.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            String userId = sharedPreferences.getString("user", "");
            if (mContext instanceof FirstLogin) {
                ((FirstLogin) mContext).showSelectorView(catalogs, 2,userId);
            } else if (mContext instanceof Loading) {
                ((Loading) mContext).showSelectorView(catalogs, 2,userId);
            } else {
                LogCp.e("JavaScriptComm","selectCatalog called outside login/loading view...");
            }
        });
    }

    @JavascriptInterface
    public void changeCatalogResult(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(),"changeCatalogResult: " + result);

        ((MyActivity) mContext).runOnUiThread(() -> {
            List<Catalog> catalogs = Catalog.parseCatalogs(result);

            ((MyActivity) mContext).showChangeCatalogSelector(catalogs);
        });

    }

    @JavascriptInterface
    public void jsInternalError(final int type, final String message) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "jsInternalError: Error type: " + type + ". Error message: " + message);
        if (mContext instanceof Loading || mContext instanceof FirstLogin) {
            // Loading and FirstLogin are tested first, so they always take the save path, even if
            // they are also MyActivity instances. Other MyActivity screens handle the error on the
            // UI thread.
            MyActivity.saveJsInternalError(mContext, type, message);
        } else if(mContext instanceof MyActivity){
            ((MyActivity) mContext).runOnUiThread(() -> ((MyActivity) mContext).jsInternalError(type, message));
        }else {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "jsInternalError raised outside MyActivity and Loading");
        }
    }

    @JavascriptInterface
    public void changeProduct(final String fromProductId, final String fromSectionId, final String toProductId, final String toSectionId, final String toModuleId, final String toItemId) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeProduct called!");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type check happens on the UI thread, but the cast to Activity above it
                // happens first. The context must be an Activity even when the product change is
                // refused.
                if (mContext instanceof ProductViewFragmented) {
                    ((ProductViewFragmented) mContext).changeProduct(fromProductId, fromSectionId, toProductId, toSectionId, toModuleId, toItemId);
                } else {
                    LogCp.w(JavaScriptComm.class.getSimpleName(), "changeProduct not available from here: " + mContext.getClass().toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void changeWebView(final String jsonString, final String Url)
    {
                    LogCp.d(JavaScriptComm.class.getSimpleName(), "changeWebView: " + jsonString + " Url: " + Url);
    }

    @JavascriptInterface
    public void changeActivity(final String activityName, final String jsonString,final String json_extra)
    {

                    LogCp.d(JavaScriptComm.class.getSimpleName(), "changeActivity: activityName:" + activityName+",json:"+jsonString+",json_extra:"+json_extra);
    }

    @JavascriptInterface
    public void goToAddCarrito(final String product_id) {
        // product_id must be a decimal integer string. Integer.valueOf runs inside the lambda, on
        // the UI thread.
        LogCp.d(JavaScriptComm.class.getSimpleName(), "goToAddCarrito with product_id: " + product_id);

        ((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).executeGetProductPrimaryAsyncTask(Integer.valueOf(product_id)));

    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UN VIDEO
    @JavascriptInterface
    public void viewVideo(final String videoName) {

        File file = new File(mediaPath + "videos" + File.separator + videoName);
        // The containment check runs first, and && short-circuits, so exists() is only called for
        // paths inside the videos folder.
        if (isInsideFolder(new File(mediaPath + "videos"), file) && file.exists()) {
            intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Only the bare name from the page is passed on, not the resolved path.
            intent.putExtra("video_file",videoName);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + videoName, Toast.LENGTH_LONG).show();
        }
    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UN PDF
    @JavascriptInterface
    public void viewPDF(final String pdfName) {

        try {
            File file = new File(mediaPath + "pdfs" + File.separator + pdfName);
            if (isInsideFolder(new File(mediaPath + "pdfs"), file) && file.exists()) {
                Intent intent = new Intent();
                // The context is not guaranteed to be an Activity here. Starting an activity from
                // a non-Activity context needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The authority must equal the one declared for the FileProvider in the manifest.
                // getUriForFile throws if it differs, or if the file is outside the provider's
                // configured paths.
                final String AUTHORITY = GlobalState.getPackageNameString() + ".fileprovider";
                intent.setDataAndType(FileProvider.getUriForFile(mContext, AUTHORITY, file), "application/pdf");
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + pdfName, Toast.LENGTH_LONG).show();
            }
        }
        catch ( Exception exception) {
            LogCp.i("exception", "view pdf: " + exception.getMessage());
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_app_pdf) + ": " + pdfName, Toast.LENGTH_LONG).show();

        }

    }

    //METODE PERQUE EL JS CRIDI PER A VISUALITZAR UNA FOTORGRAFIA
    @JavascriptInterface
    public void viewPhoto(final String photoName, final String[] photos) {

        File file = new File(mediaPath + "img" + File.separator + photoName);
        if (isInsideFolder(new File(mediaPath + "img"), file) && file.exists()) {
            intent = new Intent(GlobalState.getPackageNameString() + ".PHOTO_GALLERY_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("photo_file",photoName);
            // The full list is forwarded unchanged with the selected name. Only photoName is
            // checked against the img folder.
            intent.putExtra("photos",photos);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.file_not_found) + ": " + photoName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both paths are made canonical, which resolves "..", "." and symbolic links before comparing.
     * A name such as "../other/x.mp4" therefore resolves outside the folder and returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling that shares the prefix from matching. With
            // base "/m/img/", the file "/m/img2/a.jpg" is rejected.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void loadConfig() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "loadConfig");
        if (mContext instanceof MyActivity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).loadConfig();
                }
            });
        }
    }

    @JavascriptInterface
    public void endCheckVersion() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "endCheckVersion");
    }

    @JavascriptInterface
    public void shareDone() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "shareDone");
    }

    @JavascriptInterface
    public void getSqliteZips(final String syncZips) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "getSqliteZips: " + syncZips);
        final List<String> zips = new ArrayList<>();
        try {
            // Every array element must be a JSON string. Only JSONException is caught.
            JSONArray jsonArray = new JSONArray(syncZips);
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                LogCp.d(JavaScriptComm.class.getSimpleName(), "getting zip: " + jsonArray.get(counter));
                zips.add((String) jsonArray.get(counter));
            }
        } catch (final JSONException e) {
            // After a parse error, the zips collected before the failure are kept, possibly none,
            // and Loading is still started with them.
            LogCp.e(JavaScriptComm.class.getSimpleName(), "Error parsing on getSqliteZips method", e);
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((Loading) mContext).startSqliteZips(zips);
            }
        });
    }

    @JavascriptInterface
    public void sqliteZipDone(final String zipName) {
        // Each call advances Loading to its next zip. The zip name received does not affect which
        // one comes next.
        LogCp.d(JavaScriptComm.class.getSimpleName(), "sqliteZipDone");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((Loading) mContext).nextSqliteZip();
            }
        });
    }

    @JavascriptInterface
    public void changeNameSearchCat(final String categoryid) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeNameSearchCat: " + categoryid);
    }


    @JavascriptInterface
    public void hasAttributs(final boolean activa) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "hasAttributs: " + activa);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).showAttributes(activa);
            }
        });
    }

    @JavascriptInterface
    public void filtersActivated(final boolean active) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "filtersActivated: " + active);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).filtersActivated(active);
            }
        });
    }

    @JavascriptInterface
    public void filtersReseted() {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "filtersReseted");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity)mContext).filtersReseted();
            }
        });
    }

    @JavascriptInterface
    public void showAttributs(final String myIds){

        LogCp.d(JavaScriptComm.class.getSimpleName(), "showAttributs: " + myIds);

        int numAtrubutes=0;

        try {
            // Expects a JSON array whose first object holds a "filters" array. An empty array or a
            // missing key throws JSONException, which is only logged.
            String parseJson = checkJsonResponse(myIds);

            JSONArray array = new JSONArray(parseJson);
            JSONObject object = array.getJSONObject(0);
            JSONArray arrayAux=object.getJSONArray("filters");


            // The count is only logged.
            numAtrubutes=arrayAux.length();
            LogCp.d(JavaScriptComm.class.getSimpleName(), "!!!!!!!! attributs: " + String.valueOf(numAtrubutes));

        }
        catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun json: " + e.getMessage());
        } catch( Exception e ) {
            LogCp.e(JavaScriptComm.class.getSimpleName(),"error comun: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void changeNameSubCat(final String categoryid) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "changeNameSubCat: " + categoryid);
    }


    /**********************************************************************************************
     * Automator
     **********************************************************************************************/

    @JavascriptInterface
    public void resultLanguageList(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultLanguageList: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing language results...");

            // Parsing failures are caught below and logged. Nothing is sent to the screen in that
            // case.
            final List finalLanguageList = ClientsGsonParser.parseLanguages(result);

            ((Activity) mContext).runOnUiThread(() -> {
                // Checked on the UI thread. Contexts that are not MyActivity receive nothing.
                if (mContext instanceof MyActivity) {
                    ((MyActivity) mContext).addLanguageList(finalLanguageList);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDepartmentList(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultDepartmentList: " + result);
            // Same flow as the language list: parse on the bridge thread, deliver on the UI thread
            // only to MyActivity.
            final List finalDepartmentList = ClientsGsonParser.parseDepartments(result);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof MyActivity) {
                        ((MyActivity) mContext).resultDepartments(finalDepartmentList);
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultCountryList(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultCountryList: " + result);
            // Same flow as the language list: parse on the bridge thread, deliver on the UI thread
            // only to MyActivity.
            final List finalCountryList = ClientsGsonParser.parseCountries(result);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof MyActivity) {
                        ((MyActivity) mContext).resultCountries(finalCountryList);
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultActivateClient(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultActivateClient: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The outer try only covers scheduling. This body runs later on the UI thread,
                    // so it needs its own catch to keep a failure from escaping there.
                    try {
                        ((MyActivity) mContext).clientActivated();
                    } catch (Exception e) {
                        LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDeactivateClient(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultDeactivateClient: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            ((Activity) mContext).runOnUiThread(() -> {
                // Caught separately because the lambda runs on the UI thread after the outer try
                // has already returned.
                try {
                    ((MyActivity) mContext).clientDeactivated();
                } catch (Exception e) {
                    LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    //HANDLERS
    @JavascriptInterface
    public void resultClients(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClients: " + result);
            if (mContext == null) {
                LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
                return;
            }
            // Times only the parsing step. The nanosecond difference is integer-divided to
            // milliseconds, so 2,500,000 ns logs as 2.
            long startTime = System.nanoTime();
            // Parsing happens on the bridge thread, so only adding the rows runs on the UI thread.
            final ArrayList finalClientList = ClientsGsonParser.parseClients(result, 0);

            long endTime = System.nanoTime();
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClients took " + (endTime - startTime) / 1000000 + " miliseconds");

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked inside the runnable. If the hosting screen is not a Client, the
                        // parsed list is dropped without error.
                        if (mContext instanceof Client) {
                            ((Client) mContext).addListElements(finalClientList);
                            ((Client) mContext).setTaskFinished(true);
                        }
                    } catch (Exception e) {
                        LogCp.w(JavaScriptComm.class.getSimpleName(), "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultAddresses(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultAddress: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing address results...");

            // The hosting screen must be a Client. This cast has no type check, unlike
            // resultClients.
            final ArrayList finalClientAddressList = ClientsGsonParser.parseAddresses(result, 0);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Client) mContext).addListElements(finalClientAddressList);
                    ((Client) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultContacts(final String result) {
        try {
            LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContacts: " + result);
            LogCp.d(JavaScriptComm.class.getSimpleName(), "Parsing contacts results...");

            // The hosting screen must be a Client, as with addresses.
            final ArrayList finalClientContactList = ClientsGsonParser.parseContacts(result, 0);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Client) mContext).addListElements(finalClientContactList);
                    ((Client) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultClientsCount(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultClientsCount: " + result);
        // Unlike the list results, this setter is called directly on the bridge thread, not posted
        // to the UI thread.
        if (mContext instanceof Client) {
            ((Client) mContext).setTotalSearchResults(AppUtils.parseInt(result));
        }
    }

    @JavascriptInterface
    public void resultSetAddresses() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "setAddresses finished");
    }

    @JavascriptInterface
    public void gotoAdresses(final long clientId) {
        // Despite the name, this reloads the Client screen for the given client ID.
        LogCp.d(JavaScriptComm.class.getSimpleName(), "gotoClient: new client ID: " + clientId);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client) mContext).loadNewClientInfo(clientId);
            }
        });
    }

    @JavascriptInterface
    public void deleteItemFromClient() {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "Result delete item from client view");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client) mContext).refreshAfterDelete();
            }
        });
    }

    @JavascriptInterface
    public void resultGetClientSegmentation(final String result) {
        // Parsing is done inside the lambda, so it runs on the UI thread.
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetClientSegmentation: " + result);

        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).resultGetClientSegmentation(ClientsGsonParser.parseClientTypes(result));
        });
    }

    @JavascriptInterface
    public void resultGetZones(final String jsonString) {
        // Zones use the org.json parser, while the other lookup lists here use the Gson parser.
        // Both run on the UI thread.
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetZones: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultGetZones(ClientsJSONParser.parseZones(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultContactTitle(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContactTitle: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultContactTitles(ClientsGsonParser.parseContactTitles(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultContactRoles(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultContactRoles: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultContactRoles(ClientsGsonParser.parseContactRoles(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultGetClientUserGroups(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultGetClientUserGroups: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultGetClientUserGroups(ClientsGsonParser.parseUserGroups(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultPaymentMethods(final String jsonString) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultPaymentMethods: " + jsonString);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultPaymentMethods(ClientsGsonParser.parsePaymentMethods(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultRequestLivePriceList(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultRequestLivePriceList: " + result);
        // Returning here skips the try block, so setTaskFinished is not called when there is no
        // context.
        if (mContext == null) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
            return;
        }
        // An empty string would make the JSONObject constructor throw, so it becomes "{}". "{}"
        // has no "client_data", so an empty result still ends in the JSONException branch: it is
        // logged, nothing is delivered, and the task is still marked finished.
        String resultAux;
        if (result.isEmpty()) {
            resultAux = "{}";
        } else {
            resultAux = result;
        }
        try {
            JSONObject resultJSON = new JSONObject(resultAux);
            final ClientObject finalClient = (ClientObject) ClientsJSONParser.parseClient(resultJSON.getJSONObject("client_data").toString());
            final int finalCode;
            // "error_code" wins over "code" when both are present. With neither, the code is 2.
            if (resultJSON.has("error_code")) {
                finalCode = resultJSON.getInt("error_code");
            } else if (resultJSON.has("code")) {
                finalCode = resultJSON.getInt("code");
            } else {
                finalCode = 2;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).resultRequestLivePriceList(finalCode, finalClient);
                }
            });
        } catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error resultRequestLivePriceList: " + e.getMessage());
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }

    @JavascriptInterface
    public void resultInsertPriceList(final String result) {
        LogCp.d(JavaScriptComm.class.getSimpleName(), "resultInsertPriceList: " + result);
        if (mContext == null) {
            LogCp.w(JavaScriptComm.class.getSimpleName(), "mContext is null");
            return;
        }
        String resultAux;
        // Same handling as resultRequestLivePriceList. An empty result becomes "{}", which lacks
        // "client_data" and is only logged. The task is marked finished in every path that reaches
        // the try.
        if (result.isEmpty()) {
            resultAux = "{}";
        } else {
            resultAux = result;
        }
        try {
            JSONObject resultJSON = new JSONObject(resultAux);
            final ClientObject finalClient = (ClientObject) ClientsJSONParser.parseClient(resultJSON.getJSONObject("client_data").toString());
            final int finalCode;
            if (resultJSON.has("error_code")) {
                finalCode = resultJSON.getInt("error_code");
            } else if (resultJSON.has("code")) {
                finalCode = resultJSON.getInt("code");
            } else {
                finalCode = 2;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).resultInsertLivePriceList(finalCode, finalClient);
                }
            });
        } catch (JSONException e) {
            LogCp.e(JavaScriptComm.class.getSimpleName(), "error resultInsertPriceList: " + e.getMessage());
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }
    /**********************************************************************************************
     * /Automator
     **********************************************************************************************/
}
