/*
 * Lets a logged-in merchant build and submit a requirement listing: it prefills the shop name and
 * phone, collects a product, service items, areas, hospital grades, qualifications, staff size,
 * operating time and taxpayer types, then posts them to Api.create_require. Service types are
 * cached on MyApplication and shown in a three-level expandable popup. Each multi-select popup
 * keeps a working list that is edited while open and a confirmed list that only the OK button
 * replaces. The listener callbacks keep the parent and child isChoose flags consistent. buildMap
 * validates the confirmed state, turns it into apiMap, and commit sends it.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 发布需求
 */
public class ReleaseRequireActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListClickListener {

    /**
     * Service type tree with three levels (group, sub-type, item). After a fetch or in onClick
     * this field holds the same list object as MyApplication's cache, so the isChoose flags set
     * here live on the cached objects.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Third-level items toggled while the service popup is open. The expandable-list callbacks add
     * and remove entries here, and OK copies them into resultOKList.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed third-level service items. buildMap requires at least one and sends them as
     * requirementService; buildPopup uses them to rebuild the check flags when the popup reopens.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    /**
     * Area tree copied from MyApplication on every onResume. Only entries whose isChoose flag is
     * set are sent in requirementArea.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private List<KVInfo> departmentList = new ArrayList<>(); //医院级别
    /**
     * Working selection for the hospital-grade popup. The popup seeds it from
     * departmentResultList's confirmed twin and clears it on OK or dismiss.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed hospital grades. An empty list means no restriction, and buildMap then sends a
     * single 不限 entry with id 0.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();
    private List<KVInfo> qualificationList = new ArrayList<>(); //服务资质类型
    /**
     * Working and confirmed qualification selections, which follow the same rules as the
     * hospital-grade pair.
     */
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();
    /**
     * Picker options built once from MyApplication's enumsInfo, with a 不限 entry whose value is 0
     * prepended at index 0.
     */
    private List<VTInfo> staffSizeTypeList = new ArrayList<>();//服务人员
    private List<VTInfo> establishTimes = new ArrayList<>();  //运营时限
    /**
     * Rebuilt on each opening of the service popup; the three selection callbacks call
     * notifyDataSetChanged on it.
     */
    private MyExpandableListAdapter2 typeAdapter;
    //所选产品线
    private ProductChooseInfo productChooseInfo;
    //分类列表
    private PopupWindow typePopupWindow, popupDepartment, popupQualification;
    //纳税人类型是否选中
    private boolean rb_req_1 = true, rb_req_2 = true, rb_req_3 = true;
    /**
     * 提交数据
     */
    private Map<String, Object> apiMap;
    /**
     * Staff size and operating time chosen in the pickers. While null, buildMap sends 0 for
     * staffSize and operateYear, the same value as the prepended 不限 option.
     */
    private KVInfo establishTime, staffSize;

