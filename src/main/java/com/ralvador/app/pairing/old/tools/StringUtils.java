/*
 * Static helpers for input checks, phone masking, trimming date strings, and turning amounts in
 * fen (Long, 1/100 yuan) into display text. Most money methods call fen2Yuan, which treats null as
 * 0 and rounds to two decimals with HALF_UP. They then differ only in formatting: plain, trailing
 * zeros stripped, scaled to 万, with grouping separators, or as HTML.
 */
package com.ralvador.app.pairing.old.tools;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * <p>
 * 金额在接口里以分为单位（Long），显示时换算成元。
 */
public class StringUtils {

    /**
     * Eleven digits; the first is 1 and the second is 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Checks the format only, with no check digit; an 18-character number may end in X or x.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{15}$|^\\d{17}[\\dXx]$");
    /**
     * The domain needs at least one dot, so "a@localhost" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null 或长度为 0 时为空（空格不算空）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 或没有元素时为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 接口返回的 JSON 转成字符串，null 时返回 null
     */
    public static String toString(JSONObject json) {
        return json == null ? null : json.toString();
    }

    public static String format(String format, Object... args) {
        // Locale-sensitive conversions such as %.2f follow the device locale; a German locale, for
        // example, gives a comma decimal separator.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * 用分隔符拼接，null 列表返回 ""
     */
    public static String join(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // The separator goes in only once something has been appended, so ["", "a"] with ","
            // gives "a". Null elements append as "null".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 不是手机号（1 开头的 11 位数字）时返回 true
     */
    public static boolean isNotMobileNO(String mobile) {
        // true means invalid; null counts as invalid.
        return mobile == null || !MOBILE.matcher(mobile).matches();
    }

    /**
     * 不是身份证号（15 位数字，或 17 位数字加数字/X）时返回 true
     */
    public static boolean isNotIdCard(String idCard) {
        return idCard == null || !ID_CARD.matcher(idCard).matches();
    }

    public static boolean isNotEmail(String email) {
        return email == null || !EMAIL.matcher(email).matches();
    }

    /**
     * 手机号中间四位打码：13812345678 → 138****5678
     */
    public static String showPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        // Only 11-character strings are masked; "+8613812345678" comes back unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 角标数字，超过 99 显示 99+
     */
    public static String buildCountThan100(Integer count) {
        if (count == null) {
            return "0";
        }
        // Negative counts pass through as their own text.
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * 日期选择器的 "2023-3-5" 补零成 "2023-03-05"，格式不对时原样返回
     */
    public static String formatDate(String date) {
        if (isEmpty(date)) {
            return date;
        }
        // "2023-3-5 10:00" also splits into three parts, but "5 10:00" fails to parse, so the
        // input comes back unchanged.
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        try {
            // Each field is zero-padded, so "23-3-5" gives "0023-03-05".
            return String.format(Locale.getDefault(), "%04d-%02d-%02d",
                    Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException e) {
            return date;
        }
    }

    /**
     * 接口时间（"yyyy-MM-dd HH:mm:ss"，也可能带 T）显示到分钟：yyyy-MM-dd HH:mm
     */
    public static String formatDate1(String time) {
        if (isEmpty(time)) {
            return "";
        }
        // "2023-03-05T10:20:30" gives "2023-03-05 10:20"; strings of 16 characters or fewer come
        // back whole.
        String t = time.replace("T", " ");
        return t.length() > 16 ? t.substring(0, 16) : t;
    }

    /**
     * 接口时间只显示日期：yyyy-MM-dd
     */
    public static String formatDate2(String time) {
        if (isEmpty(time)) {
            return "";
        }
        String t = time.replace("T", " ");
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    /**
     * "yyyy-MM-dd"（后面可带时间）转 Date，解析不了返回 null
     */
    public static Date transferString2Date(String date) {
        if (isEmpty(date)) {
            return null;
        }
        try {
            // parse reads only the leading date and ignores any time after it. The format is
            // lenient, so "2023-13-01" rolls over to January 2024. A new formatter per call avoids
            // sharing the non-thread-safe SimpleDateFormat.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 分转元
     */
    private static BigDecimal fen2Yuan(Long fen) {
        // The result always has scale 2: 1750 gives 17.50, and null gives 0.00.
        return BigDecimal.valueOf(fen == null ? 0L : fen).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /**
     * 分转元，两位小数：1750 → "17.50"
     */
    public static String divideDecimalStrings(Long fen) {
        return fen2Yuan(fen).toPlainString();
    }

    /**
     * 金额（分）乘以费率（百分比）后转元：10000 分、费率 6 → "6.00"
     */
    public static String divideDecimalStrings(Long fen, float rate) {
        // Dividing by 10000 covers both fen to yuan (/100) and percent to fraction (/100).
        // Float.toString keeps 0.38f as 0.38, so 10000 fen at 0.38 gives "0.38".
        BigDecimal fee = BigDecimal.valueOf(fen == null ? 0L : fen).multiply(new BigDecimal(Float.toString(rate)));
        return fee.divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元，去掉多余的 0：1750 → "17.5"，1700 → "17"
     */
    public static String divideDecimalStringsNew(Long fen) {
        BigDecimal yuan = fen2Yuan(fen).stripTrailingZeros();
        // 1000.00 strips to 1E+3, whose scale is negative; setScale(0) turns it back into the
        // integer 1000, printed as "1000".
        return yuan.scale() < 0 ? yuan.setScale(0).toPlainString() : yuan.toPlainString();
    }

    /**
     * 分转元，一万元以上以"万"为单位：123456789 → "123.46万"，12345 → "123.45"
     */
    public static String autoDivideDecimalStrings(Long fen) {
        BigDecimal yuan = fen2Yuan(fen);
        // The threshold is checked on the rounded yuan value, and abs applies it to negatives too.
        // 1000000 fen is 10000.00 yuan, which gives "1.00万".
        if (yuan.abs().compareTo(BigDecimal.valueOf(10000)) >= 0) {
            return yuan.divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP).toPlainString() + "万";
        }
        return yuan.toPlainString();
    }

    /**
     * 分转元，两位小数（调用处自己加"元"）
     */
    public static String divisionDecimalTwo(Long fen) {
        return fen2Yuan(fen).toPlainString();
    }

    /**
     * 分转元，带千分位：123456789 → "1,234,567.89"
     */
    public static String num2thousand(Long fen) {
        // The pattern uses the default locale's symbols, so grouping and decimal marks may differ
        // on some devices. The value already has two decimals, so DecimalFormat does no further
        // rounding.
        return new DecimalFormat("#,##0.00").format(fen2Yuan(fen));
    }

    /**
     * 元保留两位小数：17.5 → "17.50"
     */
    public static String convertDecimalTwo(double yuan) {
        // valueOf goes through Double.toString, so 2.675 rounds HALF_UP to "2.68", not the "2.67"
        // its binary value would give.
        return BigDecimal.valueOf(yuan).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元的 HTML（给 Html.fromHtml 用）：整数部分放大，小数部分正常，如 "¥<big>17</big>.50"
     */
    public static String convertDecimalStrings(Long fen) {
        String yuan = divideDecimalStrings(fen);
        // divideDecimalStrings always has scale 2, so a dot is always found. -1750 gives
        // "¥<big>-17</big>.50".
        int dot = yuan.indexOf('.');
        return "¥<big>" + yuan.substring(0, dot) + "</big>" + yuan.substring(dot);
    }
}
