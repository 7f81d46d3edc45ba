/*
 * Shows a searchable, paged list of products for the user to choose from. Pull-to-refresh and
 * search reload from page 1, and load-more asks for the next page. getPageData sends the page, a
 * page size of 10 and the keywords, then either replaces the adapter (page 1) or appends to it.
 * The choose button on a row returns that ProductChooseInfo under the intent extra "info" with
 * RESULT_OK. Tapping the row itself opens ProductDetailActivity for its productId.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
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

/**
 * 产品选择
 */
public class ChooseProductActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {
    private PullToRefreshLayout ptrlList;
    private RecyclerView recycleView;
    private List<ProductChooseInfo> dataList;
    private RBaseAdapter<ProductChooseInfo> rBaseAdapter;
    /**
     * Page being requested, starting at 1; it is raised before a load-more request and lowered
     * again when that request fails.
     */
    private int page = 1;
    /**
     * Search keywords; null until the first search, and sent to the server as is.
     */
    private String keys;

    @Override
    public void init() {
        setContentView(R.layout.activity_list_product);
        setTitleValue("产品选择");
        recycleView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        // The first load goes through the refresh path, so it starts from page 1.
        ptrlList.autoRefresh();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recycleView.setLayoutManager(gridLayoutManager);

        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                // The new keywords take effect through the refresh that follows, whose onRefresh
                // resets page to 1.
                keys = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        aq.id(R.id.btn_service_release).clicked(this);
    }

    private void getPageData() {
        showProgressDialog();
        Map<String, Object> baeJSonParams = new HashMap<>();
        baeJSonParams.put("pageNum", page);
        baeJSonParams.put("numPerPage", 10);
        baeJSonParams.put("keyWords", keys);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both indicators are ended because the callback cannot tell whether a refresh or
                // a load-more started the request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult
                            baseJsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ProductChooseInfo>>() {
                    }, StringUtils.toString(object));

                    if (baseJsonResult == null) {
                        // A failed load-more rolls page back so the next attempt asks for the same
                        // page. For example, a failed request for page 3 leaves page at 2, while
                        // page 1 is never lowered.
                        if (page > 1) page--;
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
                        List<ProductChooseInfo> datas = (List<ProductChooseInfo>) baseJsonResult.getData();

                        // Page 1 builds a new adapter over the fresh list, which drops any rows
                        // from an earlier search or refresh.
                        if (page == 1) {
                            dataList = datas;
                            rBaseAdapter = new RBaseAdapter<ProductChooseInfo>(R.layout.item_choose_product, dataList) {

                                @Override
                                protected void convert(BaseViewHolder helper, ProductChooseInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.productName);
                                    helper.setText(R.id.tv_item_name, item.manufactor);
                                    helper.setText(R.id.tv_item_area, item.regNo);
                                    // The status label is visible only when reviewStatus is 0.
                                    helper.setGone(R.id.tv_item_status, item.reviewStatus != 0);
                                    helper.getView(R.id.tv_item_choose).setOnClickListener(v -> {
                                        Intent o = getIntent();
                                        o.putExtra("info", item);
                                        setResult(RESULT_OK, o);
                                        finish();
                                    });
                                }
                            };

                            // Tapping the row body only opens the product's detail page; choosing
                            // happens through the separate button.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ProductChooseInfo bean = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ProductDetailActivity.class, bean.productId);
                            });

                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(datas);
                        }
                        // A page shorter than 10 rows is taken as the last one. For example, 7
                        // rows turns load-more off, while exactly 10 allows another request even
                        // if that next page turns out empty.
                        if (datas.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(baseJsonResult.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().
                httpRequest(aq, Api.product_list_choose, baeJSonParams, ajaxCallback);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_service_release) {
            // Opens the release screen; nothing here reloads the list when it returns.
            IntentManager.getInstance().setIntentTo(mContext, ReleaseProductActivity.class);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page here is what makes both pull-to-refresh and search start again from the
        // first page.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request; the failure paths in getPageData lower it again.
        page = page + 1;
        getPageData();
    }
}
