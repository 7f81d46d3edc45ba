/*
 * Read-only ChildrenInfo tree with no ticks and no clicks. Each child row's description lists the
 * names of that child's own children.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.ChildrenInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 只读展示服务类型：类别 - 子类，子类下列出其项目名称。
 */
public class ShowExpandableListAdapter2 extends TreeListAdapter<ChildrenInfo> {

    public ShowExpandableListAdapter2(Context context) {
        super(context, 0);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        return ((ChildrenInfo) node).getName();
    }

    @Override
    protected List<?> childrenOf(Object node) {
        return ((ChildrenInfo) node).getChildren();
    }

    @Override
    protected CharSequence descOf(Object child) {
        ChildrenInfo info = (ChildrenInfo) child;
        // A child without children gives an empty string, which hides the description line.
        // Example: items X and Y show "X、Y".
        if (info.getChildren() == null) {
            return "";
        }
        return info.getChildren().stream().map(ChildrenInfo::getName).collect(Collectors.joining("、"));
    }
}
