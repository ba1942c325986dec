/*
 * Configures a plain WebView the same way MyCpWebView configures a CpWebView, with these
 * differences: universal access from file URLs is turned off, the JavaScriptComm bridge is only
 * attached and not stored on the view, only file: URLs load inside the view, and console output
 * goes to LogCp at the matching level without coreLogEvent. _clientSettings is the entry point and
 * returns the view it was given.
 */
package com.brasarex.library.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasarex.library.utils.LogCp;

/**
 * Clase para todos los WebViews da CP
 */

public class MyWebView {
    private static final String LOG_TAG = "MyWebView";

	public static final String JAVA_SCRIPT_INTERFACE_NAME = "brasaRex";
	
	protected Context mContext;
	public String skin = "default";
	
	public MyWebView(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Changes the given view in place; pass null for dialog to skip the progress display.
	 */
	public WebView _clientSettings(WebView webView, ProgressDialog dialog) {
		
		WebSettings settings = webView.getSettings();
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
		
		configureViewport(webView, settings);
        
        // Set to false here, while MyCpWebView sets it to true, so file pages in this view cannot
        // reach content from other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		webView.setWebViewClient(new BasicWebViewClient(dialog));
		webView.setWebChromeClient(new BasicWebChromeClient());
		
		setJavaScriptInterface(webView);
		
		return webView;	
	}
	
	protected void setJavaScriptInterface(WebView webView) {
		// A new JavaScriptComm is made on every call, and this class keeps no reference to it.
		webView.addJavascriptInterface(new JavaScriptComm(mContext), JAVA_SCRIPT_INTERFACE_NAME);
	}
	
	protected void configureViewport(WebView webView, WebSettings settings) {	
			int scale = getScale();
			webView.setInitialScale(scale);

			settings.setLoadWithOverviewMode(false);
	}
	
	// Calculate scale for setInitialScale() according to display width
	protected int getScale(){
	    // Same arithmetic as MyCpWebView: a 1440-pixel display gives 1440 / 1200 * 100 = 120, and
	    // fractions are dropped by intValue.
	    Display display = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    final int designWidth = 1200;
		Point size = new Point();
		display.getSize(size);
	    int width = size.x;
	    double value = (new Double(width) / new Double(designWidth));
	    double scale = Double.valueOf(value) * 100;
	    return Double.valueOf(scale).intValue();
	}
	
	private class BasicWebViewClient extends WebViewClient {
		private ProgressDialog progressDialog = null;
		
		public BasicWebViewClient(ProgressDialog dialog) {
			progressDialog = dialog;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url){
			// Only the app's own local pages load here, next to the JavaScript interface
			if (url.startsWith("file:")) {
				view.loadUrl(url);
			} else {
				try {
					// Any non-file link, such as an https page, goes to an external app; if no app
					// handles it, the failure is only logged and the view stays on its current
					// page.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogCp.e(LOG_TAG, "No activity for URL:" + url);
				}
			}
			// Always true, so the WebView never navigates by itself; in-view loads happen only
			// through the loadUrl call above.
			return true;
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        if (progressDialog != null) {
	        	// Needs an Activity context whenever a dialog is supplied, because of this cast.
	        	if (!progressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
	        		progressDialog.show();
	        	}
	        }
	        
	    }
		
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null) {
            	if (progressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            		progressDialog.dismiss();
            	}
            }
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
        	
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogCp.e(LOG_TAG, "Oh no! " + description + " URL:" + failingUrl);
        }
    }
	
	// Classe us per pintar els missatges javascript en la consola java
	private class BasicWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			// A level matching none of these branches is not logged at all, yet the method still
			// returns true.
			if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
				LogCp.d(LOG_TAG, "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message());
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
				LogCp.w(LOG_TAG, "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message());
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
				LogCp.e(LOG_TAG, "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message());
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
				LogCp.i(LOG_TAG, "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message());
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
				LogCp.v(LOG_TAG, "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message());
			}
			return true;
		}
	}
}
