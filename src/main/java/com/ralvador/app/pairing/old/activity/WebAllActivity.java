/*
 * Shows a web page inside the app. start wraps the title and URL in a WebInfo handed over by
 * IntentManager; init reads it back, sets up the WebView and its progress bar, then loads the URL.
 * The back key walks the page history before the screen closes.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

/**
 * 通用网页页：标题和地址由 WebInfo 传入（extra "info"），页面在本 WebView 内打开。
 * Unlike WebActivity, the URL is already known when the screen opens.
 */
public class WebAllActivity extends BaseActivity {

    private ProgressBar progressBar;// 进度条
    private WebView webView;

    public static void start(Context context, String title, String url) {
        IntentManager.getInstance().setIntentTo(context, WebAllActivity.class, new WebInfo(title, url));
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_web);
        // The screen must be opened through start: without the "info" extra, info is null and the
        // next line throws.
        WebInfo info = (WebInfo) getIntentFrom("info");
        setTitleValue(info.title);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在本页内打开
                view.loadUrl(url);
                // Returning true after loadUrl tells the WebView the navigation was handled here,
                // so no other app receives the link.
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // 设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only exactly 100 hides the bar; any lower value shows it again, so each new
                // navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        webView.loadUrl(info.url);
    }

    /**
     * 网页能后退时先在网页内后退。
     */
    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before init has set the WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
