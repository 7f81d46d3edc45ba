/*
 * Shows a paged, pull-to-refresh list of sub-accounts fetched twenty at a time, and lets the user
 * enable or disable each account, edit it, change its password, or add a new one. initViews builds
 * the row adapter and the swipe listener. loadData, refresh and load-more all go through
 * requestData, which sends the shared page field and hands rvList and the adapter to HttpObserver.
 * A toggle first shows a confirm dialog, then enableSubUsers updates only that row on success. A
 * SubUserChangeEvent, delivered on the main thread, reloads from page one.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.SubUserChangeEvent;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubUserListActivity extends BaseActivity {
    /**
     * Page number sent to getSubUsers, counting from 1: reset to 1 by loadData and refresh,
     * incremented by load-more.
     */
    private int page = 1;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    /**
     * Starts with no extras; the list loads itself through loadData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SubUserListActivity.class));
    }

    private BaseQuickAdapter<SubInfo, BaseViewHolder> baseQuickAdapter;

    @Override
    protected void initViews() {
        setTitle("添加子账户");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        (baseQuickAdapter = new BaseQuickAdapter<SubInfo, BaseViewHolder>(R.layout.layout_sub_list_item) {
            @Override
            protected void convert(BaseViewHolder holder, SubInfo item) {
                holder.setText(R.id.tv_title, item.getNickName());
                holder.setText(R.id.tv_account, item.getAccount());
                holder.setText(R.id.tv_phone, item.contactPhone);
                // Only acceptSubmitAuthStatus 1 shows as authorized; any other value shows as
                // unauthorized.
                holder.setText(R.id.tv_permission, item.getAcceptSubmitAuthStatus() == 1 ? "已授权" : "未授权");
                // enableStatus 0 marks a disabled account: avatar and status are selected only
                // then, and the action button offers the opposite of the current state.
                holder.getView(R.id.iv_avatar).setSelected(item.enableStatus == 0);
                holder.getView(R.id.tv_status).setSelected(item.enableStatus == 0);
                holder.setText(R.id.tv_status, item.enableStatus == 0 ? "未启用" : "启用");
                holder.setText(R.id.tv_stop, item.enableStatus == 0 ? "启用账号" : "停用账号");
            }
        }).addChildClickViewIds(R.id.tv_stop, R.id.tv_edit, R.id.tv_edit_pwd);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                SubInfo subInfo = baseQuickAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_stop:
                        // The prompt wording follows the current status; on confirm,
                        // enableSubUsers re-reads the item at this position.
                        DisplayUtil.showCommonDialog(SubUserListActivity.this, subInfo.enableStatus == 0 ? "是否继续启用该账户" : "是否继续停用该账户", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog dialog) {
                                enableSubUsers(position);
                            }
                        });
                        break;
                    case R.id.tv_edit:
                        // Passing the row's SubInfo opens the edit form, while the add button
                        // passes null.
                        AddChildActivity.start(SubUserListActivity.this, subInfo);
                        break;
                    case R.id.tv_edit_pwd:
                        EditPwdActivity.start(SubUserListActivity.this, subInfo);
                        break;
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // A pull-refresh restarts at page 1 without the blocking loading indicator.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so after page 1 the next load-more
                // asks for page 2, records 21 to 40.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // Retrying goes through loadData, so it resets to page 1 and shows the loading
                // indicator.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        page = 1;
        requestData(true);
    }

    private void requestData(boolean showLoading) {
        // Page size is fixed at 20; getList takes the records out of the response's data for
        // HttpObserver.
        RetrofitManager.getInstance().create(HttpService.class).getSubUsers(page, 20).compose(new HttpTransformer<>(this)).subscribe(new HttpObserver<ListRoot<SubInfo>>(showLoading, page, rvList, baseQuickAdapter) {
            @Override
            public List getList(Root<ListRoot<SubInfo>> result) throws Exception {
                return result.getData().getRecords();
            }
        });
    }

    private void enableSubUsers(final int pos) {
        SubInfo item = baseQuickAdapter.getItem(pos);
        // Flips the status: 0 becomes 1, and any other value becomes 0.
        final int isEnable = item.enableStatus == 0 ? 1 : 0;
        RetrofitManager.getInstance().create(HttpService.class).enableSubUsers(item.subUserId, isEnable)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> result) {
                        // On success only the local item and its row are updated, with no reload
                        // of the list.
                        item.setEnableStatus(isEnable);
                        baseQuickAdapter.notifyItemChanged(pos);
                    }
                });
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Opts in to EventBus registration so subUserChanged receives events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subUserChanged(SubUserChangeEvent message) {
        // Any sub-user change reloads from page 1 with the loading indicator.
        loadData();
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        AddChildActivity.start(this, null);
    }

    @Override
    public int getResId() {
        return R.layout.activity_sub_user_list;
    }
}
