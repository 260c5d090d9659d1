/*
 * Caches downloaded images as Base64-encoded PNG text, keyed by URL, in a static map that every
 * instance shares. getImageForURL returns the decoded cached bitmap, or the caller's fallback
 * while a background task fetches the image. When the download succeeds, the task stores the
 * string and calls the notifier so the caller can ask again. A failed download leaves the empty
 * marker in place, so later calls return the fallback without fetching again.
 */
package com.dorvevio.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ImageManager {
	
	public interface ImageDownloadNotifier {
		void imageDownloaded();
	}
	
	/**
	 * Maps each URL to Base64 image text; an empty string means a download started but stored no
	 * result.
	 */
	static HashMap<String, String> imageCache = new HashMap<String, String>();
	public Bitmap getImageForURL(String url, Bitmap result, ImageDownloadNotifier notifier) {
		String base64Result;
		if (imageCache.containsKey(url)) {
			base64Result = imageCache.get(url);
			// The in-progress marker is skipped, so the caller's fallback is returned unchanged.
			if (!base64Result.equals("")) {
				// If decoding fails, this replaces the fallback with null.
				result = base64DecodeBitmap(base64Result);
			}
		}
		else {
			// An empty entry marks a download already in progress
			imageCache.put(url, "");
			new ImageDownloader(url, notifier).execute();
		}
		return result;
	}

	class ImageDownloader extends AsyncTask<Void, Void, String> {
		
		String url;
		ImageDownloadNotifier imageDownloadNotifier;
		ImageDownloader(String url, ImageDownloadNotifier imageDownloadNotifier) {
			this.url = url;
			this.imageDownloadNotifier = imageDownloadNotifier;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
		    // Any exception here, including a failed InputStream or BitmapDrawable cast, is
		    // swallowed and leaves result null.
		    try (InputStream is = (InputStream) new URL(url).getContent()) {
	            Drawable d = Drawable.createFromStream(is, "src");
	            Bitmap b = ((BitmapDrawable)d).getBitmap();
	            
	    		result = base64EncodeBitmap(b, CompressFormat.PNG);
	        } catch (Exception e) {
	        }
			return result;
		}

		@Override
		protected void onPostExecute(String base64Result) {
			synchronized(this) {
				try {
					// A null result leaves the empty marker, and the notifier is not called.
					if (base64Result != null) {	
						imageCache.put(url, base64Result);
						if (imageDownloadNotifier != null) {
							imageDownloadNotifier.imageDownloaded();
						}
					}
				} catch (Exception ex) {
					System.out.println("ImageDownloader error: " + ex.getMessage());
	            }
			}
		}
	}

	
	public static String base64EncodeBitmap(Bitmap bitmap, CompressFormat compressionFormat) {
		String result = null;
		if (bitmap == null) {
			return null;
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 is the highest setting for formats that use it.
		bitmap.compress(compressionFormat, 100, bos);
		byte[] imageBytes = bos.toByteArray();
		
		result = Base64.encode(imageBytes);
		return result;
	}
	
	public static Bitmap base64DecodeBitmap(String base64Bitmap) {
		Bitmap result = null;
		try {
			// On invalid Base64 the exception is printed and null is returned instead of a bitmap.
			byte[] imageBytes = Base64.decode(base64Bitmap);
			ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes);
			result = BitmapFactory.decodeStream(bis);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
			return null;
			}
		return result;
	}

}
