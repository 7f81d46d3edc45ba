/*
 * Drives an ExpandableListView from a list of root nodes, asking the subclass hooks for each
 * node's name, children, chosen flag and description. Group rows and child rows inflate the same
 * item_tree_node layout and differ only by indent and by the parts the mode bits show. When
 * THIRD_GRID is set, a child's own children fill a GridView inside the child row. Taps on group
 * ticks, child rows and grid cells call the matching ExpandableListClickListener method with their
 * positions, and calls share only mData, the listener and the fixed mode.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开列表的公共部分：一级为分组，二级为子项，三级（有则）以网格排在子项下面。
 * Subclasses tell how a node gives its name, children and chosen flag, and which rows take
 * clicks. The adapter only reports clicks through ExpandableListClickListener; the caller changes
 * the flags and refreshes.
 */
public abstract class TreeListAdapter<T> extends BaseExpandableListAdapter {
    /** 分组行带勾选框，点击勾选框回调 parentCallBack */
    protected static final int GROUP_CHECK = 1;
    /** 子项显示勾选状态 */
    protected static final int CHILD_CHECK = 2;
    /** 点击子项回调 secondCallBack */
    protected static final int CHILD_CLICK = 4;
    /** 子项下显示可点击的三级网格，点击回调 thirdCallBack */
    protected static final int THIRD_GRID = 8;

    protected Context mContext;
    /**
     * Never null, because setData swaps null for an empty list, so the count methods can read its
     * size directly.
     */
    protected List<T> mData = new ArrayList<>();
    /**
     * May be null; every click path checks it before calling, so while no listener is set, taps do
     * nothing.
     */
    protected ExpandableListClickListener listener;
    /**
     * Bit set of the flags above, fixed at construction; example: GROUP_CHECK | CHILD_CHECK is 3.
     */
    private final int mode;

    protected TreeListAdapter(Context context, int mode) {
        this.mContext = context;
        this.mode = mode;
    }

    public void setData(List<T> data) {
        // The list is kept, not copied, so later edits to it appear after the next
        // notifyDataSetChanged.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setExpandableListClickListener(ExpandableListClickListener listener) {
        this.listener = listener;
    }

    /** 节点名称 */
    protected abstract CharSequence nameOf(Object node);

    /** 下级节点，没有时返回 null 或空列表 */
    protected abstract List<?> childrenOf(Object node);

    /**
     * The default for trees without ticks; the value is read even when the CHECK flags are off,
     * but the box then stays hidden.
     */
    protected boolean isChosen(Object node) {
        return false;
    }

    /** 子项下方的说明文字（如已选的三级项），null 为不显示 */
    protected CharSequence descOf(Object child) {
        return null;
    }

    private boolean has(int flag) {
        // True when any bit of flag is set in mode; example: mode 6 has CHILD_CHECK and
        // CHILD_CLICK but not GROUP_CHECK.
        return (mode & flag) != 0;
    }

    private List<?> safeChildren(Object node) {
        // Subclasses may return null for leaves; the fresh empty list lets counting, lookup and
        // the grid test treat leaves alike.
        List<?> list = childrenOf(node);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return safeChildren(mData.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Goes through safeChildren like getChildrenCount, so the two always agree on which
        // children exist.
        return safeChildren(mData.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they are not reported as stable, and the list does not try to
        // tie rows to items across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, which lets ExpandableListView deliver child clicks when
        // CHILD_CLICK leaves the row to it.
        return true;
    }

    private View inflateNode(View convertView, ViewGroup parent, int indentDp) {
        // Recycled rows are reused as they come, so every bind below resets each part that an
        // earlier bind may have changed.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_tree_node, parent, false);
        // 分组行给展开箭头留出位置，子项再缩进一级
        view.setPadding(DensityUtil.dip2px(mContext, indentDp), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflateNode(convertView, parent, 40);
        Object group = mData.get(groupPosition);
        ((TextView) view.findViewById(R.id.tv_name)).setText(nameOf(group));
        // Group rows never use the layout's description line or grid, so both are hidden on each
        // bind.
        view.findViewById(R.id.tv_desc).setVisibility(View.GONE);
        view.findViewById(R.id.grid_third).setVisibility(View.GONE);
        CheckBox check = view.findViewById(R.id.cb_check);
        check.setVisibility(has(GROUP_CHECK) ? View.VISIBLE : View.GONE);
        // Tapping the box toggles it by itself; the shown state matches the data again only after
        // the caller updates the flag and refreshes.
        check.setChecked(isChosen(group));
        // 勾选框单独响应点击，行的其余部分仍用于展开/收起
        check.setOnClickListener(has(GROUP_CHECK) ? v -> {
            if (listener != null) {
                listener.parentCallBack(groupPosition);
            }
        } : null);
        // setOnClickListener(null) leaves clickable as it was, so clickable is cleared explicitly
        // when GROUP_CHECK is off.
        check.setClickable(has(GROUP_CHECK));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflateNode(convertView, parent, 56);
        // getChild goes through safeChildren, so leaves and null child lists are handled the same
        // way as for groups.
        Object child = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tv_name)).setText(nameOf(child));
        CheckBox check = view.findViewById(R.id.cb_check);
        check.setVisibility(has(CHILD_CHECK) ? View.VISIBLE : View.GONE);
        check.setChecked(isChosen(child));
        // The child box only mirrors isChosen; keeping it unclickable lets taps fall through to
        // the row.
        check.setClickable(false);
        check.setOnClickListener(null);

        CharSequence desc = descOf(child);
        TextView tvDesc = view.findViewById(R.id.tv_desc);
        // TextUtils.isEmpty treats null and "" alike, so descOf may return either to hide the
        // line.
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        tvDesc.setText(desc);

        GridView grid = view.findViewById(R.id.grid_third);
        // This is read even without THIRD_GRID, so childrenOf must accept child nodes as well as
        // groups.
        List<?> thirdList = safeChildren(child);
        if (has(THIRD_GRID) && !thirdList.isEmpty()) {
            grid.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind over a copy of the third-level list, so
            // the grid holds a snapshot and shows later changes only once a refresh rebinds the
            // row.
            grid.setAdapter(new BaseListAdapter<Object>(mContext, new ArrayList<>(thirdList), R.layout.item_tree_third) {
                @Override
                public void getView(BaseViewHolder holder, int position, List<Object> lists, Object item) {
                    holder.setText(R.id.cb_check, String.valueOf(nameOf(item)));
                    holder.setChecked(R.id.cb_check, isChosen(item));
                }
            });
            // position is the cell's index in the third-level list and is passed on as
            // thirdPosition.
            grid.setOnItemClickListener((p, v, position, id) -> {
                if (listener != null) {
                    listener.thirdCallBack(groupPosition, childPosition, position);
                }
                // 三级勾选可能带动二级、一级的状态，整体刷新一次
                notifyDataSetChanged();
            });
        } else {
            grid.setVisibility(View.GONE);
            // The adapter and click listener are cleared so that a recycled row that once had a
            // grid cannot report clicks for another child.
            grid.setAdapter(null);
            grid.setOnItemClickListener(null);
        }

        // 不接管点击时交给 ExpandableListView 的 OnChildClickListener
        if (has(CHILD_CLICK)) {
            // The lambda captures this bind's positions, and each bind sets a new listener, so a
            // recycled row reports the child it currently shows.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.secondCallBack(groupPosition, childPosition);
                }
            });
        } else {
            view.setOnClickListener(null);
            // setOnClickListener(null) does not reset clickable, and a clickable row would take
            // the tap before ExpandableListView sees it.
            view.setClickable(false);
        }
        return view;
    }
}
