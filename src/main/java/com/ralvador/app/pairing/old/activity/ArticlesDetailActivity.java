/*
 * Shows one article's detail: it fetches the article by the id passed in the intent, fills the
 * title, date and source views, and renders the HTML body in a WebView. After each page load, a
 * script sends image taps to a JavaScript bridge, which opens the tapped image full screen. A
 * collection checkbox sends collect and cancel requests. If a request fails, the checkbox is set
 * back to its old state, and the revertingCollect flag keeps that reset from sending another
 * request. The share button does nothing until the detail response has filled info.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.MsgDetailInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.HtmlFormat;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文章详情
 */
public class ArticlesDetailActivity extends BaseActivity {
    private int collectStatus;
    /**
     * Taken from the intent extra "int" and sent as informationId in both the detail request and
     * the collect request.
     */
    private Integer id;
    private WebView webView;
    /**
     * Stays null until the detail request succeeds, so onAction uses it to tell whether sharing is
     * possible yet.
     */
    private MsgDetailInfo info;
    /**
     * True only while revertCollectBox changes the checkbox from code, so the change listener can
     * tell a programmatic reset from a user tap.
     */
    private boolean revertingCollect;

    @Override
    public void init() {
        setContentView(R.layout.activity_articles_detail);
        setTitleValue("详情");
        setRightShare();
        id = (Integer) getIntentFrom("int");
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bridge name "Android" must match window.Android in the injected script, or image
        // taps will call nothing.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showImage(String src) {
                BigImageViewActivity.start(ArticlesDetailActivity.this, src);
            }
        }, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is replaced by each load, so the click handler is installed again after
                // every finished load. Because it is assigned to body.onclick, running it again
                // replaces the handler rather than adding a second one.
                String jsCode = "(function() {" +
                        "    document.querySelector('body').onclick = function(e) {" +
                        "        var target = e.target;" +
                        "        if (target.tagName.toUpperCase() === 'IMG') {" +
                        "            e.preventDefault();" +
                        "            var imgUrl = target.getAttribute('src');" +
                        "            window.Android.showImage(imgUrl);" +
                        "        }" +
                        "    };" +
                        "})();";
                view.evaluateJavascript(jsCode, null);
            }
        });
        // Called after the WebViewClient is set, so the loaded article already gets the image
        // click script.
        getData();
    }

    /**
     * Renders fixed HTML through the same HtmlFormat wrapping as the real article, but uses
     * loadData instead of loadDataWithBaseURL.
     */
    private void loadSampleArticle() {
        String bodyHTML = "<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 18px;\"><strong><span style=\"color:#66666666;\">战略合作·正式签约</span></strong></span><br>" +
                " </p> " +
                "\n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " 1月21日，云帆高新园区与中国农业银行重庆高新分行签订战略合作协议，农业银行高新分行党委书记、行长张洁、农行高新分行党委委员刘芳芳、农业银行高新分行公司业务部经理王明与云帆企业服务公司总经理赵磊、重庆云帆集团生态委员会主任孙强、重庆高新技术产业开发区远航企业管理服务有限公司总经理周杰出席签约仪式。\n" +
                "</p >\n" +
                "<p>\n" +
                " < img src=\"https://cdn.example/pairing/website/news/2022/01/26/1643160532410-sample.jpg\" alt=\"\" /><br />\n" +
                " \n" +
                "</p >\n" +
                "<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 10px; background-color: rgb(255, 255, 255);\">签约双方在位于高新区国家生物产业园内的云帆高新园区举行签约仪式</span><br />\n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " < img src=\"https://cdn.example/pairing/website/news/2022/01/26/1643160583270-sample.jpg\" alt=\"\" /><br />\n" +
                " \n" +
                "</p >\n" +
                "<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 10px;\">农业银行高新支行签约代表刘芳芳与云帆高新园区签约代表周杰签署战略合作协议</span><br />\n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " 仪式上，张洁发表了致辞，她指出双方战略合作协议的签署，是共同落实党中央、国务院决策部署，推进成渝地区双城经济圈建设，金融支持西部(重庆)科学城创新发展的有力举措。希望双方建立面向未来的全新、全面合作伙伴关系，实现各自业务领域高质量发展，共同推进园区建设发展壮大。<br />\n" +
                " 赵磊表示，云帆作为重庆高新区科学城大健康产业的重点引入项目，一直希望能够发挥好自身作为药械上市后综合服务平台的能量，为大健康产业的全周期发展赋能。希望双方通过接下来的合作，共同服务好园区企业，开创“优势互补、资源共享、携手同进、共创辉煌”的新格局。<br />\n" +
                " < img src=\"https://cdn.example/pairing/website/news/2022/01/26/1643160646505-sample.jpg\" alt=\"\" /><br />\n" +
                " <br />\n" +
                " \n" +
                "</p >";
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadData(HtmlFormat.getNewContent(bodyHTML), "text/html", "utf-8");
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            // 详情未加载时无法分享
            if (info == null) {
                return;
            }
            // The title and id come from the loaded detail, not from the intent id, so sharing
            // needs a successful getData first.
            getShare(10, info.title, info.informationId);
        }
    }

    /**
     * collectStatus 0 asks to collect and 1 asks to cancel, and the success message is chosen the
     * same way. A null JSON, an unparsable result or a non-success result each restores the
     * checkbox.
     */
    private void collectArticles(int collectStatus) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("informationId", id);
        params.put("collectStatus", collectStatus);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        revertCollectBox(collectStatus);
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg(collectStatus == 0 ? "收藏成功" : "取消成功");
                    } else {
                        revertCollectBox(collectStatus);
                        showMsg(result.getInfo());
                    }
                } else {
                    revertCollectBox(collectStatus);
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_articles, params, callback);
    }

    /**
     * Restores the state from before the tap. For example, a tick sends 0, and on failure
     * checked(0 == 1) unticks the box again. The flag is set only around the checked call, so the
     * listener sees the reset and sends nothing.
     */
    private void revertCollectBox(int collectStatus) {
        revertingCollect = true;
        aq.id(R.id.cb_collection).checked(collectStatus == 1);
        revertingCollect = false;
    }

    /**
     * Loads the article detail. On success it fills info, the header views and the WebView, and
     * wires the collection checkbox.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("informationId", id);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgDetailInfo.class, StringUtils.toString(json));
                    // An unparsable response ends quietly here, so info stays null and the
                    // checkbox gets no listener.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = (MsgDetailInfo) result.getData();
                        // The box is set from the server state before the listener is attached, so
                        // that first setting sends no request. When no user is logged in, a tick
                        // is undone and a login prompt is shown. The untick caused by that undo
                        // arrives with b false and does nothing.
                        aq.id(R.id.cb_collection).checked(info.collectStatus == 1).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
                            if (MyApplication.getInstance().getUserInfo() == null) {
                                if (b) {
                                    aq.id(R.id.cb_collection).checked(false);
                                    showLoginTip();
                                }
                            } else if (!revertingCollect) {
                                // Maps the new checked state to a request: ticked sends 0
                                // (collect), unticked sends 1 (cancel).
                                collectArticles(b ? 0 : 1);
                            }
                        });
                        aq.id(R.id.msg_title).text(info.title);
                        aq.id(R.id.msg_date).text(info.gmtCreate);
                        aq.id(R.id.msg_source).text(info.informationSource);
                        // The text encoding is set together with the page charset so that
                        // non-ASCII article text renders correctly.
                        webView.getSettings().setDefaultTextEncodingName("utf-8");
                        // A null base URL means relative links in the content have no page address
                        // to resolve against, so only absolute URLs load.
                        webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(info.content), "text/html", "utf-8", null);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.industry_detail, params, callback);
    }

    public void showLoginTip() {
        View view = LayoutInflater.from(ArticlesDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ArticlesDetailActivity.this, view, Gravity.CENTER).show();
        // The width is 70% of the window width in integer math, so a 1080 px window gives 756 px.
        // The height follows the content.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        //对话框宽度为屏幕宽度的0.7
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        //高度自适应内容
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);//设置生效
        // Removes the default dialog background so only the inflated tip layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is dismissed before the login screen opens, so it does not stay on top
            // when the user comes back.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
