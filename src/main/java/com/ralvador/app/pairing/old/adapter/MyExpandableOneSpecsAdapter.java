/*
 * Specs adapter without group ticks; keeping only one child chosen is left to whoever handles
 * secondCallBack.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

/**
 * 产品剂型单选：只有二级项可选，分组只用于展开。
 */
public class MyExpandableOneSpecsAdapter extends MyExpandableSpecsAdapter {

    public MyExpandableOneSpecsAdapter(Context context) {
        super(context, CHILD_CHECK | CHILD_CLICK);
    }
}
