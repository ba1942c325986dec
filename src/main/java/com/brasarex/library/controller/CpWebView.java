/*
 * A WebView that holds one JavaScriptComm reference; it stays null until setJsi stores it, and
 * getJsi returns it.
 */
package com.brasarex.library.controller;

import android.content.Context;
import android.webkit.WebView;

public class CpWebView extends WebView {

	private JavaScriptComm jsi;

	public CpWebView(Context context) {
		super(context);
	}

	public JavaScriptComm getJsi() {
		return jsi;
	}

	public void setJsi(JavaScriptComm jsi) {
		this.jsi = jsi;
	}
}
