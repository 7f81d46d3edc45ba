/*
 * Lets the user tick sub-areas inside each area of the list passed in as intent extra "info", and
 * shows beside each area how many of its sub-areas are ticked. Tapping an area opens a popup
 * checklist with a select-all box. The popup works on the same sub-area objects as the tree, so
 * ticks take effect at once; OK keeps them, and any other dismissal restores the states recorded
 * when the popup opened. The back button stores the list on the application instance, while the
 * right button needs at least one tick and then passes the whole list on to
 * ChooseHospitalActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {
    private List<AreaInfo> areaInfoList= new ArrayList<>();
    private BaseListAdapter<AreaInfo> pAdapter;
    private PopupWindow typePopupWindow;
    private List<AreaInfo> resultList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_result_layout);
        setTitleValue("选择地区");
        setRightText("选择医院");
        areaInfoList = (List<AreaInfo>) getIntentFrom("info");
        buildList();
    }

    private void buildList(){
        pAdapter = new BaseListAdapter<AreaInfo>(mContext, areaInfoList, R.layout.list_text1) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AreaInfo> list, AreaInfo areaInfo) {
                holder.setText(R.id.tv1,areaInfo.name);
                // Counts ticked sub-areas for the label, e.g. three ticked gives "3个地区"; with none
                // the label is blanked. getChildren() must not be null here.
                long areaCt = areaInfo.getChildren().stream().filter(a -> a.isChoose).count();
                if(areaCt > 0){
                    holder.setText(R.id.tv2,areaCt+"个地区");
                }else{
                    holder.setText(R.id.tv2,"");
                }
            }
        };
        aq.id(R.id.exlistview).adapter(pAdapter).itemClicked((parent, view, position, id) -> {
            buildCity(position);
        });
    }

    private void buildCity(int position){
        // A new list, but it holds the very AreaInfo objects of the tree, so every toggle in the
        // popup changes the tree directly.
        resultList = new ArrayList<>();
        resultList.addAll(areaInfoList.get(position).getChildren());
        // Captured locally because the resultList field is replaced on OK and on dismiss, while
        // the dismiss listener still needs this popup's entries.
        List<AreaInfo> shown = resultList;
        // Snapshot of each entry's tick state, used to roll back when the popup closes without OK.
        boolean[] original = new boolean[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            original[i] = shown.get(i).isChoose;
        }
        // A one-element array so the lambdas can set it while the variable stays effectively
        // final.
        boolean[] confirmed = {false};
        View showAdd = LayoutInflater.from(mContext).inflate(
                R.layout.popup_list_all_layout, null);
        BaseListAdapter<AreaInfo> typeAdapter = new BaseListAdapter<AreaInfo>(mContext,resultList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AreaInfo> objects, AreaInfo t) {
                holder.setText(R.id.id_text,t.name);
                holder.<CheckBox>getView(R.id.id_checkbox).setChecked(t.isChoose);
            }
        };
        CheckBox cbAll = showAdd.findViewById(R.id.cb_choose_all);
        cbAll.setChecked(resultList.stream().allMatch(a -> a.isChoose));
        cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Item clicks also call setChecked on this box. Without this guard, unticking one item
            // would set the box to false, fire this listener and untick every item.
            if (!buttonView.isPressed()) {
                return;
            }
            resultList.forEach(a -> a.isChoose = isChecked);
            typeAdapter.notityAdapter(resultList);
        });
        ListView listView = showAdd.findViewById(R.id.list_view);
        TextView btn_cancel = showAdd.findViewById(R.id.btn_cancel);
        TextView btn_ok = showAdd.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // Rebuilds the area's child list from the same objects, so confirmed ticks stay in the
            // tree.
            areaInfoList.get(position).children = new ArrayList<>();
            areaInfoList.get(position).getChildren().addAll(resultList);
            // Must be set before dismiss() below, because dismissing runs the listener that rolls
            // back unless this flag is true.
            confirmed[0] = true;
            resultList = new ArrayList<>();
            pAdapter.notityAdapter(areaInfoList);
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());
        listView.setAdapter(typeAdapter);
        listView.setOnItemClickListener((parent, viewClick, position1, id) -> {
            resultList.get(position1).isChoose = !resultList.get(position1).isChoose;
            // Select-all is shown checked only while every entry is ticked.
            cbAll.setChecked(resultList.stream().allMatch(a -> a.isChoose));
            typeAdapter.notityAdapter(resultList);
        });
        typePopupWindow = build32Popup(showAdd);
        // Runs for OK, cancel and any other dismissal. Only an unconfirmed close writes the
        // snapshot back.
        typePopupWindow.setOnDismissListener(() ->{
            if (!confirmed[0]) {
                for (int i = 0; i < shown.size(); i++) {
                    shown.get(i).isChoose = original[i];
                }
            }
            resultList = new ArrayList<>();
            // Resets the window background alpha to 1.
            backgroundAlpha(1f);
        });
    }

    @Override
    public void onAction(View view) {
        if(view.getId() == R.id.content_back_img){
            // Back hands the current list, with its ticks, to the application instance before
            // closing.
            MyApplication.getInstance().areaInfoList = new ArrayList<>();
            MyApplication.getInstance().areaInfoList.addAll(areaInfoList);
            finish();
        }else if(view.getId() == R.id.content_right_img){
            boolean check = false;
            for(AreaInfo info : areaInfoList){
                // True as soon as any sub-area of this area is ticked.
                boolean bVal = info.getChildren().stream().filter(a -> a.isChoose).findAny().isPresent();
                if(bVal){
                    check = true;break;
                }
            }
            if(!check){
                showMsg("请先选择地区");return;
            }
            // Passes every area, ticked or not. The next screen filters them.
            IntentManager.getInstance().setIntentTo(mContext,ChooseHospitalActivity.class,areaInfoList);
        }
    }
}
