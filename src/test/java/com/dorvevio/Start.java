/*
 * Prints the main screen for a person to read. It launches the app against the server and waits up
 * to ten seconds for at least one cell and a server banner. It then lists each cell's title with
 * its action label and tells whether the banner loaded.
 */
package com.dorvevio;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevio.server.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the magazine's server stand-in, then the app as Android starts it; prints
 * what the main screen shows once the editions and the banner have loaded. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.server();
		EditionActivity activity = Host.launch();
		ImageView banner = (ImageView) activity.findViewById(R.id.bannerSubscribeButton);
		// The bundled phone banner's width is the baseline: a banner of any other width is taken
		// to have come from the server.
		int placeholderWidth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.phn_banner).getWidth();
		try {
			Host.waitFor(() -> Host.grid(activity).getChildCount() > 0 && Host.width(banner) != placeholderWidth);
		} catch (AssertionError e) {
			// A timeout is reported rather than thrown, so whatever did load is still printed.
			System.out.println("Not all loaded: is the server stand-in on port " + MagazineServer.PORT + "?");
		}
		System.out.println("== " + activity.getTitle());
		for (int i = 0; i < Host.grid(activity).getChildCount(); i++) {
			TextView title = (TextView) Host.grid(activity).getChildAt(i).findViewById(R.id.editionTitle);
			System.out.println(title.getText() + " | " + Host.label(activity, i));
		}
		System.out.println("Banner: " + (Host.width(banner) != placeholderWidth ? "loaded from the server, " + Host.width(banner) + " px wide" : "placeholder"));
	}
}
