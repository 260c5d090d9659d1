/*
 * Stand-in for the PlugPDF reader library (not served by any registry): an annotation on a page.
 */
package com.epapyrus.plugpdf.core.annotation;

public class BaseAnnot {

	private final String type;
	private final int pageIdx;

	public BaseAnnot(String type, int pageIdx) {
		this.type = type;
		this.pageIdx = pageIdx;
	}

	public String getType() {
		return type;
	}

	public int getPageIdx() {
		return pageIdx;
	}
}
