/*
 * Shows a list of services for one shop, fetched from the server when the view is created.
 * onCreateView binds an AQuery to the inflated layout and calls getPageData. getPageData posts
 * fixed paging and filter values plus the shop id. Its callback stores the parsed list in dataList
 * and calls buildList. buildList toggles the empty placeholder, binds each row through an
 * anonymous adapter, and wires item clicks to open the detail screen when clicks are enabled.
 */
package com.ralvador.app.pairing.fragment;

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
import com.ralvador.app.pairing.activity.ServerDetailActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.ServerInterestInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceListFragment extends BaseFragment {

    /**
     * Bound to the inflated root in onCreateView; every view lookup and the HTTP request go
     * through it, so it must be set before getPageData runs.
     */
    private AQuery aq;

    /**
     * Replaced by each successful response and read by both the adapter and the click handler, so
     * the two always see the same list.
     */
    private List<ServerInterestInfo> dataList;
    /**
     * When false, taps on rows do nothing; rows are still shown.
     */
    private boolean isClick = true;
    private Integer shopId;

    /**
     * Must be called before the view is created, because getPageData reads shopId while the
     * request parameters are built in onCreateView.
     */
    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_pa, null);
        aq = new AQuery(view);
        // The request is sent every time the view is created, so recreating the view fetches the
        // list again.
        getPageData();
        return view;
    }

    /**
     * Requests page 1 with 5 entries per page, category 0, service type 0, sort value 1 and the
     * current shopId; only these fixed values are sent.
     */
    private void getPageData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();

        map.put("pageNum", 1); //页码
        map.put("numPerPage", 5); //每页条数
        map.put("productCategory", 0); //产品分类
        map.put("serviceTypeId", 0); //服务类型id
        map.put("shopId", shopId); //机构id
        map.put("sortValue", 1); //排序值

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed before any branch, so it closes even when parsing yields
                // null and the method returns early.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>(){},
                            StringUtils.toString(json));
                    // A response that cannot be parsed is ignored silently and the list is left
                    // unbuilt.
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must pass; otherwise the server's
                    // info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        dataList = (List<ServerInterestInfo>) result.getData();
                        buildList();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body means no usable response, so a generic HTTP error message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://server.example/pairing/server/server-list", map, cb);
    }

    private void buildList() {
        // The placeholder is visible for a null or empty list, but the adapter is still attached
        // below.
        if (dataList == null || dataList.isEmpty()){
            aq.id(R.id.la_empty).visibility(View.VISIBLE);
        }else {
            aq.id(R.id.la_empty).visibility(View.GONE);
        }
        BaseListAdapter<ServerInterestInfo> adapter = new BaseListAdapter<ServerInterestInfo>(mContext, dataList, R.layout.item_server_interest) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ServerInterestInfo> dataList, ServerInterestInfo info) {
                // The divider is visible only on the last row; with 4 items, only position 3 shows
                // it.
                holder.isVisible(R.id.tv_line, position == ServiceListFragment.this.dataList.size()-1);
                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img_item_interest), info.coverImage);
                holder.setText(R.id.tv_item_title, info.serviceName);
                // Each category badge is shown only when the category names contain that exact
                // literal.
                holder.getView(R.id.tv_item_medicine).setVisibility(info.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_item_apparatus).setVisibility(info.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);

                if (info.areaNames != null && info.areaNames.size() > 0){
                    String area = "";
                    // With more than one area, the text is the first name plus the count; for
                    // ["A","B","C"] it becomes "A...3".
                    if (info.areaNames.size() > 1) {
                        area = info.areaNames.get(0) + "..." + info.areaNames.size();
                    } else {
                        area = info.areaNames.get(0);
                    }
                    holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_area, area);
                }else {
                    holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                }


                // Departments use the same rule as areas: the first name alone for one entry, the
                // first name plus "..." plus the count for several, and the view is hidden when
                // there are none.
                if (info.productDepartmentNames != null && info.productDepartmentNames.size() > 0){
                    String type = "";
                    if (info.productDepartmentNames.size() > 1) {
                        type = info.productDepartmentNames.get(0) + "..." + info.productDepartmentNames.size();
                    } else {
                        type = info.productDepartmentNames.get(0);
                    }
                    holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_type, type);
                }else {
                    holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_item_name, info.shopName);
                holder.setText(R.id.tv_item_count, String.valueOf(info.serviceTimes));

            }
        };

        // No header is added to this list, so the clicked position indexes dataList directly.
        aq.id(R.id.list_view).adapter(adapter).itemClicked((parentView, view, position, id) -> {
            if (isClick){
                ServerInterestInfo info = dataList.get(position);
                // Passes the tapped row's serviceId to the detail activity.
                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, info.serviceId);
            }
        });
    }
}
