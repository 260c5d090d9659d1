/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.List;

public interface PageViewListener {

	void cachePageBitmap(int pageIdx, Bitmap pageBitmap);

	void onAnnotationList(int pageIdx, List<BaseAnnot> annotList);

	void onFieldList(int pageIdx, List<BaseField> fieldList);
}
