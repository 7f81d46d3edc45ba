package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.AreaInfo;

import java.util.List;

/**
 * 产品类别单选：只有二级项可选，分组只用于展开。
 */
public class MyExpandableOneAdapter extends TreeListAdapter<AreaInfo> {

    public MyExpandableOneAdapter(Context context) {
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
