/*
 * Shows a shop's enterprise certification: a license image, enterprise name, tax id, founding
 * date, address and business scope. It requests shop detail with type 2, and on success the
 * callback stores a ShopDetailTwoInfo and calls buildView. Unless the user's platformRole is 2,
 * buildView also lists the qualifications whose lists are non-empty. In that list, the row titled
 * for CBO training shows a link that opens FnJobTrainActivity, as does the tv_service_train view
 * registered with onClick.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.CertificationsInfo;
import com.ralvador.app.pairing.old.bean.QualificationsInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailTwoInfo;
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

/**
 * 描述：商家---经营基本认证信息
 *
 */

public class ShopService2QFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the fragment's root view; used for all field lookups and as the request context.
     */
    private AQuery aq;
    /**
     * Null until the request succeeds; buildView reads certifications and qualifications without
     * null checks.
     */
    private ShopDetailTwoInfo info;
    private int syncStatus = 0;
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View el = inflater.inflate(R.layout.frag_shop_service2_qy, null);
        aq = new AQuery(el);
        // Runs asynchronously, so the fields are filled after the view is returned.
        getData();

        aq.id(R.id.tv_service_train).clicked(this);
        return el;
    }

    // 查看店铺基础信息列表
    private void getData() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("status", 0);
        // Type 2 asks for the certification detail that this fragment parses as ShopDetailTwoInfo.
        params.put("type", 2);
        AjaxCallback<JSONObject> getCateCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {// 返回数据
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, StringUtils.toString(json));
                    if (null == jsonBean) {
                        return;
                    }
                    // Only the result code is checked here, not a succeed flag.
                    if (new StringBuilder(ResultCode.SUCCESS).toString().equals(jsonBean.getResult())) {// 成功
                        info = (ShopDetailTwoInfo) jsonBean.getData();
                        buildView();
                    } else {// 错误
                        showMsg(jsonBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));

                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, getCateCallBack);
    }

    private void buildView() {

        // Keeps certifications with attachmentType 1, and only the first of them is shown, as the
        // license image; the code assumes at least one exists.
        List<CertificationsInfo> yyzz = info.certifications.stream().filter(item -> {
            return item.attachmentType == 1;
        }).collect(Collectors.toList());

        //营业执照
        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), yyzz.get(0).ossUrl);
        // 企业名称
        aq.id(R.id.tv_qy_name).text(info.enterpriseName);
        // 组织机构代码或统一社会信用代码
        aq.id(R.id.tv_qy_code).text(info.taxIdNumber);
        // 成立日期
        aq.id(R.id.tv_qy_date).text(info.establishTime);
        // 注册地址
        aq.id(R.id.tv_qy_addr).text(info.address);
        // 经营范围
        aq.id(R.id.tv_qy_range).text(info.businessScope);
        // Users with platformRole 2 see only the enterprise fields, with no qualification list.
        if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
            return;
        }

        // Drops qualifications with empty lists; if none remain, the title and list stay hidden.
        List<QualificationsInfo> temp = info.qualifications.stream().filter(item -> {
            return !item.list.isEmpty();
        }).collect(Collectors.toList());

        if (temp.isEmpty()) {
            return;
        }
        aq.id(R.id.la_service_title).visibility(View.VISIBLE);
        // Rows use listview_item9 and bind the title, the training link and the upload status.
        BaseListAdapter adapter = new BaseListAdapter<QualificationsInfo>(mContext, temp, R.layout.listview_item9) {
            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<QualificationsInfo> datas, QualificationsInfo item) {
                baseViewHolder.setText(R.id.tv_title, item.title);
                // Exact title match; visibility is set in both branches, so a recycled row never
                // keeps the link from another item.
                if (item.title.equals("CBO培训认证")) {
                    // 添加点击事件
                    baseViewHolder.isVisible(R.id.tv_service_train, true);


                    baseViewHolder.getView(R.id.tv_service_train).setOnClickListener(view -> {

                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });

                } else {
                    baseViewHolder.isVisible(R.id.tv_service_train, false);

                }

                // The status label depends only on whether the item's list is empty.
                if (item.list.isEmpty()) {
                    baseViewHolder.setText(R.id.tv_service, "未上传");
                } else {
                    baseViewHolder.setText(R.id.tv_service, "已上传");
                }
            }
        };
        aq.id(R.id.list_view).visibility(View.VISIBLE).adapter(adapter);
        BaseActivity.setListViewHeightBasedOnChildren(aq.id(R.id.list_view).getListView());
    }

    @Override
    public void onClick(View v) {
        // Only tv_service_train is registered here, and it opens the same training screen as the
        // link in the list row.
        switch (v.getId()) {
            case R.id.tv_service_train:
                IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                break;
        }
    }
}
