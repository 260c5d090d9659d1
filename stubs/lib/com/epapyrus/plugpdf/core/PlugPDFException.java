/*
 * Stand-in for the PlugPDF reader library (not served by any registry): the licence errors that
 * PlugPDF.init throws.
 */
package com.epapyrus.plugpdf.core;

/**
 * Each licence failure is its own subclass with a fixed message, so callers can catch one kind or
 * the base class.
 */
public class PlugPDFException extends Exception {

	public PlugPDFException(String message) {
		super(message);
	}

	public static class LicenseWrongProductVersion extends PlugPDFException {
		public LicenseWrongProductVersion() {
			super("License is for another product version");
		}
	}

	public static class LicenseTrialTimeOut extends PlugPDFException {
		public LicenseTrialTimeOut() {
			super("Trial license has expired");
		}
	}

	public static class LicenseUnusableOS extends PlugPDFException {
		public LicenseUnusableOS() {
			super("License is not for this OS");
		}
	}

	public static class LicenseMismatchAppID extends PlugPDFException {
		public LicenseMismatchAppID() {
			super("License is for another app id");
		}
	}

	public static class InvalidLicense extends PlugPDFException {
		public InvalidLicense() {
			super("Invalid license");
		}
	}
}
