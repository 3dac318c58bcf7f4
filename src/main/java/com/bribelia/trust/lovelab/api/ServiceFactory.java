package com.bribelia.trust.lovelab.api;

import android.os.Handler;
import android.os.Looper;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. Each base URL is a string setting (res/values/settings.xml).
 */
public class ServiceFactory {

    /** Dates sent to and read from the backend. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static ApiV2Service getserviceClientV2() {
        return create(R.string.api_base_url, new GsonBuilder().setDateFormat(DATE_FORMAT).create(), ApiV2Service.class);
    }

    public static <T> T create(int baseUrlSetting, Gson gson, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(MyApplication.getAppContext().getString(baseUrlSetting))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // as Retrofit does on Android: callbacks of enqueued calls run on the main thread
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }
}
