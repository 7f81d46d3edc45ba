/*
 * Keeps one shared set of extra headers, request parameters and OkHttp interceptors, reached
 * through getInstance. ContentTypeInterceptor reads the parameters and merges them into each
 * rewritten body. The getters return the live maps and list, so later additions show up in them.
 */
package com.garleria.base.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * http管理类(用于拦截器)
 *
 */
public class HttpManager {


    private Map<String, String> hearders = new HashMap<>();
    private Map<String, String> parameters = new HashMap<>();
    private List<Interceptor> interceptors = new ArrayList<>();


    /**
     * The holder class, and with it the instance, is created lazily on the first call.
     */
    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public void addHeader(String key, String words) {
        hearders.put(key, words);
    }

    public void removeHeader(String key) {
        hearders.remove(key);
    }

    public Map<String, String> getHeaders() {
        return hearders;
    }

    /**
     * Putting an existing key replaces its value.
     */
    public void addParameter(String key, String words) {
        parameters.put(key, words);
    }

    public void removeParameter(String key) {
        parameters.remove(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
    /**
     * 静态内部类形式的单例模式(单例初始化)
     *
     */
    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }
}
