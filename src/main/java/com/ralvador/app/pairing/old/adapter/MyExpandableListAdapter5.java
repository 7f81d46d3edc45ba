package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.AreaInfo;

import java.util.List;

/**
 * 找需求筛选里的科室：子项多选，分组只用于展开。
 */
public class MyExpandableListAdapter5 extends TreeListAdapter<AreaInfo> {

    public MyExpandableListAdapter5(Context context) {
        super(context, CHILD_CHECK | CHILD_CLICK);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        return ((AreaInfo) node).name;
    }

    @Override
    protected List<?> childrenOf(Object node) {
        return ((AreaInfo) node).children;
    }

    @Override
    protected boolean isChosen(Object node) {
        return ((AreaInfo) node).isChoose;
    }
}
