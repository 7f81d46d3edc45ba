/*
 * Shows a bottom popup with a three-level expandable checklist of service types and reports the
 * chosen third-level items as one comma-joined string. The constructor reads the shared tree from
 * MyApplication and builds the window and the list. The adapter then calls parentCallBack,
 * secondCallBack and thirdCallBack on taps; these flip isChoose flags across the levels and keep
 * resultList in step with the chosen leaves. The buttons end in onClick: OK copies resultList into
 * resultOKList, hands the joined names to onConfirmCallback and dismisses, while cancel drops the
 * pending list. Flags are set on the tree objects held by the application instance.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class ServiceTypePopupWindow implements View.OnClickListener, ExpandableListClickListener {

    private View root;
    private PopupWindow popupWindow;
    private ExpandableListView exListView;

    /**
     * Leaves picked since the popup opened or since the last OK; every toggle adds items to or
     * removes them from this list.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Leaves kept from the last OK press; initData uses them to restore flags and to decide which
     * groups to expand.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private MyExpandableListAdapter2 adapter;
    private Activity mContext;
    /**
     * Tree owned by the application instance, so setting isChoose here changes that shared data.
     */
    private List<ChildrenInfo> serviceTypeList;

    /**
     * Receives the joined names on OK, or an empty string when nothing was picked; it may be left
     * null.
     */
    private Callback<CharSequence> onConfirmCallback;

    public ServiceTypePopupWindow(Activity activity) {
        this.mContext = activity;
        this.serviceTypeList = MyApplication.getInstance().serviceTypeList;
        buildPopup();
        initData();
    }


    public void setOnConfirmCallback(Callback<CharSequence> onConfirmCallback) {
        this.onConfirmCallback = onConfirmCallback;
    }

    public void show() {
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private void buildPopup() {
        root = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = root.findViewById(R.id.exlistview);
        TextView btnCancel = root.findViewById(R.id.btn_cancel);
        TextView btnOk = root.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Full width and four fifths of the window height, so a 2000-pixel window gives a popup
        // 1600 pixels tall.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(mContext) * 4 / 5);
        // 设置弹出窗体可获取焦点
        popupWindow.setFocusable(true);
        // 设置触摸弹出窗体外时，弹出窗体消失
        popupWindow.setOutsideTouchable(true);
        // 设置空白背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Dims the activity as soon as the popup is built, not when show runs; the dismiss
        // listener below restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void initData() {
        if (!resultOKList.isEmpty()) {
            // A second-level item counts as chosen only when every grandchild id appears in
            // resultOKList. A parent counts as chosen only when every child is chosen. A
            // second-level item with no grandchildren stays unchosen.
            serviceTypeList.forEach(parent -> {
                parent.getChildren().forEach(children -> {
                    // Grandchildren are matched against resultOKList by id, not by object
                    // identity, and peek sets isChoose on each match; a grandchild with no match
                    // keeps whatever flag it had.
                    children.isChoose = !children.getChildren().isEmpty() && children.getChildren()
                            .stream()
                            .filter(grandChild -> resultOKList.stream().filter(it -> it.id.equals(grandChild.id)).collect(Collectors.toList()).size() > 0)
                            .peek(grandChild -> grandChild.isChoose = true)
                            .collect(Collectors.toList())
                            .size() == children.getChildren().size();
                    children.isFirst = true;
                });
                // A parent with no children compares 0 with 0 and so becomes chosen.
                parent.isChoose = parent.getChildren().stream().filter(children -> children.isChoose).collect(Collectors.toList()).size() == parent.getChildren().size();
            });
            // From here resultList and resultOKList are the same list object, so later toggles
            // edit the confirmed list until OK or cancel assigns a new resultList.
            resultList = resultOKList;
            // 将原被选中的item添加进来使数据重新返回
        }
        // The adapter gets this object as its click listener, which is how parentCallBack,
        // secondCallBack and thirdCallBack are reached.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        // 如果没有经过确定按钮切换过来或者切换了但是取消了，就展开第一项
        if (resultOKList.isEmpty()) exListView.expandGroup(0);
        else {
            // 需要遍历全部列表，然后当有被选中的按钮就展开那一项
            final AtomicBoolean temp = new AtomicBoolean(false);
            // Expands each group that has any chosen second-level or third-level item. The
            // AtomicBoolean is needed because the lambdas can only use an effectively final local,
            // and it is reset after each expanded group so the flag never carries into the next
            // one.
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(children -> {
                            if (children.isChoose) temp.set(true);
                            children.getChildren().forEach(grand -> {
                                if (grand.isChoose) temp.set(true);
                            });
                        }
                );
                if (temp.get()) {
                    exListView.expandGroup(i);
                    temp.set(false);
                }
            }
        }
    }


    /**
     * 根据alpha参数值来设置背景透明度
     */
    public void backgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {// 取消
            // 取消操作相当于没有选择，需要手动置空，否则还是保留上一次的集合
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            // When nothing was picked, an empty string is reported and the previous resultOKList
            // is kept as it was.
            if (resultList.isEmpty()) {
                if (onConfirmCallback != null)
                    onConfirmCallback.callback("");
                popupWindow.dismiss();
                return;
            }

            // A fresh copy, so replacing resultList further down leaves the confirmed items
            // intact.
            resultOKList = new ArrayList<>();
            // 确定之后把被选中的项放进去
            resultOKList.addAll(resultList);
            // Joins the names with commas and then cuts the trailing comma: names A and B give
            // "A,B," and the callback gets "A,B". resultList is non-empty here, so the builder
            // holds at least one character.
            StringBuilder sb = new StringBuilder();
            for (ChildrenInfo string : resultOKList) {
                sb.append(string.name);
                sb.append(",");
            }
            if (onConfirmCallback != null)
                onConfirmCallback.callback(sb.subSequence(0, sb.length() - 1));
            // 清空，否则会在取消选择之后还是保留数据
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what initData would restore.
     */
    public List<ChildrenInfo> getResultOKList() {
        return resultOKList;
    }

    @Override
    public void parentCallBack(int parentPosition) {
        // Toggles the whole group: every second-level and third-level flag follows the parent's
        // new state. Only leaves whose flag actually changes are added to or removed from
        // resultList, so no leaf is added twice.
        ChildrenInfo parent = serviceTypeList.get(parentPosition);
        List<ChildrenInfo> childList = parent.getChildren();
        if (parent.isChoose) {
            // 市要被取消选中
            parent.isChoose = false;
            for (ChildrenInfo children : childList) {
                if (children.isChoose)
                    children.isChoose = false;
                List<ChildrenInfo> grandList = children.getChildren();
                for (ChildrenInfo grand : grandList) {
                    if (grand.isChoose) {
                        grand.isChoose = false;
                        resultList.remove(grand);
                    }
                }
            }
        } else {
            // 市要被选中
            parent.isChoose = true;
            for (ChildrenInfo children : childList) {
                if (!children.isChoose)
                    children.isChoose = true;
                List<ChildrenInfo> grandList = children.getChildren();
                for (ChildrenInfo grand : grandList) {
                    if (!grand.isChoose) {
                        grand.isChoose = true;
                        resultList.add(grand);
                    }
                }
            }
        }
        // 点击了刷新列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        // Toggles one second-level item and all of its leaves. Unchecking always clears the
        // parent, while checking sets the parent only when every sibling is now chosen, for
        // example 4 of 4.
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> childList = parent.getChildren();
        ChildrenInfo child = childList.get(childPosition);
        List<ChildrenInfo> grandList = child.getChildren();
        if (child.isChoose) {
            // 区要被取消选中
            if (parent.isChoose) parent.isChoose = false;
            child.isChoose = false;
            for (ChildrenInfo grand : grandList) {
                if (grand.isChoose) {
                    grand.isChoose = false;
                    resultList.remove(grand);
                }
            }
        } else {
            // 区要被选中
            child.isChoose = true;
            for (ChildrenInfo grand : grandList) {
                if (!grand.isChoose) {
                    grand.isChoose = true;
                    resultList.add(grand);
                }
            }
            // 在二级选择中，如果全部选中就视为选中上级
            if (childList.stream().filter(children -> children.isChoose).collect(Collectors.toList()).size() == childList.size())
                parent.isChoose = true;
        }
        child.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {
        // Toggles a single leaf. Unchecking clears both the parent and the second-level flags.
        // Checking cascades upward only when every leaf of the item is chosen, and then only if
        // every item of the group is chosen. The list is refreshed here only when the parent flag
        // changes.
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> childList = parent.getChildren();
        ChildrenInfo child = childList.get(childPosition);
        List<ChildrenInfo> grandList = child.getChildren();
        ChildrenInfo grand = grandList.get(grandChildPosition);
        if (grand.isChoose) {
            // 街道要被取消选中
            if (parent.isChoose) {
                parent.isChoose = false;
                // 需要刷新一下，如果没有刷新就一直是选中的样子
                adapter.notifyDataSetChanged();
            }
            if (child.isChoose) child.isChoose = false;
            grand.isChoose = false;
            resultList.remove(grand);
        } else {
            // 街道要被选中
            if (!grand.isChoose) grand.isChoose = true;
            resultList.add(grand);
            if (grandList.stream().filter(grandInfo -> grandInfo.isChoose).collect(Collectors.toList()).size() == grandList.size()) {
                // 三级全部选中时二级视为选中，二级全部选中时一级视为选中
                child.isChoose = true;
                if (childList.stream().filter(childrenInfo -> childrenInfo.isChoose).collect(Collectors.toList()).size() == childList.size()) {
                    parent.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
