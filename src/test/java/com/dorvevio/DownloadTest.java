package com.dorvevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dorvevio.inapp.IabHelper;
import com.dorvevio.inapp.Purchase;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.parse.ParseObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	static final String MARCH = "com.healthymamamagazine.march2015";

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	static File edition(EditionActivity activity, String id) {
		return new File(activity.getExternalFilesDir(null), "Editions/" + id);
	}

	/** Launches with the March edition (cell 1) owned and downloads it. */
	static EditionActivity downloadMarch() throws Exception {
		IabHelper.holdPurchase(new Purchase(MARCH, "GPA.5000", System.currentTimeMillis(), "token-5000"));
		EditionActivity activity = Host.launchLoaded();
		assertEquals("Download", Host.label(activity, 1));
		Host.tap(activity, 1);
		Host.waitForToast("Download is complete for March 2015");
		return activity;
	}

	@Test
	public void ownedEditionDownloadsAndReadsRead() throws Exception {
		EditionActivity activity = downloadMarch();
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/march2015.pdf").toPath()),
				Files.readAllBytes(edition(activity, MARCH).toPath()));
		Host.waitFor(() -> Host.label(activity, 1).equals("Read"));
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		IabHelper.holdPurchase(new Purchase("com.healthymamamagazine.winter2014", "GPA.6000", System.currentTimeMillis(), "token-6000"));
		EditionActivity activity = Host.launchLoaded();
		Host.tap(activity, 5);
		Host.waitForToast("Download failed for Winter Special");
		assertFalse(edition(activity, "com.healthymamamagazine.winter2014").exists());
		Host.waitFor(() -> Host.label(activity, 5).equals("Download"));
	}

	@Test
	public void downloadedEditionOpensInReaderWithFieldsAndLinks() throws Exception {
		EditionActivity activity = downloadMarch();
		Host.tap(activity, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(edition(activity, MARCH)), intent.getData());
		assertEquals("application/pdf", intent.getType());

		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		ReaderActivity reader = controller.get();
		ReaderView view = reader.mViewer.getReaderView();
		assertEquals("TEST3", view.getFieldValue(0, "TextField1[0]"));
		assertTrue(reader.mViewer.tapUpAnnot(new AnnotLink(0, "GoTo:3")));
		assertEquals(3, view.getPageIdx());
		reader.mViewer.tapUpAnnot(new AnnotLink(0, "URI:tel:123"));
		Intent link = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("tel:123"), link.getData());
		controller.pause();
	}

	@Test
	public void deleteAllDownloadsAsksFirst() throws Exception {
		EditionActivity activity = downloadMarch();
		Host.click(activity, "Delete all downloads");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> true);
		assertTrue(edition(activity, MARCH).exists());
		Host.click(activity, "Delete all downloads");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitForToast("All downloads deleted");
		assertFalse(edition(activity, MARCH).exists());
	}

	/** Launches as a subscriber, taps May 2015 (cell 3) and enters the address in the email dialog. */
	static EditionActivity submitEmail(String address) throws Exception {
		IabHelper.holdPurchase(new Purchase(BillingTest.MONTHLY, "GPA.4000", System.currentTimeMillis(), "token-4000"));
		EditionActivity activity = Host.launchLoaded();
		Host.tap(activity, 3);
		EmailDialogActivity dialog = Host.open(activity, EmailDialogActivity.class);
		((EditText) dialog.findViewById(R.id.emailInput)).setText(address);
		Host.click(dialog, "Submit");
		Host.answer(activity, dialog);
		return activity;
	}

	@Test
	public void emailGateSavesAddressOnceThenDownloads() throws Exception {
		EditionActivity activity = submitEmail(" reader@example.com ");
		Host.waitForToast("Download is complete for May 2015");
		ParseObject saved = ParseObject.saved.get(0);
		assertEquals("UserEmail", saved.getClassName());
		assertEquals("reader@example.com", saved.get("EmailAddress"));
		assertEquals("Android (Phone)", saved.get("Platform"));
		assertEquals("2.2", saved.get("AppVersion"));
		assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(activity).getString("EmailSubmitted", ""));

		Host.tap(activity, 4);
		Host.waitForToast("Download is complete for June 2015");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(1, ParseObject.saved.size());
	}

	@Test
	public void invalidEmailCancelsAndStartsNothing() throws Exception {
		EditionActivity activity = submitEmail("not-an-address");
		assertTrue(ShadowToast.showedToast("Invalid email address"));
		Host.waitFor(() -> true);
		assertTrue(ParseObject.saved.isEmpty());
		assertFalse(edition(activity, "com.healthymamamagazine.may2015").exists());
		assertFalse(activity.editionRowItemsList.get(3).isDownloadStarted());
	}
}
