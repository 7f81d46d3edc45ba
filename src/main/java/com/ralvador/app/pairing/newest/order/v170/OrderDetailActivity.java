/*
 * Hosts one order screen in a single fragment container and offers static start helpers that
 * choose which screen to open. Helpers given an OrderEntity first check its version number and
 * send old-version orders to OrderDetailActivity160 instead. The other helpers build an Intent
 * carrying an order ID, a whole entity, or an AdmitChooseInfo, plus a type and a copy flag.
 * initViews reads those extras and either reuses a fragment already in the container or picks a
 * detail or create fragment by type. onActivityResult then forwards results to whichever fragment
 * was chosen.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.garleria.base.BaseActivity;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Set in initViews on both paths, restored or newly created, so onActivityResult can forward
     * to it.
     */
    private Fragment fragment;

    public static void start(Context context, OrderEntity entity) {
        start(context, entity, 1);
    }

    /**
     * A null entity is ignored without starting anything. Otherwise only the order ID goes into
     * the Intent, so the fragment receives the ID rather than the entity.
     */
    public static void start(Context context, OrderEntity entity, int type) {
        if (entity == null) {
            return;
        }
        if (AOSUtils.isOldOrder(entity.getVersionNo())) {
            OrderDetailActivity160.start(context, entity.getOrderId(), type);
        } else {
            start(context, entity.getOrderId(), type);
        }
    }

    /**
     * Unlike start, this passes the whole entity under "info", which initViews prefers over the
     * order ID when building the fragment.
     */
    public static void startWithData(Context context, OrderEntity entity, int type) {
        if (entity == null) {
            return;
        }
        if (AOSUtils.isOldOrder(entity.getVersionNo())) {
            OrderDetailActivity160.start(context, entity.getOrderId(), type);
        } else {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("info", entity);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    public static void start(Context context, int orderId) {
        start(context, orderId, 1);
    }

    /**
     * For example, a versionNo that isOldOrder accepts opens the older screen in mode 1; any other
     * value opens this activity with type 1.
     */
    public static void start(Context context, int orderId, String versionNo) {
        if (AOSUtils.isOldOrder(versionNo)) {
            OrderDetailActivity160.start(context, orderId, 1);
        } else {
            start(context, orderId, 1);
        }
    }

    /**
     * @param type    1详情 2变更  3新建
     */
    public static void start(Context context, int orderId, int type) {
        // Defaults to not copying, so only the four-argument overload can set isCopy.
        start(context, orderId, type, false);
    }

    /**
     * @param type    1详情 2变更  3新建
     * @param isCopy  true复制新增订单
     */
    public static void start(Context context, int orderId, int type, boolean isCopy) {
        // For example, start(ctx, 42, 2, true) yields extras orderId 42, type 2 and isCopy true,
        // which initViews turns into OrderCreateFragment.newInstance(42, true, 2).
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        intent.putExtra("isCopy", isCopy);
        context.startActivity(intent);
    }

    /**
     * Passes no type or order ID; initViews checks this "in" extra before it looks at type.
     */
    public static void start(Context context, AdmitChooseInfo info) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("in", info);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {

        hideActionBar();

        // Missing extras fall back to type 1 and orderId 1.
        int type = getIntent().getIntExtra("type", 1);
        int orderId = getIntent().getIntExtra("orderId", 1);
        boolean isCopy = getIntent().getBooleanExtra("isCopy", false);
        OrderEntity entity = (OrderEntity) getIntent().getSerializableExtra("info");
        // After the activity is recreated, the fragment manager has already restored the
        // container's fragment. Reusing it avoids stacking a second fragment on top.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            fragment = restored;
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        AdmitChooseInfo info = (AdmitChooseInfo) getIntent().getSerializableExtra("in");
        // An AdmitChooseInfo overrides type, so the create fragment is built from it alone.
        if (info != null) {
            fragment = OrderCreateFragment.newInstance(info);
        } else {

            // In each branch a passed entity wins over the order ID. Types 2, 4, 5 and 6 open the
            // create fragment, type 3 opens it with order ID 0 and no copy, and type 1 or any
            // other value opens the detail fragment.
            if (type == 1) {
                if (entity != null) {
                    fragment = OrderDetailFragment.newInstance(entity, false, false);
                } else {
                    fragment = OrderDetailFragment.newInstance(orderId, false, false);
                }
            } else if (type == 2) {
                if (entity != null) {
                    fragment = OrderCreateFragment.newInstance(entity, isCopy, type);
                } else {
                    fragment = OrderCreateFragment.newInstance(orderId, isCopy, type);
                }
            } else if (type == 3) {
                fragment = OrderCreateFragment.newInstance(0, false, type);
            } else if (type == 4) {
                if (entity != null) {
                    fragment = OrderCreateFragment.newInstance(entity, false, type);
                } else {
                    fragment = OrderCreateFragment.newInstance(orderId, false, type);
                }
            } else if (type == 5) {
                if (entity != null) {
                    fragment = OrderCreateFragment.newInstance(entity, false, type);
                } else {
                    fragment = OrderCreateFragment.newInstance(orderId, false, type);
                }
            } else if (type == 6) {
                if (entity != null) {
                    fragment = OrderCreateFragment.newInstance(entity, false, type);
                } else {
                    fragment = OrderCreateFragment.newInstance(orderId, false, type);
                }
            } else {
                if (entity != null) {
                    fragment = OrderDetailFragment.newInstance(entity, false, false);
                } else {
                    fragment = OrderDetailFragment.newInstance(orderId, false, false);
                }
            }
        }
        transaction.add(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded explicitly so the hosted fragment receives results of activities started
        // through this activity.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getResId() {
        // The layout must contain fl_container, the view that initViews looks up and adds the
        // fragment into.
        return R.layout.activity_order_detail;
    }
}
