/*
 * Shows either the service agreement or the privacy policy in a WebView. The intent's "int" extra
 * picks the page: 1 means the agreement and any other value means the policy. getData asks the
 * matching endpoint for a URL. On success initPb attaches the WebView clients and turns on
 * JavaScript, and then the URL is loaded.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {


    private ProgressBar progressBar;// 进度条
    private WebView webView;
    /**
     * The default of 1 is always overwritten in init. The cast unboxes the extra, so the caller
     * must pass an Integer.
     */
    private int type = 1;

    @Override
    public void init() {
        setContentView(R.layout.activity_web);
        type = (int) getIntentFrom("int");
        setTitleValue(type == 1 ? "服务协议" : "隐私保护政策");
        webView = findViewById(R.id.web_view);
        getData();
    }

    private void getData() {
        showProgressDialog();
        // type also selects the endpoint, so the title and the loaded page always agree.
        String apiPath = type == 1 ? Api.reg_agreement : Api.privacy_agreement;
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parsed with the URL variant, so getData is expected to be the page address
                    // as a String.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success before
                    // anything is loaded.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        String data = (String) result.getData();
                        // Runs before loadUrl so the clients and the progress bar are set up
                        // before the first load starts.
                        initPb();
                        webView.loadUrl(data);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, apiPath, params, cb);
    }

    private void initPb() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Links clicked in the page open in this WebView instead of leaving the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // 设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar at that value. For example, 40 makes it
                // visible with progress 40, and 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
    }
}
