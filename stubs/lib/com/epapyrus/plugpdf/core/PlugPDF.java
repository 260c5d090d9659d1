/*
 * Stand-in for the PlugPDF reader library (not served by any registry). There is no licence key
 * and no licence server here, so init always refuses the licence.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {

	public static void init(Context context, String licenseKey) throws PlugPDFException {
		throw new PlugPDFException.InvalidLicense();
	}

	public static void deployAssetFontResource(Context context) {
	}

	public static void enableUncaughtExceptionHandler() {
	}
}
