/*
 * Shows one information article fetched by id and lets the user collect or uncollect it with a
 * checkbox, or share it from the title bar. init reads the id from the launching intent and calls
 * getData. The callback of getData fills the title, date, source and WebView, and only then sets
 * info and wires the checkbox listener, so sharing and collecting depend on a successful detail
 * load. Each checkbox change goes to collectArticles, which calls revertCollectBox on failure; the
 * revertingCollect flag marks those programmatic changes so the listener sends no further request.
 * Users who are not logged in get the showLoginTip dialog instead.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.MsgDetailInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.HtmlFormat;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息详情
 */
public class ArticlesDetailActivity extends BaseActivity {

    /**
     * Article id taken from the intent extra under the key "int"; it is sent as informationId in
     * both the detail request and the collect request.
     */
    private Integer id;
    private WebView webView;
    /**
     * Detail from the last successful load; it stays null until then.
     */
    private MsgDetailInfo info;
    private int collectStatus;
    /**
     * True only while revertCollectBox changes the checkbox, so the change listener skips the
     * request that this change would otherwise trigger.
     */
    private boolean revertingCollect;


    @Override
    public void init() {
        setContentView(R.layout.activity_articles_detail);
        setTitleValue("详情");
        setRightShare();
        id = (Integer) getIntentFrom("int");
        webView = (WebView) findViewById(R.id.web_view);
        // The request is asynchronous; the views are filled in its callback.
        getData();
    }


