/*
 * Edits an existing requirement: it loads the saved record by id, fills the form and marks the
 * saved choices, lets the user change them through popups, pickers and other screens, then checks
 * the form and posts it back. Each multi-choice field keeps a working list that changes while its
 * popup is open and a confirmed list that only the popup's OK button replaces; buildMap reads the
 * confirmed lists. The service-item tree and the area tree are app-wide lists held by
 * MyApplication, so the isChoose flags set here are visible to ChooseCityActivity; onResume reads
 * the area flags back and onDestroy clears them. init wires the listeners before getData runs, and
 * initView runs only from the detail callback.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyRequireInfo;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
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
 * 招商信息编辑
 */
public class EditRequireActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {

    /**
     * The popup that buildPopup creates; its OK, cancel and dismiss handlers refer back to it
     * through this field.
     */
    private PopupWindow typePopupWindow;
    /**
     * Three-level tree of service items. Once loaded it is the same list object as MyApplication's
     * serviceTypeList, so the isChoose flags set on it by the popup callbacks change the app-wide
     * list.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    //选择
    private List<ChildrenInfo> resultList = new ArrayList<>();
    //最终结果
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Stays 0 until initView has run. While it is 0, onResume returns early, so the first resume
     * after init does not recount the area labels before the saved record has marked the tree.
     */
    private int areaTag = 0;

    /**
     * Area tree with three levels: area, then city, then hospital. initView points it at the
     * app-wide list, and onResume replaces it with a new ArrayList that holds the same area
     * objects.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();

    /**
     * Hospital-grade options, fetched once from Api.hospital_grade. An empty list means they have
     * not been loaded yet.
     */
    private List<KVInfo> departmentList = new ArrayList<>();
    /**
     * Working selection while the grade popup is open. Both the OK handler and the dismiss handler
     * reset it.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed grade selection. It is shown in tv_choose_department and sent as
     * requirementHospitalGrade.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();
    private PopupWindow popupDepartment;

    /**
     * Qualification options, fetched once from Api.shop_qualification. They are cached the same
     * way as departmentList.
     */
    private List<KVInfo> qualificationList = new ArrayList<>();
    /**
     * Working qualification selection, reset on OK and on dismiss.
     */
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    /**
     * Confirmed qualifications. They are shown in tv_req_qualifications and sent as
     * serviceQualification.
     */
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();
    private PopupWindow popupQualification;

    /**
     * Picker entries built lazily on the first click from enumsInfo. Each list gets a leading "不限"
     * entry whose value is 0.
     */
    private List<VTInfo> staffSizeTypeList = new ArrayList<>();
    private List<VTInfo> establishTimes = new ArrayList<>();

    //产品
    private ProductChooseInfo productChooseInfo;
    /**
     * The chosen picker values. A null value means nothing was chosen, and buildMap then sends 0.
     */
    private KVInfo staffSize, establishTime;


    //纳税人类型
    private boolean rb_req_1 = false, rb_req_2 = false, rb_req_3 = false;

