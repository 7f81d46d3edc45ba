/*
 * Presents a three-level tree of ChildrenInfo items as nested lists: top rows in a vertical list,
 * each expanding to a vertical list of children, each of which expands to a two-column grid of
 * grandchildren. Tapping any item toggles it through notifyAllChild, which sets all descendants to
 * the same state, marks each ancestor chosen when any of its children is chosen, optionally keeps
 * one top row chosen, and redraws the affected top row. Chosen, expanded, stored position and
 * parent link all live on the ChildrenInfo objects, and the last two are written as rows are
 * bound. Reset and confirm hand the top-level list to the callback.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.tools.Callback;

import java.util.ArrayList;
import java.util.List;

public class ServiceProductView extends RelativeLayout {
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Top-level adapter whose data list reset and confirm walk and pass to the callback.
     */
    private BaseQuickAdapter<ChildrenInfo, BaseViewHolder> baseQuickAdapter;
    private Callback<List<ChildrenInfo>> callback;
    /**
     * Set by setData. When true, choosing an item deselects every other top row and its
     * descendants.
     */
    private boolean isOnlyOne;

    public ServiceProductView(Context context) {
        this(context, null);
    }

    public ServiceProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_service_product, this);
        ButterKnife.bind(this);
        initViews();
    }


    public void setCallback(Callback<List<ChildrenInfo>> callback) {
        this.callback = callback;
    }

    private void initViews() {
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item) {
            @Override
            protected void convert(final BaseViewHolder helper, final ChildrenInfo item) {
                // getParentPos later returns this stored position for this row and its
                // descendants, so it is refreshed on every bind.
                item.setPos(helper.getAdapterPosition());
                ImageView rbView = helper.getView(R.id.rb_1);
                rbView.setSelected(item.isChoose());
                rbView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyAllChild(item, !item.isChoose());
                    }
                });
                helper.setText(R.id.tv_title, item.getName());
                helper.getView(R.id.iv_arrow).setSelected(item.isShowChild());
                helper.getView(R.id.ll_container).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.setShowChild(!item.isShowChild());
                        int adapterPosition = helper.getAdapterPosition();
                        // Rebinding this row re-runs convert, which applies the new visibility and
                        // builds a fresh child adapter.
                        notifyItemChanged(adapterPosition);
                    }
                });

                final RecyclerView childList = helper.getView(R.id.rv_list);
                childList.setVisibility(item.isShowChild() ? View.VISIBLE : View.GONE);
                childList.setLayoutManager(new LinearLayoutManager(getContext()));
                childList.setAdapter(new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item_child, item.getChildren()) {
                    @Override
                    protected void convert(final BaseViewHolder childHelper, final ChildrenInfo childItem) {
                        // Parent links are set only when a row is bound, which lets setUpParent,
                        // getTopParent and getParentPos climb from this item to the top row.
                        childItem.setParent(item);

                        ImageView childRbView = childHelper.getView(R.id.rb_1);
                        childRbView.setSelected(childItem.isChoose());
                        childRbView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notifyAllChild(childItem, !childItem.isChoose());

                            }
                        });

                        childHelper.getView(R.id.ll_container).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                childItem.setShowChild(!childItem.isShowChild());
                                int adapterPosition = childHelper.getAdapterPosition();
                                // Inside this anonymous adapter the unqualified call resolves to
                                // the child adapter, so only this child row is rebound, not the
                                // top row.
                                notifyItemChanged(adapterPosition);
                            }
                        });
                        childHelper.setText(R.id.tv_title, childItem.getName());
                        childHelper.getView(R.id.iv_arrow).setSelected(childItem.isShowChild());

                        final RecyclerView grandChildList = childHelper.getView(R.id.rv_list);
                        grandChildList.setVisibility(childItem.isShowChild() ? View.VISIBLE : View.GONE);
                        grandChildList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                        // Grandchildren are laid out two per row, and each one shows its chosen
                        // state as the selected state of its title.
                        grandChildList.setAdapter(new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item_child2, childItem.getChildren()) {
                            @Override
                            protected void convert(final BaseViewHolder grandChildHelper, final ChildrenInfo grandChildItem) {
                                grandChildItem.setParent(childItem);
                                grandChildHelper.setText(R.id.tv_title, grandChildItem.getName());
                                grandChildHelper.getView(R.id.tv_title).setSelected(grandChildItem.isChoose());
                                grandChildHelper.getView(R.id.tv_title).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        notifyAllChild(grandChildItem, !grandChildItem.isChoose());
                                    }
                                });
                            }
                        });
                    }
                });

            }
        };
        rvList.setAdapter(baseQuickAdapter);

    }


    /**
     * The list is new, but its ChildrenInfo objects are those in MyApplication.serviceTypeList, so
     * chosen and expanded state set here stays on them across calls.
     */
    public void setData(boolean isOnlyOne) {
        this.isOnlyOne = isOnlyOne;
        List<ChildrenInfo> list = new ArrayList<>();
        list.addAll(MyApplication.getInstance().serviceTypeList);
        baseQuickAdapter.setNewInstance(list);
    }

    /**
     * Example: top A holds children B1 and B2, B1 holds grandchildren G1 and G2, and nothing is
     * chosen. Tapping G1 chooses G1, finds no children to cascade, then chooses B1 because G1 is
     * chosen, and A because B1 is. Tapping G1 again clears it, and B1 stays chosen only if G2 is,
     * and A only if B1 or B2 is. Tapping B1 instead chooses G1 and G2 together.
     */
    private void notifyAllChild(ChildrenInfo item, boolean isChoose) {
        item.setChoose(isChoose);
        // 设置子节点为选中状态
        setUpChild(item, isChoose);
        // 设置上级节点的选中状态
        setUpParent(item);
        if (isOnlyOne) {
            resetFirstFlow(item);
        }
        // Only the top row holding item is rebound. That rebind rebuilds its nested adapters, so
        // child and grandchild changes become visible too.
        baseQuickAdapter.notifyItemChanged(getParentPos(item));
    }

    /**
     * 保证第一层级的条目只能选中一个
     */
    private void resetFirstFlow(ChildrenInfo item) {
        if (!item.isChoose()) {
            return;
        }
        ChildrenInfo topParent = getTopParent(item);
        List<ChildrenInfo> list = baseQuickAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            ChildrenInfo info = list.get(i);
            // This is an identity comparison, so only the top ancestor of item keeps its choice.
            // Every other chosen top row is cleared with all its descendants and rebound at its
            // index.
            if (info != topParent && info.isChoose()) {
                info.setChoose(false);
                setUpChild(info, false);
                baseQuickAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Follows parent links to the root. An item whose parent was never set is treated as its own
     * top row.
     */
    private ChildrenInfo getTopParent(ChildrenInfo data) {
        if (data.getParent() != null) {
            return getTopParent(data.getParent());
        }
        return data;
    }

    /**
     * Returns the position stored on the top ancestor during its last bind, or this item's own
     * stored position when it has no parent link.
     */
    private int getParentPos(ChildrenInfo data) {
        if (data.getParent() != null) {
            return getParentPos(data.getParent());
        }
        return data.getPos();
    }

    /**
     * 设置子节点的选择状态
     *
     * @param item     父级节点
     * @param isChoose 状态
     */
    private void setUpChild(ChildrenInfo item, boolean isChoose) {
        // Recursion reaches every descendant at any depth, and a null or empty children list ends
        // that branch.
        List<ChildrenInfo> children = item.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            ChildrenInfo childrenInfo = children.get(i);
            childrenInfo.setChoose(isChoose);
            setUpChild(childrenInfo, isChoose);
        }
    }

    /**
     * 设置父级节点的选择状态
     */
    private void setUpParent(ChildrenInfo item) {
        ChildrenInfo parent = item.getParent();
        if (parent != null) {
            // A parent's choice mirrors whether any direct child is chosen, so one chosen
            // grandchild is enough to mark its child and top row chosen.
            parent.setChoose(isChildChoose(parent));
            setUpParent(parent);
        }
    }

    /**
     * 判断子节点中是否有被选中的
     */
    private boolean isChildChoose(ChildrenInfo item) {
        List<ChildrenInfo> children = item.getChildren();
        // A leaf counts as having no chosen child.
        if (children == null || children.isEmpty()) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            ChildrenInfo res = children.get(i);
            if (res.isChoose()) {
                return true;
            }
        }
        return false;
    }

    @OnClick({R.id.tv_reset, R.id.tv_confirm})
    public void onClick(View view) {
        List<ChildrenInfo> list = baseQuickAdapter.getData();
        switch (view.getId()) {
            case R.id.tv_reset:
                // Reset clears every level through setUpChild and redraws the whole list, because
                // any top row may have changed.
                for (int i = 0; i < list.size(); i++) {
                    ChildrenInfo info = list.get(i);
                    info.setChoose(false);
                    setUpChild(info, false);
                }
                baseQuickAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_confirm:
                // Confirm changes nothing and goes on to the callback with the current selection.
                break;
        }
        if (callback != null) {
            // Both buttons deliver the same top-level list from getData. The receiver finds
            // selections by walking it and reading each node's choose flag.
            callback.callback(list);
        }
    }


}
