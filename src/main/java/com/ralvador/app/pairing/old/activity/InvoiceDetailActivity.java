/*
 * Shows the read-only invoice record of one order. init reads the order id from the intent,
 * collects six image slots and calls getData. The request callback stores the response in info and
 * calls buildView, which fills the text views and loads the attachment images. It also shows an
 * edit button depending on the invoice's serviceTaxType and the current user's platformRole.
 * Tapping a slot opens the full-size viewer for the path stored in that slot's tag. The edit
 * button opens InvoiceEditActivity for the same order and closes this screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.InvoiceDetailInfo;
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
 * @discription  开票信息
 */

public class InvoiceDetailActivity   extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent under the key "int". It is both the request parameter in getData and
     * the extra handed to the edit screen.
     */
    private Integer orderId;
    /**
     * Null until a successful response arrives. buildView is only called right after this is
     * assigned, so it can read fields without null checks on info itself.
     */
    private InvoiceDetailInfo info;
    /**
     * Six container/image pairs, indexed 0 to 5 in layout order. The close view is null here
     * because this screen offers no removal.
     */
    private List<ViewInfo> imgList;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_detail);
        setTitleValue("开票信息");
        orderId = (Integer) getIntentFrom("int");
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(((R.id.la_add1))).getView(),
                aq.id(((R.id.img_add1))).getImageView(), null));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add2))).getView(),
                aq.id(((R.id.img_add2))).getImageView(), null));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add3))).getView(),
                aq.id(((R.id.img_add3))).getImageView(), null));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add4))).getView(),
                aq.id(((R.id.img_add4))).getImageView(), null));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add5))).getView(),
                aq.id(((R.id.img_add5))).getImageView(), null));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add6))).getView(),
                aq.id(((R.id.img_add6))).getImageView(), null));
        // The listener reads the tag that buildView sets to the attachment's download path, so the
        // viewer always shows the image last loaded into that slot.
        for (ViewInfo info : imgList) {
            info.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    BigImageViewActivity.start(InvoiceDetailActivity.this, path);

                }
            });
        }
        getData();

    }

    /**
     * The two visibility checks cannot both pass, because one needs serviceTaxType 3 and the other
     * needs any other value. For example, type 3 with role 2 shows the button, and type 1 with
     * role 2 leaves it hidden.
     */
    private void buildView() {
        if (info.serviceTaxType == 3
                && MyApplication.getInstance().getUserInfo().platformRole == 2) {
            aq.id(R.id.la_btn_new).visible();
            aq.id(R.id.btn_ok).text("修改开票记录").clicked(this);
        }
        if (info.serviceTaxType != 3
                && MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_btn_new).visible();
            aq.id(R.id.btn_ok).text("修改开票记录").clicked(this);
        }

        aq.id(R.id.tv_account_date).text(info.invoiceTime);
        aq.id(R.id.tv_account_money).text(StringUtils.divisionDecimalTwo(info.orderAmount.longValue()) + "元");
        // Only invoiceType 1 gets the ordinary VAT label; every other value is shown as a special
        // VAT invoice.
        aq.id(R.id.tv_account_type).text(info.invoiceType == 1 ? "增值税普通发票" : "增值税专用发票");
        aq.id(R.id.et_edit).text(info.taxServiceName);
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
        aq.id(R.id.tv_invoice_date).text(info.time);
        // 发票图片
        if (info.attachmentList != null && !info.attachmentList.isEmpty()) {
            // All slots are hidden first, so only as many slots as there are attachments become
            // visible. Attachment j always goes into slot j.
            imgList.forEach(viewInfo -> viewInfo.la.setVisibility(View.GONE));
            for (int j = 0; j < info.attachmentList.size(); j++) {
                imgList.get(j).la.setVisibility(View.VISIBLE);
                imgList.get(j).img.setTag(info.attachmentList.get(j).attachmentDownloadPath);
                ImageLoadHelper.getInstance().load(imgList.get(j).img,
                        info.attachmentList.get(j).attachmentDownloadPath);
            }

        }

    }

    /**
     * Posts orderId to Api.order_invoice. In the callback the dialog is dismissed before any
     * branch, so every outcome closes it. An unparsable body returns silently, a non-success
     * result shows the server's message, and a null response shows the generic network message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        AjaxCallback<JSONObject> dataCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult entity = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceDetailInfo.class,
                            StringUtils.toString(object));
                    if (entity == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(entity.getResult())) {
                        info = (InvoiceDetailInfo) entity.getData();
                        buildView();
                    } else {
                        showMsg(entity.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_invoice, map, dataCallback);
    }

    /**
     * Only btn_ok is wired to this listener, and only when buildView made the button visible.
     * finish removes this screen, so coming back from the edit screen does not show details loaded
     * before the edit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, InvoiceEditActivity.class, orderId);
            finish();
        }
    }
}
