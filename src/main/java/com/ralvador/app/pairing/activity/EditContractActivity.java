/*
 * Loads one signing agreement by its ID and shows its parties, product, services, areas, hospital
 * grades and distribution company, so the user can change them and then save or resubmit. init
 * reads the intent extras and starts getDetailData, whose callback fills the screen through
 * buildView. Services and grades each use two lists: a working list that the popup toggles change,
 * and a confirmed list that only the popup's OK button replaces. Area choices are flags on the
 * AreaInfo tree held by MyApplication; the area picker is opened with that tree, onResume recounts
 * it, and onDestroy clears it. commit turns the confirmed lists and the area tree into one request
 * map and posts it to the modify or the submit endpoint, depending on tag.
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AdmitDetailInfo;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.IntentInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 编辑签约（编辑，重新申请）
 */
public class EditContractActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    private String errMsg;
    /**
     * Detail from the agreement detail request. It stays null until that callback succeeds, and
     * buildView and several click handlers read it unchecked, so they rely on the load having
     * finished.
     */
    private AdmitDetailInfo info;
    private Integer requirementId = 0;
    private Integer agreementId;//签约ID
    /**
     * Only compared with 1, in init, where it picks the save label; any other value picks a
     * resubmit label by platform role. It is unboxed there, so the extra has to be present.
     */
    private Integer title;//1编辑 2重新申请

    private PopupWindow typePopupWindow;//服务项目列表popup
    private MyExpandableListAdapter2 typeAdapter;//服务项目paopup的适配器
    /**
     * Set to the shared tree from MyApplication on each service click, so every isChoose flag
     * toggled in the popup lives on that shared tree.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList();//服务项目类型
    /**
     * Working service selection: third-level items toggled in the open popup, discarded on dismiss
     * unless OK copied them first.
     */
    private List<ChildrenInfo> resultList = new ArrayList();//服务项目选择结果
    /**
     * Confirmed services. Only the popup's OK button and buildView replace it; commit sends it,
     * and a save is refused while it is empty.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList();//点“确定”后最终的服务项目结果
    /**
     * Raised to at least 1 by buildView; onResume skips its recount until then, because before the
     * detail loads there are no area flags from this agreement to show.
     */
    private int areaTag = 0;//从选择地区回来
    private List<AreaInfo> areaInfoList = new ArrayList<>();//选择的地区，医院

    private PopupWindow popupDepartment;//服务科室PopupWindow
    private List<KVInfo> departmentList = new ArrayList<>();//所有科室列表
    /**
     * Working grade selection while the grade popup is open; cleared on every dismiss.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();//科室选择结果
    /**
     * Confirmed grades; empty means no restriction, and commit then sends the id 0 entry instead.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();//点“确定”后最终的科室选择结果
    private String distributionCompany;//配送公司
    /**
     * Requirement ids sent by commit; taken from the detail and replaced by the product picker
     * result.
     */
    private List<Integer> requirementIds;//选择的产品需求的Id
    /**
     * Picks the request in commit: 1 sends agreementId to the modify endpoint, 2 sends
     * serviceShopId to the submit endpoint.
     */
    private int tag = 1;//1编辑 2重新申请
    /**
     * Service shop taken from the detail; commit sends it only for a resubmission.
     */
    private Integer shopId;//谁的服务

    @Override
    public void init() {
        // The layout is set before the detail request starts, so the views its callback writes
        // into already exist.
        setContentView(R.layout.activity_apply_contract);
        agreementId = (Integer) getIntentFrom("agreementId");
        // Extras are cast to Integer and tag is unboxed into an int, so a missing tag extra fails
        // here.
        tag = (Integer) getIntentFrom("tag");
        title = (Integer) getIntentFrom("title");
        setTitleValue("准入信息");

        // The request is asynchronous; the click handlers below are wired before the detail
        // arrives.
        getDetailData();

        aq.id(R.id.tv_download).clicked(this);
        aq.id(R.id.la_choose_name).clicked(this);//选择产品
        aq.id(R.id.tv_choose_fwxm).clicked(this);//选择服务项目
        aq.id(R.id.la_choose_area).clicked(this);//选择服务地区
        aq.id(R.id.tv_choose_department).clicked(this);//选择服务科室
        aq.id(R.id.btn_release).text(title == 1 ? "保存" : MyApplication.getInstance().userInfo.platformRole == 1 ? "重新申请" : "重新邀请").clicked(this);
        aq.id(R.id.tv_name_1).clicked(this);
        aq.id(R.id.tv_name_2).clicked(this);
        aq.id(R.id.et_spmc).clicked(this);
    }

    /**
     * Posts agreementId and, on success, stores the detail and fills the screen. A null body shows
     * the network error text. A reply that does not parse is dropped without a message. A parsed
     * reply counts as success only when the result code equals SUCCESS and the succeed flag is
     * true; otherwise its info text is shown.
     */
    private void getDetailData() {
        showProgressDialog();

        Map map = new HashMap();
        map.put("agreementId", agreementId);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Dismissed first, so every path, including the silent parse failure, hides the
                // progress dialog.
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AdmitDetailInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = (AdmitDetailInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/detail", map, callback);
    }

    /**
     * Copies the detail into the views and into the state that the pickers and commit read.
     * Services, areas, grades and the company are each set up separately; the area and grade
     * blocks test the id of the first entry, where 0 stands for no restriction.
     */
    private void buildView() {
        shopId = info.serviceShopId;

        aq.id(R.id.tv_no).text(info.agreementNo);
        aq.id(R.id.tv_date).text(info.agreementEndTime);
        aq.id(R.id.tv_name_1).text(info.requirementShopName);//甲方
        aq.id(R.id.tv_name_2).text(info.serviceShopName);//乙方
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_total_choose).text("" + info.productQuantity);

        // Saved services become fresh ChildrenInfo objects with only id and name set; buildPopup
        // matches them against the service tree by id, not by identity.
        resultOKList = info.signupService.stream().map(v -> {
            ChildrenInfo c = new ChildrenInfo();
            c.id = v.id;
            c.name = v.name;
            return c;
        }).collect(Collectors.toList());
        // The label comes from the detail's separate name list rather than from signupService.
        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.signupServiceNames, ","));


        //选择地区
        areaTag++;
        // areaInfoList now refers to the same list as MyApplication, so the flags set below mark
        // the shared tree that the area picker and onResume read.
        areaInfoList = MyApplication.getInstance().areaInfoList;
        // A first id of 0 or less skips all marking and counting, leaving the area labels as the
        // layout has them. A positive id whose first entry has children is read as a nested list;
        // otherwise the entries are treated as second-level ids and matched directly.
        if (info.signupArea.get(0).id > 0) {
            if (info.signupArea.get(0).child != null && !info.signupArea.get(0).child.isEmpty()) {
                // For each top-level area whose id matches a saved entry, each saved child marks
                // the second-level node with the same id as chosen. When that child has its own
                // children, they replace the node's children as new chosen entries. Example: saved
                // area 3 with child 31 holding hospitals 310 and 311 marks node 31 and gives it
                // those two chosen hospitals.
                for (AreaInfo areaInfo : areaInfoList) {
                    for (KVInfo area : info.signupArea) {
                        if (area.id.equals(areaInfo.id)) {
                            for (int i = 0; i < area.child.size(); i++) {
                                KVInfo a = area.child.get(i);
                                for (int j = 0; j < areaInfo.children.size(); j++) {
                                    AreaInfo a1 = areaInfo.children.get(j);
                                    if (a1.id.equals(a.id)) {
                                        a1.isChoose = true;
                                        if (a.child != null) {
                                            a1.children = a.child.stream().map(v -> {
                                                AreaInfo a2 = new AreaInfo();
                                                a2.id = v.id;
                                                a2.name = v.name;
                                                a2.isChoose = true;
                                                return a2;
                                            }).collect(Collectors.toList());
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            } else {
                // In this branch each saved id is compared with every second-level node under
                // every top-level area, so it marks the matching node wherever it sits; no
                // hospitals are set.
                for (AreaInfo a : areaInfoList) {
                    for (AreaInfo a1 : a.children) {
                        for (KVInfo a2 : info.signupArea) {
                            if (a1.id.equals(a2.id)) {
                                a1.isChoose = true;
                            }
                        }
                    }
                }
            }
            // Counts chosen second-level nodes as areas and their chosen children as hospitals;
            // hospitals under an unchosen node are not counted. Example: two chosen nodes with 1
            // and 2 chosen hospitals give 2 areas and 3 hospitals. Zero areas shows the nationwide
            // label, and zero hospitals clears the hospital text.
            int area = 0, hospital = 0;
            for (AreaInfo a : areaInfoList) {
                if (a.children != null) {
                    for (AreaInfo a1 : a.children) {
                        if (a1.isChoose) {
                            area++;
                            if (a1.children != null) {
                                for (AreaInfo a2 : a1.children) {
                                    if (a2.isChoose) {
                                        hospital++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(area == 0 ? "全国" : area + "个地区");
            aq.id(R.id.tv_choose_hospital).text(hospital == 0 ? "" : hospital + "家医院");
        }

        //选择科室
        if (info.signupHospitalGrade.get(0).id > 0) {
            // Reached only when the first grade id is positive. The confirmed list becomes the
            // detail's own list object; with a 0 id it stays empty, and commit then sends the
            // unrestricted entry.
            departmentResultOKList = info.signupHospitalGrade;
            StringBuilder builder = new StringBuilder();
            for (KVInfo departmentInfo : departmentResultOKList) {
                builder.append(departmentInfo.name).append(",");
            }
            // Drops the trailing comma. The list has at least its positive first entry here, so
            // the builder is not empty.
            aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
        }

        //配送公司
        if (info.distributionCompany != null) {
            // Null becomes an empty string, so commit's isNotEmpty check leaves the field out of
            // the request.
            distributionCompany = info.distributionCompany;
        } else {
            distributionCompany = "";
        }
        aq.id(R.id.et_spmc).text(distributionCompany);

        requirementIds = info.requirementIds;//选择的产品需求ID

    }


    //系统提示
    public void showTip(String message) {
        // Shows a centred custom dialog with a transparent background and the message. The commit
        // button dismisses it and opens ReleaseRequireActivity; cancel only dismisses.
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 70 percent of the window in integer arithmetic: a 1080-pixel window gives 1080
        // * 7 / 10 = 756 pixels.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        TextView btnLogin = (TextView) layout.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) layout.findViewById(R.id.btn_cancel);

        btnLogin.setText("发布需求");
        tvMsg.setText(message);
        btnLogin.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. Pickers that return a value use request codes 100 and 200, which
        // onActivityResult handles.
        if (v.getId() == R.id.tv_download) {
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, 1);
        } else if (v.getId() == R.id.la_choose_name) {//选择产品
            Bundle bundle = new Bundle();
            // Sends the requirement shop id and the current requirement ids. The result comes back
            // under code 100 and replaces requirementIds and the product labels.
            bundle.putInt("id", info.requirementShopId);
            bundle.putIntegerArrayList("list", (ArrayList<Integer>) requirementIds);
            IntentManager.getInstance().setIntentTo(mContext, RequireContractChooseActivity.class, bundle, 100);
        } else if (v.getId() == R.id.tv_choose_fwxm) {//选择服务项目
            // Clears every flag in the three-level service tree before buildPopup re-marks it from
            // the confirmed list, so toggles from an earlier, cancelled popup do not carry over.
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            serviceTypeList.forEach(c -> {
                c.isChoose = false;
                c.children.forEach(c1 -> {
                    c1.isChoose = false;
                    c1.children.forEach(c2 -> {
                        c2.isChoose = false;
                    });
                });
            });
            buildPopup();
        } else if (v.getId() == R.id.la_choose_area) {//选择服务地区
            // The area picker gets the same list object whose flags buildView set; when it
            // returns, onResume recounts from the shared list.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.tv_choose_department) {//选择服务科室
            // Grades are fetched once; later clicks reuse departmentList and open the popup
            // directly.
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (v.getId() == R.id.tv_name_1) {
            IntentInfo ii = new IntentInfo(info.requirementShopId, 0);
            IntentManager.getInstance().setIntentToShop(mContext, ii);
        } else if (v.getId() == R.id.tv_name_2) {
            IntentManager.getInstance().setIntentToShop(mContext, info.serviceShopId);
        } else if (v.getId() == R.id.et_spmc) {//选择配送公司
            // Passes the current company with code 200; onActivityResult writes the chosen string
            // back.
            IntentManager.getInstance().setIntentTo(mContext, CompanyListActivity.class, distributionCompany, 200);
        } else if (v.getId() == R.id.btn_release) {
            // A save needs at least one confirmed service. Areas and grades may be empty, because
            // commit fills in defaults for them.
            if (resultOKList.isEmpty()) {
                showMsg("请选择签约服务");
                return;
            }
            commit();
        }
    }

    //提交签约申请
    private void commit() {
        // Builds the request from the confirmed lists and the area flags as they stand, so toggles
        // in a popup that was not confirmed are not sent.
        showProgressDialog();
        Map map = new HashMap();
        // Tag 1 identifies the agreement to modify; tag 2 names the service shop for a new
        // application.
        if (tag == 1) {
            map.put("agreementId", agreementId);
        }
        if (tag == 2) {
            map.put("serviceShopId", shopId);//提供服务的乙方公司ID
        }
        map.put("requirementIds", requirementIds);//requirementId of productdemand
        if (StringUtils.isNotEmpty(distributionCompany)) {
            map.put("distributionCompany", distributionCompany);
        }

        // The unrestricted grade entry has id 0, the same id that buildView treats as no
        // restriction.
        KVInfo k = new KVInfo(0, "不限");
        List<KVInfo> unLimitedHospitalAreaList = new ArrayList<>();
        unLimitedHospitalAreaList.add(k);

        // Turns the area tree into nested KVInfo. A top-level area is kept only if some child is
        // chosen; each kept area lists its chosen children, and each of those lists its chosen
        // hospitals when it has any. Example: area 3 with chosen node 31 and chosen hospital 310
        // becomes 3 containing 31 containing 310, while an area with nothing chosen is dropped.
        List<KVInfo> occurHospitalAreaList = areaInfoList.stream().filter(v -> v.children.stream().anyMatch(v1 -> v1.isChoose)).map(v -> {
            KVInfo k1 = new KVInfo(v.id, v.name);
            k1.child = v.children.stream().filter(v1 -> v1.isChoose).map(v1 -> {
                KVInfo k2 = new KVInfo(v1.id, v1.name);
                if (v1.children != null) {
                    k2.child = v1.children.stream().filter(v2 -> v2.isChoose).map(v2 -> {
                        KVInfo k3 = new KVInfo(v2.id, v2.name);
                        return k3;
                    }).collect(Collectors.toList());
                }
                return k2;
            }).collect(Collectors.toList());
            return k1;
        }).collect(Collectors.toList());
        // With no chosen area the request carries a single nationwide entry with id 0.
        if (occurHospitalAreaList.isEmpty()) {
            KVInfo k2 = new KVInfo(0, "全国");
            List<KVInfo> allCountryList = new ArrayList<>();
            allCountryList.add(k2);
            map.put("signupArea", allCountryList);//签约地区
        } else {
            map.put("signupArea", occurHospitalAreaList);//签约地区
        }

        // Grades fall back to the single unrestricted entry when none are confirmed.
        if (!departmentResultOKList.isEmpty()) {
            map.put("signupHospitalGrade", departmentResultOKList);//服务科室
        } else {
            map.put("signupHospitalGrade", unLimitedHospitalAreaList);//服务科室
        }
        map.put("signupService", resultOKList);//签约服务
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    // Only the status fields matter, so Void.class is passed as the data type.
                    // Success shows a message, returns RESULT_OK to the caller and closes the
                    // screen; failures keep the screen open with the server's or the network
                    // message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // Tag 1 modifies the existing agreement; every other value goes to the submit endpoint.
        if (tag == 1) {
            HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/modify", map, callback);
        } else {
            HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/submit", map, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are used; a cancelled picker leaves the current values
        // alone.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {//选择产品
                // The product picker returns a serializable list. requirementIds becomes its
                // requirement ids, and the product label takes the first item's name, so the list
                // is expected to be non-empty.
                List<RequireInterestInfo> list = (List<RequireInterestInfo>) data.getSerializableExtra("list");
                requirementIds = list.stream().map(v -> v.requirementId).collect(Collectors.toList());
                aq.id(R.id.tv_product_name).text(list.get(0).productName);
                aq.id(R.id.tv_total_choose).text("" + list.size());
            } else if (requestCode == 200) {//选择公司
                // The company picker's choice arrives under the string key and replaces the value
                // that commit sends.
                distributionCompany = data.getStringExtra("string");
                aq.id(R.id.et_spmc).text(distributionCompany);
            }
        }
    }

    /**
     * Fetches the full grade list with no parameters, parses it as a collection of KVInfo, caches
     * it in departmentList and opens the popup on success.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap map = new HashMap();
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        departmentList = (List<KVInfo>) result.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/hospital/grade", map, callback);
    }

    /**
     * 科医院列表
     */
    private void buildDepartmentPopup() {
        // Clears every flag, then marks each grade whose id appears in the confirmed list, so the
        // popup opens showing the saved choice.
        departmentList.forEach(c1 -> {
            c1.isChoose = false;
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(c -> {
                if (departmentResultOKList.stream().filter(g -> g.id.equals(c.id)).collect(Collectors.toList()).size() > 0) {
                    c.isChoose = true;
                }
            });
            // The working list starts with the confirmed entries themselves, which may be objects
            // from the detail rather than from departmentList. chooseDepartmentList removes by id,
            // so unticking a grade drops either kind.
            departmentResultList.addAll(departmentResultOKList);
        }

        View departmentPopLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listview = (ListView) departmentPopLayout.findViewById(R.id.list_view);
        TextView btnCancel = (TextView) departmentPopLayout.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) departmentPopLayout.findViewById(R.id.btn_ok);
        // Copies the working list into a new confirmed list, so later toggles cannot change it.
        // The label shows the names joined by commas, or the unrestricted label when the list is
        // empty.
        btnOk.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            } else {
                StringBuilder builder = new StringBuilder();
                for (KVInfo area : departmentResultOKList) {
                    builder.append(area.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
            }
            // Also reset by the dismiss listener; on confirm both resets run.
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });

        // Cancel only dismisses; the dismiss listener drops the working list and the confirmed
        // list stays as it was.
        btnCancel.setOnClickListener(v -> {
            popupDepartment.dismiss();
        });

        // Checkbox clicks and row clicks both toggle through chooseDepartmentList and then redraw
        // from the flags on departmentList.
        BaseListAdapter listAdapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<KVInfo> list, KVInfo item) {
                helper.setText(R.id.id_group_text, item.name);
                CheckBox btnGroup = (CheckBox) helper.getView(R.id.id_group_checkbox);
                btnGroup.setChecked(item.isChoose);
                btnGroup.setOnClickListener(v -> {
                    chooseDepartmentList(item);
                    notityAdapter(departmentList);
                });
            }
        };
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> {
            chooseDepartmentList(departmentList.get(position));
            listAdapter.notityAdapter(departmentList);
        });

        popupDepartment = build32Popup(departmentPopLayout);
        // Any dismissal empties the working list and sets the background alpha back to 1.
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });

    }

    /**
     * Toggles one grade. Unticking clears its flag and removes every working entry with its id;
     * ticking sets the flag and appends the item. Example: working ids 2 and 5; unticking 5 leaves
     * 2, then ticking 7 gives 2 and 7.
     */
    private void chooseDepartmentList(KVInfo item) {
        if (item.isChoose) {
            item.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(g -> !g.id.equals(item.id)).collect(Collectors.toList());
        } else {
            item.isChoose = true;
            departmentResultList.add(item);
        }
    }

    /**
     * 全部服务
     */
    private void buildPopup() {
        // Re-marks the cleared tree only when services are confirmed; otherwise the tree stays
        // fully unticked and the working list starts empty.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(c -> {
                c.children.forEach(c1 -> {
                    // This marks each saved third-level item as chosen. The peek runs for every
                    // match because collect consumes the stream. A second-level node counts as
                    // chosen only when all its children are chosen, so 3 of 4 leaves it unchecked,
                    // and a node with no children stays unchecked. The top level uses the same
                    // all-chosen rule at the next line.
                    c1.isChoose = !c1.children.isEmpty() && c1.children.stream().filter(g -> resultOKList.stream().filter(g1 -> g1.id.equals(g.id)).collect(Collectors.toList()).size() > 0).peek(g -> g.isChoose = true).collect(Collectors.toList()).size() == c1.children.size();
                    c1.isFirst = true;
                });
                // A top-level node is chosen when all its second-level nodes are. A node with no
                // children counts as chosen, since 0 equals 0.
                c.isChoose = c.children.stream().filter(v -> v.isChoose).collect(Collectors.toList()).size() == c.children.size();
            });
            // The working list starts as a copy of the confirmed list, so toggles do not touch
            // resultOKList until OK.
            resultList = new ArrayList<>(resultOKList);
        }

        View popupLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exListView = (ExpandableListView) popupLayout.findViewById(R.id.exlistview);
        TextView btnCancel = (TextView) popupLayout.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) popupLayout.findViewById(R.id.btn_ok);
        // Confirms by copying the working list into a new list and writing the joined names, or an
        // empty label when nothing is chosen.
        btnOk.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder builder = new StringBuilder();
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                for (ChildrenInfo name : resultOKList) {
                    builder.append(name.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(builder.subSequence(0, builder.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            typePopupWindow.dismiss();
        });

        // The activity, which implements the three callbacks below, is handed to the adapter along
        // with the service tree.
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        exListView.setAdapter(typeAdapter);  // 设置数据适配器

        // With nothing confirmed only the first group opens. Otherwise each group holding a chosen
        // second- or third-level item is expanded, and the flag is reset after each expansion so
        // every group is judged on its own. Example: choices under groups 0 and 2 expand exactly
        // those two.
        if (resultOKList.isEmpty()) {
            exListView.expandGroup(0);
        } else {
            AtomicBoolean hasChoice = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(c -> {
                    if (c.isChoose) hasChoice.set(true);
                    c.children.forEach(c1 -> {
                        if (c1.isChoose) hasChoice.set(true);
                    });
                });

                if (hasChoice.get()) {
                    exListView.expandGroup(i);
                    hasChoice.set(false);
                }
            }
        }

        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width and 80 percent of the window height: a 2000-pixel window gives 1600 pixels.
        int h = DensityUtil.getWindowHeight(this) * 4 / 5;
        typePopupWindow = new PopupWindow(popupLayout, w, h);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        // The background drawable set with outside-touchable lets taps outside the popup dismiss
        // it.
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the popup shows; the dismiss listener restores full alpha.
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            // After any dismissal the working list starts empty, so unconfirmed toggles are
            // dropped.
            resultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a whole top-level group. A chosen group clears itself, every second-level node and
     * every chosen leaf, removing those leaves from the working list. An unchosen group sets all
     * of them and adds only the leaves not yet chosen, so no leaf is added twice.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = parent.children;
        if (parent.isChoose) {
            parent.isChoose = false;
            for (ChildrenInfo c : children) {
                if (c.isChoose) {
                    c.isChoose = false;
                }

                for (ChildrenInfo c1 : c.children) {
                    if (c1.isChoose) {
                        c1.isChoose = false;
                        resultList.remove(c1);
                    }
                }
            }
        } else {
            parent.isChoose = true;
            for (ChildrenInfo c : children) {
                if (!c.isChoose) {
                    c.isChoose = true;
                }

                for (ChildrenInfo c1 : c.children) {
                    if (!c1.isChoose) {
                        c1.isChoose = true;
                        resultList.add(c1);
                    }
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one second-level node and all its leaves in the same way, keeping the group flag in
     * step. Unticking always clears the group; ticking sets it only when every sibling node is now
     * chosen. Example: in a group with nodes A and B where A is already chosen, ticking B chooses
     * the group.
     */
    @Override
    public void secondCallBack(int groupPosition, int childrenPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = parent.children;
        ChildrenInfo child = children.get(childrenPosition);
        List<ChildrenInfo> childrenInfos = child.children;
        if (child.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
            }

            child.isChoose = false;
            for (ChildrenInfo c : childrenInfos) {
                if (c.isChoose) {
                    c.isChoose = false;
                    resultList.remove(c);
                }
            }
        } else {
            child.isChoose = true;
            for (ChildrenInfo c : childrenInfos) {
                if (!c.isChoose) {
                    c.isChoose = true;
                    resultList.add(c);
                }
            }
            if (children.stream().filter(g1 -> g1.isChoose).collect(Collectors.toList()).size() == children.size()) {
                parent.isChoose = true;

            }
        }
        // Marked on every toggle of this node, as buildPopup does for each node it re-marks.
        child.isFirst = true;
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a single leaf. Unticking clears both ancestors, since a node or group with an
     * unchosen item is not fully chosen. Ticking sets the node when all its leaves are chosen, and
     * then the group when all its nodes are. Example: in a node with leaves x, y and z where x and
     * y are chosen, ticking z chooses the node.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childrenPosition, int grandChildrenPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = parent.children;
        ChildrenInfo child = children.get(childrenPosition);
        List<ChildrenInfo> childrenInfos = child.children;
        ChildrenInfo childrenInfo = childrenInfos.get(grandChildrenPosition);
        if (childrenInfo.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }

            if (child.isChoose) {
                child.isChoose = false;
            }

            childrenInfo.isChoose = false;
            resultList.remove(childrenInfo);
        } else {
            childrenInfo.isChoose = true;
            resultList.add(childrenInfo);
            if (childrenInfos.stream().filter(g1 -> g1.isChoose).collect(Collectors.toList()).size() == childrenInfos.size()) {
                child.isChoose = true;
                if (children.stream().filter(g1 -> g1.isChoose).collect(Collectors.toList()).size() == children.size()) {
                    parent.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
        // Redraws in every case; the earlier calls inside the branches only redraw the same state
        // again.
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on return from any screen, including the area picker, and returns early until buildView
     * has run. It copies the shared list into a new list of the same nodes and recounts areas and
     * hospitals with the same rules as buildView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (areaTag < 1) return;

        areaInfoList = new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);

        int area = 0, hospital = 0;
        for (AreaInfo a : areaInfoList) {
            if (a.children != null) {
                for (AreaInfo a1 : a.children) {
                    if (a1.isChoose) {
                        area++;
                        if (a1.children != null) {
                            for (AreaInfo a2 : a1.children) {
                                if (a2.isChoose) {
                                    hospital++;
                                }
                            }
                        }
                    }
                }
            }
        }
        aq.id(R.id.tv_choose_area).text(area == 0 ? "全国" : area + "个地区");
        aq.id(R.id.tv_choose_hospital).text(hospital == 0 ? "" : hospital + "家医院");
    }

    /**
     * Clears the chosen flags on the first two levels of the shared area tree and drops the
     * second-level children, so the next screen using that tree starts without this agreement's
     * areas or hospitals.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(c -> {
                c.isChoose = false;
                c.children.forEach(c1 -> {
                    c1.isChoose = false;
                    c1.children = null;
                });
            });
        }
    }
}
