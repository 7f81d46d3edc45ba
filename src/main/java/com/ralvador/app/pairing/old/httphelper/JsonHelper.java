/*
 * Converts between JSON text and objects with Gson. It also splits a JSON array into a list of
 * typed objects, and wraps an object's JSON in a UTF-8 StringEntity used as an HTTP request body.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * json转对象助手
 */
public class JsonHelper {
	private static ExecutorService exs = Executors.newCachedThreadPool();

	/**
	 * 把json字符串转化为对应对象
	 * @param josn
	 * @param type
	 * @param <T>
	 * @return
	 */
	public static <T> T JsonObject(String josn, Class<T> type) {
		// Creates a new Gson for each call and returns null for null input.
		Gson gson = new Gson();
		return gson.fromJson(josn, type);
	}

	/**
	 * 将对象转为json格式字符串
	 * */
	public static String toJson(Object tObject) {
		Gson gson = new Gson();
		return gson.toJson(tObject);
	}
	
	/**
	 * 把json数组字符串转化为对象列表，解析失败时返回空字符串
	 */
	public static <T> Object JsontoList(String jsonStr,Class<?> clazz)
	{
		// Returns "" instead of a list when the text is not a JSON array. Each element is turned
		// back into text and mapped onto clazz, and an element that throws JSONException is
		// skipped.
		List<Object> objlist = new ArrayList<Object>();
		JSONArray array = null;
		try {
		    array = new JSONArray(jsonStr);
		 
		} catch (JSONException e1) {
		    e1.printStackTrace();
		}
		if (null == array) {
		    return "";
		}
		for (int i = 0; i < array.length(); i++) {
		    try {
		        objlist.add(JsonObject(array.get(i).toString(),clazz));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
		return objlist;
	}
	
	/**
	 * Returns null when building the entity fails. The body is always encoded as UTF-8.
	 */
	public static  StringEntity toJsonString(Object o){
		StringEntity ste = null;
			try {
				ste = new StringEntity(toJson(o),
						"utf-8");
				Log.i("jsonHelper",ste.getContent()+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ste;
	}
}
