/*
 * Shows one order's service progress as a vertical timeline and its operation records as a second
 * list. Both lists are keyed by the order detail id that start() puts into the intent. initViews
 * reads that id and builds both adapters, and loadData then relies on that id and those adapters.
 * It sends two independent requests, and each one fills its own adapter on success. The timeline
 * adapter colours each row from its neighbour, so rows depend on the whole list being present
 * rather than on the single item alone.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ServiceOrderProgressInfo;
import com.ralvador.app.pairing.old.bean.ServiceOrderRecordInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

import java.util.List;

public class EnableServiceProgressActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.rv_status)
    RecyclerView rvStatus;
    /**
     * Timeline adapter; its own convert callback reads this field back for the item count and the
     * next item, so it must be assigned before any row binds.
     */
    private BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder> baseQuickAdapter;
    private BaseQuickAdapter<ServiceOrderRecordInfo, BaseViewHolder> baseQuickAdapter2;

    /**
     * Id sent unchanged to both requests; stays 0 when the launching intent carried no extra.
     */
    private int orderDetailId;

    /**
     * 启动调用
     *
     * @param context
     */
    public static void start(Context context, int orderDetailId) {
        Intent starter = new Intent(context, EnableServiceProgressActivity.class);
        // The key must match the one read in initViews, or the activity silently loads id 0.
        starter.putExtra("orderDetailId", orderDetailId);
        context.startActivity(starter);
    }

    @Override
    protected void initViews() {
        setTitle("服务进度");
        orderDetailId = getIntent().getIntExtra("orderDetailId", 0);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<ServiceOrderProgressInfo, BaseViewHolder>(R.layout.layout_service_progress_item) {

            @Override
            protected void convert(BaseViewHolder holder, ServiceOrderProgressInfo info) {
                //0待开启 1进行中 2已完成
                int adapterPosition = holder.getAdapterPosition();
                holder.setText(R.id.tv_title, info.getProgressTitle());
                // Pending steps (status 0) get grey text, while in-progress and completed steps
                // get the darker colour.
                holder.setTextColor(R.id.tv_title, Color.parseColor(info.getProgressStatus() == 0 ? "#999999" : "#333333"));

                // The marker shows on the last row only when it is completed (2), and on other
                // rows only when in progress (1). For statuses 2,1,0 only row 1 shows it; for
                // 2,2,2 only the last row does.
                if (adapterPosition == baseQuickAdapter.getItemCount() - 1) {
                    holder.setGone(R.id.iv_right_now, info.getProgressStatus() != 2);
                } else {
                    holder.setGone(R.id.iv_right_now, info.getProgressStatus() != 1);
                }

                // line1 is the connector above the point and line2 the one below, so the first row
                // has no upper line and the last no lower line.
                holder.setGone(R.id.line1, adapterPosition == 0);
                holder.setGone(R.id.line2, adapterPosition == baseQuickAdapter.getItemCount() - 1);
                holder.setImageResource(R.id.iv_point, info.getProgressStatus() == 0 ? R.drawable.icon_gray_point : R.drawable.icon_blue_point);

                ServiceOrderProgressInfo nextInfo = null;

                // Only rows that have a successor look it up. For the last row nextInfo stays null,
                // and its hidden line2 keeps whatever colour it had.
                if (adapterPosition <= baseQuickAdapter.getItemCount() - 2) {
                    nextInfo = baseQuickAdapter.getItem(adapterPosition + 1);
                }
                // line1 follows this row's status while line2 follows the next row's, so a segment
                // turns blue once the step it leads into has started. For statuses 2,1,0, row 0's
                // line2 is blue and row 1's is grey.
                holder.setBackgroundColor(R.id.line1, Color.parseColor(info.getProgressStatus() == 0 ? "#E5E5E5" : "#C7D5FE"));

                if (nextInfo != null) {
                    holder.setBackgroundColor(R.id.line2, Color.parseColor(nextInfo.getProgressStatus() == 0 ? "#E5E5E5" : "#C7D5FE"));
                }
            }

        };
        rvList.setAdapter(baseQuickAdapter);

        rvStatus.setLayoutManager(new LinearLayoutManager(this));
        (baseQuickAdapter2 = new BaseQuickAdapter<ServiceOrderRecordInfo, BaseViewHolder>(R.layout.layout_enable_order_service_record) {
            @Override
            protected void convert(BaseViewHolder holder, ServiceOrderRecordInfo info) {
                holder.setText(R.id.tv_title, info.getOperateContent());
                // tv_price holds the operation time here, not a price.
                holder.setText(R.id.tv_price, info.getOperateTime());
                // Hiding tv_status when the remark is empty means the remark dialog can only open
                // for records that have one.
                holder.setGone(R.id.tv_status, TextUtils.isEmpty(info.getOperateRemark()));
            }
        }).addChildClickViewIds(R.id.tv_status);
        baseQuickAdapter2.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ServiceOrderRecordInfo serviceOrderRecordInfo = baseQuickAdapter2.getItem(position);
                DisplayUtil.showSingleBtnDialog(EnableServiceProgressActivity.this, "温馨提示", serviceOrderRecordInfo.getOperateRemark());
            }
        });
        rvStatus.setAdapter(baseQuickAdapter2);

    }

    @Override
    protected void loadData() {

        // The two requests are not chained; either may finish first, and each updates only its own
        // adapter.
        RetrofitManager.getInstance().create(HttpService.class).getChildEnableOrderProgress(orderDetailId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<ServiceOrderProgressInfo>>(this) {
                    @Override
                    public void onSuccess(Root<List<ServiceOrderProgressInfo>> response) {
                        // Replaces the whole list at once, so every row rebinds with its correct
                        // neighbour for the line colours.
                        baseQuickAdapter.setNewInstance(response.getData());
                    }

                });

        RetrofitManager.getInstance().create(HttpService.class).getChildEnableOrderRecord(orderDetailId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<ServiceOrderRecordInfo>>(this) {
                    @Override
                    public void onSuccess(Root<List<ServiceOrderRecordInfo>> response) {
                        baseQuickAdapter2.setNewInstance(response.getData());
                    }

                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_enable_service_progress;
    }
}
