/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf;

import com.epapyrus.plugpdf.core.viewer.DocumentState;

public interface SimpleDocumentReaderListener {

	void onLoadFinish(DocumentState.OPEN state);
}
