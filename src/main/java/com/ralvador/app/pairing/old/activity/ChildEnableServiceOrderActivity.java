/*
 * Shows one child order's details and lets the user act on it. start passes a title and order id
 * as extras; initViews reads them and attaches the material list adapter. onResume calls
 * requestData, whose result goes to setUpViews, which stores it in data, fills the views and list,
 * and uses the order status to pick the buttons. Tapping a material fetches a link and opens it in
 * WebAllActivity. The confirm, pass and no-pass actions send their request and call requestData
 * again after each success, so the screen redraws from a fresh server copy.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.MaterialListBean;
import com.ralvador.app.pairing.old.bean.OrderDetailsBean;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.SpanUtils;

import java.util.List;

public class ChildEnableServiceOrderActivity extends BaseActivity {
    /**
     * Read from the "orderDetailId" extra, 0 if absent, and sent unchanged to the detail and
     * progress screens.
     */
    private int orderDetailId;
    @BindView(R.id.ll_container) LinearLayoutCompat llContainer;
    @BindView(R.id.tv_file_count) TextView tvFileCount;
    @BindView(R.id.cl_file) ConstraintLayout clFile;
    @BindView(R.id.tv_status) TextView tvStatus;
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.tv_money) TextView tvMoney;
    @BindView(R.id.tv_validity) TextView tvValidity;
    @BindView(R.id.rv_list) RecyclerView rvList;
    @BindView(R.id.tv_confirm) TextView tvConfirm;
    @BindView(R.id.fl_btn_container) FrameLayout flBtnContainer;
    private BaseQuickAdapter<MaterialListBean, BaseViewHolder> baseQuickAdapter;
    /**
     * Latest detail from the server, null until the first successful requestData; passOrder and
     * confirm return early while it is null.
     */
    private OrderDetailsBean data;

    /**
     * The two extra keys must match the ones read in initViews.
     */
    public static void start(Context context, String title, int oderDetailId) {
        Intent intent = new Intent(context, ChildEnableServiceOrderActivity.class);
        intent.putExtra("orderDetailId", oderDetailId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        setTitle(getIntent().getStringExtra("title"));
        orderDetailId = getIntent().getIntExtra("orderDetailId", 0);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        (baseQuickAdapter = new BaseQuickAdapter<MaterialListBean, BaseViewHolder>(R.layout.layout_enable_order_child_item) {
            @Override
            protected void convert(BaseViewHolder holder, MaterialListBean item) {
                // Each row hides the price and shows the material name and a status tag:
                // materialStatus 1 gives 未填写 in red (#F32424), any other value gives 已填写 in green
                // (#3C9D3F).
                holder.setGone(R.id.tv_price, true);
                holder.setText(R.id.tv_title, item.getMaterialName());
                holder.setTextColor(R.id.tv_status, Color.parseColor(item.getMaterialStatus() == 1 ? "#F32424" : "#3C9D3F"));
                holder.setText(R.id.tv_status, item.getMaterialStatus() == 1 ? "未填写" : "已填写");
            }
        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, final int position) {
                // Rows exist only after setUpViews has stored data, so doOnItemClick reads data
                // without a null check.
                doOnItemClick(baseQuickAdapter.getItem(position));
            }
        });
        rvList.setAdapter(baseQuickAdapter);
    }

    /**
     * 查看我的授权子工单->填写、查看授权子工单材料填写链接
     */
    private void doOnItemClick(MaterialListBean item) {
        // Worked example: status 2 or 16 requests the link with type 1, any other status with type
        // 2; the returned string becomes the WebInfo address, titled with the material name.
        int orderDetailStatus = data.getOrderDetailStatus();
        int type = 2;
        if (orderDetailStatus == 16 || orderDetailStatus == 2) {
            type = 1;
        }
        RetrofitManager.getInstance().create(HttpService.class).getEmpowerOrderSubUrl(item.getMaterialId(), type)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        WebInfo info = new WebInfo(item.getMaterialName(), root.getData());
                        IntentManager.
                                getInstance().setIntentTo(ChildEnableServiceOrderActivity.this, WebAllActivity.class, info);
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_child_enable_service_order;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the detail reloads each time the user
        // comes back, for example from a material page.
        requestData();
    }

    private void requestData() {
        RetrofitManager.getInstance().create(HttpService.class).getChildEnableOrderDetail(orderDetailId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<OrderDetailsBean>(this) {
                    @Override
                    public void onSuccess(Root<OrderDetailsBean> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    private void setUpViews(OrderDetailsBean data) {
        // A null payload leaves data and the views as they were.
        if (data == null) {
            return;
        }
        this.data = data;
        // Replaces the adapter's rows with the server's material list.
        baseQuickAdapter.setNewInstance(data.getMaterialList());
        tvStatus.setText(data.getOrderDetailStatusName());
        tvTime.setText(data.getOrderDetailTime());
        // The amount is converted by StringUtils.convertDecimalStrings and rendered as HTML.
        tvMoney.setText(Html.fromHtml(StringUtils.convertDecimalStrings(data.getOrderDetailAmount())));
        tvValidity.setText(data.getChargeCycle());

        // Status 2 and 16 show the confirm button with different labels and hide llContainer; 13
        // shows llContainer and hides the confirm button; any other status hides the whole button
        // area.
        switch (data.getOrderDetailStatus()) {
            case 2:
                flBtnContainer.setVisibility(View.VISIBLE);
                llContainer.setVisibility(View.GONE);
                tvConfirm.setVisibility(View.VISIBLE);
                tvConfirm.setText("确认填写完成");
                break;
            case 13:
                flBtnContainer.setVisibility(View.VISIBLE);
                llContainer.setVisibility(View.VISIBLE);
                tvConfirm.setVisibility(View.GONE);
                break;
            case 16:
                flBtnContainer.setVisibility(View.VISIBLE);
                llContainer.setVisibility(View.GONE);
                tvConfirm.setVisibility(View.VISIBLE);
                tvConfirm.setText("确认补充完成");
                break;
            default:
                flBtnContainer.setVisibility(View.GONE);
                break;
        }
        List<?> attachmentList = data.getAttachmentList();
        // The attachment row is hidden for a null or empty list; a non-null list builds the text 共
        // N 件, for example 共 3 件 for three files, with the count coloured #FA4B30.
        clFile.setVisibility(attachmentList == null || attachmentList.isEmpty() ? View.GONE : View.VISIBLE);
        if (attachmentList != null) {
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append("共 ");
            // The span draws in the paint's link colour without an underline and does nothing when
            // tapped.
            spanUtils.append(attachmentList.size() + "").setForegroundColor(Color.parseColor("#FA4B30")).setClickSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(final TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(final View widget) {
                }
            });
            spanUtils.append(" 件");
            tvFileCount.setText(spanUtils.create());
        }
    }

    /**
     * One handler for the five views the binding class wires to it; the file row passes the
     * attachment list to FileDownloadActivity.
     */
    @OnClick({R.id.tv_confirm, R.id.cl_file, R.id.ll_status, R.id.tv_pass, R.id.tv_no_pass})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_status:
                EnableServiceProgressActivity.start(this, orderDetailId);
                break;
            case R.id.tv_pass:
                passOrder(true);
                break;
            case R.id.tv_no_pass:
                passOrder(false);
                break;
            case R.id.cl_file:
                IntentManager.getInstance().setIntentTo(this, FileDownloadActivity.class, data.getAttachmentList());
                break;
            case R.id.tv_confirm:
                confirm();
                break;
        }
    }

    private void passOrder(boolean isPass) {
        if (data == null) {
            return;
        }
        if (isPass) {
            // Passing asks for confirmation and sends an empty reason; failing asks for a reason
            // in an edit dialog and sends a null entry as an empty string.
            DisplayUtil.showCommonDialog(this, "注意", "您确认验收通过吗？", "取消", "确认", new CallBack<Dialog>() {
                @Override
                public void onCallBack(Dialog content) {
                    submitPassOrder(true, "");
                }
            });
        }else {
            DisplayUtil.showEditCommonDialog(this, "验证不通过原因", "请输入验收不通过原因", "再想想", "确定", new CallBack<String>() {
                @Override
                public void onCallBack(String content) {
                    submitPassOrder(false, content == null ? "" : content);
                }
            });

        }

    }

    /**
     * 授权子工单提交验收动作
     *
     * @param isPass 1:通过 2:不通过
     * @param reason 不通过原因
     */
    private void submitPassOrder(boolean isPass, String reason) {
        // Maps true to 1 and false to 2 and sends the order's detail id from data; on success
        // requestData redraws the status and buttons.
        int type = isPass ? 1 : 2;
        RetrofitManager.getInstance().create(HttpService.class).empowerOrderSubAccept(data.getOrderDetailId(), type, reason)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        requestData();
                    }
                });
    }

    /**
     * 填写完成确认动作
     */
    private void confirm() {
        if (data == null) {
            return;
        }
        // Confirming is refused with a dialog while any material still has status 1.
        if (!isEnableToConfirm()) {
            DisplayUtil.showSingleBtnDialog(this, "温馨提示", "数据未填完，请检查");
            return;
        }
        // Status 16 sends type 2; any other status sends type 1.
        int type = data.getOrderDetailStatus() == 16 ? 2 : 1; // 16 为 补充材料: 补入时
        RetrofitManager.getInstance().create(HttpService.class).empowerOrderSubConfirm(data.getOrderDetailId(), type)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        requestData();
                    }
                });
    }

    /**
     * Returns true for a null or empty material list; otherwise it returns false as soon as any
     * item has status 1. Example: statuses 0 and 1 give false, and 0 and 0 give true.
     */
    private boolean isEnableToConfirm() {
        if (data == null) {
            return false;
        }
        List<MaterialListBean> materialList = data.getMaterialList();
        if (materialList == null || materialList.isEmpty()) {
            return true;
        }
        for (MaterialListBean materialListBean : materialList) {
            if (materialListBean.getMaterialStatus() == 1) {
                return false;
            }
        }
        return true;
    }
}
