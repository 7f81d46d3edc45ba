/*
 * Fetches step two of an admission application (request type 2) and fills read-only fields with
 * the park and enterprise details. onCreateView inflates the layout, binds aq and starts getData.
 * The callback stores applyVo in info and calls buildView, which must not run before info is set.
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
import com.ralvador.app.pairing.old.bean.ApplyVoTwoInfo;
import com.ralvador.app.pairing.old.bean.ParkEditTwo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParkDetail2Fragment extends BaseFragment {

    /**
     * Bound to this fragment's root view and used for both the request and the field updates.
     */
    private AQuery aq;
    private ApplyVoTwoInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_park_in2, null);
        aq = new AQuery(v);
        getData();
        return v;
    }


    private void buildView(){
        aq.id(R.id.tv_park_name).text(info.parkName);
        aq.id(R.id.tv_park_qy).text(info.enterpriseScaleTypeName);
        aq.id(R.id.tv_park_type).text(info.taxesTypeName);
        aq.id(R.id.tv_qy_range).text(info.businessScope);
        aq.id(R.id.et_park_phone).text(info.enterpriseName);
        aq.id(R.id.et_park_type).text(info.enterpriseServiceTypeName);
        // Appends the unit text to the raw capital value. For example, a value of 500 displays as
        // "500万元".
        aq.id(R.id.et_park_money).text(info.registeCapital+"万元");
        aq.id(R.id.tv_qy_summary).text(info.businessDesc);




    }




    /**
     * Shows the progress dialog and then requests admission details with type 2, parsed as
     * ParkEditTwo. The callback dismisses the dialog before anything else.
     */
    private void getData() {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        AjaxCallback<JSONObject> jsonCallBack = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditTwo.class, StringUtils.toString(json));

                    // A response that cannot be parsed ends silently, with the fields left empty.
                    if (baseResult == null) {
                        return;
                    }

                    // Only the result code decides success. Any other code shows the server's
                    // message.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        ParkEditTwo parkEdit = (ParkEditTwo) baseResult.getData();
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
