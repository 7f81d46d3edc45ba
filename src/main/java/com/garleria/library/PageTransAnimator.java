/*
 * Integer codes for page-switch animation styles, from zero to two.
 */
package com.garleria.library;

public class PageTransAnimator {
    //页面切换动画
    public static final int DEFAULT = 0;//默认
    public static final int LEFT_RIGHT = 1;//左右平移
    public static final int TOP_BOTTOM = 2;//上下平移
}
