/*
 * Lets the user tick second-level areas under each first-level area received through the intent.
 * The user can then return the selection to the app-wide list or forward it to hospital selection.
 * init reads the list, and buildList shows one row per first-level area with a count of its ticked
 * children. Tapping a row makes buildCity open a popup of that area's children. The popup edits
 * the isChoose flags of the shared AreaInfo objects in place and keeps the starting flags, so
 * closing without OK puts them back.
 */
package com.ralvador.app.pairing.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.tools.IntentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择
 */
public class ChooseCityActivity extends BaseActivity {
    /**
     * Current second-level popup; the OK and cancel handlers dismiss it through this field, and
     * each buildCity call reassigns it.
     */
    private PopupWindow typePopupWindow;
    private BaseListAdapter<AreaInfo> pAdapter;
    /**
     * First-level areas from the intent; their children lists hold the isChoose flags that the row
     * counts, the popup and onAction all read.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Working list of the open popup, holding the same AreaInfo objects as the tapped area's
     * children, not copies; replaced with an empty list on OK and on dismiss.
     */
    private List<AreaInfo> resultList = new ArrayList<>();


    @Override
    public void init() {
        setContentView(R.layout.activity_choose_result_layout);
        setTitleValue("选择地区");
        setRightText("选择医院");
        // Unchecked cast: the caller must pass a List<AreaInfo> under "info", and each entry needs
        // a non-null children list because the row adapter and onAction iterate over it.
        areaInfoList = (List<AreaInfo>) getIntentFrom("info");
        buildList();
    }

    private void buildList() {
        pAdapter = new BaseListAdapter<AreaInfo>(mContext, areaInfoList, R.layout.list_text1) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AreaInfo> parentInfoList, AreaInfo parentInfo) {
                holder.setText(R.id.tv1, parentInfo.name);
                // Counts the ticked children, e.g. 2 of 5 ticked shows "2个地区"; with none the
                // second text is set empty.
                long choose = parentInfo.children.stream().filter(info -> info.isChoose).count();
                if (choose > 0) {
                    holder.setText(R.id.tv2, choose + "个地区");
                } else {
                    holder.setText(R.id.tv2, "");
                }
            }
        };
        // A row tap opens the popup for that row's position in areaInfoList.
        aq.id(R.id.exlistview).adapter(pAdapter).itemClicked((parent, view, position, id) -> {
            buildCity(position);
        });
    }

    /****
     * 第二级地区
     * @param position
     */
    private void buildCity(int position) {
        // The new list holds the same references, so ticking in the popup changes the stored
        // children immediately.
        resultList = new ArrayList<>();
        resultList.addAll(areaInfoList.get(position).children);
        // shown keeps pointing at this list after the resultList field is replaced, which the
        // dismiss listener needs to undo the edits.
        List<AreaInfo> shown = resultList;
        // Snapshot of each child's flag before editing, e.g. [true, false, true], written back on
        // dismiss unless OK ran.
        boolean[] original = new boolean[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            original[i] = shown.get(i).isChoose;
        }
        // One-element array so the lambdas can change it; OK sets it before dismissing, which
        // stops the dismiss listener from reverting.
        boolean[] confirmed = {false};
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_all_layout, null);
        BaseListAdapter<AreaInfo> adapter = new BaseListAdapter<AreaInfo>(mContext, resultList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AreaInfo> parentInfoList, AreaInfo parentInfo) {
                holder.setText(R.id.id_text, parentInfo.name);
                ((CheckBox) holder.getView(R.id.id_checkbox)).setChecked(parentInfo.isChoose);
            }
        };
        CheckBox chooseAll = contentView.findViewById(R.id.cb_choose_all);
        // Checked only when every child is ticked; for an empty list allMatch returns true, so the
        // box starts checked.
        chooseAll.setChecked(resultList.stream().allMatch(info -> info.isChoose));
        chooseAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user press applies select-all. setChecked from the item-click handler also
            // fires this listener, and without the guard unticking one of three ticked items would
            // untick all three.
            if (!buttonView.isPressed()) {
                return;
            }
            resultList.forEach(r -> r.isChoose = isChecked);
            adapter.notityAdapter(resultList);
        });
        ListView list_view = contentView.findViewById(R.id.list_view);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOK = contentView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {
            // The edits are already on the shared objects, so this stores a new list instance of
            // them before the first-level counts are refreshed.
            areaInfoList.get(position).children = new ArrayList<>();
            areaInfoList.get(position).children.addAll(resultList);
            // Must be set before dismiss, because dismiss runs the listener that reads it.
            confirmed[0] = true;
            resultList = new ArrayList<>();
            pAdapter.notityAdapter(areaInfoList);
            typePopupWindow.dismiss();
        });
        // Cancel only dismisses; the dismiss listener restores the flags.
        btnCancel.setOnClickListener(v -> typePopupWindow.dismiss());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, view, positionChild, id) -> {
            // Toggles the shared object directly, then recomputes the select-all box from the
            // whole list.
            resultList.get(positionChild).isChoose = !resultList.get(positionChild).isChoose;
            chooseAll.setChecked(resultList.stream().allMatch(info -> info.isChoose));
            adapter.notityAdapter(resultList);
        });
        typePopupWindow = build32Popup(contentView);
        typePopupWindow.setOnDismissListener(() -> {
            // Any dismissal without OK writes the snapshot back, position by position, onto the
            // same objects.
            if (!confirmed[0]) {
                for (int i = 0; i < shown.size(); i++) {
                    shown.get(i).isChoose = original[i];
                }
            }
            resultList = new ArrayList<>();
            // Resets the window background alpha to 1.0.
            backgroundAlpha(1.0f);
        });
    }

    @Override
    public void onAction(View v) {
        // Publishes the edited list app-wide as a new list holding the same AreaInfo objects, then
        // closes.
        if (v.getId() == R.id.content_back_img) {
            //回到主页面，更新地区选择
            MyApplication.getInstance().areaInfoList = new ArrayList<>();
            MyApplication.getInstance().areaInfoList.addAll(areaInfoList);
            finish();
        } else if (v.getId() == R.id.content_right_img) {
            // Stops at the first ticked second-level area; the outer break is needed because the
            // inner one only leaves the children loop.
            boolean none = true;
            //判断有没有选择地区，如果没有选择地区不让选择下一级
            for (AreaInfo info : areaInfoList) {
                for (AreaInfo area : info.children) {
                    if (area.isChoose) {
                        none = false;
                        break;
                    }
                }
                if (!none) {
                    break;
                }
            }
            if (none) {
                showMsg("请先选择地区");
                return;
            }
            // Hands over the whole list, not just the ticked areas; ChooseHospitalActivity filters
            // it itself.
            IntentManager.getInstance().setIntentTo(mContext, ChooseHospitalActivity.class, areaInfoList);
        }
    }
}