    /**
     * The record id, read from the intent extra "int". It is sent with both the detail request and
     * the submit.
     */
    private Integer requirementId;
    /**
     * Shows a progress dialog and posts requirementId to Api.require_detail. On success the parsed
     * MyRequireInfo goes to initView; a server error shows the server's info text, and a null
     * response shows the network message.
     */
    private void getData(){
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("requirementId",requirementId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>(){

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is dismissed before any branch, so it closes on every outcome,
                // including a parse failure that returns silently.
                dismissProgressDialog();
                if(object!=null){
                    BaseJSonResult<MyRequireInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class, StringUtils.toString(object));
                    if(result==null){
                        return;
                    }
                    // Both the result code and the succeed flag must hold. Either one failing
                    // counts as an error.
                    if(ResultCode.SUCCESS.equals(result.getResult())&&result.getSucceed()){
                        MyRequireInfo myRequireInfo = result.getData();
                        initView(myRequireInfo);
                    }else{
                        showMsg(result.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,Api.require_detail,map,ajaxCallback);
    }
    /**
     * Copies the saved record into the form fields and into the selection state used later by
     * buildMap. It reads get(0) of the area, grade and qualification lists, so each of those lists
     * must have at least one entry.
     */
    private void initView(MyRequireInfo myRequireInfo){
        // Rebuilds the confirmed service list as new ChildrenInfo objects that carry only id and
        // name. buildPopup later matches tree items against these by id.
        resultOKList = myRequireInfo.requirementService.stream().map(e->{
            ChildrenInfo childrenInfo = new ChildrenInfo();
            childrenInfo.id = e.id;childrenInfo.name =e.name;
            return childrenInfo;
        }).collect(Collectors.toList());
        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(myRequireInfo.requirementServiceNames, ","));

        // Setting the product here lets buildMap's product check pass without opening the chooser
        // again.
        productChooseInfo = new ProductChooseInfo();
        productChooseInfo.productId = myRequireInfo.productId;
        productChooseInfo.productName = myRequireInfo.productName;

        // The product name is shown directly from the record, as is the comma-joined list of
        // service names above.
        aq.id(R.id.tv_choose_fwlb).text(myRequireInfo.productName);


        // Raising areaTag above 0 turns on the recount in onResume, for example after returning
        // from ChooseCityActivity.
        areaTag++;
        // Shares the app-wide area list, so the flags set below are what ChooseCityActivity sees
        // and what onResume counts later.
        areaInfoList = MyApplication.getInstance().areaInfoList;

        // A first entry with an id above 0 means specific areas were saved. Id 0 is the "全国" entry
        // that buildMap sends, and it leaves the tree unmarked.
        if(myRequireInfo.requirementArea.get(0).id>0){
            // If the first saved entry has no child list, every saved entry is taken as a city id
            // and matched against the cities of every area. Otherwise the entries are areas whose
            // children are cities.
            if(myRequireInfo.requirementArea.get(0).child==null||myRequireInfo.requirementArea.get(0).child.isEmpty()){
                for(AreaInfo item:areaInfoList){
                    for(KVInfo def:myRequireInfo.requirementArea){
                        for(AreaInfo city:item.getChildren()){
                            if(def.id.equals(city.id)){
                                city.isChoose = true;
                            }
                        }
                    }
                }
            }else{
                // Matches each saved area to a tree area by id, then each saved city to one of
                // that area's cities, and marks the city as chosen.
                for(AreaInfo item:areaInfoList){
                    for(KVInfo def:myRequireInfo.requirementArea){
                        if(def.id.equals(item.id)){
                            for (int i = 0; i < def.child.size(); i++) {
                                KVInfo kvInfo = def.child.get(i);
                                for(int j = 0; j < item.getChildren().size(); j++) {
                                    AreaInfo city = item.getChildren().get(j);
                                    if (city.id.equals(kvInfo.id)) {
                                        city.isChoose = true;
                                        // The city's hospital list is replaced by new AreaInfo
                                        // objects built only from the saved hospitals, each marked
                                        // as chosen.
                                        if(kvInfo.child!=null){
                                            city.children = kvInfo.child.stream().map(e->{
                                                AreaInfo children = new AreaInfo();
                                                children.id = e.id;children.name =e.name;
                                                children.isChoose = true;
                                                return children;
                                            }).collect(Collectors.toList());
                                        }

                                    }
                                }
                            }


                        }
                    }

                }
            }
            // Counts chosen cities, and chosen hospitals under those cities. For example, two
            // chosen cities, one holding three chosen hospitals, give "2个地区" and "3家医院"; with no
            // chosen city the labels show "全国" and an empty hospital text.
            int count = 0;
            int total_hospital = 0;
            for(AreaInfo area:areaInfoList){
                if(area.getChildren()!=null){
                    for(AreaInfo city:area.getChildren()){
                        if(city.isChoose){
                            count++;
                            //如果有子数据
                            if(city.getChildren()!=null){
                                for(AreaInfo hospital:city.getChildren()){
                                    if(hospital.isChoose){
                                        total_hospital++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(count==0?"全国":count+"个地区");
            aq.id(R.id.tv_choose_hospital).text(total_hospital==0?"":total_hospital+"家医院");
        }

        // Same rule as for areas: an id above 0 means real grades were saved, while id 0 is the
        // "不限" default from buildMap. The confirmed list takes the record's list object as is.
        if(myRequireInfo.requirementHospitalGrade.get(0).id>0){
            departmentResultOKList = myRequireInfo.requirementHospitalGrade;
            StringBuilder builder = new StringBuilder();
            for (KVInfo kvInfo:departmentResultOKList){
                builder.append(kvInfo.name).append(",");
            }
            // The builder always holds at least one "name," pair here, so cutting the last
            // character removes only the trailing comma. For example, "A,B," becomes "A,B".
            aq.id(R.id.tv_choose_department).text(builder.subSequence(0,builder.length()-1));
        }

        // Taxpayer type ids 1, 2 and 3 map to the three checkboxes. Any other id is ignored.
        myRequireInfo.taxesType.forEach(e->{
            if(e.id == 1) rb_req_1 = true;
            if(e.id == 2) rb_req_2 = true;
            if(e.id == 3) rb_req_3 = true;
        });
        // Setting a box to a new state also runs the listeners wired in init. The explicit
        // isScaleShow call still sets the rows' visibility when no box changed.
        aq.id(R.id.rb_req_1).checked(rb_req_1);aq.id(R.id.rb_req_2).checked(rb_req_2);aq.id(R.id.rb_req_3).checked(rb_req_3);
        isScaleShow();
        // When no staff size was saved, staffSize stays null and the label keeps its layout text;
        // the operating-year block below works the same way.
        if(myRequireInfo.staffSize!=null){
            staffSize = new KVInfo(myRequireInfo.staffSize,myRequireInfo.staffSizeName);
            aq.id(R.id.tv_req_scale).text(staffSize.name);
        }
        if(myRequireInfo.operateYear!=null){
            establishTime = new KVInfo(myRequireInfo.operateYear,myRequireInfo.operateYearName);
            aq.id(R.id.tv_run_time).text(establishTime.name);
        }
        // Same id-above-0 rule and comma join as for the hospital grades.
        if(myRequireInfo.serviceQualification.get(0).id>0){
            qualificationResultOKList = myRequireInfo.serviceQualification;
            StringBuilder builder = new StringBuilder();
            for (KVInfo kvInfo:qualificationResultOKList){
                builder.append(kvInfo.name).append(",");
            }
            aq.id(R.id.tv_req_qualifications).text(builder.subSequence(0,builder.length()-1));
        }
        aq.id(R.id.et_service_fwjs).text(myRequireInfo.requiremenDesc!=null?myRequireInfo.requiremenDesc:"");
        // Fills the remaining text fields; the shop name goes into et_cpmc and the contact into
        // et_spmc.
        aq.id(R.id.et_cpmc).text(myRequireInfo.shop.shopName);
        aq.id(R.id.et_spmc).text(myRequireInfo.contact);
        aq.id(R.id.et_sccj).text(myRequireInfo.contactPhone);

    }
    /**
     * Sets the layout and title, reuses or fetches the service-item tree, reads the record id and
     * wires every click and checkbox listener. It calls getData last, so the checkbox listeners
     * exist before initView sets the boxes.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_require_release);

        setTitleValue("招商信息编辑");

        // The fetch happens only when the app-wide cache is null. Otherwise the cached tree is
        // shared directly.
        if(MyApplication.getInstance().serviceTypeList==null){
            getServiceTypes();
        }else{
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }
        requirementId = (Integer) getIntentFrom("int");

        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        //企业信息
        aq.id(R.id.la_run_time).clicked(this);
        aq.id(R.id.la_req_scale).clicked(this);
        aq.id(R.id.la_req_qualifications).clicked(this);

        // Boxes 1 and 2 call isScaleShow. Box 3 only records its state, because the scale and
        // run-time rows depend on the first two boxes alone.
        aq.id(R.id.rb_req_1).getCheckBox().setOnCheckedChangeListener((b, v) -> {
            rb_req_1 = v;
            isScaleShow();
        });
        aq.id(R.id.rb_req_2).getCheckBox().setOnCheckedChangeListener((b, v) -> {
            rb_req_2 = v;
            isScaleShow();
        });
        aq.id(R.id.rb_req_3).getCheckBox().setOnCheckedChangeListener((b, v) -> {
            rb_req_3 = v;
        });
        getData();

    }

    /**
     * 纳税人规模是否显示和企业年限
     * **/
    private void isScaleShow(){
        // The scale and run-time rows, with their divider lines, are hidden only when both of the
        // first two boxes are unchecked. Hiding them does not clear staffSize or establishTime, so
        // buildMap still sends any value chosen earlier.
        if(!rb_req_1&&!rb_req_2){
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.la_run_time).visibility(View.GONE);
            aq.id(R.id.la_run_time_line).visibility(View.GONE);
        }else{
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time_line).visibility(View.VISIBLE);
        }
    }

    /**
     * 获取数据
     **/
    private void getServiceTypes() {
        // Fetches the service-item tree from Api.service_type with no parameters and stores it in
        // MyApplication. The callback does not open the popup, so after a first fetch started from
        // onClick the user must tap again.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<ChildrenInfo>> data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        // Caching on MyApplication lets later clicks, and later screens, skip this
                        // request.
                        MyApplication.getInstance().serviceTypeList = data.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, map, ajaxCallback);

    }

    /**
     * 获取可接受的医院科室数据
     **/
    private void getDepartment() {
        // Fetches the grade options. Unlike the service types, a successful fetch opens the popup
        // straight away.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<KVInfo>> data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        // Once this list is non-empty, onClick stops fetching and reuses it.
                        departmentList = data.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_grade, map, ajaxCallback);
    }

    /**
     * 获取可接受的服务商资质数据
     **/
    private void getQualification() {
        // Fetches the qualification options and opens their popup on success. The flow mirrors
        // getDepartment.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<KVInfo>> data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        qualificationList = data.getData();
                        buildQualificationPopup();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_qualification, map, ajaxCallback);
    }

    /**
     * Dispatches on the clicked view's id. Each row opens its own chooser, and the release button
     * runs validation and submit.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_choose_fwlb) {
            // Request code 101 is read in onActivityResult to update the chosen product.
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductActivity.class, null, 101);
        }else if(view.getId() == R.id.la_choose_fwxm){
            // Without a cached tree it starts the fetch and returns. The popup opens on a later
            // click.
            if (MyApplication.getInstance().serviceTypeList == null) {
                getServiceTypes();
                return;
            }
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            // Clears every flag at all three levels of the shared tree. buildPopup can then
            // rebuild the marks from resultOKList alone, so nothing left over from an earlier open
            // that was never confirmed carries into this one.
            serviceTypeList.forEach(info -> {
                info.isChoose = false;
                info.getChildren().forEach(e->{
                    e.isChoose = false;
                    e.getChildren().forEach(c->{
                        c.isChoose = false;
                    });
                });
            });
            buildPopup();
        } else if (view.getId() == R.id.la_choose_area) {
            // The area tree goes to ChooseCityActivity. Its changes come back through the shared
            // MyApplication list, which onResume reads, not through onActivityResult.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (view.getId() == R.id.la_choose_sjks) {
            // An empty options list triggers the fetch, whose callback builds the popup. Otherwise
            // the cached options are reused.
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }

        } else if (view.getId() == R.id.la_req_qualifications) {
            if (qualificationList.isEmpty()) {
                getQualification();
            } else {
                buildQualificationPopup();
            }

        } else if(view.getId() == R.id.la_req_scale){
            // Built only once. The "不限" entry sits at index 0, so three staff-size enums give four
            // picker rows, and picking row 2 selects the second enum.
            if(staffSizeTypeList.isEmpty()){
                staffSizeTypeList = new ArrayList<>();
                staffSizeTypeList.addAll(MyApplication.getInstance().enumsInfo.staffSize);
                staffSizeTypeList.add(0,new VTInfo(0,"不限"));
            }
            // The key string tells buildEnums which field the picked entry fills.
            buildEnums("staffSize",staffSizeTypeList);
        } else if(view.getId() == R.id.la_run_time){
            if(establishTimes.isEmpty()){
                establishTimes = new ArrayList<>();
                establishTimes.addAll(MyApplication.getInstance().enumsInfo.establishTime);
                establishTimes.add(0,new VTInfo(0,"不限"));
            }
            buildEnums("establishTime",establishTimes);
        } else if (view.getId() == R.id.btn_release) {
            //表单提交
            buildMap();
        }
    }

    /**
     * Shows a one-column picker of the entries' titles. The picked index points back into the same
     * list, and its val and title become the new KVInfo for the field named by key.
     */
    private void buildEnums(String key,List<VTInfo> list){
        List<String> items = list.stream().map(e->e.title).collect(Collectors.toList());
        SingleOptionsPicker optionsPicker = new SingleOptionsPicker(this, 0, items, (options1, option2, options3, v) -> {
            if("establishTime".equals(key)){
                establishTime = new KVInfo(list.get(options1).val,list.get(options1).title);
                aq.id(R.id.tv_run_time).text(establishTime.name);
            }else if("staffSize".equals(key)){
                staffSize = new KVInfo(list.get(options1).val,list.get(options1).title);
                aq.id(R.id.tv_req_scale).text(staffSize.name);
            }
        });
        optionsPicker.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the product chooser started in onClick.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    // The chooser's "info" extra replaces the whole product selection, and the
                    // label shows its name.
                    productChooseInfo = (ProductChooseInfo) data.getSerializableExtra("info");
                    aq.id(R.id.tv_choose_fwlb).text(productChooseInfo.productName);
                }
            } else if (requestCode == 102) {
                // A RESULT_OK for request 102 opens ServerListActivity with the argument "0".
                IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
            }
        }
    }




    //where 条件
    private Map<String, Object> apiMap;

    /**
     * Validates in a fixed order (product, services, taxpayer type, contact, phone present, phone
     * format) and stops at the first failure with its message. It then builds apiMap from the
     * confirmed selections and calls commit.
     */
    private void buildMap() {
        //产品类别
        if (productChooseInfo == null) {
            showMsg("请选择涉及产品");
            return;
        }
        //需求服务
        if (resultOKList.isEmpty()) {
            showMsg("请选择需求服务");
            return;
        }
        //纳税人类型
        if (!rb_req_1 && !rb_req_2&& !rb_req_3) {
            showMsg("请选择纳税人类型");
            return;
        }
        //商家联系人/商家联系人电话
        String spmc = aq.id(R.id.et_spmc).getText().toString();
        String sccj = aq.id(R.id.et_sccj).getText().toString();
        String service_fwjs = aq.id(R.id.et_service_fwjs).getText().toString();

        if (StringUtils.isEmpty(spmc)) {
            showMsg("请输入需求联系人");
            return;
        }
        if (StringUtils.isEmpty(sccj)) {
            showMsg("请输入联系人电话");
            return;
        }
        // A phone that is present but fails StringUtils.isNotMobileNO is rejected with its own
        // message.
        if (StringUtils.isNotMobileNO(sccj)) {
            showMsg("请输入正确的联系人电话");
            return;
        }
        // The dialog is shown only after every check has passed, so the early returns never leave
        // a dialog open. commit's callback dismisses it.
        showProgressDialog();
        // A single id 0 "不限" entry. It is the default for both grades and qualifications when
        // nothing is confirmed.
        List<KVInfo> kvInfos = new ArrayList<>();
        KVInfo kvInfo = new KVInfo(0,"不限");
        kvInfos.add(kvInfo);
        apiMap = new HashMap<>();
        apiMap.put("requirementId",requirementId);
        apiMap.put("contact", spmc);//联系人
        apiMap.put("contactPhone", sccj);//电话
        apiMap.put("requiremenDesc", service_fwjs);//需求描述
        apiMap.put("productId", productChooseInfo.productId);//产品
        // Turns the marked area tree into nested KVInfo lists. Only areas with a chosen city, and
        // only chosen cities and hospitals, are kept. For example, area A with city X chosen
        // (hospital h1 chosen, h2 not) and city Y unchosen gives [A -> [X -> [h1]]].
        List<KVInfo> areaList = areaInfoList.stream().filter(e -> e.getChildren().stream().anyMatch(city -> city.isChoose)).map(area -> {
            KVInfo area_data = new KVInfo(area.id, area.name);
            List<KVInfo> cityList = area.getChildren().stream().filter(city -> city.isChoose).map(city -> {
                KVInfo city_data = new KVInfo(city.id, city.name);
                // A city with no hospital list is sent without a child list.
                if (city.getChildren() != null) {
                    List<KVInfo> hospitalList = city.getChildren().stream().filter(c -> c.isChoose).map(hospital -> {
                        KVInfo hospital_data = new KVInfo(hospital.id, hospital.name);
                        return hospital_data;
                    }).collect(Collectors.toList());
                    city_data.child = hospitalList;
                }
                return city_data;
            }).collect(Collectors.toList());
            area_data.child = cityList;
            return area_data;
        }).collect(Collectors.toList());

        // With no chosen city, a single id 0 "全国" entry is sent. initView's id-above-0 test reads
        // that entry back as no area restriction.
        if(areaList.isEmpty()){
            KVInfo nationwide = new KVInfo(0,"全国");
            List<KVInfo> nationwideList = new ArrayList<>();
            nationwideList.add(nationwide);
            apiMap.put("requirementArea", nationwideList);
        }else{
            apiMap.put("requirementArea", areaList);
        }
        //科室
        if(!departmentResultOKList.isEmpty()){
            apiMap.put("requirementHospitalGrade", departmentResultOKList);
        }else{
            apiMap.put("requirementHospitalGrade", kvInfos);
        }
        //可接受的服务商资质
        if(!qualificationResultOKList.isEmpty()){
            apiMap.put("serviceQualification", qualificationResultOKList);
        }else{
            apiMap.put("serviceQualification", kvInfos);
        }
        // Sends 0 when no staff size was chosen; the operating year below follows the same rule.
        if(staffSize==null){
            apiMap.put("staffSize", 0);
        }else{
            apiMap.put("staffSize", staffSize.id);
        }
        if(establishTime==null){
            apiMap.put("operateYear", 0);
        }else{
            apiMap.put("operateYear", establishTime.id);
        }
        apiMap.put("requirementService", resultOKList);
        // Builds the taxpayer types in a fixed order 1, 2, 3, matching the id mapping that
        // initView reads back.
        List<KVInfo> taxesTypes = new ArrayList<>();
        if(rb_req_1) taxesTypes.add(new KVInfo(1,"小规模纳税人"));
        if(rb_req_2) taxesTypes.add(new KVInfo(2,"一般纳税人"));
        if(rb_req_3) taxesTypes.add(new KVInfo(3,"个人"));
        apiMap.put("taxesType", taxesTypes);
        commit();
    }

    /***
     * 提交
     * ***/
    private void commit() {
        // Posts apiMap to Api.create_require. On success it shows the review notice, returns
        // RESULT_OK with the extra "type" set to 0 and finishes; a server error shows the info
        // text and keeps the screen open.
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Closes the dialog opened in buildMap, whatever the outcome.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> data = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        showMsg("提交成功，我们将在1个工作日内完成审核");
                        // The intent that started this activity is reused as the result data.
                        Intent intent = getIntent();
                        intent.putExtra("type", 0);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.create_require, apiMap, ajaxCallback);
    }

