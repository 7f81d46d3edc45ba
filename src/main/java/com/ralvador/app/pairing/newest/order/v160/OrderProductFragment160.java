/*
 * Shows and edits the product rows of one order tab: a list of detail items, an empty placeholder
 * and a total price field. After newInstance fixes the order id, type and edit mode, the host must
 * call setOrderDetailInfo once the views exist; doOnInitFinish tells it when. That call builds the
 * adapter and wires the row buttons, which open attachment, acceptance, relation or service-type
 * screens with request codes, while the public position-based setters update and redraw a single
 * row. mItem's item list is the state shared by the adapter, the empty view and the add and delete
 * paths, and price edits and row count changes are reported through the two callback interfaces.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.FileAchievementActivity;
import com.ralvador.app.pairing.old.activity.FileDownloadActivity;
import com.ralvador.app.pairing.old.activity.FileListActivity;
import com.ralvador.app.pairing.old.activity.OrderCheckActivity;
import com.ralvador.app.pairing.old.activity.OrderCheckRecordActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.MathUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OrderProductFragment160 extends BaseFragment {

    private static final String TAG = "OrderProductFragment";

    /**
     * type 1 makes the fragment read-only, and any other type, for example 0 or 2, turns editing
     * on. initViews reads these arguments back.
     */
    public static OrderProductFragment160 newInstance(int type, int orderId) {

        OrderProductFragment160 fragment = new OrderProductFragment160();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        args.putInt("type", type);
        args.putBoolean("isEdit", type != 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Decides whether the price editor, star and second add button show, and whether row buttons
     * edit or only view.
     */
    private boolean isEdit;
    private OrderEntity info;
    private int type;
    /**
     * Copied from info in setOrderDetailInfo. The values 4, 6 and 7 pick which screen the result
     * and acceptance buttons open.
     */
    private int orderStatus;
    private int orderId;
    /**
     * Holds the item list shared with the adapter and the price written by the text watcher.
     */
    private OrderDetailInfo mItem;
    private OrderProductItemAdapter160 orderProductItemAdapter;
    private OnItemPriceChanged onItemPriceChanged;
    @BindView(R.id.ll_edit)
    LinearLayoutCompat llEdit;
    @BindView(R.id.et_edit)
    EditText etEdit;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.ll_price)
    LinearLayoutCompat llPrice;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.tv_add_1)
    TextView tvAdd1;
    /**
     * The tab this fragment sits in. It is sent with each launched screen and with
     * OnItemCountChanged, and stays 0 until setTabIndex is called.
     */
    private int mTabIndex;
    private OnItemCountChanged onItemCountChanged;
    private String productIds;
    private CreateCompleteListener createCompleteListener;
    /**
     * Set once the view exists, so that doOnInitFinish can run its listener at once instead of
     * waiting.
     */
    private boolean isViewCreated;

    @Override
    public int getResId() {
        return R.layout.fragment_order_porduct;
    }

    @Override
    protected void initViews() {
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance. Missing keys fall back to 0 or false.
        this.orderId = getArguments().getInt("orderId", 0);
        this.isEdit = getArguments().getBoolean("isEdit", false);
        this.type = getArguments().getInt("type", 0);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Needs the bound views, so it must run after onViewCreated. Each call builds a new adapter
     * and adds another text watcher.
     */
    public void setOrderDetailInfo(OrderEntity info, OrderDetailInfo mItem) {
        this.info = info;
        this.orderStatus = info.getOrderStatus();
        this.mItem = mItem;
        // A null list is replaced by an empty one so the adapter, setUpEmptyView and the add
        // button all work on the same non-null list.
        if (this.mItem.getOrderDetailItem() == null) {
            this.mItem.setOrderDetailItem(new ArrayList<>());
        }
        tvPrice.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        llEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tvStar.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tvPrice.setText(StringUtils.divideDecimalStrings(this.mItem.getPrice()));
        // The edit field is filled only for a non-zero price; a null or 0 price leaves it as laid
        // out. This runs before the watcher below is attached, so it does not report a price
        // change.
        if (this.mItem.getPrice() != null && this.mItem.getPrice() != 0) {
            etEdit.setText(StringUtils.divideDecimalStrings(this.mItem.getPrice()));
        }
        rvList.setNestedScrollingEnabled(false);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        orderProductItemAdapter = new OrderProductItemAdapter160((BaseActivity) getActivity(),
                orderStatus, isEdit, orderId, this.mItem.getOrderDetailItem());
        setUpEmptyView();
        rvList.setAdapter(orderProductItemAdapter);

        tvAdd1.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        // Only clicks on these six child ids reach the listener below.
        orderProductItemAdapter.addChildClickViewIds(R.id.item_service_ask_file, R.id.item_service_result_file,
                R.id.item_acceptance_result,
                R.id.item_product_name, R.id.item_relation, R.id.tv_delete);

        orderProductItemAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
            // platformRole 1 changes which screen the acceptance and result buttons open.
            boolean b = MyApplication.getInstance().getUserInfo().platformRole == 1;
            switch (view.getId()) {
                case R.id.item_service_ask_file:

                    // In edit mode this opens the file list with request code 200. Read-only mode
                    // opens a viewer, or shows a toast when the row has no requirement attachment.
                    if (isEdit) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mItem.serviceCategoryId);
                        bundle.putInt("index", position);
                        bundle.putInt("tabIndex", mTabIndex);
                        bundle.putSerializable("list", (Serializable) item.serviceRequirementAttachment);
                        IntentManager.getInstance().setIntentTo(getContext(), FileListActivity.class, bundle,
                                200);
                    } else {
                        if (item.serviceRequirementAttachment == null || item.serviceRequirementAttachment.isEmpty()) {
                            ToastUtils.show("\u672a\u4e0a\u4f20\u9644\u4ef6");
                        } else {
                            IntentManager.getInstance().setIntentTo(getContext(), FileDownloadActivity.class,
                                    item.serviceRequirementAttachment);
                        }
                    }
                    break;
                case R.id.item_service_result_file:
                    toServiceResult(position);


                    break;
                case R.id.item_acceptance_result:
                    // Role 1 always opens the record screen with code 800. Other roles get the
                    // check screen with code 700 only while orderStatus is 6, and the record
                    // screen otherwise; all three paths send the same keys.
                    Bundle bundle = new Bundle();
                    if (b) {
                        bundle.putInt("id", mItem.serviceCategoryId);
                        bundle.putInt("orderId", orderId);
                        bundle.putInt("orderDetailItemId", item.orderDetailItemId);
                        bundle.putInt("index", position);
                        bundle.putInt("tabIndex", mTabIndex);
                        IntentManager.getInstance().setIntentTo(getContext(), OrderCheckRecordActivity.class,
                                bundle, 800);
                    } else {

                        if (orderStatus == 6) {
                            bundle.putInt("id", mItem.serviceCategoryId);
                            bundle.putInt("orderId", orderId);
                            bundle.putInt("orderDetailItemId", item.orderDetailItemId);
                            bundle.putInt("index", position);
                            bundle.putInt("tabIndex", mTabIndex);
                            IntentManager.getInstance().setIntentTo(getContext(), OrderCheckActivity.class, bundle,
                                    700);

                        } else {

                            bundle.putInt("id", mItem.serviceCategoryId);
                            bundle.putInt("orderId", orderId);
                            bundle.putInt("orderDetailItemId", item.orderDetailItemId);
                            bundle.putInt("index", position);
                            bundle.putInt("tabIndex", mTabIndex);
                            IntentManager.getInstance().setIntentTo(getContext(), OrderCheckRecordActivity.class,
                                    bundle,
                                    800);
                        }
                    }

                    break;


                case R.id.item_product_name:
                    // Choosing a service item is allowed only in edit mode; read-only taps on the
                    // name do nothing.
                    if (isEdit) {
                        // 编辑时选择产品类型
                        checkServiceTypeList(item.serviceItemId, position);
                    }
                    break;

                case R.id.item_relation:

                    // Passes the productIds given earlier through setProductIds and the row's
                    // current questionnaire list, with request code 500.
                    SetUpRelationActivity160.start(getActivity(), 500, type, mTabIndex, position,
                            productIds, item.getOrderQuestionnaireRequiredList());
                    break;


                case R.id.tv_delete:
                    // removeAt updates the adapter, and setUpEmptyView then reads mItem's list, so
                    // this step relies on the adapter holding that same list.
                    adapter.removeAt(position);
                    setUpEmptyView();
                    if (onItemCountChanged != null) {
                        onItemCountChanged.OnItemCountChanged(mTabIndex, adapter.getItemCount());
                    }
                    // Deleting the last row resets the stored price to 0 and reports the change.
                    if (adapter.getItemCount() == 0) {
                        // 清空价格管理
                        this.mItem.setPrice(0L);
                        if (onItemPriceChanged != null) {
                            onItemPriceChanged.onItemPriceChanged();
                        }
                        // This setText also runs the watcher added below, which parses "0", stores
                        // 0 again and calls onItemPriceChanged a second time.
                        etEdit.setText("0");
                    }

                    break;
            }

        });


        etEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Turns the typed amount into a long scaled by 100: typed 12.5 gives 12.5 × 100 =
                // 1250. Empty text, or text that Double.parseDouble rejects, stores 0. The cast
                // drops any fraction left after scaling, so a product of 1234.5 is stored as 1234.
                // Every keystroke reports through onItemPriceChanged.
                String string = s.toString();
                double aDouble = 0;
                try {

                    if (!TextUtils.isEmpty(string)) {
                        aDouble = Double.parseDouble(string);
                        aDouble = Double.parseDouble(MathUtils.mul(aDouble, 100));
                    }
                } catch (NumberFormatException ignored) {

                }
                OrderProductFragment160.this.mItem.setPrice((long) aDouble);
                if (onItemPriceChanged != null) {
                    onItemPriceChanged.onItemPriceChanged();
                }
            }
        });
    }

    /**
     * Role 1 with orderStatus 4 or 7 opens the result upload screen with code 600 and the row's
     * current attachments. Everyone else only views the attachments, or gets a toast when there
     * are none.
     */
    public void toServiceResult(int position) {
        boolean b = MyApplication.getInstance().getUserInfo().platformRole == 1;
        OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
        info.getChangeReviewStatus();

        if (b && (orderStatus == 4 || orderStatus == 7)) {
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            bundle.putInt("id", mItem.serviceCategoryId);
            bundle.putInt("index", position);
            bundle.putInt("tabIndex", mTabIndex);
            bundle.putSerializable("list", (Serializable) item.serviceResultAttachment);
            IntentManager.getInstance().setIntentTo(getContext(), FileAchievementActivity.class, bundle,
                    600);
        } else {

            if (item.serviceResultAttachment == null || item.serviceResultAttachment.isEmpty()) {
                ToastUtils.show("\u672a\u4e0a\u4f20\u9644\u4ef6");
            } else {
                IntentManager.getInstance().setIntentTo(getContext(), FileDownloadActivity.class,
                        item.serviceResultAttachment);
            }
        }
    }

    public void setOnItemPriceChanged(OnItemPriceChanged onItemPriceChanged) {
        this.onItemPriceChanged = onItemPriceChanged;
    }

    public void setOnItemCountChanged(OnItemCountChanged onItemCountChanged) {
        this.onItemCountChanged = onItemCountChanged;
    }

    /**
     * An empty list shows the placeholder and hides the price row. One or more rows hide the
     * placeholder and show the price row.
     */
    private void setUpEmptyView() {

        List<OrderDetailItemInfo> orderDetailItem = mItem.getOrderDetailItem();
        boolean isEmpty = orderDetailItem == null || mItem.getOrderDetailItem().isEmpty();
        llEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        llPrice.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public NestedScrollView getCurrentView() {
        return scrollView;
    }

    /**
     * Both add buttons append a blank item with orderDetailItemId 0 to mItem's list and notify
     * only the new last position, so the adapter must share that list. The count callback then
     * receives the new total.
     */
    @OnClick({R.id.tv_add, R.id.tv_add_1})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
            case R.id.tv_add_1:
                OrderDetailItemInfo value = new OrderDetailItemInfo();
                value.orderDetailItemId = 0;
                mItem.getOrderDetailItem().add(value);
                orderProductItemAdapter.notifyItemInserted(mItem.getOrderDetailItem().size() - 1);
                setUpEmptyView();
                if (onItemCountChanged != null) {
                    onItemCountChanged.OnItemCountChanged(mTabIndex, orderProductItemAdapter.getItemCount());
                }
                Log.e(TAG, "ADD:" + orderProductItemAdapter.getItemCount());
                break;
        }
    }

    public void checkServiceTypeList(Integer serviceItemId, int index) {


        // Service types are cached on the application. A missing or empty cache triggers a fetch
        // whose result is stored and then shown, so later calls skip the request.
        List<ChildrenInfo> data = MyApplication.getInstance().serviceTypeList;
        if (data == null || data.isEmpty()) {
            RetrofitManager.getInstance().create(HttpService.class)
                    .getServiceType()
                    .compose(ProgressTransformer.applyProgressBar(getContext()))
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<List<ChildrenInfo>>(this) {
                        @Override
                        public void onSuccess(Root<List<ChildrenInfo>> root) {
                            MyApplication.getInstance().serviceTypeList = root.getData();
                            showServiceTypeDialog(root.getData(), serviceItemId, index);
                        }
                    });
        } else {
            showServiceTypeDialog(data, serviceItemId, index);
        }

    }

    /**
     * The first category whose id equals mItem.serviceCategoryId supplies the choices, so the list
     * must contain that category. The row's current serviceItemId gets the check mark, and a null
     * id marks none.
     */
    private void showServiceTypeDialog(List<ChildrenInfo> list, Integer serviceItemId, int index) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_view, null, false);
        ListView listView = view.findViewById(R.id.list_view);

        List<ChildrenInfo> collect =
                list.stream().filter(e -> e.id.equals(mItem.serviceCategoryId)).collect(Collectors.toList());
        BaseListAdapter listAdapter =
                new BaseListAdapter<ChildrenInfo>(getContext(), collect.get(0).getChildren(),
                        R.layout.listview_item_show2) {
                    @Override
                    public void getView(BaseViewHolder holder, int position1,
                                        List<ChildrenInfo> list,
                                        ChildrenInfo obj) {
                        holder.setText(R.id.id_text, obj.name);

                        holder.isVisible(R.id.img_choose1,
                                serviceItemId != null && serviceItemId.equals(obj.id));
                    }
                };
        listView.setAdapter(listAdapter);
        PopupWindow window = build32Popup(view);
        // Picking an entry writes its id and name into row index, redraws just that row and closes
        // the popup.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            ChildrenInfo children = (ChildrenInfo) parent.getItemAtPosition(position);
            mItem.orderDetailItem.get(index).serviceItemId = children.id;
            mItem.orderDetailItem.get(index).serviceItemName = children.name;
            orderProductItemAdapter.notifyItemChanged(index);
            window.dismiss();
        });
    }

    public PopupWindow build32Popup(View contentView) {
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height is two thirds of the window, multiplied before the integer division: a 1920-pixel
        // window gives 1280.
        int height = DensityUtil.getWindowHeight(getActivity()) * 2 / 3;
        PopupWindow window = new PopupWindow(contentView, width, height);
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // or the back key close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.AnimBottom);
        // The popup is shown here before it is returned, so callers keep the handle only to
        // dismiss it.
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        return window;
    }

    public void setTabIndex(int mTabIndex) {
        this.mTabIndex = mTabIndex;
    }

    /**
     * Each of these position-based setters replaces one field on the row at position and redraws
     * only that row. position must lie within the adapter's current range.
     */
    public void setServiceRequirementAttachment(int position, List<AttachmentListInfo> value) {
        OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
        item.setServiceRequirementAttachment(value);
        orderProductItemAdapter.notifyItemChanged(position);
    }

    public void setServiceResultAttachment(int position, List<AttachmentListInfo> value) {
        OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
        item.setServiceResultAttachment(value);
        orderProductItemAdapter.notifyItemChanged(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before the listener runs. Because the listener stays registered, a
        // recreated view notifies it again.
        isViewCreated = true;
        if (createCompleteListener != null) {
            createCompleteListener.onCreateComplete();
        }
    }

    /**
     * Runs the listener once the views are created and bound: at once if they already are,
     * otherwise from onViewCreated.
     */
    public void doOnInitFinish(CreateCompleteListener listener) {
        this.createCompleteListener = listener;
        if (isViewCreated && listener != null) {
            listener.onCreateComplete();
        }
    }

    /**
     * Passed to the relation screen on the next item_relation click, and null until this is
     * called.
     */
    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public void setRelationTool(int position, List<OrderQuestionnaireRequiredListDTO> value) {
        OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
        item.setOrderQuestionnaireRequiredList(value);
        orderProductItemAdapter.notifyItemChanged(position);
    }

    public void setAcceptStatus(int position, int value) {
        OrderDetailItemInfo item = orderProductItemAdapter.getItem(position);
        item.setAcceptStatus(value);
        orderProductItemAdapter.notifyItemChanged(position);
    }

    public interface OnItemPriceChanged {
        void onItemPriceChanged();
    }

    public interface OnItemCountChanged {
        /**
         * index is the tab index and count is the row total after an add or a delete.
         */
        void OnItemCountChanged(int index, int count);
    }
}
