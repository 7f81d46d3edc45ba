/*
 * Area adapter with group ticks off: groups only expand, and children show ticks and report
 * clicks.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

/**
 * 找需求筛选里的科室：子项多选，分组只用于展开。
 */
public class MyExpandableListAdapter5 extends MyExpandableAreaAdapter {

    public MyExpandableListAdapter5(Context context) {
        super(context, CHILD_CHECK | CHILD_CLICK);
    }
}
