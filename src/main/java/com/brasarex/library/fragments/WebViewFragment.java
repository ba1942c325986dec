/*
 * Shows a WebView that loads a URL given in the fragment arguments, and before each load it can
 * push a hashes string into the shared global functions. newInstance stores the URL and hashes in
 * the arguments, onAttach resolves the listener, onCreateView reads both values, and
 * onActivityCreated overrides them from saved state before wiring the WebView and handing it to
 * the listener. Loading starts in onResume and again on each refresh call. Page start and finish
 * toggle a loading overlay and notify the listener, and load errors are reported to it as well.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.controller.MyWebView;
import com.brasarex.library.utils.LogCp;

public class WebViewFragment extends Fragment {

    /**
     * These argument keys are written by newInstance and read by onCreateView. Saved state uses
     * the separate keys "url" and "hashes".
     */
    private static final String INTENT_EXTRA_URL = "urlIntentExtra";
    private static final String INTENT_EXTRA_HASHES = "hashesIntentExtra";
    private static final String LOG_TAG = "WebViewFragment";

    private MyActivity myActivity;
    private GlobalFunctions globalFunctions;

    private WebView webView;

    private RelativeLayout loadingView;

    private WebViewFragmentListener listener;
    private String url;
    private String hashes;

    public interface WebViewFragmentListener {
        void setWebView(WebView webView);

        void webViewErrorLoading();

        void webViewPageFinished();
    }

    public static WebViewFragment newInstance(String url, String hashes) {

        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(INTENT_EXTRA_URL, url);
        args.putString(INTENT_EXTRA_HASHES, hashes);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must be a MyActivity, or this cast throws a ClassCastException.
        myActivity = (MyActivity) context;

        //Make sure that the parent fragment or activity implements the listener
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof WebViewFragmentListener) {
                listener = (WebViewFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + WebViewFragmentListener.class.toString());
            }
        } else {
            if (context instanceof WebViewFragmentListener) {
                listener = (WebViewFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + WebViewFragmentListener.class.toString());
            }
        }


        // These are defaults for when the arguments lack a key; onCreateView then leaves them as
        // empty strings.
        url = "";
        hashes = "";
        globalFunctions = ((MyActivity) context).getGlobalFunctions();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        // This method expects the arguments to be set, as newInstance does.
        Bundle bundle = getArguments();

        LogCp.d(LOG_TAG, "Getting url from arguments...");
        // Case Url
        if (bundle.containsKey(INTENT_EXTRA_URL)) {
            url = bundle.getString(INTENT_EXTRA_URL);
        } else {
            LogCp.e(LOG_TAG, "Entering WebViewFragment without Url!");
        }

        // Case Hashes
        if (bundle.containsKey(INTENT_EXTRA_HASHES)) {
            // A null passed to newInstance is stored here as null and is then skipped
            // in loadContent.
            hashes = bundle.getString(INTENT_EXTRA_HASHES);
        } else {
            LogCp.d(LOG_TAG, "Entering WebViewFragment without hashes!");
        }

        LogCp.d(LOG_TAG, "Url: " + url);
        LogCp.d(LOG_TAG, "Hashes: " + hashes);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so saved values replace those read from the arguments. The
        // keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "Restoring elements");
            this.url = savedInstanceState.getString("url");
            this.hashes = savedInstanceState.getString("hashes");

        } else {
            LogCp.d(LOG_TAG, "Nothing to create");
        }

        // Set Webview
        initWebView(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        outState.putString("url", this.url);
        outState.putString("hashes", this.hashes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadContent runs on every resume, so coming back to the fragment reloads the current
        // URL.
        loadContent();
    }

    private void initWebView(View view) {
        webView = view.findViewById(R.id.webView);
        loadingView = view.findViewById(R.id.loadingLayout);

        configureWebView();

        // The listener receives webView after configureWebView has replaced it with the result of
        // _clientSettings.
        listener.setWebView(webView);
    }

    private void loadContent() {
        // Null or empty hashes skip setHashes. The URL is loaded in either case.
        if (hashes != null && !hashes.isEmpty()) {
            LogCp.d(LOG_TAG, "Setting hashes: " + hashes);
            globalFunctions.setHashes(hashes);
        }

        // Show Webview
        LogCp.d(LOG_TAG, "Loading Url: " + url);

        webView.loadUrl(url);
    }

    /**
     * Replaces both values and reloads at once. The new values are also what onSaveInstanceState
     * will store.
     */
    public void refresh(String url, String hashes) {
        this.url = url;
        this.hashes = hashes;

        loadContent();
    }

    /**
     * Keeps the current URL and reloads it after storing the new hashes.
     */
    public void refreshHashes(String hashes) {
        this.hashes = hashes;

        loadContent();
    }

    private void configureWebView() {

        // The client below is set on the WebView returned here, so the order matters: setting it
        // first would attach it to the object being replaced.
        webView = ((new MyWebView(getActivity()))._clientSettings(webView, null));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView stays disabled until onPageFinished calls dismissLoading.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                listener.webViewPageFinished();
                dismissLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only logs and notifies the listener. The loading overlay is left to
                // onPageFinished.
                LogCp.w(LOG_TAG, "Url can not be loaded!");
                listener.webViewErrorLoading();
            }

        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        webView.setEnabled(false);
    }

    private void dismissLoading() {
        loadingView.setVisibility(View.GONE);
        webView.setEnabled(true);
    }

    //<editor-fold desc="Getters/setters">

    public String getUrl() {
        return url;
    }

    /**
     * Does not reload. The new URL is used at the next loadContent, from onResume or either
     * refresh method.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    //</editor-fold>


}
