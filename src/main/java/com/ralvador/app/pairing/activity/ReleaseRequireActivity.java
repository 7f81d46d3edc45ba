/*
 * Drives a form for publishing a requirement and submits it to the server as one JSON map. On
 * start it loads the service-type tree, into the MyApplication cache if absent, and the user's
 * shop info. The field rows open pickers: other activities for product and area, bottom popups for
 * service items, grade and qualification, and single-option pickers for staff size and run time.
 * Each multi-select popup edits a working list that only OK copies into a confirmed list;
 * dismissing discards it. buildMap validates and turns the confirmed lists and flags into the map
 * that commit posts.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ProductChooseInfo;
import com.ralvador.app.pairing.bean.ShopInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Also serves as the ExpandableListClickListener for the service-type popup, so the three level
 * callbacks below keep the isChoose flags and resultList in step with each tap.
 */
public class ReleaseRequireActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    private PopupWindow typePopupWindow;
    private MyExpandableListAdapter2 typeAdapter;
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Working selection of third-level service items while the service popup is open; only
     * parentCallBack, secondCallBack and thirdCallBack add to it, and they add leaf items only.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed service items, replaced on OK. buildMap requires it to be non-empty and sends it
     * as requirementService.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    /**
     * Shallow copy of MyApplication.areaInfoList taken in onResume; the area objects and their
     * isChoose flags are shared with the application instance.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private ProductChooseInfo productChooseInfo;
    private PopupWindow popupDepartment;
    private List<KVInfo> departmentList = new ArrayList<>();
    /**
     * Department and qualification each use the same trio: the full list from the server, a
     * working list edited in the open popup, and a confirmed list copied from it on OK.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();
    private List<KVInfo> departmentResultOKList = new ArrayList<>();
    private PopupWindow popupQualification;
    private List<KVInfo> qualificationList = new ArrayList<>();
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();
    /**
     * Options for the staff size and run time pickers, filled lazily from the application enums
     * with a catch-all entry of value 0 at index 0.
     */
    private List<VTInfo> staffSizeTypeList = new ArrayList<>();
    private List<VTInfo> establishTimes = new ArrayList<>();
    /**
     * Set from the picker; while null, buildMap sends 0 for staffSize or operateYear, the same
     * value as the catch-all option.
     */
    private KVInfo staffSize, establishTime;
    /**
     * Built by buildMap and read by commit, so commit must only run after buildMap fills it.
     */
    private Map<String, Object> apiMap;
    /**
     * Mirror the three taxpayer-type checkboxes. They start true, so the scale and run-time rows
     * stay shown and the taxpayer check in buildMap passes until boxes are unchecked.
     */
    private boolean rb_req_1 = true, rb_req_2 = true, rb_req_3 = true;


    /**
     * Uses the cached service types when present; otherwise starts a request that fills both the
     * cache and the field. The shop request always runs, so two progress dialogs can be requested
     * back to back.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_require_release);
        setTitleValue("招商信息编辑");
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_run_time).clicked(this);
        aq.id(R.id.la_req_scale).clicked(this);
        aq.id(R.id.la_req_qualifications).clicked(this);
        requireShop();
        // The first two checkboxes also control whether the scale and run-time rows show; the
        // third only updates its flag.
        aq.id(R.id.rb_req_1).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            rb_req_1 = isChecked;
            isScaleShow();
        });
        aq.id(R.id.rb_req_2).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            rb_req_2 = isChecked;
            isScaleShow();
        });
        aq.id(R.id.rb_req_3).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> rb_req_3 = isChecked);
    }

    /**
     * Shows the staff-size and run-time rows with their divider lines if either of the first two
     * taxpayer types is checked, and hides all four otherwise; for example, checking only the
     * third box hides them.
     */
    private void isScaleShow() {
        if (rb_req_1 || rb_req_2) {
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time_line).visibility(View.VISIBLE);
            return;
        }
        aq.id(R.id.la_req_scale).visibility(View.GONE);
        aq.id(R.id.la_req_scale_line).visibility(View.GONE);
        aq.id(R.id.la_run_time).visibility(View.GONE);
        aq.id(R.id.la_run_time_line).visibility(View.GONE);
    }

    /**
     * Prefills the shop name field from the server reply and the phone field from the logged-in
     * user's phone; the map sent is empty.
     */
    private void requireShop() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopInfo.class, StringUtils.toString(object));

                    // An unparsable reply is dropped silently, with the progress dialog already
                    // dismissed above.
                    if (jsonResult == null) return;

                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        showMsg(jsonResult.getInfo());
                        return;
                    }

                    ShopInfo info = (ShopInfo) jsonResult.getData();
                    aq.id(R.id.et_cpmc).text(info.shopName);
                    aq.id(R.id.et_sccj).text(MyApplication.getInstance().userInfo.phone);
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/require/my-demand-side", apiMap, ajaxCallback);
    }

    /**
     * Stores the fetched tree on MyApplication, so this activity and later ones share the same
     * ChildrenInfo objects and their isChoose flags.
     */
    private void getServiceTypes() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));


                    if (jsonResult == null) return;

                    // Unlike the shop request, this also needs getSucceed() to be true before the
                    // data is used.
                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult()) || !jsonResult.getSucceed()) {
                        showMsg(jsonResult.getInfo());
                        return;
                    }
                    MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jsonResult.getData();
                    serviceTypeList = MyApplication.getInstance().serviceTypeList;
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/common/service-type", apiMap, ajaxCallback);
    }

    /**
     * Fetches the grade list and opens its popup right away, so the first tap on that row both
     * loads and shows it.
     */
    private void getDepartment() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));


                    if (jsonResult == null) return;

                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult()) || !jsonResult.getSucceed()) {
                        showMsg(jsonResult.getInfo());
                        return;
                    }
                    departmentList = (List<KVInfo>) jsonResult.getData();
                    buildDepartmentPopup();
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/common/hospital/grade", apiMap, ajaxCallback);
    }

    /**
     * Same flow as getDepartment, for the qualification list and popup.
     */
    private void getQualification() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));


                    if (jsonResult == null) return;

                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult()) || !jsonResult.getSucceed()) {
                        showMsg(jsonResult.getInfo());
                        return;
                    }
                    qualificationList = (List<KVInfo>) jsonResult.getData();
                    buildQualificationPopup();
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/shop/qualification", apiMap, ajaxCallback);
    }

    /**
     * Routes each form row to its picker. Rows backed by remote lists fetch on first use and
     * return, and some of those then open their popup from the response callback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_choose_fwlb) {
            // Request code 101 is matched in onActivityResult to read the chosen product.
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductActivity.class, null, 101);
        } else if (v.getId() == R.id.la_choose_fwxm) {
            // When the cache is still empty, this tap only starts the fetch; the user has to tap
            // again to open the popup.
            if (MyApplication.getInstance().serviceTypeList == null) {
                getServiceTypes();
                return;
            }
            // All flags in the shared tree are cleared on every open, because dismissing the popup
            // without OK leaves them as edited; buildPopup then sets them again from resultOKList.
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            //清空有选中的状态
            serviceTypeList.forEach(item -> {
                item.isChoose = false;
                item.children.forEach(item2 -> {
                    item2.isChoose = false;
                    item2.children.forEach(item3 -> item3.isChoose = false);
                });
            });
            buildPopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // The chosen areas are not returned here; onResume reads them back from
            // MyApplication.areaInfoList.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.la_choose_sjks) {
            if (departmentList.isEmpty()) {
                getDepartment();
                return;
            }
            buildDepartmentPopup();
        } else if (v.getId() == R.id.la_req_qualifications) {
            if (qualificationList.isEmpty()) {
                getQualification();
                return;
            }
            buildQualificationPopup();
        } else if (v.getId() == R.id.la_req_scale) {
            if (staffSizeTypeList.isEmpty()) {
                // Built once. The catch-all entry at index 0 has value 0, so picking it sends the
                // same staffSize as not picking at all.
                staffSizeTypeList = new ArrayList<>();
                staffSizeTypeList.addAll(MyApplication.getInstance().enumsInfo.staffSize);
                staffSizeTypeList.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("staffSize", staffSizeTypeList);
        } else if (v.getId() == R.id.la_run_time) {
            if (establishTimes.isEmpty()) {
                establishTimes = new ArrayList<>();
                establishTimes.addAll(MyApplication.getInstance().enumsInfo.establishTime);
                establishTimes.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("establishTime", establishTimes);
        } else if (v.getId() == R.id.btn_release) {
            buildMap();
        }
    }

    /**
     * Shows a picker of the option titles. The callback gets the picked index in options1 and
     * makes a KVInfo from that entry's val and title. Example: picking index 0 of the staff list
     * gives the catch-all entry with val 0. The type string selects which field and label to set.
     */
    private void buildEnums(String type, List<VTInfo> infoList) {
        SingleOptionsPicker<String> optionsPickerView = new SingleOptionsPicker<>(this, 0, infoList.stream().map(item -> item.title).collect(Collectors.toList()), (options1, option2, options3, v) -> {
            if ("establishTime".equals(type)) {
                establishTime = new KVInfo(infoList.get(options1).val, infoList.get(options1).title);
                aq.id(R.id.tv_run_time).text(establishTime.name);
                return;
            }
            if ("staffSize".equals(type)) {
                staffSize = new KVInfo(infoList.get(options1).val, infoList.get(options1).title);
                aq.id(R.id.tv_req_scale).text(staffSize.name);
                return;
            }
        });
        optionsPickerView.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            //获取产品id
            case 101:
                if (data != null) {
                    // The chosen product arrives as a serializable extra under "info".
                    productChooseInfo = (ProductChooseInfo) data.getSerializableExtra("info");
                    aq.id(R.id.tv_choose_fwlb).text(productChooseInfo.productName);
                }

                break;
            case 102:
                // Request code 102 is not started anywhere in this class.
                IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
                break;
        }
    }

    /**
     * Checks, in order: product, at least one service item, at least one taxpayer type, contact
     * name, phone present, and phone in mobile format. The first failure shows its message and
     * returns before the progress dialog is shown. After that it fills apiMap and calls commit.
     */
    private void buildMap() {
        if (productChooseInfo == null) {
            showMsg("请选择涉及产品");
            return;
        }

        if (resultOKList.isEmpty()) {
            showMsg("请选择需求服务");
            return;
        }
        if (!rb_req_1 && !rb_req_2 && !rb_req_3) {
            showMsg("请选择纳税人类型");
            return;
        }
        // The contact name comes from et_spmc, while the prefilled shop name sits in et_cpmc and
        // is not sent.
        String contact = aq.id(R.id.et_spmc).getText().toString();
        String contactPhone = aq.id(R.id.et_sccj).getText().toString();
        String requiremenDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        if (StringUtils.isEmpty(contact)) {
            showMsg("请输入需求联系人");
            return;
        }
        if (StringUtils.isEmpty(contactPhone)) {
            showMsg("请输入联系人电话");
            return;
        }

        if (StringUtils.isNotMobileNO(contactPhone)) {
            showMsg("请输入正确的联系人电话");
            return;
        }
        showProgressDialog();

        List<KVInfo> kvInfos = new ArrayList<>();
        // One-element fallback list with id 0, sent for grade and qualification when nothing is
        // confirmed.
        kvInfos.add(new KVInfo(0, "不限"));
        apiMap = new HashMap<>();
        apiMap.put("contact", contact);
        apiMap.put("contactPhone", contactPhone);
        apiMap.put("requiremenDesc", requiremenDesc);
        apiMap.put("productId", productChooseInfo.productId);
        // Keeps only top-level areas that have at least one chosen child and nests their chosen
        // children, plus each child's chosen third-level entries when that child has any. Example:
        // a province with two chosen cities, one with a chosen hospital, becomes one KVInfo with
        // two children, the first with one child.
        List<KVInfo> areas = areaInfoList.stream().filter(item -> item.children.stream().anyMatch(item2 -> item2.isChoose)).map(item -> {
            KVInfo kvInfo = new KVInfo(item.id, item.name);
            kvInfo.child = item.children.stream()
                    .filter(item2 -> item2.isChoose)
                    .map(item2 -> {
                        KVInfo childInfo = new KVInfo(item2.id, item2.name);
                        // Third-level lists can be null because onDestroy sets them to null, so
                        // the null check is needed.
                        if (item2.children != null) {
                            childInfo.child = item2.children.stream().filter(item3 -> item3.isChoose)
                                    .map(item3 -> new KVInfo(item3.id, item3.name))
                                    .collect(Collectors.toList());
                            return childInfo;
                        }
                        return childInfo;
                    })
                    .collect(Collectors.toList());
            return kvInfo;
        }).collect(Collectors.toList());

        // With no chosen area, a single entry with id 0 is sent in place of an area list.
        if (areas.isEmpty()) {//全国
            KVInfo kvInfo = new KVInfo(0, "全国");
            List<KVInfo> areaAlls = new ArrayList<>();
            areaAlls.add(kvInfo);
            apiMap.put("requirementArea", areaAlls);
        } else {
            apiMap.put("requirementArea", areas);
        }
        if (!departmentResultOKList.isEmpty()) {
            apiMap.put("requirementHospitalGrade", departmentResultOKList);
        } else {
            apiMap.put("requirementHospitalGrade", kvInfos);
        }
        if (!qualificationResultOKList.isEmpty()) {
            apiMap.put("serviceQualification", qualificationResultOKList);
        } else {
            apiMap.put("serviceQualification", kvInfos);
        }
        // Sends the id of the KVInfo built from the picked option, or 0 when nothing was picked.
        if (staffSize == null) {
            apiMap.put("staffSize", 0);
        } else {
            apiMap.put("staffSize", staffSize.id);
        }
        if (establishTime == null) {
            apiMap.put("operateYear", 0);
        } else {
            apiMap.put("operateYear", establishTime.id);
        }
        apiMap.put("requirementService", resultOKList);
        // Maps the checked boxes to ids 1, 2 and 3. Validation above ensures at least one is
        // checked, so this list is never empty.
        List<KVInfo> taxesType = new ArrayList<>();
        if (rb_req_1) {
            taxesType.add(new KVInfo(1, "小规模纳税人"));
        }
        if (rb_req_2) {
            taxesType.add(new KVInfo(2, "一般纳税人"));
        }
        if (rb_req_3) {
            taxesType.add(new KVInfo(3, "个人"));

        }
        apiMap.put("taxesType", taxesType);
        commit();
    }

    /**
     * Posts the apiMap built by buildMap. It dismisses the progress dialog that buildMap showed,
     * and on success opens the confirmation screen with 2 and closes this form.
     */
    private void commit() {
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (jsonResult == null) return;

                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult()) || !jsonResult.getSucceed()) {
                        showMsg(jsonResult.getInfo());
                        return;
                    }
                    IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class, 2);
                    finish();
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/require/create-require", apiMap, ajaxCallback);
    }

    /**
     * Rebuilds the grade popup on every open. It clears all flags, marks items whose id is in the
     * confirmed list, and seeds the working list with the confirmed items. The seeding relies on
     * the working list being empty at open, which the dismiss listener ensures.
     */
    private void buildDepartmentPopup() {
        departmentList.forEach(item -> item.isChoose = false);
        if (!departmentResultOKList.isEmpty()) {
            //恢复选中药有选择的那个
            departmentList.forEach(item -> {
                // Matches by id rather than by reference, because a refetched list would hold new
                // objects.
                if (departmentResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
            departmentResultList.addAll(departmentResultOKList);
        }
        View group_popup = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = group_popup.findViewById(R.id.list_view);
        TextView btn_cancel = group_popup.findViewById(R.id.btn_cancel);
        TextView btn_ok = group_popup.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            // An empty confirmation shows the catch-all label in the row, and buildMap then sends
            // the id-0 fallback.
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo info : departmentResultOKList) {
                    sb.append(info.name).append(",");
                }
                // Names are joined with a trailing comma and the last character is cut. Example: A
                // and B give "A,B," and then "A,B".
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupDepartment.dismiss());
        BaseListAdapter<KVInfo> groupAdapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<KVInfo> list, KVInfo item) {
                holder.setText(R.id.id_group_text, item.name);
                CheckBox checkBox = holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(item.isChoose);
                // The checkbox and the row both toggle through chooseDepartmentList, so both stay
                // in step, and the adapter is refreshed to redraw the checks.
                checkBox.setOnClickListener(v -> {
                    chooseDepartmentList(item);
                    notityAdapter(departmentList);
                });
            }
        };
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            chooseDepartmentList(departmentList.get(position));
            groupAdapter.notityAdapter(departmentList);
        });
        popupDepartment = build32Popup(group_popup);

        // Runs after OK and after cancel. Clearing the working list means items toggled but not
        // confirmed are dropped; their isChoose flags are reset on the next open.
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles one item. Removal filters by id into a new list; adding appends the item itself. An
     * item is only added when its flag was false, which keeps the working list free of duplicates.
     */
    private void chooseDepartmentList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(item2 -> !item2.id.equals(info.id)).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            departmentResultList.add(info);
        }
    }


    /**
     * Same flow as buildDepartmentPopup, for qualifications.
     */
    private void buildQualificationPopup() {
        qualificationList.forEach(item -> item.isChoose = false);
        if (!qualificationResultOKList.isEmpty()) {
            //恢复选中药有选择的那个
            qualificationList.forEach(item -> {
                if (qualificationResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
            qualificationResultList.addAll(qualificationResultOKList);
        }
        View group_popup = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = group_popup.findViewById(R.id.list_view);
        TextView btn_cancel = group_popup.findViewById(R.id.btn_cancel);
        TextView btn_ok = group_popup.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            qualificationResultOKList = new ArrayList<>();
            qualificationResultOKList.addAll(qualificationResultList);
            if (qualificationResultOKList.isEmpty()) {
                aq.id(R.id.tv_req_qualifications).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo info : qualificationResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_req_qualifications).text(sb.subSequence(0, sb.length() - 1));
            }
            qualificationResultList = new ArrayList<>();
            popupQualification.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupQualification.dismiss());
        BaseListAdapter<KVInfo> groupAdapter = new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<KVInfo> list, KVInfo item) {
                holder.setText(R.id.id_group_text, item.name);
                CheckBox checkBox = holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(item.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseQualificationList(item);
                    notityAdapter(qualificationList);
                });
                // The first row also shows an extra clickable text that opens the job training
                // screen.
                if (position == 0) {
                    holder.isVisible(R.id.id_text_click, true);
                    holder.getView(R.id.id_text_click).setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class));
                }
            }
        };
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            chooseQualificationList(qualificationList.get(position));
            groupAdapter.notityAdapter(qualificationList);
        });
        popupQualification = build32Popup(group_popup);

        popupQualification.setOnDismissListener(() -> {
            qualificationResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Same toggle rule as chooseDepartmentList, applied to the qualification working list.
     */
    private void chooseQualificationList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            qualificationResultList = qualificationResultList.stream().filter(item2 -> !item2.id.equals(info.id)).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            qualificationResultList.add(info);
        }
    }


    /**
     * Opens the service-type popup, first restoring flags from resultOKList when it has items. A
     * second-level item counts as chosen only if all its leaves are confirmed, and a top-level
     * item only if all its second-level items are chosen. It then expands the relevant groups and
     * shows the popup at the bottom.
     */
    private void buildPopup() {
        //进来时候要先恢复选中的信息
        if (!resultOKList.isEmpty()) {
            //恢复选中药有选择的那个
            serviceTypeList.forEach(item -> {
                item.children.forEach(item2 -> {
                    // peek sets the flag on each leaf whose id is confirmed, and collect forces it
                    // to run. The count of matches is then compared with the leaf count. Example:
                    // 2 of 3 leaves confirmed gives 2 != 3, so the second-level flag stays false.
                    // An empty child list is never chosen.
                    item2.isChoose = !item2.children.isEmpty() && item2.children.stream().filter(item3 -> resultOKList.stream().filter(item4 -> item4.id.equals(item3.id)).collect(Collectors.toList()).size() > 0).peek(item3 -> item3.isChoose = true).collect(Collectors.toList()).size() == item2.children.size();
                    // Every second-level item gets isFirst set to true here, just as
                    // secondCallBack sets it after a tap.
                    item2.isFirst = true;
                });
                item.isChoose = item.children.stream().filter(item2 -> item2.isChoose).collect(Collectors.toList()).size() == item.children.size();
            });
            // The working list starts as a copy of the confirmed one, so cancelling leaves the
            // confirmed list untouched.
            resultList = new ArrayList<>(resultOKList);
        }
        View pop = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exListView = pop.findViewById(R.id.exlistview);
        TextView btn_cancel = pop.findViewById(R.id.btn_cancel);
        TextView btn_ok = pop.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder sb = new StringBuilder();
            if (resultOKList.isEmpty()) {
                // An empty confirmation clears the row's label. buildMap will then refuse to
                // submit.
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                for (ChildrenInfo info : resultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(sb.subSequence(0, sb.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        exListView.setAdapter(typeAdapter);
        // 展开列表
        if (resultOKList.isEmpty()) {
            // With nothing confirmed, only the first group is expanded, which assumes the tree has
            // at least one top-level entry.
            exListView.expandGroup(0);
        } else {
            // The holder is needed because lambdas cannot assign a local variable. It is reset
            // after each expanded group so the check stays per group.
            AtomicBoolean isShow = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(item -> {
                    if (item.isChoose) {
                        isShow.set(true);
                    }
                    item.children.forEach(item2 -> {
                        if (item2.isChoose) {
                            isShow.set(true);
                        }
                    });
                });
                if (isShow.get()) {
                    exListView.expandGroup(i);
                    isShow.set(false);
                }
            }
        }

        // Height is 4/5 of the window in integer math; for example, 2000 px gives 2000 * 4 / 5 =
        // 1600.
        typePopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);

        // Set to 0.5 while the popup is shown and back to 1 in the dismiss listener below.
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            // Discards unconfirmed edits by resetting the working list to the confirmed one. The
            // tree flags are left as they are until the next open clears them.
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Runs after returning from the area picker. It recounts chosen second-level areas, and the
     * chosen third-level entries under chosen second-level areas only. A count of 0 shows the
     * nationwide label for areas and an empty label for hospitals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        areaInfoList = new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        int areaCount = 0, hospitalCount = 0;
        for (AreaInfo areaInfo : areaInfoList) {
            if (areaInfo.children != null) {
                for (AreaInfo areaChild : areaInfo.children) {
                    if (areaChild.isChoose) {
                        areaCount++;
                        if (areaChild.children != null) {
                            for (AreaInfo areaInfo2 : areaChild.children) {
                                if (areaInfo2.isChoose) {
                                    hospitalCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : areaCount + "个地区");
        aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");
    }

    /**
     * Clears the area flags held on MyApplication and drops each second-level item's children, so
     * the next form starts without chosen areas. This is also why buildMap and onResume allow
     * those child lists to be null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(item -> {
                item.isChoose = false;
                item.children.forEach(item2 -> {
                    item2.isChoose = false;
                    item2.children = null;
                });
            });
        }
    }

    /**
     * Toggles a top-level group and cascades the new state to all its second-level items and
     * leaves. Leaves are added to or removed from resultList only when their flag actually
     * changes, which avoids duplicates or double removes.
     */
    @Override
    public void parentCallBack(int parentPosition) {
        ChildrenInfo info = serviceTypeList.get(parentPosition);
        List<ChildrenInfo> list = info.children;
        if (info.isChoose) { //点击后变成false
            info.isChoose = false;
            for (int j = 0; j < list.size(); j++) {
                ChildrenInfo info1 = list.get(j);
                if (info1.isChoose) {
                    info1.isChoose = false;
                }
                for (int k = 0; k < info1.children.size(); k++) {
                    ChildrenInfo info2 = info1.children.get(k);
                    if (info2.isChoose) {
                        info2.isChoose = false;
                        resultList.remove(info2);
                    }
                }
            }
        } else {
            info.isChoose = true;
            for (int j = 0; j < list.size(); j++) {
                ChildrenInfo info1 = list.get(j);
                if (!info1.isChoose) {
                    info1.isChoose = true;
                }
                for (int k = 0; k < info1.children.size(); k++) {
                    ChildrenInfo info2 = info1.children.get(k);
                    if (!info2.isChoose) {
                        info2.isChoose = true;
                        resultList.add(info2);
                    }
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one second-level item and its leaves. Unselecting also clears the parent flag.
     * Selecting sets the parent flag once every sibling is chosen; for example, with 3 siblings,
     * the third selection makes the count 3 == 3.
     */
    @Override
    public void secondCallBack(int parentPosition, int position) {
        ChildrenInfo info = serviceTypeList.get(parentPosition);
        List<ChildrenInfo> list = info.children;
        ChildrenInfo info1 = list.get(position);
        List<ChildrenInfo> list2 = info1.children;
        if (info1.isChoose) {
            if (info.isChoose) {
                info.isChoose = false;
            }
            info1.isChoose = false;
            for (int k = 0; k < list2.size(); k++) {
                ChildrenInfo info2 = list2.get(k);
                if (info2.isChoose) {
                    info2.isChoose = false;
                    resultList.remove(info2);
                }
            }
        } else {
            info1.isChoose = true;
            for (int k = 0; k < list2.size(); k++) {
                ChildrenInfo info2 = list2.get(k);
                if (!info2.isChoose) {
                    info2.isChoose = true;
                    resultList.add(info2);
                }
            }
            if (list.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == list.size()) {
                info.isChoose = true;
            }
        }
        // Set on every tap of a second-level item, just as buildPopup sets it when restoring.
        info1.isFirst = true;
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one leaf and keeps resultList in step. Unselecting clears both ancestor flags.
     * Selecting promotes the second-level item when all its leaves are chosen, and then the
     * top-level item when all second-level items are. The adapter is refreshed only when the
     * top-level flag changes.
     */
    @Override
    public void thirdCallBack(int parentPosition, int position, int position2) {
        ChildrenInfo info = serviceTypeList.get(parentPosition);
        List<ChildrenInfo> list1 = info.children;
        ChildrenInfo info1 = list1.get(position);
        List<ChildrenInfo> list2 = info1.children;
        ChildrenInfo info2 = list2.get(position2);
        if (info2.isChoose) {
            if (info.isChoose) {
                info.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if (info1.isChoose) {
                info1.isChoose = false;
            }
            info2.isChoose = false;
            resultList.remove(info2);
        } else {
            info2.isChoose = true;
            resultList.add(info2);
            if (list2.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == list2.size()) {
                info1.isChoose = true;
                if (list1.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == list1.size()) {
                    info.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
