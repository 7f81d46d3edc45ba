/*
 * Shows one agreement, loaded by the id passed in the intent, and lets the user act on it
 * according to its status. getData fetches the record into info, and buildView then fills the
 * labels and picks the buttons and the title-bar action. onClick and onAction route each tap to
 * another screen, a popup or showTip, and confirming a tip calls agreementStatus, which posts the
 * chosen status and closes the screen on success. The service-type tree is cached in
 * MyApplication, and buildPopup marks its nodes against the services already signed up before
 * showing them.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.bean.AdmitDetailInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.IntentInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ServiceBaseInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AdmitDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * popup is set by buildDepartmentData; typePopupWindow and areaPopupWindow are kept so that
     * their OK-button lambdas can dismiss the window that was last shown.
     */
    private PopupWindow popup, typePopupWindow, areaPopupWindow;

    /**
     * Read from the intent extra in init; getData sends it as the agreementId parameter.
     */
    private Integer agreementId = 0;
    /**
     * Stays null until the detail request succeeds. It is replaced on every successful reload.
     */
    private AdmitDetailInfo info;
    /**
     * Points either at the tree shared in MyApplication or at the filtered list that buildPopup
     * builds from it.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Services already signed up on this agreement, as id and name pairs. buildView rebuilds it,
     * and buildPopup uses it to preselect tree nodes.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Set by buildView. While it is 0 the title-bar icon opens the edit/delete menu; status 3 sets
     * it to 1, which routes the tap to tip 4 instead.
     */
    private int onDel = 0;
    /**
     * At most one confirmation dialog is kept; showTip dismisses the previous one before it builds
     * a new one.
     */
    private Dialog tipDialog;


    @Override
    public void init() {
        setContentView(R.layout.activity_admit);
        setTitleValue("");
        agreementId = (Integer) getIntentFrom("int");
        // The request is asynchronous, so the listeners below are registered before any data
        // exists.
        getData();
        // Every click handler below reads info, which is set only after getData succeeds, so
        // onClick ignores taps until then.
        aq.id(R.id.tv_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.tv_name_1).clicked(this);
        aq.id(R.id.tv_name_2).clicked(this);
        aq.id(R.id.et_spmc).clicked(this);
        aq.id(R.id.la_service_qualifications).clicked(this);
        aq.id(R.id.la_contract_record).clicked(this);
        aq.id(R.id.tv_choose_department).clicked(this);
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            // info is only read inside the menu and tip lambdas, so this tap needs loaded data to
            // act on.
            if (onDel == 0) buildPopupMenu();
            else showTip(info.agreementId, 4);
        }
    }

    /**
     * The window is not stored. A focusable window with a background drawable is dismissed by a
     * touch outside it, so no explicit dismiss is needed.
     */
    private void buildPopupMenu() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout1, null);
        contentView.findViewById(R.id.tv_edit).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("agreementId", info.agreementId);
            bundle.putInt("tag", 1);
            bundle.putInt("title", 1);
            // Started with request code 100, which onActivityResult watches for. This screen then
            // finishes right away.
            IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
            finish();
        });
        // Check 3 opens the tip whose buttons are swapped; its cancel button sends status 3.
        contentView.findViewById(R.id.tv_del).setOnClickListener(v -> showTip(info.agreementId, 3));

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(aq.id(R.id.btn_right_ico).getImageView(), 0, 0);
    }


    /**
     * On success the record goes to info and buildView redraws the screen. A null parse result
     * returns silently after the progress dialog closes; a null response shows the network
     * message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("agreementId", agreementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AdmitDetailInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) return;
                    // Both the result code and the succeed flag must hold; otherwise the server's
                    // info text is shown and info keeps its previous value.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = (AdmitDetailInfo) result.getData();
                        buildView();
                    } else showMsg(result.getInfo());
                } else showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/detail", parameters, cb);
    }

    /**
     * Reads the first entry before anything else, so the list must hold at least one item. The
     * branch depends only on whether that first entry has children.
     */
    private void buildAreaData(List<KVInfo> info) {
        /*
         *  有地区 有省份 -> 查看列表
         *  有地区 无省份 -> 查看列表
         *  无地区 无省份 -> 全国
         */
        List<KVInfo> province = info.get(0).child;
        if (province == null || info.get(0).child.isEmpty()) {
            // An id of 0 on a childless first entry gives the nationwide label; any other id
            // labels the count of top-level entries, for example 3 entries give "3个地区".
            if (info.get(0).id == 0) aq.id(R.id.tv_choose_area).text("全国");
            else aq.id(R.id.tv_choose_area).text(info.size() + "个地区");

        } else {
            // Replaces null third-level lists with empty ones, so every second-level entry has a
            // list when the same data reaches buildAreaPopup's adapter. It also makes the null
            // check in the counting loop below always pass.
            info.forEach(kvInfo -> {
                if (kvInfo.child != null) kvInfo.child.forEach(kvInfo1 -> {
                    if (kvInfo1.child == null) kvInfo1.child = new ArrayList<>();
                });
            });
            // areaCount counts second-level entries across all top-level entries, and
            // hospitalCount sums their child sizes. For example, two provinces holding 3 and 1
            // cities, with 2, 0, 0 and 4 children, give 4 areas and 6 hospitals.
            int areaCount = 0, hospitalCount = 0;
            for (KVInfo kvInfo : info) {
                if (kvInfo.child != null) {
                    for (KVInfo kvInfo1 : kvInfo.child) {
                        areaCount++;
                        if (kvInfo1.child != null) hospitalCount += kvInfo1.child.size();
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : areaCount + "个地区");
            aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");
        }
    }

    /**
     * The switch sets only the status label and the button bars; status values not listed leave
     * them as the layout has them. The fields below are filled for every status.
     */
    private void buildView() {
        switch (info.agreementStatus) {
            case 1:
                // Left and right labels are wired to onClick, which for status 1 sends them to
                // tips 2 and 1.
                aq.id(R.id.la_btn_two).visibility(View.VISIBLE);
                aq.id(R.id.btn_left).text("拒绝").clicked(this);
                aq.id(R.id.btn_right).text("同意").clicked(this);
                aq.id(R.id.tv_admit_stat).text("待我确认").textColorId(R.color.red);
                break;

            case 2:
                aq.id(R.id.la_service_qualifications).visibility(View.GONE);
                aq.id(R.id.tv_admit_stat).text("待对方确认").textColorId(R.color.color_main_new);
                onDel = 0;
                // Only this status shows the icon, and only this one resets onDel to 0.
                setRightImg();
                break;

            case 3:
                // The two-button bar appears only for platformRole 2, but every role gets the
                // title-bar text that leads to tip 4.
                if (MyApplication.getInstance().userInfo.platformRole == 2) {
                    aq.id(R.id.la_btn_two).visibility(View.VISIBLE);
                    aq.id(R.id.btn_left).text("编辑准入信息").clicked(this);
                    aq.id(R.id.btn_right).text("创建订单").clicked(this);
                }
                aq.id(R.id.tv_admit_stat).text("准入完成").textColorId(R.color.green_new);
                onDel = 1;
                setRightText("取消准入");
                break;

            case 4:
                aq.id(R.id.la_service_qualifications).visibility(View.GONE);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                // Statuses 4, 5 and 7 all use the single commit button. Its label depends on
                // platformRole, and onClick sends it to the edit screen.
                aq.id(R.id.btn_commit).text(MyApplication.getInstance().userInfo.platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
                aq.id(R.id.tv_admit_stat).text("已撤销").textColorId(R.color.text_gray9);
                break;

            case 5:
                aq.id(R.id.la_service_qualifications).visibility(View.GONE);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text(MyApplication.getInstance().userInfo.platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
                aq.id(R.id.tv_admit_stat).text("已拒绝").textColorId(R.color.text_gray9);
                break;

            case 7:
                aq.id(R.id.la_service_qualifications).visibility(View.GONE);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text(MyApplication.getInstance().userInfo.platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
                aq.id(R.id.tv_admit_stat).text("已取消").textColorId(R.color.text_gray9);
                break;

        }

        aq.id(R.id.tv_no).text(info.agreementNo);
        aq.id(R.id.tv_date).text(info.agreementEndTime);
        aq.id(R.id.tv_name_1).text(info.requirementShopName);
        aq.id(R.id.tv_name_2).text(info.serviceShopName);
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_total_choose).text(info.productQuantity + "");
        // The lambda parameter shadows the info field, so id and name here come from each signup
        // service.
        resultOKList = info.signupService.stream().map(info -> {
            ChildrenInfo c = new ChildrenInfo();
            c.id = info.id;
            c.name = info.name;
            return c;
        }).collect(Collectors.toList());

        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.signupServiceNames, ","));
        buildAreaData(info.signupArea);
        // Reads the first grade, so the list must not be empty. A first id of 0 or less leaves the
        // label as the layout has it.
        if (info.signupHospitalGrade.get(0).id > 0) {
            StringBuilder s = new StringBuilder();
            for (KVInfo i : info.signupHospitalGrade) s.append(i.name).append(",");
            // Drops the trailing comma; names "A" and "B" build "A,B," and show "A,B".
            aq.id(R.id.tv_choose_department).text(s.subSequence(0, s.length() - 1));
        }
        // A null company shows an empty field instead of the text "null".
        aq.id(R.id.et_spmc).text(info.distributionCompany != null ? info.distributionCompany : "");
    }


    @Override
    public void onClick(View v) {
        // Taps that arrive before the first successful load are ignored.
        if (info == null) return;
        if (v.getId() == R.id.la_choose_fwlb) {
            IntentManager.getInstance().setIntentTo(mContext, ListRequireChooseActivity.class, info.agreementId);

        } else if (v.getId() == R.id.tv_choose_fwxm) {
            // The cached tree is reused when present. It is shared, so the flags left by an
            // earlier buildPopup are cleared first; on a cache miss getServiceTypes fetches the
            // tree and opens the popup itself.
            if (MyApplication.getInstance().serviceTypeList != null
                    && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(info -> {
                    info.isChoose = false;
                    // Assumes every first- and second-level node has a non-null children list.
                    info.children.forEach(info1 -> {
                        info1.isChoose = false;
                        info1.children.forEach(info2 -> {
                            info2.isChoose = false;
                        });
                    });
                });
                buildPopup();
            } else getServiceTypes();

        } else if (v.getId() == R.id.la_choose_area) {
            // A first area id of 0 or less opens nothing. Otherwise a childless first entry opens
            // the flat list, and one with children opens the expandable tree.
            if (info.signupArea.get(0).id > 0)
                if (info.signupArea.get(0).child == null || info.signupArea.get(0).child.isEmpty())
                    buildAreaPopupOld();
                else buildAreaPopup();


        } else if (v.getId() == R.id.tv_name_1) {
            // The requirement shop is opened through an IntentInfo with a second argument of 0,
            // while the service shop below is opened by passing its id alone.
            IntentInfo i = new IntentInfo(info.requirementShopId, 0);
            IntentManager.getInstance().setIntentToShop(mContext, i);

        } else if (v.getId() == R.id.tv_name_2) {
            IntentManager.getInstance().setIntentToShop(mContext, info.serviceShopId);

        } else if (v.getId() == R.id.et_spmc) {
            IntentManager.getInstance().setIntentTo(mContext, CompanyListShowActivity.class, info.distributionCompany);

        } else if (v.getId() == R.id.la_service_qualifications) {
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowNewActivity.class, info.agreementId);

        } else if (v.getId() == R.id.tv_choose_department) {
            buildDepartmentData();

        } else if (v.getId() == R.id.la_contract_record) {
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 2);
            bundle.putInt("agreementId", info.agreementId);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);


        } else if (v.getId() == R.id.btn_left) {
            // Status 1 opens tip 2. Status 3 opens the editor with title 1 and request code 100
            // and keeps this screen for the reload; any other status opens it with title 2 and
            // closes this screen.
            if (info.agreementStatus == 1)
                showTip(info.agreementId, 2);
            else if (info.agreementStatus == 3) {
                Bundle bundle = new Bundle();
                bundle.putInt("agreementId", info.agreementId);
                bundle.putInt("tag", 1);
                bundle.putInt("title", 1);
                IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("agreementId", info.agreementId);
                bundle.putInt("tag", 1);
                bundle.putInt("title", 2);
                IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle);
                finish();
            }

        } else if (v.getId() == R.id.btn_commit || v.getId() == R.id.btn_right) {
            // Status 1 opens tip 1. Status 3 copies the fields that OrderCreateActivity needs into
            // an AdmitChooseInfo; other statuses, which reach here through btn_commit, open the
            // editor with title 2 and close this screen.
            if (info.agreementStatus == 1)
                showTip(info.agreementId, 1);
            else if (info.agreementStatus == 3) {
                AdmitChooseInfo a = new AdmitChooseInfo();
                a.agreementId = info.agreementId;
                a.agreementNo = info.agreementNo;
                a.signupServiceIds = info.signupServiceIds;
                a.signupServiceNames = info.signupServiceNames;
                a.productName = info.productName;
                a.requirementShopName = info.requirementShopName;
                a.serviceShopName = info.serviceShopName;
                IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class, a);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("agreementId", info.agreementId);
                bundle.putInt("tag", 1);
                bundle.putInt("title", 2);
                IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle);
                finish();
            }
        }
    }

    /**
     * Lists every grade name. The window comes from buildWrapPopup, and only the dismiss listener
     * added here restores the dimmed background.
     */
    private void buildDepartmentData() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout3, null);
        TextView btnClose = (TextView) contentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(arg0 -> popup.dismiss());

        BaseListAdapter<KVInfo> listAdapter1 = new BaseListAdapter<KVInfo>(mContext, info.signupHospitalGrade, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo info) {
                holder.setText(R.id.tv, info.name);
            }
        };
        ListView lv1 = (ListView) contentView.findViewById(R.id.popup_list);
        lv1.setAdapter(listAdapter1);

        popup = buildWrapPopup(contentView);
        popup.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Shows the area tree with every group expanded, at four fifths of the window height; for
     * example, a 2000 px window gives a 1600 px popup.
     */
    private void buildAreaPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView elv = contentView.findViewById(R.id.exlistview);
        contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> areaPopupWindow.dismiss());
        ShowExpandableListAdapter3 adapterExpand = new ShowExpandableListAdapter3(mContext);

        adapterExpand.setData(info.signupArea);

        elv.setAdapter(adapterExpand);
        // Expands one group for each top-level area, so no levels start collapsed.
        for (int i = 0; i < info.signupArea.size(); i++) elv.expandGroup(i);

        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // The background is dimmed after showing and brought back to full opacity by the dismiss
        // listener.
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Flat variant for areas without children: one row per top-level name, in the same bottom
     * sheet with the same size and dimming.
     */
    private void buildAreaPopupOld() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

        ListView lv = (ListView) contentView.findViewById(R.id.list_view);
        contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> areaPopupWindow.dismiss());

        BaseListAdapter<KVInfo> listAdapter = new BaseListAdapter<KVInfo>(mContext, info.signupArea, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo info) {
                holder.setText(R.id.tv, info.name);
            }
        };
        lv.setAdapter(listAdapter);

        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Width is nine tenths of the screen. The height wraps the list when the list, converted from
     * dp, is under a third of the screen, and is two thirds otherwise; on a 1920 px screen, lists
     * under 640 px wrap and longer ones get 1280 px.
     */
    private void showAllDialog(String title, List<ServiceBaseInfo> list) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_service_base, null);
        ListView lv = (ListView) v.findViewById(R.id.list);

        BaseListAdapter<ServiceBaseInfo> ba = new BaseListAdapter<ServiceBaseInfo>(mContext, list, R.layout.item_service_base) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ServiceBaseInfo> list, ServiceBaseInfo info) {
                holder.setText(R.id.id_text, info.name);
                holder.setText(R.id.id_text_next, info.content);
                // The divider is hidden on the last row only.
                if (position == list.size() - 1) holder.isVisible(R.id.line, false);
                else holder.isVisible(R.id.line, true);
            }
        };
        lv.setAdapter(ba);

        int listHeight = DensityUtil.dip2px(mContext, getListViewHeight(lv));
        int screenWidth = DensityUtil.getWindowWidth(this);
        int screenHeight = DensityUtil.getWindowHeight(this);
        int minHeight = screenHeight / 3;

        // The dialog is shown before its window attributes are changed, so the size below applies
        // to a window that already exists.
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth * 9 / 10;
        if (listHeight < minHeight) params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        else params.height = screenHeight * 2 / 3;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTitle = (TextView) v.findViewById(R.id.title);
        ImageView img = (ImageView) v.findViewById(R.id.close);
        tvTitle.setText(title);
        img.setOnClickListener(v1 -> dialog.dismiss());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen started with request code 100 triggers a reload, and only when it
        // reports RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }

    /**
     * check is also the status value that agreementStatus sends. Checks 1 and 2 put the action on
     * the commit button; checks 3 and 4 swap the roles, so the cancel button sends the status and
     * the commit button only closes the dialog.
     */
    private void showTip(Integer id, int check) {
        if (tipDialog != null) tipDialog.dismiss();
        View v = LayoutInflater.from(this).inflate(R.layout.tip_new_layout, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        ImageView ivImg = (ImageView) v.findViewById(R.id.tv_img);
        TextView tvMsg1 = (TextView) v.findViewById(R.id.tv_msg_title);
        TextView tvMsg2 = (TextView) v.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) v.findViewById(R.id.btn_cancel);

        v.findViewById(R.id.img_close).setOnClickListener(v1 -> tipDialog.dismiss());
        switch (check) {
            case 1:
                ivImg.setImageResource(R.mipmap.tip_jszr);
                tvMsg1.setText("确认同意对方的准入申请");
                btnCommit.setText("确认同意");
                // For platformRole 2 the second message line stays in the layout but is hidden.
                if (MyApplication.getInstance().userInfo.platformRole == 2) tvMsg2.setVisibility(View.INVISIBLE);
                btnCancel.setOnClickListener(v1 -> tipDialog.dismiss());
                btnCommit.setOnClickListener(v1 -> agreementStatus(id, check));
                break;

            case 2:
                ivImg.setImageResource(R.mipmap.tip_qxzr);
                tvMsg1.setText("确认拒绝对方的准入邀请/申请？");
                tvMsg2.setVisibility(View.INVISIBLE);

                btnCommit.setText("确认拒绝");
                btnCancel.setOnClickListener(v1 -> tipDialog.dismiss());
                btnCommit.setOnClickListener(v1 -> agreementStatus(id, check));
                break;

            case 3:
                ivImg.setImageResource(R.mipmap.tip_cxzr);
                tvTitle.setText("撤销邀请/申请");
                tvMsg1.setText("确定撤销准入邀请/申请吗？");
                tvMsg2.setVisibility(View.INVISIBLE);

                btnCancel.setText("确定撤销");
                btnCommit.setText("我再想想");
                btnCancel.setOnClickListener(v1 -> agreementStatus(id, check));
                btnCommit.setOnClickListener(v1 -> tipDialog.dismiss());
                break;

            case 4:
                ivImg.setImageResource(R.mipmap.tip_qxzr);
                tvTitle.setText("取消准入");
                tvMsg1.setText("确定取消准入吗？");
                tvMsg2.setVisibility(View.INVISIBLE);

                btnCancel.setText("确定取消");
                btnCommit.setText("我再想想");
                btnCancel.setOnClickListener(v1 -> agreementStatus(id, check));
                btnCommit.setOnClickListener(v1 -> tipDialog.dismiss());
                break;

        }

        tipDialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // The dialog is seven tenths of the screen width, with its height wrapping the content.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Posts the agreement id with check as the status. On success it shows a message and finishes
     * this screen without reloading; on failure the screen and any open tip stay as they are.
     */
    private void agreementStatus(Integer id, int check) {
        showProgressDialog();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("agreementId", id);
        parameters.put("status", check);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else showMsg(result.getInfo());
                } else showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/modify-status", parameters, cb);
    }

    /**
     * Fetches the full service-type tree with no parameters and stores it in MyApplication. The
     * next tap then takes the cached path in onClick, which clears the flags first.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> parameters = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        buildPopup();
                    } else showMsg(result.getInfo());
                } else showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", parameters, cb);
    }

    private void buildPopup() {
        // With no signed-up services nothing is marked or filtered, and the whole tree is shown.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(info -> {
                        info.children.forEach(info1 -> {
                            // A second-level node is chosen when at least one of its children has
                            // an id in resultOKList. peek flags those children as chosen, and
                            // collect makes the stream run so peek takes effect.
                            info1.isChoose = info1.children.stream().filter(info2 -> {
                                return resultOKList.stream().filter(info3 -> info3.id.equals(info2.id)).collect(Collectors.toList()).size() > 0;
                            }).peek(info2 -> info2.isChoose = true).collect(Collectors.toList()).size() > 0;
                        });
                        // A top-level node is chosen when any of its children was chosen. For
                        // example, if resultOKList holds id 5 and a leaf with id 5 sits under node
                        // B under node A, then the leaf, B and A are all flagged, and a sibling
                        // leaf with id 6 stays unflagged.
                        info.isChoose = info.children.stream().filter(info1 -> info1.isChoose).collect(Collectors.toList()).size() > 0;
                    }
            );
            // The filtered list replaces the local field only. Its first two levels are copies, so
            // the node objects held in MyApplication.serviceTypeList keep all their children.
            serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView elv = contentView.findViewById(R.id.exlistview);
        contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> typePopupWindow.dismiss());
        ShowExpandableListAdapter2 adapterExpand = new ShowExpandableListAdapter2(mContext);
        adapterExpand.setData(serviceTypeList);
        elv.setAdapter(adapterExpand);
        // Every group of the list passed to the adapter is expanded, so all marked branches are
        // visible at once.
        for (int i = 0; i < serviceTypeList.size(); i++) elv.expandGroup(i);

        typePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

}
