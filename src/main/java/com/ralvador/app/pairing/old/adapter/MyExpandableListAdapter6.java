/*
 * Specs adapter with group ticks off: groups only expand, and children show ticks and report
 * clicks.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

/**
 * 找需求筛选里的产品规格：子项多选，分组只用于展开。
 */
public class MyExpandableListAdapter6 extends MyExpandableSpecsAdapter {

    public MyExpandableListAdapter6(Context context) {
        super(context, CHILD_CHECK | CHILD_CLICK);
    }
}
