/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf;

import android.app.Activity;

public class SimpleReaderFactory {

	public static SimpleDocumentReader createSimpleViewer(Activity activity, SimpleDocumentReaderListener listener) {
		return new SimpleDocumentReader(activity, listener);
	}
}
