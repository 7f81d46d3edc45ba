/*
 * Adapts ProductSpecsInfo to TreeListAdapter through its name, children and isChoose fields. The
 * public constructor enables group ticks, child ticks and child clicks; the protected one lets the
 * single-choice and filter subclasses choose narrower flags.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;

import java.util.List;

/**
 * 服务规格多选：分组可全选，子项逐个勾选。
 */
public class MyExpandableSpecsAdapter extends TreeListAdapter<ProductSpecsInfo> {

    public MyExpandableSpecsAdapter(Context context) {
        this(context, GROUP_CHECK | CHILD_CHECK | CHILD_CLICK);
    }

    protected MyExpandableSpecsAdapter(Context context, int flags) {
        super(context, flags);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        return ((ProductSpecsInfo) node).name;
    }

    @Override
    protected List<?> childrenOf(Object node) {
        return ((ProductSpecsInfo) node).children;
    }

    @Override
    protected boolean isChosen(Object node) {
        return ((ProductSpecsInfo) node).isChoose;
    }
}
