/*
 * Asks an API for a page address and opens that address in a WebView. setApiUrl must be called
 * before the view is created, because onCreateView starts the request against apiUrl straight
 * away. On success the returned data is treated as a URL and loaded with JavaScript enabled;
 * otherwise a server or network message is shown. setData and imgReset form a separate path that
 * loads an HTML string and then shrinks its images to the view width.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebFragment extends BaseFragment {

    private AQuery aq;
    private WebView wView;
    private String apiUrl;

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_web, null);
        aq = new AQuery(view);
        wView = (WebView) view.findViewById(R.id.web_view);
        getData();
        return view;
    }

    private void getData() {
        showProgressDialog();
        // The request sends no parameters; the address alone selects the page.
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (jsonResult == null) {
                        return;
                    }
                    // Both the result code and the separate succeed flag must pass; if either
                    // fails, the server's info message is shown.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        // The data field must hold a string here, the URL to open.
                        String data = (String) jsonResult.getData();
                        wView.getSettings().setDefaultTextEncodingName("UTF-8");
                        wView.getSettings().setJavaScriptEnabled(true);
                        wView.loadUrl(data);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, apiUrl, params, cb);
    }

    private void setData(String data) {
        wView.getSettings().setDefaultTextEncodingName("UTF -8");
        // imgReset runs after the page finishes loading, when its img elements exist in the
        // document.
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                imgReset();
            }
        });
        wView.loadData(data, "text/html; charset=UTF-8", null);
    }

    // 对图片进行重置大小，宽度就是手机屏幕宽度，高度根据宽度比便自动缩放
    private void imgReset() {
        // Caps every img at the view width and sets its height to auto, so a picture twice the
        // screen width is drawn at screen width with its aspect ratio kept.
        wView.loadUrl(
                "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];    img.style.maxWidth = '100%';img.style.height='auto';}})()");

    }
}
