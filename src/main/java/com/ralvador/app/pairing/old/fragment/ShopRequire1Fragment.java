/*
 * Fetches the shop's detail record and fills a read-only form with its name, phone, head image,
 * area and certification choices. getData runs from onCreateView. On a successful reply, its
 * callback stores info and calls buildView, which then calls buildEnterprise. buildView writes
 * default codes and labels into any missing certification fields before they are displayed, and
 * buildEnterprise relies on those defaults.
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
import com.ralvador.app.pairing.old.bean.ShopDetailOneInfo;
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

public class ShopRequire1Fragment extends BaseFragment {

    private AQuery aq;

    /**
     * Assigned only from a successful response, right before buildView reads it.
     */
    private ShopDetailOneInfo info;
    private int syncStatus = 0;

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_shop_req1, null);
        aq = new AQuery(view);

        getData();
        return view;
    }

    private void buildView() {
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_head).getImageView(), info.ossUrl);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        // The area line is filled only when both province and city are non-empty; otherwise the
        // layout's own text stays.
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) && StringUtils.isNotEmpty(info.certificationOneVO.cityName)) {
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }
        // missing values fall back to the first option
        if (info.certificationOneVO.taxesType == null) {
            // The defaults are written into info itself, so later reads of info see code 1 and the
            // matching fixed label.
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "\u5c0f\u89c4\u6a21\u7eb3\u7a0e\u4eba";
        }
        if (info.certificationOneVO.enterpriseType == null) {
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "\u4e2a\u4eba\u72ec\u8d44\u4f01\u4e1a";
        }
        if (info.certificationOneVO.staffSize == null) {
            info.certificationOneVO.staffSize = 1;
            info.certificationOneVO.staffSizeName = "3\u4eba\u4ee5\u4e0b";
        }
        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
        // Must run after the defaulting above, because buildEnterprise unboxes taxesType and would
        // fail on null.
        buildEnterprise();
    }

    private void buildEnterprise() {
        // Tax type 3 hides the enterprise-type row and its divider and swaps the area title to a
        // different fixed label.
        if (info.certificationOneVO.taxesType == 3) {
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);
            aq.id(R.id.tv_req_area_t).text("\u6237\u53e3\u6240\u5728\u5730");
        } else {
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
            aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_t).text("\u6ce8\u518c\u5730\u533a");
        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Fixed query values: status 0 and type 1.
        params.put("status", 0);
        params.put("type", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed before any check, so the dialog is dismissed on every outcome.
                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult<ShopDetailOneInfo> result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(json));
                    if (null == result) {
                        return;
                    }
                    // Only the result code is checked here, with no separate succeed flag.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();

                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, cb);
    }

}
