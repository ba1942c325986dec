/*
 * Shows one CMS module in a WebView, either as a bundled asset page or as HTML content taken from
 * the module. onAttach resolves the listener from the parent fragment or from the host activity.
 * onCreate picks the asset URL or the content string, and onCreateView loads whichever was chosen.
 * The WebViewClient shows and hides the activity's progress dialog, reports load errors to the
 * listener, and sends non-file links to other apps. JavaScript is enabled and a JavaScriptComm
 * object is exposed to the page under the name "brasaRex".
 */
package com.brasarex.library.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.JavaScriptComm;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.utils.LogCp;

public class CmsFragment extends DialogFragment {

    private static final String LOG_TAG = "CmsFragment";
    //Intent extras
    private static final String INTENT_EXTRA_PATH_TO_CODE = "PathToCodeIntentExtra";
    // Global definitions
    private static final String ENCODING = "utf-8";
    /**
     * MIME type and encoding used when content is loaded from a string in initWebView.
     */
    private static final String MIME_TYPE = "text/html";
    private MyActivity activity;
    private CmsFragmentListener listener;

    // MyActivity Related
    private XMLModule xmlModule;
    // UI Related
    private WebView mWebView;
    private String contentDescription;
    // CmsData Related
    private String url;
    /**
     * Holds the module's HTML content rather than an address. initWebView uses it only when url is
     * empty.
     */
    private String baseUrl;

    /**
     * Constructor
     */
    public CmsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * Creates a new XML fragment.
     */
    public static CmsFragment newInstance(XMLModule xmlModule, String pathToCode) {
        CmsFragment fragment = new CmsFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlModule", xmlModule);
        args.putString(INTENT_EXTRA_PATH_TO_CODE, pathToCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MyActivity) context;
        // A parent fragment, when there is one, takes priority over the activity as the listener.
        // Whichever one is chosen must implement CmsFragmentListener, or a ClassCastException is
        // thrown.
        if (getParentFragment() == null) {
            if (context instanceof CmsFragmentListener) {
                listener = (CmsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + CmsFragmentListener.class.toString());
            }
        } else {
            if (getParentFragment() instanceof CmsFragmentListener) {
                listener = (CmsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + CmsFragmentListener.class.toString());
            }
        }
        // Reset to empty so that onCreate fills at most one of url and baseUrl, and the isEmpty
        // checks in initWebView can tell which one to load.
        this.url = "";
        this.baseUrl = "";
        this.contentDescription = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Precondition: the arguments come from newInstance. Without them, getArguments() is null
        // and this line fails.
        xmlModule = (XMLModule) arguments.getSerializable("xmlModule");
        String pathToCode = arguments.getString(INTENT_EXTRA_PATH_TO_CODE, "");
        // If Url is specified then the code is ignored (else case)
        if (xmlModule.getUrl() != null && !xmlModule.getUrl().isEmpty()) {
            url = "file:///android_asset/" + xmlModule.getUrl();
        } else {// Base url loading
            baseUrl = xmlModule.getContent();
            baseUrl = baseUrl.replace("#pathmedia#", "file://" + activity.getFilesPath() + pathToCode);
        }
        contentDescription = "cms_id_" + xmlModule.getIdModule();
        LogCp.d(LOG_TAG, "Url: " + url);
        LogCp.d(LOG_TAG, "Base Url: " + baseUrl);
        LogCp.d(LOG_TAG, "Content Description: " + contentDescription);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        View view = inflater.inflate(R.layout.cms_fragment, container, false);
        // WebView initialization and assignment
        initWebView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mWebView is assigned in onCreateView, so these forwards assume the view has already been
        // created.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * Method to initialize cms webview and load it
     */
    private void initWebView(View view) {

        // CMS initialization
        mWebView = (WebView) view.findViewById(R.id.webView);
        configureCmsWebView();
        // The client is set before any load starts, so the very first page load already triggers
        // showLoading and dismissLoading.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogCp.w(LOG_TAG, "Url can not be loaded!");
                Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_LONG).show();
                // The error toast is shown here and the listener is also told, so it can react,
                // for example by closing the dialog.
                listener.errorLoadingCms();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are neither javascript: nor file: open through an ACTION_VIEW intent,
                // and returning true keeps the WebView from loading them. For example, an https
                // link leaves the app, while file: pages stay inside the WebView.
                if (url != null && !url.startsWith("javascript:") && !url.startsWith("file:")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogCp.w(LOG_TAG, "No application can open url");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (!url.isEmpty()) {
            LogCp.d(LOG_TAG, "Loading Url");
            mWebView.loadUrl(url);
        } else {
            LogCp.d(LOG_TAG, "Loading base Url");
            // Loads the content string directly. Links that were resolved from #pathmedia# in
            // onCreate already carry absolute file URIs.
            mWebView.loadDataWithBaseURL("", baseUrl, MIME_TYPE, ENCODING, "");
        }
        if (!contentDescription.isEmpty()) {
            LogCp.d(LOG_TAG, "Setting content description");
            mWebView.setContentDescription(contentDescription);
        }

    }

    /**
     * Method to initialize cms into the webview
     */
    private void configureCmsWebView() {
        // Set the background transparent
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Must be enabled before the page loads, or the exposed brasaRex object cannot be used by
        // the page's scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        setJavaScriptInterface(mWebView);
    }

    /**
     * Sets Java Interface for the web view
     */
    protected void setJavaScriptInterface(WebView mWebView) {
        // Protected so subclasses can expose a different bridge object or name.
        mWebView.addJavascriptInterface(new JavaScriptComm(activity), "brasaRex");
    }

    private void showLoading() {
        // The dialog is shown only if the listener agrees, the activity has a dialog, and it is
        // not already showing. This avoids stacking shows when several page loads start.
        if (listener.showLoading() && activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing()) {
            activity.getProgressDialog().show();
        }
    }

    private void dismissLoading() {
        // Dismissal does not ask the listener, so a dialog shown by any other path is also closed
        // when a page finishes.
        if (activity.getProgressDialog() != null && activity.getProgressDialog().isShowing()) {
            activity.getProgressDialog().dismiss();
        }
    }

    /*
     * GETTERS & SETTERS
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // url and baseUrl are read only in initWebView, and onAttach resets them. A value
        // therefore only takes effect if it is set after onCreate and before onCreateView.
        this.url = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    /**
     * Lets the host decide whether a progress dialog appears and learn when a page fails to load.
     */
    public interface CmsFragmentListener {

        boolean showLoading();

        void errorLoadingCms();
    }

}
