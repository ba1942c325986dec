/*
 * Handles the login form. It fills code and user from the session store, and on a button press
 * stores them with the encrypted password and sends the hash and the account check to the
 * JavaScript core. A non-cancelable progress dialog stays up until the core calls back. When the
 * core asks for a catalog, showSelectorView swaps the form for a SelectorFragment on the back
 * stack, and loadCatalog, back and closeSelector either send the choice or return to the form.
 */
package com.brasarex.library.activities.login;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.constants.AppConstants;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.fragments.SelectorFragment;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.ProgressDialogGeneralIndeterminate;

import org.json.JSONObject;

import java.util.List;

/**
 * Login screen: company code, user and password are checked by the core (webservice.checkAccount).
 * The core answers checkAccountOK (Loading starts the first sync), checkAccountKO (error popup) or
 * selectCatalog/checkDemos, which open the catalog selector here.
 */
public class FirstLogin extends CpActivity implements SelectorFragment.SelectorFragmentListener {

    private static final String LOG_TAG = "FirstLogin";

    private EditText codeEditText;
    private EditText userEditText;
    private EditText passwordEditText;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A behind view is set for the sliding menu base, but sliding is turned off, so the login
        // screen never opens a side menu.
        setBehindContentView(R.layout.sliding_menu);
        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.first_login);

        AppUtils.setVersionBuild((TextView) findViewById(R.id.loginFooterVersionBuild), getApplicationContext());

        // One dialog is built here and reused by loginEvent, loadCatalog and showSelectorView.
        // Because it is not cancelable, the user cannot dismiss it while the core is checking.
        progressDialog = new ProgressDialogGeneralIndeterminate(this, new XMLSkin());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        codeEditText = (EditText) findViewById(R.id.loginCodeEditText);
        userEditText = (EditText) findViewById(R.id.loginUserEditText);
        passwordEditText = (EditText) findViewById(R.id.loginPasswordEditText);

        // A second login (show_second_login) keeps the session: code and user are already known.
        SharedPreferences spSessio = getSharedPreferences(AppConstants.SP_SESSION, MODE_PRIVATE);
        codeEditText.setText(spSessio.getString(AppConstants.SP_CODE, ""));
        userEditText.setText(spSessio.getString(AppConstants.SP_USER, ""));

        setFonts();

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener((view) -> {
            loginEvent();
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes, so a login still waiting for its answer
        // does not leave a shown dialog on a destroyed screen.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    protected void setFonts() {
        AppUtils.setFont(codeEditText, "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
        AppUtils.setFont(userEditText, "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
        AppUtils.setFont(passwordEditText, "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
        AppUtils.setFont((TextView) findViewById(R.id.loginButton), "fonts/sf-ui-display-regular-webfont.ttf", getApplicationContext());
        AppUtils.setFont((TextView) findViewById(R.id.loginFooterVersionBuild), "fonts/sf-ui-display-light-webfont.ttf", getApplicationContext());
    }

    /**
     * Stores what the account re-checks read later (sessio code and user, settings password
     * encrypted) and asks the core to check the account, with the hash stored for this code and
     * user, as JavaScriptComm.checkAccountStandard does.
     */
    private void loginEvent() {
        // Before the core's web view has loaded, a press does nothing: nothing is stored and no
        // dialog is shown.
        if (!isJsWebViewLoaded()) {
            LogCp.w(LOG_TAG, "Login pressed before the core was loaded");
            return;
        }
        // Code and user are trimmed, but the password is kept as typed, so leading or trailing
        // spaces stay part of it.
        String code = codeEditText.getText().toString().trim();
        String user = userEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        LogCp.d(LOG_TAG, "Checking account: " + code + " " + user);

        SharedPreferences spSessio = getSharedPreferences(AppConstants.SP_SESSION, MODE_PRIVATE);
        // The writes use apply, which stores asynchronously. The demo flag is set to false because
        // this form only opens standard sessions.
        spSessio.edit()
                .putString(AppConstants.SP_CODE, code)
                .putString(AppConstants.SP_USER, user)
                .putBoolean(AppConstants.SP_IS_DEMO_SESSION, false)
                .apply();
        spSettings.edit().putString(AppConstants.SP_PASSWORD, AppUtils.encryptText(password)).apply();

        AppUtils.hideSoftKeyboard(passwordEditText, this);
        progressDialog.show();

        // The stored hash is sent before checkAccount, so it goes first for this code and user. An
        // empty hash skips that call.
        String hash = AppUtils.retrieveStoredHash(this, code, user, spSessio);
        if (!hash.isEmpty())
            getGlobalFunctions().callJSFunctionNew("webservice.getHashDevice(" + JSONObject.quote(hash) + ")");
        // JSONObject.quote makes each value a double-quoted JavaScript literal with escapes. For
        // example, a password like a"b becomes "a\"b", so the call string stays valid.
        getGlobalFunctions().callJSFunctionNew("webservice.checkAccount(" +
                JSONObject.quote(code) + "," +
                JSONObject.quote(user) + "," +
                JSONObject.quote(password) +
                ")");
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    protected void initGcm() {}

    @Override
    protected void resumeGcm() {}

    public void showSelectorView(List<Catalog> catalogs, int parentId, String title) {
        // The core's answer has arrived, so the progress dialog closes before the selector
        // appears.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        final XMLSkin xmlSkin = new XMLSkin();
        SelectorFragment opcio = SelectorFragment.newInstance(catalogs, parentId, SelectorFragment.TYPE_REMOTE, title, xmlSkin, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTran = fm.beginTransaction();
        fragTran.replace(R.id.selectorContentLayout, opcio);
        // The selector is put on the back stack, so onBackPressed can tell that it is showing by
        // the entry count.
        fragTran.addToBackStack(null);
        fragTran.commit();

        findViewById(R.id.loginLayout).setVisibility(View.GONE);
        findViewById(R.id.selectorContentLayout).setVisibility(View.VISIBLE);
    }

    public void dismissSelectorFragment() {
        // popBackStack is asynchronous, but the two layouts are swapped at once, so the form shows
        // without waiting for the fragment to go.
        getSupportFragmentManager().popBackStack();
        findViewById(R.id.selectorContentLayout).setVisibility(View.GONE);
        findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A count above zero means the selector is open, so back closes it instead of leaving the
        // login screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            dismissSelectorFragment();
        else
            super.onBackPressed();
    }

    /**
     *
     *  SLIDING MENU
     *
     **/

    @Override
    public void canviarFont(TextView textView, String fontPath) {}

    @Override
    public void loadCatalog(Catalog catalog) {
        LogCp.d(LOG_TAG, "Catalog selected: " + catalog.getId());
        // The dialog shows again until the core answers the selection.
        progressDialog.show();
        // The catalog id goes in as a bare number, while the name and local image path are quoted
        // as JavaScript strings.
        getGlobalFunctions().callJSFunctionNew("webservice.selCatalog(" + catalog.getId() + "," + JSONObject.quote(catalog.getName()) + ", " + JSONObject.quote(catalog.getImageLocal()) + ")");
    }

    @Override
    public void closeSelector() {
        dismissSelectorFragment();
    }

    @Override
    public void loadDemo(Catalog catalog) {
        // method not implemented
    }

    @Override
    public void resetCatalog(Catalog catalog) {
        // method not implemented
    }

    @Override
    public void resetDemo(Catalog catalog) {
        // method not implemented
    }
}
