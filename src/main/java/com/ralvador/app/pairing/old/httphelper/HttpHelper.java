/*
 * Sends signed HTTP requests through AQuery. init must run once before getInstance, which throws
 * until then. Both request methods first check connectivity and show a toast when offline, without
 * calling the callback. They then let buildParams add the fields apiNo, timestamp, version and
 * sign into the caller's map, set an x-access-token header from the current user, and start the
 * ajax call. httpFileRequest sends the fields as form parameters, while httpRequest sends them as
 * one JSON body.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.ToastManager;
import com.ralvador.app.pairing.old.tools.encrypt.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * http服务端交互辅助类
 */
public class HttpHelper {
	/**
	 * Created lazily by init. The constructor is private, so this is the only instance.
	 */
	private static HttpHelper instance;
	private static String TAG = "HttpHelper";
	/** 签名密钥，拼接在参数串首尾 */
	private static final String AppKey = "YOUR_SIGN_SECRET";

	private HttpHelper() {

	}

	public static HttpHelper init() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	public static HttpHelper getInstance() {
		if (null == instance)
			throw new IllegalStateException("HttpHelper"
					+ " is not initialized, call getInstance(..) method first.");
		return instance;
	}

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 异步支持文件提交
	 * @param aq
	 * @param httpurl
	 * @param paremeter
	 * @param cb
	 */
	public void httpFileRequest(AQuery aq, String httpurl,
								Map<String, Object> paremeter, AjaxCallback<JSONObject> cb) {
		if (!isNetworkConnected(MyApplication.getInstance())) {
			ToastManager.getInstance().show(
					MyApplication.getInstance().getString(
							R.string.msg_no_http));
			return;
		}

		// buildParams returns null only when computing the signature throws.
		Map<String, Object> data = buildParams(paremeter);
		if(data == null){
			ToastManager.getInstance().show("app:进行签名时发生错误");
			return;
		}

		// All entries are sent, including list and JSON values that were left out of the
		// signature.
		cb.url(httpurl).params(data).type(JSONObject.class);

		// With no logged-in user, an empty token header is still sent.
		if (MyApplication.getInstance().getUserInfo() == null)
			cb.header("x-access-token", "");
		else
			cb.header("x-access-token",
					MyApplication.getInstance().getUserInfo().accessToken);


		aq.ajax(cb);
	}


	/**
	 * 异步多线程混合类型提交
	 * @param aq
	 * @param httpurl
	 * @param paremeter
	 * @param cb
	 */
	public void httpRequest(AQuery aq, String httpurl,
							Map<String, Object> paremeter, AjaxCallback<JSONObject> cb) {
		if (!isNetworkConnected(MyApplication.getInstance())) {
			ToastManager.getInstance().show(
					MyApplication.getInstance().getString(
							R.string.msg_no_http));
			return;
		}

		// Logs the parameters before the signing fields are added.
		if(!paremeter.isEmpty()){
			Log.i(TAG,"url="+httpurl+"\n"+ JsonHelper.toJson(paremeter));
		}

		Map<String, Object> data = buildParams(paremeter);
		if(data == null){
			ToastManager.getInstance().show("app:进行签名时发生错误");
			return;
		}

		Map<String,Object> param = new HashMap<>();
		// AQuery treats a parameter named "%entity" as the raw request body, so the signed map
		// goes out as UTF-8 JSON instead of form fields.
		param.put("%entity",JsonHelper.toJsonString(data));

		cb.url(httpurl).params(param).type(JSONObject.class);
		cb.header("Content-Type","application/json");

		if (MyApplication.getInstance().getUserInfo() == null)
			cb.header("x-access-token", "");
		else
			cb.header("x-access-token", MyApplication.getInstance().getUserInfo().accessToken);

        aq.ajax(cb);
	}

	/**
	 * 组装参数
	 * @param paremeter
	 * @return
	 */
	private Map<String, Object> buildParams(Map<String,Object> paremeter) {

		// 签名时跳过列表和json对象类型的参数
		Map<String,Object> paramMap = new HashMap<>();
		// Only paramMap feeds the signature. ArrayList and Gson JsonObject values are left out of
		// it but stay in paremeter and are still sent.
		paremeter.forEach((k,v) ->{
			if(v instanceof ArrayList || v instanceof  JsonObject){

			}else{
				paramMap.put(k,v);
			}
		});

		// Writes into the caller's map, which is also what gets returned and sent.
		paremeter.put("apiNo","pairing-aos");
		paremeter.put("timestamp",System.currentTimeMillis());
		paremeter.put("version", MyApplication.getInstance().versionName);

		paramMap.put("apiNo","pairing-aos");
		// Reuses the exact timestamp stored in paremeter, so the signed value and the sent value
		// match.
		paramMap.put("timestamp",paremeter.get("timestamp"));
		paramMap.put("version", MyApplication.getInstance().versionName);

		try {
			paremeter.put("sign", getSignStr(paramMap));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return paremeter;
	}

	/**
	 * 生成签名
	 * @param map
	 * @return
	 */
	private String getSignStr(Map<String,Object> map) throws UnsupportedEncodingException {
		// Keys are sorted through TreeMap, entries whose value is null or empty are dropped, and
		// the rest are joined as key=value with "&". AppKey is added at both ends and the result
		// is MD5-hashed. Example: {b=2, a=1, c=""} gives "a=1&b=2" before wrapping.
		List<String> list = new ArrayList<String>();
		Map<String,Object> treeMap = new TreeMap<>(map);
		for (Map.Entry entry : treeMap.entrySet()) {
			String v;
			if(entry.getValue()==null)
				v="";
			else
				v = entry.getValue().toString();
			if(StringUtils.isNotEmpty(v))
				list.add(entry.getKey() + "=" + v);
		}
		String str = AppKey + StringUtils.join(list, "&") + AppKey;
		return MD5Util.getEncryptDataByMD5(str);
	}

}
