/*
 * Adapts ChildrenInfo through its getName and getChildren getters and its isChoose field. Groups
 * and children show ticks, but the child-click flag is off, so TreeListAdapter leaves child rows
 * unclickable and child taps reach the list's own listener.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.ChildrenInfo;

import java.util.List;

/**
 * 服务子类选择：分组可全选；子项的点击由 ExpandableListView 的 OnChildClickListener 处理。
 */
public class MyExpandableListAdapter extends TreeListAdapter<ChildrenInfo> {

    public MyExpandableListAdapter(Context context) {
        super(context, GROUP_CHECK | CHILD_CHECK);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        return ((ChildrenInfo) node).getName();
    }

    @Override
    protected List<?> childrenOf(Object node) {
        return ((ChildrenInfo) node).getChildren();
    }

    @Override
    protected boolean isChosen(Object node) {
        return ((ChildrenInfo) node).isChoose;
    }
}
