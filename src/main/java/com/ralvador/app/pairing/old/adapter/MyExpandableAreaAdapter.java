/*
 * Plugs AreaInfo into TreeListAdapter: names come from name, children from children and the tick
 * from isChoose. The public constructor turns on group ticks, child ticks and child clicks; the
 * protected one lets subclasses pick their own flags.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.AreaInfo;

import java.util.List;

/**
 * 地区（科室）多选：省级分组可全选，子项逐个勾选。
 */
public class MyExpandableAreaAdapter extends TreeListAdapter<AreaInfo> {

    public MyExpandableAreaAdapter(Context context) {
        this(context, GROUP_CHECK | CHILD_CHECK | CHILD_CLICK);
    }

    protected MyExpandableAreaAdapter(Context context, int flags) {
        super(context, flags);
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
