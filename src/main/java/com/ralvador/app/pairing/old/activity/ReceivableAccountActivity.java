/*
 * Lists receivable bank accounts in a swipe-to-refresh list, 20 per page. In choose mode, set by
 * the "isChoose" extra, edit controls are hidden and tapping a row posts a
 * ReceivableAccountChangedEvent and closes the screen. In manage mode, set-default, delete, edit
 * and rebind actions are available, and any user whose subUserType is 2 is refused them. loadData
 * fetches page 1 with a loading indicator, while refreshes, resumes after the first and the
 * reloads after set-default or delete all start again from page 1; load-more asks for the next
 * page.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.event.OrderEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收款账户
 */
public class ReceivableAccountActivity extends BaseActivity {

    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    /**
     * Read once in initViews and used by convert to pick the controls and by the row click to
     * decide whether tapping selects an account.
     */
    private boolean isChoose;
    private boolean isFirst = true;
    private BaseQuickAdapter<AccountInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * Records from the latest page-1 response; it stays null until one arrives, and the rebind
     * button waits on it.
     */
    private List<AccountInfo> data;
    /**
     * Shared by refresh, load-more, resume and loadData: refreshes and reloads reset it to 1, and
     * load-more increments it before requesting.
     */
    private int page = 1;

    public static void start(Context context, boolean isChoose) {
        Intent intent = new Intent(context, ReceivableAccountActivity.class);
        intent.putExtra("isChoose", isChoose);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitle("收款账户");
        isChoose = getIntent().getBooleanExtra("isChoose", false);
        tvEmpty.setText("你还没有绑定收款账户，快去绑定吧！");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        (baseQuickAdapter = new BaseQuickAdapter<AccountInfo, BaseViewHolder>(R.layout.layout_receivable_account_item) {
            @Override
            protected void convert(BaseViewHolder holder, AccountInfo item) {
                holder.setText(R.id.tv_title, item.getAccountName());
                holder.setText(R.id.tv_account_name, item.getAccountNumber());
                holder.setText(R.id.tv_bank_name, item.getDepositBank());
                holder.setText(R.id.tv_desc, item.getAccountDesc());
                // setGone hides the view when its argument is true. The default badge shows only
                // when isDefault is 1, and the set-default button shows only in manage mode on
                // accounts that are not already default.
                holder.setGone(R.id.ll_default, item.getIsDefault()!=1);
                holder.setGone(R.id.tv_default, isChoose || item.getIsDefault() == 1);
                holder.setGone(R.id.tv_delete, isChoose);
                holder.setGone(R.id.tv_edit, isChoose);
                // Delete and edit appear only in manage mode, and the selection icon only in
                // choose mode.
                holder.setGone(R.id.iv_select, !isChoose);
            }
        }).addChildClickViewIds(R.id.tv_default, R.id.tv_delete, R.id.tv_edit);
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // In manage mode a tap on the row body does nothing.
                if (isChoose) {
                    EventBus.getDefault().post(new OrderEvent.ReceivableAccountChangedEvent(baseQuickAdapter.getItem(position)));
                    finish();
                }
            }
        });
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Checked before any child action, so a user with subUserType 2 can neither set a
                // default, delete nor edit.
                if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
                    ToastUtils.show("抱歉，您尚无修改权限");
                    return;
                }
                AccountInfo accountInfo = baseQuickAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_default:
                        setDefault(position);
                        break;
                    case R.id.tv_delete:
                        delete(position);
                        break;
                    case R.id.tv_edit:
                        BindAccountActivity.start(ReceivableAccountActivity.this, 1, accountInfo.getBankAccountId());
                        break;
                }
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
                // The page is raised before the request, so requestData sends and captures the new
                // value, e.g. 2 after the first page.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // A re-request is a full reload from page 1 with the loading indicator.
                loadData();
            }
        });
    }

    /**
     * 设为默认账户
     */
    private void setDefault(int position) {
        AccountInfo item = baseQuickAdapter.getItem(position);
        RetrofitManager.getInstance().create(HttpService.class)
                .setAccountDefault(item.getBankAccountId())
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(ReceivableAccountActivity.this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // After success the list is reloaded from page 1 rather than changed in
                        // place.
                        loadData();
                    }
                });
    }

    /**
     * 删除账户
     */
    private void delete(final int position) {
        AccountInfo accountInfo = baseQuickAdapter.getItem(position);

        RetrofitManager.getInstance().create(HttpService.class)
                .deleteReceivableAccount(accountInfo.getBankAccountId())
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(ReceivableAccountActivity.this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // As with setting the default, the whole list is reloaded after a
                        // successful delete.
                        loadData();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            // Later resumes reload the list from page 1.
            page = 1;
            requestData(false);
        }
        isFirst = false;
    }

    private void requestData(boolean loading) {
        // Captured at call time because page may change, through another refresh or load-more,
        // before this response arrives.
        final int requestPage = page;
        RetrofitManager.getInstance().create(HttpService.class)
                .getAccountList(page, 20,1)
                .compose(new HttpTransformer<>(ReceivableAccountActivity.this))
                .subscribe(new HttpObserver<ListRoot<AccountInfo>>(loading, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<AccountInfo>> root) throws Exception {
                        // The empty state is recomputed from first-page responses only.
                        if (requestPage == 1) {
                            setUpViews(root.getData().getRecords());
                        }
                        // The records are returned to HttpObserver, which was given the page,
                        // rvList and the adapter at subscribe time.
                        return root.getData().getRecords();
                    }
                });
    }

    @Override
    protected void loadData() {
        page = 1;
        requestData(true);
    }

    /**
     * Both views are hidden first and then exactly one is shown: a page-1 response with no records
     * shows ll_empty, otherwise the list. Later pages never reach here, so an empty load-more
     * leaves the views as they were.
     */
    private void setUpViews(List<AccountInfo> accountInfos) {
        data = accountInfos;
        llEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.GONE);
        if (data == null || data.isEmpty()) {// 空数据
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResId() {
        return R.layout.activity_receivable_account;
    }

    @Override
    @OnClick(R.id.tv_rebind)
    public void onClick(View view) {
        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
            ToastUtils.show("抱歉，您尚无修改权限");
            return;
        }

        if (view.getId() == R.id.tv_rebind) {// 绑定账户
            // Rebinding needs at least one page-1 response, even an empty one, because an empty
            // list is still not null.
            if (data != null) {
                BindAccountActivity.start(this, 1);
            }
        }
    }

}
