/*
 * Shows TemplateInfo categories with their DocumentTemplateInfo documents as children, with only
 * child clicks enabled. nameOf and childrenOf test the node's type because nodes from both levels
 * pass through them.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;

import com.ralvador.app.pairing.old.bean.DocumentTemplateInfo;
import com.ralvador.app.pairing.old.bean.TemplateInfo;

import java.util.List;

/**
 * 模板下载：分组为模板类别，子项为该类别下的文档，点击文档回调 secondCallBack。
 */
public class MyExpandableTemAdapter extends TreeListAdapter<TemplateInfo> {

    public MyExpandableTemAdapter(Context context) {
        super(context, CHILD_CLICK);
    }

    @Override
    protected CharSequence nameOf(Object node) {
        if (node instanceof TemplateInfo) {
            return ((TemplateInfo) node).categoryName;
        }
        return ((DocumentTemplateInfo) node).documentName;
    }

    @Override
    protected List<?> childrenOf(Object node) {
        // A document returns null, which TreeListAdapter turns into an empty list, so the tree
        // stops at two levels.
        return node instanceof TemplateInfo ? ((TemplateInfo) node).documentTemplets : null;
    }
}
