/*
 * Shows the user's collected requirements as a pull-to-refresh list that loads 10 items per page,
 * and lets the user cancel a collection from a row. onRefresh and onLoadMore set the page counter
 * and then call getPageData. The first page builds a new adapter over the returned list, and later
 * pages are appended to it. The page size decides whether load-more stays enabled. A cancel tap
 * calls collectRequirement, which starts the pull refresh again on success.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.RequireCollectInfo;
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

public class RequireCollectFragment extends BasePullFragment implements OnPullRefreshListener {
    private int page = 1;

    private RBaseAdapter<RequireCollectInfo> rBaseAdapter;
    private List<RequireCollectInfo> dataList;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more stays off until a response brings back a full page of 10.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return childView;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sends the page in the page field with a fixed size of 10. The page counter must already be
     * set by onRefresh or onLoadMore, because the callback reads it again to choose between
     * replacing and appending.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are finished and the dialog is dismissed on every reply, so a
                // failed request does not leave a spinner running.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<List<RequireCollectInfo>> result = ECJSon2BeanUtils
                            .toJsonListBaseJSonResult(new TypeToken<Collection<RequireCollectInfo>>() {
                            }, StringUtils.toString(json));
                    // When the JSON cannot be turned into a result, the callback returns without
                    // touching the list or the page counter.
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireCollectInfo> roots = result.getData();
                        // Page 1 replaces dataList and builds a new adapter, so a refresh never
                        // adds to the old rows.
                        if (page == 1) {
                            dataList = roots;
                            rBaseAdapter = new RBaseAdapter<RequireCollectInfo>(R.layout.item_require_collect, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, RequireCollectInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(
                                            (ImageView) helper.getView(R.id.img_item_interest),
                                            item.coverImage
                                    );
                                    helper.setText(R.id.tv_item_title, item.productName);
                                    // Up to two attribute names fill the first two slots, and the
                                    // third slot shows only a marker when there are more. For
                                    // example, 3 attributes show names 1 and 2 plus the marker; 1
                                    // attribute hides slots 2 and 3.
                                    if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                        int attributes_count = item.productAttributeNames.size();
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                        if (attributes_count > 1) {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                        } else {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                        if (attributes_count > 2) {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine3, "···");
                                        } else {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    // Only the first service category is shown by name; a second
                                    // slot shows the marker when there are two or more categories.
                                    if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                                        if (item.serviceCategoryNames.size() > 1) {
                                            helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_type, "···");
                                        } else {
                                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                    } else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    helper.setText(R.id.tv_item_name, item.manufactor);
                                    helper.setText(R.id.tv_item_manufactor, item.shopName);
                                    // The review time is shown with a fixed suffix appended.
                                    helper.setText(R.id.tv_item_date, item.reviewTime + "发布");
                                    // The cancel button sends this row's requirementId to
                                    // collectRequirement.
                                    helper.getView(R.id.tv_cancel).setOnClickListener(v -> {
                                        collectRequirement(item.requirementId);
                                    });
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Looks up the tapped record in dataList, the list the adapter was
                                // built over, and opens its detail screen with the requirementId.
                                RequireCollectInfo item = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, item.requirementId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            // Later pages are appended to the adapter's data instead of rebuilding
                            // the adapter.
                            rBaseAdapter.addData(roots);
                        }

                        // A page with fewer than 10 records is taken as the last one. For example,
                        // 7 records turn off load-more and the footer. Exactly 10 leaves load-more
                        // on, and it only turns off after a later page comes back short.
                        if (roots.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        // Undoes the increment done by onLoadMore so the same page is requested
                        // again; page 1 is never lowered to 0.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }

                } else {
                    // A null reply means the request failed; the page is rolled back in the same
                    // way as for a server error.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collection_require, params, callback);
    }

    /**
     * Sends the requirement id with collectStatus 1. On success it shows a fixed message and
     * starts the pull refresh again, so the list reloads from its first page.
     */
    private void collectRequirement(int requirementId) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("requirementId", requirementId);
        params.put("collectStatus", 1);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // A reply that cannot be parsed leaves the dialog dismissed and shows no
                    // message.
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("取消收藏");
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_requirement, params, callback);
    }

    @Override
    public void onRefresh() {
        // A refresh always starts from page 1, which makes getPageData build a new adapter.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The counter moves before the request is sent; the failure paths in getPageData move it
        // back.
        page++;
        getPageData();
    }
}
