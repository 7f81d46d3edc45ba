/*
 * Shows the products whose ids arrive in the "ids" extra as a list that cannot be edited, and
 * opens a product's detail screen when a row is tapped. onCreate reads the ids and starts a
 * refresh. onRefresh and onLoadMore set page and call getPageData. Its callback either builds a
 * new adapter for page 1 or appends later pages, then turns load more on or off according to the
 * page size.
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

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查看产品
 */
public class ChooseProductNewShowActivity extends BasePullActivity {

    /**
     * Page number counted from 1 and sent as pageNum; onRefresh resets it and onLoadMore increases
     * it before each fetch.
     */
    private int page = 1;
    private String signupProductIds;//产品IDS

    private RBaseAdapter<ProductChooseInfo> rBaseAdapter;
    private List<ProductChooseInfo> msgList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("相关产品");

        this.signupProductIds = (String) getIntentFrom("ids");


        ptrlList.autoRefresh();


    }


    private void initView() {
        ptrlList.setCanLoadMore(false);
        // Load more starts disabled and is turned on only after a page returns at least 10 rows.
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
        params.put("pageNum", page);
        params.put("productIds", signupProductIds);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<ProductChooseInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductChooseInfo>>() {
                    }, StringUtils.toString(object));
                    // A null parse result is dropped without a message; a failed result code or
                    // succeed flag shows the server's info text. In both cases the adapter is left
                    // as it was.
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                        return;
                    }

                    List<ProductChooseInfo> list = baseJSonResult.getData();

                    // Page 1 replaces the whole list with a new adapter, so a refresh discards
                    // rows loaded from later pages.
                    if (page == 1) {
                        msgList = list;
                        rBaseAdapter = new RBaseAdapter<ProductChooseInfo>(R.layout.listview_item16, msgList) {
                            @Override
                            protected void convert(BaseViewHolder holder, ProductChooseInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img), item.coverImage);
                                holder.setText(R.id.tv_name, item.productName);
                                holder.setText(R.id.tv_code, item.regNo);


                                holder.setText(R.id.tv_company, item.manufactor);


                            }


                        };
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {

                            // Opens ProductDetailActivity with the productId of the entry at the
                            // tapped position in list.
                            ProductChooseInfo item = list.get(position);

                            IntentManager.getInstance().setIntentTo(mContext, ProductDetailActivity.class, item.productId);

                        });

                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(list);
                    }

                    // Fewer than 10 rows marks the last page. Pages of 10, 10 and 4 rows keep load
                    // more on after the first two, then turn it off and switch the footer after
                    // the third. A page of exactly 10 rows keeps it on even when nothing follows,
                    // so the next load can return an empty page.
                    if (list.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.correlation_product_list, params, cb);
    }


}
