/*
 * Shows the progress of one transaction flow in two lists. initViews reads the flowId extra and
 * creates adapters for the step timeline (rvList) and the change record list (rvStatus), and
 * loadData then sends two independent requests for that flowId. The progress reply fills the
 * timeline and the payment type heading, and the record reply fills the second list. Either reply
 * can arrive first, since neither reads the other's data. TransactionFlowDetailsActivity opens
 * this screen through start.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ServiceOrderProgressInfo;
import com.ralvador.app.pairing.old.bean.TradeProgressInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

import java.util.List;

public class TradeProgressActivity extends BaseActivity {


    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.rv_status)
    RecyclerView rvStatus;
    private BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder> progressAdapter;
    private BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder> recordAdapter;

    /**
     * Flow id from the intent; it is 0 when the caller gave no "flowId" extra.
     */
    private int flowId;

    /**
     * Puts the flow id under "flowId", which is the key initViews reads back.
     */
    public static void start(Context context, int flowId) {
        Intent starter = new Intent(context, TradeProgressActivity.class);
        starter.putExtra("flowId", flowId);
        context.startActivity(starter);
    }

    @Override
    public int getResId() {
        return R.layout.activity_trade_progress;
    }

    @Override
    protected void initViews() {
        setTitle("交易进度");
        flowId = getIntent().getIntExtra("flowId", 0);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        progressAdapter = new BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder>(R.layout.layout_service_progress_item) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceOrderProgressInfo item) {
                // Each row draws a timeline node. Its look depends on its own progressStatus and,
                // for the lower connector, on the next row's status.
                int position = helper.getAdapterPosition();
                helper.setText(R.id.tv_title, item.getProgressTitle());
                // Status 0 draws the title grey (#999999); any other status draws it dark
                // (#333333).
                helper.setTextColor(R.id.tv_title, Color.parseColor(item.getProgressStatus() == 0 ? "#999999" : "#333333"));
                // The iv_right_now marker shows on a non-last row only when its status is 1, but
                // on the last row only when its status is 2.
                if (position == progressAdapter.getItemCount() - 1) {
                    helper.setGone(R.id.iv_right_now, item.getProgressStatus() != 2);
                } else {
                    helper.setGone(R.id.iv_right_now, item.getProgressStatus() != 1);
                }
                // The connector above the first row and the connector below the last row are
                // hidden, so the timeline starts and ends at a node.
                helper.setGone(R.id.line1, position == 0);
                helper.setGone(R.id.line2, position == progressAdapter.getItemCount() - 1);
                helper.setImageResource(R.id.iv_point, item.getProgressStatus() == 0 ? R.drawable.icon_gray_point : R.drawable.icon_blue_point);
                // lastItem is the following row (position + 1) and stays null on the last row,
                // where line2 is hidden anyway. For example, statuses [1,1,0] give row 0 a blue
                // line2 taken from row 1, row 1 a grey line2 taken from row 2, and row 2 no line2
                // at all.
                ServiceOrderProgressInfo lastItem = null;
                if (position <= progressAdapter.getItemCount() - 2) {
                    lastItem = progressAdapter.getItem(position + 1);
                }
                // line1 takes its colour from this row's own status: #E5E5E5 for 0 and #C7D5FE
                // otherwise.
                helper.setBackgroundColor(R.id.line1, Color.parseColor(item.getProgressStatus() == 0 ? "#E5E5E5" : "#C7D5FE"));
                if (lastItem != null) {
                    helper.setBackgroundColor(R.id.line2, Color.parseColor(lastItem.getProgressStatus() == 0 ? "#E5E5E5" : "#C7D5FE"));
                }
            }
        };
        rvList.setAdapter(progressAdapter);

        rvStatus.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder>(R.layout.layout_enable_order_service_record) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceOrderProgressInfo item) {
                // Record rows reuse a layout that has a status field, which is always hidden here.
                // The title field shows the change description and the price field shows the
                // creation time.
                helper.setText(R.id.tv_title, item.getChangeDesc());
                helper.setText(R.id.tv_price, item.getGmtCreate());
                helper.setGone(R.id.tv_status, true);
            }
        };
        rvStatus.setAdapter(recordAdapter);

    }

    @Override
    protected void loadData() {
        // Each of the two requests gets its own progress bar and HttpTransformer before its
        // HttpObserver receives the reply.
        RetrofitManager.getInstance().create(HttpService.class)
                .getTradeProgress(flowId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<TradeProgressInfo>(this) {
                    @Override
                    public void onSuccess(Root<TradeProgressInfo> root) {
                        // Replaces the timeline rows and sets the heading to the trade channel
                        // name in parentheses.
                        progressAdapter.setNewInstance(root.getData().getProgressList());
                        tvPayType.setText("服务流程（" + root.getData().getTradeChannelName() + "）");
                    }
                });

        RetrofitManager.getInstance().create(HttpService.class)
                .getTradeRecordProgress(flowId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<ServiceOrderProgressInfo>>(this) {
                    @Override
                    public void onSuccess(Root<List<ServiceOrderProgressInfo>> root) {
                        // The record list takes the reply data directly as its rows.
                        recordAdapter.setNewInstance(root.getData());
                    }
                });
    }
}
