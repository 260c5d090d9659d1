/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {

	boolean onTapUp(BaseAnnot annot);

	boolean onLongPress(BaseAnnot annot);
}