    /**
     * Created in buildPopup. The tree callbacks call notifyDataSetChanged on it, so they depend on
     * the popup having been built.
     */
    private MyExpandableListAdapter2 typeAdapter;


    /**
     * 可接受的医院科室
     **/
    private void buildDepartmentPopup() {
        // Clears every option's flag, then marks the options whose id is in the confirmed list.
        // The confirmed items are copied into the working list, so pressing OK without changes
        // keeps them.
        departmentList.forEach(e -> e.isChoose = false);
        if (!departmentResultOKList.isEmpty()) {

            departmentList.forEach(data -> {
                if (departmentResultOKList.stream().filter(e -> e.id.equals(data.id)).collect(Collectors.toList()).size() > 0) {
                    data.isChoose = true;
                }
            });
            departmentResultList.addAll(departmentResultOKList);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);

        // Replaces the confirmed list with a copy of the working list and updates the label: "不限"
        // when empty, otherwise the comma-joined names. It then resets the working list.
        btn_ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if(departmentResultOKList.isEmpty()){
                aq.id(R.id.tv_choose_department).text("不限");
            }else{
                StringBuilder builder = new StringBuilder();
                for (KVInfo kvInfo:departmentResultOKList){
                    builder.append(kvInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(builder.subSequence(0,builder.length()-1));
            }
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });
        // Cancel only dismisses. The dismiss listener then drops the working selection, so the
        // confirmed list stays unchanged.
        btn_cancel.setOnClickListener(v -> {
            popupDepartment.dismiss();
        });

        // The row checkbox and the row click both go through chooseDepartmentList and then refresh
        // the list, so both kinds of tap toggle the same way.
        BaseListAdapter<KVInfo> baseListAdapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<KVInfo> mList, KVInfo info) {
                helper.setText(R.id.id_group_text, info.name);
                CheckBox checkBox = (CheckBox) helper.getView(R.id.id_group_checkbox);
                checkBox.setChecked(info.isChoose);
                checkBox.setOnClickListener(view -> {
                    chooseDepartmentList(info);
                    notityAdapter(departmentList);
                });

            }
        };
        listView.setAdapter(baseListAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            KVInfo info = departmentList.get(position);
            chooseDepartmentList(info);
            baseListAdapter.notityAdapter(departmentList);
        });
        // The dismiss listener runs after OK as well as after cancel, clearing the working list
        // and setting the background alpha back to 1.
        popupDepartment = build32Popup(view);
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles one option. Unchoosing rebuilds the working list without any entry of that id;
     * choosing appends the option object.
     */
    private void chooseDepartmentList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(e -> !e.id.equals(info.id)).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            departmentResultList.add(info);
        }
    }

    /**
     * 可接受的服务商资质
     **/
    private void buildQualificationPopup() {
        // Same flow as the grade popup: reset the flags, mark the confirmed ids and seed the
        // working list from the confirmed one.
        qualificationList.forEach(e -> e.isChoose = false);
        if (!qualificationResultOKList.isEmpty()) {

            qualificationList.forEach(data -> {
                if (qualificationResultOKList.stream().filter(e -> e.id.equals(data.id)).collect(Collectors.toList()).size() > 0) {
                    data.isChoose = true;
                }
            });
            qualificationResultList.addAll(qualificationResultOKList);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);

        // Commits the working qualification list, updating the label the same way as the grade
        // popup.
        btn_ok.setOnClickListener(v -> {
            qualificationResultOKList = new ArrayList<>();
            qualificationResultOKList.addAll(qualificationResultList);
            if(qualificationResultOKList.isEmpty()){
                aq.id(R.id.tv_req_qualifications).text("不限");
            }else{
                StringBuilder builder = new StringBuilder();
                for (KVInfo kvInfo:qualificationResultOKList){
                    builder.append(kvInfo.name).append(",");
                }
                aq.id(R.id.tv_req_qualifications).text(builder.subSequence(0,builder.length()-1));
            }
            qualificationResultList = new ArrayList<>();
            popupQualification.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            popupQualification.dismiss();
        });

        // The row checkbox and the row click both toggle through chooseQualificationList.
        BaseListAdapter<KVInfo> baseListAdapter = new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<KVInfo> mList, KVInfo info) {
                helper.setText(R.id.id_group_text, info.name);
                CheckBox checkBox = (CheckBox) helper.getView(R.id.id_group_checkbox);
                checkBox.setChecked(info.isChoose);
                checkBox.setOnClickListener(view -> {
                    chooseQualificationList(info);
                    notityAdapter(qualificationList);
                });

                // Only the row at position 0 shows the extra click text, which opens
                // FnJobTrainActivity.
                if (position == 0) {
                    helper.isVisible(R.id.id_text_click, true);
                    helper.getView(R.id.id_text_click).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                }
            }
        };
        listView.setAdapter(baseListAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            KVInfo info = qualificationList.get(position);
            chooseQualificationList(info);
            baseListAdapter.notityAdapter(qualificationList);
        });
        // The dismiss listener drops the working selection and restores the background alpha.
        popupQualification = build32Popup(view);
        popupQualification.setOnDismissListener(() -> {
            qualificationResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a qualification. Removal filters by id, and adding appends the option.
     */
    private void chooseQualificationList(KVInfo info) {
        if (info.isChoose) {
            info.isChoose = false;
            qualificationResultList = qualificationResultList.stream().filter(e -> !e.id.equals(info.id)).collect(Collectors.toList());
        } else {
            info.isChoose = true;
            qualificationResultList.add(info);
        }
    }

    /**
     * Marks the tree from the confirmed services, builds the expandable list and shows it as a
     * bottom popup that is 4/5 of the window height. OK copies the working list into the confirmed
     * list; any other dismiss discards it.
     */
    private void buildPopup() {

        // A second-level item is marked only when every one of its children is among the confirmed
        // ids. For example, children a, b, c with a and c confirmed mark a and c, and the item
        // stays unmarked because 2 is not 3.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(data -> {
                data.getChildren().forEach(en -> {
                    // The peek marks each matching child during the same pass whose count decides
                    // the second level's flag. A second level with no children stays unchosen.
                    en.isChoose = !en.getChildren().isEmpty() && en.getChildren().stream().filter(child -> {
                        return resultOKList.stream().filter(e -> e.id.equals(child.id)).collect(Collectors.toList()).size() > 0;
                    }).peek(e -> {
                        e.isChoose = true;
                    }).collect(Collectors.toList()).size() == en.getChildren().size();
                    en.isFirst = true;
                });
                // A top-level item is marked when all its second-level items are. An empty child
                // list compares 0 with 0, so it counts as marked.
                data.isChoose = data.getChildren().stream().filter(e -> e.isChoose).collect(Collectors.toList()).size() == data.getChildren().size();
            });

            // The working list starts as a copy of the confirmed items, which the three tree
            // callbacks then add to or remove from.
            resultList = new ArrayList<>(resultOKList);
        }


        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        ExpandableListView expandableList = (ExpandableListView) view.findViewById(R.id.exlistview);

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);

        // An empty confirmed list clears the label. Otherwise the label shows the names joined
        // with commas, with the trailing comma cut off.
        btn_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder builder = new StringBuilder();
            if(resultOKList.isEmpty()){
                aq.id(R.id.tv_choose_fwxm).text("");
            }else{
                for (ChildrenInfo info : resultOKList) {
                    builder.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(builder.subSequence(0, builder.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            typePopupWindow.dismiss();
        });

        // The adapter gets this activity as its ExpandableListClickListener, so taps at each level
        // arrive in parentCallBack, secondCallBack and thirdCallBack.
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        expandableList.setAdapter(typeAdapter);


        // With nothing confirmed, group 0 is expanded. This expects the tree to have at least one
        // group.
        if (resultOKList.isEmpty()) {
            //展开第一组
            expandableList.expandGroup(0);
        } else {
            //展开含有已选项的组
            AtomicBoolean ab = new AtomicBoolean(false);
            // Expands each group that has a marked item at the second or third level. The flag is
            // an AtomicBoolean because the lambdas cannot assign a local, and it is reset after
            // each expansion so every group is judged on its own.
            for (int i = 0; i < serviceTypeList.size(); i++) {
                List<ChildrenInfo> list = serviceTypeList.get(i).getChildren();
                list.forEach(e -> {
                    if (e.isChoose) {
                        ab.set(true);
                    }
                    e.getChildren().forEach(r -> {
                        if (r.isChoose) {
                            ab.set(true);
                        }
                    });
                });
                if (ab.get()) {
                    expandableList.expandGroup(i);
                    ab.set(false);
                }
            }
        }
        //弹出PopupWindow，设置必要的参数
        // 创建一个PopuWidow对象
        typePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);

        //使其聚集
        typePopupWindow.setFocusable(true);
        // 设置允许在外点击消失
        typePopupWindow.setOutsideTouchable(true);

        // 设置背景
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());


        //设置动画
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);

        // 设置好参数之后再show
        typePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Dims the background after showing. The dismiss listener sets it back to 1.
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            // Drops whatever was picked without OK by resetting the working list to a copy of the
            // confirmed one. The tree flags from that session are cleared on the next open.
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * 返回页面
     ***/
    @Override
    protected void onResume() {
        // Does nothing until initView has run. After that it copies the app-wide area list and
        // recounts the area and hospital labels with the same rules as initView, so choices made
        // in ChooseCityActivity show on return.
        super.onResume();
        if (areaTag < 1) {
            return;
        }
        areaInfoList = new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        int count = 0;
        int total_hospital = 0;
        for(AreaInfo area:areaInfoList){
            if(area.getChildren()!=null){
                for(AreaInfo city:area.getChildren()){
                    if(city.isChoose){
                        count++;
                        //如果有子数据
                        if(city.getChildren()!=null){
                            for(AreaInfo hospital:city.getChildren()){
                                if(hospital.isChoose){
                                    total_hospital++;
                                }
                            }
                        }
                    }
                }
            }
        }
        aq.id(R.id.tv_choose_area).text(count==0?"全国":count+"个地区");
        aq.id(R.id.tv_choose_hospital).text(total_hospital==0?"":total_hospital+"家医院");

    }

    @Override
    protected void onDestroy() {
        // Clears the chosen flags on every area and city in the shared list and drops each city's
        // hospital list, so the next screen that uses the list starts unmarked.
        super.onDestroy();
        if(MyApplication.getInstance().areaInfoList!=null){
            MyApplication.getInstance().areaInfoList.forEach(e->{
                e.isChoose = false;
                e.getChildren().forEach(c->{c.isChoose = false;c.children = null;});
            });
        }


    }

    /**
     * A top-level tap cascades to every second- and third-level item under it. Third-level items
     * join or leave the working list only when their flag actually changes, so items already
     * chosen are not added twice.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo bean = serviceTypeList.get(groupPosition);

        List<ChildrenInfo> children = bean.getChildren();

        if (bean.isChoose) {
            //取消
            bean.isChoose = false;
            for (ChildrenInfo sec : children) {
                if (sec.isChoose) {
                    sec.isChoose = false;
                }
                List<ChildrenInfo> third = sec.getChildren();
                for (ChildrenInfo th : third) {
                    if (th.isChoose) {
                        th.isChoose = false;
                        resultList.remove(th);
                    }
                }

            }
        } else {
            //选中
            bean.isChoose = true;
            for (ChildrenInfo sec : children) {
                if (!sec.isChoose) {
                    sec.isChoose = true;
                }
                List<ChildrenInfo> third = sec.getChildren();
                for (ChildrenInfo th : third) {
                    if (!th.isChoose) {
                        th.isChoose = true;
                        resultList.add(th);
                    }
                }

            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPosition, int secondPosition) {
        ChildrenInfo bean = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list = bean.getChildren();
        ChildrenInfo second = list.get(secondPosition);

        List<ChildrenInfo> children = second.getChildren();
        if (second.isChoose) {
            //取消
            if (bean.isChoose) {
                bean.isChoose = false;
            }
            second.isChoose = false;
            for (ChildrenInfo third : children) {
                if (third.isChoose) {
                    third.isChoose = false;
                    resultList.remove(third);
                }
            }
        } else {
            //选择
            second.isChoose = true;
            for (ChildrenInfo third : children) {
                if (!third.isChoose) {
                    third.isChoose = true;
                    resultList.add(third);
                }
            }
            List parent = list.stream().filter(p -> p.isChoose).collect(Collectors.toList());
            if (parent.size() == list.size()) {
                bean.isChoose = true;
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPosition, int secondPosition, int thirdPosition) {
        ChildrenInfo bean = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list = bean.getChildren();
        ChildrenInfo second = list.get(secondPosition);
        List children = second.getChildren();
        ChildrenInfo third = (ChildrenInfo) children.get(thirdPosition);

        if (third.isChoose) {
            //取消
            if (bean.isChoose) {
                bean.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if (second.isChoose) {
                second.isChoose = false;
            }
            third.isChoose = false;
            resultList.remove(third);
        } else {
            //选中
            third.isChoose = true;
            resultList.add(third);
            List child = (List) children.stream().filter(p -> ((ChildrenInfo) p).isChoose).collect(Collectors.toList());
            if (child.size() == children.size()) {
                second.isChoose = true;
                List parent = list.stream().filter(p -> p.isChoose).collect(Collectors.toList());
                if (parent.size() == list.size()) {
                    bean.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
        // Refreshes the list after every path, so the flags drawn always match the tree.
        typeAdapter.notifyDataSetChanged();
    }
}
