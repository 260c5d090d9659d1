/*
 * Stand-in for the PlugPDF reader library (not served by any registry): the annotation class names
 * registered by type.
 */
package com.epapyrus.plugpdf.core.annotation;

import java.util.HashMap;
import java.util.Map;

public class AnnotFactory {

	private static final AnnotFactory INSTANCE = new AnnotFactory();
	private final Map<String, String> classNames = new HashMap<String, String>();

	public static AnnotFactory instance() {
		return INSTANCE;
	}

	public void registerAnnotClassName(String type, String className) {
		classNames.put(type, className);
	}
}
