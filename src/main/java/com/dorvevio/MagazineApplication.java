/*
 * Sets up the PDF library and the Parse push service once, when the application process starts and
 * before any activity runs, so both are ready by the time screens open.
 */
package com.dorvevio;

import android.app.Application;
import android.util.Log;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.parse.Parse;
import com.parse.PushService;

public class MagazineApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        // License problems from the PDF setup are only logged, so startup goes on; after a
        // failure, the font deployment and the uncaught exception handler are skipped, but the
        // Parse setup below still runs.
        try{
            PlugPDF.init(getApplicationContext(), getString(R.string.plug_pdf_license));
            // Deploy font asset resources
            PlugPDF.deployAssetFontResource(getApplicationContext());
            PlugPDF.enableUncaughtExceptionHandler();
          }catch(PlugPDFException.LicenseWrongProductVersion e){
            Log.d("LicenseEx", "LicenseWrongProductVersion");
          }catch(PlugPDFException.LicenseTrialTimeOut e){
            Log.d("LicenseEx", "LicenseTrialTimeOut");
            
          }catch(PlugPDFException.LicenseUnusableOS e){
            Log.d("LicenseEx", "LicenseUnusableOS");
            
          }catch(PlugPDFException.LicenseMismatchAppID e){
            Log.d("LicenseEx", "LicenseMismatchAppID");
            
          }catch(PlugPDFException.InvalidLicense e){
            Log.d("LicenseEx", "Invalid License");
           
          }catch(Exception e){
            // String.valueOf turns a null message into the text null, so Log.d always gets a
            // string.
            Log.d("Exception", String.valueOf(e.getMessage()));
          }
        
        Parse.initialize(this.getApplicationContext(), getString(R.string.parse_app_id), getString(R.string.parse_client_key));
        
        // Open EditionActivity by default for push notifications
        PushService.setDefaultPushCallback(this, EditionActivity.class);
    }
}
