/*
 * Hosts a single fragment in R.id.fl_container and picks it from the launch Intent. A passed
 * AdmitChooseInfo opens the create fragment seeded from it; otherwise the int extra "type" chooses
 * between the order detail fragment and the create fragment in one of its modes. The start
 * overloads fill in defaults (type 1, isCopy false) and write the extras that initViews reads
 * back. Activity results are handed on to the hosted fragment, where the detail screen handles its
 * request codes.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.garleria.base.BaseActivity;

public class OrderDetailActivity160 extends BaseActivity {

    /**
     * The one hosted fragment; every path through initViews sets it, and onActivityResult relies
     * on it being non-null.
     */
    private Fragment fragment;

    public static void start(Context context, int orderId) {
        start(context, orderId, 1);
    }

    public static void start(Context context, int orderId, int type) {
        start(context, orderId, type, false);
    }

    public static void start(Context context, int orderId, int type, boolean isCopy) {
        Intent intent = new Intent(context, OrderDetailActivity160.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        intent.putExtra("isCopy", isCopy);
        context.startActivity(intent);
    }

    public static void start(Context context, AdmitChooseInfo info) {
        Intent intent = new Intent(context, OrderDetailActivity160.class);
        intent.putExtra("in", info);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        hideActionBar();
        // Missing extras default to type 1 and orderId 1; the AdmitChooseInfo overload sets
        // neither, and that path ignores both.
        int type = getIntent().getIntExtra("type", 1);
        int orderId = getIntent().getIntExtra("orderId", 1);
        boolean isCopy = getIntent().getBooleanExtra("isCopy", false);
        // After a restore the FragmentManager has already re-added the saved fragment, so reusing
        // it avoids stacking a second one and keeps the field set for onActivityResult.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            fragment = restored;
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        AdmitChooseInfo admitChooseInfo = (AdmitChooseInfo) getIntent().getSerializableExtra("in");
        // The "in" extra takes precedence, so type is ignored whenever an AdmitChooseInfo was
        // passed.
        if (admitChooseInfo != null) {
            fragment = OrderCreateFragment160.newInstance(admitChooseInfo);
        } else {
            // Example: start(ctx, 42) gives type 1, the detail fragment for order 42 with both
            // flags false; any unknown type falls back to the same fragment.
            if (type == 1) {
                fragment = OrderDetailFragment160.newInstance(orderId, false, false);
            } else if (type == 2) {
                //修改
                fragment = OrderCreateFragment160.newInstance(orderId, isCopy, type);
            } else if (type == 3) {
                //创建
                fragment = OrderCreateFragment160.newInstance(0, false, type);
            } else if (type == 4) {
                // Type 4 passes the order id like type 2 but never copies, while type 3 always
                // passes order id 0.
                fragment = OrderCreateFragment160.newInstance(orderId, false, type);
            } else {
                fragment = OrderDetailFragment160.newInstance(orderId, false, false);
            }
        }

        transaction.add(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the hosted fragment; OrderDetailFragment160 acts on request codes
        // 600, 700 and 800 when the result is RESULT_OK.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getResId() {
        return R.layout.activity_order_detail;
    }
}
