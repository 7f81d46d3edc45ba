// Stand-in for the Tencent IM SDK's network layer: JSON over HTTP to the IM part of the backend stand-in server
// (HOST + "im/..."), answers delivered on the main thread.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each call as a JSON POST to host() + "im/" + path, with the logged-in user and signature
 * as headers, and hands code, desc and data to the Result on the main thread; network failures and
 * unreadable answers both come back as ERR_NETWORK, with desc naming the cause.
 */
final class ImClient {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NETWORK = -1;

    interface Result {
        void done(int code, String desc, JsonElement data);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static String userId;
    static String userSig;

    /** The app's server address setting (Api.HOST), else the stand-in server on this machine. */
    static String host() {
        try {
            return (String) Class.forName("com.ralvador.app.pairing.old.constants.Api").getField("HOST").get(null);
        } catch (Exception e) {
            return "http://localhost:" + System.getProperty("pairing.server.port", "8081") + "/";
        }
    }

    static void post(String path, JsonObject body, Result result) {
        Request request = new Request.Builder()
                .url(host() + "im/" + path)
                .header("X-Im-User", userId == null ? "" : userId)
                .header("X-Im-Sig", userSig == null ? "" : userSig)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> result.done(ERR_NETWORK, String.valueOf(e), null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String desc;
                JsonElement data = null;
                try {
                    JsonObject o = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    code = o.get("code").getAsInt();
                    desc = o.has("desc") ? o.get("desc").getAsString() : "";
                    data = o.get("data");
                } catch (Exception e) {
                    code = ERR_NETWORK;
                    desc = "bad answer (HTTP " + response.code() + "): " + e;
                } finally {
                    response.close();
                }
                int c = code;
                String d = desc;
                JsonElement r = data;
                MAIN.post(() -> result.done(c, d, r));
            }
        });
    }

    /** Runs the request only when a user is logged in; otherwise reports ERR_NOT_LOGGED_IN through onError. */
    static boolean loggedIn(V2TIMCallback cb, V2TIMValueCallback<?> vcb) {
        if (V2TIMManager.getInstance().getLoginUser() != null) return true;
        if (cb != null) cb.onError(ERR_NOT_LOGGED_IN, "not logged in");
        if (vcb != null) vcb.onError(ERR_NOT_LOGGED_IN, "not logged in");
        return false;
    }
}
