/*
 * Covers fetching, keeping, opening and deleting edition files, which are stored under
 * Editions/<sku> in the app's external files directory. Ownership is set before launch with
 * IabHelper.holdPurchase. HeldDownload serves a download from a local socket and pauses half-way,
 * so a test can tap again or rotate mid-download and then let the download finish or reset the
 * connection. Other tests check the reader against a downloaded PDF and a missing file, the
 * confirmation before deleting, and the email dialog that must be answered before a subscriber's
 * first download.
 */
package com.dorvevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dorvevio.inapp.IabHelper;
import com.dorvevio.inapp.Purchase;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.dorvevio.model.Edition;
import com.parse.ParseObject;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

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
	/**
	 * The path is relative, so the tests must run from the directory that holds stubs/server/data.
	 */
	static final File MARCH_PDF = new File("stubs/server/data/march2015.pdf");

	@Before
	public void setUp() throws Exception {
		// Called for its side effects; these tests never inspect the server.
		Host.server();
	}

	static File edition(EditionActivity activity, String id) {
		// The path the app is expected to write; tests check whether it exists and what bytes it
		// holds.
		return new File(activity.getExternalFilesDir(null), "Editions/" + id);
	}

	/** The store holds the user's purchase of the March edition (cell 1). */
	static void ownMarch() {
		IabHelper.holdPurchase(new Purchase(MARCH, "GPA.5000", System.currentTimeMillis(), "token-5000"));
	}

	/** Launches with the March edition (cell 1) owned and downloads it. */
	static EditionActivity downloadMarch() throws Exception {
		ownMarch();
		EditionActivity activity = Host.launchLoaded();
		// An owned edition shows Download before any tap, which shows that the launch's restore
		// reached the grid.
		assertEquals("Download", Host.label(activity, 1));
		Host.tap(activity, 1);
		Host.waitForToast("Download is complete for March 2015");
		return activity;
	}

	@Test
	public void ownedEditionDownloadsAndReadsRead() throws Exception {
		EditionActivity activity = downloadMarch();
		// Compares every byte with the served PDF, so a truncated or altered file fails.
		assertArrayEquals(Files.readAllBytes(MARCH_PDF.toPath()), Files.readAllBytes(edition(activity, MARCH).toPath()));
		Host.waitFor(() -> Host.label(activity, 1).equals("Read"));
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		// Cell 5 is owned, yet its download fails; the test checks that no file remains and that
		// the label returns to Download.
		IabHelper.holdPurchase(new Purchase("com.healthymamamagazine.winter2014", "GPA.6000", System.currentTimeMillis(), "token-6000"));
		EditionActivity activity = Host.launchLoaded();
		Host.tap(activity, 5);
		Host.waitForToast("Download failed for Winter Café Special");
		assertFalse(edition(activity, "com.healthymamamagazine.winter2014").exists());
		Host.waitFor(() -> Host.label(activity, 5).equals("Download"));
	}

	/** Serves the download of one cell's edition and stops half-way, until the test finishes or drops it. */
	static class HeldDownload extends Thread {
		/**
		 * Port 0 takes any free port; the socket is bound when the field is initialised, and the
		 * backlog of one fits the single connection served.
		 */
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		/**
		 * Opened by finish; until then, run blocks after sending the first half of the body.
		 */
		final CountDownLatch released = new CountDownLatch(1);
		final byte[] body = Files.readAllBytes(MARCH_PDF.toPath());
		/**
		 * Written by finish on the test thread before the latch opens, and read by run after await
		 * returns.
		 */
		volatile boolean drop;

		HeldDownload(EditionActivity activity, int cell) throws Exception {
			// Started before the tap so that accept is already waiting; the bound socket would
			// queue the connection even before that.
			start();
			EditionActivity.EditionRowItem row = activity.editionRowItemsList.get(cell);
			Field contentUrl = Edition.class.getDeclaredField("contentUrl");
			contentUrl.setAccessible(true);
			// No setter exists, so reflection redirects this cell's edition; this works only if
			// the download reads its URL from this same Edition object.
			contentUrl.set(row.getEdition(), "http://localhost:" + server.getLocalPort() + "/march2015.pdf");
			Host.tap(activity, cell);
			// Returns once bytes have arrived, so the caller acts while the download is still in
			// progress.
			Host.waitFor(() -> row.getDownloadProgress() > 0);
		}

		@Override
		public void run() {
			// The try-with-resources closes both sockets whichever way run ends.
			try (ServerSocket listening = server; Socket socket = server.accept()) {
				OutputStream out = socket.getOutputStream();
				// Content-Length announces the whole body, so after the first half the client
				// keeps waiting for the rest rather than treating the file as complete.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				// For an odd length this writes the smaller half: a body of 7 bytes sends 3 here
				// and the remaining 4 at release.
				out.write(body, 0, body.length / 2);
				out.flush();
				released.await();
				if (drop) {
					// The connection drops: reset, not a clean close.
					socket.setSoLinger(true, 0);
				} else {
					out.write(body, body.length / 2, body.length - body.length / 2);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * drop is set before countDown, so run sees this choice as soon as await returns.
		 */
		void finish(boolean drop) {
			this.drop = drop;
			released.countDown();
		}
	}

	@Test
	public void droppedDownloadLeavesNothingToRead() throws Exception {
		ownMarch();
		EditionActivity activity = Host.launchLoaded();
		// The constructor has already tapped cell 1 and waited for progress, so the download is
		// running at this point.
		HeldDownload download = new HeldDownload(activity, 1);
		// A second tap during the download must neither open the reader nor start another fetch.
		Host.tap(activity, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// No second download started over the running one.
		assertTrue(activity.editionRowItemsList.get(1).getDownloadProgress() > 0);
		// Resetting in the middle of the body makes the app see a failed read.
		download.finish(true);
		Host.waitForToast("Download failed for March 2015");
		assertFalse(edition(activity, MARCH).exists());
		Host.waitFor(() -> Host.label(activity, 1).equals("Download"));
	}

	static Configuration landscape(Activity activity) {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return config;
	}

	@Test
	public void rotationDuringDownloadKeepsIt() throws Exception {
		ownMarch();
		// The controller is kept so the test can rotate; the activity is re-read through
		// controller.get() afterwards in case it was recreated.
		ActivityController<EditionActivity> controller = Host.launching();
		// Waits for the restore so that cell 1 already counts as owned before the download is
		// held.
		Host.waitForToast("All purchases restored");
		HeldDownload download = new HeldDownload(controller.get(), 1);
		controller.configurationChange(landscape(controller.get()));
		// Released only after the rotation, so the rest of the body arrives after the
		// configuration change, and the file must still be written whole.
		download.finish(false);
		Host.waitForToast("Download is complete for March 2015");
		assertArrayEquals(Files.readAllBytes(MARCH_PDF.toPath()), Files.readAllBytes(edition(controller.get(), MARCH).toPath()));
		Host.waitFor(() -> Host.label(controller.get(), 1).equals("Read"));
	}

	@Test
	public void downloadedEditionOpensInReaderWithFieldsAndLinks() throws Exception {
		EditionActivity activity = downloadMarch();
		// Tapping a cell whose edition is downloaded opens the file instead of downloading it
		// again.
		Host.tap(activity, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(edition(activity, MARCH)), intent.getData());
		assertEquals("application/pdf", intent.getType());

		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		ReaderActivity reader = controller.get();
		ReaderView view = reader.mViewer.getReaderView();
		// Reading a form field back from page 0 shows that the document really loaded.
		assertEquals("TEST3", view.getFieldValue(0, "TextField1[0]"));
		// A GoTo link is handled inside the reader, returns true and moves to page index 3.
		assertTrue(reader.mViewer.tapUpAnnot(new AnnotLink(0, "GoTo:3")));
		assertEquals(3, view.getPageIdx());
		// A URI link is handed to the system as an ACTION_VIEW intent instead.
		reader.mViewer.tapUpAnnot(new AnnotLink(0, "URI:tel:123"));
		Intent link = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("tel:123"), link.getData());
		// Pausing with a document open must not throw.
		controller.pause();
	}

	@Test
	public void readerWithoutDocumentSurvivesRotationAndPause() throws Exception {
		// No file exists at this path, so the reader has nothing to open; rotation and pause must
		// then cope with mViewer being null.
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("missing.pdf")), "application/pdf");
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		controller.configurationChange(landscape(controller.get()));
		controller.pause();
		assertNull(controller.get().mViewer);
	}

	@Test
	public void deleteAllDownloadsAsksFirst() throws Exception {
		EditionActivity activity = downloadMarch();
		Host.click(activity, "Delete all downloads");
		// Tapping No must keep the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A condition that is already true just runs the main looper once, flushing anything the
		// No tap posted.
		Host.waitFor(() -> true);
		assertTrue(edition(activity, MARCH).exists());
		Host.click(activity, "Delete all downloads");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitForToast("All downloads deleted");
		assertFalse(edition(activity, MARCH).exists());
	}

	/** Launches as a subscriber, taps May 2015 (cell 3) and enters the address in the email dialog. */
	static EditionActivity submitEmail(String address) throws Exception {
		// A held monthly subscription lets cell 3, May 2015, download, but only after the email
		// dialog.
		IabHelper.holdPurchase(new Purchase(BillingTest.MONTHLY, "GPA.4000", System.currentTimeMillis(), "token-4000"));
		EditionActivity activity = Host.launchLoaded();
		Host.tap(activity, 3);
		// Tapping cell 3 starts the email dialog for result instead of downloading.
		EmailDialogActivity dialog = Host.open(activity, EmailDialogActivity.class);
		((EditText) dialog.findViewById(R.id.emailInput)).setText(address);
		Host.click(dialog, "Submit");
		// The dialog's result reaches the activity, which then either downloads or stops.
		Host.answer(activity, dialog);
		return activity;
	}

	@Test
	public void emailGateSavesAddressOnceThenDownloads() throws Exception {
		// The spaces around the address are expected to be trimmed before saving.
		EditionActivity activity = submitEmail(" reader@example.com ");
		Host.waitForToast("Download is complete for May 2015");
		ParseObject saved = ParseObject.saved.get(0);
		assertEquals("UserEmail", saved.getClassName());
		assertEquals("reader@example.com", saved.get("EmailAddress"));
		assertEquals("Android (Phone)", saved.get("Platform"));
		assertEquals("2.2", saved.get("AppVersion"));
		// This flag in the default preferences is what skips the dialog later.
		assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(activity).getString("EmailSubmitted", ""));

		Host.tap(activity, 4);
		Host.waitForToast("Download is complete for June 2015");
		// With the flag set, cell 4 downloads without starting the dialog and without a second
		// save.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(1, ParseObject.saved.size());
	}

	@Test
	public void invalidEmailCancelsAndStartsNothing() throws Exception {
		EditionActivity activity = submitEmail("not-an-address");
		assertTrue(ShadowToast.showedToast("Invalid email address"));
		// Lets posted work run before checking that nothing was saved or started.
		Host.waitFor(() -> true);
		assertTrue(ParseObject.saved.isEmpty());
		assertFalse(edition(activity, "com.healthymamamagazine.may2015").exists());
		assertFalse(activity.editionRowItemsList.get(3).isDownloadStarted());
	}
}
