/*
 * Multiplies and divides doubles as BigDecimal so that binary floating-point noise never reaches
 * the result. The result comes back as a plain string, never in exponent notation.
 */
package com.ralvador.app.pairing.old.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的加减乘除（避免 double 直接运算的误差），结果以字符串返回
 */
public class MathUtils {

    /**
     * 乘法：mul(12.34, 100) → "1234.00"
     */
    public static String mul(double v1, double v2) {
        // Double.toString gives the shortest decimal form, so 12.34 stays exactly 12.34 and not
        // the long binary expansion that new BigDecimal(double) would give.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The product's scale is the sum of both scales: 12.34 (scale 2) times 100.0 (scale 1)
        // gives "1234.000".
        return b1.multiply(b2).toPlainString();
    }

    /**
     * 除法，scale 为保留的小数位（四舍五入）：div(1750, 100.0, 2) → "17.50"
     */
    public static String div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // A zero divisor makes divide throw ArithmeticException. With HALF_UP, div(1, 3, 2) gives
        // "0.33" and div(2, 3, 2) gives "0.67".
        return b1.divide(b2, scale, RoundingMode.HALF_UP).toPlainString();
    }
}
