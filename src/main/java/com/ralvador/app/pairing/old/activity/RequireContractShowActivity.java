/*
 * Shows a shop's requirements a page at a time from the require_list endpoint and returns the
 * requirementId of the tapped item as the activity result. onCreate reads the shop id, wires
 * refresh and load more, and loads page 1 at once. Each callback replaces the list and builds the
 * adapter with its click handler on page 1, or appends items on later pages. A tap puts the chosen
 * id into the launching intent and finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//选择需求签约
public class RequireContractShowActivity extends BasePullActivity implements OnPullRefreshListener {

    /**
     * A 1-based pageNum. onRefresh resets it to 1, and onLoadMore raises it before the request.
     */
    private int page = 1;
    /**
     * The list a tapped position is looked up in. Each page-1 response replaces it.
     */
    private List<RequireInterestInfo> requireInfoList;
    /**
     * Read from the "int" extra and sent as shopId with every page request.
     */
    private Integer shopId;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The same "int" key carries the chosen requirementId back, so the result overwrites this
        // value in the returned intent.
        shopId = (Integer) getIntentFrom("int");
        setTitleValue("需求选择");
        // The first page is requested directly while page is still 1, with no pull refresh.
        getPageData();
    }

    private void initView() {
        // Both actions go through getPageData, whose callback checks page to decide between
        // replacing the list and appending to it.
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
        // Page size is fixed at 10, matching the last-page check below. There is no keyword, and
        // the other filters are fixed at 0 and the sort at 1.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("shopId", shopId);
        params.put("numPerPage", 10);
        params.put("productCategory", 0);
        params.put("productId", 0);
        params.put("serviceTypeId", 0);
        params.put("sortValue", 1);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped whatever the outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }

                // The JSON is parsed into a result whose data is a collection of
                // RequireInterestInfo. A null result returns silently without a message.
                BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                }, StringUtils.toString(json));
                if (result == null) {
                    return;
                }

                // Items are used only when both the result code equals SUCCESS and the succeed
                // flag is true; otherwise the server's info text is shown.
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                    List<RequireInterestInfo> itemList = (List<RequireInterestInfo>) result.getData();
                    if (page == 1) {
                        requireInfoList = itemList;
                        // Rows use the item_require_interest layout, which this binding fills with
                        // no checkbox, since a tap picks a single item.
                        rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                            @Override
                            protected void convert(BaseViewHolder helper, RequireInterestInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                                helper.setText(R.id.tv_item_title, item.productName);
                                // Up to two attribute names are shown, and the third view shows
                                // "···" when there are more. For example, 2 names show both and
                                // hide the third view.
                                if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                    int size = item.productAttributeNames.size();
                                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                    if (size > 1) {
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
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
                                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                    helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                    helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                }
                                // Only the first service category is shown, with "···" in the type
                                // view when there are more.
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
                                helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                                helper.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
                            }
                        };
                        // The tapped position is used as an index into requireInfoList, the list
                        // this adapter was built over on page 1.
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                            RequireInterestInfo item = requireInfoList.get(position);
                            // The launching intent is reused, so its other extras return with the
                            // result.
                            Intent intent = getIntent();
                            intent.putExtra("int", item.requirementId);
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(itemList);
                    }

                    // Fewer than 10 items marks the last page and turns load more off; a full page
                    // keeps it on.
                    if (itemList.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        // The request runs asynchronously, and the list is filled later in the callback.
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, params, callback);
    }

}
