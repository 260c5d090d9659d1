/*
 * Checks how the edition grid and banner load: the six titles and action labels in the order
 * served, covers decoded at 90 px, and the phone or tablet banner chosen by screen qualifiers.
 * Also checks the offline path, where the grid is rebuilt from the cache file written by the last
 * successful load, and an error toast with an empty grid appears when that cache is missing or cut
 * short. Going offline means clearing the active network on the shadow connectivity manager, which
 * ConnectionDetector reads.
 */
package com.dorvevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevio.server.MagazineServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

	static final String[] TITLES = { "April 2015", "March 2015", "February 2015", "May 2015", "June 2015", "Winter Café Special" };
	/**
	 * Parallel to TITLES: LABELS[i] is the action label of the cell titled TITLES[i].
	 */
	static final String[] LABELS = { "US$4.99 - Buy Now", "US$3.99 - Buy Now", "US$2.50 - Buy Now", "Subscribe", "Subscribe", "Subscribe" };

	MagazineServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
	}

	static void assertGridShowsServerEditions(EditionActivity activity) throws Exception {
		// Cells appear asynchronously, so the check waits for all six before reading any.
		Host.waitFor(() -> Host.grid(activity).getChildCount() == TITLES.length);
		for (int i = 0; i < TITLES.length; i++) {
			TextView title = (TextView) Host.grid(activity).getChildAt(i).findViewById(R.id.editionTitle);
			assertEquals(TITLES[i], title.getText().toString());
			assertEquals(LABELS[i], Host.label(activity, i));
		}
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void loadFillsGridWithCoversAndPhoneBanner() throws Exception {
		EditionActivity activity = Host.launch();
		assertGridShowsServerEditions(activity);
		// The editions were requested exactly once, with the single parameter "0".
		assertEquals("[\"0\"]", server.editionParameters.toString());
		// Waits for the last cover; after that, every cover must show its full 90 px bitmap.
		Host.waitFor(() -> Host.width((ImageView) Host.grid(activity).getChildAt(5).findViewById(R.id.editionImage)) == 90);
		for (int i = 0; i < TITLES.length; i++) {
			assertEquals(90, Host.width((ImageView) Host.grid(activity).getChildAt(i).findViewById(R.id.editionImage)));
		}
		ImageView banner = (ImageView) activity.findViewById(R.id.bannerSubscribeButton);
		// Under the default qualifiers the app is expected to load the 300 px phone banner.
		Host.waitFor(() -> Host.width(banner) == 300);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletGetsTabletBanner() throws Exception {
		EditionActivity activity = Host.launch();
		ImageView banner = (ImageView) activity.findViewById(R.id.bannerSubscribeButton);
		Host.waitFor(() -> Host.width(banner) == 600);
	}

	@Test
	public void offlineGridComesFromCacheOfLastLoad() throws Exception {
		assertGridShowsServerEditions(Host.launch());
		goOffline();
		// The first launch, online, writes the cache that this offline launch must reproduce
		// exactly.
		assertGridShowsServerEditions(Host.launch());
	}

	@Test
	public void offlineWithoutWholeCacheShowsError() throws Exception {
		goOffline();
		EditionActivity activity = Host.launch();
		Host.waitFor(() -> "Error Communicating with server".equals(ShadowToast.getTextOfLatestToast()));
		// Offline with no cache, the grid stays empty instead of showing anything partial.
		assertEquals(0, Host.grid(activity).getChildCount());

		// A cache cut short, as by a failed write, is no cache either.
		byte[] editions = Files.readAllBytes(new File("stubs/server/data/editions.json").toPath());
		// Half of the served JSON is written under the cache file's name, so the offline load must
		// reject the broken file rather than show part of it.
		Files.write(new File(activity.getCacheDir(), activity.getString(R.string.edition_cache_file)).toPath(), Arrays.copyOf(editions, editions.length / 2));
		// Reset so the wait below cannot match the toast from the first launch.
		ShadowToast.reset();
		EditionActivity again = Host.launch();
		Host.waitForToast("Error Communicating with server");
		assertEquals(0, Host.grid(again).getChildCount());
	}
}
