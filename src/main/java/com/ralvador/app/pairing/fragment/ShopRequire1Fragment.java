/*
 * Loads the current shop's detail once when the view is created and fills a read-only form with
 * it. getData posts fixed status and type values. Its callback stores the parsed ShopDetailOneInfo
 * in info and calls buildView. buildView fills the basic fields, defaults missing qualification
 * codes and then calls buildEnterprise. buildEnterprise shows or hides the enterprise-type row
 * depending on the tax type.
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
import com.ralvador.app.pairing.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopRequire1Fragment extends BaseFragment {

    private AQuery aq;
    private int syncStatus = 0;
    /**
     * Set only by a successful getData response; buildView and buildEnterprise read it and must
     * not run before that.
     */
    private ShopDetailOneInfo info;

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

    /**
     * Writes defaults back into info.certificationOneVO, so later reads of the same object see the
     * filled-in codes and names.
     */
    private void buildView() {
        //基础信息
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_head).getImageView(), info.ossUrl);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        // The area is shown as "province/city" only when both names are non-empty; otherwise the
        // view keeps its layout text.
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) &&
                StringUtils.isNotEmpty(info.certificationOneVO.cityName)){
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }
        //资质信息
        if (info.certificationOneVO.taxesType == null){
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";
        }
        if (info.certificationOneVO.enterpriseType == null){
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }
        if (info.certificationOneVO.staffSize == null){
            info.certificationOneVO.staffSize = 1;
            info.certificationOneVO.staffSizeName = "3人以下";
        }
        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
        // Must run after the defaulting above, because buildEnterprise unboxes taxesType and reads
        // enterpriseTypeName.
        buildEnterprise();
    }

    private void buildEnterprise(){
        // Tax type 3 hides the enterprise row and its divider and relabels the area title; any
        // other value shows the row with enterpriseTypeName.
        if (info.certificationOneVO.taxesType == 3){
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);
            aq.id(R.id.tv_req_area_t).text("户口所在地");
        }else {
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
            aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_t).text("注册地区");
        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Fixed status 0 and type 1 are the only parameters sent.
        map.put("status", 0);
        map.put("type", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Unlike the list request, only the result code is checked here, not the
                    // succeed flag.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ShopDetailOneInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://server.example/pairing/shop/get-shop-detail", map, cb);

    }

}
