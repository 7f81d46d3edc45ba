package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;

import java.util.List;

/**
 * 产品剂型单选：只有二级项可选，分组只用于展开。
 */
public class MyExpandableOneSpecsAdapter extends TreeListAdapter<ProductSpecsInfo> {

    public MyExpandableOneSpecsAdapter(Context context) {
        super(context, CHILD_CHECK | CHILD_CLICK);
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
