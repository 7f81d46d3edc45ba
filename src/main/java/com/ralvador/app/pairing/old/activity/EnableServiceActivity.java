/*
 * Entry screen for the empowerment services. initViews wires all seven rows to one click handler;
 * each onResume requests the statistics under a progress bar and writes six counts into their text
 * views. Clicks open the matching list screen with a starting tab index. No data is loaded through
 * loadData.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.EmpowerInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

/**
 * 赋能服务：赋能订单（按状态进入对应标签）、撮合服务订单、平台代收代付、服务订单的入口，
 * with the pending counts from the empowerment statistics (getEmpower), fetched on every resume
 * so they follow what was done on the screens opened from here.
 */
public class EnableServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getResId() {
        return R.layout.activity_enable_service;
    }

    @Override
    protected void initViews() {
        setTitle("赋能服务");
        setActionBarBackgroundColor(Color.WHITE);
        // Every id must exist in activity_enable_service, because a null findViewById result would
        // throw on setOnClickListener.
        int[] ids = {R.id.ll_enable_order, R.id.ll_enable_confirm, R.id.ll_enable_in_hand, R.id.ll_enable_unpay,
                R.id.ll_platform_order, R.id.ll_proxy_order, R.id.ll_service_order};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a list screen sends a fresh request and
        // refreshes the counts.
        RetrofitManager.getInstance().create(HttpService.class)
                .getEmpower()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<EmpowerInfo>(this) {
                    @Override
                    public void onSuccess(Root<EmpowerInfo> root) {
                        EmpowerInfo info = root.getData();
                        // A reply without data leaves the previous counts on screen.
                        if (info != null) {
                            buildView(info);
                        }
                    }
                });
    }

    private void buildView(EmpowerInfo info) {
        setCount(R.id.tv_enable_pending, info.getEmpowerOrderPendingCount());
        setCount(R.id.tv_enable_confirm, info.getEmpowerOrderConfirmedCount());
        setCount(R.id.tv_enable_in_hand, info.getEmpowerOrderhaveInHandCount());
        setCount(R.id.tv_enable_unpay, info.getEmpowerOrderObligationCount());
        // Boxed counts may be missing from the answer; a missing count shows as 0.
        setCount(R.id.tv_platform_unpay, info.unpaidPlatformBillQuantity == null ? 0 : info.unpaidPlatformBillQuantity);
        // The proxy row's count comes from the general order obligation count rather than an
        // empowerment field.
        setCount(R.id.tv_proxy_unpay, info.getOrderObligationCount());
    }

    /**
     * The view is looked up on each call; an id that is not a TextView throws ClassCastException
     * on the cast.
     */
    private void setCount(int id, int count) {
        ((TextView) findViewById(id)).setText(String.valueOf(count));
    }

    /**
     * The status cells open the empowerment order list on the tab of that status (1 待确认,
     * 2 进行中, 3 待付款); the other rows open their lists on the first tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_enable_order) {
            EnableServiceOrderListActivity.start(this, 0);
        } else if (id == R.id.ll_enable_confirm) {
            EnableServiceOrderListActivity.start(this, 1);
        } else if (id == R.id.ll_enable_in_hand) {
            EnableServiceOrderListActivity.start(this, 2);
        } else if (id == R.id.ll_enable_unpay) {
            EnableServiceOrderListActivity.start(this, 3);
        } else if (id == R.id.ll_platform_order) {
            PlatformServiceActivity.start(this, 0);
        } else if (id == R.id.ll_proxy_order) {
            ProxyActivity.start(this, 0);
        } else if (id == R.id.ll_service_order) {
            ServiceOrderActivity.start(this, 0);
        }
    }
}
