/*
 * Configures a CpWebView for the app's HTML pages: JavaScript, DOM storage, database and file or
 * content access are turned on, zoom is off, and the initial scale fits a 1200-pixel design width
 * to the display. It installs a client that keeps same-origin links inside the view and sends
 * others to external apps, a chrome client that routes JavaScript console output to LogCp, and a
 * JavaScriptComm bridge. _clientSettings is the entry point; the protected methods it calls can be
 * overridden to change the viewport or the bridge.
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
import android.text.TextUtils;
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

public class MyCpWebView {

	private static final String LOG_TAG = "MyCpWebView";

	/**
	 * Pages reach the bridge under this name, for example window.brasaRex.
	 */
	public static final String JAVA_SCRIPT_INTERFACE_NAME = "brasaRex";

	protected Context mContext;
	public String skin = "default";

	public MyCpWebView(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Changes the given view in place and returns it; a null dialog means no progress dialog is
	 * shown while pages load.
	 */
	public CpWebView _clientSettings(CpWebView webView, ProgressDialog dialog) {

		WebSettings settings = webView.getSettings();
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		configureViewport(webView, settings);

		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new BasicWebViewClient(dialog));
		webView.setWebChromeClient(new BasicWebChromeClient());

		setJavaScriptInterface(webView);

		return webView;
	}

	/**
	 * The same JavaScriptComm instance is stored on the view through setJsi and exposed to
	 * JavaScript, so Java code and page scripts share one object.
	 */
	protected void setJavaScriptInterface(CpWebView webView) {
		JavaScriptComm jsi = new JavaScriptComm(mContext);
		webView.setJsi(jsi);
		webView.addJavascriptInterface(jsi, JAVA_SCRIPT_INTERFACE_NAME);
	}

	protected void configureViewport(WebView webView, WebSettings settings) {
		int scale = getScale();
		webView.setInitialScale(scale);

		settings.setLoadWithOverviewMode(false);
	}

	// Calculate scale for setInitialScale() according to display width
	protected int getScale() {
		// Scale is a percentage of display width over 1200, truncated: a 1080-pixel display gives
		// 1080 / 1200 = 0.9, so 90; a display wider than 1200 pixels gives more than 100.
		Display display = ((WindowManager) this.mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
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
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isSameOrigin(view.getUrl(), url)) {
				view.loadUrl(url);
			} else {
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogCp.e(LOG_TAG, "No activity for URL:" + url);
				}
			}
			// Returning true stops the WebView from loading the URL itself, so the same-origin
			// case has to call loadUrl explicitly.
			return true;
		}

		private boolean isSameOrigin(String current, String target) {
			if (current == null || target == null) {
				return false;
			}
			Uri a = Uri.parse(current);
			Uri b = Uri.parse(target);
			return TextUtils.equals(a.getScheme(), b.getScheme())
					&& TextUtils.equals(a.getHost(), b.getHost())
					&& a.getPort() == b.getPort();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressDialog != null) {
				// mContext is cast to Activity, so a non-null dialog requires an Activity context;
				// with a null dialog, as GlobalState passes with its application context, the cast
				// is never reached.
				if (!progressDialog.isShowing()
						&& !((Activity) mContext).isFinishing()) {
					progressDialog.show();
				}
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressDialog != null) {
				if (progressDialog.isShowing()
						&& !((Activity) mContext).isFinishing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogCp.e(LOG_TAG,"Oh no! " + description + " URL:" + failingUrl);
        }
    }

	// Classe us per pintar els missatges javascript en la consola java
	private class BasicWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			final String logString = "[" + consoleMessage.sourceId() + "]" + "[" + consoleMessage.lineNumber() + "]" + "[" + consoleMessage.messageLevel() + "]" + " " + consoleMessage.message();

			if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
				LogCp.d(LOG_TAG, logString);
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                LogCp.w(LOG_TAG, logString);
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                LogCp.e(LOG_TAG, logString);
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                LogCp.i(LOG_TAG, logString);
			} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
                LogCp.v(LOG_TAG, logString);
			}

            // Runs for every message whatever its level, including any level not matched by the
            // branches above.
            LogCp.coreLogEvent(consoleMessage.messageLevel(), logString);

			// Returning true marks the message as handled, so the WebView does not log it again
			// itself.
			return true;
		}
	}
}
