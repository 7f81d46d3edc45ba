/*
 * Converts between strings, Date objects and millisecond timestamps using a fixed set of patterns,
 * with null or unparsable input giving null or 0 instead of an exception.
 */
package com.garleria.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串、时间戳互转
 */
public class DateUtil {

    public enum DatePattern {
        /**
         * yyyy-MM-dd HH:mm:ss
         */
        ONLY_DAY_TIME("yyyy-MM-dd HH:mm:ss"),
        /**
         * yyyy年MM月dd日（证照识别返回的日期）
         */
        ALL_DAY("yyyy年MM月dd日"),
        /**
         * yyyy-MM-dd
         */
        ONLY_DAY_("yyyy-MM-dd");

        private final String pattern;

        DatePattern(String pattern) {
            this.pattern = pattern;
        }

        public String getValue() {
            return pattern;
        }
    }

    /**
     * 字符串转毫秒时间戳，解析不了返回 0
     */
    public static long dateToStamp(String date, DatePattern pattern) {
        Date d = stringToDate(date, pattern);
        // A failed parse and a real zero timestamp both give 0.
        return d == null ? 0 : d.getTime();
    }

    /**
     * 解析不了返回 null
     */
    public static Date stringToDate(String date, DatePattern pattern) {
        if (date == null) {
            return null;
        }
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the
            // default time zone, and text after a valid date prefix is ignored.
            return new SimpleDateFormat(pattern.getValue(), Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date, DatePattern pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern.getValue(), Locale.getDefault()).format(date);
    }
}
