/*
 * Stand-in for the PlugPDF reader library (not served by any registry): a button field and its
 * face.
 */
package com.epapyrus.plugpdf.core.annotation.acroform;

import android.graphics.Bitmap;

public class ButtonField extends BaseField {

	private Bitmap bitmap;

	public ButtonField(String uid, String title) {
		super("BUTTON", uid, title);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
