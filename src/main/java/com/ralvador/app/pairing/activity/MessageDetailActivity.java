/*
 * Shows one information article, fetched by the id passed in the intent, and lets the user collect
 * or un-collect it with a checkbox. getData fills the title, date, source and HTML body, then
 * attaches the checkbox listener that sends collectArticles requests. When a collect request
 * fails, revertCollection flips the checkbox back. The reverting flag keeps the listener from
 * sending another request during that flip.
 */
package com.ralvador.app.pairing.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.MsgDetailInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Article id read from the intent in init and sent as informationId in both requests.
     */
    private Integer id;
    private int collectStatus;
    /**
     * True only while revertCollection changes the checkbox, so the change listener skips that
     * programmatic change.
     */
    private boolean reverting;

    private void revertCollection(int requested) {
        reverting = true;
        // Restores the state from before the user's toggle. A failed collect (requested 0)
        // unchecks the box, and a failed cancel (requested 1) checks it again.
        aq.id(R.id.cb_collection).checked(requested == 1);
        reverting = false;
    }

    // Image sources in the HTML are drawable resource ids
    Html.ImageGetter imageGetter = s -> {

        // Each img src must be an integer resource id. Any other value is not loaded as a
        // drawable.
        int i;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }

        Drawable drawable = getResources().getDrawable(i);

        // Html draws an image within its drawable's bounds, so the bounds are set to the
        // drawable's natural size.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

        return drawable;
    };

    @Override
    public void init() {

        setContentView(R.layout.activity_msg_detail);
        setTitleValue("详情");
        id = (Integer) getIntentFrom("int");
        // Loading starts at once. The checkbox listener exists only after this request succeeds.
        getData();
    }

    /***
     * 收藏文章
     * @param collectStatus
     */
    private void collectArticles(final int collectStatus) {
        showProgressDialog();
        Map<String, Object> param = new HashMap();
        param.put("informationId", id);
        param.put("collectStatus", collectStatus);//0收藏 1取消
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        // Every failure path, including an unparseable body, undoes the checkbox
                        // change. Success keeps the change and only shows a message.
                        revertCollection(collectStatus);
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        showMsg(collectStatus==0?"收藏成功":"取消成功");

                    } else {
                        revertCollection(collectStatus);
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    revertCollection(collectStatus);
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/cancel-or-collect-articles", param, cb);
    }

    /***
     * 获取数据
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> param = new HashMap();
        param.put("informationId", id);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<MsgDetailInfo> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgDetailInfo.class, StringUtils.toString(json));
                    // On an unparseable response the page stays empty and no message is shown.
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MsgDetailInfo msgInfo = baseJSonResult.getData();

                        // The box is checked when collectStatus is 1. The listener is attached
                        // after that call, so setting the loaded state sends no request. A user
                        // check then sends 0 (collect) and an uncheck sends 1 (cancel).
                        aq.id(R.id.cb_collection).checked(msgInfo.collectStatus==1).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
                            if (!reverting) {
                                collectArticles(!b?1:0);
                            }
                        });

                        aq.id(R.id.msg_title).text(msgInfo.title);
                        aq.id(R.id.msg_date).text(msgInfo.gmtCreate);
                        aq.id(R.id.msg_source).text(msgInfo.informationSource);
                        // The body is parsed as HTML, with imageGetter resolving img sources and
                        // no tag handler.
                        aq.id(R.id.msg_content).text(Html.fromHtml(msgInfo.content,imageGetter,null));
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/industry-page-detail", param, cb);
    }

}
