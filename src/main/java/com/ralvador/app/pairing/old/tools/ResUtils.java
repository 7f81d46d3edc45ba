/*
 * Reads colours and stores simple values in one private SharedPreferences file named "config".
 * simpleSetSP picks the typed putter from the runtime class of the value. simpleGetSP picks the
 * typed getter from the runtime class of the default, so a key should be read with a default of
 * the same type it was written with.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

/**
 * 资源与简单存储（SharedPreferences）工具
 */
public class ResUtils {

    /**
     * SharedPreferences 文件名
     */
    private static final String SP_NAME = "config";

    public static int getResColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * 按值的类型保存：String、Boolean、Integer、Long、Float；null 时删除该键
     */
    public static void simpleSetSP(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored as its toString text and can only be read
            // back as a String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // simpleGetSP right after this sees the new value.
        editor.apply();
    }

    /**
     * 按默认值的类型读取，没有保存过时返回默认值
     */
    public static Object simpleGetSP(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key returns the caller's default object itself, including null.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or non-primitive default reads the key as a String. If the stored value has
        // another type, such as an int, SharedPreferences throws ClassCastException.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
