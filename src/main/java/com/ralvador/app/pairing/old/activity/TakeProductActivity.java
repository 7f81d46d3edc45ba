/*
 * Shows a list of products in one of three modes chosen by intent extras. In add mode rows can be
 * checked, a search box filters the list, and confirm returns the checked rows. In edit mode rows
 * can be deleted, and a choose button opens this same screen in add mode, whose picks are appended
 * here. In view mode, tapping a row opens its detail screen. Rows come from
 * getCorrelationProductList, and `baseQuickAdapter`'s data list is the shared state that setCount
 * counts and returns to the caller as an ArrayList under the "list" extra.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.roundview.RoundRelativeLayout;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TakeProductActivity extends BaseActivity {


    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_total_name)
    TextView tvTotalName;
    @BindView(R.id.tv_total_choose)
    TextView tvTotalChoose;
    @BindView(R.id.la_choose_require)
    LinearLayout laChooseRequire;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.la_search)
    RoundRelativeLayout laSearch;
    @BindView(R.id.rl_confirm)
    RelativeLayout rlConfirm;

    private String orderId;
    private String mKeyWords;
    private BaseQuickAdapter<ProductChooseInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * True only when opened through the private start. It shows the search box, the confirm bar
     * and the checkboxes, and it makes a row tap toggle selection.
     */
    private boolean isAdd;
    /**
     * Shows the delete buttons and the choose row.
     */
    private boolean isEdit;
    /**
     * In add mode this is the comma-separated id string built in onClick from the rows already on
     * the calling edit screen.
     */
    private String mProductIds;
    private String agreementId;

    /**
     * Leaves isAdd unset, so it defaults to false and the screen opens in edit or view mode
     * depending on isEdit. The request code is 300.
     */
    public static void start(Activity activity, String orederId, String productIds, String agreementId, boolean isEdit) {
        Intent intent = new Intent(activity, TakeProductActivity.class);
        intent.putExtra("orderId", orederId);
        intent.putExtra("productIds", productIds);
        intent.putExtra("agreementId", agreementId);
        intent.putExtra("isEdit", isEdit);
        activity.startActivityForResult(intent, 300);
    }

    /**
     * Opens add mode with request code 102. onActivityResult matches that code to append the
     * picks. No orderId is passed.
     */
    private static void start(Activity activity, String productIds, String agreementId) {
        Intent intent = new Intent(activity, TakeProductActivity.class);
        intent.putExtra("productIds", productIds);
        intent.putExtra("agreementId", agreementId);
        intent.putExtra("isAdd", true);
        activity.startActivityForResult(intent, 102);
    }


    @Override
    public int getResId() {
        return R.layout.activity_take_product;
    }

    @Override
    protected void initViews() {
        orderId = getIntent().getStringExtra("orderId");
        // The id "0" is treated the same as no order.
        if (TextUtils.equals(orderId, "0")) {
            orderId = null;
        }
        mProductIds = getIntent().getStringExtra("productIds");
        agreementId = getIntent().getStringExtra("agreementId");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        setTitle(isAdd ? "选择产品  " : "已选产品");
        laSearch.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        rlConfirm.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        laChooseRequire.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<ProductChooseInfo, BaseViewHolder>(
                R.layout.layout_take_product_item) {

            @Override
            protected void convert(BaseViewHolder helper, ProductChooseInfo bean) {
                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img), bean.coverImage);
                helper.setText(R.id.tv_name, bean.productName);
                helper.setText(R.id.tv_code, bean.regNo);
                helper.setText(R.id.tv_company, bean.manufactor);
                // setGone with true hides the view. The delete button shows only in edit mode, and
                // the checkbox only in add mode.
                helper.setGone(R.id.tv_delete, !isEdit);
                helper.setGone(R.id.id_checkbox, !isAdd);
                CheckBox checkBox = (CheckBox) helper.getView(R.id.id_checkbox);
                // The checkbox takes no taps, so a tap reaches the item click listener, which
                // flips isChoose. The checked state is reset from the bean on every bind because
                // row views are recycled.
                checkBox.setClickable(false);
                checkBox.setChecked(bean.isChoose);
            }
        };
        // Without this registration, taps on tv_delete would never reach onItemChildClick.
        baseQuickAdapter.addChildClickViewIds(R.id.tv_delete);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DisplayUtil.showCommonDialog(TakeProductActivity.this, "确定要删除吗?", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog o) {
                        // Runs only after the dialog confirms. setCount then refreshes the count
                        // and, in edit mode, the returned list.
                        baseQuickAdapter.removeAt(position);
                        setCount();
                    }
                });
            }
        });
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ProductChooseInfo item = (ProductChooseInfo) adapter.getItem(position);
                // Add mode toggles the row, and view mode opens the detail screen. In edit mode a
                // row tap does nothing.
                if (isAdd) {
                    item.isChoose = !item.isChoose;
                    baseQuickAdapter.notifyItemChanged(position);
                } else if (!isEdit) {
                    IntentManager.getInstance().setIntentTo(TakeProductActivity.this, ProductDetailActivity.class, item.productId);
                }
            }
        });
        rvList.setAdapter(baseQuickAdapter);
        // Every edit reloads the list. Clearing the box sets the keyword back to null, so the
        // query is sent without it.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    mKeyWords = null;
                    loadData();
                } else {
                    mKeyWords = str;
                    loadData();
                }
            }
        });
    }

    /**
     * Holds the subscription of the latest request. Each loadData disposes it first, so while the
     * user types only the newest response fills the list.
     */
    private Disposable mDisposable;

    @Override
    protected void loadData() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        Observable<Root<List<ProductChooseInfo>>> observable = null;
        if (!isAdd) {
            // Outside add mode, an empty id string or "0" means there is nothing to fetch. The
            // method returns before any request, and the list keeps its current rows.
            if (TextUtils.isEmpty(mProductIds) || TextUtils.equals(mProductIds, "0")) {
                return;
            }
            observable = httpService.getCorrelationProductList(mProductIds, null, null, null, null);
        } else {
            // In add mode the ids go in the second argument, together with agreementId and the
            // search keyword.
            observable = httpService.getCorrelationProductList(null, mProductIds, agreementId, null, mKeyWords);
        }
        observable.compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<ProductChooseInfo>>(this) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(Root<List<ProductChooseInfo>> root) {
                        List<ProductChooseInfo> list = root.getData();
                        // A response with no data leaves the current rows untouched.
                        if (list == null) {
                            return;
                        }
                        // Replaces all rows, so this also drops any checks made before a new
                        // search.
                        baseQuickAdapter.setNewInstance(list);
                        setCount();
                    }
                });
    }

    /**
     * Shows the row count. Outside add mode it also sets the activity result to the full current
     * list on every change, so leaving the screen returns it. Add mode returns rows only on
     * confirm.
     */
    private void setCount() {
        tvTotalChoose.setText(String.valueOf(baseQuickAdapter.getData().size()));
        if (!isAdd) {
            Intent intent = new Intent();
            intent.putExtra("list", (ArrayList) baseQuickAdapter.getData());
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the add screen. The rows checked there are appended after the existing
        // rows.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            List<ProductChooseInfo> list = (List<ProductChooseInfo>) data.getSerializableExtra("list");
            baseQuickAdapter.addData(list);
            setCount();
        }
    }

    @Override
    @OnClick({R.id.btn_require_yes, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_require_yes://去选择
                StringBuilder builder = new StringBuilder();
                for (ProductChooseInfo productInfo : baseQuickAdapter.getData()) {
                    // The comma is added only when the builder already has text, so there is no
                    // leading comma. For example, rows with ids 5 and 9 give "5,9".
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append(",");
                    }
                    builder.append(productInfo.productId);
                }
                start(this, builder.toString(), agreementId);
                break;
            case R.id.btn_confirm://添加
                Intent intent = new Intent();
                List<ProductChooseInfo> list = new ArrayList<>();
                // Only checked rows are returned. For example, three rows with only the second
                // checked return a one-item list, and then the screen closes.
                for (int i = 0; i < baseQuickAdapter.getData().size(); i++) {
                    ProductChooseInfo bean = baseQuickAdapter.getItem(i);
                    if (bean.isChoose) {
                        list.add(bean);
                    }
                }
                intent.putExtra("list", (ArrayList) list);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
