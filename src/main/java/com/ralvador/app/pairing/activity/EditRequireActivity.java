/*
 * Lets the user edit an existing requirement and resubmit it. init wires the click and checkbox
 * listeners, then getData loads the requirement by requirementId, and initView copies it into the
 * form and the selection fields; it also marks the area tree held by MyApplication. Each
 * multi-select popup edits a working list that its OK button copies into a confirmed list, and
 * dismissing the popup throws the working list away. Option lists are fetched on first use and
 * then kept. buildMap validates the form and fills apiMap, commit posts it, onResume recounts area
 * choices, and onDestroy clears the shared area flags.
 */
package com.ralvador.app.pairing.activity;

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
import com.ralvador.app.pairing.bean.MyRequireInfo;
import com.ralvador.app.pairing.bean.ProductChooseInfo;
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
 * Handles clicks on the form rows itself and receives the service-type adapter's callbacks for
 * taps on a group, a second-level item or a third-level item.
 */
public class EditRequireActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    /**
     * Three-level tree of service types (group, children, grandchildren) taken from MyApplication
     * when cached; its isChoose flags are changed in place by onClick, buildPopup and the three
     * callbacks.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Working selection while the service popup is open; only third-level items are ever added to
     * it by the callbacks.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed service selection, seeded by initView and replaced by the popup's OK button;
     * buildMap refuses to submit while it is empty and sends it as requirementService.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private MyExpandableListAdapter2 typeAdapter;
    private ProductChooseInfo productChooseInfo;
    private PopupWindow typePopupWindow;
    /**
     * Set to 1 by initView; onResume skips its area recount until then, so a resume before the
     * detail has loaded leaves the area labels alone.
     */
    private int areaTag = 0;
    /**
     * Area tree whose second-level nodes are counted as regions and whose third-level nodes, when
     * present, are counted as hospitals.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private List<KVInfo> departmentList = new ArrayList<>();
    /**
     * Working hospital-grade selection while its popup is open; emptied whenever the popup is
     * dismissed.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed hospital-grade selection; when empty, buildMap sends a single placeholder entry
     * with id 0 instead.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();
    private PopupWindow popupDepartment;
    //资质证明
    private List<KVInfo> qualificationList = new ArrayList<>();
    /**
     * Working qualification selection, handled the same way as the hospital-grade working list.
     */
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    /**
     * Confirmed qualification selection; when empty, buildMap sends the id-0 placeholder.
     */
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();
    private PopupWindow popupQualification;
    /**
     * Filled on the first tap of its row from enumsInfo, with a 不限 entry of value 0 put first, so
     * picking it sends the same 0 as making no choice.
     */
    private List<VTInfo> staffSizeTypeList = new ArrayList<>();//企业规模
    private List<VTInfo> establishTimes = new ArrayList<>();//运营年限

    /**
     * Stays null until loaded or picked; buildMap then sends 0.
     */
    private KVInfo staffSize;//企业规模
    private KVInfo establishTime;//公司成立时间

    /**
     * Mirrors the three taxpayer checkboxes. Flag 1 or 2 shows the scale and run-time rows, and
     * buildMap needs at least one flag set.
     */
    private boolean rb_req_1 = false;
    private boolean rb_req_2 = false;
    private boolean rb_req_3 = false;
    /**
     * Read from the launching intent; it is sent both when loading the detail and when saving.
     */
    private Integer requirementId;

    /**
     * Requests the detail for requirementId and hands the parsed data to initView on success. A
     * failed result shows the server's message, a null response shows the network message, and an
     * unparsable response returns silently after the progress dialog has closed.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<MyRequireInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        MyRequireInfo myRequireInfo = result.getData();
                        initView(myRequireInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/require/detail", params, cb);
    }

    private void initView(MyRequireInfo info) {
        // Keeps only id and name of each saved service, so buildPopup and the callbacks match
        // these entries by id, not by object.
        resultOKList = info.requirementService.stream().map(ts -> {
            ChildrenInfo ci = new ChildrenInfo();
            ci.id = ts.id;
            ci.name = ts.name;
            return ci;
        }).collect(Collectors.toList());
        // The label is built from requirementServiceNames, a list separate from the entries
        // converted above.
        String joinServer = StringUtils.join(info.requirementServiceNames, ",");
        aq.id(R.id.tv_choose_fwxm).text(joinServer);

        // Rebuilding the product choice here lets buildMap's product check pass without the user
        // opening the product picker again.
        productChooseInfo = new ProductChooseInfo();
        productChooseInfo.productId = info.productId;
        productChooseInfo.productName = info.productName;
        aq.id(R.id.tv_choose_fwlb).text(info.productName);

        areaTag++;
        // Takes the shared tree itself, not a copy, so the flags set below are what
        // ChooseCityActivity receives and what onDestroy later clears.
        areaInfoList = MyApplication.getInstance().areaInfoList;
        int cityCount = 0, hospitalCount = 0;
        // A first entry with an id above 0 means specific areas were saved. Otherwise the saved
        // value is the id-0 placeholder, so no node is marked and the area labels keep their
        // layout text.
        if (info.requirementArea.get(0).id > 0) {//有城市数据
            // When the first saved entry has children, the saved areas are nested. Each saved
            // top-level entry is matched by id to a top-level node, then each of its children by
            // id to that node's children, and every matched child is marked chosen.
            if (info.requirementArea.get(0).child != null && !info.requirementArea.get(0).child.isEmpty()) {
                for (AreaInfo a : areaInfoList) {
                    for (KVInfo kv : info.requirementArea) {
                        if (kv.id.equals(a.id)) {
                            for (int i = 0; i < kv.child.size(); i++) {
                                KVInfo kk = kv.child.get(i);
                                for (int j = 0; j < a.children.size(); j++) {
                                    AreaInfo aa = a.children.get(j);
                                    if (aa.id.equals(kk.id)) {
                                        aa.isChoose = true;
                                        if (kk.child != null) {
                                            // Replaces the matched node's own third-level list
                                            // with new nodes built from the saved entries, each
                                            // already marked chosen, so the hospital count below
                                            // includes them.
                                            aa.children = kk.child.stream().map(k -> {
                                                AreaInfo aii = new AreaInfo();
                                                aii.id = k.id;
                                                aii.name = k.name;
                                                aii.isChoose = true;
                                                return aii;
                                            }).collect(Collectors.toList());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Flat form: the saved entries are compared directly with the second-level nodes
                // of every top-level node.
                for (AreaInfo a : areaInfoList) {
                    for (AreaInfo aa : a.children) {
                        for (KVInfo kv : info.requirementArea) {
                            if (aa.id.equals(kv.id)) {
                                aa.isChoose = true;
                            }
                        }
                    }
                }
            }
            // Example: two chosen second-level nodes, one holding three chosen children, give 2个地区
            // and 3家医院. With no chosen node the labels read 全国 and an empty string.
            for (AreaInfo a : areaInfoList) {
                if (a.children != null) {
                    for (AreaInfo aa : a.children) {
                        if (aa.isChoose) {
                            cityCount++;
                            if (aa.children != null) {
                                for (AreaInfo aaa : aa.children) {
                                    if (aaa.isChoose) {
                                        hospitalCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(cityCount == 0 ? "全国" : cityCount + "个地区");
            aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");
        }

        // Same id-0 convention as the areas. The saved list itself becomes the confirmed list, and
        // the label joins names with commas, with subSequence dropping the final comma, so A and B
        // show as A,B.
        if (info.requirementHospitalGrade.get(0).id > 0) {
            departmentResultOKList = info.requirementHospitalGrade;
            StringBuilder sb = new StringBuilder();
            for (KVInfo kv : departmentResultOKList) {
                sb.append(kv.name);
                sb.append(",");
            }
            aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
        }


        // Taxpayer ids 1, 2 and 3 set the matching flag; any other id is ignored.
        info.taxesType.forEach(item -> {
            if (item.id == 1) {
                rb_req_1 = true;
            }
            if (item.id == 2) {
                rb_req_2 = true;
            }
            if (item.id == 3) {
                rb_req_3 = true;
            }
        });
        // The checkbox listeners were registered in init before getData, so these calls also run
        // them. isScaleShow runs afterwards to match the rows to the final flags.
        aq.id(R.id.rb_req_1).checked(rb_req_1);
        aq.id(R.id.rb_req_2).checked(rb_req_2);
        aq.id(R.id.rb_req_3).checked(rb_req_3);
        isScaleShow();

        // Kept as id/name pairs so buildMap sends the loaded ids back unchanged if the user never
        // reopens the pickers.
        if (info.staffSize != null) {
            staffSize = new KVInfo(info.staffSize, info.staffSizeName);
            aq.id(R.id.tv_req_scale).text(staffSize.name);
        }
        if (info.operateYear != null) {
            establishTime = new KVInfo(info.operateYear, info.operateYearName);
            aq.id(R.id.tv_run_time).text(establishTime.name);
        }


        // Qualifications follow the same rule as hospital grades: keep the saved list only when
        // its first id is above 0.
        if (info.serviceQualification.get(0).id > 0) {
            qualificationResultOKList = info.serviceQualification;
            StringBuilder sb = new StringBuilder();
            for (KVInfo kv : qualificationResultOKList) {
                sb.append(kv.name);
                sb.append(",");
            }
            aq.id(R.id.tv_req_qualifications).text(sb.subSequence(0, sb.length() - 1));
        }
        //服务介绍
        aq.id(R.id.et_service_fwjs).text(info.requiremenDesc != null ? info.requiremenDesc : "");
        //店铺名称
        aq.id(R.id.et_cpmc).text(info.shop.shopName);
        //联系人
        aq.id(R.id.et_spmc).text(info.contact);
        //联系人电话
        aq.id(R.id.et_sccj).text(info.contactPhone);
    }


    @Override
    public void init() {
        // The order below matters: requirementId is read and every listener is attached before
        // getData runs last.
        setContentView(R.layout.activity_require_release);
        setTitleValue("招商信息编辑");

        // Service types are fetched only when nothing is cached in the application object;
        // otherwise the cached tree is reused.
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }

        requirementId = (Integer) getIntentFrom("int");
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_run_time).clicked(this);
        aq.id(R.id.la_req_scale).clicked(this);
        aq.id(R.id.la_req_qualifications).clicked(this);
        aq.id(R.id.rb_req_1).getCheckBox().setOnCheckedChangeListener((v, isChecked) -> {
            rb_req_1 = isChecked;
            isScaleShow();
        });
        aq.id(R.id.rb_req_2).getCheckBox().setOnCheckedChangeListener((v, isChecked) -> {
            rb_req_2 = isChecked;
            isScaleShow();
        });
        // The third checkbox does not call isScaleShow, because only the first two control the
        // extra rows.
        aq.id(R.id.rb_req_3).getCheckBox().setOnCheckedChangeListener((v, isChecked) -> {
            rb_req_3 = isChecked;
        });

        getData();
    }

    private void isScaleShow() {
        // Hiding the rows does not clear staffSize or establishTime, so buildMap still sends
        // values chosen before the rows were hidden.
        if (rb_req_1 || rb_req_2) {
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time_line).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.la_run_time).visibility(View.GONE);
            aq.id(R.id.la_run_time_line).visibility(View.GONE);
        }
    }


    /**
     * Fetches the service-type tree and caches it in the application and in serviceTypeList. It
     * does not open the popup, so a tap that starts this fetch needs a second tap to show choices.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime
                    // so Gson can build a list of ChildrenInfo.
                    TypeToken<Collection<ChildrenInfo>> token = new TypeToken<Collection<ChildrenInfo>>() {
                    };
                    BaseJSonResult<List<ChildrenInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(token, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        List<ChildrenInfo> items = result.getData();
                        MyApplication.getInstance().serviceTypeList = items;
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", params, cb);
    }

    /**
     * Fetches hospital grades and opens the popup on success. Because onClick checks isEmpty, an
     * empty reply means the next tap requests them again.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    TypeToken<Collection<KVInfo>> token = new TypeToken<Collection<KVInfo>>() {
                    };
                    BaseJSonResult<List<KVInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(token, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        List<KVInfo> items = result.getData();
                        departmentList = items;
                        buildDepartmentPopup();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/hospital/grade", params, cb);
    }

    /**
     * Fetches qualifications and opens their popup on success, with the same refetch-on-empty
     * behaviour as hospital grades.
     */
    private void getQualification() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    TypeToken<Collection<KVInfo>> token = new TypeToken<Collection<KVInfo>>() {
                    };
                    BaseJSonResult<List<KVInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(token, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        List<KVInfo> items = result.getData();
                        qualificationList = items;
                        buildQualificationPopup();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/qualification", params, cb);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_choose_fwlb) {
            // Request code 101 is read back in onActivityResult as the chosen product.
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductActivity.class, null, 101);
        } else if (v.getId() == R.id.la_choose_fwxm) {
            // With nothing cached yet, this starts the fetch and returns without showing the
            // popup.
            if (MyApplication.getInstance().serviceTypeList == null) {
                getServiceTypes();
                return;
            }
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            // Clears every flag at all three levels, so choices left by a cancelled popup are
            // dropped before buildPopup re-marks the tree from resultOKList.
            serviceTypeList.stream()
                    .forEach(service -> {
                        service.isChoose = false;
                        service.children.stream()
                                .forEach(c -> {
                                    c.isChoose = false;
                                    c.children.stream()
                                            .forEach(cc -> {
                                                cc.isChoose = false;
                                            });
                                });
                    });
            buildPopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // No request code is passed. Instead, onResume re-reads the shared area tree when this
            // screen returns.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.la_choose_sjks) {
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (v.getId() == R.id.la_req_qualifications) {
            if (qualificationList.isEmpty()) {
                getQualification();
            } else {
                buildQualificationPopup();
            }
        } else if (v.getId() == R.id.la_req_scale) {
            // Built only once; later taps reuse the list, so the 不限 entry is never inserted twice.
            if (staffSizeTypeList.isEmpty()) {
                staffSizeTypeList.addAll(MyApplication.getInstance().enumsInfo.staffSize);
                staffSizeTypeList.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("staffSize", staffSizeTypeList);
        } else if (v.getId() == R.id.la_run_time) {
            if (establishTimes.isEmpty()) {
                establishTimes.addAll(MyApplication.getInstance().enumsInfo.establishTime);
                establishTimes.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("establishTime", establishTimes);
        } else if (v.getId() == R.id.btn_release) {
            buildMap();
        }
    }

    private void buildEnums(String type, List<VTInfo> list) {
        // The picker shows titles in list order, so the index options1 it returns points back at
        // the same VTInfo. For example, index 0 picks 不限 with value 0.
        List<String> ls = list.stream().map(kv -> kv.title).collect(Collectors.toList());
        SingleOptionsPicker<String> pickerView = new SingleOptionsPicker<>(this, 0, ls, (options1, option2, options3, v) -> {
            // The type string selects which field and label the choice updates; any other string
            // leaves both untouched.
            if ("establishTime".equals(type)) {
                establishTime = new KVInfo(list.get(options1).val, list.get(options1).title);
                aq.id(R.id.tv_run_time).text(establishTime.name);
            } else if ("staffSize".equals(type)) {
                staffSize = new KVInfo(list.get(options1).val, list.get(options1).title);
                aq.id(R.id.tv_req_scale).text(staffSize.name);
            }
        });
        pickerView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 101 replaces the product from the serializable "info"
        // extra, and code 102 opens ServerListActivity with "0".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        productChooseInfo = (ProductChooseInfo) data.getSerializableExtra("info");
                        aq.id(R.id.tv_choose_fwlb).text(productChooseInfo.productName);
                    }
                    break;
                case 102:
                    IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
                    break;
            }
        }
    }

    /**
     * Filled by buildMap just before commit reads it; it is rebuilt from scratch on each submit.
     */
    private Map<String, Object> apiMap;

    private void buildMap() {
        // Checks run in order and the first failure shows its message and returns before the
        // progress dialog opens, so commit is never reached with missing fields.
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
        String contact = aq.id(R.id.et_spmc).getText().toString();
        String contactPhone = aq.id(R.id.et_sccj).getText().toString();
        String miaoshu = aq.id(R.id.et_service_fwjs).getText().toString();
        if (StringUtils.isEmpty(contact)) {
            showMsg("请输入需求联系人");
            return;
        }
        if (StringUtils.isEmpty(contactPhone)) {
            showMsg("请输入联系人电话");
            return;
        }
        // isNotMobileNO returns true for a number that fails the check, so this branch rejects the
        // phone number.
        if (StringUtils.isNotMobileNO(contactPhone)) {
            showMsg("请输入正确的联系人电话");
            return;
        }
        showProgressDialog();
        List<KVInfo> lsItem2 = new ArrayList<>();
        // Single 不限 entry with id 0, sent when no hospital grade or qualification is confirmed; it
        // matches the id > 0 test that initView uses when loading.
        lsItem2.add(new KVInfo(0, "不限"));
        apiMap = new HashMap<>();
        apiMap.put("requirementId", requirementId);
        apiMap.put("contact", contact);
        apiMap.put("contactPhone", contactPhone);
        apiMap.put("requiremenDesc", miaoshu);
        apiMap.put("productId", productChooseInfo.productId);

        // Keeps only top-level nodes that have a chosen child. Each keeps only its chosen
        // children, and those with a third level keep only their chosen grandchildren, giving the
        // same nested shape initView reads.
        List<KVInfo> lsItem = areaInfoList.stream()
                .filter(b -> b.children.stream().anyMatch(c -> c.isChoose))
                .map(e -> {
                    KVInfo city = new KVInfo(e.id, e.name);
                    city.child = e.children.stream()
                            .filter(d -> d.isChoose)
                            .map(c -> {
                                KVInfo area = new KVInfo(c.id, c.name);
                                if (c.children != null) {
                                    area.child = c.children.stream()
                                            .filter(b -> b.isChoose)
                                            .map(a -> new KVInfo(a.id, a.name))
                                            .collect(Collectors.toList());
                                }
                                return area;
                            }).collect(Collectors.toList());
                    return city;
                }).collect(Collectors.toList());
        // With no chosen area, the payload is a single 全国 entry with id 0.
        if (lsItem.isEmpty()) {
            KVInfo quanguo = new KVInfo(0, "全国");
            List<KVInfo> temp = new ArrayList<>();
            temp.add(quanguo);
            apiMap.put("requirementArea", temp);
        } else {
            apiMap.put("requirementArea", lsItem);
        }
        if (!departmentResultOKList.isEmpty()) {
            apiMap.put("requirementHospitalGrade", departmentResultOKList);
        } else {
            apiMap.put("requirementHospitalGrade", lsItem2);
        }
        if (!qualificationResultOKList.isEmpty()) {
            apiMap.put("serviceQualification", qualificationResultOKList);
        } else {
            apiMap.put("serviceQualification", lsItem2);
        }
        // A null choice is sent as 0, the same value as the 不限 option.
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

        // Rebuilt from the flags with ids 1 to 3, the mapping initView uses when loading
        // taxesType.
        List<KVInfo> lsItem3 = new ArrayList<>();
        if (rb_req_1) {
            lsItem3.add(new KVInfo(1, "小规模纳税人"));
        }
        if (rb_req_2) {
            lsItem3.add(new KVInfo(2, "一般纳税人"));
        }
        if (rb_req_3) {
            lsItem3.add(new KVInfo(3, "个人"));
        }
        apiMap.put("taxesType", lsItem3);
        commit();
    }

    private void commit() {
        // Posts apiMap. On success it shows a confirmation, returns the launching intent with type
        // 0 and RESULT_OK, and finishes. It also closes the progress dialog that buildMap opened.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        showMsg("提交成功，我们将在1个工作日内完成审核");
                        Intent i = getIntent();
                        i.putExtra("type", 0);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/require/create-require", apiMap, cb);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until initView has run, so a resume during loading cannot overwrite the
        // labels.
        if (areaTag < 1) return;
        areaInfoList = new ArrayList<>();
        // The new list holds the same node objects as the application tree, so the flags set while
        // choosing areas are counted here.
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        int cityCount = 0, hospitalCount = 0;
        for (AreaInfo a : areaInfoList) {
            if (a.children != null) {
                for (AreaInfo aa : a.children) {
                    if (aa.isChoose) {
                        cityCount++;
                        if (aa.children != null) {
                            for (AreaInfo aaa : aa.children) {
                                if (aaa.isChoose) {
                                    hospitalCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Uses the same labels as initView: 全国 when no region is chosen, and an empty hospital
        // label when the count is 0.
        aq.id(R.id.tv_choose_area).text(cityCount == 0 ? "全国" : cityCount + "个地区");
        aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the top two levels' flags and drops every second-level child list, so nodes
        // attached by initView do not carry into the next screen that uses the shared tree.
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(a -> {
                a.isChoose = false;
                a.children.forEach(aa -> {
                    aa.isChoose = false;
                    aa.children = null;
                });
            });
        }
    }

    /**
     * 选择需求服务 start
     */
    private void buildPopup() {
        // Re-marks the tree from the confirmed selection. A second-level item counts as chosen
        // only if it has children and every child's id is in resultOKList; peek marks each
        // matching child. A group counts as chosen only if all its children are chosen. Example:
        // three children with two saved marks those two, but not the parent.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(a -> {
                a.children.forEach(aa -> {
                    aa.isChoose = !aa.children.isEmpty() && aa.children.stream()
                            .filter(aaa -> resultOKList.stream().filter(s -> s.id.equals(aaa.id)).collect(Collectors.toList()).size() > 0)
                            .peek(aaa -> aaa.isChoose = true)
                            .collect(Collectors.toList()).size() == aa.children.size();
                    aa.isFirst = true;
                });
                a.isChoose = a.children.stream().filter(aa -> aa.isChoose).collect(Collectors.toList()).size() == a.children.size();
            });
            // The working list starts as a copy, so edits inside the popup leave resultOKList
            // alone until OK.
            resultList = new ArrayList<>(resultOKList);
        }
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exLView = popupView.findViewById(R.id.exlistview);
        TextView cancel = popupView.findViewById(R.id.btn_cancel);
        TextView ok = popupView.findViewById(R.id.btn_ok);

        // OK copies the working list into the confirmed one and shows the names joined by commas,
        // or an empty label when nothing is chosen.
        ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder sb = new StringBuilder();
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                for (ChildrenInfo c : resultOKList) {
                    sb.append(c.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(sb.subSequence(0, sb.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });
        cancel.setOnClickListener(v -> typePopupWindow.dismiss());
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        exLView.setAdapter(typeAdapter);

        // With nothing confirmed, only the first group opens. Otherwise every group holding a
        // chosen item opens.
        if (resultOKList.isEmpty()) {
            exLView.expandGroup(0);
        } else {
            // An AtomicBoolean is used because the lambdas cannot assign a local variable; it is
            // reset after each group so one group's result does not open the next.
            AtomicBoolean isExpand = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(cc -> {
                    if (cc.isChoose) {
                        isExpand.set(true);
                    }
                    cc.children.forEach(ccc -> {
                        if (ccc.isChoose) {
                            isExpand.set(true);
                        }
                    });
                });
                if (isExpand.get()) {
                    exLView.expandGroup(i);
                    isExpand.set(false);
                }
            }
        }
        // Full width and four fifths of the window height, shown at the bottom. Focusable, outside
        // touch and a background drawable let a tap outside close it.
        typePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        // Dims the activity while open. The dismiss listener restores it and resets the working
        // list to a copy of the confirmed one, which covers OK, cancel and outside taps alike.
        backgroundAlpha(0.5f);//0.0-1.0
        typePopupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    @Override
    public void parentCallBack(int parentPosition) {
        // Toggles a whole group. Deselecting clears every flag below it and removes each chosen
        // third-level item from the working list; selecting marks everything and adds the items
        // that were not yet chosen.
        ChildrenInfo parent = serviceTypeList.get(parentPosition);
        List<ChildrenInfo> first = parent.children;
        if (parent.isChoose) {
            parent.isChoose = false;
            first.forEach(f -> {
                if (f.isChoose) {
                    f.isChoose = false;
                }
                f.children.forEach(s -> {
                    if (s.isChoose) {
                        s.isChoose = false;
                        resultList.remove(s);
                    }
                });
            });
        } else {
            parent.isChoose = true;
            first.forEach(f -> {
                if (!f.isChoose) {
                    f.isChoose = true;
                }
                f.children.forEach(s -> {
                    if (!s.isChoose) {
                        s.isChoose = true;
                        resultList.add(s);
                    }
                });
            });
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int parentPosition, int firstPosition) {
        // Toggles a second-level item and its leaves. Deselecting also clears the group, and
        // selecting marks the group once all of its second-level items are chosen.
        ChildrenInfo parent = serviceTypeList.get(parentPosition);//一级
        List<ChildrenInfo> first = parent.children;
        ChildrenInfo firstItem = first.get(firstPosition);//二级
        List<ChildrenInfo> second = firstItem.children;
        if (firstItem.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
            }
            firstItem.isChoose = false;
            second.forEach(f -> {
                if (f.isChoose) {
                    f.isChoose = false;
                    resultList.remove(f);
                }
            });
        } else {
            firstItem.isChoose = true;
            second.forEach(f -> {
                if (!f.isChoose) {
                    f.isChoose = true;
                    resultList.add(f);
                }
            });
            List list = first.stream().filter(a -> a.isChoose).collect(Collectors.toList());
            if (list.size() == first.size()) {
                parent.isChoose = true;
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int parentPosition, int firstPosition, int secondPosition) {
        // Toggles one leaf. Choosing the last unchosen leaf marks its second-level item, and if
        // that completes the group the group is marked too. For example, with two leaves, one
        // already chosen, choosing the other marks the parent.
        ChildrenInfo parent = serviceTypeList.get(parentPosition);//一级
        List<ChildrenInfo> first = parent.children;
        ChildrenInfo firstItem = first.get(firstPosition);//二级
        List<ChildrenInfo> second = firstItem.children;
        ChildrenInfo secondItem = second.get(secondPosition);//三级
        if (secondItem.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if (firstItem.isChoose) {
                firstItem.isChoose = false;
            }
            secondItem.isChoose = false;
            resultList.remove(secondItem);
        } else {
            secondItem.isChoose = true;
            resultList.add(secondItem);
            List list = second.stream().filter(a -> a.isChoose).collect(Collectors.toList());
            if (list.size() == second.size()) {
                firstItem.isChoose = true;
                List list1 = first.stream().filter(a -> a.isChoose).collect(Collectors.toList());
                if (list1.size() == first.size()) {
                    parent.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * 选择需求服务 end
     */

    /**
     * 选择科室 start
     */

    private void buildDepartmentPopup() {
        // Clears every flag, then marks the entries whose ids are in the confirmed list. The
        // working list is empty here, because dismissal resets it, so it starts as the confirmed
        // entries.
        departmentList.forEach(a -> {
            a.isChoose = false;
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(a -> {
                if (departmentResultOKList.stream().filter(s -> s.id.equals(a.id)).collect(Collectors.toList()).size() > 0) {
                    a.isChoose = true;
                }
            });
            departmentResultList.addAll(departmentResultOKList);
        }

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView ll = popupView.findViewById(R.id.list_view);
        TextView cancel = popupView.findViewById(R.id.btn_cancel);
        TextView ok = popupView.findViewById(R.id.btn_ok);

        // An empty selection shows 不限; buildMap then sends the id-0 placeholder.
        ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo c : departmentResultOKList) {
                    sb.append(c.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupDepartment.dismiss();
        });
        // The checkbox and the row itself both toggle the entry and then refresh the list, so
        // either tap has the same effect.
        BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder helper, final int position, List<KVInfo> list, final KVInfo data) {
                helper.setText(R.id.id_group_text, data.name);
                CheckBox checkBox = helper.getView(R.id.id_group_checkbox);
                checkBox.setChecked(data.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseDepartmentList(data);
                    notityAdapter(departmentList);
                });
            }
        };
        ll.setAdapter(adapter);
        ll.setOnItemClickListener((parent, view, position, id) -> {
            chooseDepartmentList(departmentList.get(position));
            adapter.notityAdapter(departmentList);
        });

        // Dismissal clears the working list and restores the background, so unconfirmed changes
        // are discarded.
        popupDepartment = build32Popup(popupView);
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    private void chooseDepartmentList(KVInfo data) {
        // Removal goes by id, because entries copied from the confirmed list are different objects
        // from the ones in departmentList.
        if (data.isChoose) {
            data.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(z -> !z.id.equals(data.id)).collect(Collectors.toList());
        } else {
            data.isChoose = true;
            departmentResultList.add(data);
        }
    }
    /**
     * 选择科室 end
     */

    /**
     * 选择资质 start
     */
    private void buildQualificationPopup() {
        // Works like the hospital-grade popup, on the qualification lists.
        qualificationList.forEach(a -> {
            a.isChoose = false;
        });
        if (!qualificationResultOKList.isEmpty()) {
            qualificationList.forEach(a -> {
                if (qualificationResultOKList.stream().filter(s -> s.id.equals(a.id)).collect(Collectors.toList()).size() > 0) {
                    a.isChoose = true;
                }
            });
            qualificationResultList.addAll(qualificationResultOKList);
        }

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView ll = popupView.findViewById(R.id.list_view);
        TextView cancel = popupView.findViewById(R.id.btn_cancel);
        TextView ok = popupView.findViewById(R.id.btn_ok);

        ok.setOnClickListener(v -> {
            qualificationResultOKList = new ArrayList<>();
            qualificationResultOKList.addAll(qualificationResultList);
            if (qualificationResultOKList.isEmpty()) {
                aq.id(R.id.tv_req_qualifications).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo c : qualificationResultOKList) {
                    sb.append(c.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_req_qualifications).text(sb.subSequence(0, sb.length() - 1));
            }
            qualificationResultList = new ArrayList<>();
            popupQualification.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupQualification.dismiss();
        });
        BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder helper, final int position, List<KVInfo> list, final KVInfo data) {
                helper.setText(R.id.id_group_text, data.name);
                CheckBox checkBox = helper.getView(R.id.id_group_checkbox);
                checkBox.setChecked(data.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseQualificationList(data);
                    notityAdapter(qualificationList);
                });
                // Only the first row shows an extra clickable text that opens FnJobTrainActivity.
                if (position == 0) {
                    helper.isVisible(R.id.id_text_click, true);
                    helper.getView(R.id.id_text_click).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                }
            }
        };
        ll.setAdapter(adapter);
        ll.setOnItemClickListener((parent, view, position, id) -> {
            chooseQualificationList(qualificationList.get(position));
            adapter.notityAdapter(qualificationList);
        });

        // Dismissal clears the qualification working list and restores the background alpha.
        popupQualification = build32Popup(popupView);
        popupQualification.setOnDismissListener(() -> {
            qualificationResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    private void chooseQualificationList(KVInfo data) {
        // Removal goes by id, for the same reason as in chooseDepartmentList; selecting appends
        // the row's own object.
        if (data.isChoose) {
            data.isChoose = false;
            qualificationResultList = qualificationResultList.stream().filter(z -> !z.id.equals(data.id)).collect(Collectors.toList());
        } else {
            data.isChoose = true;
            qualificationResultList.add(data);
        }
    }
    /**
     * 选择资质 end
     */
}
