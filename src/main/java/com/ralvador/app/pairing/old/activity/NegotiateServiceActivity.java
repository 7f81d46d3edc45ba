/*
 * Shows a requirement published by another shop and lets the user send that shop an interest
 * message. The requirement id comes from the launching intent, and getData fetches its details by
 * that id alone. The parsed requirement is kept in item, whose shopId later drives both the
 * chooser and the message request. Picking another requirement (request code 100) replaces
 * requirementId and reloads. sendMessage needs both non-empty text and a loaded item, and closes
 * the screen on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务商需求发送留言,自己发布需求，看别人的操作,对他人发布需求可谈的装填，
 */
public class NegotiateServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the first successful getData. onClick and sendMessage take the target shop id
     * from it, so both wait on that load.
     */
    private RequireInterestInfo item;
    /**
     * Set from the intent and from the chooser result; unlike the other negotiate screen, the
     * server reply never overwrites it.
     */
    private Integer requirementId = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_negotiate);
        setTitleValue("发送留言");
        // Read through getIntentFrom under the key "int" before getData runs, since the request
        // sends nothing else.
        requirementId = (Integer) getIntentFrom("int");
        getData();
        aq.id(R.id.tv_choose_name).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        //输入框内容改变监听
        aq.id(R.id.tv_gr_code).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // Updates the length counter out of 100; for example, 17 characters shows
                    // "17/100".
                    aq.id(R.id.tv_qy_max).text(editable.length() + "/100");
                }
            }
        });
        // Set after the watcher is attached, so the counter immediately reflects this default
        // message's length.
        aq.id(R.id.tv_gr_code).text("我对你发布的这个需求感兴趣，可否详谈。");
    }

    /**
     * 连接服务器请求网络数据
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the requirement id is sent; the owning shop is learned from the reply rather than
        // from the intent.
        map.put("requirementId", requirementId);
        //访问服务器
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed before any branch, so the dialog disappears on every reply path.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(json));
                    // An unparsable reply returns quietly and leaves item as it was.
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        // Stored for later clicks. A failed reload does not reach this line, so
                        // the previously loaded item stays in place.
                        item = (RequireInterestInfo) baseJSonResult.getData();
                        buildData(item);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.one_short_requirement, map, cb);
    }

    /**
     * 数据回调展示到页面
     *
     * @param result
     */
    private void buildData(RequireInterestInfo result) {
        ImageLoadHelper.getInstance().loadImageWithCreateShow((aq.id(R.id.img_item_interest).getImageView()), result.coverImage);
        aq.id(R.id.tv_item_title).text(result.productName);
        if (result.productAttributeNames != null
                && result.productAttributeNames.size() > 0) {
            // Example: three attribute names show the first two plus "···"; one name shows only
            // the first slot; none hides all three.
            int size = result.productAttributeNames.size();
            aq.id(R.id.tv_item_medicine1).visibility(View.VISIBLE)
                    .text(result.productAttributeNames.get(0));
            if (size > 1) {
                aq.id(R.id.tv_item_medicine2).visibility(View.VISIBLE)
                        .text(result.productAttributeNames.get(1));
            } else {
                aq.id(R.id.tv_item_medicine2).visibility(View.GONE);
                aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
            }
            if (size > 2) {
                aq.id(R.id.tv_item_medicine3).visibility(View.VISIBLE)
                        .text("···");
            } else {
                aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
            }
        } else {
            aq.id(R.id.tv_item_medicine1).visibility(View.GONE);
            aq.id(R.id.tv_item_medicine2).visibility(View.GONE);
            aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
        }
        // Only the first service category is written out; a second view shows "···" when more than
        // one exists.
        if (result.serviceCategoryNames != null
                && result.serviceCategoryNames.size() > 0) {
            aq.id(R.id.tv_item_area).visibility(View.VISIBLE);
            aq.id(R.id.tv_item_area).text(result.serviceCategoryNames.get(0));
            if (result.serviceCategoryNames.size() > 1) {
                aq.id(R.id.tv_item_type).visibility(View.VISIBLE)
                        .text("···");
            } else {
                aq.id(R.id.tv_item_type).visibility(View.GONE);
            }
        } else {
            aq.id(R.id.tv_item_area).visibility(View.GONE);
            aq.id(R.id.tv_item_type).visibility(View.GONE);
        }
        aq.id(R.id.tv_item_name).text(result.manufactor);
        // Both the manufacturer slot and the shop name view are filled from shopName here.
        aq.id(R.id.tv_item_manufactor).text(result.shopName);
        aq.id(R.id.tv_shop_name).text(result.shopName);
        aq.id(R.id.tv_item_date)
                .text(result.releaseTime + "发布");
    }

    //转单界面被点击的事件回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or non-OK results are ignored, so the loaded item and requirementId stay as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The chosen id replaces requirementId and getData reloads; item changes only
                    // if that reload succeeds.
                    requirementId = (Integer) data
                            .getSerializableExtra("int");
                    getData();
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_name:
                // Taps are ignored until the requirement has loaded, because the shop id passed to
                // the chooser comes from item.
                if (item != null) {
                    IntentManager.getInstance().setIntentTo(mContext, RequireChooseActivity.class, item.shopId, 100);
                }
                break;
            case R.id.btn_release:
                sendMessage();
                break;
        }
    }

    /**
     * 连接服务器发送留言
     */
    private void sendMessage() {
        String content = aq.id(R.id.tv_gr_code).getText().toString();
        // The text check comes first; an empty message is reported even when the requirement has
        // not loaded.
        if (StringUtils.isEmpty(content)) {
            showMsg("请输入留言信息");
            return;
        }
        // Without a loaded requirement there is no shop to address, so the network message is
        // shown and no request is made.
        if (item == null) {
            showMsg(getString(R.string.msg_http));
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        // The shop id comes from the loaded item and requirementId from the field; after a failed
        // reload these can refer to different requirements.
        map.put("shopId", item.shopId);
        map.put("requirementId", requirementId);
        map.put("messageContent", content);
        //访问服务器
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        showMsg("留言成功");
                        // Closes the screen only after the server confirms the message.
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.send_leave_message, map, cb);
    }
}
