/*
 * Stand-in for the PlugPDF reader library (not served by any registry): viewer properties.
 */
package com.epapyrus.plugpdf.core;

public class PropertyManager {

	static float scrollFrictionCoef = 1.0f;
	static float scrollVelocityCoef = 1.0f;
	static double previewQualityCoef = 1.0;

	public static void setScrollFrictionCoef(float coef) {
		scrollFrictionCoef = coef;
	}

	public static void setScrollVelocityCoef(float coef) {
		scrollVelocityCoef = coef;
	}

	public static void setPreviewQualityCoef(double coef) {
		previewQualityCoef = coef;
	}
}
