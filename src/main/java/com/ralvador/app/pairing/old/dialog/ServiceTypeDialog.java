/*
 * Shows a tree of service types at the bottom of the screen, lets the user tick entries when
 * editing is allowed, and reports the ticked entries. Each row is bound by setUpChild. For an
 * expanded item it nests another RecyclerView with the same row layout and recurses one level
 * deeper. Ticking goes through setChecked, which spreads the state to every descendant and
 * recomputes each ancestor. Expansion and tick flags are written into the ChildrenInfo objects
 * themselves, so the caller's list changes in place. On OK, buildString walks the tree depth-first
 * and the callbacks receive the result.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.CardDetailEntity;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeDialog extends Dialog {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @BindView(R.id.ll_top)
    LinearLayout ll_top;

    /**
     * Adapter for the top-level items. Every change anywhere in the tree refreshes this one, which
     * rebinds all nested lists.
     */
    private BaseQuickAdapter<ChildrenInfo, BaseViewHolder> baseQuickAdapter;

    /**
     * Receives the ticked names joined by commas when OK is pressed.
     */
    private CallBack<String> onConfirmCallBack;
    /**
     * Receives the ticked entries as id and name pairs when OK is pressed.
     */
    private CallBack<List<CardDetailEntity.ShopServiceDTO>> onConfirmListCallBack;

    /**
     * Replaced by buildString on each OK press, and empty until the first one.
     */
    private List<CardDetailEntity.ShopServiceDTO> mShopServiceDTOS = new ArrayList<>();

    /**
     * Top-level items whose children form the tree, and the only entry point buildString walks
     * from.
     */
    private List<ChildrenInfo> serviceTypeList;

    public void setOnConfirmCallBack(CallBack<String> onConfirmCallBack) {
        this.onConfirmCallBack = onConfirmCallBack;
    }


    public void setOnConfirmListCallBack(CallBack<List<CardDetailEntity.ShopServiceDTO>> onConfirmListCallBack) {
        this.onConfirmListCallBack = onConfirmListCallBack;
    }

    /**
     * When false, ll_top is hidden, checkboxes are disabled and tapping a leaf does nothing, but
     * expanding and collapsing still work.
     */
    private boolean isEditAble;

    public ServiceTypeDialog(Context context, List<ChildrenInfo> serviceTypeList, boolean isEditAble) {
        super(context, R.style.CustomStyle);
        this.serviceTypeList = serviceTypeList;
        this.isEditAble = isEditAble;
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_service_type);
        ButterKnife.bind(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);
        ll_top.setVisibility(isEditAble?View.VISIBLE:View.GONE);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_type_item, serviceTypeList) {
            @Override
            protected void convert(BaseViewHolder helper, ChildrenInfo item) {
                setUpChild(helper, item, 0);
            }
        };
        // Tapping a row that has children toggles its expansion. Tapping a leaf toggles its tick
        // only when editable, so an item with children can be ticked only through its checkbox.
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ChildrenInfo item = baseQuickAdapter.getItem(position);
                if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                    item.showChild = !item.showChild;
                }else{
                    if (isEditAble) {
                        setChecked(item, !item.isChoose);
                    }
                }
                // Rebinding every row redraws the arrow and shows or hides each nested list.
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
        rvList.setAdapter(baseQuickAdapter);
    }

    /**
     * Binds one row at the given depth. Left padding is 10dp plus 20dp per level, so depth 0 gets
     * 10dp, depth 1 gets 30dp and depth 2 gets 50dp. When the item has children and is expanded,
     * the row's own rv_list shows them, and their rows are bound by this same method at level + 1.
     */
    private void setUpChild(BaseViewHolder helper, ChildrenInfo item, int level) {
        LinearLayoutCompat layout = helper.getView(R.id.ll_container);
        int p = DisplayUtil.dip2px(getContext(), 10);
        layout.setPadding(p + DisplayUtil.dip2px(getContext(), 20) * level, p, p, p);
        final int newLevel = level + 1;

        helper.setText(R.id.tv_title, item.name);
        // The arrow's selected state mirrors expansion, and the arrow is hidden for leaves.
        helper.getView(R.id.iv_arrow).setSelected(item.showChild);
        helper.setGone(R.id.iv_arrow, item.getChildren() == null || item.getChildren().isEmpty());

        CheckBox checkbox = helper.getView(R.id.checkbox);
        checkbox.setEnabled(isEditAble);
        // Runs before this item's listener is attached. A listener left over from a recycled row
        // can fire here, but it only acts on a pressed checkbox.
        checkbox.setChecked(item.isChoose);
        setUpCheckBox(checkbox, item);
        RecyclerView rvList = helper.getView(R.id.rv_list);
        // The nested list shows only when the item has children and is expanded. Otherwise it is
        // hidden, and any adapter it already has stays attached.
        if (item.getChildren() != null && !item.getChildren().isEmpty() && item.showChild) {
            rvList.setVisibility(View.VISIBLE);
            // A nested adapter already bound to this item's children is reused and only refreshed;
            // a row recycled from another item gets a new one.
            RecyclerView.Adapter adapter = rvList.getAdapter();
            if (adapter != null && ((BaseQuickAdapter<?, ?>) adapter).getData() == item.getChildren()) {
                adapter.notifyDataSetChanged();
            } else {
                rvList.setLayoutManager(new LinearLayoutManager(getContext()));
                BaseQuickAdapter<ChildrenInfo, BaseViewHolder> quickAdapter = new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_type_item, item.getChildren()) {
                    @Override
                    protected void convert(BaseViewHolder subHelper, ChildrenInfo subItem) {
                        // The parent link is set here, when a child row is bound, so that
                        // setParentCheck can walk upward. This method never gives a parent to
                        // top-level items.
                        subItem.parent = item;
                        setUpChild(subHelper, subItem, newLevel);
                    }
                };
                quickAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        ChildrenInfo item = quickAdapter.getItem(position);
                        if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                            item.showChild = !item.showChild;
                        }else{
                            if (isEditAble) {
                                setChecked(item, !item.isChoose);
                            }
                        }
                        // Refreshes the top-level adapter rather than quickAdapter, so the
                        // ancestors' ticks changed by setChecked are redrawn too.
                        baseQuickAdapter.notifyDataSetChanged();
                    }
                });

                rvList.setAdapter(quickAdapter);
            }
        } else {
            rvList.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the user pressed the box, so the setChecked calls made while binding rows do
     * not loop back into setChecked.
     */
    private void setUpCheckBox(CheckBox checkbox, ChildrenInfo item) {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    setChecked(item, isChecked);
                }
            }
        });
    }

    /**
     * Example: a parent P with leaves A and B, none ticked. Ticking A leaves P unticked because B
     * is not ticked. Ticking B then makes P ticked. Unticking P afterwards clears A and B as well.
     */
    private void setChecked(ChildrenInfo item, boolean isChoose) {
        item.isChoose = isChoose;
        setChildCheck(item, isChoose);
        if (item.parent != null) {
            setParentCheck(item);
        }
        baseQuickAdapter.notifyDataSetChanged();
    }

    /**
     * Recursive, so every descendant at any depth takes the same state.
     */
    private void setChildCheck(ChildrenInfo item, boolean isChoose) {
        if (item.getChildren() != null && !item.getChildren().isEmpty()) {
            for (ChildrenInfo child : item.getChildren()) {
                child.isChoose = isChoose;
                setChildCheck(child, isChoose);
            }
        }
    }

    /**
     * A parent is ticked exactly when all its direct children are ticked. The same test then
     * repeats on its own parent, up to an item with no parent.
     */
    private void setParentCheck(ChildrenInfo item) {
        ChildrenInfo parent = item.parent;
        boolean isAllChildChoose = true;
        for (ChildrenInfo child : parent.getChildren()) {
            if (!child.isChoose) {
                isAllChildChoose = false;
                break;
            }
        }
        parent.isChoose = isAllChildChoose;
        if (parent.parent != null) {
            setParentCheck(parent);
        }
    }

    /**
     * Cancel closes without calling back. OK builds the result, calls each callback that is set
     * (the string one first), then closes.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            String result = buildString();
            if (onConfirmCallBack != null) {
                onConfirmCallBack.onCallBack(result);
            }
            if (onConfirmListCallBack != null) {
                onConfirmListCallBack.onCallBack(mShopServiceDTOS);
            }
            dismiss();

        }
    }

    /**
     * Visits the top-level items in list order and finishes each item's subtree before moving to
     * the next item.
     */
    private String buildString() {
        StringBuilder builder = new StringBuilder();
        // A new list each time, so a second OK hands back only the entries checked now.
        mShopServiceDTOS = new ArrayList<>();
        for (int i = 0; i < serviceTypeList.size(); i++) {
            ChildrenInfo info = serviceTypeList.get(i);
            addItemString(builder, info);
        }
        return builder.toString();
    }

    /**
     * A parent comes before its children, and a ticked parent is reported alongside its ticked
     * children. So a ticked P with ticked children A and B yields "P,A,B" and three entries.
     */
    private void addItemString(StringBuilder builder, ChildrenInfo item) {
        if (item.isChoose) {
            addString(builder, item.name);
            mShopServiceDTOS.add(new CardDetailEntity.ShopServiceDTO(item.id, item.name));
        }
        if (item.getChildren() != null && !item.getChildren().isEmpty()) {
            for (int i = 0; i < item.getChildren().size(); i++) {
                ChildrenInfo info = item.getChildren().get(i);
                addItemString(builder, info);
            }
        }
    }

    /**
     * Puts a comma before every name except the first, so nothing ticked leaves the builder empty.
     */
    private void addString(StringBuilder builder, String title) {
        if (builder.length() == 0) {
            builder.append(title);
        } else {
            builder.append(",");
            builder.append(title);
        }
    }
}
