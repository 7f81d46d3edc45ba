/*
 * Shows the proof of one transfer: its flow number, its channel name and a three-column grid of
 * attachment images. initViews reads orderId and orderType from the intent and builds the grid
 * adapter. loadData then asks the server for the trade details of that pair, and on success
 * setUpViews fills both text views and hands the attachment list to the adapter. Tapping an image
 * opens its attachment path in BigImageViewActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AttachmentInfo;
import com.ralvador.app.pairing.old.bean.TransactionFlowInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.glide.GlideUtils;

public class TransationCertificateActivity extends BaseActivity {

    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private int orderId;
    private int orderType;
    /**
     * Created in initViews and later fed by setUpViews, so it must exist before the request's
     * success callback runs.
     */
    private BaseQuickAdapter<AttachmentInfo, BaseViewHolder> baseQuickAdapter;

    public static void start(Context context,int orderId,int orderType) {
        Intent intent = new Intent(context, TransationCertificateActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType",orderType);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_transation_certificate;
    }

    @Override
    protected void initViews() {
        setTitle("转账凭证");
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        rvList.setLayoutManager(new GridLayoutManager(this, 3));
        baseQuickAdapter = new BaseQuickAdapter<AttachmentInfo, BaseViewHolder>(R.layout.layout_transaction_certificate_item) {
            @Override
            protected void convert(BaseViewHolder holder, AttachmentInfo s) {
                // Each cell loads the attachment path into its image view with rounded corners of
                // radius 10.
                GlideUtils.showImageViewToRound(TransationCertificateActivity.this, 0, s.getAttachmentPath(), (ImageView) holder.getView(R.id.iv_img),10);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The tapped item is looked up by position in the adapter's current data, which
                // setUpViews last replaced.
                BigImageViewActivity.start(TransationCertificateActivity.this,baseQuickAdapter.getItem(position).getAttachmentPath());
            }
        });
        rvList.setAdapter(baseQuickAdapter);
    }

    @Override
    protected void loadData() {
        // Trade details are requested for the extras read in initViews, with a progress bar
        // applied to the call; the success callback passes the response's data to setUpViews.
        RetrofitManager.getInstance().create(HttpService.class)
                .getTradeDetails(orderId, orderType)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<TransactionFlowInfo>(this) {
                    @Override
                    public void onSuccess(Root<TransactionFlowInfo> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    private void setUpViews(TransactionFlowInfo data) {
        tvNum.setText(data.getFlowNo());
        tvType.setText(data.getTradeChannelName());
        // setNewInstance replaces whatever list the grid showed before rather than appending to
        // it.
        baseQuickAdapter.setNewInstance(data.getAttachmentList());
    }
}
