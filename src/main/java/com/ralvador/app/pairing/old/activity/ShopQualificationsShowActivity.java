/*
 * Shows the account's current qualification record, fetched from qualification_get, with a banner
 * for the last review result and links onward. init sets the layout and title and calls getData.
 * The asynchronous callback in getData stores the parsed QualificationsChangeInfo in changeInfo
 * and then calls buildView. buildView fills the same detail fields as the apply screen, keyed on
 * lastReviewStatus rather than reviewStatus. It also attaches this activity as the click listener
 * on the matching status banner or on btn_ok, and onClick routes those clicks to the apply screen
 * or the edit screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.bean.po.QualificationsPo;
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
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopQualificationsShowActivity extends BaseActivity implements View.OnClickListener {
    private BaseListAdapter<QualificationsPo> dicAdapter;
    /**
     * Assigned only in the success branch of the getData callback, just before buildView reads it.
     */
    private QualificationsChangeInfo changeInfo;
    private IdentityImagesPo frontInfo;
    private IdentityImagesPo backInfo;
    private IdentityImagesPo licenseInfo;
    private int type = 3;
    private List<AreaInfo> areaInfoList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_qualifications_show);
        setTitleValue("资质认证");
        getData();
    }

    public void onClick(View v) {
        // btn_ok is wired only for an approved record (status 1). It opens the edit screen with
        // the extra "1", whereas the apply screen's btn_ok passes no extra.
        if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class , "1");
        }else if(v.getId() == R.id.la_shop_wait){
            IntentManager.getInstance().setIntentTo(mContext , ShopQualificationsApplyActivity.class);
        }else if(v.getId() == R.id.la_shop_no){
            IntentManager.getInstance().setIntentTo(mContext , ShopQualificationsApplyActivity.class);
        }
    }

    private void getData(){
        showProgressDialog();
        HashMap<String , Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed first, so every outcome of the request, including failure, clears the
                // dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(json));
                    // A parse result of null ends the callback with no message and leaves the
                    // screen unfilled.
                    if(jsonBean == null) return;
                    if (ResultCode.SUCCESS.equals(jsonBean.getResult())) {
                        changeInfo = (QualificationsChangeInfo) jsonBean.getData();
                        buildView();
                    }else{
                        showMsg(jsonBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The request goes out with an empty params map.
        HttpHelper.getInstance().httpRequest(this.aq , Api.qualification_get , params , callback);
    }

    private void buildView(){
        // 0: waiting for review, 1: approved, 2: rejected
        switch (changeInfo.lastReviewStatus){
            // Each banner becomes visible and clickable only for its own status. A value outside 0
            // to 2 shows no banner and wires no clicks, but the detail fields below are still
            // filled.
            case 0: aq.id(R.id.la_shop_wait).visibility(View.VISIBLE).clicked(this); break;
            case 1:
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                aq.id(R.id.tv_yes_date).text(changeInfo.lastReviewTime);
                // la_btn_new is revealed only on approval, and btn_ok is relabeled and wired in
                // the same case, so the edit entry point appears only for an approved record.
                aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
                aq.id(R.id.btn_ok).clicked(this).text("编辑资质");
                break;
            case 2: aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this); break;
        }
        aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
        aq.id(R.id.tv_req_type1).text(changeInfo.taxesTypeName);
        // userType 1 selects the first label; any other value selects the second.
        aq.id(R.id.tv_user_type).text(changeInfo.userType==1?"CBO综合服务商":"MAH药械上市许可持有人");
        // taxesType 3 selects the la_id_card block and hides la_enterprise; every other value
        // shows the enterprise block instead.
        if(changeInfo.taxesType==3){
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
            // Filters to imageType 2 in list order; index 0 fills img_req_front and index 1 fills
            // img_req_back.
            List<IdentityImagesPo> idImgs = changeInfo.identityImages.stream().filter(po->po.imageType == 2).collect(Collectors.toList());
            // Fewer than two matches leaves both image views unloaded; matches beyond the second
            // are ignored.
            if(idImgs.size()>=2){
                if(idImgs.get(0)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_front).getImageView(), idImgs.get(0).imageUrl);
                if(idImgs.get(1)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_back).getImageView(), idImgs.get(1).imageUrl);

            }
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
            // Province and city are joined with a slash, so A and B display as A/B.
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            aq.id(R.id.tv_gr_addr).text(changeInfo.address);
        }else{
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            aq.id(R.id.tv_req_qy).text(changeInfo.enterpriseTypeName);
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            // Here tv_req_scale is also forced visible, while la_req_scale_line is left in its
            // layout state, unlike on the apply screen.
            aq.id(R.id.tv_req_scale).visibility(View.VISIBLE).text(changeInfo.staffSizeName);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            List<IdentityImagesPo> yyzzImg = changeInfo.identityImages.stream().filter(po->po.imageType == 1).collect(Collectors.toList());
            // Only the first imageType 1 image is loaded; the empty check keeps get(0) from
            // throwing when none exists.
            if (!yyzzImg.isEmpty())
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView() , yyzzImg.get(0).imageUrl);
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
        }
    }
}
