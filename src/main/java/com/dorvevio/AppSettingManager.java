/*
 * Loads a remote app-settings JSON in the background and shows a banner image chosen for the
 * device's screen size. setRemoteBanner stores the target ImageView and starts GetRemoteSetting,
 * which fetches and parses the settings off the main thread. onPostExecute picks the tablet or
 * phone banner URL, asks imageManager for it with a bundled drawable as fallback, and records
 * bannerURL. When imageManager calls imageDownloaded, the bitmap for bannerURL is fetched again
 * and set on the stored view.
 */
package com.dorvevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvevio.model.AppSetting;
import com.dorvevio.util.ConnectionDetector;
import com.dorvevio.util.ImageManager;

import java.lang.reflect.Field;
import java.net.URI;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AppSettingManager implements ImageManager.ImageDownloadNotifier {
	ConnectionDetector connectionDetector;
	ImageManager imageManager;
	ImageView imageView;
	String bannerURL;
	Gson gson;
	Activity context; 
	
	public AppSettingManager(Activity context, ImageManager imageManager){
		this.context = context; 
		connectionDetector = new ConnectionDetector(this.context);
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Maps the Java fields tabBanner and phoneBanner to the JSON keys ipad_banner_key_2x and
		// iphone_banner_key_2x; every other field keeps its Java name.
		gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy() {				
				public String translateName(Field field) {					
					String name = field.getName();					
					if(name.equals("tabBanner")) {						
						name = "ipad_banner_key_2x"; 
					} else if(name.equals("phoneBanner"))  {						
						name = "iphone_banner_key_2x";
					}										
					return name; 
				}
			});
		gson = gsonBuilder.create(); 
		this.imageManager = imageManager;
	}
	
	public void setRemoteBanner(ImageView imageView) {
		// Kept so imageDownloaded, which runs later, knows which view to update.
		this.imageView = imageView; 
		
		new GetRemoteSetting().execute();		
	}
	
	class GetRemoteSetting extends AsyncTask<Void, Void, AppSetting>{

		@Override
		protected AppSetting doInBackground(Void... params) {
			AppSetting appSetting = null; 		
			
			RestTemplate template = new RestTemplate(); 
			// Uses the renaming Gson built in the constructor, so the JSON keys land on the
			// AppSetting fields.
			GsonHttpMessageConverter msgConverter = new GsonHttpMessageConverter(AppSettingManager.this.gson);
			template.getMessageConverters().add(msgConverter);

			// Only proceed if device can connect to internet 
			if(connectionDetector.isConnectingToInternet()) {			
				try {
					// Any network or parsing failure is logged and leaves appSetting null.
					appSetting = template.getForObject(URI.create(context.getResources().getString(R.string.settingJSON)), AppSetting.class);
				} catch(Exception exp) {
					System.out.println("AppSettingManager: " + exp.getMessage());
				}
			}  
			
			// Null when offline or on failure; onPostExecute then does nothing and the view keeps
			// its current image.
			return appSetting;
		}
		
		@Override
		protected void onPostExecute(AppSetting appSetting){
			if(appSetting!=null) {
				if(isTablet()){
					// The bundled drawable is the fallback, and this object is passed as the
					// notifier whose imageDownloaded is called later.
					imageManager.getImageForURL(appSetting.getTabBanner(), BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_banner),AppSettingManager.this);
					bannerURL = appSetting.getTabBanner();				
				} else {			
					imageManager.getImageForURL(appSetting.getPhoneBanner(), BitmapFactory.decodeResource(context.getResources(), R.drawable.phn_banner), AppSettingManager.this);
					bannerURL = appSetting.getPhoneBanner();				
				}
			}
		}
	}

	@Override
	public void imageDownloaded(){
		Bitmap bitmap = null;
		
		if(isTablet()){
			// Asks again for the stored bannerURL with the same device-dependent fallback and
			// shows whatever imageManager returns.
			bitmap = imageManager.getImageForURL(bannerURL, BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_banner),AppSettingManager.this);				
		} else {			
			bitmap = imageManager.getImageForURL(bannerURL, BitmapFactory.decodeResource(context.getResources(), R.drawable.phn_banner), AppSettingManager.this);			
		}
		
		imageView.setImageBitmap(bitmap);
	}
	
	boolean isTablet(){
		 boolean isTablet = false; 
		 
		 try {
			 	DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			 	
			 	// Zero dpi would divide by zero, so the device is then treated as a phone.
			 	if(dm.xdpi>0 && dm.ydpi>0) {
			 		// Find the diagonal size in inches 
			 		float widthInches = dm.widthPixels / dm.xdpi;
	                float heightInches = dm.heightPixels / dm.ydpi;
	                double diagInches = Math.sqrt(Math.pow(widthInches, 2)
	                        + Math.pow(heightInches, 2));
	                // Example: 1200x1920 px at 240 dpi gives 5 x 8 in, a diagonal of about 9.43,
	                // so tablet; 1080x1920 at 420 dpi gives about 5.25, so phone.
	                if (diagInches >= 6.75) {
	                    // Tablet (at least 6.75inches)
	                	isTablet = true;
	                } else {
	                	isTablet = false;
	                }
			 	}
	           
		 } catch(Exception exp){
			 // On any error the result stays false, so the phone banner is used.
			 System.out.println("AppSetting:isTablet error: " + exp.getMessage());
		 }
		 
		 return isTablet;
	}
}
