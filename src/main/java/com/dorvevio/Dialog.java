/*
 * Shows short toasts, yes/no confirmations that pass the tapped button to a ConfirmationHandler,
 * and a progress dialog kept in one static field. Because that field is static, any caller can
 * hide the dialog without holding a reference to it. hideActivity clears the field, so
 * showActivity and hideActivity may be called in any order and any number of times.
 */
package com.dorvevio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts, the one progress dialog shown while work runs, and yes/no confirmations.
 */
public class Dialog {

	public interface ConfirmationHandler {
		void yesButtonTapped();

		void noButtonTapped();
	}

	/**
	 * Null whenever no progress dialog is showing; package-visible, and Host resets it to null
	 * before each launch.
	 */
	static ProgressDialog progressDialog = null;

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only one progress dialog is shown at a time; a new message replaces the one showing.
	 */
	public static void showActivity(String message, Context context) {
		hideActivity();
		// Indeterminate and not cancelable, so only hideActivity or a later showActivity removes
		// it; the dialog belongs to the context passed in.
		progressDialog = ProgressDialog.show(context, null, message, true, false);
	}

	public static void hideActivity() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second hideActivity do nothing instead of dismissing the
			// same dialog twice.
			progressDialog = null;
		}
	}

	public static void showConfirmation(String message, Context context, final ConfirmationHandler handler) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.yesButtonTapped();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.noButtonTapped();
					}
				})
				.show();
	}
}
