/*
 * Wraps request parameters in a JSON envelope that holds them under "data" and the current time in
 * milliseconds under "t". It returns a two-element array: index 0 is the MD5Util digest of that
 * JSON and index 1 is its Base64 encoding. The three packageData overloads differ only in how the
 * parameters sit under "data". bitmapToBase64 separately turns a bitmap into Base64 JPEG text.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralvador.app.pairing.old.tools.AbBase64;
import com.ralvador.app.pairing.old.tools.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PackageData {

	public static String[] packageData(List<?> params) {
		String[] str = new String[2];
		// A TreeMap keeps the keys in sorted order, "data" before "t".
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("data", params);
		map.put("t", System.currentTimeMillis());
		String data = JsonHelper.toJson(map);
		str[0] = MD5Util.textToMD5L32(data);
		str[1] = AbBase64.encode(data.getBytes());
		return str;
	}

	@SuppressWarnings("unchecked")
	public static String[] packageData(Map<String, String> params) {
		String[] str = new String[2];
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("data", params);
		map.put("t", System.currentTimeMillis());
		String data = JsonHelper.toJson(map);
		str[0] = MD5Util.textToMD5L32(data);
		str[1] = AbBase64.encode(data.getBytes());
		return str;
	}

	public static String[] packageData(Map<String, String> params, String key) {
		String[] str = new String[2];
		Map<String, String> dataMap = new HashMap<String, String>(1);
		// The parameters are serialized first, so "data" holds a one-entry map whose value is a
		// JSON string under the given key rather than a nested object.
		dataMap.put(key, JsonHelper.toJson(params));
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("data", dataMap);
		map.put("t", System.currentTimeMillis());
		String data = JsonHelper.toJson(map);
		str[0] = MD5Util.textToMD5L32(data);
		str[1] = AbBase64.encode(data.getBytes());
		return str;
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap skips all work and the method returns null.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable
				// after close.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
