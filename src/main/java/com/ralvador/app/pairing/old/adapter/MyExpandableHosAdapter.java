/*
 * Shows AreaInfo groups and children with only child clicks enabled. Each child's own children act
 * as a hidden third level, and the names of the chosen ones are joined into the child's
 * description line.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.AreaInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 选择医院：分组为省，子项为市；点击子项回调 secondCallBack，子项下列出已选中的医院。
 */
public class MyExpandableHosAdapter extends TreeListAdapter<AreaInfo> {

    public MyExpandableHosAdapter(Context context) {
        super(context, CHILD_CLICK);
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
    protected CharSequence descOf(Object child) {
        List<AreaInfo> hospitals = ((AreaInfo) child).children;
        if (hospitals == null) {
            return null;
        }
        // Example: children A (chosen), B and C (chosen) give "A、C". When none is chosen the
        // result is an empty string, which TreeListAdapter hides just as it hides null.
        return hospitals.stream().filter(h -> h.isChoose).map(h -> h.name).collect(Collectors.joining("、"));
    }
}
