/*
 * Filter panel that builds a ServiceCentreRequest from the user's picks. Option groups arrive as
 * ChildrenInfo trees through FilterDataManager once show is called. Each group is drawn according
 * to its type: as wrap-around buttons, as a three-column grid, or as expandable sub-groups that
 * each have their own grid. Picks are stored as isChoose flags on the ChildrenInfo objects, so
 * inner adapters can be rebuilt on every bind without losing state. Confirm copies the request
 * passed to show, fills the copy from those flags and the product type buttons, and passes it to
 * the callback.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ServiceCentreRequest;
import com.ralvador.app.pairing.newest.manager.FilterDataManager;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends RelativeLayout {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_medicine)
    TextView tvMedicine;
    @BindView(R.id.tv_machine)
    TextView tvMachine;

    private int productType = 0;    //0全部 1药品 2器械

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(getContext(), R.layout.layout_filter_view, this);
        ButterKnife.bind(this);

        // One row per option group, drawn by FilterAdapter.
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FilterAdapter(R.layout.layout_filter_item);
        rvList.setAdapter(adapter);
    }

    private Callback<ServiceCentreRequest> callback;

    public void setCallback(Callback<ServiceCentreRequest> callback) {
        this.callback = callback;
    }

    private FilterAdapter adapter;
    /**
     * Base request from show; buildRequest works on a copy and leaves this one unchanged.
     */
    private ServiceCentreRequest request;

    /**
     * Stores the latest request on every call, but registers for group data only while the list is
     * empty; once data is loaded, later calls just swap the request.
     */
    public void show(ServiceCentreRequest request) {
        this.request = request;
        if (!adapter.getData().isEmpty()) {
            return;
        }
        // The data callback replaces the whole group list.
        FilterDataManager.getInstance().setOnDataCallback(new Callback<List<ChildrenInfo>>() {
            @Override
            public void callback(List<ChildrenInfo> infos) {
                adapter.setNewInstance(infos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same steps as the reset button, for callers outside the view.
     */
    public void reset() {
        productType = 0;
        FilterDataManager.getInstance().changeProduct(productType);
        setProductType(null);
    }

    @OnClick({R.id.tv_reset, R.id.tv_confirm, R.id.tv_medicine, R.id.tv_machine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                productType = 0;
                FilterDataManager.getInstance().changeProduct(productType);
                setProductType(null);
                break;
            case R.id.tv_confirm:
                buildRequest();
                break;
            case R.id.tv_medicine:
                productType = 1;
                setProductType(view);
                FilterDataManager.getInstance().changeProduct(productType);
                break;
            case R.id.tv_machine:
                productType = 2;
                setProductType(view);
                FilterDataManager.getInstance().changeProduct(productType);
                break;
            default:
                break;
        }
    }

    /**
     * Clears both product type buttons, then selects the one passed in; null leaves neither
     * selected.
     */
    private void setProductType(View view) {
        tvMachine.setSelected(false);
        tvMedicine.setSelected(false);
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * Requires show to have stored a request first, since the copy is made from it.
     */
    private void buildRequest() {
        Gson gson = new Gson();
        // The Gson round trip yields a separate object, so filling it keeps this.request as the
        // base for later confirms.
        ServiceCentreRequest request = gson.fromJson(gson.toJson(this.request), ServiceCentreRequest.class);
        request.setProductCategory(productType);
        List<ChildrenInfo> data = adapter.getData();
        // Each group is matched to a request field by its display name, and a group whose name
        // matches no case is ignored. Two pairs of names share a field; if both groups of a pair
        // are present, the later one in the list wins.
        for (ChildrenInfo info : data) {
            switch (info.getName()){
                case "药品类别":
                    request.setMedicineCategoryIds(getChildIds(info));
                    break;
                case "药品剂型":
                case "医械管理类别":
                    request.setSpecsIds(getChildIds(info));
                    break;
                case "产品科室":
                case "产品适用科室":
                    request.setHospitalDepartmentIds(getChildIds(info));
                    break;
                case "产品属性":
                    request.setProductAttributeIds(getChildIds(info));
                    break;
                case "服务商纳税人类型":
                    request.setTaxesType(getChildIds(info));
                    break;
                case "服务商经营年限":
                    // Single-value fields take only the first chosen direct child.
                    request.setEstablishTime(getChildId(info));
                    break;
                case "服务商人员规模":
                    request.setStaffSize(getChildId(info));
                    break;
                case "服务商资质":
                    request.setServiceQualificationIds(getChildIds(info));
                    break;
                case "发布者身份":
                    request.setPublisherIdentityIds(getChildIds(info));
                    break;
            }
        }

        if (callback != null) {
            callback.callback(request);
        }
    }

    /**
     * Returns the id of the first chosen direct child, or null when none is chosen, so the field
     * stays unset.
     */
    private Integer getChildId(ChildrenInfo info) {
        for (ChildrenInfo childrenInfo : info.getChildren()) {
            if (childrenInfo.isChoose) {
                return childrenInfo.id;
            }
        }
        return null;
    }

    /**
     * Collects the ids of chosen leaves under info at any depth; an inner node's own flag is not
     * read. Example: children A (leaf, chosen, id 3) and B, whose leaves are C (chosen, id 7) and
     * D (not chosen), give [3, 7]. Returns null instead of an empty list, which is why the
     * recursive call's result is checked for null.
     */
    private List<Integer> getChildIds(ChildrenInfo info) {
        List<Integer> infos = new ArrayList<>();
        List<ChildrenInfo> list = info.getChildren();
        if (list == null || list.isEmpty()) {
            if (info.isChoose) {
                infos.add(info.getId());
            }
        } else {
            //递归
            for (ChildrenInfo childrenInfo : list) {
                List<Integer> childIds = getChildIds(childrenInfo);
                if (childIds != null) {
                    infos.addAll(childIds);
                }
            }
        }

        if (infos.isEmpty()) {
            return null;
        }

        return infos;
    }


    /**
     * Renders one option group per row; the group's type picks the layout.
     */
    class FilterAdapter extends BaseQuickAdapter<ChildrenInfo, BaseViewHolder> {

        public FilterAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, ChildrenInfo item) {
            holder.setText(R.id.tv_title, item.getName());
            RecyclerView rvList = holder.getView(R.id.rv_list);
            // Both containers are hidden first because rows are recycled and may have shown the
            // other container for a group of another type.
            rvList.setVisibility(View.GONE);
            FlexboxLayout flContainer = holder.getView(R.id.fl_container);
            flContainer.setVisibility(View.GONE);

            switch (item.getType()) {
                case 1:
                    flContainer.setVisibility(View.VISIBLE);
                    // Existing buttons are refreshed from their tagged items. They are built when
                    // the container is empty or holds buttons of another group.
                    if (flContainer.getChildCount() > 0 && flContainer.getChildAt(0).getTag(R.id.infos) != item.getChildren()) {
                        flContainer.removeAllViews();
                    }
                    // notifyFlexChild reports false for an empty container, which happens on first
                    // bind or after the removal above.
                    if (!notifyFlexChild(flContainer)) {
                        initFlex(flContainer, item, holder.getAdapterPosition());
                    }
                    break;
                case 2:
                    rvList.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on each bind; selection survives because it
                    // lives in the ChildrenInfo flags.
                    rvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                    ItemAdapter itemAdapter = new ItemAdapter(R.layout.layout_single_btn, item.getChildren(), item);
                    rvList.setAdapter(itemAdapter);
                    break;
                case 3:
                    rvList.setVisibility(View.VISIBLE);
                    rvList.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Type 3: each child is a sub-group with a title and its own grid, shown or
                    // hidden by its showChild flag.
                    BaseQuickAdapter<ChildrenInfo, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_filter_item2, item.getChildren()) {
                        @Override
                        protected void convert(@NonNull BaseViewHolder holder, ChildrenInfo info) {
                            holder.setText(R.id.tv_title, info.getName());
                            RecyclerView rvList = holder.getView(R.id.rv_list);
                            rvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            // The grid gets the outer group as its parent, so the outer group's
                            // single-choice flag applies, while clearing reaches only the options
                            // of this sub-group.
                            ItemAdapter itemAdapter = new ItemAdapter(R.layout.layout_single_btn2, info.getChildren(), item);
                            rvList.setAdapter(itemAdapter);

                            rvList.setVisibility(info.isShowChild() ? View.VISIBLE : View.GONE);
                        }
                    };

                    baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            ChildrenInfo item = (ChildrenInfo) adapter.getItem(position);
                            // Toggles showChild and rebinds the row, which shows or hides its
                            // grid.
                            item.setShowChild(!item.isShowChild());

                            adapter.notifyItemChanged(position);
                        }
                    });

                    rvList.setAdapter(baseQuickAdapter);
                    break;
                default:
                    break;
            }
        }

        /**
         * Adds one button per child; null or empty children leave the container empty.
         */
        private void initFlex(FlexboxLayout flContainer, ChildrenInfo item, int adapterPosition) {
            List<ChildrenInfo> list = item.getChildren();
            if (list == null || list.isEmpty()) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                flContainer.addView(getView(list.get(i), list, adapterPosition));
            }
        }

        /**
         * Returns false on an empty container so that the caller builds buttons. Otherwise it
         * resets each button's text and selected state from the item stored in its tag.
         */
        private boolean notifyFlexChild(FlexboxLayout flContainer) {
            if (flContainer.getChildCount() == 0) {
                return false;
            }
            int childCount = flContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView tvGo = (TextView) flContainer.getChildAt(i);
                ChildrenInfo item = (ChildrenInfo) tvGo.getTag(R.id.item);
                tvGo.setText(item.getName());
                tvGo.setSelected(item.isChoose);
            }
            return true;
        }

        /**
         * Builds one wrap-content button tagged with its item and the sibling list; convert
         * compares the list tag to detect buttons that belong to another group. Spacing uses
         * dip2px: a right margin of 10, left and right padding of 25, and top and bottom padding
         * of 10.
         */
        private View getView(final ChildrenInfo item, List<ChildrenInfo> list, final int pos) {
            TextView view = (TextView) View.inflate(getContext(), R.layout.layout_single_btn, null);
            view.setText(item.getName());
            view.setSelected(item.isChoose);
            view.setTag(R.id.item, item);
            view.setTag(R.id.infos, list);

            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(getContext(), 10);
            view.setPadding(DisplayUtil.dip2px(getContext(), 25), DisplayUtil.dip2px(getContext(), 10), DisplayUtil.dip2px(getContext(), 25), DisplayUtil.dip2px(getContext(), 10));
            view.setLayoutParams(lp);

            final TextView finalView = view;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildrenInfo tag = (ChildrenInfo) finalView.getTag(R.id.item);
                    // Toggles the tapped item. If that item is single-choice and is now chosen,
                    // the first other chosen sibling is cleared; under single choice at most one
                    // other can be set, so stopping there is enough.
                    tag.setChoose(!tag.isChoose);
                    if (item.isSingleChoose() && tag.isChoose) {
                        List<ChildrenInfo> list = (List<ChildrenInfo>) finalView.getTag(R.id.infos);
                        //单选
                        for (ChildrenInfo info : list) {
                            if (info.isChoose && info != tag) {
                                info.isChoose = false;
                                break;
                            }
                        }
                    }
                    // Rebinds the whole group row, and the convert pass redraws every button from
                    // its flags through notifyFlexChild.
                    notifyItemChanged(pos);
                }
            });
            return view;
        }
    }

    /**
     * Grid of option buttons for one group; parent supplies the single-choice rule.
     */
    class ItemAdapter extends BaseQuickAdapter<ChildrenInfo, BaseViewHolder> {

        private ChildrenInfo parent;

        public ItemAdapter(int layoutResId, @Nullable List<ChildrenInfo> data, ChildrenInfo parent) {
            super(layoutResId, data);
            this.parent = parent;
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    ChildrenInfo info = getItem(position);
                    // Toggles first; siblings are cleared only when the tap turned this option on
                    // and parent is single-choice, so turning an option off never touches the
                    // others.
                    info.isChoose = !info.isChoose;
                    //单选
                    if (info.isChoose && parent.isSingleChoose()) {
                        List<ChildrenInfo> data = getData();
                        for (int i = 0; i < data.size(); i++) {
                            if (info != data.get(i) && data.get(i).isChoose) {
                                data.get(i).isChoose = false;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, ChildrenInfo item) {
            TextView view = (TextView) holder.itemView;
            view.setText(item.getName());
            view.setSelected(item.isChoose);

            // Fresh grid params on each bind: full cell width, dip2px 5 on each side and 10 below.
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = DisplayUtil.dip2px(getContext(), 5);
            lp.bottomMargin = DisplayUtil.dip2px(getContext(), 10);
            view.setLayoutParams(lp);
        }
    }
}
