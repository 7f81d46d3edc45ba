/*
 * Wraps an HTML fragment in a page with a mobile viewport and CSS that keeps images and tables
 * within the screen width and breaks long words.
 */
package com.ralvador.app.pairing.old.tools;

/**
 * 文章正文 HTML 适配手机屏幕
 */
public class HtmlFormat {

    /**
     * 包上 viewport 和样式，让图片、表格不超过屏幕宽度
     */
    public static String getNewContent(String htmlText) {
        // A null input gives an empty body, so a WebView always receives a complete document.
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100% !important;height:auto !important;}"
                + "table{max-width:100% !important;}body{word-wrap:break-word;}</style>"
                + "</head><body>" + (htmlText == null ? "" : htmlText) + "</body></html>";
    }
}
