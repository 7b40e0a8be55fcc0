/*
 * Makes the HTTP client that the app posts notification requests through.
 */
package com.dormetix.arkarcy.echat;

import com.dormetix.arkarcy.echat.Remote.APIService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Common {

    /**
     * Retrofit client for the FCM server; the system property echat.fcm.url points it at another
     * address than FCM's own.
     */
    public static APIService getFCMClient() {
        // Builds a new Retrofit on every call, so the property is read anew each time, and Gson
        // converts request and response objects to and from JSON.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("echat.fcm.url", "https://fcm.googleapis.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
