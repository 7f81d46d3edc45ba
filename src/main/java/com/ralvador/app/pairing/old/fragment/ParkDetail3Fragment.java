/*
 * Shows a read-only detail view of a submitted application. onCreateView inflates the layout,
 * attaches a list adapter backed by enterpriseList and starts getData. The getData callback stores
 * the response's applyVo in info and calls buildView. buildView fills the text fields and picks
 * the first attachment of each needed type for the image views. Only when enterpriseScaleType is 3
 * does it also reveal the supervisor block and rebuild the equity rows, so the adapter must
 * already exist when the response arrives.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ApplyVoThreeInfo;
import com.ralvador.app.pairing.old.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.old.bean.ParkEditThree;
import com.ralvador.app.pairing.old.bean.ParkGsInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParkDetail3Fragment extends BaseFragment {
    /**
     * Bound to the inflated root view; every aq.id lookup in buildView searches inside that view.
     */
    private AQuery aq;
    /**
     * Null until a successful response sets it, so buildView must only run from the getData
     * callback.
     */
    private ApplyVoThreeInfo info;
    private BaseListAdapter<ParkGsInfo> parkAdapter;
    private List<ParkGsInfo> enterpriseList = new ArrayList<>();
    private ListView listView;
    /**
     * First attachments of type 3 and type 4; each is assigned only while still null, so the first
     * match in list order wins.
     */
    private ParkCertificationsInfo frontInfo;
    private ParkCertificationsInfo backInfo;
    /**
     * Same first-match rule for types 7 and 8, filled only in the supervisor branch of buildView.
     */
    private ParkCertificationsInfo frontInfo1;
    private ParkCertificationsInfo backInfo1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_park_in3, null);
        aq = new AQuery(view);
        listView = view.findViewById(R.id.list_add_view);
        // Each row is drawn from a ParkGsInfo built in buildView; the title uses the 1-based
        // position, so the row at position 0 is labelled with 1.
        parkAdapter = new BaseListAdapter<ParkGsInfo>(mContext, enterpriseList, R.layout.item_gd_show) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ParkGsInfo> datas, ParkGsInfo data) {
                holder.setText(R.id.tv_title, "股东" + (position + 1));
                holder.setText(R.id.et_name, data.name);
                holder.setText(R.id.et_phone, data.phone);
                // The ratio is shown with a percent sign appended, for example 25 becomes "25%".
                holder.setText(R.id.et_percentage, data.ratio + "%");
                // A row with no front or back attachment passes a null URL along with the mipmap
                // resource given for that image view.
                ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img_front), data.front == null ? null : data.front.ossUrl, R.mipmap.bg_sfz_1);
                ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img_back), data.back == null ? null : data.back.ossUrl, R.mipmap.bg_sfz_2);
            }
        };
        listView.setAdapter(parkAdapter);
        // The request starts after setAdapter because the callback's buildView notifies this
        // adapter.
        getData();
        return view;
    }

    private void buildView() {
        aq.id(R.id.et_name_yw).text(info.businessName);
        aq.id(R.id.et_phone_yw).text(info.businessPhone);

        // One pass over all top-level attachments; the null checks keep the first type 3 and the
        // first type 4 entry.
        info.enterpriseEnterApplyAttachmentVos.forEach(front -> {
            if (front.attachementType == 3 && frontInfo == null) {
                frontInfo = front;
            }
            if (front.attachementType == 4 && backInfo == null) {
                backInfo = front;
            }
        });

        // Without a match, the finance image views are left as the layout defines them.
        if (frontInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
        }

        if (backInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
        }

        aq.id(R.id.et_req_name).text(info.financeName);
        aq.id(R.id.et_req_code).text(info.financeIdNo);
        aq.id(R.id.et_req_phone).text(info.financePhone);
        aq.id(R.id.et_req_email).text(info.financeEmail);

        // Any scale type other than 3 hides the supervisor line and returns. In that case the
        // supervisor fields and the equity rows are never filled, and enterpriseList stays as it
        // was.
        if (info.enterpriseScaleType != 3) {
            aq.id(R.id.tv_line_supervisor).visibility(View.GONE);
            return;
        }

        aq.id(R.id.la_supervisor).visibility(View.VISIBLE);

        // Second pass over the same top-level attachments, this time for types 7 and 8.
        info.enterpriseEnterApplyAttachmentVos.forEach(front -> {
            if (front.attachementType == 7 && frontInfo1 == null) {
                frontInfo1 = front;
            }
            if (front.attachementType == 8 && backInfo1 == null) {
                backInfo1 = front;
            }
        });


        if (frontInfo1 != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_front_supervisor).getImageView(), frontInfo1.ossUrl);
        }

        if (backInfo1 != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_back_supervisor).getImageView(), backInfo1.ossUrl);
        }

        aq.id(R.id.et_name_supervisor).text(info.supervisorName);
        aq.id(R.id.et_code_supervisor).text(info.supervisorIdNo);
        aq.id(R.id.et_phone_supervisor).text(info.supervisorIdPhone);

        // Each equity entry becomes one row. Its ID card images are its own first attachments of
        // type 5 and type 6. The list is cleared first, so calling buildView again does not
        // duplicate them.
        enterpriseList.clear();
        info.enterpriseEquityVos.forEach(front -> {
            ParkGsInfo parkGsInfo = new ParkGsInfo();
            parkGsInfo.id = front.shareholderId;
            parkGsInfo.applyId = front.applyId;
            parkGsInfo.idNo = front.shareholderIdNo;
            parkGsInfo.name = front.shareholderName;
            parkGsInfo.ratio = front.equityRatio;
            parkGsInfo.phone = front.shareholderPhone;
            front.enterpriseEnterApplyAttachmentVos.forEach(qian -> {
                if ((qian.attachementType == 5) && parkGsInfo.front == null) {
                    parkGsInfo.front = qian;
                }
                if (qian.attachementType == 6 && parkGsInfo.back == null) {
                    parkGsInfo.back = qian;
                }
            });

            enterpriseList.add(parkGsInfo);
        });
        // The adapter gets the new rows first; then the ListView height is set from its children,
        // which depends on those rows being in place.
        parkAdapter.notityAdapter(enterpriseList);
        BaseActivity.setListViewHeightBasedOnChildren(listView);
    }


    private void getData() {
        // This dialog is dismissed first thing in the callback, on every response path.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                // A null json shows the generic network message. A result that fails to parse
                // returns silently, and a non-success code shows the server's info text.
                if (json != null) {
                    BaseJSonResult<ParkEditThree> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditThree.class, StringUtils
                            .toString(json));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkEditThree data = result.getData();
                        // Only the success path stores info and builds the view.
                        info = data.applyVo;
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_detail, params, cb);
    }

}
