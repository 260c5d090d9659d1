/*
 * Stand-in for the PlugPDF reader library (not served by any registry). Merging is the library's
 * own rendering engine's work, which is not rebuilt here.
 */
package com.epapyrus.plugpdf.core;

import java.util.List;

public class PDFDocument {

	public static void mergePdfFile(List<String> sourceList, String outputPath) {
		throw new UnsupportedOperationException("PDF merging is not part of the reader stand-in");
	}
}
