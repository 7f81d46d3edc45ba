/*
 * Shows a shop's current qualification record and the result of its last review, with links to the
 * request detail or to a new application. init calls getData, whose callback stores the parsed
 * QualificationsChangeInfo in changeInfo and calls buildView. buildView sets the review-status
 * panel, fills the freelancer or enterprise section and ends with buildService for the service
 * list. changeInfo is set only in that callback, so both build methods depend on it. onClick
 * handles the status panels and the reapply button, and each is wired only when its panel is
 * shown.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.bean.po.QualificationsPo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopQualificationsShowActivity extends BaseActivity implements View.OnClickListener {
    private int type = 3;                                   // 当前拥有的资质类型
    private IdentityImagesPo frontInfo;                     // 身份证正面
    private IdentityImagesPo backInfo;                      // 身份证背面
    private IdentityImagesPo licenseInfo;                   // 营业执照
    private List<AreaInfo> areaInfoList = new ArrayList<>();// 地域信息
    /**
     * Stays null until the qualification request succeeds. Only the build methods read it.
     */
    private QualificationsChangeInfo changeInfo;
    private BaseListAdapter<QualificationsPo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_qualifications_show);
        setTitleValue("资质认证");
        getData();
    }

    @Override
    public void onClick(View v) {
        // Reapply passes the extra "1" to the edit screen. The pending and failed panels instead
        // open ShopQualificationsApplyActivity, which loads and shows the change request.
        if (v.getId() == R.id.btn_ok) {// 重新申请
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "1");
        } else if (v.getId() == R.id.la_shop_wait) {// 待审核
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsApplyActivity.class);
        } else if (v.getId() == R.id.la_shop_no) {// 审核失败
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsApplyActivity.class);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The callback dismisses the dialog before anything else, so no path leaves it open.
        showProgressDialog();
        Map<String, Object> body = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // When no JSON comes back, for example after a network failure, the generic
                // message is shown. JSON that can't be mapped makes the callback return silently.
                if (object != null) {
                    BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (baseJsonResult == null) {
                        return;
                    }
                    // Any non-success code shows the server's info text and leaves the screen
                    // unbuilt.
                    if (ResultCode.SUCCESS.equals(baseJsonResult.getResult())) {
                        changeInfo = (QualificationsChangeInfo) baseJsonResult.getData();
                        buildView();
                    } else {
                        showMsg(baseJsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // This reads the current qualification record, not the change-request detail that the
        // apply screen loads. The body is empty, so no parameters are sent.
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/shop/qualification/get", body, cb);
    }

    /**
     * 绑定view
     */
    private void buildView() {
        // 上一次资质审核状态(0:待审核、1:审核通过、2:审核不通过)
        switch (changeInfo.lastReviewStatus) {
            // Pending: the waiting panel becomes tappable and opens the request detail.
            case 0:
                aq.id(R.id.la_shop_wait).visibility(View.VISIBLE).clicked(this);
                break;
            // Approved: the review time is shown along with the reapply button. This is the only
            // case that wires btn_ok.
            case 1:
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                aq.id(R.id.tv_yes_date).text(changeInfo.lastReviewTime);
                aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
                break;
            // Rejected: the failure panel becomes tappable. Any status other than 0, 1 or 2 shows
            // no panel at all.
            case 2:
                aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this);
                break;
        }
        aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
        // 申请资质类型 ( 1: 企业三证合一申请、2：企业多证合一申请、3：自由职业者 )
        if (changeInfo.taxesType == 3) {
            // Type 3 is shown as an individual with ID card images. Every other value uses the
            // enterprise layout.
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
            // 身份图片类型 (1: 营业执照、2：身份证)  类型为2
            List<IdentityImagesPo> identityImages = changeInfo.identityImages.stream().filter(item -> item.imageType == 2).collect(Collectors.toList());
            // At least two ID images are needed. Index 0 goes to the front view and index 1 to the
            // back view, so a single image alone shows nothing.
            if (identityImages.size() >= 2) {
                if (identityImages.get(0) != null) {
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), identityImages.get(0).imageUrl);
                }
                if (identityImages.get(1) != null) {
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), identityImages.get(1).imageUrl);
                }
            }
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
            // The area text is the province and city joined by a slash, for example
            // "Guangdong/Shenzhen".
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
        } else {
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
            // 申请资质类型 ( 1: 企业三证合一申请、2：企业多证合一申请、3：自由职业者 )
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            aq.id(R.id.tv_req_qy).text(changeInfo.enterpriseTypeName);
            // Only the enterprise branch makes the staff-size row and its separator visible.
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_scale).text(changeInfo.staffSizeName);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            // 身份图片类型 (1: 营业执照、2：身份证)  类型为1
            List<IdentityImagesPo> identityImages = changeInfo.identityImages.stream().filter(item -> item.imageType == 1).collect(Collectors.toList());
            // With no type-1 image, none is loaded. Only the
            // first is shown.
            if (!identityImages.isEmpty()) {
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), identityImages.get(0).imageUrl);
            }
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
        }
        buildService();
    }

    /**
     * 服务资质
     */
    private void buildService() {
        // Role 1 gets the service list. Every other role has the section hidden.
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            aq.id(R.id.la_service).visibility(View.VISIBLE);
            // An item is kept only if its status is 1. For example, statuses [1, 2, 1] give two
            // rows.
            List<QualificationsPo> list = changeInfo.qualifications.stream().filter(item -> item.status == 1).collect(Collectors.toList());
            dicAdapter = new BaseListAdapter<QualificationsPo>(
                    mContext, list, R.layout.listview_item8) {
                @Override
                public void getView(BaseViewHolder helper, final int position,
                                    List<QualificationsPo> list, QualificationsPo item) {
                    helper.setText(R.id.tv_title, item.title);
                    // The match is exact, so any other spelling of the server title hides the
                    // training link.
                    if (item.title.equals("CBO培训认证")) {
                        helper.isVisible(R.id.tv_service_train, true);
                        helper.getView(R.id.tv_service_train).setOnClickListener(v -> {
                            IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                        });
                    } else {
                        helper.isVisible(R.id.tv_service_train, false);
                    }
                    // The label depends only on whether the item has any images, and a null list
                    // counts as none.
                    if (item.images != null && !item.images.isEmpty()) {
                        helper.setText(R.id.tv_service, "已上传");
                    } else {
                        helper.setText(R.id.tv_service, "未上传");
                    }
                    // The viewer opens with the item's image list and title whatever the label
                    // says.
                    helper.getView(R.id.tv_service).setOnClickListener(v -> {
                        Bundle extras = new Bundle();
                        extras.putSerializable("list", (Serializable) item.images);
                        extras.putString("title", item.title);
                        IntentManager.getInstance().setIntentTo(mContext, NewChooseImageShowActivity.class, extras);
                    });
                }
            };
            ListView list_view = aq.id(R.id.list_view).getListView();
            list_view.setAdapter(dicAdapter);
            // This runs after the adapter is set so the list has rows to measure its height from.
            setListViewHeightBasedOnChildren(list_view);
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
        }
    }
}
