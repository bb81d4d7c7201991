/*
 * Builds and caches Retrofit clients by base URL and runs their calls off the main thread.
 * getRetrofit returns the cached client for a key or builds one with the Gson converter, the
 * RxJava call adapter and a fresh OkHttpClient. That client adds device, app and session headers
 * to every request and logs traffic outside release builds. setSubscribe executes one Call on a
 * background thread and delivers the body or error to an Observer on the Android main thread.
 */
package com.fenrevex.zerodiners.utils.network;

import android.os.Environment;

import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.utils.AppUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.utils.SpManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class NetworkManager {

    /**
     * Keyed by base URL string; entries are never removed, so each distinct string keeps its own
     * Retrofit and OkHttpClient.
     */
    private Map<String, Retrofit> mClients = new HashMap<>();
    private static NetworkManager mInstance = null;

    private NetworkManager() { }

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    public Retrofit getRetrofit(String key) {
        Retrofit client = null;
        if (mClients.containsKey(key)) {
            client = mClients.get(key);
            return client;
        }
        client = generateRetrofit(key);
        mClients.put(key, client);
        return client;
    }

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL whose path does not end
     * in "/", so such a key throws out of getRetrofit and is not cached.
     */
    private Retrofit generateRetrofit(String url) {
        HttpUrl.parse(url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new HttpLoggingInterceptor()
                                .setLevel(ZeroDinersApplication.RELEASE ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY)
                )
                .addInterceptor(
                        new Interceptor() {

                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                chain.request().body();
                                // Headers are built per request, so token, customer-id and
                                // des-country follow the latest SpManager values; a missing token
                                // or id sends an empty string and a missing country sends China.
                                // addHeader appends, so a name already present ends up with both
                                // values.
                                Request request = chain.request().newBuilder()
                                        .addHeader("device-name", android.os.Build.MODEL)
                                        .addHeader("device-alias", android.os.Build.USER)
                                        .addHeader("Sdk-Version", android.os.Build.VERSION.RELEASE)  //version
                                        .addHeader("device-id", PhoneUtil.getIMEI(ZeroDinersApplication.getInstance()))
                                        .addHeader("device-os", "Android")
                                        .addHeader("app-versionname", "offical")
                                        .addHeader("app-version", AppUtil.getVersionName(ZeroDinersApplication.getInstance()))

                                        .addHeader("token", SpManager.getInstance().getString(SpManager.TOKEN, ""))
                                        .addHeader("customer-id", SpManager.getInstance().getString(SpManager.SHOPFRIENDUSERID, ""))
                                        .addHeader("language", "ch")
                                        .addHeader("des-country", SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China"))
                                        .build();
                                return chain.proceed(request);
                            }
                        }
                )
                .build();
    }

    private Cache getCache() {
        return new Cache(new File(getCacheFile()), 1024 * 1024 * 10);
    }

    private String getCacheFile() {
        return Environment.getExternalStorageDirectory() + "/cache";
    }

    /**
     * 60,000 ms, that is 60 seconds, set separately for connect, write and read.
     */
    private int getTimeout() {
        return 1000 * 60;
    }

    /**
     * Returns null without running anything if either argument is null.
     */
    public static <T> Subscription setSubscribe(final Call<T> call, final Observer<T> observer) {
        if (null == call || null == observer) {
            return null;
        }
        return Single.create(new Single.OnSubscribe<T>() {

            @Override
            public void call(final SingleSubscriber<? super T> singleSubscriber) {
                T t = null;
                // execute blocks the subscribing thread; a Retrofit Call runs only once, so
                // passing an already executed Call ends in onError with IllegalStateException.
                try {
                    // A non-2xx response has no body: it goes to onError as an HttpException.
                    retrofit2.Response<T> response = call.execute();
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    // A 2xx reply may still have a null body, for example 204, and null is passed
                    // to onSuccess unchanged.
                    t = response.body();
                    singleSubscriber.onSuccess(t);
                } catch (Exception ex) {
                    LogUtil.e(ex.toString());
                    ex.printStackTrace();
                    // Any exception in the try block, including one from onSuccess, reaches
                    // onError; an exception thrown by onError itself is only logged.
                    try {
                        singleSubscriber.onError(ex);
                    } catch (Exception e) {
                        LogUtil.e(e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())// 此处及上面一行代码都表示 Rx在io线程进行
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
