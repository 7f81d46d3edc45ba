/*
 * Shows a summary card for one requirement and lets the user send a message about it. init reads
 * the shop id and calls getData, which posts the shop id and the current requirementId to the
 * server. buildData then fills the card from the reply, and the requirement id the server returns
 * is kept in the field. Choosing a different requirement through RequireChooseActivity (request
 * code 100) replaces requirementId and reloads the card. sendMessage posts the shop id,
 * requirementId and the typed text, and closes the screen once the server confirms.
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
import com.ralvador.app.pairing.old.base.MyApplication;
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
 * 某人发布的需求感兴趣发送留言
 */
public class NegotiateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts at 0 before any requirement is known. getData overwrites it with the id the server
     * returns, and onActivityResult overwrites it with the id the user picks, so sendMessage sends
     * whichever value was set last.
     */
    private Integer requirementId = 0;//发布需求的id
    private Integer shopId;//需求发布厂商的医药店

    @Override
    public void init() {
        setContentView(R.layout.activity_negotiate);
        setTitleValue("发送留言");
        // Read through getIntentFrom under the key "int" and never changed afterwards, so both the
        // card request and the message carry the same shop id.
        shopId = (Integer) getIntentFrom("int");
        getData();
        aq.id(R.id.tv_choose_name).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        //输入框值变更监听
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
                    // Shows the running length against 100; for example, a 20-character message
                    // shows "20/100".
                    aq.id(R.id.tv_qy_max).text(editable.length() + "/100");
                }
            }
        });
        // Setting the default message after the watcher is attached fires afterTextChanged, so the
        // counter starts at this message's length rather than its layout text.
        aq.id(R.id.tv_gr_code).text("我发布了一个需求，你如果感兴趣请与我联系。");

    }

    /**
     * 连接服务器读取企业需求信息数据
     */
    private void getData() {
        // The callback closes this dialog first, before any branch, so every outcome (no reply,
        // unparsable reply, failure or success) removes it.
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopId", shopId);
        map.put("requirementId", requirementId);
        //访问服务器
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                // A null json means no usable reply arrived, so the generic network message from
                // resources is shown.
                if (json != null) {
                    //封装服务器返回的bean实体类
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(json));
                    // A reply that cannot be turned into a result ends silently; the dialog has
                    // already been closed.
                    if (baseJSonResult == null) {
                        return;
                    }
                    //判断返回的是否为成功，以及成功标记为真
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        RequireInterestInfo result = (RequireInterestInfo) baseJSonResult.getData();
                        //获取到返回的需求id
                        requirementId = result.requirementId;
                        buildData(result);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.one_short_server, map, cb);
    }

    /**
     * 数据回调填充控件显示
     *
     * @param result
     */
    private void buildData(RequireInterestInfo result) {
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_interest).getImageView(), result.coverImage);
        aq.id(R.id.tv_item_title).text(result.productName);
        // Example: names ["A","B","C"] put "A" and "B" in the first two slots and "···" in the
        // third; ["A"] shows only the first slot; a null or empty list hides all three.
        if (result.productAttributeNames != null
                && result.productAttributeNames.size() > 0) {
            int size = result.productAttributeNames.size();
            aq.id(R.id.tv_item_medicine1).visibility(View.VISIBLE)
                    .text(result.productAttributeNames.get(0));
            if (size > 1) {
                aq.id(R.id.tv_item_medicine2).visibility(View.VISIBLE)
                        .text(result.productAttributeNames.get(1));
            } else {
                // When there is a single name, the third slot is hidden here and hidden again by
                // the size > 2 check below, which is also false.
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
        // Only the first service category is shown; the second view only signals that there are
        // more, showing "···".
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
        // On this screen the manufacturer slot shows myShopName, while the shop name view shows
        // shopName.
        aq.id(R.id.tv_item_manufactor).text(result.myShopName);
        aq.id(R.id.tv_shop_name).text(result.shopName);
        aq.id(R.id.tv_item_date).text(result.releaseTime + "发布");
    }

    //接收转单界面被选中的发布需求id进行再次访问服务器
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled chooser leaves the current card and
        // requirementId unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The chosen id arrives as the "int" extra; the reload keeps the same shopId
                    // and only changes the requirement.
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
                // Opens the chooser with the signed-in user's shop id from MyApplication and
                // request code 100, which onActivityResult matches.
                IntentManager.getInstance().setIntentTo(mContext, RequireChooseActivity.class, MyApplication.getInstance().myShopId, 100);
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
        //获取输入框内容
        String content = aq.id(R.id.tv_gr_code).getText().toString();
        // Empty input stops here, before any progress dialog or request.
        if (StringUtils.isEmpty(content)) {
            showMsg("请输入留言信息");
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopId", shopId);
        map.put("requirementId", requirementId);
        // The same shopId and requirementId used to load the card, so the message targets the
        // requirement currently shown.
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
                    //判断是否成功
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        showMsg("留言成功");
                        // The screen closes only after the server confirms; on failure it stays
                        // open with the text intact.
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
