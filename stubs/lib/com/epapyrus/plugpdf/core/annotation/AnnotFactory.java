/*
 * Stand-in for the PlugPDF reader library (not served by any registry). Custom annotation classes
 * are not drawn here, so registering one changes nothing.
 */
package com.epapyrus.plugpdf.core.annotation;

public class AnnotFactory {

	private static final AnnotFactory INSTANCE = new AnnotFactory();

	public static AnnotFactory instance() {
		return INSTANCE;
	}

	public void registerAnnotClassName(String type, String className) {
	}
}