    private void loadSampleArticle() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadData(HtmlFormat.getNewContent("<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 18px;\"><strong><span style=\"color:#66666666;\">战略合作·正式签约</span></strong></span><br> </p> \n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " 1月21日，云帆高新园区与中国农业银行重庆高新分行签订战略合作协议，农业银行高新分行党委书记、行长张岚、农行高新分行党委委员王静、农业银行高新分行公司业务部经理刘洋与云帆企业服务公司总经理赵峰、重庆云帆集团生态委员会主任孙涛、重庆高新技术产业开发区海岳企业管理服务有限公司总经理周斌出席签约仪式。\n" +
                "</p >\n" +
                "<p>\n" +
                " < img src=\"https://assets.example/pairing/website/news/2022/01/26/1643160532410-photo.jpg\" alt=\"\" /><br />\n" +
                " \n" +
                "</p >\n" +
                "<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 10px; background-color: rgb(255, 255, 255);\">签约双方在位于高新区国家生物产业园内的云帆高新园区举行签约仪式</span><br />\n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " < img src=\"https://assets.example/pairing/website/news/2022/01/26/1643160583270-photo.jpg\" alt=\"\" /><br />\n" +
                " \n" +
                "</p >\n" +
                "<p style=\"text-align: center;\">\n" +
                " <span style=\"font-size: 10px;\">农业银行高新支行签约代表王静与云帆高新园区签约代表周斌签署战略合作协议</span><br />\n" +
                " \n" +
                "</p >\n" +
                "<p>\n" +
                " 仪式上，张岚发表了致辞，她指出双方战略合作协议的签署，是共同落实党中央、国务院决策部署，推进成渝地区双城经济圈建设，金融支持西部(重庆)科学城创新发展的有力举措。希望双方建立面向未来的全新、全面合作伙伴关系，实现各自业务领域高质量发展，共同推进园区建设发展壮大。<br />\n" +
                " 赵峰表示，云帆作为重庆高新区科学城大健康产业的重点引入项目，一直希望能够发挥好自身作为药械上市后综合服务平台的能量，为大健康产业的全周期发展赋能。希望双方通过接下来的合作，共同服务好园区企业，开创“优势互补、资源共享、携手同进、共创辉煌”的新格局。<br />\n" +
                " < img src=\"https://assets.example/pairing/website/news/2022/01/26/1643160646505-photo.jpg\" alt=\"\" /><br />\n" +
                " <br />\n" +
                " \n" +
                "</p >"), "text/html", "utf-8");
    }


    @Override
    public void onAction(View v) {
        super.onAction(v);
        switch (v.getId()) {
            case R.id.content_right_img:
                // info is null until getData succeeds, so tapping share before that, or after a
                // failed load, does nothing.
                if (info != null) {
                    getShare(10, info.title, info.informationId);
                }
                break;
        }
    }



    /**
     * Sends the new collect state for the article: 0 asks to collect and 1 to cancel, matching the
     * listener's isChecked ? 0 : 1. The checkbox has already moved when this runs, so every
     * failure path puts it back with revertCollectBox, while success only shows a toast.
     */
    private void collectArticles(final int collectStatus) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("informationId", id);
        map.put("collectStatus", collectStatus);
        AjaxCallback collectCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // A body that cannot be parsed reverts the box without any message.
                    if (jsonResult == null) {
                        revertCollectBox(collectStatus);
                        return;
                    }
                    // Both the result code and the succeed flag must pass; otherwise the server's
                    // info text is shown after the revert.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        showMsg(collectStatus == 0 ? "收藏成功" : "取消成功");
                    } else {
                        revertCollectBox(collectStatus);
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    revertCollectBox(collectStatus);
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/cancel-or-collect-articles", map, collectCallback);
    }


    /**
     * Undoes a checkbox change for a request of the given status: a failed collect (0) unchecks
     * the box, and a failed cancel (1) checks it again. The flag is set around the call because
     * checked() fires the change listener, and without the flag the revert would send the opposite
     * request.
     */
    private void revertCollectBox(int collectStatus) {
        revertingCollect = true;
        aq.id(R.id.cb_collection).checked(collectStatus == 1);
        revertingCollect = false;
    }


    /**
     * Loads the article detail for id. A null body shows the network error string, a body that
     * cannot be parsed is dropped silently, and a failed result shows the server's info text.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("informationId", id);
        AjaxCallback detailCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgDetailInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        info = (MsgDetailInfo) jsonResult.getData();
                        // The saved state is applied before the listener is attached, so loading
                        // it sends no collect request. Example for a guest: ticking the box calls
                        // checked(false), which re-enters this listener with isChecked false and,
                        // still with no user, does nothing more; the login dialog then opens.
                        // Unticking as a guest does nothing.
                        aq.id(R.id.cb_collection).checked(info.collectStatus == 1).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (MyApplication.getInstance().userInfo == null) {
                                if (isChecked) {
                                    aq.id(R.id.cb_collection).checked(false);
                                    showLoginTip();
                                }
                            } else if (!revertingCollect) collectArticles(isChecked ? 0 : 1);
                        });
                        aq.id(R.id.msg_title).text(info.title);
                        aq.id(R.id.msg_date).text(info.gmtCreate);
                        aq.id(R.id.msg_source).text(info.informationSource);
                        // The encoding is set together with the page charset so the page's Chinese
                        // text decodes as UTF-8.
                        webView.getSettings().setDefaultTextEncodingName("utf-8");
                        webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(info.content), "text/html", "utf-8", null);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/industry-page-detail", map, detailCallback);
    }


    /**
     * Shows a centered dialog with a transparent background saying the feature needs login. One
     * button opens LoginActivity and the other only closes the dialog.
     */
    public void showLoginTip(){
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 70% of the window width; for example, 1080 px gives 1080 * 7 / 10 = 756.
        // Multiplying before dividing keeps integer precision.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置dialog背景色为透明，去圆角
        TextView msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView cancel = (TextView) v.findViewById(R.id.btn_cancel);
        msg.setText("该功能仅登录用户可使用");
        commit.setText("前往登录");
        cancel.setText("继续浏览");
        commit.setOnClickListener(v1 -> {
            dialog.dismiss();
            // The dialog is dismissed first, then LoginActivity is started through IntentManager
            // with the extra "1" and the value 200.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1",
                    200);
        });
        cancel.setOnClickListener(v2 -> dialog.dismiss());
    }


}
