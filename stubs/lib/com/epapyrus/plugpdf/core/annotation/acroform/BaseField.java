/*
 * Stand-in for the PlugPDF reader library (not served by any registry): a form field on a page.
 */
package com.epapyrus.plugpdf.core.annotation.acroform;

public class BaseField {

	public enum FieldState {
		ENABLE, DISABLE, READONLY
	}

	private final String type;
	private final String uid;
	private final String title;

	public BaseField(String type, String uid, String title) {
		this.type = type;
		this.uid = uid;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getUID() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public void setListener(FieldEventListener listener) {
	}
}
