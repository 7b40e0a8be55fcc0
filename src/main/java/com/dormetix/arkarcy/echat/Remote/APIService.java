/*
 * Declares a Retrofit endpoint that posts a Sender body as JSON to the fcm/send path and yields a
 * MyResponse call.
 */
package com.dormetix.arkarcy.echat.Remote;

import com.dormetix.arkarcy.echat.Model.MyResponse;
import com.dormetix.arkarcy.echat.Model.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {

    /**
     * Static headers sent with every request: JSON content type plus an authorization key.
     */
    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_FCM_SERVER_KEY",
            }
    )
    @POST("fcm/send")
    Call<MyResponse> sendnotification(@Body Sender body);

}
