/*
 * Stand-in for the PlugPDF reader library (not served by any registry): a button field.
 */
package com.epapyrus.plugpdf.core.annotation.acroform;

import android.graphics.Bitmap;

public class ButtonField extends BaseField {

	public ButtonField(String uid, String title) {
		super("BUTTON", uid, title);
	}

	public void setBitmap(Bitmap bitmap) {
	}
}
