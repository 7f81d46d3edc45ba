/*
 * Shows the tax payment certificate for one order. init reads the order id passed in by the
 * caller, wires up six fixed image slots and the edit button, and then getData posts that id to
 * the order tax payment endpoint. On a successful reply the parsed TaxDetailInfo is kept in info,
 * and buildView fills the slots with its attachment images, each of which opens full size when
 * tapped. The edit button hands the same order id to TaxCreateActivity and closes this screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.TaxDetailInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 完税凭证查看详情
 */
public class TaxDetailActivity extends BaseActivity implements OnClickListener {

    private List<ViewInfo> imgList;
    private TaxDetailInfo info;
    private Integer orderId;

    @Override
    public void init() {
        setContentView(R.layout.activity_tax_detail);
        setTitleValue("完税凭证");
        // The order id is read through the base class's intent helper under the key "int". It is
        // reused both for the request and for the edit button.
        orderId = (Integer) getIntentFrom("int");
        // Users whose platformRole is 1 get no edit button. Everyone else gets it, with this
        // activity as its click handler.
        if(MyApplication.getInstance().getUserInfo().platformRole == 1){
            aq.id(R.id.btn_ok).visibility(View.GONE);
        }else{
            aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
        }
        // Slot order matters because buildView maps attachment i to slot i, so la_add1 receives
        // the first attachment. Each ViewInfo pairs a slot's container with its image view.
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(),aq.id(R.id.img_add1).getImageView(),null));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(),aq.id(R.id.img_add2).getImageView(),null));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(),aq.id(R.id.img_add3).getImageView(),null));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(),aq.id(R.id.img_add4).getImageView(),null));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(),aq.id(R.id.img_add5).getImageView(),null));
        imgList.add(new ViewInfo(aq.id(R.id.la_add6).getView(),aq.id(R.id.img_add6).getImageView(),null));
        for (ViewInfo childImg : imgList) {
            childImg.img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The path comes from the tag that buildView set on this image, so the
                    // full-size viewer opens the same URL that was loaded into the slot.
                    String path = (String) v.getTag();
                    BigImageViewActivity.start(TaxDetailActivity.this, path);
                }
            });
        }
        getData();
    }

    private void buildView(){
        // When the list is null or empty nothing changes, so the slots keep the visibility they
        // have in the layout. Otherwise all six slots are hidden first and then only the first
        // attachmentList.size() are shown; for example, two attachments leave slots 1 and 2
        // visible and slots 3 to 6 gone.
        if(info.attachmentList!=null && !info.attachmentList.isEmpty()){
            imgList.forEach(info->info.la.setVisibility(View.GONE));
            for (int i = 0; i < info.attachmentList.size(); i++) {
                imgList.get(i).la.setVisibility(View.VISIBLE);
                // The path is stored as the tag before loading so that the click listener set up
                // in init can open it later.
                imgList.get(i).img.setTag(info.attachmentList.get(i).attachmentDownloadPath);
                ImageLoadHelper.getInstance().load(imgList.get(i).img, info.attachmentList.get(i).attachmentDownloadPath);
            }
        }
    }

    private void getData() {
        // The dialog is dismissed at the top of the callback, before any result checks, so every
        // reply path closes it.
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                } else {
                    // The JSON is turned into text and parsed with TaxDetailInfo as the data type.
                    // A null parse result ends the callback without showing any message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(TaxDetailInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Only a SUCCESS result code replaces info and redraws the slots. Any other
                    // code shows the server's info text and leaves the current views as they were.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (TaxDetailInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_tax_payment_get, map, ajaxCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok://修改
                // Passes the order id on to TaxCreateActivity for editing and finishes this
                // screen, so back navigation from the editor does not return here.
                IntentManager.getInstance().setIntentTo(mContext, TaxCreateActivity.class, orderId);
                finish();
                break;
        }
    }

}
