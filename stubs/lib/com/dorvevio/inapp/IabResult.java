/*
 * Stand-in for the Google Play billing helper (billing can't be had here): the outcome of a
 * billing call.
 */
package com.dorvevio.inapp;

public class IabResult {

	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
