/*
 * Loads one page of services for a shop from the server and shows them in a list, with an
 * empty-state view when nothing comes back. Work starts in onCreateView: getPageData shows a
 * progress dialog and posts the request. Its callback parses the reply, stores the services in
 * dataList and calls buildList, which binds the adapter and the click handler. Because the request
 * is built during view creation, setShopId and setClick must be called before the fragment's view
 * is created.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceListFragment extends BaseFragment {

    /**
     * Bound to the inflated root, so every view lookup in this fragment goes through it.
     */
    private AQuery aq;

    /**
     * Replaced by each successful response and read by both the adapter and the click handler, so
     * a row position indexes straight into it.
     */
    private List<ServerInterestInfo> dataList;

    private Integer shopId;

    /**
     * Defaults to true; when false, taps on rows do nothing.
     */
    private boolean isClick = true;

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_pa, null);
        aq = new AQuery(view);

        // A new request is sent each time the view is created.
        getPageData();

        return view;
    }

    private void getPageData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Only the first page of at most five services is requested; no later pages are ever
        // fetched.
        params.put("pageNum", 1);
        params.put("numPerPage", 5);
        params.put("productCategory", 0);
        params.put("serviceTypeId", 0);
        params.put("shopId", shopId);
        params.put("sortValue", 1);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any check, so the dialog closes on every outcome, including the
                // silent return below.
                dismissProgressDialog();

                // A null body means the request itself failed, so a generic HTTP message is shown.
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                    }, StringUtils.toString(json));
                    // If parsing fails there is no message, and the list stays as it was.
                    if (null == result) {
                        return;
                    }
                    // Both the result code and the succeed flag must hold; otherwise the server's
                    // info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        dataList = (List<ServerInterestInfo>) result.getData();
                        buildList();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_list, params, cb);
    }

    private void buildList() {

        // The empty view only toggles visibility; an adapter is still bound below even when the
        // list is empty.
        if (dataList == null || dataList.isEmpty()) {
            aq.id(R.id.la_empty).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_empty).visibility(View.GONE);
        }

        BaseListAdapter adapter = new BaseListAdapter<ServerInterestInfo>(mContext, dataList, R.layout.item_server_interest) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ServerInterestInfo> mList, ServerInterestInfo item) {
                // The divider shows only on the last row, e.g. with 3 items only at position 2.
                holder.isVisible(R.id.tv_line, position == dataList.size() - 1);
                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img_item_interest), item.coverImage);
                holder.setText(R.id.tv_item_title, item.serviceName);
                // Each tag appears only when the category names contain its fixed label string.
                holder.getView(R.id.tv_item_medicine).setVisibility(item.productCategoryNames.contains("\u836f\u54c1") ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_item_apparatus).setVisibility(item.productCategoryNames.contains("\u533b\u68b0") ? View.VISIBLE : View.GONE);
                // several areas show as "first...count"
                if (item.areaNames != null && item.areaNames.size() > 0) {
                    // For example ["A", "B", "C"] becomes "A...3", while ["A"] stays "A".
                    String area = item.areaNames.size() > 1 ? (item.areaNames.get(0) + "..." + item.areaNames.size()) : item.areaNames.get(0);
                    holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_area, area);
                } else {
                    holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                }
                if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                    // Departments use the same rule as areas: the first name plus the total count
                    // when there are several.
                    String depart = item.productDepartmentNames.size() > 1 ? (item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size()) : item.productDepartmentNames.get(0);
                    holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_type, depart);
                } else {
                    holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_item_name, item.shopName);
                holder.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                holder.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
            }
        };

        aq.id(R.id.list_view).adapter(adapter).itemClicked((parent, view, position, id) -> {
            if (isClick) {
                // The list has no header views, so the clicked position is the index into
                // dataList.
                ServerInterestInfo info = dataList.get(position);
                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, info.serviceId);
            }
        });
    }

}
