/*
 * Keeps one lazily built Retrofit whose OkHttp client chains a content-type interceptor, the
 * interceptors registered with HttpManager and a header interceptor. getInstance() builds it on
 * first use from Constants.BASE_URL, so that value must be set before then; reCreate() rebuilds it
 * after the URL or interceptor list changes.
 */
package com.garleria.base.http;

import com.garleria.base.Constants;
import com.garleria.base.http.Interceptor.ContentTypeInterceptor;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理类：按 Constants.BASE_URL 建立 Retrofit，拦截器取自 HttpManager
 */
public class RetrofitManager {

    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int TIME_OUT = 15;

    private Retrofit retrofit;

    public static RetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitManager() {
        reCreate();
    }

    /**
     * 按当前的 BASE_URL 和 HttpManager 的拦截器、公共头重新建立 Retrofit，之后 create 的接口都用新的地址
     */
    public void reCreate() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        // 先把请求体转成json并加入公共参数，再交给外部拦截器（签名）
        builder.addInterceptor(new ContentTypeInterceptor.Builder().build());
        // The interceptor list is read only when the client is built, so later additions need
        // reCreate().
        for (Interceptor interceptor : HttpManager.getInstance().getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        // Added last, so its headers replace same-named headers set by earlier interceptors; the
        // header map is read per request, so header changes apply without rebuilding.
        builder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : HttpManager.getInstance().getHeaders().entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
            return chain.proceed(requestBuilder.build());
        });

        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                // 请求在io线程执行
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * Services created before a reCreate() keep the old client and base URL.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * The holder class, and with it the manager, is initialized only on the first getInstance()
     * call, and class initialization guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final RetrofitManager INSTANCE = new RetrofitManager();
    }
}
