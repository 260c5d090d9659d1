/*
 * Shows a grid of editions from EditionDataProvider and lets the user buy, subscribe, download,
 * read or delete them. onCreate builds the managers and requests the editions. didReceiveData
 * fills editionRowItemsList, installs an EditionDataAdapter and starts in-app billing setup, whose
 * success triggers a restore of purchases. Each EditionRowItem ties one Edition to a file under
 * the external files Editions folder and fetches it with an EditionDownloader AsyncTask. Purchase,
 * subscription and restore callbacks hide the busy dialog and redraw the grid, while
 * onActivityResult routes the subscribe and email dialog choices back into a purchase or a
 * download.
 */
package com.dorvevio;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.parse.Parse;
import com.parse.ParseObject;
import com.dorvevio.model.Edition;
import com.dorvevio.util.ConnectionDetector;
import com.dorvevio.util.ImageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Receives edition data, cover image and purchase callbacks, so the provider, imageManager and
 * purchaseManager all report back to this activity.
 */
public class EditionActivity extends Activity implements
		EditionDataListener, ImageManager.ImageDownloadNotifier, PurchaseListener {

	AppSettingManager appSettingManager;
	ImageManager imageManager = null;
	PurchaseManager purchaseManager;
	/**
	 * Rows in the order the provider returned them; rebuilt by didReceiveData and searched by
	 * purchase id in onActivityResult.
	 */
	ArrayList<EditionRowItem> editionRowItemsList;

	/**
	 * Placeholder cover, decoded on first use by getNoImage and then shared by every row.
	 */
	Bitmap noImage = null;

	/**
	 * Row and progress bar held while the email dialog is open, so a SUBMIT result can resume that
	 * row's download; CANCEL clears both.
	 */
	EditionRowItem activeEditionRow = null;
	ProgressBar activeProgressBar = null;
	
	
	Bitmap getNoImage() {
		if (noImage == null) {
			noImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.no_mage);
		}
		return noImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edition);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the tagged fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(), "fragment_edition").commit();
		}

		// The list and managers must exist before refreshEditions, because the data callback fills
		// the list and uses purchaseManager and appSettingManager.
		editionRowItemsList = new ArrayList<EditionRowItem>();
		imageManager = new ImageManager();
		purchaseManager = new PurchaseManager(this);
		appSettingManager = new AppSettingManager(this, imageManager);

		// initial setup
		this.refreshEditions();
		
		// Parse is set up with the id and key from string resources, which the email result path
		// needs before it saves a ParseObject.
		Parse.initialize(this.getApplicationContext(), this.getString(R.string.parse_app_id), this.getString(R.string.parse_client_key)); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes come from integer resources, and the result codes are compared with the
		// dialogs' enum numbers.
		if (requestCode == getResources().getInteger(R.integer.subscribe_dialog_request)) {
			if (resultCode == SubscribeDialogActivity.BuyResult.SUBSCRIBE.getNumber()) {
				// user wants to subscribe
				Dialog.showActivity("Subscribing...", this);
				purchaseManager.initiateMonthlySusbscriptionPurchase();
			} else if (resultCode == SubscribeDialogActivity.BuyResult.BUY_SINGLE.getNumber()) {
				// user wants to buy single
				Dialog.showActivity("Purchasing item...", this);

				// The itemId extra is the one purchaseVerificationComplete put into the dialog
				// intent. Only the first row with that purchase id is bought, and if no row
				// matches, no purchase starts.
				String itemId = data.getStringExtra("itemId");
				for (EditionRowItem editionRowItem : editionRowItemsList) {
					if (editionRowItem.getEdition().getInAppPurchaseId().equals(itemId)) {
						purchaseManager.initiatePurchase(editionRowItem.getEdition());
						
						break;
					}
				}
			}
		} else if (requestCode == getResources().getInteger(R.integer.email_dialog_request)) {
			if (resultCode == EmailDialogActivity.InputResult.SUBMIT.getNumber()) {
				
				// The address is queued with saveEventually, and the EmailSubmitted flag set to
				// YES lets later taps on email-gated editions download without the dialog.
				String email = data.getStringExtra("EmailAddress");
				
				System.out.println("Email submitted: " + email);
				
				ParseObject emailObject = new ParseObject("UserEmail");
				emailObject.put("EmailAddress", email);
				if(appSettingManager.isTablet()) {
					emailObject.put("Platform", 
							"Android (Tablet)");
				} else {
					emailObject.put("Platform", 
							"Android (Phone)");
				}
				emailObject.put("AppVersion", "2.2");

				emailObject.saveEventually();
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("EmailSubmitted", "YES");
				editor.commit();
				
				// Resumes the download that popupEmailDialog paused; both fields are set only by
				// that method.
				if(activeEditionRow != null && activeProgressBar != null) {
					activeEditionRow.downloadEdition(activeProgressBar);
				}
				
			} else if (resultCode == EmailDialogActivity.InputResult.CANCEL.getNumber()) {
				
				activeEditionRow = null;
				activeProgressBar = null;
				
				System.out.println("Email submission cancelled.");
			}
		} else {
			// Other request codes go to the billing manager first, and the default handling runs
			// only when it does not claim the result.
			if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * The row and bar are stored before launching because the result arrives later in
	 * onActivityResult, which has no other reference to them.
	 */
	void popupEmailDialog(EditionRowItem rowItem, ProgressBar pBar){
		activeEditionRow = rowItem;
		activeProgressBar = pBar;
		
		Intent intent = new Intent(EditionActivity.this, EmailDialogActivity.class);
		startActivityForResult(intent, getResources().getInteger(R.integer.email_dialog_request));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records an app activation with the Facebook events logger on each resume.
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	/**
	 * Finds the grid through the tagged fragment's root view and returns null if the fragment is
	 * absent. Callers that cast its adapter need didReceiveData to have installed one.
	 */
	private GridView getEditionGridView() {
		GridView editionGridView = null;
		Fragment mainFragment = getFragmentManager().findFragmentByTag("fragment_edition");
		if (null != mainFragment) {
			editionGridView = (GridView) mainFragment
					.getView()
					.getRootView()
					.findViewById(R.id.editionGrid);
		}
		return editionGridView;
	}

	/**
	 * Requires the tagged fragment to exist and have a view.
	 */
	private View getFragmentView() {
		Fragment mainFragment = getFragmentManager().findFragmentByTag("fragment_edition");
		return mainFragment.getView().getRootView();
	}

	/**
	 * Shows the busy dialog; didReceiveData, didFailWithException and didFinishRequest each hide
	 * it.
	 */
	public void refreshEditions() {
		Dialog.showActivity("Loading...", this);
		(new EditionDataProvider(this)).getEditionsAysnc();
	}

	/**
	 * Also reached from row taps on editions that are available only by subscription. A new
	 * subscription reports back through subscriptionSuccess or subscriptionFailed.
	 */
	public void subscribeNow(View view) {

		if (!purchaseManager.isIabSetupSuccess()) {
			Dialog.showToast("In App not initialized; restart the application", this);
		} else if (!purchaseManager.isMonthlySubscribed()) {
			Dialog.showActivity("Subscribing...", this);
			purchaseManager.initiateMonthlySusbscriptionPurchase();
		} else {
			Dialog.showToast("Already subscribed", this);
		}
	}

	public void deleAllDownloadsClicked(View view) {

		// An empty list means nothing has loaded, so no confirmation is offered.
		if (editionRowItemsList.size() == 0) {
			return;
		}

		Dialog.showConfirmation("Are you sure to delete all downloads?", this,
			new Dialog.ConfirmationHandler() {

				@Override
				public void yesButtonTapped() {
					// Each row deletes its file, and the redraw turns Read labels back into
					// purchase or download labels.
					deleteAllDownloads();
					Dialog.showToast("All downloads deleted", EditionActivity.this);
					((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
				}

				@Override
				public void noButtonTapped() {
				}
		});
	}

	public void restorePurchasesClicked(View view) {
		// Does nothing until editions are loaded; the outcome arrives in purchaseRestoreSuccess or
		// purchaseRestoreFailed, which both redraw the grid.
		if (editionRowItemsList.size() == 0) {
			return;
		}
		Dialog.showActivity("Restoring Purchases...", this);
		purchaseManager.restorePurchases();
	}

	private void deleteAllDownloads() {
		// deleteEdition returns false for rows never downloaded, and the results are not used
		// here.
		for (EditionRowItem editionRowItem : editionRowItemsList) {
			editionRowItem.deleteEdition();
		}
	}

	@Override
	public void didReceiveData(Edition[] editions) {
		Dialog.hideActivity();
		// A null or empty answer keeps the previous list and adapter.
		if (editions != null && editions.length > 0) {
			editionRowItemsList.clear();
			for (Edition edition : editions) {
				editionRowItemsList.add(new EditionRowItem(edition));
			}

			GridView gridView = getEditionGridView();
			if (null != gridView) {
				// The adapter gets an array copy of the list, so later changes to the list reach
				// the grid only through a new adapter.
				EditionRowItem[] editionRowItems = new EditionRowItem[editionRowItemsList.size()];
				editionRowItemsList.toArray(editionRowItems);

				EditionDataAdapter editionDataAdapter = new EditionDataAdapter(this, editionRowItems);
				gridView.setAdapter(editionDataAdapter);
			}
		}
		// Runs even when no editions arrived, so the banner and billing setup follow every
		// successful response.
		appSettingManager.setRemoteBanner((ImageView) getFragmentView().findViewById(
				R.id.bannerSubscribeButton));
		// Billing setup starts only after the rows exist, and setupIabSuccess then restores
		// purchases so the ownership labels can update.
		Dialog.showActivity("Setting up in app purchase", this);
		purchaseManager.setupIab();

	}

	@Override
	public void didFailWithException(String exception) {
		Dialog.hideActivity();
		// The provider's failure message is shown to the user as is.
		Dialog.showToast(exception, this);
	}

	@Override
	public void didFinishRequest() {
		Dialog.hideActivity();
	}

	/**
	 * Public, static and with an empty constructor so the framework can recreate it. It inflates
	 * the layout holding the grid and the banner.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_edition,
					container, false);
			return rootView;
		}
	}

	@Override
	public void imageDownloaded() {
		((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemPurchaseSuccess(Edition edition) {
		Dialog.hideActivity();
		Dialog.showToast("Purchase successful", this);
		((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemPurchaseFailed(Edition edition, String message) {
		Dialog.hideActivity();
		Dialog.showToast("Purchase failed or cancelled", this);
	}

	@Override
	public void purchaseVerificationComplete(Edition edition, boolean isPurchased) {
		Dialog.hideActivity();
		// Reached after purchaseEdition. An owned edition only needs a redraw to show Download;
		// otherwise the user picks a purchase or a subscription.
		if (isPurchased) {
			Dialog.showToast("Edition already purchased", this);
			((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
		} else {
			// The subscribe dialog offers this edition or the subscription; onActivityResult acts
			// on the choice.
			Intent intent = new Intent(this, SubscribeDialogActivity.class);
			intent.putExtra("itemId", edition.getInAppPurchaseId());
			intent.putExtra("itemPrice", edition.getPrice());
			startActivityForResult(intent, getResources().getInteger(R.integer.subscribe_dialog_request));
		}
	}

	@Override
	public void subscriptionSuccess() {
		Dialog.hideActivity();
		Dialog.showToast("Successfully subscribed", this);
		((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
		// After subscribing, the first edition downloads right away if it is not on disk, using
		// the progress bar of the grid's first visible child.
		if (editionRowItemsList != null && editionRowItemsList.size() >0) {
			EditionRowItem editionRowItem = editionRowItemsList.get(0);
			if (!editionRowItem.isDownloaded()) {
				editionRowItem.downloadEdition((ProgressBar) getEditionGridView().getChildAt(0).findViewById(R.id.progressBar));
				((EditionDataAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public void subscriptionFailed(String error) {
		Dialog.hideActivity();
		Dialog.showToast("Subscription failed or cancelled", this);
	}

	@Override
	public void purchaseVerificationFailed(Edition edition, String message) {
		// A verification failure only clears the busy dialog and shows no message.
		Dialog.hideActivity();
	}

	@Override
	public void purchaseRestoreSuccess() {
		Dialog.hideActivity();
		((EditionDataAdapter) getEditionGridView().getAdapter())
				.notifyDataSetChanged();
		Dialog.showToast("All purchases restored", this);
		System.out.println("EditionActivity:purchaseRestoreSuccess");
	}

	@Override
	public void purchaseRestoreFailed() {
		Dialog.hideActivity();
		((EditionDataAdapter) getEditionGridView().getAdapter())
				.notifyDataSetChanged();
		Dialog.showToast("Purchase restore failed", this);
		System.out.println("EditionActivity:purchaseRestoreSuccess");
	}

	@Override
	public void setupIabSuccess() {
		Dialog.hideActivity();
		// No busy dialog is shown for this automatic restore; its callbacks still hide it.
		purchaseManager.restorePurchases();
	}

	@Override
	public void setupIabFailed() {
		Dialog.hideActivity();
		Dialog.showToast("Failed to initialize InApp purchase", this);
	}

	/**
	 * Serves a fixed array of rows, and each item id is the edition's unique id.
	 */
	class EditionDataAdapter extends BaseAdapter {
		private Context context;
		private EditionRowItem[] editionRowItems;

		public EditionDataAdapter(Context context, EditionRowItem[] editionRowItems) {
			this.context = context;
			this.editionRowItems = editionRowItems;
		}

		@Override
		public int getCount() {
			return editionRowItems.length;
		}

		@Override
		public EditionRowItem getItem(int position) {
			return editionRowItems[position];
		}

		@Override
		public long getItemId(int position) {
			return editionRowItems[position].getEdition().getUniqueId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final EditionRowItem editionRowItem = getItem(position);
			final Edition edition = editionRowItem.getEdition();

			// convertView is reused when given, so every path below resets the label text, both
			// visibilities, the progress and the click listener.
			View returnView = null;
			if (convertView != null) {
				returnView = convertView;
			} else {
				returnView = getLayoutInflater().inflate(R.layout.edition_row, null);
			}
			LinearLayout editionPanel = (LinearLayout) returnView.findViewById(R.id.editionPanel);

			ImageView editionImageView = (ImageView) returnView.findViewById(R.id.editionImage);
			TextView titleTextView = (TextView) returnView.findViewById(R.id.editionTitle);
			TextView actionLabel = (TextView) returnView.findViewById(R.id.actionLabel);

			final ProgressBar progressBar = (ProgressBar) returnView.findViewById(R.id.progressBar);

			titleTextView.setText(edition.getTitle());

			// Label priority: an owned edition or one inside the subscription dates shows
			// Download, then any active monthly subscription shows Download. Otherwise three
			// hard-coded ids are sold singly with a price, and every other edition shows
			// Subscribe.
			if (editionRowItem.isPurchased() || editionRowItem.isMonthlySubscribed()) {
				actionLabel.setText("Download");
			} else {
				if (purchaseManager.isMonthlySubscribed()) {
					actionLabel.setText("Download");
				} else {
					
					String inAppID = edition.getInAppPurchaseId();
					if (inAppID.equalsIgnoreCase("com.healthymamamagazine.february2015")
							|| inAppID
									.equalsIgnoreCase("com.healthymamamagazine.march2015")
							|| inAppID
									.equalsIgnoreCase("com.healthymamamagazine.april2015")
						) {
						// For example, a price of 2.5 gives "US$2.50 - " followed by the buy_now
						// string.
						actionLabel
								.setText(String.format("US$%.2f", edition.getPrice())
										+ " - " + context.getString(R.string.buy_now));
					} else {
						actionLabel.setText("Subscribe");
					}
				}
			}

			// Download state overrides the label: a running download hides it and shows the bar at
			// the stored progress, while a file on disk shows Read.
			if (editionRowItem.isDownloadStarted()) {
				actionLabel.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(editionRowItem.getDownloadProgress());
			} else {
				if (editionRowItem.isDownloaded()) {
					actionLabel.setVisibility(View.VISIBLE);
					actionLabel.setText("Read");
				} else {
					actionLabel.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}

			editionImageView.setImageBitmap(imageManager.getImageForURL(edition.getCoverImageUrl(),
					getNoImage(), EditionActivity.this));

			// The tap logic mirrors the label. It reads a file on disk, downloads an owned
			// edition, requires the email flag for gated ids under a subscription, and otherwise
			// verifies a single purchase or subscribes.
			editionPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (editionRowItem.isDownloaded()) {

						editionRowItem.readEdition();
					} else {

						if (editionRowItem.isPurchased() || editionRowItem.isMonthlySubscribed()) {

							if (!editionRowItem.isDownloaded()) {
								editionRowItem.downloadEdition(progressBar);
							}
						} else {

							if (purchaseManager.isMonthlySubscribed()) {
								// Only email-gated ids need the stored EmailSubmitted flag,
								// compared ignoring case, before downloading; without it the email
								// dialog opens and the download waits for its result.
								if(isFreeUponEmailSubmission(edition.getInAppPurchaseId())) {
									SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
									String emailSubmitted = pref.getString("EmailSubmitted", "");
									if(emailSubmitted.equalsIgnoreCase("YES")) {
										editionRowItem.downloadEdition(progressBar);
									} else {
										popupEmailDialog(editionRowItem, progressBar);
									}
								} else {
									editionRowItem.downloadEdition(progressBar);
								}
							} else {
								
								String inAppID = edition.getInAppPurchaseId();
								if (inAppID.equalsIgnoreCase("com.healthymamamagazine.february2015")
										|| inAppID
												.equalsIgnoreCase("com.healthymamamagazine.march2015")
										|| inAppID
												.equalsIgnoreCase("com.healthymamamagazine.april2015")
									) {

									editionRowItem.purchaseEdition();
								} else {

									subscribeNow(view);
								}
							}
						}
					}
				}
			});

			return returnView;
		}
	}

	/**
	 * Case-insensitive match against six hard-coded ids, used only for a subscribed user whose row
	 * is neither owned nor inside its dates.
	 */
	private boolean isFreeUponEmailSubmission(String editionId) {
		return (editionId.equalsIgnoreCase("com.healthymamamagazine.may2015")
				|| 
				editionId.equalsIgnoreCase("com.healthymamamagazine.june2015") ||
				editionId.equalsIgnoreCase("com.healthymamamagazine.july2015") ||
				editionId.equalsIgnoreCase("com.healthymamamagazine.august2015") ||
				editionId.equalsIgnoreCase("com.healthymamamagazine.september2015") ||
				editionId.equalsIgnoreCase("com.healthymamamagazine.october2015")
				);
	}
	
	
	/**
	 * Keeps the download progress and started flag per edition instead of in views, so recycled
	 * grid cells redraw with the right state.
	 */
	class EditionRowItem {
		Edition edition;
		int downloadProgress;
		boolean downloadStarted;
		ConnectionDetector connectionDetector = new ConnectionDetector(EditionActivity.this);

		@SuppressWarnings("unused")
		private EditionRowItem() {
		}

		public EditionRowItem(Edition edition) {
			this.edition = edition;
		}

		public int getDownloadProgress() {
			return downloadProgress;
		}

		public void setDownloadProgress(int downloadProgress) {
			this.downloadProgress = downloadProgress;
		}

		public boolean isPurchased() {
			// Asks purchaseManager on each call, so labels follow the latest restore or purchase.
			return purchaseManager.isItemPurchased(edition.getInAppPurchaseId());
		}

		public boolean isMonthlySubscribed() {
			// Passes the edition's start and end dates to purchaseManager, which decides whether
			// the subscription covers them.
			return purchaseManager.isItemValidInSubscription(edition.getStartDate(),
					edition.getEndDate());
		}

		public boolean isDownloaded() {
			// The downloader writes to a .part name first, so only a completed download makes this
			// file exist.
			File file = getEditFile();
			boolean isDownloaded = false;
			if (file != null && file.exists()) {
				isDownloaded = true;
			}
			return isDownloaded;
		}

		public Edition getEdition() {
			return edition;
		}

		public void downloadEdition(ProgressBar progressBar) {
			// A tap while this edition is downloading starts no second download.
			if (!isDownloadStarted()) {
				(new EditionDownloader(progressBar)).execute();
			}
		}

		public void purchaseEdition() {
			// The answer arrives in purchaseVerificationComplete or purchaseVerificationFailed,
			// and both hide this dialog.
			Dialog.showActivity("Verifying Purchase", EditionActivity.this);
			purchaseManager.verifyPurchase(getEdition());
		}

		public boolean deleteEdition() {
			boolean fileDeleted = false;
			// Returns false when there is no file or the delete fails.
			if (isDownloaded()) {
				File file = getEditFile();
				fileDeleted = file.delete();
			}
			return fileDeleted;
		}

		public boolean isDownloadStarted() {
			return downloadStarted;
		}

		public void setDownloadStarted(boolean downloadStarted) {
			this.downloadStarted = downloadStarted;
		}

		public void readEdition() {
			if (isDownloaded()) {
				Intent intent = new Intent();
				// Opens ReaderActivity explicitly with the file URI and the PDF type; if it cannot
				// be started, a toast is shown instead.
				intent.setDataAndType(Uri.fromFile(getEditFile()),
						"application/pdf");
				intent.setClass(EditionActivity.this, ReaderActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Dialog.showToast("No reader available", EditionActivity.this);
				}
			} else {
				Dialog.showToast("Edition not downloaded", EditionActivity.this);
			}
		}

		private File getEditFile() {
			File file = null;
			try {
				// Builds the same path that doInBackground writes: the external files dir, then
				// Editions, then the purchase id. It returns null if the directory lookup throws,
				// and isDownloaded counts null as not downloaded.
				file = new File(getExternalFilesDir(null).getAbsolutePath()
						+ "/Editions", getEdition().getInAppPurchaseId());
			} catch (Exception exception) {
				Log.e("Editiong File", exception.getMessage());
			}
			return file;
		}

		/**
		 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the
		 * started flag is set before the next redraw and cleared after the result.
		 */
		class EditionDownloader extends AsyncTask<Void, Integer, File> {
			ProgressBar progressBar;

			public EditionDownloader(ProgressBar progressBar) {
				this.progressBar = progressBar;
			}

			@Override
			protected void onPreExecute() {
				// The flag is set before the redraw so getView swaps the label for the progress
				// bar.
				EditionRowItem.this.setDownloadStarted(true);
				EditionRowItem.this.setDownloadProgress(0);
				((BaseAdapter) getEditionGridView().getAdapter())
						.notifyDataSetChanged();
				this.progressBar.setProgress(0);
			}

			@Override
			protected void onPostExecute(File result) {
				// A null result stands for every failure path in doInBackground.
				if (result != null && result.exists()) {
					Dialog.showToast("Download is complete for " + EditionRowItem.this.getEdition().getTitle(), EditionActivity.this);
				} else {
					Dialog.showToast(	"Download failed for " + EditionRowItem.this.getEdition().getTitle(), EditionActivity.this);
				}
				// Clearing the flag lets the next redraw show Read if the file now exists.
				EditionRowItem.this.setDownloadStarted(false);
				EditionRowItem.this.setDownloadProgress(0);
				((BaseAdapter) getEditionGridView().getAdapter()).notifyDataSetChanged();
			}

			@Override
			protected File doInBackground(Void... params) {
				// The purchase id is the file name, matching getEditFile.
				String fileName = EditionRowItem.this.getEdition()
						.getInAppPurchaseId();
				String downloadUrl = EditionRowItem.this.getEdition()
						.getContentUrl();
				try {
					File file = null;
					File externalFilesDir = null;
					try {
						externalFilesDir = getExternalFilesDir(null);
						File editionDirectory = new File(externalFilesDir.getAbsolutePath()
								+ "/Editions");
						// The folder is created only when missing, and a failed mkdirs ends the
						// task with null.
						if (!editionDirectory.exists()
								&& !editionDirectory.mkdirs()) {
							return null;
						} else {
							file = new File(editionDirectory, fileName);
						}
					} catch (Exception notExternalStorageException) {
						// Covers getExternalFilesDir returning null when external storage is
						// unavailable.
						return null;
					}
					// A file already on disk is returned without touching the network.
					if (file.exists()) {
						return file;
					} else {
						if (connectionDetector.isConnectingToInternet()) {
							URL url = new URL(downloadUrl);
							URLConnection urlConnection = url.openConnection();
							InputStream is = urlConnection.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							// Written under a temporary name and renamed once complete, so a
							// partial file never counts as downloaded.
							File partFile = new File(file.getPath() + ".part");
							FileOutputStream fos = new FileOutputStream(partFile);
							int downloadSize = urlConnection.getContentLength();
							byte[] buffer = new byte[1024];
							int bufferedLength = 0;
							int downloadedSize = 0;
							while ((bufferedLength = bis.read(buffer)) != -1) {
								downloadedSize += bufferedLength;
								// The float division keeps fractions. For example, 50000 of 200000
								// bytes gives 0.25 times 100, which is 25, where integer division
								// would give 0.
								int progress = (int) (((float) downloadedSize / downloadSize) * 100);
								// publishProgress hands the value to onProgressUpdate on the UI
								// thread.
								publishProgress(progress);
								fos.write(buffer, 0, bufferedLength);
							}
							fos.flush();
							fos.close();
							bis.close();
							is.close();
							partFile.renameTo(file);
							return file;
						} else {
							return null;
						}
					}
				} catch (Exception e) {
					// Any network or file error ends the task with null, so onPostExecute reports
					// the failure.
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The value is stored on the row too, so a grid redraw during the download keeps
				// the bar's position.
				EditionRowItem.this.setDownloadProgress(values[0]);
				progressBar.setProgress(EditionRowItem.this.getDownloadProgress());
			}

		}

	}
}