    /**
     * Entry point that sets the layout and title, loads service types, registers the row clicks
     * and the three taxpayer checkbox listeners, and starts the shop lookup. The service types
     * come from the MyApplication cache when it is filled; otherwise they are fetched, and the
     * fetch fills the cache.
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
        //选择服务类别
        aq.id(R.id.la_choose_fwlb).clicked(this);
        //选择服务项目
        aq.id(R.id.la_choose_fwxm).clicked(this);
        //选择服务地区
        aq.id(R.id.la_choose_area).clicked(this);
        //医院科室
        aq.id(R.id.la_choose_sjks).clicked(this);
        //发布
        aq.id(R.id.btn_release).clicked(this);
        //运营时限  规模  服务资质
        aq.id(R.id.la_run_time).clicked(this);
        aq.id(R.id.la_req_scale).clicked(this);
        aq.id(R.id.la_req_qualifications).clicked(this);
        // Fills the shop name and phone fields asynchronously; the phone lands in et_sccj, which
        // buildMap later reads as the contact phone.
        requireShop(); //获取商家信息

        // The first two taxpayer checkboxes also control whether the scale and operating-time rows
        // are visible. The third only records its state, because the visibility depends on the
        // first two alone.
        aq.id(R.id.rb_req_1).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
            rb_req_1 = b;
            isScaleShow();
        });
        aq.id(R.id.rb_req_2).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
            rb_req_2 = b;
            isScaleShow();
        });
        aq.id(R.id.rb_req_3).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
            rb_req_3 = b;
        });
    }

    /**
     * 根据纳税人类型显示或隐藏规模与运营时限
     */
    private void isScaleShow() {
        // The rows stay visible while either of the first two taxpayer types is checked. For
        // example, unchecking 1 while 2 is still checked keeps them shown; unchecking both hides
        // them.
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
     * 商家信息
     */
    private void requireShop() {
        // The progress dialog is dismissed first thing in the callback, so it closes on every
        // response path, including a null or unparsable body.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                // A null json is treated as a network failure and shows the msg_http string; an
                // unparsable body returns without any message.
                if (json != null) {
                    BaseJSonResult baseJSon = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            ShopInfo.class, StringUtils.toString(json));
                    if (baseJSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSon.getResult())) {
                        // On success, the shop name goes into et_cpmc and the logged-in user's
                        // phone into et_sccj.
                        ShopInfo info = (ShopInfo) baseJSon.getData();
                        //商家名称
                        aq.id(R.id.et_cpmc).text(info.shopName);
                        //手机号码
                        aq.id(R.id.et_sccj).text(MyApplication.getInstance().getUserInfo().phone);
                    } else {
                        showMsg(baseJSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_shop, map, callback);
    }

    /**
     * 服务类别
     */
    private void getServiceTypes() {
        // Fetches the service type tree. It does not open the popup itself; the user taps the
        // service item row again after it loads.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new
                            TypeToken<Collection<ChildrenInfo>>() {
                            }, StringUtils.toString(json));
                    if (baseJSon == null) {
                        return;
                    }
                    // Success requires both a SUCCESS result code and getSucceed(). Storing the
                    // list on MyApplication lets later openings of this screen skip the request.
                    if (ResultCode.SUCCESS.equals(baseJSon.getResult()) && baseJSon.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List) baseJSon.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(baseJSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, map, callback);
    }

