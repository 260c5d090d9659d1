/*
 * Stand-in for the PlugPDF reader library (not served by any registry). A plain view in place of
 * the renderer: it shows the page number and keeps the form fields' values and states by page and
 * field name.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.HashMap;
import java.util.Map;

public class ReaderView extends TextView {

	private final Map<String, String> fieldValues = new HashMap<String, String>();
	private final Map<String, BaseField.FieldState> fieldStates = new HashMap<String, BaseField.FieldState>();
	private int pageIdx;

	public ReaderView(Context context) {
		super(context);
		goToPage(0);
	}

	public void goToPage(int pageIdx) {
		this.pageIdx = pageIdx;
		setText("Page " + (pageIdx + 1));
	}

	public int getPageIdx() {
		return pageIdx;
	}

	public void setFieldValue(int pageIdx, String fieldName, String value) {
		fieldValues.put(pageIdx + "/" + fieldName, value);
	}

	public String getFieldValue(int pageIdx, String fieldName) {
		return fieldValues.get(pageIdx + "/" + fieldName);
	}

	public void setFieldState(int pageIdx, String fieldName, BaseField.FieldState state) {
		fieldStates.put(pageIdx + "/" + fieldName, state);
	}

	public BaseField.FieldState getFieldState(int pageIdx, String fieldName) {
		return fieldStates.get(pageIdx + "/" + fieldName);
	}

	public void save() {
	}
}
