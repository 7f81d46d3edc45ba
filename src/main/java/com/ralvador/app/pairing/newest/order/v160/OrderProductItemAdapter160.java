/*
 * Binds each order service item into a card that shows either an edit layout or a read-only
 * layout, chosen once by the isEdit flag passed to the constructor. convert sets visibility and
 * colours from isEdit, the order status, and whether the current user's platformRole is 1. It then
 * fills a nested list of linked questionnaires with its own adapter. Text typed into the
 * requirement box is written straight back into the bound item. Tapping a questionnaire row calls
 * onRelationClick, which requests a link and opens it in WebAllActivity.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.List;

public class OrderProductItemAdapter160 extends BaseQuickAdapter<OrderDetailItemInfo, BaseViewHolder> {

    /**
     * Nothing reassigns this after construction, and every bind branches on it to show either the
     * edit views or the read-only views.
     */
    private boolean isEdit;
    private BaseActivity baseActivity;
    private int orderId;
    /**
     * Raw status code that convert and the nested adapter compare against fixed values to decide
     * which rows appear.
     */
    private int orderStatus;

    public OrderProductItemAdapter160(BaseActivity context, int orderStatus, boolean isEdit, int orderId, @Nullable List<OrderDetailItemInfo> data) {
        super(R.layout.layout_order_detail_item160, data);
        this.orderId = orderId;
        this.baseActivity = context;
        this.isEdit = isEdit;
        this.orderStatus = orderStatus;

    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, OrderDetailItemInfo item) {
        boolean isCrowd = MyApplication.getInstance().getUserInfo().platformRole == 1;
        // Card width is the screen width minus dip2px(40). If that conversion gives 120px on a
        // 1080px-wide screen, the card is 960px wide; requestLayout applies the changed params.
        helper.itemView.getLayoutParams().width = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 40.0f);
        helper.itemView.requestLayout();
        // setGone hides the view when its flag is true, so tv_title is hidden in edit mode and
        // tv_delete is shown only in edit mode.
        helper.setGone(R.id.tv_title, isEdit);
        helper.setTextColor(R.id.tv_title2, Color.parseColor(isEdit ? "#333333" : "#406cf5"));
        helper.setGone(R.id.tv_delete, !isEdit);
        HorizontalItemView itemProductName = helper.getView(R.id.item_product_name);
        itemProductName.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        itemProductName.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        if (!TextUtils.isEmpty(item.serviceItemName)) {
            itemProductName.setStatus(item.serviceItemName, Color.parseColor("#333333"));
        } else {
            itemProductName.setStatus("请选择", Color.parseColor("#999999"));
        }

        HorizontalItemView itemRelation = helper.getView(R.id.item_relation);
        itemRelation.setVisibility(this.isEdit ? View.VISIBLE : View.GONE);
        itemRelation.setTitleColor(Color.parseColor(this.isEdit ? "#333333" : "#999999"));

        if (item.getOrderQuestionnaireRequiredList() != null && !item.getOrderQuestionnaireRequiredList().isEmpty()) {
            itemRelation.setStatus(item.getOrderQuestionnaireRequiredList().size() + "个", Color.parseColor("#333333"));
        } else {
            itemRelation.setStatus("请选择", Color.parseColor("#999999"));
        }

        helper.setGone(R.id.ll_relation, this.isEdit);
        helper.setGone(R.id.tv_content, this.isEdit);
        helper.setGone(R.id.cl_edit, !this.isEdit);

        HorizontalItemView itemServiceResultFile = helper.getView(R.id.item_service_result_file);
        if (!isCrowd) {
            // Users whose platformRole is not 1 see the result-file row in read-only mode for any
            // status except 10, 2 and 3. Role 1 users see it for any status except 2.
            itemServiceResultFile.setVisibility(!isEdit && orderStatus != 10 && orderStatus != 2 && orderStatus != 3 ? View.VISIBLE : View.GONE);
        } else {
            itemServiceResultFile.setVisibility(!isEdit && orderStatus != 2 ? View.VISIBLE : View.GONE);
        }
        if (item.serviceResultAttachment != null && !item.serviceResultAttachment.isEmpty()) {
            itemServiceResultFile.setStatus(item.serviceResultAttachment.size() + "个附件", Color.parseColor("#333333"));
        } else {
            itemServiceResultFile.setStatus("未上传", Color.parseColor("#F02D2D"));
        }

        HorizontalItemView itemAcceptanceResult = helper.getView(R.id.item_acceptance_result);
        boolean isAcceptanceResult = !isEdit
                && (orderStatus == 6 || orderStatus == 12 || orderStatus == 7 || orderStatus == 8 || orderStatus == 13);

        itemAcceptanceResult.setVisibility(isAcceptanceResult ? View.VISIBLE : View.GONE);
        // Changes the result above only for role 1 users at status 6. For example, a read-only
        // card at status 6 is first made visible and then hidden again here.
        itemAcceptanceResult.setVisibility(isCrowd && orderStatus == 6 ? View.GONE : itemAcceptanceResult.getVisibility());
        // A null acceptStatus, or any value outside 0, 1, 2 and 4, leaves the status text as it
        // was.
        if (item.acceptStatus != null) {
            switch (item.acceptStatus) {
                case 4:
                    itemAcceptanceResult.setStatus("取消", Color.parseColor("#999999"));
                    break;
                case 0:
                    itemAcceptanceResult.setStatus("待验收", Color.parseColor("#999999"));
                    break;
                case 1:
                    itemAcceptanceResult.setStatus("验收通过", Color.parseColor("#406CF5"));
                    break;
                case 2:
                    itemAcceptanceResult.setStatus("验收不通过", Color.parseColor("#F02D2D"));
                    break;
            }
        }


        //内容部分
        //非编辑状态
        helper.setText(R.id.tv_title, "项目" + (helper.getAdapterPosition() + 1));
        // In edit mode the heading is a label with a 1-based position, so adapter position 0 shows
        // 1. In read-only mode it shows the item's service name.
        helper.setText(R.id.tv_title2, isEdit ? "项目" + (helper.getAdapterPosition() + 1) : item.getServiceItemName());
        helper.setTextColor(R.id.tv_title2, Color.parseColor(this.isEdit ? "#333333" : "#406cf5"));
        helper.setText(R.id.tv_content, item.getServiceRequirement());
        helper.setGone(R.id.tv_content_star, !isEdit);
        helper.setTextColor(R.id.tv_content_title, Color.parseColor(this.isEdit ? "#333333" : "#999999"));

        HorizontalItemView itemServiceAskFile = helper.getView(R.id.item_service_ask_file);
        itemServiceAskFile.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        itemServiceAskFile.setTitle(isEdit ? "服务要求附件(选传)" : "服务要求附件");
        List<?> serviceRequirementAttachment = item.getServiceRequirementAttachment();
        boolean isEmpty = serviceRequirementAttachment == null || serviceRequirementAttachment.isEmpty();
        // There are three outcomes. With attachments, the count shows in dark grey. With none in
        // edit mode, the select prompt shows in light grey. With none in read-only mode, a zero
        // count shows in red.
        itemServiceAskFile.setStatus(isEmpty ? (isEdit ? "请选择" : "0个附件") : serviceRequirementAttachment.size() + "个附件",
                Color.parseColor(isEmpty ? (isEdit ? "#C2C2C2" : "#F02D2D") : "#333333"));


        // Read-only cards remove this row entirely when there are no attachments, so the red zero
        // count set above does not show.
        itemServiceAskFile.setVisibility(isEdit ? View.VISIBLE : (isEmpty ? View.GONE : View.VISIBLE));

        //设置关联问卷
        helper.setGone(R.id.tv_relation, item.getOrderQuestionnaireRequiredList() == null);
        helper.setGone(R.id.rv_list, item.getOrderQuestionnaireRequiredList() == null);

        RecyclerView rvList = helper.getView(R.id.rv_list);
        rvList.setNestedScrollingEnabled(false);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new nested adapter and layout manager are created on every bind, built over the
        // current item's questionnaire list.
        BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(R.layout.layout_relation_tool, item.getOrderQuestionnaireRequiredList()) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item) {
                helper.setText(R.id.tv_title, item.getProjectTitle());
                // The count box appears only for rows whose isNewWriteRequired is 1, which
                // SetUpRelationActivity160 sets on each questionnaire it adds.
                helper.setGone(R.id.fl_count, item.getIsNewWriteRequired() != 1);
                helper.setText(R.id.tv_ask, String.valueOf(item.getRequiredQuantity()));
                helper.setText(R.id.tv_already, String.valueOf(item.getTotalQuantity()));
                helper.setText(R.id.tv_question, String.valueOf(item.getQuestionQuantity()));
                helper.setText(R.id.tv_pass, String.valueOf(item.getPassingQuantity()));

                // setVisible switches between VISIBLE and INVISIBLE, so hidden rows keep their
                // space. The filled count shows for any status except 1, 2, 3 and 10; the other
                // two counts show only for 7, 8, 12 and 13.
                helper.setVisible(R.id.ll_already, orderStatus != 1
                        && orderStatus != 2
                        && orderStatus != 3
                        && orderStatus != 10);
                helper.setVisible(R.id.ll_question, orderStatus == 7
                        || orderStatus == 12
                        || orderStatus == 13
                        || orderStatus == 8);
                helper.setVisible(R.id.ll_pass, orderStatus == 7
                        || orderStatus == 12
                        || orderStatus == 13
                        || orderStatus == 8);

            }
        };
        rvList.setAdapter(baseQuickAdapter);
        baseQuickAdapter.setOnItemClickListener((adapter, view, position) -> {
            OrderQuestionnaireRequiredListDTO item1 = (OrderQuestionnaireRequiredListDTO) adapter.getItem(position);
            onRelationClick(item1);
        });

        //编辑状态
        TextView tvCount = helper.getView(R.id.tv_count);
        // The counter shows the text length out of 500, so null or empty gives 0/500 and "abc"
        // gives 3/500. afterTextChanged below recomputes it the same way.
        tvCount.setText(TextUtils.isEmpty(item.serviceRequirement) ? "0/500" : item.serviceRequirement.length() + "/500");
        EditText etContent = helper.getView(R.id.et_content);
        // a recycled view still carries the watcher of the item it showed before
        Object oldWatcher = etContent.getTag(R.id.et_content);
        // The old watcher must be removed before setText. Otherwise it would fire on this setText
        // and overwrite the previous item's requirement with this item's text.
        if (oldWatcher instanceof TextWatcher) {
            etContent.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // The text is set before the new watcher is attached, so filling the box does not cause a
        // write-back.
        etContent.setText(item.serviceRequirement);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is written into the bound item itself, so the typed requirement is
                // kept in the adapter's data and not only in the view.
                item.serviceRequirement = s.toString();
                tvCount.setText(TextUtils.isEmpty(item.serviceRequirement) ? "0/500" : item.serviceRequirement.length() + "/500");
            }
        };
        etContent.addTextChangedListener(watcher);
        // Stored under the et_content id so the next bind of this recycled view can find the
        // watcher and remove it.
        etContent.setTag(R.id.et_content, watcher);
    }

    /**
     * Fetches a questionnaire link and opens it in WebAllActivity under a fixed title. Rows with
     * isNewWriteRequired 0 use the request that takes project and order ids; any other value also
     * sends writeRequiredId and a flag of 1. A progress bar shows during the call, and if the
     * response data is empty a toast is shown instead of navigating.
     */
    private void onRelationClick(OrderQuestionnaireRequiredListDTO item1) {
        int projectId = item1.getProjectId();
        HttpService service = RetrofitManager.getInstance().create(HttpService.class);
        (item1.getIsNewWriteRequired() == 0
                ? service.getRelationToolUrl(projectId, orderId)
                : service.getRelationToolUrl(projectId, item1.getWriteRequiredId(), orderId, 1))
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .compose(new HttpTransformer<>(baseActivity))
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onSuccess(Root<String> root) {
                        if (StringUtils.isEmpty(root.getData())) {
                            ToastUtils.show("暂无链接");
                        } else {

                            WebInfo webInfo = new WebInfo("关联问卷", root.getData());
                            IntentManager.getInstance().setIntentTo(OrderProductItemAdapter160.this.getContext(), WebAllActivity.class, webInfo);
                        }

                    }
                });
    }
}
