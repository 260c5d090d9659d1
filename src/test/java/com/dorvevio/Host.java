package com.dorvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevio.inapp.IabHelper;
import com.dorvevio.server.MagazineServer;
import com.dorvevio.util.ImageManager;
import com.parse.ParseObject;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
		// A new process: the image cache and the progress dialog of an earlier launch are gone.
		Field imageCache = ImageManager.class.getDeclaredField("imageCache");
		imageCache.setAccessible(true);
		((Map<?, ?>) imageCache.get(null)).clear();
		Dialog.progressDialog = null;
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (EditionActivity) Robolectric.buildActivity(cls, launcher).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	static GridView grid(EditionActivity activity) {
		return (GridView) activity.findViewById(R.id.editionGrid);
	}

	/** The width of the bitmap that an image view shows. */
	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static String label(EditionActivity activity, int cell) {
		return ((TextView) grid(activity).getChildAt(cell).findViewById(R.id.actionLabel)).getText().toString();
	}
}
