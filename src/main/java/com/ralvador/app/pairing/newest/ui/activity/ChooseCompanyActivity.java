/*
 * Lets the user pick one requester from a searchable, paged list and returns that pick to the
 * caller. The launch type decides the mode. Type 6 shows enterprise records with an add button.
 * Any other value shows agreement records and hides the add button. initViews reads the type once
 * and builds only the matching adapter, and requestData and the confirm handler branch on the same
 * value. Refresh, load-more, search edits and the add dialog's callback all lead into requestData.
 * Confirm hands the single checked row back through setResult.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ChooseCompanyEntity;
import com.ralvador.app.pairing.newest.widget.dialog.AddCompanyDialog;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.io.Serializable;
import java.util.List;

public class ChooseCompanyActivity extends BaseActivity {

    /**
     * Intent extra key for the list mode; 6 selects the enterprise list, and any other value
     * selects the agreement list, including the default 0 when the extra is absent.
     */
    private static final String KEY_TYPE = "type";
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.tv_add)
    TextView tv_add;
    /**
     * Page number sent with each request, 20 rows per page; it is reset to 1 on refresh, search
     * and reload, and incremented before each load-more.
     */
    private int page = 1;
    /**
     * Adapter for type 6 only; it is never created in the other mode, so any use of it must sit
     * behind a type == 6 check.
     */
    private BaseQuickAdapter<ChooseCompanyEntity, BaseViewHolder> baseQuickAdapter;
    /**
     * Adapter for every type other than 6; it is never created when type is 6.
     */
    private BaseQuickAdapter<AdmitChooseInfo, BaseViewHolder> baseQuickAdapter2;
    private int type;

    /**
     * Opens the screen for a result with request code 100; the caller finds the pick under "data"
     * for type 6 and under "agreement" otherwise.
     */
    public static void start(Activity context, int type) {
        Intent intent = new Intent(context, ChooseCompanyActivity.class);
        intent.putExtra(KEY_TYPE, type);
        context.startActivityForResult(intent, 100);
    }

    @Override
    public int getResId() {
        return R.layout.activity_choose_company;
    }

    @Override
    protected void initViews() {
        setTitle("选择需求方");
        // Must be read before the adapter choice below and before any request, since both branch
        // on it.
        type = getIntent().getIntExtra(KEY_TYPE, 0);

        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));

        if (type == 6) {
            initDaiJianAdapter();
        } else {
            // Outside type 6 the add button is hidden, so the tv_add branch of onClick cannot be
            // reached in that mode.
            tv_add.setVisibility(View.GONE);
            initLiuChengAdapter();
        }
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page without the loading dialog.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, so the call fetches the next 20 rows.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // A retry after a failed load goes through loadData, which resets to page 1 and
                // shows the dialog.
                loadData();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including clearing the box, reruns the search from page 1 with the
                // current text; there is no delay, so typing a word sends one request per
                // character.
                loadData();
            }
        });
    }

    private void initLiuChengAdapter() {
        // Binds agreement rows: it shows the person and party-type sections and fills shop name,
        // tax ID and corporation name from the requirement fields.
        baseQuickAdapter2 = new BaseQuickAdapter<AdmitChooseInfo, BaseViewHolder>(R.layout.item_company_choose) {

            @Override
            protected void convert(BaseViewHolder helper, AdmitChooseInfo entity) {
                helper.setVisible(R.id.ll_person, true);
                helper.setVisible(R.id.ll_zhuti_type, true);
                helper.setText(R.id.tv_title, entity.requirementShopName);
                helper.setText(R.id.tv_product, entity.requirementTaxIdNumber);
                helper.setText(R.id.tv_person, entity.requirementCorporationName);
                // Enterprise type codes 1 to 6 map to fixed labels; any other code sets no text on
                // the label.
                switch (entity.requirementEnterpriseType) {
                    case 1:
                        helper.setText(R.id.tv_type_name, "个体独资企业");
                        break;
                    case 2:
                        helper.setText(R.id.tv_type_name, "个体工商户");
                        break;
                    case 3:
                        helper.setText(R.id.tv_type_name, "有限公司");
                        break;
                    case 4:
                        helper.setText(R.id.tv_type_name, "股份有限公司");
                        break;
                    case 5:
                        helper.setText(R.id.tv_type_name, "外资/中外合资企业");
                        break;
                    case 6:
                        helper.setText(R.id.tv_type_name, "其他");
                        break;

                }


                switch (entity.requirementUserType) {// 1: 综合服务商（CBO）, 2: 药械上市许可持有人（MAH）
                    case 1:
                        helper.setText(R.id.tv_zhuti_type, "综合服务商（CBO）");
                        break;
                    case 2:
                        helper.setText(R.id.tv_zhuti_type, "药械上市许可持有人（MAH）");
                        break;
                }

                // The choice marker uses the view's selected state; setting it from isCheck on
                // every bind keeps recycled rows in step with the data.
                helper.getView(R.id.cb_choose).setSelected(entity.isCheck() ? true : false);

            }
        };
        baseQuickAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Single choice: every row is cleared first, then only the tapped row is checked,
                // and a full refresh redraws both the old and the new marker. For example, tapping
                // row 3 while row 1 is checked leaves only row 3 checked.
                for (AdmitChooseInfo entity : baseQuickAdapter2.getData()) {
                    entity.setCheck(false);
                }
                AdmitChooseInfo item = baseQuickAdapter2.getItem(position);
                item.setCheck(true);
                baseQuickAdapter2.notifyDataSetChanged();
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter2);

    }

    private void initDaiJianAdapter() {
        // Binds enterprise rows with name, tax ID and enterprise type; the person and party-type
        // sections are not touched here.
        baseQuickAdapter = new BaseQuickAdapter<ChooseCompanyEntity, BaseViewHolder>(R.layout.item_company_choose) {
            @Override
            protected void convert(BaseViewHolder helper, ChooseCompanyEntity entity) {
                helper.setText(R.id.tv_title, entity.getEnterpriseName());
                helper.setText(R.id.tv_product, entity.getTaxIdNumber());

                switch (entity.getEnterpriseType()) {
                    case 1:
                        helper.setText(R.id.tv_type_name, "个体独资企业");
                        break;
                    case 2:
                        helper.setText(R.id.tv_type_name, "个体工商户");
                        break;
                    case 3:
                        helper.setText(R.id.tv_type_name, "有限公司");
                        break;
                    case 4:
                        helper.setText(R.id.tv_type_name, "股份有限公司");
                        break;
                    case 5:
                        helper.setText(R.id.tv_type_name, "外资/中外合资企业");
                        break;
                    case 6:
                        helper.setText(R.id.tv_type_name, "其他");
                        break;

                }


                helper.getView(R.id.cb_choose).setSelected(entity.isCheck() ? true : false);

            }
        };
        // Same single-choice rule as the agreement list.
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                for (ChooseCompanyEntity entity : baseQuickAdapter.getData()) {
                    entity.setCheck(false);
                }
                ChooseCompanyEntity item = baseQuickAdapter.getItem(position);
                item.setCheck(true);
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);

    }

    @Override
    protected void loadData() {
        // The initial load, retry, search and post-add reload all restart at page 1 with the
        // loading dialog.
        page = 1;
        requestData(true);
    }

    private void requestData(boolean isShowDialog) {
        // The current search text goes with every request, so load-more pages stay filtered by the
        // same keyword.
        String keyword = etSearch.getText().toString();
        if (type == 6) {
            // Enterprise list with page, page size 20 and keyword. The observer is given the page,
            // the list view and the adapter, and getList pulls the records out of the paged
            // wrapper.
            RetrofitManager.getInstance().create(HttpService.class)
                    .getEnterpriseList(page, 20, keyword).compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<ChooseCompanyEntity>>(isShowDialog, page, rvList, baseQuickAdapter) {
                        @Override
                        public List getList(Root<ListRoot<ChooseCompanyEntity>> root) throws Exception {
                            return root.getData().getRecords();
                        }
                    });
        } else {
            // Agreement list with the same paging and keyword; the last two arguments are fixed at
            // 0.
            RetrofitManager.getInstance().create(HttpService.class)
                    .getAgreement(page, 20, keyword,0,0).compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<AdmitChooseInfo>>(isShowDialog, page, rvList, baseQuickAdapter2) {
                        @Override
                        public List getList(Root<ListRoot<AdmitChooseInfo>> root) throws Exception {
                            return root.getData().getRecords();
                        }
                    });

        }
    }

    @Override
    @OnClick({R.id.tv_confirm, R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // checkedItem stays null when nothing is checked. The toast then blocks the result and
                // the screen stays open.
                Serializable checkedItem = null;
                Intent intent = new Intent();
                // Scans only the rows loaded so far, and the first checked row wins; the
                // single-choice click handlers keep at most one row checked.
                if(type==6){
                    for (ChooseCompanyEntity entity : baseQuickAdapter.getData()) {
                        if (entity.isCheck()) {
                            checkedItem = entity;
                            break;
                        }
                    }
                    intent.putExtra("data",checkedItem);
                }else{
                    for (AdmitChooseInfo entity : baseQuickAdapter2.getData()) {
                        if (entity.isCheck()) {
                            checkedItem = entity;
                            break;
                        }
                    }
                    intent.putExtra("agreement",checkedItem);
                }
                if (checkedItem == null) {
                    ToastUtils.show("请选择需求方");
                    return;
                }

                // RESULT_OK with the chosen row; the screen closes only on this path.
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_add:
                // The Runnable passed to the dialog reloads the list from page 1 when the dialog
                // invokes it.
                new AddCompanyDialog(this, new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }).show();
                break;
        }
    }
}
