/*
 * Shows a shop's appraisals: a row of label chips with their counts, then a list of reviews, each
 * with three scores and chips for the services named. onCreateView inflates the layout, starts
 * getPageData and draws the label chips from data passed in beforehand. The request's callback
 * stores the reviews and calls buildList to attach the adapter. setShopId and setAppraiseLabel
 * must both be called before the view is created, since they are read there and nothing reads them
 * again later.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.AppraiseInfo;
import com.ralvador.app.pairing.old.bean.AppraiseLabelInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceAppraiseFragment extends BaseFragment {
    /**
     * Built on the fragment's root view, so id lookups in the callback and in buildList search
     * this layout.
     */
    private AQuery aq;
    /**
     * Shop whose reviews are requested; it is read only once, when onCreateView starts the
     * request.
     */
    private Integer shopId;
    private List<AppraiseLabelInfo> appraiseLabel;
    private List<AppraiseInfo> dataList;

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setAppraiseLabel(List<AppraiseLabelInfo> appraiseLabel) {
        this.appraiseLabel = appraiseLabel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_appraise, null);
        aq = new AQuery(root);
        // The request is started first, and its results arrive later through the callback. The
        // label chips below do not depend on it.
        getPageData();
        FlowLayout flowLayout = root.findViewById(R.id.flow_layout);
        // A null label list leaves the flow layout empty. Otherwise each label becomes one chip
        // reading name(quantity), so a label Quick with quantity 3 shows Quick(3).
        if (null != appraiseLabel) {
            appraiseLabel.forEach(appraiseLabelInfo -> {
                RoundTextView roundTextView = new RoundTextView(mContext);
                RoundViewDelegate delegate = roundTextView.getDelegate();
                roundTextView.setGravity(Gravity.CENTER);
                roundTextView.setTextSize(11f);
                roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.bg_flow));
                delegate.setCornerRadius(11);
                // Padding is given in dp and converted to pixels: 10 dp on each side and 5 dp top
                // and bottom.
                int hPadding = DensityUtil.dip2px(mContext, 10);
                int vPadding = DensityUtil.dip2px(mContext, 5);
                roundTextView.setCompoundDrawablePadding(hPadding);
                roundTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
                roundTextView.setText(appraiseLabelInfo.labelName + "(" + appraiseLabelInfo.quantity + ")");
                flowLayout.addView(roundTextView);
            });

        }

        return root;
    }

    private void getPageData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        // One request fetches up to 50 reviews, and no later pages are asked for.
        params.put("numPerPage", 50);
        // The id is sent as text, so a shopId that was never set goes out as the string null.
        params.put("shopId", shopId + "");
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AppraiseInfo>>() {
                    }, StringUtils.toString(object));
                    // An unparseable response returns with no message and leaves the list unset.
                    if (null == result) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        dataList = (List<AppraiseInfo>) result.getData();
                        // The count beside the heading shows the response's total-page value in
                        // parentheses.
                        aq.id(R.id.tv_count).text("(" + result.getTotalPage() + ")");
                        buildList();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_praise_list, params, callback);
    }

    private void buildList() {
        // Each call builds a new adapter over the dataList just stored by the callback.
        BaseListAdapter<AppraiseInfo> adapter = new BaseListAdapter<AppraiseInfo>(mContext, dataList, R.layout.item_appraise) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AppraiseInfo> daList, AppraiseInfo item) {
                holder.setText(R.id.tv_title, item.shopName);
                holder.setText(R.id.tv_date, item.gmtCreate);
                holder.setText(R.id.tv_count1, item.attitudeScore + "");
                holder.setText(R.id.tv_count2, item.abilityScore + "");
                holder.setText(R.id.tv_count3, item.qualityScore + "");

                FlowLayout flowLayout = holder.getView(R.id.flow_layout);
                // Chips from an earlier bind are cleared first, because addView only appends and a
                // row view may be bound again for another review.
                flowLayout.removeAllViews();
                // One chip per service name, styled smaller than the label chips and in white on
                // the main colour.
                item.serviceName.forEach(name -> {
                    RoundTextView roundTextView = new RoundTextView(mContext);
                    RoundViewDelegate delegate = roundTextView.getDelegate();
                    roundTextView.setGravity(Gravity.CENTER);
                    roundTextView.setTextSize(9f);
                    roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.white));

                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setCornerRadius(10);

                    int hPadding = DensityUtil.dip2px(mContext, 10);
                    int vPadding = DensityUtil.dip2px(mContext, 5);
                    roundTextView.setCompoundDrawablePadding(hPadding);
                    roundTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
                    roundTextView.setText(name);
                    flowLayout.addView(roundTextView);
                });
            }
        };
        aq.id(R.id.list).adapter(adapter);
        // Sizing runs after the adapter is attached, so it covers the rows just bound.
        BaseActivity.setListViewHeightBasedOnChildren(aq.id(R.id.list).getListView());
    }
}
