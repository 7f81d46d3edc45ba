/*
 * Shows the qualification record tied to one agreement, using the same layout as the plain show
 * screen but without any review-status banner. init reads the agreement id from the intent extra
 * keyed "int" and calls getData. getData sends that id as agreementId to
 * agreement_qualification_get. Its asynchronous callback stores the parsed
 * QualificationsChangeInfo in changeInfo and calls buildView to fill the detail fields.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopQualificationsShowNewActivity extends BaseActivity implements View.OnClickListener {
    private BaseListAdapter<QualificationsPo> dicAdapter;
    private QualificationsChangeInfo changeInfo;
    /**
     * Read once in init before getData and used as the only request parameter. A null from
     * getIntentFrom casts without error and goes into params as a null value.
     */
    private Integer agreementId;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_qualifications_show);
        setTitleValue("服务商资质");
        // The cast throws ClassCastException if the extra is present but is not an Integer.
        agreementId = (Integer) getIntentFrom("int");
        getData();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Passes the extra "1" to the edit screen, as the other show screen does.
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class , "1");
        }else if(v.getId() == R.id.la_shop_wait){
            IntentManager.getInstance().setIntentTo(mContext , ShopQualificationsApplyActivity.class);
        }else if(v.getId() == R.id.la_shop_no){
            IntentManager.getInstance().setIntentTo(mContext , ShopQualificationsApplyActivity.class);
        }
    }

    private void getData(){
        showProgressDialog();
        Map<String , Object> params = new HashMap<>();
        // Placed after init has assigned agreementId, because the map stores the value as it is at
        // this point.
        params.put("agreementId" , agreementId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before branching, so the dialog closes whether the request succeeds or
                // fails.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(json));
                    // A null parse result returns without a message and without calling buildView.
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
        HttpHelper.getInstance().httpRequest(this.aq , Api.agreement_qualification_get , params , callback);
    }

    private void buildView(){
        // No status switch runs here, so the banners keep whatever visibility the layout gives
        // them.
        aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
        aq.id(R.id.tv_req_type1).text(changeInfo.taxesTypeName);
        // userType 1 picks the first label; any other value picks the second.
        aq.id(R.id.tv_user_type).text(changeInfo.userType==1?"CBO综合服务商":"MAH药械上市许可持有人");
        // taxesType 3 shows la_id_card and hides la_enterprise; other values do the reverse.
        if(changeInfo.taxesType==3){
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
            // Keeps imageType 2 images in list order for the front and back views.
            List<IdentityImagesPo> idImgs = changeInfo.identityImages.stream().filter(po->po.imageType == 2).collect(Collectors.toList());
            // Both views load only when there are at least two matches; a single match shows
            // neither.
            if(idImgs.size()>=2){
                if(idImgs.get(0)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_front).getImageView(), idImgs.get(0).imageUrl);
                if(idImgs.get(1)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_back).getImageView(), idImgs.get(1).imageUrl);

            }
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_gr_addr).text(changeInfo.address);
            // Region displays as provinceName, a slash, then cityName.
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
        }else{
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            aq.id(R.id.tv_req_qy).text(changeInfo.enterpriseTypeName);
            // Both la_req_scale and la_req_scale_line are made visible, as on the apply screen.
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_scale).text(changeInfo.staffSizeName);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            // Only the first imageType 1 image is shown, and the empty check guards get(0).
            List<IdentityImagesPo> yyzzImg = changeInfo.identityImages.stream().filter(po->po.imageType == 1).collect(Collectors.toList());
            if(!yyzzImg.isEmpty())
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView() , yyzzImg.get(0).imageUrl);
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
        }
        buildService();
    }

    private void buildService() {
    }
}
