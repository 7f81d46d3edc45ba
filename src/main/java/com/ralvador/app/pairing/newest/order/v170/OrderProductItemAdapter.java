/*
 * Binds each order line item into a card whose read-only or editable look depends on the edit
 * flag, the order status, the order type and the user's platform role. convert reads an
 * OrderDetailItemDetails, shows or hides each row and writes its status text, then wires two price
 * EditTexts whose watchers store the typed amounts back into that item in cents. Each card holds a
 * nested questionnaire list; tapping an entry fetches a URL and opens it in WebAllActivity, unless
 * the order has a pending change. setOrderStatus swaps in new shared order state and rebinds every
 * row, while the per-position setters update one item and rebind only that row.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.old.activity.OrderChangeRecordActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.MathUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.List;

/**
 * 订单产品
 */
public class OrderProductItemAdapter extends
    BaseQuickAdapter<OrderDetailItemDetails, BaseViewHolder> {
    /**
     * Order id sent with the questionnaire URL requests in onRelationClick.
     */
    private int orderId;
    /**
     * Order set through setOrderStatus; its change-review status decides whether questionnaire
     * taps are blocked. It stays null until that call, and while it is null taps are not blocked.
     */
    private OrderEntity mInfo;
    private BaseActivity baseActivity;
    /**
     * When true, cards are editable: required stars, editable price field, delete button; when
     * false they show results and acceptance rows instead.
     */
    private boolean isEdit;
    /**
     * Numeric order status compared against fixed codes throughout convert; setOrderStatus
     * replaces it and rebinds every row.
     */
    private int orderStatus;
    /**
     * Order type code; 4 and 6 switch on special layouts in convert, and 4 also changes which
     * settlement field the price watcher writes.
     */
    private int type;
    private int paymentStatus;

    public OrderProductItemAdapter(BaseActivity baseActivity, int orderStatus, boolean isEdit, int orderId,
        int type) {
        super(R.layout.layout_order_detail_item1);
        this.orderId = orderId;
        this.baseActivity = baseActivity;
        this.isEdit = isEdit;
        this.orderStatus = orderStatus;
        this.type = type;
    }

    /**
     * Notified after each edit of the item quote field, once the new amount has been stored in the
     * item.
     */
    private OnItemPriceChanged onItemPriceChanged;

    public void setOnItemPriceChanged(
        OnItemPriceChanged onItemPriceChanged) {
        this.onItemPriceChanged = onItemPriceChanged;
    }

    @Override
    protected void convert(BaseViewHolder helper,
        OrderDetailItemDetails info) {

        // A true isShowQi means the card is collapsed, so the detail block is hidden; the toggle
        // label and arrow further down follow the same flag.
        helper.setGone(R.id.ll_shouqi, info.isShowQi());

        // Platform role 1 changes when the result-attachment and acceptance rows appear.
        boolean isSz = MyApplication.getInstance().getUserInfo().platformRole == 1;
        helper.setGone(R.id.tv_delete, !isEdit);
        HorizontalItemView item_product_name = helper.getView(R.id.item_product_name);
        item_product_name.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        item_product_name.setStarVisible(isEdit);
        // The arrow and placeholder show only while no service item is chosen; once one is set,
        // its name is shown in tv_product_name instead.
        item_product_name.setArrowVisible(TextUtils.isEmpty(info.getServiceItemName()));


        if (TextUtils.isEmpty(info.getServiceItemName())) {
            item_product_name.setStatus("请选择", Color.parseColor("#999999"));
        } else {
            item_product_name.setStatus("");
        }

        helper.setGone(R.id.tv_product_name, TextUtils.isEmpty(info.getServiceItemName()));
        helper.setText(R.id.tv_product_name, info.getServiceItemName());
        helper.setTextColor(R.id.tv_product_name,
            Color.parseColor(isEdit ? "#ff3862e5" : "#333333"));


        // A null list and an empty list both count as no questionnaires linked.
        boolean isEmpty =
            info.getOrderQuestionnaireRequiredList() == null || info
                .getOrderQuestionnaireRequiredList().isEmpty();
        HorizontalItemView item_relation = helper.getView(R.id.item_relation);
        item_relation.setArrowVisible(isEmpty);
        item_relation.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        item_relation.setTitle(isEdit ? "关联问卷(选传)" : "关联问卷");
        if (isEmpty) {
            item_relation.setStatus("请选择", Color.parseColor("#999999"));
        } else {
            item_relation.setStatus("");
            helper.setText(R.id.tv_relation,
                "已选择 " + info.getOrderQuestionnaireRequiredList().size() + " 个问卷");
        }

        helper.setGone(R.id.tv_relation, isEmpty);
        helper.setTextColor(R.id.tv_relation,
            Color.parseColor(isEdit ? "#ff3862e5" : "#333333"));
        // The second questionnaire row is shown only while editing and only when the type is not
        // 6.
        helper.setGone(R.id.ll_relation2, !isEdit || type == 6);

        HorizontalItemView item_service_ask_file = helper.getView(R.id.item_service_ask_file);
        item_service_ask_file.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        item_service_ask_file.setTitle(isEdit ? "服务要求附件(选传)" : "服务要求附件");
        List<AttachmentListInfo> list = info.getServiceRequirementAttachment();
        boolean RequirementAttachmentEmpty = (list == null || list.isEmpty());

        // Empty list: placeholder text in edit mode, a zero count when read-only; otherwise the
        // attachment count, e.g. three attachments gives "3个附件".
        String text = RequirementAttachmentEmpty ?
            isEdit ? "请选择" : "0个附件" :
            list.size() + "个附件";
        int color = RequirementAttachmentEmpty ? Color.parseColor("#999999")
            : Color.parseColor("#333333");
        item_service_ask_file.setStatus(text, color);
        // In read-only mode an empty attachment list hides the row entirely.
        item_service_ask_file.setVisibility(!isEdit && RequirementAttachmentEmpty ? View.GONE : View.VISIBLE);


        HorizontalItemView item_service_product_ask = helper.getView(R.id.item_service_product_ask);
        item_service_product_ask.setTitleColor(Color.parseColor(isEdit ? "#333333" : "#999999"));
        item_service_product_ask.setStarVisible(isEdit);
        item_service_product_ask.setArrowVisible(TextUtils.isEmpty(info.getServiceRequirement()));
        if (TextUtils.isEmpty(info.getServiceRequirement())) {
            item_service_product_ask.setStatus("去填写", Color.parseColor("#999999"));
        } else {
            item_service_product_ask.setStatus("");
        }
        helper
            .setGone(R.id.tv_content, TextUtils.isEmpty(info.getServiceRequirement()));
        helper.setText(R.id.tv_content, info.getServiceRequirement());
        helper
            .setTextColor(R.id.tv_content,
                Color.parseColor(isEdit ? "#ff3862e5" : "#333333"));

        HorizontalItemView serviceResultFile = helper.getView(R.id.item_service_result_file);
        // Type 6 always shows the result-attachment row. Otherwise it shows only when read-only:
        // platform role 1 hides it just at status 2, and other roles also hide it at statuses 3
        // and 10.
        if (type == 6) {
            serviceResultFile.setVisibility(View.VISIBLE);
        } else {
            if (!isSz) {
                serviceResultFile
                    .setVisibility(
                        !isEdit && orderStatus != 10 && orderStatus != 2 && orderStatus != 3 ? View.VISIBLE
                            : View.GONE);
            } else {
                serviceResultFile
                    .setVisibility(!isEdit && orderStatus != 2 ? View.VISIBLE : View.GONE);
            }
        }

        // With no result attachments the row shows a red not-uploaded status, even where the row
        // is hidden.
        if (info.getServiceResultAttachment() == null || info.getServiceResultAttachment()
            .isEmpty()) {
            serviceResultFile.setStatus("未上传", Color.parseColor("#F02D2D"));

        } else {
            serviceResultFile.setStatus(info.getServiceResultAttachment().size() + "个附件",
                Color.parseColor("#333333"));
        }

        HorizontalItemView item_acceptance_result = helper.getView(R.id.item_acceptance_result);
        // Read-only cards show acceptance only for statuses 6, 7, 8, 12 and 13.
        item_acceptance_result
            .setVisibility(
                !isEdit && (orderStatus == 6 || orderStatus == 12 || orderStatus == 7 || orderStatus == 8
                    || orderStatus == 13) ? View.VISIBLE
                    : View.GONE);

        // Applied after the line above so that, for platform role 1, status 6 hides the row.
        // Example: read-only, status 6, role 1 gives GONE; role 2 keeps it VISIBLE.
        item_acceptance_result.setVisibility(
            isSz && orderStatus == 6 ? View.GONE :
                item_acceptance_result.getVisibility()
        );


        // Accept status 0, 1, 2 and 4 each set a text and color; any other value, such as 3, sets
        // no status text here.
        switch (info.getAcceptStatus()) {
            case 0:
                item_acceptance_result.setStatus("待验收", Color.parseColor("#999999"));
                break;
            case 1:
                item_acceptance_result.setStatus("验收通过", Color.parseColor("#406CF5"));

                break;
            case 2:
                item_acceptance_result.setStatus("验收不通过", Color.parseColor("#F02D2D"));
                break;
            case 4:
                item_acceptance_result.setStatus("取消", Color.parseColor("#999999"));
                break;
            default:
                break;
        }

        HorizontalItemView item_service_price = helper.getView(R.id.item_service_price);
        // Amounts are stored in cents; zero shows an empty status rather than a formatted zero.
        if (info.getOrderDetailAmount() != 0) {
            item_service_price.setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(info.getOrderDetailAmount())), Color.parseColor("#F31F1F"));
        } else {
            item_service_price.setStatus("");
        }
        item_service_price.setVisibility(!isEdit ? View.VISIBLE : View.GONE);


        LinearLayout ll_fact_price = helper.getView(R.id.ll_fact_price);
        helper.setGone(R.id.ll_except_amount, !isEdit);

        // && binds tighter than ||, so this reads (status ≥ 4 and type 1 and not new) or type 4.
        // Type 4 always shows the settlement block.
        ll_fact_price.setVisibility(
            orderStatus >= 4 && type == 1 && !info.getNew() || type == 4 ? View.VISIBLE : View.GONE);
        helper.setVisible(R.id.tv_fact_price_star, type == 4);
        helper.setVisible(R.id.tv_money_star, type == 4);

        TextView tvFactPrice = (TextView) helper.getView(R.id.tv_fact_price);

        EditText factPriceEdit = (EditText) helper.getView(R.id.et_fact_price);

        // Settlement is editable for type 4, or for non-agent users on read-only cards at status 6
        // when isShowChange is false.
        factPriceEdit.setVisibility(
            (!AOSUtils.isDaiLi() && orderStatus == 6 && !isShowChange && !isEdit) || type == 4 ?
                View.VISIBLE : View.GONE);
        // The plain text view appears only where the editor is hidden and status is at least 4, so
        // the two views are never both visible.
        tvFactPrice.setVisibility(
            factPriceEdit.getVisibility() == View.GONE && orderStatus >= 4 ? View.VISIBLE : View.GONE);

        // Views are recycled, so the previous item's watcher must be removed before setText.
        // Otherwise filling in this item's value would fire it and write into the earlier item.
        if (factPriceEdit.getTag() != null) {
            factPriceEdit.removeTextChangedListener((TextWatcher) factPriceEdit.getTag());
        }

        // Cents are divided by 100 at two-decimal scale for display; zero leaves both fields
        // blank.
        if (info.getOrderDetailSettlementAmount() != 0) {
            factPriceEdit
                .setText(
                    MathUtils.div(info.getOrderDetailSettlementAmount(), 100.0, 2));
            tvFactPrice
                .setText(
                    MathUtils.div(info.getOrderDetailSettlementAmount(), 100.0, 2));
        } else {
            factPriceEdit
                .setText("");
            tvFactPrice
                .setText("");
        }
        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed yuan become cents: "12.5" is multiplied by 100 to 1250.0 and stored as
                // 1250. Empty or unparsable text leaves 0, so clearing the field stores zero.
                String text = s.toString();
                double doublePrice = 0;
                try {
                    if (!TextUtils.isEmpty(text)) {
                        doublePrice = Double.parseDouble(MathUtils.mul(Double.parseDouble(text), 100.0));
                    }
                } catch (NumberFormatException e) {

                }
                // Type 4 writes the settlement amount itself; other types write only the temporary
                // settlement field, leaving the stored amount unchanged.
                if (type == 4) {
                    info.setOrderDetailSettlementAmount((long) doublePrice);

                } else {
                    info.setTempOrderDetailSettlementAmount((long) doublePrice);
                }
            }
        };
        // The watcher is kept in the view's tag so the next bind of this recycled view can find
        // and remove it.
        factPriceEdit.setTag(priceWatcher);
        factPriceEdit.addTextChangedListener(priceWatcher);


        // Card titles are numbered from 1 by adapter position.
        helper.setText(R.id.tv_title, "项目" + (helper.getAdapterPosition() + 1));

        // The read-only questionnaire list is hidden while editing or when the list is null; an
        // empty non-null list leaves the container visible.
        helper.setGone(R.id.ll_relation, (isEdit || info.getOrderQuestionnaireRequiredList() == null));

        RecyclerView rv_list = (RecyclerView) helper.getView(R.id.rv_list);
        rv_list.setNestedScrollingEnabled(false);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));

        // A fresh nested adapter is created on every bind, backed directly by this item's
        // questionnaire list.
        BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> relationAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(
            R.layout.layout_relation_tool, info.getOrderQuestionnaireRequiredList()) {

            @Override
            protected void convert(BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item1) {
                helper.setText(R.id.tv_title, item1.getQuestionnaireName());
                // The count block shows only for entries whose new-write-required flag is 1.
                helper.setGone(R.id.fl_count, item1.getIsNewWriteRequired() != 1);
                helper.setText(R.id.tv_ask, String.valueOf(item1.getRequiredQuantity()));
                helper.setText(R.id.tv_already, String.valueOf(item1.getTotalQuantity()));
                helper.setText(R.id.tv_question, String.valueOf(item1.getQuestionQuantity()));
                helper.setText(R.id.tv_pass, String.valueOf(item1.getPassingQuantity()));

                // Collected counts are hidden at statuses 1, 2, 3 and 10. Question and pass counts
                // appear only at 7, 8, 12 and 13.
                helper.setVisible(R.id.ll_already, orderStatus != 1 && orderStatus != 2 && orderStatus != 3 && orderStatus != 10);
                helper.setVisible(R.id.ll_question, orderStatus == 7 || orderStatus == 12 || orderStatus == 13 || orderStatus == 8);
                helper.setVisible(R.id.ll_pass, orderStatus == 7 || orderStatus == 12 || orderStatus == 13 || orderStatus == 8);
            }
        };
        rv_list.setAdapter(relationAdapter);
        relationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Change-review status 0 blocks the tap: a dialog is shown, and its callback opens
                // the change-record screen for this order instead.
                if (mInfo != null && mInfo.getChangeReviewStatus() == 0) {
                    DisplayUtil.showCommonDialog(getContext(), "订单发生变更，请确认变更后再进行操作。", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog dialog) {

                            OrderChangeRecordActivity.start(OrderProductItemAdapter.this.getContext(), mInfo.getOrderId());
                        }
                    });
                    return;
                }
                OrderQuestionnaireRequiredListDTO item1 = (OrderQuestionnaireRequiredListDTO) adapter
                    .getItem(position);
                onRelationClick(item1);

            }
        });

        //项目报价
        EditText itemPriceEdit = (EditText) helper.getView(R.id.et_item_price);
        // Same recycling guard as the settlement field: detach the old watcher before writing this
        // item's amount.
        TextWatcher oldWatcher = (TextWatcher) itemPriceEdit.getTag();
        if (oldWatcher != null) {
            itemPriceEdit.removeTextChangedListener(oldWatcher);
        }
        if (info.getOrderDetailAmount() != 0) {
            itemPriceEdit.setText(MathUtils.div(info.getOrderDetailAmount(), 100.0, 2));
        } else {
            itemPriceEdit.setText("");
        }
        TextWatcher itemPriceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Converts yuan text to cents as the settlement watcher does, e.g. "8" stores 800.
                // The listener fires on every change, including when the field is cleared to 0.
                String text = s.toString();
                double doublePrice = 0;
                try {
                    if (!TextUtils.isEmpty(text)) {
                        doublePrice = Double.parseDouble(MathUtils.mul(Double.parseDouble(text), 100.0));
                    }
                } catch (NumberFormatException e) {

                }
                info.setOrderDetailAmount((long) doublePrice);
                if (onItemPriceChanged != null) {
                    onItemPriceChanged.onItemPriceChanged();
                }
            }
        };
        itemPriceEdit.setTag(itemPriceWatcher);
        itemPriceEdit.addTextChangedListener(itemPriceWatcher);

        // Flips the collapsed flag and rebinds only this row, which re-evaluates ll_shouqi and the
        // toggle label.
        helper.getView(R.id.cl_shouqi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setShowQi(!info.isShowQi());
                notifyItemChanged(helper.getAdapterPosition());

            }
        });
        helper.setText(R.id.tv_shouqi, info.isShowQi() ? "展开" : "收起");
        helper.getView(R.id.iv_item_arrow).setSelected(info.isShowQi());
        if (type == 6) {
            helper.setText(R.id.tv_money_title, "项目金额");
        }
    }


    /**
     * Entries with new-write-required 0 use the two-argument URL request; others also send the
     * write-required id and a constant 1. A progress bar is shown during the call, and an empty
     * result shows a toast instead of opening a page.
     */
    private void onRelationClick(OrderQuestionnaireRequiredListDTO item1) {
        int projectId = item1.getProjectId();
        HttpService service = RetrofitManager.getInstance().create(HttpService.class);
        (item1.getIsNewWriteRequired() == 0
            ? service.getRelationToolUrl(projectId, orderId)
            : service.getRelationToolUrl(projectId, item1.getWriteRequiredId(), orderId,
                1))
            .compose(ProgressTransformer.applyProgressBar(getContext()))
            .compose(new HttpTransformer<>(baseActivity)).
            subscribe(new HttpObserver<String>() {
                @Override
                public void onSuccess(Root<String> root) {
                    if (StringUtils.isEmpty(root.getData())) {
                        ToastUtils.show("暂无链接");
                        return;
                    }
                    WebInfo info = new WebInfo("关联问卷", root.getData());
                    IntentManager.getInstance().setIntentTo(OrderProductItemAdapter.this.getContext(), WebAllActivity.class, info);
                }
            });
    }

    /**
     * Replaces the shared status values and order, then rebinds all rows, because every card's
     * visibility reads them.
     */
    public void setOrderStatus(int orderStatus, int paymentStatus, OrderEntity info) {
        this.orderStatus = orderStatus;
        this.paymentStatus = paymentStatus;
        this.mInfo = info;
        notifyDataSetChanged();
    }

    /**
     * The position must index an existing item; only that row is rebound.
     */
    public void setServiceRequirementAttachment(int position, List<AttachmentListInfo> attachments) {
        getItem(position).setServiceRequirementAttachment(attachments);
        notifyItemChanged(position);
    }

    public void setServiceResultAttachment(int position, List<AttachmentListInfo> attachments) {
        getItem(position).setServiceResultAttachment(attachments);
        notifyItemChanged(position);
    }

    /**
     * Rebinding the row re-runs the accept-status switch that sets the acceptance row's text and
     * color.
     */
    public void setAcceptStatus(int position, int acceptStatus) {
        getItem(position).setAcceptStatus(acceptStatus);
        notifyItemChanged(position);
    }

    public void setRelationTool(int position,
        List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList) {
        getItem(position).setOrderQuestionnaireRequiredList(orderQuestionnaireRequiredList);
        notifyItemChanged(position);
    }


    /**
     * Read only when binding; the setter does not rebind, so a new value takes effect on the next
     * bind.
     */
    private boolean isShowChange;

    public void setIsShowChange(boolean isShowChange) {
        this.isShowChange = isShowChange;
    }

    /**
     * Lets the host react after any item quote edit, with the new amount already stored in the
     * item.
     */
    public interface OnItemPriceChanged {

        void onItemPriceChanged();
    }

}
