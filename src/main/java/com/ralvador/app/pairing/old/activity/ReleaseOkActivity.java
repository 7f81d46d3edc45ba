/*
 * Shows a confirmation screen after a submission, with a paged list of recommendations loaded from
 * the server below it. The integer passed in the intent under "int" drives everything. Types 1 and
 * 10 call the require recommendation endpoint and render RequireInterestInfo rows; any other value
 * calls the server endpoint and renders ServerInterestInfo rows. Pull-to-refresh and load-more
 * only change the page field and call getPageData. Its callback hands the JSON to one of the two
 * build methods. Page 1 creates a fresh adapter, later pages append to it, and a page with fewer
 * than 10 rows turns load-more off.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReleaseOkActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {
    private NestedScrollView scrollView;
    private PullToRefreshLayout ptrlList;
    private RecyclerView recycleView;

    /**
     * Lists stored from the first page of each response; the item click handlers look up the
     * tapped position in them.
     */
    private List<RequireInterestInfo> requireInterestInfoList;
    private List<ServerInterestInfo> serverInterestInfoList;

    /**
     * Only one of these adapters is ever created for a given type, because getPageData and its
     * callback apply the same type rule when choosing a URL and a build method.
     */
    private RBaseAdapter<RequireInterestInfo> requireAdapter;
    private RBaseAdapter<ServerInterestInfo> serviceAdapter;

    /**
     * Read from the intent in init. 2 and 20 pick the wording of the tips, 1 and 10 pick require
     * data, and 1, 2 and 10 pick the target of the continue button.
     */
    private int type = 1;
    /**
     * 1-based page number sent as pageNum; reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int page = 1;

    @Override
    public void init() {
        setContentView(R.layout.activity_release_ok);
        setTitleValue("提交成功");
        // If getIntentFrom returns null here, unboxing into the int field throws a
        // NullPointerException.
        type = (Integer) getIntentFrom("int");

        // Types 2 and 20 put "需求" (requirement) into the success tip and "服务" (service) into the
        // interest line, and every other type swaps them. The interest wording therefore matches
        // the kind of list getPageData loads: type 2 gets server rows, type 1 gets require rows.
        aq.id(R.id.ok_tip).text(String.format(getString(R.string.ok_tip),
                type == 2 || type == 20 ? "需求" : "服务"));
        aq.id(R.id.ok_interest).text(String.format(getString(R.string.ok_interest),
                type == 2 || type == 20 ? "服务" : "需求"));
        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);

        recycleView = findViewById(R.id.recycle_view);
        // A grid with one column, so rows stack like a vertical list.
        recycleView.setLayoutManager(new GridLayoutManager(this, 1));

        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);

        // The first load uses the initial page value of 1.
        getPageData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_to_main) {
            IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
        } else if (v.getId() == R.id.btn_continue) {
            if (type == 2) {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
            } else if (type == 1) {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class);
            } else if (type == 10) {
                // Type 10 opens the same service form as type 1 but passes "0" as an extra.
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class, "0");
            }
            finish();
        }
    }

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

    /**
     * Sends pageNum and a fixed page size of 10. That size must stay in step with the "size < 10"
     * checks in both build methods, which treat a short page as the last one.
     */
    private void getPageData() {
        String url;
        if (type == 1 || type == 10) {
            url = Api.require_recommend;
        } else {
            url = Api.server_recommend;
        }

        Map<String, Object> map = new HashMap<>();

        map.put("pageNum", page);
        map.put("numPerPage", 10);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both finish calls run on every response, so whichever indicator started the
                // request is stopped, including when the request fails.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    // Reads type when the response arrives, applying the same rule that chose the
                    // URL, so the parser always matches the endpoint.
                    if (ReleaseOkActivity.this.type == 1 || ReleaseOkActivity.this.type == 10) {
                        buildRequireData(json);
                    } else {
                        buildServerData(json);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, map, callback);
    }

    /**
     * Parses the response as a BaseJSonResult wrapping a list of ServerInterestInfo. A null parse
     * returns without any message. The rows are used only when the result equals
     * ResultCode.SUCCESS and the succeed flag is true; otherwise the server's info text is shown.
     */
    private void buildServerData(JSONObject json) {
        String result = StringUtils.toString(json);
        BaseJSonResult<List<ServerInterestInfo>> jsonResult;
        jsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {}, result);
        if (jsonResult == null) {
            return;
        }
        if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
            List<ServerInterestInfo> include = jsonResult.getData();
            // The first page replaces the stored list and builds a new adapter, so rows shown by
            // an earlier load are dropped on refresh.
            if (page == 1) {
                serverInterestInfoList = include;
                serviceAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, include) {
                    @Override
                    protected void convert(BaseViewHolder viewHolder, ServerInterestInfo item) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) viewHolder.getView(R.id.img_item_interest), item.coverImage);

                        viewHolder.setText(R.id.tv_item_title, item.serviceName);//标题
                        viewHolder.getView(R.id.tv_item_medicine).setVisibility(item.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                        viewHolder.getView(R.id.tv_item_apparatus).setVisibility(item.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);

                        if (item.areaNames != null && item.areaNames.size() > 0) {
                            // With several areas the label is the first name, "...", and the total
                            // count, so ["A", "B", "C"] becomes "A...3". A single area shows just
                            // its name.
                            String area = item.areaNames.size() > 1 ? item.areaNames.get(0) + "..." + item.areaNames.size() : item.areaNames.get(0);
                            viewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                            viewHolder.setText(R.id.tv_item_area, area);//服务区域
                        } else {
                            viewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                        }

                        if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                            // A local string that shadows the activity's type field; it is built
                            // the same way as the area label.
                            String type = item.productDepartmentNames.size() > 1 ? item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size() : item.productDepartmentNames.get(0);
                            viewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                            viewHolder.setText(R.id.tv_item_type, type);//产品科室
                        } else {
                            viewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                        }

                        viewHolder.setText(R.id.tv_item_name, item.shopName);//商家名称
                        viewHolder.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                    }

                };
                // The tapped row opens ServerDetailActivity with that row's serviceId.
                serviceAdapter.setOnItemClickListener((adapter, view, position) -> {
                    ServerInterestInfo info = serverInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, info.serviceId);
                });
                setAdapter(recycleView, serviceAdapter, 1);

            } else {
                serviceAdapter.addData(include);
            }

            // Any page shorter than 10 rows is treated as the last one, so load-more and the
            // footer are switched off. A full page of exactly 10 keeps them on, so one more
            // request is needed to reach a short or empty page.
            if (include.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            } else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            showMsg(jsonResult.getInfo());
        }
    }

    /**
     * Same flow as buildServerData: parse, check the result code and succeed flag, then replace or
     * append. It uses RequireInterestInfo and the require row layout.
     */
    private void buildRequireData(JSONObject json) {
        String result = StringUtils.toString(json);
        BaseJSonResult<List<RequireInterestInfo>> jsonResult;
        jsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {}, result);
        if (jsonResult == null) {
            return;
        }
        if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
            List<RequireInterestInfo> include = jsonResult.getData();
            if (page == 1) {
                requireInterestInfoList = include;
                requireAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, include) {
                    @Override
                    protected void convert(BaseViewHolder viewHolder, RequireInterestInfo item) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) viewHolder.getView(R.id.img_item_interest), item.coverImage);

                        viewHolder.setText(R.id.tv_item_title, item.productName);//标题

                        // At most two attribute names are shown, and a third slot shows "···" when
                        // there are more. For ["x", "y", "z"] the slots read x, y, ···; for ["x"]
                        // only the first slot is visible.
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

                        // The first service category is shown, and the second slot shows "···"
                        // only when more categories exist.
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
                        // releaseTime is shown as received, followed by "发布" (released).
                        viewHolder.setText(R.id.tv_item_date, item.releaseTime + "发布");//发布时间
                    }
                };
                // The tapped row opens RequireListDetailActivity with that row's requirementId.
                requireAdapter.setOnItemClickListener((adapter, view, position) -> {
                    RequireInterestInfo info = requireInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
                });
                setAdapter(recycleView, requireAdapter, 1);

            } else {
                requireAdapter.addData(include);
            }

            // Same last-page rule as the server list: fewer than 10 rows disables load-more and
            // the footer.
            if (include.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            } else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            showMsg(jsonResult.getInfo());
        }
    }
}
