/*
 * Gives ACRA a new ACRAPostSender on each create call and reports itself as always enabled,
 * ignoring the context and configuration.
 */
package com.brasarex.library.controller;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class ACRAPostSenderFactory implements ReportSenderFactory {

	@Override
	public ReportSender create(Context context, CoreConfiguration config) {
		return new ACRAPostSender();
	}

	@Override
	public boolean enabled(CoreConfiguration config) {
		return true;
	}
}
