/*
 * Shows a paged, pull-to-refresh list of followed service shops, fetched ten rows per request from
 * Api.follow_service. onCreate installs the pull listener and loads page 1. Refresh resets the
 * page counter to 1 and load-more increments it, and both go through getPageData. A page-1
 * response builds a new adapter, later pages are appended, and fewer than ten rows switches
 * load-more off. The list callback reads the page field when the response arrives rather than a
 * saved copy. The row's cancel button posts an unfollow to Api.collect_shop and, on success, calls
 * autoRefresh without showing a message.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ServiceFollowInfo;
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

/**
 * @title 服务关注
 */
public class FollowServiceActivity extends BasePullActivity {


    /**
     * 1-based page counter shared by the pull listener, the request parameters and the callback.
     * The callback rolls it back on failure.
     */
    private int page = 1;
    private List<ServiceFollowInfo> followInfoList;
    private RBaseAdapter<ServiceFollowInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("我的关注");
        getPageData();
    }

    private void initView() {
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        // page is read here when the request is built. The callback reads page again when the
        // response arrives, so its branch follows the field's value at that moment.
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<ServiceFollowInfo>> result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServiceFollowInfo>>() {
                    }, StringUtils.toString(object));
                    // Unlike a failed page in the other activity's unparseable case, this path
                    // rolls back a load-more page before returning, without a message.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<ServiceFollowInfo> resultItems = result.getData();
                        // Page 1 replaces the list and creates a fresh adapter bound to it, which
                        // the item-click handler then indexes by position.
                        if (page == 1) {
                            followInfoList = resultItems;
                            rBaseAdapter = new RBaseAdapter<ServiceFollowInfo>(R.layout.item_shop, followInfoList) {
                                @Override
                                protected void convert(BaseViewHolder helper, ServiceFollowInfo info) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_shop), info.coverImage);
                                    helper.setText(R.id.tv_shop_name, info.shopName);
                                    helper.setText(R.id.tv_shop_area, info.provinceName + "·" + info.cityName);
                                    // A null, zero or negative runTime shows an empty text.
                                    if (info.runTime != null && info.runTime > 0) {
                                        helper.setText(R.id.tv_run_time, info.runTime + "");
                                    } else {
                                        helper.setText(R.id.tv_run_time, "");
                                    }
                                    // The item_shop counter slots are reused. The requirement slot
                                    // shows serviceTimes, the service slot shows praiseRate with
                                    // "%" appended (for example 98 becomes "98%"), and the accept
                                    // slot shows shopScore.
                                    helper.setText(R.id.tv_count_requirement, info.serviceTimes + "");
                                    helper.setText(R.id.tv_count_signup, info.signupTimes + "");
                                    helper.setText(R.id.tv_count_service, info.praiseRate + "%");
                                    helper.setText(R.id.tv_count_accept, info.shopScore + "");
                                    //取消关注
                                    helper.getView(R.id.tv_cancel).setOnClickListener(view -> collectArticles(info.shopId));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ServiceFollowInfo info = followInfoList.get(position);
                                // Opens the shop by shopId alone, with no requirement id.
                                IntentManager.getInstance().setIntentToShop(mContext, info.shopId);
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(resultItems);
                        }
                        // Fewer than ten rows marks the last page and switches load-more off. A
                        // full page of ten keeps it on.
                        if (resultItems.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A failed load-more steps page back, for example from 3 to 2, so the next
                        // load-more requests page 3 again. Page 1 is never decremented.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null response is handled as a network failure, with the same rollback and
                    // a generic message.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.follow_service, params, ajaxCallback);
    }

    //取消关注
    private void collectArticles(int shopId) {
        // The dialog is dismissed first in the callback, so it closes on every outcome, including
        // an unparseable body.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("collectStatus", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // No local row removal. The list changes only through autoRefresh on the
                        // pull view.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_shop, params, ajaxCallback);
    }
}
