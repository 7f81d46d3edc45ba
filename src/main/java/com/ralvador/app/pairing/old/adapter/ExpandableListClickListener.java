package com.ralvador.app.pairing.old.adapter;

/**
 * 可展开列表的点击回调：一级（分组）、二级（子项）、三级（子项下的网格）。
 * Positions are indexes into the adapter's data and each level's children list.
 */
public interface ExpandableListClickListener {

    void parentCallBack(int parentPosition);

    void secondCallBack(int parentPosition, int childPosition);

    void thirdCallBack(int parentPosition, int childPosition, int thirdPosition);
}
