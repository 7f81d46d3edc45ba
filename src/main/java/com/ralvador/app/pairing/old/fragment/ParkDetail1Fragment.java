/*
 * Fetches step one of an admission application (request type 1) and fills read-only fields with
 * the corporation contact's details and two attachment images. onCreateView inflates the layout,
 * binds aq to it and starts getData. The callback stores applyVo in info and then calls buildView,
 * which reads info and so must run only after it is set. The front and back attachment fields keep
 * the first matching attachment of each type.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.bean.ApplyVoOneInfo;
import com.ralvador.app.pairing.old.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.old.bean.ParkEditOne;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParkDetail1Fragment extends BaseFragment {

    /**
     * Bound to this fragment's root view. It is used both to issue the request and to fill the
     * fields.
     */
    private AQuery aq;
    private ParkListInfo parkListInfo;
    private ApplyVoOneInfo info;

    /**
     * First attachment of type 1, shown as the front image. backInfo holds the first attachment of
     * type 2 for the back image.
     */
    private ParkCertificationsInfo frontInfo;
    private ParkCertificationsInfo backInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_park_in1, null);
        aq = new AQuery(v);
        getData();
        return v;
    }


    private void buildView(){
        aq.id(R.id.et_req_phone).text(info.corporationPhone);
        // Keeps only the first attachment of each type. Later attachments of the same type are
        // skipped because the field is no longer null.
        info.enterpriseEnterApplyAttachmentVos.forEach(applyInfo -> {

            if (applyInfo.attachementType==1&&frontInfo==null){
                frontInfo=applyInfo;
            }
            if (applyInfo.attachementType==2&&backInfo==null){
                backInfo=applyInfo;
            }

        });

        // An image is loaded only when an attachment of that type exists, so the image view
        // otherwise keeps its layout default.
        if (frontInfo!=null){
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(), frontInfo.ossUrl);
        }

        if (backInfo!=null){
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(), backInfo.ossUrl);
        }

        aq.id(R.id.et_req_name).text(info.corporationName);
        aq.id(R.id.et_req_code).text(info.corporationIdNo);
        aq.id(R.id.et_req_addr).text(info.corporationRegisteredResidence);
        aq.id(R.id.et_req_email).text(info.corporationEmail);
        aq.id(R.id.et_req_look).text(info.corporationPoliticalOutlookName);
        aq.id(R.id.tv_req_education).text(info.corporationEducationName);






    }




    /**
     * Shows the progress dialog and then requests admission details with type 1, parsed as
     * ParkEditOne. The callback always dismisses the dialog first.
     */
    private void getData() {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        AjaxCallback<JSONObject> jsonCallBack = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(json));

                    // A response that cannot be parsed ends here without any message.
                    if (baseResult == null) {
                        return;
                    }

                    // Only the result code is checked here. There is no separate succeed flag
                    // check.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        ParkEditOne parkEdit = (ParkEditOne) baseResult.getData();
                        info = parkEdit.applyVo;
                        buildView();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_detail, params, jsonCallBack);
    }


}
