/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf.core.annotation.acroform;

public interface FieldEventListener {

	boolean onTapUp(BaseField field);

	boolean onFocusChange(BaseField field, boolean hasFocus);
}
