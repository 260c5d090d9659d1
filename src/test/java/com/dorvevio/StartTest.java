package com.dorvevio;

import static org.junit.Assert.*;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsEditionActivityWithItsGrid() throws Exception {
		Host.server();
		EditionActivity activity = Host.launch();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_edition"));
		Host.waitFor(() -> Host.grid(activity).getChildCount() == 6);
		for (int i = 0; i < 6; i++) System.out.println(Host.label(activity, i));
	}
}
