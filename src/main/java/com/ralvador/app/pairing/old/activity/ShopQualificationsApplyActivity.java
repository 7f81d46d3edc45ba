/*
 * Loads the current account's pending qualification change and renders it read-only, with a
 * review-status banner above the submitted details. init sets the layout and then calls getData.
 * The asynchronous callback in getData parses the reply into a QualificationsChangeInfo, keeps it
 * in changeInfo and calls buildView, so buildView may run only after that assignment. For a
 * rejected change, buildView registers this activity on btn_ok, which lets onClick move to the
 * edit screen.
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
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopQualificationsApplyActivity extends BaseActivity implements View.OnClickListener {
    private BaseListAdapter<QualificationsPo> dicAdapter;
    /**
     * Set only by the success branch of the getData callback. buildView reads every field from it,
     * which is why buildView is called from that branch.
     */
    private QualificationsChangeInfo changeInfo;

    @Override
    public void init() {
        setStatusBarColor(R.color.title_bg, 2);
        setContentView(R.layout.activity_shop_qualifications_apply);
        setTitleValue("资质认证申请");
        // The request is sent last, after setContentView, because the callback writes into views
        // that it looks up through aq by id.
        getData();

    }

    public void onClick(View v) {
        // buildView makes btn_ok visible and registers this listener only in the rejected case, so
        // this opens the edit screen, with no extra, for a rejected change.
        if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class);
        }
    }

    private void getData(){
        showProgressDialog();
        HashMap<String , Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branch, so the dialog closes on a network failure, a parse
                // failure and a server error alike.
                dismissProgressDialog();
                // A null json means no JSON body came back, so the generic msg_http string is
                // shown in place of any server text.
                if (json != null) {
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(json));
                    // If parsing yields null, the callback returns silently: no message is shown,
                    // buildView is not called and the screen keeps its unfilled layout.
                    if(jsonBean == null) return;
                    // Any result other than ResultCode.SUCCESS shows the server's info text and
                    // skips buildView.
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
        // params is sent empty, so qualification_change_detail is requested with no query values.
        HttpHelper.getInstance().httpRequest(this.aq , Api.qualification_change_detail , params , callback);
    }

    private void buildView(){
        // 0: waiting for review, 2: rejected
        switch (changeInfo.reviewStatus){
            // A status other than 0 or 2 matches no case, so neither banner is shown, but the
            // detail fields below are still filled.
            case 0:
                aq.id(R.id.la_q_wait).visibility(View.VISIBLE);
                aq.id(R.id.tv_wait_fail).text(changeInfo.submitTime);
                break;
            case 2:
                aq.id(R.id.la_q_fail).visibility(View.VISIBLE);
                aq.id(R.id.tv_date_fail).text(changeInfo.submitTime);
                aq.id(R.id.la_msg_fail).visibility(View.VISIBLE);
                aq.id(R.id.tv_msg_fail).text(changeInfo.reviewComments);
                // Tying the click registration to this case means the resubmit path exists only
                // for a rejected change; in the waiting state btn_ok keeps its layout state.
                aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
                break;
        }
        aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
        aq.id(R.id.tv_req_type1).text(changeInfo.taxesTypeName);
        // userType 1 picks the first label; every other value, including 0, gets the second.
        aq.id(R.id.tv_user_type).text(changeInfo.userType==1?"CBO综合服务商":"MAH药械上市许可持有人");
        // taxesType 3 shows la_id_card and hides la_enterprise; any other value takes the else
        // branch, which does the reverse, so only one block is visible.
        if(changeInfo.taxesType==3){
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
            // Keeps only images with imageType 2, in list order. The first goes to img_req_front
            // and the second to img_req_back.
            List<IdentityImagesPo> idImgs = changeInfo.identityImages.stream().filter(po->po.imageType == 2).collect(Collectors.toList());
            // Both views are loaded only when at least two such images exist. With a single image
            // neither is shown, and any image past the second is ignored.
            if(idImgs.size()>=2){
                if(idImgs.get(0)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_front).getImageView(), idImgs.get(0).imageUrl);
                if(idImgs.get(1)!=null)
                    ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_req_back).getImageView(), idImgs.get(1).imageUrl);

            }
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_gr_addr).text(changeInfo.address);
            // Shown as province and city joined by a slash, so provinceName A and cityName B give
            // A/B. A null part prints as the text null.
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
        }else{
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            aq.id(R.id.tv_req_qy).text(changeInfo.enterpriseTypeName);
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_scale).text(changeInfo.staffSizeName);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            // Only the first image with imageType 1 is loaded into img_yyzz, through loadNotDef
            // rather than the loader used for the two imageType 2 images.
            List<IdentityImagesPo> yyzzImg = changeInfo.identityImages.stream().filter(po->po.imageType == 1).collect(Collectors.toList());
            // The empty check avoids calling get(0) on an empty list when no imageType 1 image
            // exists.
            if(!yyzzImg.isEmpty())
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView() , yyzzImg.get(0).imageUrl);
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
        }
    }
}
