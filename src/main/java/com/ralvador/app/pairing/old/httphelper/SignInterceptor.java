/*
 * OkHttp interceptor that adds an x-access-token header to every request that has a body. For
 * non-multipart bodies it also rewrites the body as JSON with apiNo, timestamp, version and a sign
 * field added. intercept reads the body through getContent and passes it to addSign, which calls
 * getSignStr on the merged map. The signature is an MD5 digest of the sorted, non-empty key=value
 * pairs joined by "&" and wrapped on both sides with Api.API_KEY.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.encrypt.MD5Util;
import com.garleria.base.DataTypeAdapter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignInterceptor implements Interceptor {
    private static final String TAG = "SignInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        try {
            Request.Builder requestBuilder = oldRequest.newBuilder();
            RequestBody body = oldRequest.body();
            // Requests without a body pass through with neither signing nor a token header.
            if (body == null) {
                return chain.proceed(oldRequest);
            }

            // Multipart bodies keep their content but still get the token header.
            if (!(body instanceof MultipartBody)) {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                String content = getContent(body);
                String newContent = addSign(content);
                body = RequestBody.create(mediaType, newContent);
            }

            // With no logged-in user the header is still sent, with an empty value.
            if (MyApplication.getInstance().getUserInfo() == null){
                requestBuilder.header("x-access-token", "");
            }else{
                requestBuilder.header("x-access-token", MyApplication.getInstance().getUserInfo().accessToken);
            }
            requestBuilder.method(oldRequest.method(), body);

            return chain.proceed(requestBuilder.build());
        } catch (Exception e) {
            throw e;
        }
    }

    private String addSign(String oldJson) {
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {
        }.getType(), new DataTypeAdapter()).create();
        Map<String, Object> map = gson.fromJson(oldJson, new TypeToken<Map<String, Object>>() {
        }.getType());
        map.put("apiNo", Api.API_NO);
        map.put("timestamp", System.currentTimeMillis());
        map.put("version", MyApplication.getInstance().versionName);
        // getSignStr runs before "sign" is put, so the signature covers the three added fields but
        // not itself; it also renames "[]" keys inside this same map, and the JSON output carries
        // the renamed keys.
        map.put("sign", getSignStr(map));
        return new Gson().toJson(map);
    }


    private String getSignStr(Map<String, Object> param) {
        List<String> keyValueList = new ArrayList<>();
        // Iterating a sorted copy puts the pairs in key order and lets the loop change param
        // without disturbing the iteration.
        Map<String, Object> treeMap = new TreeMap<>(param);
        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            // 排除list 参数
            if (entry.getKey().contains("[]")) {
                param.remove(entry.getKey());
                param.put(entry.getKey().replace("[]", ""), entry.getValue());
                continue;
            }
            // List values are left out of the signature but stay in the body.
            if (entry.getValue() instanceof List)
                continue;

            // Example: with a="1", b="" and c null, only "a=1" is added, since empty and null
            // values are skipped.
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            if (StringUtils.isNotEmpty(value)) {
                keyValueList.add(entry.getKey() + "=" + value);
            }
        }
        String signContent = StringUtils.join(keyValueList, "&");
        Log.e(TAG, "signContent:" + signContent);
        signContent = Api.API_KEY + signContent + Api.API_KEY;
        return MD5Util.getEncryptDataByMD5(signContent);
    }


    private String getContent(RequestBody body) {

        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        if (contentType != null) {
            // A content type without a charset falls back to UTF-8.
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        return buffer.readString(charset);
    }
}
