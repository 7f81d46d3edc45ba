/*
 * Read-only KVInfo tree with no ticks and no clicks. Each node is named by name, and its children
 * come from child.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.KVInfo;

import java.util.List;

/**
 * 只读展示地区：省 - 市。
 */
public class ShowExpandableListAdapter3 extends TreeListAdapter<KVInfo> {

    public ShowExpandableListAdapter3(Context context) {
        super(context, 0);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        return ((KVInfo) node).name;
    }

    @Override
    protected List<?> childrenOf(Object node) {
        return ((KVInfo) node).child;
    }
}
