/*
 * Checks that the manifest's launcher is EditionActivity, that the app runs with
 * MagazineApplication, and that the edition fragment has been added along with its grid.
 */
package com.dorvevio;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsEditionActivityShowingItsGrid() throws Exception {
		Host.server();
		EditionActivity activity = Host.launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MagazineApplication);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_edition"));
		assertNotNull(Host.grid(activity));
	}
}
