/*
 * Sets up process-wide state when the application starts: the preference store, analytics, a
 * Picasso image loader that also takes video requests, and an OkHttp builder with logging and long
 * timeouts. getService builds one Retrofit instance from that builder on its first call and then
 * returns an Apis implementation, so it must not be called before onCreate has filled
 * httpClientBuilder. MultiDex is installed when the base context attaches, which happens before
 * onCreate.
 */
package com.vellerex.calculatorvault;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.vellerex.calculatorvault.apis.Apis;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends MultiDexApplication {
    /**
     * Default endpoint, used by getClient unless the system property mail.relay.url is set.
     */
    public static final String BASE_URL = "https://relay.example/public/";
    /**
     * Null until onCreate runs; getClient reads it once, when it first builds Retrofit.
     */
    static OkHttpClient.Builder httpClientBuilder;
    public static Picasso picassoInstance;
    CommonClass.VideoRequestHandler videoRequestHandler;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built on the first getClient call and reused after that, so later changes to
     * httpClientBuilder have no effect.
     */
    private static Retrofit retrofit = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the static GlobalPreferManager accessors have a preferences handle;
        // without it their calls meet a null field.
        GlobalPreferManager.initializePreferenceManager(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        videoRequestHandler = new CommonClass.VideoRequestHandler();
        // Public and static so other code shares this one loader with the video request handler.
        picassoInstance = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(videoRequestHandler)
                .build();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies (addresses, messages, photos) are logged only in a debuggable build.
        logging.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(logging);
        // Read and connect timeouts of 120 seconds each give slow calls, such as image uploads,
        // time to finish.
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(120, TimeUnit.SECONDS);

    }

    private static Retrofit getClient() {
        // Only the first call builds the instance; every later call returns the same one.
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    // -Dmail.relay.url=http://127.0.0.1:<port>/public/ points the app at stubs/mailrelay
                    .baseUrl(System.getProperty("mail.relay.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClientBuilder.build())
                    .build();
        }
        return retrofit;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //for instantiate interface
    public static Apis getService() {
        // Each call creates a new Apis proxy on the shared Retrofit, and paths resolve against the
        // base URL; for example, sendMail posts to the base URL plus email/sendemail.
        return getClient().create(Apis.class);
    }
}
