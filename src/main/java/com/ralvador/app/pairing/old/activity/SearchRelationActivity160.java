/*
 * Lets the user pick one questionnaire to link, set how many copies must be filled in, and return
 * it to the caller. The caller starts this screen for a result and passes signupProductIds, which
 * each page request sends along with the search box text. Paging and filling the list are handed
 * to HttpObserver together with page, rvList and the adapter; this class only moves page and
 * supplies the records. The choose button on a row asks for a positive whole number, stores it on
 * the item and finishes with the item under "data".
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

public class SearchRelationActivity160 extends BaseActivity {


    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.et_search)
    EditText etSearch;
    private int page = 1;
    private BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> baseQuickAdapter;
    private String signupProductIds;

    /**
     * The ids go into the "signupProductIds" extra, and the result comes back through the caller's
     * onActivityResult with requestCode.
     */
    public static void start(Activity activity, String signupProductIds, int requestCode) {
        Intent intent = new Intent(activity, SearchRelationActivity160.class);
        intent.putExtra("signupProductIds", signupProductIds);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        setTitle("选择关联问卷");
        signupProductIds = getIntent().getStringExtra("signupProductIds");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(R.layout.layout_search_relation_item) {
            @Override
            protected void convert(BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item) {
                helper.setText(R.id.tv_title, item.getProjectTitle());
            }
        };

        // Only the tv_choose child triggers the listener; taps elsewhere on a row do nothing.
        baseQuickAdapter.addChildClickViewIds(R.id.tv_choose);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                OrderQuestionnaireRequiredListDTO item = baseQuickAdapter.getItem(position);
                DisplayUtil.showEditCommonDialog(SearchRelationActivity160.this, "要求填写的份数", "请输入正整数", "取消", "确定", 2, new CallBack<String>() {
                    @Override
                    public void onCallBack(String s) {
                        // For example, "3" sets the required quantity to 3 and returns; "0" or
                        // "-1" only show the hint. Text that is not an integer, such as "abc" or
                        // an empty entry, lands in the catch and shows the same hint.
                        try {
                            int i = Integer.parseInt(s);
                            if (i <= 0) {
                                ToastUtils.show("请输入正整数");
                                return;
                            }
                            item.setRequiredQuantity(i);
                            Intent intent = new Intent();
                            // The item carries its new required quantity, and the caller reads it
                            // back from "data".
                            intent.putExtra("data", item);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (NumberFormatException e) {
                            ToastUtils.show("请输入正整数");
                        }
                    }
                });
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            // Pull refresh and load-more run without the loading dialog; only loadData shows it.
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // Any full reload, including a new search, resets to page 1 first.
        page = 1;
        requestData(true);
    }

    private void requestData(boolean showLoading) {
        // The current box text is sent with every page, so editing it between pages changes the
        // filter for the later pages.
        String s = etSearch.getText().toString();
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .getRelationResearchList(page, 20, signupProductIds, s)

                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<OrderQuestionnaireRequiredListDTO>>(showLoading, page, rvList, baseQuickAdapter) {

                    @Override
                    public List getList(Root<ListRoot<OrderQuestionnaireRequiredListDTO>> response) throws Exception {
                        // Gives HttpObserver only the records inside the paged response.
                        return response.getData().getRecords();
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_search_relation;
    }

    @OnClick(R.id.tv_search)
    public void onClick() {
        // An empty search box is ignored, so clearing the text and tapping search does not reload
        // the full list.
        if (TextUtils.isEmpty(etSearch.getText().toString())) {
            return;
        }

        loadData();

    }
}
