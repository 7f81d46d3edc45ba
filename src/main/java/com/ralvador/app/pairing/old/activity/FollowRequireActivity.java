/*
 * Shows a paged, pull-to-refresh list of followed shops together with each shop's newest
 * requirement, fetched ten rows per request from Api.provider_follow. onCreate installs the pull
 * listener and loads the first page. Refresh resets the page counter to 1 and load-more increments
 * it, and both go through getPageData. A page-1 response replaces the list and builds a new
 * adapter, later pages are appended, and a page shorter than ten rows switches load-more off.
 * Tapping a row opens the shop, and the row's cancel button posts an unfollow to Api.collect_shop
 * and then calls autoRefresh on the pull view.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.RequireInfo;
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
 * @title 关注求购
 */
public class FollowRequireActivity extends BasePullActivity {

    /**
     * 1-based number of the page to request next. The pull listener changes it before calling
     * getPageData, and the list callback steps it back after a failed load-more.
     */
    private int page = 1;
    /**
     * The list handed to the adapter on page 1. The item-click handler indexes it by adapter
     * position.
     */
    private List<RequireInfo> requireInfoList;
    private RBaseAdapter<RequireInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("我的关注");
        // page is still 1 here, so the callback takes the page-1 branch and creates rBaseAdapter.
        // The later-page branch calls addData on that adapter and depends on it already existing.
        getPageData();
    }

    private void initView() {
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to 1 makes the callback rebuild the adapter instead of appending.
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request goes out. If the request fails, the callback
                // decrements it so the next load-more asks for the same page again.
                page++;
                getPageData();
            }
        });
    }

    private void getPageData() {
        // Captures the page at send time, so the callback judges the response by the page it asked
        // for, even if a refresh or another load-more has since changed page.
        final int requestPage = page;
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", requestPage);
        // The page size of 10 matches the "< 10" last-page check in the callback.
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both finish calls run on every response, so whichever indicator is showing
                // stops, error paths included.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<RequireInfo>> result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInfo>>() {
                    }, StringUtils.toString(object));
                    // An unparseable body returns here with no message and no page rollback.
                    if (result == null) return;
                    // Both the result code and the succeed flag must indicate success. Otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInfo> resultItems = result.getData();
                        if (requestPage == 1) {
                            requireInfoList = resultItems;
                            // Binds one followed shop per row: shop header and counters, release
                            // date, the newest requirement's product block, and the cancel button.
                            rBaseAdapter = new RBaseAdapter<RequireInfo>(R.layout.item_require, requireInfoList) {
                                @Override
                                protected void convert(BaseViewHolder helper, RequireInfo info) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_shop), info.coverImage);
                                    helper.setText(R.id.tv_shop_name, info.shopName);
                                    helper.setText(R.id.tv_shop_area, info.provinceName + "·" + info.cityName);
                                    // A null, zero or negative runTime shows an empty text instead
                                    // of "null" or "0".
                                    if (info.runTime != null && info.runTime > 0) {
                                        helper.setText(R.id.tv_run_time, info.runTime + "");
                                    } else {
                                        helper.setText(R.id.tv_run_time, "");
                                    }
                                    // Appending "" turns each count into text, so setText gets a
                                    // string rather than an int.
                                    helper.setText(R.id.tv_count_requirement, info.requirementTimes + "");
                                    helper.setText(R.id.tv_count_signup, info.signupTimes + "");
                                    helper.setText(R.id.tv_count_service, info.serviceTimes + "");
                                    helper.setText(R.id.tv_count_accept, info.acceptTimes + "");
                                    String releaseTime = info.releaseTime;
                                    // A null or empty release time shows the "no requirement
                                    // published yet" placeholder instead of a date.
                                    if (StringUtils.isEmpty(releaseTime)) {
                                        helper.setText(R.id.tv_item_date, "暂未发布需求");
                                    } else {
                                        // Keeps only the part before the first "T", so a value
                                        // shaped like "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd"
                                        // before the suffix.
                                        if (info.releaseTime.contains("T")) {
                                            releaseTime = info.releaseTime.split("T")[0];
                                        }
                                        helper.setText(R.id.tv_item_date, releaseTime + "发布需求");

                                    }

                                    // With no productId the whole product block is hidden.
                                    // Otherwise it is shown and filled.
                                    if (info.newestRequirementVo.productId == null) {
                                        helper.setGone(R.id.la_product,true);
                                    } else {
                                        helper.setGone(R.id.la_product,false);
                                        ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), info.newestRequirementVo.coverImage);
                                        helper.setText(R.id.tv_item_title, info.newestRequirementVo.productName);
                                        // Up to two attribute names are shown, and a third slot
                                        // shows "···" when more exist. For example, size 3 shows
                                        // names 0 and 1 plus "···", and size 1 shows name 0 with
                                        // slots 2 and 3 hidden.
                                        if (info.newestRequirementVo.productAttributeNames != null && info.newestRequirementVo.productAttributeNames.size() > 0) {
                                            int size = info.newestRequirementVo.productAttributeNames.size();
                                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine1, info.newestRequirementVo.productAttributeNames.get(0));
                                            if (size > 1) {
                                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_item_medicine2, info.newestRequirementVo.productAttributeNames.get(1));
                                            } else {
                                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                            }
                                            if (size > 2) {
                                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_item_medicine3, "···");
                                            } else {
                                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);

                                            }
                                        } else {
                                            // Rows are recycled, so each slot is set visible or
                                            // gone explicitly. That keeps a previous row's
                                            // attributes from showing through.
                                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                        // Shows the first service category, plus a "···" marker
                                        // when there is more than one.
                                        if (info.newestRequirementVo.serviceCategoryNames != null && info.newestRequirementVo.serviceCategoryNames.size() > 0) {
                                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_area, info.newestRequirementVo.serviceCategoryNames.get(0));
                                            if (info.newestRequirementVo.serviceCategoryNames.size() > 1) {
                                                helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_item_type,"···");
                                            } else {
                                                helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                            }
                                        } else {
                                            helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                        helper.setText(R.id.tv_item_name, info.newestRequirementVo.manufactor);
                                    }
                                    //取消关注
                                    helper.getView(R.id.tv_cancel).setOnClickListener(view -> collectArticles(info.shopId));

                                }
                            };
                            // Opens the shop for the tapped row. A null requirementId is sent as
                            // 0.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                RequireInfo info = requireInfoList.get(position);
                                IntentInfo intentInfo = new IntentInfo(info.shopId, info.requirementId == null ? 0 : info.requirementId);
                                IntentManager.getInstance().setIntentToShop(mContext, intentInfo);
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            // Later pages are appended to the existing adapter instead of
                            // rebuilding it.
                            rBaseAdapter.addData(resultItems);
                        }

                        // Fewer than ten rows marks the last page. For example, 7 rows turns
                        // load-more off, while exactly 10 leaves it on, and an empty following
                        // page then turns it off.
                        if (resultItems.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Rolls back only for a load-more, and only if page has not moved since
                        // this request was sent. For example, page goes from 2 to 3, request 3
                        // fails, page returns to 2, and the next load-more asks for 3 again.
                        if (requestPage > 1 && page == requestPage) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null object is treated as a network failure, with the same rollback and a
                    // generic message.
                    if (requestPage > 1 && page == requestPage) page--;
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.provider_follow, params, ajaxCallback);
    }

    //取消关注
    private void collectArticles(int shopId) {
        // The dialog is dismissed first in the callback, so it closes on every outcome.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        // Marks the shop with collectStatus 1, the value this unfollow action sends to
        // Api.collect_shop.
        params.put("collectStatus", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("取消关注");
                        // The row is not removed locally. The list changes only through
                        // autoRefresh on the pull view.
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