    /**
     * 医院级别
     */
    private void getDepartment() {
        // Fetches hospital grades once. On success, buildDepartmentPopup runs right away, so the
        // first tap both loads the list and shows the popup.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new
                            TypeToken<Collection<KVInfo>>() {
                            }, StringUtils.toString(json));
                    if (baseJSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSon.getResult()) && baseJSon.getSucceed()) {
                        // Replacing departmentList here means later taps take the non-empty branch
                        // in onClick and open the popup without a request.
                        departmentList = (List) baseJSon.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(baseJSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_grade, map, callback);
    }


    /**
     * 服务资质
     */
    private void getQualification() {
        // Fetches qualification types and, on success, builds the qualification popup immediately,
        // like getDepartment.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new
                            TypeToken<Collection<KVInfo>>() {
                            }, StringUtils.toString(json));
                    if (baseJSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSon.getResult()) && baseJSon.getSucceed()) {
                        qualificationList = (List) baseJSon.getData();
                        buildQualificationPopup();
                    } else {
                        showMsg(baseJSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_qualification, map, callback);
    }

    /**
     * Sends each clickable row to its action. The product and area rows open other screens, the
     * selection rows open popups or pickers, and the release button starts validation and
     * submission.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_choose_fwlb) {//服务类别
            // Request code 101 is matched in onActivityResult, which reads the chosen product from
            // the returned intent.
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductActivity.class, null, 101);
        } else if (view.getId() == R.id.la_choose_fwxm) {//服务项目
            // With no cached service types it only starts a fetch and returns, and nothing is
            // shown until the next tap.
            if (MyApplication.getInstance().serviceTypeList == null) {
                getServiceTypes();
                return;
            }
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            // Clears every isChoose flag on all three levels so that buildPopup can rebuild them
            // only from the confirmed resultOKList, discarding marks left by a cancelled session.
            serviceTypeList.forEach(childrenInfo -> {
                childrenInfo.isChoose = false;
                childrenInfo.getChildren().forEach(childrenInfo1 -> {
                    childrenInfo1.isChoose = false;
                    childrenInfo1.getChildren().forEach(childrenInfo2 -> childrenInfo2.isChoose = false);
                });
            });
            buildPopup();
        } else if (view.getId() == R.id.la_choose_area) {//服务地区
            // Passes the current areaInfoList to the city chooser; onResume reads the updated
            // selection back from MyApplication.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (view.getId() == R.id.la_choose_sjks) {//医院级别
            // An empty list means the grades have not been loaded yet, so the tap fetches them;
            // after that the cached list is reused.
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (view.getId() == R.id.la_req_qualifications) {//服务资质
            if (qualificationList.isEmpty()) {
                getQualification();
            } else {
                buildQualificationPopup();
            }
        } else if (view.getId() == R.id.la_req_scale) {
            // Builds the option list on the first tap only, copying the enum entries and
            // prepending the 不限 entry at index 0, so every later tap shows the same list.
            if (staffSizeTypeList.isEmpty()) {
                staffSizeTypeList = new ArrayList<>();
                staffSizeTypeList.addAll(MyApplication.getInstance().enumsInfo.staffSize);
                staffSizeTypeList.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("staffSize", staffSizeTypeList);
        } else if (view.getId() == R.id.la_run_time) {
            if (establishTimes.isEmpty()) {
                establishTimes = new ArrayList<>();
                establishTimes.addAll(MyApplication.getInstance().enumsInfo.establishTime);
                establishTimes.add(0, new VTInfo(0, "不限"));
            }
            buildEnums("establishTime", establishTimes);
        } else if (view.getId() == R.id.btn_release) {
            // The release button only triggers buildMap; the request is sent only if every
            // validation step passes.
            buildMap();
        }
    }

    /**
     * 规模   运营时限
     */
    private void buildEnums(String type, List<VTInfo> vtInfos) {
        // The picker receives only the titles, and the chosen index is mapped back into vtInfos.
        // For example, index 0 is the prepended 不限 entry, so establishTime becomes KVInfo(0, 不限).
        List<String> data = vtInfos.stream().map(vtInfo -> vtInfo.title).collect(Collectors.toList());
        new SingleOptionsPicker<String>(this, 0, data, (options1, option2, options3, v) -> {
            if ("establishTime".equals(type)) {
                // The picked entry is stored as a KVInfo whose id is the option's val; buildMap
                // sends that id, and the title is shown in the row.
                establishTime = new KVInfo(vtInfos.get(options1).val, vtInfos.get(options1).title);
                aq.id(R.id.tv_run_time).text(establishTime.name);
            } else if ("staffSize".equals(type)) {
                staffSize = new KVInfo(vtInfos.get(options1).val, vtInfos.get(options1).title);
                aq.id(R.id.tv_req_scale).text(staffSize.name);
            }
        }).show();
    }

    /**
     * Handles results only when resultCode is RESULT_OK. Request 101 stores the product chosen in
     * ChooseProductActivity, and request 102 opens ServerListActivity with the argument "0".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101://服务类别
                    if (data != null) {
                        // The product comes back as the serializable extra under "info". A null
                        // intent leaves any earlier product in place.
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
     * 构建需求信息
     */
    private void buildMap() {
        // Checks are made in this order: product, at least one confirmed service item, at least
        // one taxpayer type, non-empty contact and phone, then the mobile number format. The first
        // failure shows its message and stops.
        if (productChooseInfo == null) {
            showMsg("请选择涉及产品");
            return;
        }

        if (resultOKList.isEmpty()) {
            showMsg("请选择需求服务");
            return;
        }

        // Because the three flags start true, this check only fails after the user has unchecked
        // all three boxes.
        if (!rb_req_1 && !rb_req_2 && !rb_req_3) {
            showMsg("请选择纳税人类型");
            return;
        }

        // The values are read from the fields at release time. The phone defaults to the value
        // requireShop put into et_sccj.
        String contact = aq.id(R.id.et_spmc).getText().toString(); //需求联系人
        String contactPhone = aq.id(R.id.et_sccj).getText().toString();   //联系人电话
        String fwjs = aq.id(R.id.et_service_fwjs).getText().toString();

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
        // The progress dialog opened here is dismissed by commit's callback.
        showProgressDialog();
        // A one-element 不限 list with id 0 is used as the default for both hospital grade and
        // qualification when nothing was confirmed.
        List<KVInfo> list = new ArrayList<>();
        list.add(new KVInfo(0, "不限"));
        apiMap = new HashMap<>();
        apiMap.put("contact", contact);//设置请求参数
        apiMap.put("contactPhone", contactPhone);//设置请求参数
        apiMap.put("requiremenDesc", fwjs); //服务介绍
        apiMap.put("productId", productChooseInfo.productId);
        // Builds a tree of KVInfo mirroring the chosen areas. A top-level entry is kept only if at
        // least one of its children is chosen, and each kept child carries its own chosen children
        // when it has any. For example, one region with two chosen provinces, one of which has a
        // chosen hospital, gives one entry with two children, one holding a one-item child list.
        List<KVInfo> result = areaInfoList.stream().filter(areaInfo -> areaInfo.getChildren().stream().anyMatch(area -> area.isChoose)).map(areaInfo -> {
            KVInfo kvInfo = new KVInfo(areaInfo.id, areaInfo.name);
            kvInfo.child = areaInfo.getChildren().stream().filter(area -> area.isChoose).map(area -> {
                KVInfo kvInfo1 = new KVInfo(area.id, area.name);
                if (area.getChildren() != null) {
                    kvInfo1.child = area.getChildren().stream().filter(child -> child.isChoose).map(child -> new KVInfo(child.id, child.name)).collect(Collectors.toList());
                }
                return kvInfo1;
            }).collect(Collectors.toList());
            return kvInfo;
        }).collect(Collectors.toList());
        // When no area is chosen, the request carries a single KVInfo(0, 全国) instead of an empty
        // list.
        if (result.isEmpty()) {
            List<KVInfo> allArea = new ArrayList<>();
            allArea.add(new KVInfo(0, "全国"));
            apiMap.put("requirementArea", allArea);
        } else {
            apiMap.put("requirementArea", result);
        }
        // Confirmed lists are sent as they are; an empty confirmed list falls back to the shared
        // 不限 list.
        if (!departmentResultOKList.isEmpty()) {
            apiMap.put("requirementHospitalGrade", departmentResultOKList);
        } else {
            apiMap.put("requirementHospitalGrade", list);
        }
        if (!qualificationResultOKList.isEmpty()) {
            apiMap.put("serviceQualification", qualificationResultOKList);
        } else {
            apiMap.put("serviceQualification", list);
        }
        // The id of the picked option is sent, and 0 when nothing was picked, so the prepended 不限
        // option and no choice produce the same value.
        if (staffSize == null) {
            apiMap.put("staffSize", 0);//可提供服务的规模
        } else {
            apiMap.put("staffSize", staffSize.id);//可提供服务的规模
        }
        if (establishTime == null) {
            apiMap.put("operateYear", 0);
        } else {
            apiMap.put("operateYear", establishTime.id);
        }
        apiMap.put("requirementService", resultOKList);
        // Taxpayer types are sent as fixed KVInfo entries with ids 1, 2 and 3, one for each
        // checked box; the earlier check guarantees at least one.
        List<KVInfo> taxesList = new ArrayList<>();
        if (rb_req_1) {
            taxesList.add(new KVInfo(1, "小规模纳税人"));
        }
        if (rb_req_2) {
            taxesList.add(new KVInfo(2, "一般纳税人"));
        }
        if (rb_req_3) {
            taxesList.add(new KVInfo(3, "个人"));
        }
        apiMap.put("taxesType", taxesList);
        // apiMap has been fully rebuilt at this point, so commit always sends the values of this
        // attempt.
        commit();
    }

    /**
     * Posts apiMap to Api.create_require. On success it opens ReleaseOkActivity with the argument
     * 2 and finishes this activity; on a failure result it shows the server message, and on a null
     * body it shows msg_http.
     */
    private void commit() {
        AjaxCallback<JSONObject> jsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSon = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(json));
                    if (baseJSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSon.getResult()) && baseJSon.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class,
                                2);
                        ReleaseRequireActivity.this.finish();
                    } else {
                        showMsg(baseJSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.create_require, apiMap, jsonCallback);
    }

    /**
     * 医院级别半屏
     */
    private void buildDepartmentPopup() {
        // Flags are rebuilt from the confirmed list on every opening: everything is cleared, then
        // each grade whose id appears in departmentResultOKList is marked. For example, confirmed
        // ids {2, 5} mark exactly those two rows.
        departmentList.forEach(kvInfo -> kvInfo.isChoose = false);
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(kvInfo -> {
                if (departmentResultOKList.stream().filter(k -> k.id.equals(kvInfo.id))
                        .collect(Collectors.toList()).size() > 0) {
                    kvInfo.isChoose = true;
                }
            });
            // The working list starts with the confirmed entries so that toggles inside the popup
            // edit a copy. The dismiss listener empties it again, so repeated openings do not pile
            // up entries.
            departmentResultList.addAll(departmentResultOKList);
        }

        final View typeView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        final ListView exListView = (ListView) typeView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) typeView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) typeView.findViewById(R.id.btn_ok);
        //确定
        btn_ok.setOnClickListener(v -> {
            // OK copies the working list into a new confirmed list. With names A and B the label
            // is built as "A,B," and the last character is cut to give "A,B"; an empty list shows
            // 不限.
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo info : departmentResultOKList) {
                    sb.append(info.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            // The working list is emptied before dismissing; the dismiss listener empties it too,
            // covering the cancel and outside-touch routes.
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });

        //取消
        btn_cancel.setOnClickListener(v -> popupDepartment.dismiss());

        // The checkbox click and the row click both go through chooseDepartmentList and then
        // refresh with the same departmentList, so both paths keep the flag and the working list
        // in step.
        BaseListAdapter adapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout
                .group_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo
                    thirdIndustryInfo) {
                holder.setText(R.id.id_group_text, thirdIndustryInfo.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(thirdIndustryInfo.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseDepartmentList(thirdIndustryInfo);
                    notityAdapter(departmentList);
                });
            }
        };
        exListView.setAdapter(adapter);
        exListView.setOnItemClickListener((parent, view, position, id) -> {
            chooseDepartmentList(departmentList.get(position));
            adapter.notityAdapter(departmentList);
        });

        // The popup view comes from build32Popup; the dismiss listener below resets the working
        // list and passes 1f to backgroundAlpha.
        popupDepartment = build32Popup(typeView);

        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a grade. Deselecting clears its flag and rebuilds the working list without any entry
     * that has the same id; selecting sets the flag and appends the entry, so matching is done by
     * id and not by object.
     */
    private void chooseDepartmentList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(thirdIndustryInfo1 ->
                    !thirdIndustryInfo1.id.equals(info.id)
            ).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            departmentResultList.add(info);
        }
    }


    /**
     * 选择服务资质半屏
     */
    private void buildQualificationPopup() {
        // Rebuilds the qualification flags from the confirmed list in the same way as
        // buildDepartmentPopup, then seeds the working list with the confirmed entries.
        qualificationList.forEach(kvInfo -> kvInfo.isChoose = false);
        if (!qualificationResultOKList.isEmpty()) {
            qualificationList.forEach(kvInfo -> {
                if (qualificationResultOKList.stream().filter(k -> k.id.equals(kvInfo.id))
                        .collect(Collectors.toList()).size() > 0) {
                    kvInfo.isChoose = true;
                }
            });
            qualificationResultList.addAll(qualificationResultOKList);
        }

        final View typeView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        final ListView exListView = (ListView) typeView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) typeView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) typeView.findViewById(R.id.btn_ok);
        //确定
        btn_ok.setOnClickListener(v -> {
            qualificationResultOKList = new ArrayList<>();
            qualificationResultOKList.addAll(qualificationResultList);
            if (qualificationResultOKList.isEmpty()) {
                aq.id(R.id.tv_req_qualifications).text("不限");
            } else {
                StringBuilder sb = new StringBuilder();
                for (KVInfo info : qualificationResultOKList) {
                    sb.append(info.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_req_qualifications).text(sb.subSequence(0, sb.length() - 1));
            }
            qualificationResultList = new ArrayList<>();
            popupQualification.dismiss();
        });
        //取消
        btn_cancel.setOnClickListener(v -> popupQualification.dismiss());

        BaseListAdapter adapter = new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout
                .group_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo
                    thirdIndustryInfo) {
                holder.setText(R.id.id_group_text, thirdIndustryInfo.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(thirdIndustryInfo.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseQualificationList(thirdIndustryInfo);
                    notityAdapter(qualificationList);
                });
                // Only the first row shows the id_text_click view, and tapping it opens
                // FnJobTrainActivity. The rest of the popup behaves like the hospital-grade one.
                if (position == 0) {
                    holder.isVisible(R.id.id_text_click, true);
                    holder.getView(R.id.id_text_click).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                }
            }
        };
        exListView.setAdapter(adapter);
        exListView.setOnItemClickListener((parent, view, position, id) -> {
            chooseQualificationList(qualificationList.get(position));
            adapter.notityAdapter(qualificationList);
        });

        // As with the hospital grades, OK copies the working list into a new confirmed list and
        // builds the comma-joined label, while cancel or dismissing only resets the working list.
        popupQualification = build32Popup(typeView);

        popupQualification.setOnDismissListener(() -> {
            qualificationResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a qualification with the same id-based removal as chooseDepartmentList.
     */
    private void chooseQualificationList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            qualificationResultList = qualificationResultList.stream().filter(thirdIndustryInfo1 ->
                    !thirdIndustryInfo1.id.equals(info.id)
            ).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            qualificationResultList.add(info);
        }
    }

    /**
     * 选择服务类别半屏
     */
    private void buildPopup() {
        //回显数据
        if (!resultOKList.isEmpty()) {
            // Restores the check state from the confirmed items. onClick has already cleared every
            // flag, so only matches with resultOKList get set here.
            serviceTypeList.forEach(childrenInfo -> {
                childrenInfo.getChildren().forEach(childrenInfo1 -> {
                    // peek marks each third-level item whose id appears in resultOKList, and the
                    // sub-type is checked only when every one of its items matched. For example,
                    // with 3 items and 2 confirmed, both items are marked but the sub-type stays
                    // unchecked; a sub-type with no items stays unchecked.
                    childrenInfo1.isChoose = !childrenInfo1.getChildren().isEmpty() && childrenInfo1.getChildren().stream().filter(childrenInfo2 ->
                            resultOKList.stream().filter(child ->
                                    child.id.equals(childrenInfo2.id)).collect(Collectors.toList()).size() > 0
                    ).peek(childrenInfo2 -> childrenInfo2.isChoose = true).collect(Collectors.toList()).size() == childrenInfo1.getChildren().size();
                    // isFirst is set to true on every second-level node during the restore, as
                    // secondCallBack does after a toggle.
                    childrenInfo1.isFirst = true;
                });
                // A group is checked only when all its sub-types are checked; a group with no
                // sub-types compares 0 with 0 and ends up checked.
                childrenInfo.isChoose = childrenInfo.getChildren().stream().filter(childrenInfo1 ->
                        childrenInfo1.isChoose).collect(Collectors.toList()).size() == childrenInfo.getChildren().size();
            });
            // The working list starts as a copy of resultOKList. Changes made in the popup stay in
            // the copy until OK replaces resultOKList with a new list.
            resultList = new ArrayList<>(resultOKList);
        }

        final View typeView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        final ExpandableListView exListView = (ExpandableListView) typeView.findViewById(R.id
                .exlistview);
        TextView btn_cancel = (TextView) typeView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) typeView.findViewById(R.id.btn_ok);
        //确定
        btn_ok.setOnClickListener(v -> {
            // OK confirms the working list into a new resultOKList. Unlike the other popups, an
            // empty result shows an empty label instead of 不限.
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder sb = new StringBuilder();
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                for (ChildrenInfo info : resultOKList) {
                    sb.append(info.name);
                    sb.append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(sb.subSequence(0, sb.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });
        //取消
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());

        // The adapter reports checkbox taps back to this activity through parentCallBack,
        // secondCallBack and thirdCallBack.
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        exListView.setAdapter(typeAdapter);
        // With nothing confirmed, only the first group is expanded. Otherwise, each group that
        // contains a checked sub-type or item is expanded.
        if (resultOKList.isEmpty()) {
            exListView.expandGroup(0);
        } else {
            AtomicBoolean b = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(c -> { //第一级
                    if (c.isChoose) {
                        b.set(true);
                    }
                    c.getChildren().forEach(c2 -> {
                        if (c2.isChoose) {
                            b.set(true);
                        }
                    });
                });
                if (b.get()) {
                    exListView.expandGroup(i);
                    // The flag is reset after each expanded group so that the next group is judged
                    // only by its own children.
                    b.set(false);
                }
            }
        }
        // The popup fills the width and four fifths of the window height, for example 1600 pixels
        // on a window 2000 pixels tall.
        typePopupWindow = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil
                .getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());//注意  要是点击外部空白处弹框消失  那么必须给
        // 弹框设置一个背景色
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(typeView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        // backgroundAlpha gets 0.5f while the popup is open and 1f again when it closes.
        typePopupWindow.setOnDismissListener(() -> {
            // Closing by any route resets the working list to a copy of the confirmed list, ready
            // for the next opening.
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Runs on first display and after returning from the city chooser. It takes a fresh copy of
     * the area list from MyApplication and counts the chosen provinces and the chosen hospitals
     * inside them. For example, 2 chosen provinces holding 3 chosen hospitals show 2个地区 and 3家医院.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The new ArrayList holds the same AreaInfo objects as MyApplication's list, so the
        // isChoose flags read here and in buildMap are the ones set by the chooser.
        areaInfoList = new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        // Hospitals are counted only under chosen provinces, and null child lists are skipped at
        // both levels.
        int provinceCount = 0;
        int hospitalCount = 0;
        for (AreaInfo info : areaInfoList) {
            if (info.getChildren() != null) {
                for (AreaInfo info2 : info.getChildren()) { //省
                    if (info2.isChoose) {
                        provinceCount += 1;
                        if (info2.getChildren() != null) {
                            for (AreaInfo info3 : info2.getChildren()) {
                                if (info3.isChoose) {
                                    hospitalCount += 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no province is chosen the area label shows 全国, which matches the fallback buildMap
        // sends.
        aq.id(R.id.tv_choose_area).text((provinceCount == 0 ? "全国" : provinceCount + "个地区"));
        aq.id(R.id.tv_choose_hospital).text((hospitalCount == 0 ? "" : hospitalCount + "家医院"));
    }

    /**
     * Clears the selection on MyApplication's area objects so that the next use starts with
     * nothing chosen: it resets the top two levels' flags and drops each second-level children
     * list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(areaInfo -> {
                areaInfo.isChoose = false;
                areaInfo.getChildren().forEach(childrenInfo -> {
                    childrenInfo.isChoose = false;
                    childrenInfo.children = null;
                });
            });
        }
    }

    /**
     * Toggles a whole top-level group. Deselecting clears every flag below it and removes each
     * checked item from resultList. Selecting sets every flag and adds only items that were
     * unchecked, so nothing is added twice. The adapter is then refreshed.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);//类别
        List<ChildrenInfo> children = info.getChildren();//服务类别----日常服务
        if (info.isChoose) {
            info.isChoose = false;
            for (ChildrenInfo info1 : children) {
                if (info1.isChoose) {
                    info1.isChoose = false;
                }
                List<ChildrenInfo> children1 = info1.getChildren(); //里面的所有东西
                for (ChildrenInfo childrenInfo : children1) {
                    if (childrenInfo.isChoose) {
                        childrenInfo.isChoose = false;
                        resultList.remove(childrenInfo);
                    }
                }
            }
        } else {
            info.isChoose = true;
            for (ChildrenInfo childrenInfo : children) {
                if (!childrenInfo.isChoose) {
                    childrenInfo.isChoose = true;
                }
                List<ChildrenInfo> children1 = childrenInfo.getChildren();
                for (ChildrenInfo childrenInfo2 : children1) {
                    if (!childrenInfo2.isChoose) {
                        childrenInfo2.isChoose = true;
                        // Items already checked were added to resultList when they were checked,
                        // so only newly checked items are appended here.
                        resultList.add(childrenInfo2);
                    }
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a sub-type and all of its items. Deselecting also clears the group flag, because the
     * group is no longer fully selected. Selecting adds the newly checked items and sets the group
     * flag when every sub-type in the group is now checked.
     */
    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);//类别
        List<ChildrenInfo> children = info.getChildren();//服务类别----日常服务
        ChildrenInfo info2 = children.get(childPosition);//类别下面的子类别
        List<ChildrenInfo> children1 = info2.getChildren();
        if (info2.isChoose) {//取消
            if (info.isChoose) {
                info.isChoose = false;
            }
            //取消自己
            info2.isChoose = false;
            for (ChildrenInfo childrenInfo : children1) {
                if (childrenInfo.isChoose) {
                    childrenInfo.isChoose = false;
                    resultList.remove(childrenInfo);
                }
            }
        } else {
            info2.isChoose = true;
            for (ChildrenInfo childrenInfo : children1) {
                if (!childrenInfo.isChoose) {
                    childrenInfo.isChoose = true;
                    resultList.add(childrenInfo);
                }
            }
            // For example, in a group with 3 sub-types, checking the third while the other two are
            // checked makes the count 3 of 3 and checks the group.
            if (children.stream().filter(childrenInfo3 ->
                    childrenInfo3.isChoose).collect(Collectors.toList()).size() == children.size()) {
                info.isChoose = true;
            }
        }
        // isFirst is set on the toggled sub-type after either branch, before the adapter refresh.
        info2.isFirst = true;
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one third-level item and carries the result up the tree. Deselecting clears the
     * sub-type and group flags. Selecting sets the sub-type once all its items are checked, and
     * sets the group once all its sub-types are checked.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int smallPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);//类别
        List<ChildrenInfo> children = info.getChildren();//服务类别----日常服务
        ChildrenInfo info2 = children.get(childPosition);//类别下面的子类别
        List<ChildrenInfo> children1 = info2.getChildren();
        ChildrenInfo info3 = children1.get(smallPosition);
        if (info3.isChoose) {
            // The adapter is refreshed only when the group flag changes, in this branch and when
            // the group becomes fully selected below.
            if (info.isChoose) {
                info.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if (info2.isChoose) {
                info2.isChoose = false;
            }
            info3.isChoose = false;
            resultList.remove(info3);
        } else {
            // The item is added to resultList only in this branch, where it was unchecked, so the
            // list never holds it twice.
            info3.isChoose = true;
            resultList.add(info3);
            //全部选中 判断一级
            if (children1.stream().filter(info1 ->
                    info1.isChoose).collect(Collectors.toList()).size() == children1.size()) {
                // The group check runs only after the sub-type has just become fully checked. For
                // example, 2 of 2 sub-types checked sets the group flag.
                info2.isChoose = true;
                //全面选中 第一选择框
                if (children.stream().filter(info1 ->
                        info1.isChoose).collect(Collectors.toList()).size() == children.size()) {
                    info.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
