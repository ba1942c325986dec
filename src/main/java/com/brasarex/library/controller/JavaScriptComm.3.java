package com.brasarex.library.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.util.Pair;

import com.brasarex.library.R;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.activities.login.Loading;
import com.brasarex.library.utils.AppJSONParser;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CrashlyticsUtils;
import com.brasarex.library.utils.LogCp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm {
    Context mContext;
    private GlobalFunctions globalFunctions;
    Intent intent = null;

    @JavascriptInterface
    public void responseConfigurations(String configurations) {
        LogCp.d("JavaScriptComm", "responseConfigurations: " + configurations);
        SharedPreferences.Editor settingsEdit = mContext.getSharedPreferences("settings", 0).edit();
        settingsEdit.remove("settings_configurations");
        settingsEdit.putString("settings_configurations", configurations);
        settingsEdit.apply();

        // Account checks only apply to demo sessions or backend 2.0
        if (!mContext.getSharedPreferences("sessio", 0).getBoolean("isDemoSession", false) && !isBackendVersion20()) {
            return;
        }
        LogCp.d("JavaScriptComm", "Checking account type...");
        if (AppUtils.isEssentialsAccount(mContext)) {
            LogCp.d("JavaScriptComm", "Essentials account");
            checkAccountEssentials();
        } else if (mContext.getSharedPreferences("sessio", 0).getBoolean("isDemoSession", false)) {
            LogCp.d("JavaScriptComm", "Demo account");
            checkAccountDemo();
        } else {
            LogCp.d("JavaScriptComm", "Standard account");
            if (!mContext.getSharedPreferences("settings", 0).getBoolean("show_second_login", false)) {
                LogCp.d("JavaScriptComm", "Skipping second login");
                checkAccountStandard();
            } else {
                LogCp.d("JavaScriptComm", "Showing second login");
                intent = new Intent(GlobalState.getPackageNameString() + ".LOGIN_ACTION");
                intent.setFlags(android.R.id.background);
                mContext.startActivity(intent);
                if (mContext instanceof Loading) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    @JavascriptInterface
    public void setCatalogVersionNewResult() {
        LogCp.d("JavaScriptComm", "setCatalogVersionNewResult");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).setCatalogVersionNewResult();
            }
        });
    }

    @JavascriptInterface
    public String checkJsonResponse( String json ) {
        try {
            JSONObject parsedResult = new JSONArray(json).getJSONObject(0);
            if(parsedResult.getString("result").equalsIgnoreCase("false")) {
                LogCp.d("JavaScriptComm", "checkJsonResponse result is false");
                if(parsedResult.has("msg")) {
                    Toast.makeText(mContext, parsedResult.getString("msg"), Toast.LENGTH_LONG).show();
                } else {
                    LogCp.d("JavaScriptComm", "No message for result false");
                }
            } else {
                LogCp.d("JavaScriptComm", "checkJsonResponse result is true");
                json=parsedResult.getString("dades");
            }
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "bd_fail",e);
        }
        return json;
    }

    @JavascriptInterface
    public String GetSettings(){
        SharedPreferences settingsSP = mContext.getSharedPreferences("settings", 0);
        return settingsSP.getString("json_settings", "{}");
    }

    @JavascriptInterface
    public void popup(String title, String message, String textAccept, String textCancel, String iconName, String typePopup, boolean cancelable, String lockWebviewSelection) {
        LogCp.d("JavaScriptComm", "popup: " + title + "_" + message + "_" + textAccept + "_" + textCancel + "_" + iconName + "_" + typePopup + "_" + cancelable + "_" + lockWebviewSelection);
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).showPopup(title, message, textAccept, textCancel, iconName, typePopup, cancelable, lockWebviewSelection));
    }

    @JavascriptInterface
    public void setCartFlag(boolean enable){
        LogCp.d("JavaScriptComm", "Deprecated setCartFlag: " + enable);
    }

    @JavascriptInterface
    public void setDocOrderFlag(boolean enable) {
        LogCp.d("JavaScriptComm", "Deprecated setDocOrderFlag: " + enable);
    }

    @JavascriptInterface
    public void loadingMsg(String message) {
        LogCp.d("JavaScriptComm", "loadingMsg:" + message);
        if(mContext instanceof Loading)
            ((Loading) mContext).updateView(message);
    }

    @JavascriptInterface
    public void checkAccountOK() {
        LogCp.d("JavaScriptComm", "checkAccountOK called!");
        AppUtils.storeHash(mContext);
        LogCp.d("JavaScriptComm", "Launching Loading with action: " + GlobalState.getPackageNameString() + ".LOADING_ACTION");
        intent = new Intent(GlobalState.getPackageNameString() + ".LOADING_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("sincroinit", "1");
        intent.putExtra("onlyLoading", false);

        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    @JavascriptInterface
    public void rememberKO(String error) {
        LogCp.d("JavaScriptComm", "rememberKO msg:" + error);
        this.popup(mContext.getResources().getString(R.string.ERROR), error,mContext.getResources().getString(R.string.ACCEPTAR),null,null,null,false,"alert");
    }

    @JavascriptInterface
    public void checkAccountKO( String error ) {
        LogCp.d("JavaScriptComm", "checkAccountKO msg:" + error);
        LogCp.i("JavaScriptComm",this.mContext.getClass().getName());

        if(mContext instanceof FirstLogin){
            ((FirstLogin) mContext).getProgressDialog().dismiss();
        }

        Dialog dialog = AppUtils.buildPopupDialog(mContext, mContext.getResources().getString(R.string.ERROR), error,
                mContext.getResources().getString(R.string.accept), mContext.getString(R.string.cancel), R.drawable.ic_popup_alert,
                true, false, false, false);
        Button accept = dialog.findViewById(R.id.but_ok);
        accept.setOnClickListener(v1 -> {
            if(mContext instanceof Loading) {
                ((Loading)mContext).closeSessionFromLoading();
            }
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkAccountEssentials() {
        LogCp.d("JavaScriptComm", "Essentials account! skipping login view...");
        String hash = AppUtils.retrieveStoredHash(mContext, mContext.getString(R.string.app_code), mContext.getString(R.string.essentials_user),mContext.getSharedPreferences("sessio",0));
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(mContext.getString(R.string.app_code)) + "," +
                JSONObject.quote(mContext.getString(R.string.essentials_user)) + "," +
                JSONObject.quote(mContext.getString(R.string.essentials_pass)) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    private void checkAccountDemo() {
        LogCp.d("JavaScriptComm", "Demo account! skipping login view...");
        SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", 0);
        String hash = AppUtils.retrieveStoredHash(mContext, sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP);
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(sessionSP.getString("code","")) + "," +
                JSONObject.quote(sessionSP.getString("user","")) + "," +
                JSONObject.quote(sessionSP.getString("demoPassword","")) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    private void checkAccountStandard() {
        LogCp.d("JavaScriptComm", "Standard account! skipping second login view...");
        SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", 0);
        String hash = AppUtils.retrieveStoredHash(mContext,  sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP);
        if(!hash.isEmpty()) {
            String storeHashFunction = "webservice.getHashDevice(" + JSONObject.quote(hash) + ")";
            globalFunctions.callJSFunctionNewThread(storeHashFunction);
        }
        String accountUrl = "webservice.checkAccount(" +
                JSONObject.quote(sessionSP.getString("code","")) + "," +
                JSONObject.quote(sessionSP.getString("user","")) + "," +
                JSONObject.quote(AppUtils.decryptText(mContext.getSharedPreferences("settings", 0).getString("password", ""))) +
                ")";
        globalFunctions.callJSFunctionNewThread(accountUrl);
    }

    @JavascriptInterface
    public boolean checkConnection() {
        LogCp.d("JavaScriptComm", "checkConnection");
        return AppUtils.checkConnectionWithoutToast(mContext);
    }

    @JavascriptInterface
    public void checkConnectionType(String callback) {
        LogCp.d("JavaScriptComm", "checkConnectionType with callback: " + callback);
        if(AppUtils.isConnectedMobile(mContext)) {
            LogCp.d("JavaScriptComm", "Mobile connection, showing popup...");
            Dialog dialog = AppUtils.buildPopupDialog(mContext, mContext.getString(R.string.mobile_connection_title), mContext.getString(R.string.mobile_connection_txt),
                    mContext.getString(R.string.accept), mContext.getString(R.string.cancel), R.drawable.ic_popup_question, false, true, false, false);

            Button accept = dialog.findViewById(R.id.but_ok);
            accept.setOnClickListener(view -> {
                        mContext.getSharedPreferences("settings", 0).edit().putBoolean("allowMobileDownloads", true).commit();
                        globalFunctions.callJSFunctionNewThread("javascript:" + callback);
                        dialog.dismiss();
                    }

            );
            Button cancel = dialog.findViewById(R.id.but_cancel);
            cancel.setOnClickListener(view -> {
                if(mContext instanceof Loading)
                    ((Loading) mContext).closeSessionFromLoading(false,false);
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            LogCp.d("JavaScriptComm", "No mobile connection, continue...");
            globalFunctions.callJSFunctionNewThread("javascript:" + callback);
        }
    }

    @JavascriptInterface
    public void sincroMediaContents(String mediaConfigurationsUrl, String sendData){
        LogCp.d("JavaScriptComm", "sincroMediaContents URL:" + mediaConfigurationsUrl + " SIZE:" + sendData);
    }

    @JavascriptInterface
    public void sincroMediaContentsSplitted(String bitmapsSplitted) {
        LogCp.d("JavaScriptComm", "sincroMediaContentsSplitted: " + bitmapsSplitted);
        ((Loading) mContext).startSincroMediaContentsSplitted(bitmapsSplitted);
    }

    @JavascriptInterface
    public void checkAdditionalFilesResult(final String files) {
        LogCp.d("JavaScriptComm", "checkAdditionalFilesResult: " + files);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( mContext == null ){
                    LogCp.w("JavaScriptComm", "mContext is null");
                    return;
                }
                ((MyActivity) mContext).startAdditionalFilesDownload(files);
            }
        });
    }

    @JavascriptInterface
    public void notifyMediaContentOk() {
        LogCp.d("JavaScriptComm", "notifyMediaContentOk");
        if ( mContext instanceof Loading ) {
            ((Loading) mContext).mediaContentValidated(true);
        }
    }

    @JavascriptInterface
    public void notifyMediaContentKo() {
        LogCp.e("JavaScriptComm", "notifyMediaContentKo");
        if ( mContext instanceof Loading ) {
            ((Loading) mContext).mediaContentValidated(false);
        }
    }

    @JavascriptInterface
    public String getSession(){
        final SharedPreferences sessionSP = mContext.getSharedPreferences("sessio", 0);

        String storedUser = sessionSP.getString("user_id", "");

        // Recover the user id from the stored session JSON when it is missing
        if(storedUser.isEmpty()){
            String storedSessionJson = sessionSP.getString("json_sessio","{}");
            try {
                JSONObject storedSessionObj = new JSONObject(storedSessionJson);
                storedUser = storedSessionObj.getString("user_id");
                SharedPreferences.Editor sessionEdit = sessionSP.edit();
                sessionEdit.putString("user_id",storedUser);
                sessionEdit.apply();
            } catch (JSONException ignored) { }
        }

        JSONObject currentSession = new JSONObject();
        try {
            if (!sessionSP.getString("code", "").isEmpty()) {
                currentSession.put("code", sessionSP.getString("code", ""));
            }
            if (!sessionSP.getString("domain", "").isEmpty()) {
                currentSession.put("domain", sessionSP.getString("domain", ""));
            }
            if (!sessionSP.getString("hash", "").isEmpty()) {
                currentSession.put("hash", sessionSP.getString("hash", ""));
            }
            if (!sessionSP.getString("user", "").isEmpty()) {
                currentSession.put("user", sessionSP.getString("user", ""));
            }
            if (!sessionSP.getString("user_id", "").isEmpty()) {
                currentSession.put("user_id", sessionSP.getString("user_id", ""));
            }
            if (!sessionSP.getString("catalog", "").isEmpty()) {
                currentSession.put("catalog", sessionSP.getString("catalog", ""));
            }
            if (!sessionSP.getString("catalog_name", "").isEmpty()) {
                currentSession.put("catalog_name", sessionSP.getString("catalog_name", ""));
            }
            if (!sessionSP.getString("catalog_image", "").isEmpty()) {
                currentSession.put("catalog_image", sessionSP.getString("catalog_image", ""));
            }
            Pair<String,Integer> lastSincro = AppUtils.retrieveStoredSynchroInfo(mContext,sessionSP.getString("code",""),sessionSP.getString("user",""),sessionSP.getString("catalog",""));
            if(!lastSincro.first.isEmpty()){
                currentSession.put("last_sincro",lastSincro.first);
            }
            if(lastSincro.second != 0){
                currentSession.put("catalog_version",lastSincro.second);
            }
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error getting session values: " + e.getMessage(), e);
            return new JSONObject().toString();
        }
        LogCp.d("JavaScriptComm", "getSession: " + currentSession.toString());
        return currentSession.toString();
    }

    @JavascriptInterface
    public boolean setSession(String session){
        LogCp.d("JavaScriptComm", "setSession: " + session);
        try {
            JSONObject jSession = new JSONObject(session);
            SharedPreferences.Editor sessionSP = mContext.getSharedPreferences("sessio", 0).edit();
            if( jSession.has("code") ){
                sessionSP.putString("code", jSession.getString("code"));
                CrashlyticsUtils.StaticMethods.setCustomKey("code",jSession.getString("code"));
            }
            if( jSession.has("domain") ){
                sessionSP.putString("domain", jSession.getString("domain"));
                CrashlyticsUtils.StaticMethods.setCustomKey("domain",jSession.getString("domain"));
            }
            if( jSession.has("hash") ){
                sessionSP.putString("hash", jSession.getString("hash"));
                CrashlyticsUtils.StaticMethods.setCustomKey("hash",jSession.getString("hash"));
            }
            if( jSession.has("user") ){
                sessionSP.putString("user", jSession.getString("user"));
                CrashlyticsUtils.StaticMethods.setCustomKey("user",jSession.getString("user"));
            }
            if( jSession.has("user_id") ){
                sessionSP.putString("user_id", jSession.getString("user_id"));
                CrashlyticsUtils.StaticMethods.setCustomKey("user_id",jSession.getString("user_id"));
            }
            if( jSession.has("catalog") ){
                sessionSP.putString("catalog", jSession.getString("catalog"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog",jSession.getString("catalog"));
            }
            if( jSession.has("catalog_name") ){
                sessionSP.putString("catalog_name", jSession.getString("catalog_name"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_name",jSession.getString("catalog_name"));
            }
            if( jSession.has("catalog_image") && !jSession.getString("catalog_image").trim().equalsIgnoreCase("null") ){
                sessionSP.putString("catalog_image", jSession.getString("catalog_image"));
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_image",jSession.getString("catalog_image"));
            } else {
                sessionSP.putString("catalog_image", "");
                CrashlyticsUtils.StaticMethods.setCustomKey("catalog_image","");
            }
            if( jSession.has("template") ){
                sessionSP.putString("template",jSession.getString("template"));
                ((GlobalState) mContext.getApplicationContext()).template = jSession.getString("template");
            }
            sessionSP.apply();
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "setSession exception: " + e.getMessage(),e);
        }
        return true;
    }

    @JavascriptInterface
    public void changeLanguage(String lng){
        LogCp.d("JavaScriptComm", "changeLanguage: " + lng);
        boolean langChanged = AppUtils.setApplicationLanguage(lng,mContext);
        if(mContext instanceof MyActivity && langChanged) {
            ((MyActivity)mContext).languageChanged(lng);
        }
    }
    @JavascriptInterface
    public String getDimensions(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return "[" + String.valueOf(displaymetrics.widthPixels) + "," + String.valueOf(displaymetrics.heightPixels) + "]";
    }

    @JavascriptInterface
    public void calculadora(String previousPackage, String objCalcPlayer, String searchInShoppingCart) {
        LogCp.w("JavaScriptComm", "Deprecated calculadora: " + previousPackage + " " + objCalcPlayer + " " + searchInShoppingCart);
    }

    @JavascriptInterface
    public void setOrderTotal(String total, String symbol_curr){
        LogCp.d("JavaScriptComm", "setOrderTotals total: " + total + " Symbol: " + symbol_curr);
    }

    @JavascriptInterface
    public void changeCMS(int value){
        LogCp.d("JavaScriptComm", "changeCMS: " + value);
    }

    @JavascriptInterface
    public void setOrderLines(String value){
        LogCp.d("JavaScriptComm", "setOrderLines: " + value);
    }

    @JavascriptInterface
    public void setUnitsIncremental(String value){
        LogCp.d("JavaScriptComm", "setUnitsIncremental: " + value);
    }

    @JavascriptInterface
    public void comments(String value) {
        LogCp.d("JavaScriptComm", "comments: " + value);
    }

    @JavascriptInterface
    public void setPromotionFlag(String value) {
        value.equals("true");
    }

    @JavascriptInterface
    public void showMessage(String message, String length) {
        LogCp.d("JavaScriptComm", "Toast for WebView: " + message);
        if (length.equals("short")) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else if (length.equals("long")) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void getAppInfo(String callback) {
        LogCp.d("JavaScriptComm", "getAppInfo with callback: " + callback);
        final String finalCallback = callback;
        final String appInfo = AppUtils.getAppInfo(mContext);
        new Handler().postDelayed(() -> {
            String callJs = finalCallback + "('" + appInfo + "');";
            globalFunctions.callJSFunctionNewThread(callJs);
        }, 500);
    }

    @JavascriptInterface
    public void resultSetAppInfoOnJs() {
        LogCp.d("JavaScriptComm", "resultSetAppInfoOnJs");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mContext instanceof Loading) {
                    ((Loading) mContext).setAppInfoOnJsFinished();
                }
            }
        });
    }

    @JavascriptInterface
    public void resultGetSynchroInfo(final String synchroInfo ){
        LogCp.d("JavaScriptComm", "resultGetSynchroInfo " + synchroInfo);
        final String numberOfSections = AppJSONParser.parseSynchroInfo(synchroInfo);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading) (((Loading) mContext)).resultGetSynchroInfo(numberOfSections);
        });
    }

    @JavascriptInterface
    public void resultGetXmlDiffEnabled(final String xmlPlayerMode){
        LogCp.d("JavaScriptComm", "resultGetXmlDiffEnabled " + xmlPlayerMode);
        final boolean playerMode = AppJSONParser.parseXmlDiffEnabled(xmlPlayerMode);
        ((Activity) mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading) (((Loading) mContext)).resultGetXmlDiffEnabled(playerMode);
        });
    }

    @JavascriptInterface
    public void toMarket(String packageName, String showMandatory, String enabledCloseApp){
        LogCp.d("JavaScriptComm", "toMarket with url: " + packageName + " / forceUpdateClient: " + showMandatory + " / resetContent: " + enabledCloseApp);
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).showToMarket(packageName, showMandatory, enabledCloseApp));
    }

    private void closeSessionAndResetCatalog(){
        closeSession();

        String jsFunCallReset = "javascript:ConfigModule.clicks.reset_without_init('brasaRex.resetCatalogResult')";

        globalFunctions.callJSFunctionNewThread(jsFunCallReset);
    }

    @JavascriptInterface
    public void resetCatalogResult() {
        LogCp.d("JavaScriptComm", "resetCatalogResult");
        ((CpActivity)mContext).runOnUiThread(() -> ((CpActivity)mContext).resetCatalogResult());
    }

    @JavascriptInterface
    public void resetCatalogFromLoadingResult() {
        LogCp.d("JavaScriptComm", "resetCatalogFromLoadingResult");
        ((Activity)mContext).runOnUiThread(() -> {
            if(mContext instanceof Loading)
                ((Loading)mContext).closeSessionFromLoading();
        });
    }

    private void closeSession() {
        AppUtils.clearSession(mContext,false);
        ((GlobalState) mContext.getApplicationContext()).resetGlobals();
    }
}
