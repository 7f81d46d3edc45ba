/*
 * Loads the first part of the park admission details (request type 1) once, when the view is
 * created, and fills the read-only form with the corporation's contact and identity fields.
 * getData issues the request and calls buildView only after a successful response has set info, so
 * buildView can assume info is non-null. The front and back images come from the application's
 * attachment list, picked by attachment type.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.bean.ApplyVoOneInfo;
import com.ralvador.app.pairing.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.bean.ParkEditOne;
import com.ralvador.app.pairing.bean.ParkListInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParkDetail1Fragment extends BaseFragment {
    private ParkListInfo parkListInfo;
    private AQuery aq;
    /**
     * Set only from a successful response, just before buildView runs; buildView reads it without
     * a null check.
     */
    private ApplyVoOneInfo info;
    /**
     * First attachment of type 1, shown as the front image; set only while still null, so later
     * matches are ignored.
     */
    private ParkCertificationsInfo frontInfo;
    /**
     * First attachment of type 2, shown as the back image, chosen the same way as frontInfo.
     */
    private ParkCertificationsInfo backInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_park_in1, null);
        aq = new AQuery(v);
        getData();
        return v;
    }

    private void buildView() {
        aq.id(R.id.et_req_phone).text(info.corporationPhone);

        // Walks every attachment and keeps the first of each type; a list with no type 1 or type 2
        // entry leaves that image view untouched.
        info.enterpriseEnterApplyAttachmentVos.forEach(item -> {
            if(item.attachementType.intValue()==1&&frontInfo==null){
                frontInfo = item;
            }
            if(item.attachementType.intValue()==2&&backInfo==null){
                backInfo = item;
            }
        });
        if(frontInfo!=null){
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(),frontInfo.ossUrl);
        }
        if(backInfo!=null){
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(),backInfo.ossUrl);
        }

        aq.id(R.id.et_req_name).text(info.corporationName);
        aq.id(R.id.et_req_code).text(info.corporationIdNo);
        aq.id(R.id.et_req_addr).text(info.corporationRegisteredResidence);
        aq.id(R.id.et_req_email).text(info.corporationEmail);

        aq.id(R.id.et_req_look).text(info.corporationPoliticalOutlookName);
        aq.id(R.id.tv_req_education).text(info.corporationEducationName);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Selects which part of the admission detail the shared endpoint returns; the sibling
        // fragment asks for type 2.
        params.put("type", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ParkEditOne> result;
                    result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Success is judged on the result code alone; the view is built from the
                    // response's applyVo.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkEditOne info = result.getData();
                        ParkDetail1Fragment.this.info = info.applyVo;
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/admission-detail", params, cb);
    }


}
