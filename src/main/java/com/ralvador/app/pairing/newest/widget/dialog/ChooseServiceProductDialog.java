/*
 * Shows a full-width bottom dialog listing a three-level tree of ChildrenInfo service items taken
 * from MyApplication.serviceTypeList, filtered to signupServiceNames when that list is non-empty,
 * with items pre-checked when their name appears in serviceItemName. Each level is a nested
 * BaseQuickAdapter rebuilt on every bind, so all check and expand state lives in the ChildrenInfo
 * objects, and binding also records each node's parent and each top-level row's position. Tapping
 * a check mark goes through notifyAllChild, which cascades down on uncheck, recomputes ancestors
 * on check, clears every other top-level branch and then refreshes the affected top-level row.
 * Confirm turns the checked nodes into a display string, a JSON tree and an id, and passes them to
 * onConfirmCallback as one String array.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ServiceItemEntity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseServiceProductDialog extends Dialog {


    /**
     * Matched by substring against every node's name in initChecks, so one string can pre-check
     * several items at any depth.
     */
    private String serviceItemName;


    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Receives a three-element array on confirm: display text, JSON of the first checked top-level
     * item or null, and that item's id or an empty string.
     */
    private Callback<String[]> onConfirmCallback;

    public void setOnConfirmCallback(Callback<String[]> onConfirmCallback) {
        this.onConfirmCallback = onConfirmCallback;
    }


    /**
     * Top-level adapter; its data list is the filtered copy built in onCreate and is what confirm
     * reads.
     */
    private BaseQuickAdapter<ChildrenInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * Null or empty means no filtering; otherwise only top-level items whose name is in this list
     * are shown.
     */
    private List<String> signupServiceNames;


    public ChooseServiceProductDialog(BaseActivity activity, List<String> signupServiceNames, String serviceItemName) {
        super(activity, R.style.CustomStyle);
        this.signupServiceNames = signupServiceNames;
        this.serviceItemName = serviceItemName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choose_service_product);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DisplayUtil.getScreenWidth(getContext());
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no global list the dialog shows a toast and closes before any adapter is set, so
        // confirm is never reachable in that state.
        if (MyApplication.getInstance().serviceTypeList == null) {
            ToastUtils.show("服务项目为空");
            dismiss();
            return;
        }
        List<ChildrenInfo> serviceTypeList = new ArrayList<>();
        // Filtering compares only top-level names; children of a kept item are shown in full.
        if (signupServiceNames == null || signupServiceNames.isEmpty()) {
            serviceTypeList.addAll(MyApplication.getInstance().serviceTypeList);
        } else {
            for (int i = 0; i < MyApplication.getInstance().serviceTypeList.size(); i++) {
                ChildrenInfo childrenInfo = MyApplication.getInstance().serviceTypeList.get(i);
                String name = childrenInfo.getName();
                if (signupServiceNames.contains(name)) {
                    serviceTypeList.add(childrenInfo);
                }

            }
        }
        // Pre-checking runs before the adapter exists and only sets flags, so the first bind
        // already shows them.
        initChecks(serviceTypeList);

        baseQuickAdapter = new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item, serviceTypeList) {
            @Override
            protected void convert(BaseViewHolder helper, ChildrenInfo item) {
                // Stores the row position so getParentPos can later map any nested node back to
                // the top-level row that must be refreshed.
                item.setPos(helper.getAdapterPosition());
                ImageView button = helper.getView(R.id.rb_1);
                button.setSelected(item.isChoose());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item is captured per bind, so the listener always toggles the node
                        // currently bound to this row.
                        notifyAllChild(item, !item.isChoose());
                    }
                });
                helper.setText(R.id.tv_title, item.getName());
                View ivArrow = helper.getView(R.id.iv_arrow);
                ivArrow.setSelected(item.isShowChild());
                helper.getView(R.id.ll_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setShowChild(!item.isShowChild());
                        // Rebinding the row recreates the child adapter and applies the new
                        // visibility of the nested list.
                        notifyItemChanged(helper.getAdapterPosition());
                    }
                });
                RecyclerView rv = helper.getView(R.id.rv_list);
                rv.setVisibility(item.isShowChild() ? View.VISIBLE : View.GONE);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                // A new child adapter on each bind works only because selection state is kept in
                // the ChildrenInfo objects, not in the adapters.
                rv.setAdapter(new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item_child, item.getChildren()) {
                    @Override
                    protected void convert(BaseViewHolder helper, ChildrenInfo childrenInfo) {
                        // Parent links are set only when a child is bound, which is always before
                        // it can be clicked, so setUpParent and getParentPos can walk upward from
                        // it.
                        childrenInfo.setParent(item);
                        ImageView button = helper.getView(R.id.rb_1);
                        button.setSelected(childrenInfo.isChoose());
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notifyAllChild(childrenInfo, !childrenInfo.isChoose());
                            }
                        });
                        helper.getView(R.id.ll_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                childrenInfo.setShowChild(!childrenInfo.isShowChild());
                                notifyItemChanged(helper.getAdapterPosition());
                            }
                        });
                        helper.setText(R.id.tv_title, childrenInfo.getName());
                        helper.getView(R.id.iv_arrow).setSelected(childrenInfo.isShowChild());
                        RecyclerView rv = helper.getView(R.id.rv_list);
                        rv.setVisibility(childrenInfo.isShowChild() ? View.VISIBLE : View.GONE);
                        // Third-level items are laid out two per row.
                        rv.setLayoutManager(new GridLayoutManager(getContext(),2));
                        rv.setAdapter(new BaseQuickAdapter<ChildrenInfo, BaseViewHolder>(R.layout.layout_service_product_item_child2, childrenInfo.getChildren()) {
                            @Override
                            protected void convert(BaseViewHolder helper, ChildrenInfo childrenInfo3) {
                                childrenInfo3.setParent(childrenInfo);
                                helper.setText(R.id.tv_title, childrenInfo3.getName());
                                helper.getView(R.id.tv_title).setSelected(childrenInfo3.isChoose());
                                helper.getView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Third-level nodes have no expand toggle; tapping the
                                        // title only flips the check state.
                                        notifyAllChild(childrenInfo3, !childrenInfo3.isChoose);
                                    }
                                });

                            }
                        });
                    }
                });
            }
        };
        rvList.setAdapter(baseQuickAdapter);
    }

    /**
     * Recurses into children before testing the node itself, and never checks a parent because a
     * child matched. For example serviceItemName "Repair,Cleaning" checks any node named "Repair"
     * or "Cleaning" wherever it sits; an empty name leaves every flag untouched.
     */
    private void initChecks(List<ChildrenInfo> serviceTypeList) {
        if (TextUtils.isEmpty(serviceItemName)) {
            return;
        }
        for (ChildrenInfo item : serviceTypeList) {
            if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                initChecks(item.getChildren());
            }
            if (serviceItemName.contains(item.getName())) {
                item.setChoose(true);
            }
        }
    }

    /**
     * Unchecking clears the whole subtree but leaves ancestors as they are; checking re-derives
     * every ancestor from its children. The top-level row is refreshed last because nested rows
     * are redrawn only through it.
     */
    private void notifyAllChild(ChildrenInfo item, boolean isChoose) {
        item.setChoose(isChoose);
        if (!isChoose) {
            setUpChild(item, isChoose);
        } else {
            setUpParent(item);
        }
        resetFirstFlow(item);
        baseQuickAdapter.notifyItemChanged(getParentPos(item));
    }

    /**
     * Keeps checks inside one top-level branch: when a node is checked, every other checked
     * top-level item and its subtree are unchecked and their rows refreshed. Identity comparison
     * with == is used, so the root found via parent links must be the same object held in the
     * adapter data.
     */
    private void resetFirstFlow(ChildrenInfo item) {
        if (!item.isChoose()) return;
        ChildrenInfo topParent = getTopParent(item);


        List<ChildrenInfo> cur = baseQuickAdapter.getData();
        for (int i = 0; i < cur.size(); i++) {
            ChildrenInfo info = cur.get(i);
            if (info == topParent) {
                continue;
            }
            if (info.isChoose()) {
                info.setChoose(false);
                setUpChild(info, false);
                baseQuickAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Follows parent links to the node with no parent, which is the top-level item once its
     * descendants have been bound.
     */
    private ChildrenInfo getTopParent(ChildrenInfo info) {
        return info.getParent() != null ? getTopParent(info.getParent()) : info;
    }

    /**
     * Returns the position stored on the root during bind; a grandchild resolves through its child
     * to the top-level row.
     */
    private int getParentPos(ChildrenInfo item) {
        return item.getParent() != null ? getParentPos(item.getParent()) : item.getPos();
    }

    /**
     * Depth-first; nodes with null or empty children end the recursion.
     */
    private void setUpChild(ChildrenInfo item, boolean isChoose) {
        List<ChildrenInfo> children = item.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (ChildrenInfo child : children) {
            child.setChoose(isChoose);
            setUpChild(child, isChoose);
        }
    }

    /**
     * Walks up one level at a time, setting each parent checked exactly when at least one direct
     * child is checked, so a checked grandchild marks both its parent and the top-level item.
     */
    private void setUpParent(ChildrenInfo item) {
        ChildrenInfo parent = item.getParent();
        if (parent != null) {
            parent.setChoose(isChildChoose(parent));
            setUpParent(parent);
        }
    }

    /**
     * Looks only at direct children; a node with none counts as not having a checked child.
     */
    private boolean isChildChoose(ChildrenInfo item) {
        List<ChildrenInfo> children = item.getChildren();
        if (children == null || children.isEmpty()) {
            return false;
        }
        for (ChildrenInfo child : children) {
            if (child.isChoose()) {
                return true;
            }
        }
        return false;
    }

    @OnClick({R.id.iv_close, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Reads only the filtered list shown in the dialog, so items hidden by the filter
                // are not reported.
                List<ChildrenInfo> data = baseQuickAdapter.getData();

                String str = getCheckString(data, 1);

                List<ServiceItemEntity> checkItem = getCheckItem(data);
                // Only the first checked top-level entry is serialized; because resetFirstFlow
                // allows one checked top-level branch, that is normally the only one.
                String[] strings = {str, checkItem == null || checkItem.isEmpty() ? null : new Gson().toJson(checkItem.get(0)), getServiceItemId(data)};
                if (onConfirmCallback != null) {
                    onConfirmCallback.callback(strings);
                }
                dismiss();
                break;
        }
    }

    /**
     * num is the depth, starting at 1; each depth has its own separators and depths beyond 3 add
     * nothing. For top item A with checked children B (checked c1, c2) and D, the result is
     * "A：B（c1，c2），D"; several top items are joined with "，" plus a newline. Checked descendants of
     * an unchecked node are skipped.
     */
    public String getCheckString(List<ChildrenInfo> data, int num) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            ChildrenInfo item = data.get(i);
            if (item.isChoose) {
                if (num == 1) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("，\n");
                    }
                    sb.append(item.name);
                    if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                        String checkString = getCheckString(item.getChildren(), num + 1);
                        if (!TextUtils.isEmpty(checkString)) {
                            sb.append("：").append(checkString);

                        }
                    }
                } else if (num == 2) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("，");
                    }
                    sb.append(item.name);
                    if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                        String checkString = getCheckString(item.getChildren(), num + 1);
                        if (!TextUtils.isEmpty(checkString)) {
                            sb.append("（").append(checkString).append("）");

                        }
                    }
                } else if (num == 3) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("，");
                    }
                    sb.append(item.name);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Mirrors the checked part of the tree as ServiceItemEntity objects; childrenItem stays unset
     * when no child is checked, and an empty list is returned when nothing is checked.
     */
    public List<ServiceItemEntity> getCheckItem(List<ChildrenInfo> data) {
        List<ServiceItemEntity> serviceItemEntities = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ChildrenInfo item = data.get(i);
            if (item.isChoose) {
                ServiceItemEntity serviceItemEntity = new ServiceItemEntity();
                serviceItemEntity.setServiceItemName(item.getName());
                serviceItemEntity.setServiceItemId(item.getId());
                if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                    List<ServiceItemEntity> childItem = getCheckItem(item.getChildren());
                    if (childItem != null && !childItem.isEmpty()) {
                        serviceItemEntity.setChildrenItem(childItem);
                    }
                }
                serviceItemEntities.add(serviceItemEntity);
            }
        }
        return serviceItemEntities;
    }

    /**
     * Returns the id of the first checked item in the given list only, without descending; an
     * empty list or no checked item gives "".
     */
    public String getServiceItemId(List<ChildrenInfo> data) {
        if (data == null || data.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            ChildrenInfo item = data.get(i);
                if (item.isChoose()) {
                    sb.append(item.getId());
                    break;
                }
        }
        return sb.toString();
    }

}
