/*
 * Rewrites each outgoing request. It adds the headers collected by its Builder and, for any body
 * that is not multipart, sends the body as one application/json object. Form fields become map
 * entries, with names containing [] gathered into arrays. A body that parses as a JSON object is
 * merged over them, and the shared parameters from HttpManager are added last, so they win on a
 * clash. A non-form body that is not valid JSON is sent unchanged apart from the headers.
 */
package com.garleria.base.http.Interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garleria.base.http.HttpManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 把非multipart的请求体统一转换为json格式，并加入公共参数
 */

public class ContentTypeInterceptor implements Interceptor {
    private static final String TAG = "HttpCommonInterceptor";
    /**
     * Filled only through the Builder and read on every intercepted request.
     */
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        try {
            Request.Builder requestBuilder = oldRequest.newBuilder();
            for (Map.Entry<String, String> entry : mHeaderParamsMap.entrySet()) {
                // header() replaces any header of the same name already on the request.
                requestBuilder.header(entry.getKey(), entry.getValue());
            }

            RequestBody oldRequestBody = oldRequest.body();
            if (oldRequestBody != null) {
                RequestBody body = oldRequest.body();
                // Entries for the new JSON body; a later put overwrites an earlier value under the
                // same key.
                Map<String, Object> map = new HashMap<>();
                if (body instanceof FormBody) {
                    FormBody request = (FormBody) body;
                    for (int i = 0; i < request.size(); i++) {
                        String name = request.name(i);
                        //名称带[]的参数合并为数组
                        if (name.contains("[]")){
                            if (!map.containsKey(name)) {
                                Object[] ids = {request.value(i)};
                                map.put(name, ids);

                            } else {
                                // If the name already holds a value that is not an array, that
                                // value is wrapped as a one-element array before growing.
                                Object[] old = null;
                                try {
                                    old = ((Object[]) map.get(name));
                                }catch (Exception e){
                                    old = new Object[]{map.get(name)};
                                }

                                // The array grows by one for each repeated field, with the old
                                // items copied first.
                                Object[] newIds = new Object[old.length + 1];
                                for (int j = 0; j < old.length; j++) {
                                    newIds[j] = old[j];
                                }
                                newIds[newIds.length - 1] = request.value(i);

                                map.put(name, newIds);
                            }



                        }else{
                            // A plain name seen twice keeps only its last value.
                            String value = request.value(i);

                            map.put(name, value);
                        }
                    }

                }
                // Multipart bodies are left as they are, so uploads keep their parts and content
                // type.
                if (body instanceof MultipartBody){

                }else {
                    Buffer buffer = new Buffer();
                    // The body is written into a buffer so its text can be read as UTF-8.
                    body.writeTo(buffer);
                    String requestBodyString = buffer.readString(StandardCharsets.UTF_8);
                    Log.e("http_body", "String length:" + requestBodyString.length());
                    Map urlMap = null;
                    try{
                        // An empty body gives null. Values are kept as parsed JSON elements, so an
                        // id of 5 is sent again as 5.
                        urlMap = (Map) new Gson().fromJson(requestBodyString, new TypeToken<Map<String, JsonElement>>() {
                        }.getType());
                    }catch (JsonSyntaxException e){
                        //请求体不是json格式时忽略
                        if (!(body instanceof FormBody)) {
                            // Non-form text that is not JSON goes out with its original body and
                            // content type, plus the extra headers. For a form body the syntax
                            // error is ignored and the form fields stand.
                            return chain.proceed(requestBuilder.build());
                        }
                    }


                    // JSON keys from the body override form fields of the same name.
                    if (urlMap != null) {
                        for (String key : (Set<String>) urlMap.keySet()) {
                            map.put(key, urlMap.get(key));
                        }
                    }

                    // Shared parameters go in last and replace any body value with the same key.
                    // For example, body {"page":1} plus a shared token=abc gives an object with
                    // page 1 and token "abc".
                    if (HttpManager.getInstance().getParameters().size() != 0) {
                        for (String key : HttpManager.getInstance().getParameters().keySet()) {
                            map.put(key, HttpManager.getInstance().getParameters().get(key));
                        }
                    }

                    // Gson writes the map as one JSON object, and the arrays from [] fields become
                    // JSON arrays.
                    String postBodyString = new Gson().toJson(map);
                    body = RequestBody
                            .create(MediaType
                                            .parse("application/json; charset=utf-8")
                                    , postBodyString);
                }
                // The method is kept while the body, and with it the content type, is replaced.
                requestBuilder.method(oldRequest.method(), body);
            }

            return chain.proceed(requestBuilder.build());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the app's PackageInfo, or null after logging when the lookup throws.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName()
                    ,
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The Builder writes straight into a single interceptor, and build returns that same object,
     * so headers added after build still reach it.
     */
    public static class Builder {
        ContentTypeInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new ContentTypeInterceptor();
        }

        public Builder addHeaderParams(String key, String value) {
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        /**
         * Each numeric overload stores String.valueOf of its value; for example, 1.5f is stored as
         * "1.5".
         */
        public Builder addHeaderParams(String key, int value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, float value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, long value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, double value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public ContentTypeInterceptor build() {
            return mHttpCommonInterceptor;
        }
    }
}
