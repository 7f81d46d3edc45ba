package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.ChildrenInfo;

import java.util.List;

/**
 * 服务类型三级选择：类别（可全选）- 子类（可全选）- 子类下的项目网格。
 * The listener is passed in the constructor; every level reports its clicks to it.
 */
public class MyExpandableListAdapter2 extends TreeListAdapter<ChildrenInfo> {

    public MyExpandableListAdapter2(Context context, ExpandableListClickListener listener) {
        super(context, GROUP_CHECK | CHILD_CHECK | CHILD_CLICK | THIRD_GRID);
        this.listener = listener;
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
