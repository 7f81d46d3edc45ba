/*
 * Lets the user pick one requirement from a paged list and returns it to the calling screen.
 * onCreate reads shopId from the intent. getPageData then requests the require list for that shop,
 * using fixed values for the other filters. The pull listener set in initView drives paging
 * through the page field. Each successful response either builds a new adapter (page 1) or appends
 * rows. Tapping a row sends its requirementId back as the activity result under "int" and closes
 * the screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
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

/**
 * 需求选择页面
 */
public class RequireChooseActivity extends BasePullActivity implements OnPullRefreshListener {
    /**
     * 1-based page sent as pageNum. Each failed load steps it back by one, never below 1, so the
     * next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Cast without unboxing, so a null extra stays null and is put into the request map as it is.
     */
    private Integer shopId;
    private List<RequireInterestInfo> requireInfoList;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before shopId is read, but no request is sent until getPageData below, so
        // the first request already carries shopId.
        initView();
        shopId = (Integer) getIntentFrom("int");
        setTitleValue("需求选择");
        getPageData();
    }

    private void initView() {
        // Refresh resets to page 1 and load-more advances the page; both then reload through
        // getPageData.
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
        Map<String, Object> map = new HashMap<>();

        map.put("pageNum", page);
        map.put("shopId", shopId);
        map.put("numPerPage", 10);
        // These filters are sent as 0, and sortValue as 1, on every request; only pageNum changes
        // between calls.
        map.put("productCategory", 0);
        map.put("productId", 0);
        map.put("serviceTypeId", 0);
        map.put("sortValue", 1);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    String result = StringUtils.toString(json);
                    BaseJSonResult<List<RequireInterestInfo>> jsonResult;
                    jsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {}, result);
                    if (jsonResult == null) {
                        // A response that cannot be parsed returns without a message but still
                        // undoes the load-more increment.
                        if (page > 1) page--;
                        return;
                    }
                    // Rows are used only when the result equals ResultCode.SUCCESS and the succeed
                    // flag is true.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        List<RequireInterestInfo> include = jsonResult.getData();
                        // Page 1 replaces the stored list and builds a new adapter; later pages
                        // are appended to the existing adapter.
                        if (page == 1) {
                            requireInfoList = include;
                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                                @Override
                                protected void convert(BaseViewHolder viewHolder, RequireInterestInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) viewHolder.getView(R.id.img_item_interest), item.coverImage);

                                    viewHolder.setText(R.id.tv_item_title, item.productName);//标题

                                    if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                        int size = item.productAttributeNames.size();
                                        viewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        viewHolder.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));

                                        if (size > 1) {
                                            viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            viewHolder.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                        } else {
                                            viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }

                                        if (size > 2) {
                                            viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                            viewHolder.setText(R.id.tv_item_medicine3, "···");
                                        } else {
                                            viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        viewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }

                                    if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                                        viewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        viewHolder.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));//服务类别
                                        if (item.serviceCategoryNames.size() > 1) {
                                            viewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            viewHolder.setText(R.id.tv_item_type, "···");
                                        } else {
                                            viewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                    } else {
                                        viewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        viewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }

                                    viewHolder.setText(R.id.tv_item_name, item.manufactor);//生产厂家
                                    viewHolder.setText(R.id.tv_item_manufactor, item.shopName);//商家
                                    viewHolder.setText(R.id.tv_item_date, item.releaseTime + "发布");//发布时间
                                    // Besides the fields shared with the require row layout, this
                                    // row also shows the browse count.
                                    viewHolder.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
                                }
                            };

                            // Reuses the launching intent as the result. putExtra replaces the
                            // shopId stored under "int" with the chosen requirementId, then
                            // RESULT_OK is set and the screen closes.
                            rBaseAdapter.setOnItemClickListener((adapter, view1, position) -> {
                                RequireInterestInfo info = requireInfoList.get(position);
                                Intent intent = getIntent();
                                intent.putExtra("int", info.requirementId);
                                setResult(RESULT_OK, intent);
                                finish();
                            });
                            // Installs the adapter with the single-column setting, as the other
                            // lists here do.
                            setAdapter(rBaseAdapter, 1);

                        } else {
                            rBaseAdapter.addData(include);
                        }

                        // Fewer than 10 rows marks the last page and turns load-more and the
                        // footer off; a full page of 10 leaves them on.
                        if (include.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A server-reported failure undoes the page increment and shows the
                        // server's info text.
                        if (page > 1) page--;
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    // A null JSON object counts as a network error; the page step is undone and a
                    // generic network message is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, map, callback);
    }
}
