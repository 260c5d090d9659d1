/*
 * Stand-in for the PlugPDF reader library (not served by any registry): viewer properties, which
 * the plain viewer does not use.
 */
package com.epapyrus.plugpdf.core;

public class PropertyManager {

	public static void setScrollFrictionCoef(float coef) {
	}

	public static void setScrollVelocityCoef(float coef) {
	}

	public static void setPreviewQualityCoef(double coef) {
	}
}
