/*
 * Lets the user search for a questionnaire to link and returns the chosen one to the caller.
 * initViews reads the launch extras and builds an adapter whose rows show name, status, form type,
 * vendor and product. loadData and the swipe list's refresh, load-more and retry callbacks all
 * lead to requestData, which shares the page field and reads both search boxes on every call.
 * Tapping choose opens a RelationDialog, and confirming it returns that row as the "data" extra
 * with RESULT_OK and closes the screen.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.dialog.RelationDialog;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 调研-选择关联问卷
 */
public class SearchRelationActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.et_factory)
    EditText etFactory;

    /**
     * Backs the list; requestData hands it to HttpObserver with the page and list view, and the
     * choose handler reads rows from it by position.
     */
    private BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> baseQuickAdapter;
    /**
     * One-based page number shared by every request; loadData and refresh reset it to 1, and
     * load-more increments it before fetching.
     */
    private int page = 1;
    /**
     * A nonzero agreementId or orderId selects the list endpoint in requestData; both read as 0
     * when the extra is absent.
     */
    private int agreementId;
    private int orderId;
    private String signupProductIds;

    /**
     * Starts the screen for a result that the caller matches by requestCode; 0 for either id means
     * unset.
     */
    public static void start(Activity activity, String signupProductIds, int requestCode, int agreementId, int orderId) {
        Intent intent = new Intent(activity, SearchRelationActivity.class);
        intent.putExtra("signupProductIds", signupProductIds);
        intent.putExtra("agreementId", agreementId);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getResId() {
        return R.layout.activity_search_relation;
    }

    @Override
    protected void initViews() {
        setTitle("选择关联问卷");
        agreementId = getIntent().getIntExtra("agreementId", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        signupProductIds = getIntent().getStringExtra("signupProductIds");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(R.layout.layout_search_relation_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item) {
                helper.setText(R.id.tv_title, item.getQuestionnaireName());
                // Only status 1 can be chosen; for any other status the choose button is hidden,
                // so the child-click handler cannot fire for that row.
                helper.setVisible(R.id.tv_choose, item.getQuestionnaireStatus() == 1);

                // Status 1 reads as collecting, 0 as stopped and -1 as unpublished; any other
                // value sets no text here.
                switch (item.getQuestionnaireStatus()) {
                    case 1:
                        helper.setText(R.id.tv_status, "采集中");
                        break;
                    case 0:
                        helper.setText(R.id.tv_status, "已停止");
                        break;
                    case -1:
                        helper.setText(R.id.tv_status, "未发布");
                        break;
                }
                // Status 1 is shown in blue, and every other status, unknown ones included, in
                // red.
                helper.setTextColor(R.id.tv_status, Color.parseColor(item.getQuestionnaireStatus() == 1 ? "#406cf5" : "#F64545"));

                // An authType of 0 labels the form self-built; any other value labels it as taken
                // on.
                helper.setText(R.id.tv_type, "类型：" + (0 == item.getAuthType() ? "自建" : "承接") + "表单");
                helper.setText(R.id.tv_factory, "厂家：" + (TextUtils.isEmpty(item.getQuestionnaireEnterprise()) ? "暂无" : item.getQuestionnaireEnterprise()));
                helper.setText(R.id.tv_company, "产品：" + (TextUtils.isEmpty(item.getProductName()) ? "暂无" : item.getProductName()));
            }
        };

        // Child clicks reach the listener only for registered ids, so without this the choose
        // button does nothing.
        baseQuickAdapter.addChildClickViewIds(R.id.tv_choose);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                OrderQuestionnaireRequiredListDTO item = baseQuickAdapter.getItem(position);
                RelationDialog relationDialog = new RelationDialog(SearchRelationActivity.this, item);
                relationDialog.setOnConfirmRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The caller reads this object back through getSerializableExtra under the
                        // key "data".
                        intent.putExtra("data", item);
                        // SetUpRelationActivity accepts the result only
                        // with this code and request code 100.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                relationDialog.show();
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; with 20 per page, the third load-more asks
                // for page 4, records 61 to 80.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // A retry restarts from page 1 with the first-load flag rather than repeating the
                // failed page.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // Resets paging and passes true, whereas the refresh and load-more callbacks pass false.
        page = 1;
        requestData(true);
    }

    private void requestData(boolean isRefresh) {
        // Both filters are read from the text boxes on every call, load-more included, so each
        // page uses whatever the boxes hold at that moment.
        String keywords = etSearch.getText().toString();
        String vendor = etFactory.getText().toString();
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);

        Observable<Root<ListRoot<OrderQuestionnaireRequiredListDTO>>> relationResearchList;
        // agreementId wins: with agreementId 5 and orderId 9 the agreement request is sent and
        // orderId is ignored, and only when both are 0 is the id-less variant used. Each request
        // asks for 20 records.
        if (agreementId != 0) {
            relationResearchList = httpService.getRelationResearchList2(page, 20, signupProductIds, keywords, vendor,
                    agreementId);
        } else if (orderId != 0) {
            relationResearchList = httpService.getRelationResearchList3(page, 20, signupProductIds, keywords, vendor,
                    orderId);
        } else {
            relationResearchList = httpService.getRelationResearchList2(page, 20, signupProductIds, keywords, vendor);
        }

        relationResearchList
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<OrderQuestionnaireRequiredListDTO>>(isRefresh, page, rvList,
                        baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<OrderQuestionnaireRequiredListDTO>> data)
                            throws Exception {
                        return data.getData().getRecords();
                    }
                });
    }

    /**
     * Reloads only when the keyword box has text; a vendor entry alone does not trigger a search
     * from this button.
     */
    @OnClick({R.id.tv_search})
    public void onClick() {
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            loadData();
        }
    }
}
