/*
 * Loads the second part of the park admission details (request type 2) once, when the view is
 * created, and fills the read-only form with park and enterprise fields. getData sends the request
 * and calls buildView only after a successful response has set info, so buildView reads info
 * without a null check. It uses the same endpoint and flow as the type 1 detail fragment,
 * differing only in the type parameter, the layout and the fields shown.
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
import com.ralvador.app.pairing.bean.ApplyVoTwoInfo;
import com.ralvador.app.pairing.bean.ParkEditTwo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParkDetail2Fragment extends BaseFragment {
    private AQuery aq;
    /**
     * Holds applyVo from the latest successful response; stays null if the request fails, in which
     * case buildView is never reached.
     */
    private ApplyVoTwoInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_park_in2, null);
        aq = new AQuery(v);
        getData();
        return v;
    }

    private void buildView() {
        aq.id(R.id.tv_park_name).text(info.parkName);
        aq.id(R.id.tv_park_qy).text(info.enterpriseScaleTypeName);
        aq.id(R.id.tv_park_type).text(info.taxesTypeName);
        aq.id(R.id.tv_qy_range).text(info.businessScope);
        aq.id(R.id.et_park_phone).text(info.enterpriseName);
        aq.id(R.id.et_park_type).text(info.enterpriseServiceTypeName);
        // Registered capital is shown with a fixed unit suffix appended; a null value would show
        // as the text "null" before the unit.
        aq.id(R.id.et_park_money).text(info.registeCapital+"万元");
        aq.id(R.id.tv_qy_summary).text(info.businessDesc);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Type 2 selects this part of the admission detail from the endpoint that the type 1
        // fragment also calls.
        params.put("type", 2);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The progress dialog opened in getData is closed before any branch, so it never
                // stays up, not even on a null parse result.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ParkEditTwo> result;
                    result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditTwo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Only the result code is checked for success; any other code shows the
                    // server's message and leaves the form empty.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkEditTwo info = result.getData();
                        ParkDetail2Fragment.this.info = info.applyVo;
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
