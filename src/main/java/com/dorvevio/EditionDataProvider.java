package com.dorvevio;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dorvevio.model.Edition;
import com.dorvevio.model.Request;
import com.dorvevio.util.ConnectionDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

// Class that abstracts retrieval of editions from the server 
// Takes care of automatically caching the editions
public class EditionDataProvider {
    EditionDataListener dataListener;
    ConnectionDetector connectionDetector;

    /**
     * Private so that every instance has a listener to report to and take its Context from.
     */
    private EditionDataProvider() {
    }

    /**
     * The listener must also be a Context, since it is cast to one here and for the cache
     * directory and string resources.
     */
    public EditionDataProvider(EditionDataListener editionDataListener) {
        dataListener = editionDataListener;
        connectionDetector = new ConnectionDetector((Context) dataListener);
    }
    
    // Save serialized editions to cache
    private void setCachedEditionResponse(String response) {
        try {
            File cacheFile = openCacheFile();
            
            // Put data in cache
            try (FileOutputStream os = new FileOutputStream(cacheFile)) {
                os.write(response.getBytes("UTF-8"));
            }
        }
        catch (IOException e) {
        }
    }
    
    // Read editions from cache
    private String getCachedEditionResponse() {
        StringBuilder sb = new StringBuilder();
        // Stays empty if the cache file could not be opened or read, so callers get "" rather than
        // null.
        String s = "";
        
        try {
            File cacheFile = openCacheFile();
            if (cacheFile != null) {
                // Read from cache, as the UTF-8 it was written in
                try (InputStreamReader is = new InputStreamReader(new FileInputStream(cacheFile), "UTF-8")) {
                    int ch;
                    while ((ch = is.read()) != -1) {
                        sb.append((char)ch);
                    }
                }
            }

            s = sb.toString();
        }
        catch (IOException e) {
        }
        
        return s;
    }
    
    private File openCacheFile() {
        Context context = (Context) dataListener;
        // One fixed file in the app cache directory, so each successful fetch overwrites the
        // previous one.
        File cacheFile = new File(context.getCacheDir(), context.getString(R.string.edition_cache_file));
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        }
        catch (IOException e) {
            cacheFile = null;
        }
        return cacheFile;
    }
    
    // Perform an asynchronous retrieval of editions
    public void getEditionsAysnc() {
        // "0" is passed as the only request parameter.
        new GetEditions().execute("0");
    }
    
    // Task that retrieves editions from web services on a background thread 
    // Automatically fills the cache
    class GetEditions extends AsyncTask<String, Void, Edition[]> {

        public GetEditions() {
        }

        @Override
        protected Edition[] doInBackground(String... params) {
            Edition[] editions = null;
            Request request = new Request();
            Context context = (Context) dataListener;
            request.setServiceName(context.getString(R.string.edition_service_name));
            request.setMethodName(context.getString(R.string.edition_service_method_name));
            ArrayList webParams = new ArrayList<String>();
            webParams.add(params[0]);
            request.setParameters(webParams);
            
              
            // Create custom deserializer
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates in the response are parsed as year-month-day.
            gsonBuilder.setDateFormat("y-M-d");

            gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy() {
                public String translateName(Field f){
                    String name = f.getName();
                    // The JSON key has hyphens, which a Java field name cannot. Only this field is
                    // renamed; all others use the field name unchanged.
                    if(name.equals("inAppPurchaseId")) {
                        name = "in-app-purchase-id";
                    }
                    return name;
                }
            });
            
            Gson gson = gsonBuilder.create();
            
             // Initialize rest template with a custom deserializer
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(gson));
            

            // If we have an internet connection, get data from server, otherwise fallback
            // to cached data
            if (connectionDetector.isConnectingToInternet()) {
                // Perform the blocking rest call, if we get an error, set as null so 
                // we can fallback to cached data
                try {
                    editions = restTemplate.postForObject(context.getString(R.string.service_prod_url), request, Edition[].class);
                    // Serialised with the same Gson, so the naming strategy and date format
                    // round-trip when the cache is read back below. An empty answer keeps the
                    // cache.
                    if (editions != null) {
                        setCachedEditionResponse(gson.toJson(editions));
                    }
                }
                catch (RestClientException e) {
                    // A failed call falls through to the cached copy instead of reporting failure
                    // straight away.
                    editions = null;
                }
            }

            // If we can't reach server or there was an error recieving, then try and get cached editions
            if (editions == null) {
                // If nothing was ever cached, or the cache is not whole, this yields no editions,
                // and the listener is told of a failure.
                try {
                    editions = gson.fromJson(getCachedEditionResponse(), Edition[].class);
                }
                catch (JsonParseException e) {
                }
            }
            
            return editions;
        }

        // Pass results or failure to the listener on the main thread
        @Override
        protected void onPostExecute(Edition[] editions) {
            if (editions != null) {
                dataListener.didReceiveData(editions);
            }
            else {
                dataListener.didFailWithException("Error Communicating with server");
            }

            // Always called after either didReceiveData or didFailWithException.
            dataListener.didFinishRequest();
        }
    }

}
