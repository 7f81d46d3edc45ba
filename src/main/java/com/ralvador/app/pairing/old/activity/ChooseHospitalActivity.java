/*
 * Takes the area tree marked on ChooseCityActivity and builds areaChooseList, a copy that keeps
 * only areas with ticked sub-areas. Those sub-area copies start out sharing their hospital lists
 * with the original tree. The expandable list shows this copy. Tapping a sub-area fetches its
 * hospitals, keeps earlier ticks by id and opens a popup checklist of copies whose ticks are
 * written back only on OK. The right button copies each sub-area's hospital list back into the
 * original tree by id, stores the tree on the application instance and closes both this screen and
 * ChooseCityActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableHosAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ChooseHospitalActivity extends BaseActivity {
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private List<AreaInfo> areaChooseList;
    private MyExpandableHosAdapter hosAdapter;
    private PopupWindow typePopupWindow;
    private List<AreaInfo> resultList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_layout);
        setTitleValue("选择地区");
        setRightText("选择完成");
        areaInfoList = (List<AreaInfo>) getIntentFrom("info");
        areaChooseList = new ArrayList<>();
        // Areas whose children are null are skipped entirely.
        for(AreaInfo areaInfo : areaInfoList){
            AreaInfo areaInfo1 = new AreaInfo();
            areaInfo1.id = areaInfo.id;
            areaInfo1.name = areaInfo.name;
            if(areaInfo.getChildren() != null){
                for(AreaInfo areaInfo2 : areaInfo.getChildren()){
                    if(areaInfo2.isChoose){
                        AreaInfo a2 = new AreaInfo();
                        a2.id = areaInfo2.id;
                        a2.name = areaInfo2.name;
                        a2.isChoose = true;
                        // The copy takes the original's hospital list object, not a copy of it,
                        // until a fetch replaces it.
                        if(areaInfo2.getChildren() != null)a2.children = areaInfo2.getChildren();
                        if(areaInfo1.getChildren() == null)areaInfo1.children = new ArrayList<>();
                        areaInfo1.getChildren().add(a2);
                    }
                }
                // Only areas with at least one ticked sub-area reach the list.
                if(areaInfo1.getChildren() != null && !areaInfo1.getChildren().isEmpty()){
                    areaChooseList.add(areaInfo1);
                }
            }
        }
        buildExpandableArea();
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if(view.getId() == R.id.content_right_img){
            // Matches areas and then sub-areas by id, and hands each chosen sub-area's hospital
            // list to the original sub-area. Unmatched sub-areas keep what they had.
            for(AreaInfo info : areaInfoList){
                for(AreaInfo info1 : areaChooseList){
                    if(info1.id.equals(info.id)){
                        for(int i=0;i<info1.getChildren().size();i++){
                            AreaInfo a1 = info1.getChildren().get(i);
                            for(int j=0;j<info.getChildren().size();j++){
                                AreaInfo a2 = info.getChildren().get(j);
                                if(a2.id.equals(a1.id)){
                                    a2.children = a1.getChildren();
                                }
                            }
                        }
                    }
                }
            }
            MyApplication.getInstance().areaInfoList = new ArrayList<>();
            MyApplication.getInstance().areaInfoList.addAll(areaInfoList);
            // Also closes the city screen, so both selection screens are left together.
            Activity activity = AppManager.getInstance().findActivity(ChooseCityActivity.class);
            if(activity != null){
                activity.finish();
            }
            finish();
        }
    }

    /**
     * The two positions locate the sub-area inside areaChooseList whose hospital list is loaded
     * and edited.
     */
    private void getHospital(final Integer areaId,final int parentPosition,final int secondPosition){
        showProgressDialog();
        Map<String, Object> pmap = new HashMap<String, Object>();
        pmap.put("areaId", areaId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject json,
                                 AjaxStatus status) {
                // Closes the progress dialog first, so it closes on every outcome below.
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                }, StringUtils.toString(json));
                if(result == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                    List<KVInfo> hospitals = (List<KVInfo>) result.getData();
                    // An empty or missing result only shows a message. The stored list stays as it
                    // was and no popup opens.
                    if(hospitals == null || hospitals.isEmpty()){
                        showMsg("该地区暂无医院数据");
                        return;
                    }
                    // Builds fresh nodes with parentId set to areaId and copies each tick from the
                    // previous list by id. For example, if hospital 5 was ticked and the server
                    // returns 5 and 7, then 5 stays ticked and 7 starts unticked.
                    List<AreaInfo> areaList = hospitals.stream().map(a -> {
                        AreaInfo area = new AreaInfo();
                        area.id = a.id;
                        area.name = a.name;
                        area.parentId = areaId;
                        // A null hospital list means this sub-area has not been loaded before, so
                        // every node starts unticked.
                        if(areaChooseList.get(parentPosition).getChildren().get(secondPosition).getChildren() == null){
                            return area;
                        }
                        for(AreaInfo areaInfo : areaChooseList.get(parentPosition).getChildren().get(secondPosition).getChildren()){
                            if(a.id.equals(areaInfo.id)){
                                area.isChoose = areaInfo.isChoose;
                                break;
                            }
                        }
                        return area;
                    }).collect(Collectors.toList());
                    // The merged list replaces the stored one before the popup opens, so it no
                    // longer shares the original tree's list.
                    areaChooseList.get(parentPosition).getChildren().get(secondPosition).children = areaList;
                    buildTypePopup(parentPosition, secondPosition);
                    return;
                }
                showMsg(result.getInfo());
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital, pmap, cb);
    }

    private void buildExpandableArea(){
        ExpandableListView elistview = findViewById(R.id.exlistview);
        hosAdapter = new MyExpandableHosAdapter(mContext);
        // The adapter is given the same list object that the listeners below change.
        hosAdapter.setData(areaChooseList);
        elistview.setAdapter(hosAdapter);
        hosAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo childModel = areaChooseList.get(groupPosition).getChildren().get(childPosition);
                // Every tap on a sub-area fetches its hospitals again before the popup opens.
                getHospital(childModel.id,groupPosition, childPosition);
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {

            }
        });
        // Expands every group so all chosen sub-areas are visible at once.
        for(int i = 0;i < areaChooseList.size();i++){
            elistview.expandGroup(i);
        }
    }

    private void buildTypePopup(final int position,final int position2){
        // This appends to resultList, so it must be empty here; OK and dismiss both reset it. The
        // entries are copies of the tree's objects, so ticks apply only when OK is pressed.
        for(AreaInfo h : areaChooseList.get(position).getChildren().get(position2).getChildren()){
            AreaInfo copy = new AreaInfo();
            copy.id = h.id;
            copy.name = h.name;
            copy.parentId = h.parentId;
            copy.isChoose = h.isChoose;
            resultList.add(copy);
        }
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
            // Item clicks call setChecked on this box too. Without this guard, unticking one item
            // would untick all of them.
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
            // The popup's copies become the stored hospital list, which is how their ticks are
            // kept.
            areaChooseList.get(position).getChildren().get(position2).children = new ArrayList<>();
            areaChooseList.get(position).getChildren().get(position2).getChildren().addAll(resultList);
            resultList = new ArrayList<>();
            // Passes the changed list to the adapter again so the tree redraws with the new ticks.
            hosAdapter.setData(areaChooseList);
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());
        listView.setAdapter(typeAdapter);
        // Toggles one copy, then select-all is shown checked only while every entry is ticked.
        listView.setOnItemClickListener((parent, viewClick, position1, id) -> {
            resultList.get(position1).isChoose = !resultList.get(position1).isChoose;
            cbAll.setChecked(resultList.stream().allMatch(a -> a.isChoose));
            typeAdapter.notityAdapter(resultList);
        });
        typePopupWindow = build32Popup(showAdd);
        // Nothing needs restoring on cancel, because only copies were changed. Clearing resultList
        // here leaves it empty for the next popup.
        typePopupWindow.setOnDismissListener(() ->{
            resultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }
}
