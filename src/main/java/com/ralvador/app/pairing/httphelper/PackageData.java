/*
 * Builds a signed request payload by wrapping the given data and the current time in milliseconds
 * into a JSON envelope, then returns an MD5 digest of that JSON next to a Base64 copy of the same
 * text. The three packageData overloads differ only in how the payload sits under "data".
 * bitmapToBase64 separately turns a Bitmap into Base64-encoded JPEG text.
 */
package com.ralvador.app.pairing.httphelper;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralvador.app.pairing.tools.AbBase64;
import com.ralvador.app.pairing.tools.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 数据打包（签名、加密）
 */
public class PackageData {
	/**
	 * Envelope is {"data": list, "t": millis}. TreeMap orders the keys, so "data" is always
	 * written before "t". Slot 0 holds the MD5 of the JSON text and slot 1 holds the Base64 of
	 * that same text, so both describe one identical string.
	 */
	public static String[] packageData(List<?> list) {
		String [] datas = new String[2];
		Map<String,Object> map = new TreeMap<>();
		map.put("data", list);
		map.put("t", System.currentTimeMillis());
		String content = JsonHelper.toJson(map);
		datas[0] = MD5Util.textToMD5L32(content);
		// getBytes() with no argument uses the platform default charset, so the Base64 text
		// depends on it.
		datas[1] = AbBase64.encode(content.getBytes());
		return datas;
	}

	public static String[] packageData(Map<String, String> map) {
		String [] datas = new String[2];
		Map<String, Object> envelope = new TreeMap<String, Object>();
		envelope.put("data", map);
		envelope.put("t", System.currentTimeMillis());
		String content = JsonHelper.toJson(envelope);
		datas[0] = MD5Util.textToMD5L32(content);
		datas[1] = AbBase64.encode(content.getBytes());
		return datas;
	}

	/**
	 * The map is first serialized to a JSON string and stored as a plain string under key. The
	 * envelope therefore carries escaped nested JSON, e.g. {"data":{"k":"{\"a\":\"1\"}"},"t":...}.
	 */
	public static String[] packageData(Map<String, String> map,String key) {
		String [] datas = new String[2];
		Map<String, Object> dataMap = new HashMap<String, Object>(1);
		dataMap.put(key,JsonHelper.toJson(map));
		Map<String, Object > envelope = new TreeMap<>();
		envelope.put("data",dataMap);
		envelope.put("t", System.currentTimeMillis());
		String content = JsonHelper.toJson(envelope);
		datas[0] = MD5Util.textToMD5L32(content);
		datas[1] = AbBase64.encode(content.getBytes());
		return datas;
	}

	/**
	 * 将bitmap转换成base64字符串 jpeg格式
	 * @param bitmap
	 * @return base64字符串
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Stays null when bitmap is null or an IOException occurs. Quality 100 keeps the JPEG at
		// maximum quality. Base64.DEFAULT inserts line breaks into long output.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so flushing and closing it a second
			// time here changes nothing after the close in the try block.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
