/*
 * Drives the app under Robolectric the way the system would. Launching clears static state that a
 * new process would not have. waitFor runs the main looper between polls, so work posted from
 * background threads is delivered. open, answer and store pass activity results by hand, because
 * Robolectric only records activities started for result. Tests call server() first, then launch
 * or launchLoaded, then tap or click and wait on a toast or a label.
 */
package com.dorvevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevio.inapp.IabHelper;
import com.dorvevio.inapp.StoreActivity;
import com.dorvevio.server.MagazineServer;
import com.dorvevio.util.ImageManager;
import com.parse.ParseObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for tests and the start: launches the app as Android does, waits for its
 * background work, and hands activity results back to the activity that asked for them.
 */
class Host {

	/** The server stand-in, started once; the store and the Parse backend start empty. */
	static MagazineServer server() throws Exception {
		IabHelper.clearStore();
		ParseObject.saved.clear();
		return MagazineServer.start();
	}

	/** Starts the launcher activity that the manifest names; the Application has run before. */
	static EditionActivity launch() throws Exception {
		return launching().get();
	}

	/** Starts the launcher activity as launch() does; the controller plays the rest of its life. */
	@SuppressWarnings("unchecked")
	static ActivityController<EditionActivity> launching() throws Exception {
		// A new process: the image cache and the progress dialog of an earlier launch are gone.
		Field imageCache = ImageManager.class.getDeclaredField("imageCache");
		// imageCache is private and static, so it is reached by reflection and read with a null
		// target.
		imageCache.setAccessible(true);
		((Map<?, ?>) imageCache.get(null)).clear();
		// Without this reset, showActivity in the new launch would dismiss a dialog belonging to
		// the earlier activity.
		Dialog.progressDialog = null;
		Context app = RuntimeEnvironment.getApplication();
		// The launcher comes from the manifest; the unchecked cast below assumes it is
		// EditionActivity, which StartTest confirms.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// on screen.
		return (ActivityController<EditionActivity>) Robolectric.buildActivity(cls, launcher).setup();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything queued on the main looper, including results posted by background
			// threads, before each check; the condition is checked at least once even if the
			// deadline has already passed.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// An AssertionError fails the test like an assert; Start catches it to report a
				// partial load.
				throw new AssertionError("timed out");
			}
			// The 20 ms pause lets background threads progress, so up to about 500 polls fit in
			// the ten seconds.
			Thread.sleep(20);
		}
	}

	static GridView grid(EditionActivity activity) {
		return (GridView) activity.findViewById(R.id.editionGrid);
	}

	/** Launches the app and waits until its editions have loaded and its purchases were restored. */
	static EditionActivity launchLoaded() throws Exception {
		EditionActivity activity = launch();
		waitForToast("All purchases restored");
		return activity;
	}

	static void waitForToast(String text) throws InterruptedException {
		// showedToast looks at every toast since the last ShadowToast.reset, so an earlier toast
		// with the same text also ends the wait.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	static void tap(EditionActivity activity, int cell) {
		// getChildAt counts visible children only, so the index names the right edition only while
		// the grid is scrolled to the top.
		grid(activity).getChildAt(cell).performClick();
	}

	/** Clicks the view that shows this text, as a user does. */
	static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Matching is case-insensitive containment, so the first of several matching views is
		// clicked, and no match throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** Starts the activity that the caller last started for result, as Android does. */
	static <T extends Activity> T open(Activity caller, Class<T> cls) {
		// Takes the intent off the caller's queue, so each started activity can be opened only
		// once; if none was started, dereferencing the null entry throws NullPointerException.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built from the same intent, so extras such as itemId reach the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	static void answer(Activity caller, Activity finished) {
		// The finished activity must have called finish, or there is no result to hand back.
		assertTrue(finished.isFinishing());
		// receiveResult finds the request code the caller used with this intent and calls the
		// caller's onActivityResult with the result code and data the finished activity set.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The store's purchase screen answers the purchase flow that the caller started. */
	static void store(Activity caller) {
		// Used after a purchase flow has started StoreActivity; its answer reaches
		// IabHelper.handleActivityResult through the caller's onActivityResult.
		answer(caller, open(caller, StoreActivity.class));
	}

	/** The width of the bitmap that an image view shows. */
	static int width(ImageView view) {
		// The view must hold a BitmapDrawable, or the cast throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static String label(EditionActivity activity, int cell) {
		return ((TextView) grid(activity).getChildAt(cell).findViewById(R.id.actionLabel)).getText().toString();
	}
}
