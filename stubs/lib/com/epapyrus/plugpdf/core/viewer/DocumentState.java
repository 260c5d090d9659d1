/*
 * Stand-in for the PlugPDF reader library (not served by any registry).
 */
package com.epapyrus.plugpdf.core.viewer;

public class DocumentState {

	public enum OPEN {
		SUCCESS
	}
}
