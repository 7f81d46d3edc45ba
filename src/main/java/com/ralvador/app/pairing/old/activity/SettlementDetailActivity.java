/*
 * Shows a read-only view of one past settlement payment, looked up by the paymentLogId passed in
 * the intent. init sets the layout, adjusts one label by role, starts the detail request and
 * gathers six image views. The callback stores the returned PaymentInfo, then buildView fills the
 * shop, bank account, amount and time fields and loads each attachment image into its slot.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.PaymentInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettlementDetailActivity extends BaseActivity {

    private Integer paymentLogId;
    private PaymentInfo info;
    private List<ImagesInfo> serverProduceImages = new ArrayList<>();
    private List<ImageView> imgList;


    @Override
    public void init() {
        setContentView(R.layout.activity_settlement_detail);
        setTitleValue("结算信息确认");
        // The id is read from the intent key "int" and sent unchanged as paymentLogId.
        paymentLogId = (Integer) getIntentFrom("int");

        // platformRole 2 only changes the title label, as on the confirm screen.
        if (MyApplication.getInstance().getUserInfo()!=null&&MyApplication.getInstance().getUserInfo().platformRole==2){
            aq.id(R.id.tv_title).text("签约服务商");
        }

        getData();

        // Six image slots in layout order. Attachment i loads into slot i.
        imgList = new ArrayList<>();
        imgList.add(aq.id(R.id.img_add1).getImageView());
        imgList.add(aq.id(R.id.img_add2).getImageView());
        imgList.add(aq.id(R.id.img_add3).getImageView());
        imgList.add(aq.id(R.id.img_add4).getImageView());
        imgList.add(aq.id(R.id.img_add5).getImageView());
        imgList.add(aq.id(R.id.img_add6).getImageView());

    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("paymentLogId", paymentLogId);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(PaymentInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        // info is set only on a SUCCESS result, and buildView reads it right
                        // after.
                        info = (PaymentInfo) baseJSonResult.getData();
                        buildView();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.settlement_detail, map, callback);
    }

    private void buildView() {
        aq.id(R.id.tv_account_date).text(info.shopName);
        aq.id(R.id.tv_account_money).text(info.accountName);
        aq.id(R.id.tv_account_type).text(info.accountNumber);
        aq.id(R.id.tv_account_name).text(info.depositBank);
        // The amount goes through the same divisionDecimalTwo helper the confirm screen uses for
        // its unpaid amount.
        aq.id(R.id.tv_account_no).text(StringUtils.divisionDecimalTwo(info.paymentAmount));
        aq.id(R.id.tv_account_addr).text(info.paymentTime);

        // Only as many slots as there are attachments are made visible and loaded. Each image is
        // loaded from the attachment's download path.
        for (int i = 0; i < info.paymentBillAttachment.size(); i++) {
            imgList.get(i).setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i), info.paymentBillAttachment.get(i).attachmentDownloadPath);
        }
    }

}
