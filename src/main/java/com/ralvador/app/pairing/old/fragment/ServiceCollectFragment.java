/*
 * Lists collected services with paging, item clicks that open a detail screen, and a button that
 * removes each one from the collection. onRefresh and onLoadMore set page and call getPageData. A
 * page-1 response builds a new adapter, later pages append to it, and the size of each page
 * decides whether load-more stays on. Every failure path steps page back, so the next load-more
 * asks for the same page again. Removal goes through collect, whose success refreshes the list.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ServiceCollectInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceCollectFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * Page to request. It is 1 for a fresh list and higher for appended pages, and the rollbacks
     * in the callback keep it in step with what has loaded.
     */
    private int page = 1;
    private List<ServiceCollectInfo> dataList;
    private RBaseAdapter<ServiceCollectInfo> rBaseAdapter;
    private int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more starts off and is switched on only when a full page arrives.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both the refresh and the load-more indicators are ended up front, since either
                // one may have started this request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServiceCollectInfo>>() {
                    }, StringUtils.toString(object));
                    // An unparseable response returns without a message. A load-more page counter
                    // is stepped back so the same page is requested again.
                    if (null == result) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<ServiceCollectInfo> list = (List<ServiceCollectInfo>) result.getData();
                        // Page 1 replaces the data and builds a new adapter with its click
                        // handlers. Later pages only append to the existing adapter, so a
                        // load-more relies on an earlier page-1 load having succeeded.
                        if (page == 1) {
                            dataList = list;
                            rBaseAdapter = new RBaseAdapter<ServiceCollectInfo>(R.layout.item_server_collect, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, ServiceCollectInfo item) {
                                    //大图
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.serviceName);
                                    String str = "";
                                    // Area text is the first name plus a count when there are
                                    // several. For example, two areas starting with East give
                                    // East...2, one gives just the name, and none hides the view.
                                    if (item.areaNames != null && item.areaNames.size() > 0) {
                                        if (item.areaNames.size() > 1) {
                                            str = item.areaNames.get(0) + "..." + item.areaNames.size();
                                        } else {
                                            str = item.areaNames.get(0);
                                        }
                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, str);
                                    } else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    }
                                    // Departments follow the same rule, reusing str, which each
                                    // branch here reassigns before it is read.
                                    if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                                        if (item.productDepartmentNames.size() > 1) {
                                            str = item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size();
                                        } else {
                                            str = item.productDepartmentNames.get(0);
                                        }
                                        helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_type, str);
                                    } else {
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    helper.setText(R.id.tv_item_name, item.shopName);
                                    helper.setText(R.id.tv_item_count, item.serviceTimes + "");
                                    // The remove button calls collect with this row's service id.
                                    helper.getView(R.id.tv_cancel).setOnClickListener(view -> {
                                        collect(item.serviceId);
                                    });
                                }
                            };
                            // The clicked row is looked up by its position in dataList, and its
                            // service id opens ServerDetailActivity.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ServiceCollectInfo serverInfo = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, serverInfo.serviceId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // A page shorter than the 10 requested counts as the last one: 7 rows turn
                        // load-more off and call getFoot(false). Exactly 10 rows keep it on, and
                        // the next request decides.
                        if (list.size() < 10) {
                            //加载完毕
                            ptrlList.setCanLoadMore(false);//禁用上拉加载更多
                            getFoot(false);
                        } else {
                            //继续加载
                            ptrlList.setCanLoadMore(true);//启用上拉加载更多
                            getFoot(true);
                        }
                    } else {
                        // On a server error, a load-more page number is rolled back. If page 3
                        // fails, page returns to 2 and the next load-more asks for 3 again; page 1
                        // stays 1.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A missing response is rolled back the same way before the network message is
                    // shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collection_service, params, callback);
    }

    private void collect(int serviceId) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("serviceId", serviceId);
        // collectStatus 1 is sent with the service id; this is the request behind each row's
        // remove button.
        params.put("collectStatus", 1);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (null == result) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("取消收藏");
                        // The list reloads through the pull-to-refresh control so that it reflects
                        // the removal.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_service, params, callback);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and the callback undoes this if the page fails.
        page++;
        getPageData();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 1, so the callback rebuilds the adapter instead
        // of appending.
        page = 1;
        getPageData();
    }
}
