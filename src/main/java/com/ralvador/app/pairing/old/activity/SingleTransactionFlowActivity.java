/*
 * Hosts one TransactionFlowFragment for a single order. start packs orderId and orderType into the
 * launching intent. initViews reads them back and adds the fragment into fl_container. loadData is
 * empty, so all fetching happens inside the fragment.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.fragment.TransactionFlowFragment;
import com.garleria.base.BaseActivity;

public class SingleTransactionFlowActivity extends BaseActivity {
    private int orderId,orderType;
    /**
     * The extra keys must match the getIntExtra reads in initViews.
     */
    public static void start(Context context,int orderId,int orderType){
        Intent intent = new Intent(context, SingleTransactionFlowActivity.class);
        intent.putExtra("orderId",orderId);
        intent.putExtra("orderType",orderType);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        setTitle("交易流水");
        // A missing extra falls back to 0 for either value.
        orderId = getIntent().getIntExtra("orderId",0);
        orderType = getIntent().getIntExtra("orderType",0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, TransactionFlowFragment.newInstance(0,orderId,orderType,false));
        // commitNow attaches the fragment synchronously, so it is in place as soon as initViews
        // returns rather than after a queued transaction.
        transaction.commitNow();
    }

    @Override
    public int getResId() {
        return R.layout.activity_single_transaction_flow;
    }

}
