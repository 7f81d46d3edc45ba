/*
 * A FrameLayout that hands page switching to a SwitcherHelper built on itself; after inflation,
 * only the first child from the layout stays visible.
 */
package com.garleria.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 页面切换容器，切换由 getSwitcherHelper() 完成；布局里写的子 View 初始只显示第一个
 */
public class ViewSwitcher extends FrameLayout {

    private final SwitcherHelper switcherHelper = new SwitcherHelper(this);

    public ViewSwitcher(Context context) {
        this(context, null);
    }

    public ViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped for an empty layout; pages added later through the helper follow its current
        // index, 0 by default.
        if (getChildCount() > 0) {
            switcherHelper.showAt(0);
        }
    }

    public SwitcherHelper getSwitcherHelper() {
        return switcherHelper;
    }
}
