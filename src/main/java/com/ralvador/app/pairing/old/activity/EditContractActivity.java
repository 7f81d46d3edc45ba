/*
 * Loads one agreement's detail from the server, fills the form with it, lets the user change
 * products, service types, areas, the entries sent as signupHospitalGrade and the distribution
 * company, then posts the edited agreement. getDetailData must complete before most taps work,
 * because onClick and commit read the loaded info and the lists that buildView fills. Service
 * types and signupHospitalGrade entries each keep a working list edited while a popup is open and
 * a confirmed list copied from it on OK. Area choices live as isChoose flags on the
 * application-wide area tree: buildView sets them, ChooseCityActivity edits them, onResume
 * recounts them, commit reads them and onDestroy clears them.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AdmitDetailInfo;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * @description 重新申请医商达成
 */
public class EditContractActivity extends BaseActivity implements View.OnClickListener,ExpandableListClickListener{



    //服务商Id
    private Integer shopId;

    //协议Id
    private Integer agreementId;

    /**
     * Detail returned by getDetailData; it stays null until that request succeeds, and the
     * product, requirement-shop and service-shop branches of onClick dereference it.
     */
    private  AdmitDetailInfo info;

    /**
     * Starts as the loaded company name or an empty string, is replaced by the result of request
     * 200, and is sent by commit only when not empty.
     */
    private String distributionCompany;

    private Integer requirementId = 0;

    private String errMsg;

    /**
     * 签约服务类型
     */
    //服务类型弹出层
    private PopupWindow typePopupWindow;
    /**
     * Created each time buildPopup runs; the three selection callbacks call notifyDataSetChanged
     * on it, so they depend on the popup having been built first.
     */
    private MyExpandableListAdapter2 typeAdapter;
    /**
     * Assigned the application's shared service tree in onClick, so the isChoose flags written
     * here also change that shared tree.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Working set of chosen third-level service items while the service popup is open; OK copies
     * it to resultOKList, and any dismiss resets it to a copy of resultOKList.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed service items. buildView seeds it from the detail, the release button refuses to
     * commit while it is empty, and commit sends it as signupService.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Province, city and hospital tree whose isChoose flags describe the chosen areas; commit
     * builds signupArea from it.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * 签约科室
     */
    private List<KVInfo> departmentList = new ArrayList<>();
    //科室弹出层
    private PopupWindow popupDepartment;
    /**
     * Working selection while the department popup is open; it is rebuilt on every uncheck and
     * cleared on OK and on dismiss.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed selection sent as signupHospitalGrade; when it is empty, commit sends a single {0,
     * "不限"} entry instead.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();

    /**
     * Sent unchanged by commit unless request 100 returns a new product list, which replaces it
     * with that list's requirementId values.
     */
    private List<Integer> requirementIds;

    /**
     * A value of 1 makes the submit button read "保存"; any other value picks its label from the
     * user's platform role.
     */
    private Integer title;
    /**
     * tag = 1医商达成
     * tag = 2签约申请
     */
    private int tag = 1;


    /**
     * Reads agreementId, tag and title from the launching intent, starts the detail request and
     * wires the click targets. Listeners are attached before the detail arrives, so a tap can run
     * while info is still null.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_apply_contract);
        agreementId = (Integer) getIntentFrom("agreementId");
        // The extra is cast to Integer and unboxed into the int field, so the caller is expected
        // to supply it.
        tag = (Integer) getIntentFrom("tag");
        title = (Integer) getIntentFrom("title");
        setTitleValue("准入信息");

        getDetailData();
        aq.id(R.id.tv_download).clicked(this);

        aq.id(R.id.la_choose_name).clicked(this);
        aq.id(R.id.tv_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.tv_choose_department).clicked(this);

        // Example: title 1 gives "保存"; otherwise platformRole 1 gives "重新申请" and any other role
        // gives "重新邀请". The label alone changes here; commit picks the endpoint from tag.
        aq.id(R.id.btn_release).text(title == 1 ? "保存":(MyApplication.getInstance().getUserInfo().platformRole == 1 ? "重新申请" : "重新邀请")).clicked(this);

        aq.id(R.id.tv_name_1).clicked(this);
        aq.id(R.id.tv_name_2).clicked(this);
        aq.id(R.id.et_spmc).clicked(this);
    }

    /**
     * 获取签约合同的详细数据
     */
    private void getDetailData() {
        // The progress dialog is dismissed first in the callback, so every outcome below,
        // including a silent return on an unparsable body, clears it.
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("agreementId",agreementId);
        AjaxCallback<JSONObject> mAjaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parses the body into a result whose data is an AdmitDetailInfo; a null
                    // result ends the callback without a message.
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AdmitDetailInfo.class, StringUtils.toString(object));
                    if (mResult == null) {
                        return;
                    }
                    // Success needs both the SUCCESS result code and the succeed flag; either one
                    // failing shows the server's info text instead.
                    if (ResultCode.SUCCESS.equals(mResult.getResult())&&mResult.getSucceed()) {
                        info = (AdmitDetailInfo) mResult.getData();
                        buildView();
                    } else {
                        showMsg(mResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The request is asynchronous, so buildView runs only later from the callback, never from
        // init itself.
        HttpHelper.getInstance().httpRequest(aq,Api.agreement_detail,map,mAjaxCallback);
    }

    /**
     * 用详情数据填充界面
     */
    private void buildView() {
        // Kept so that commit can send serviceShopId when tag is 2.
        shopId = info.serviceShopId;
        aq.id(R.id.tv_no).text(info.agreementNo);
        aq.id(R.id.tv_date).text(info.agreementEndTime);
        aq.id(R.id.tv_name_1).text(info.requirementShopName);
        aq.id(R.id.tv_name_2).text(info.serviceShopName);
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_total_choose).text(""+info.productQuantity);

        //签约服务类型
        resultOKList = info.signupService.stream().map(areaInfo -> {
            // Only id and name are copied, which is enough for buildPopup to match these items
            // against the service tree by id.
            ChildrenInfo itemBean = new ChildrenInfo();
            itemBean.id = areaInfo.id;
            itemBean.name = areaInfo.name;
            return itemBean;
        }).collect(Collectors.toList());
        // The label comes from signupServiceNames in the detail, not from the names in
        // resultOKList, so the two can differ until the user confirms the service popup.
        String comm = StringUtils.join(info.signupServiceNames,",");
        aq.id(R.id.tv_choose_fwxm).text(comm);

        //签约地区
        areaTag++;
        // Takes the application list itself rather than a copy, so the flags set below are visible
        // to ChooseCityActivity and are cleared by onDestroy.
        areaInfoList = MyApplication.getInstance().areaInfoList;
        // The first signupArea entry decides the mode; commit sends a single entry with id 0
        // meaning nationwide, and in that case no flags are set and the labels keep their layout
        // text.
        if(info.signupArea.get(0).id > 0) {
            // When the first entry has no child list, every entry is read as a city, and any city
            // under any province with a matching id is flagged.
            if (info.signupArea.get(0).child == null || info.signupArea.get(0).child.isEmpty()) {
                //选的是市
                for (AreaInfo provinces : areaInfoList) {
                    for (AreaInfo city : provinces.getChildren()) {
                        for (KVInfo cityInfo : info.signupArea) {
                            if (city.id.equals(cityInfo.id)) {
                                city.isChoose = true;
                            }
                        }
                    }
                }
            } else {
                //医院
                for (AreaInfo provinces : areaInfoList) {
                    // Otherwise entries are provinces whose child lists hold cities, each of which
                    // may hold hospitals. A city is flagged when both its province id and its own
                    // id match an entry.
                    for (KVInfo cityInfo : info.signupArea) {
                        if (cityInfo.id.equals(provinces.id)) {
                            for(int a = 0; a < cityInfo.child.size();a++){
                                KVInfo kvInfo = cityInfo.child.get(a);
                                for(int b = 0; b < provinces.getChildren().size(); b++){
                                    AreaInfo _info = provinces.getChildren().get(b);
                                    if(_info.id.equals(kvInfo.id)){
                                        _info.isChoose = true;
                                        if(kvInfo.child != null) {
                                            // The city's children are replaced with new nodes
                                            // built from the saved hospitals, each already chosen,
                                            // so that city then lists only those hospitals.
                                            _info.children = kvInfo.child.stream().map(kvInfo1 -> {
                                                AreaInfo areaInfo = new AreaInfo();
                                                areaInfo.id = kvInfo1.id;
                                                areaInfo.name = kvInfo1.name;
                                                areaInfo.isChoose = true;
                                                return areaInfo;
                                            }).collect(Collectors.toList());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //计算选择了几个市，几个医院
            int city = 0;
            // Only chosen cities are counted, and hospitals only under chosen cities. Example: two
            // chosen cities, one holding three chosen hospitals, give "2个地区" and "3家医院"; zero
            // cities give "全国".
            int hospital = 0;
            for (AreaInfo provinces : areaInfoList) {
                if(provinces.getChildren() != null) {
                    for (AreaInfo cities : provinces.getChildren()) {
                        if (cities.isChoose) {
                            city++;
                            if (cities.getChildren() != null) {
                                for (AreaInfo hospitals : cities.getChildren()) {
                                    if (hospitals.isChoose) {
                                        hospital++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(city == 0 ? "全国" : city + "个地区");
            aq.id(R.id.tv_choose_hospital).text(hospital == 0 ? "" : hospital+"家医院");
        }
        //签约科室
        if(info.signupHospitalGrade.get(0).id > 0) {
            // The detail's own list becomes the confirmed list; with a first id of 0 it is left
            // empty, so commit falls back to the "不限" entry.
            departmentResultOKList = info.signupHospitalGrade;
            StringBuilder builder = new StringBuilder();
            for (KVInfo info : departmentResultOKList) {
                builder.append(info.name);
                builder.append(",");
            }
            // Each name is followed by a comma and the last comma is cut off, e.g. "A,B," becomes
            // "A,B"; the list is non-empty here because its first entry was just read.
            aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
        }
        //配送企业
        distributionCompany = info.distributionCompany != null ? info.distributionCompany : "" ;
        aq.id(R.id.et_spmc).text(distributionCompany);
        requirementIds = info.requirementIds;
    }


    /**
     * Shows a centred dialog holding the message; its OK button, relabelled "发布需求", closes the
     * dialog and opens ReleaseRequireActivity, and cancel only closes it.
     */
    public void showTip(String message) {
        // 设置布局
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        // 设置弹出框
        Dialog shareDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // 设置宽高
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        // Example: a window 1080 pixels wide gives a dialog 1080 * 7 / 10 = 756 pixels wide, with
        // its height following the content.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        shareDialog.getWindow().setAttributes(params);
        shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //提示
        TextView textName = view.findViewById(R.id.tv_msg);
        //确定
        TextView btnOk = view.findViewById(R.id.btn_commit);
        //取消
        TextView btnCancel = view.findViewById(R.id.btn_cancel);

        btnOk.setText("发布需求");
        // 提示
        textName.setText(message);
        btnOk.setOnClickListener(v -> {
            shareDialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener(v -> shareDialog.dismiss());
    }

    /**
     * Dispatches on the tapped view id. Only the product screen (request 100) and the company
     * screen (request 200) report back through onActivityResult; area changes come back through
     * the shared tree and onResume.
     */
    @Override
    public void onClick(View v) {
        //下载模版
        if(v.getId() == R.id.tv_download){
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class,1);
        }else if(v.getId() == R.id.la_choose_name){//签约产品
            Bundle bundle = new Bundle();
            // The product chooser receives the requirement shop id and the currently selected
            // requirement ids.
            bundle.putInt("id",info.requirementShopId);
            bundle.putIntegerArrayList("list",(ArrayList<Integer>) requirementIds);
            IntentManager.getInstance().setIntentTo(mContext, RequireContractChooseActivity.class,bundle, 100);
        } else if(v.getId() == R.id.tv_choose_fwxm){//签约服务类型
            // Clears every flag on the shared service tree before buildPopup reapplies
            // resultOKList, so taps left from an earlier popup that was cancelled do not carry
            // over. Third-level lists are reset only when present.
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            serviceTypeList.forEach(itemBean -> {
                itemBean.isChoose = false;
               itemBean.getChildren().forEach(childBean -> {
                   childBean.isChoose = false;
                   if(childBean.getChildren() != null){
                       childBean.getChildren().forEach(grandBean -> grandBean.isChoose = false);
                   }
               });
            });
            buildPopup();
        } else if(v.getId() == R.id.la_choose_area){//签约地区
            // Passes the shared area tree with no request code; the chooser edits the flags in
            // place and onResume reads them back.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class,areaInfoList);
        } else if(v.getId() == R.id.tv_choose_department){//签约科室
            // The list is fetched once; later taps reuse it and only rebuild the popup.
            if(departmentList.isEmpty()){
                getDepartment();
            }else{
                buildDepartmentPopup();
            }
        }else if(v.getId() == R.id.tv_name_1){//需求商
            IntentInfo intentInfo = new IntentInfo(info.requirementShopId,0);
            IntentManager.getInstance().setIntentToShop(mContext,intentInfo);
        }else if(v.getId() == R.id.tv_name_2){//服务商
            IntentManager.getInstance().setIntentToShop(mContext,info.serviceShopId);
        }else if(v.getId() == R.id.et_spmc){//配送企业
            IntentManager.getInstance().setIntentTo(mContext, CompanyListActivity.class,distributionCompany, 200);
        }else if (v.getId() == R.id.btn_release){//签约申请
            // The service selection is the only field checked before commit.
            if (resultOKList.isEmpty()) {
                showMsg("请选择签约服务");
                return;
            }
            commit();
        }
    }

    /**
     * 发布签约申请
     */
    private void commit() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Tag 1 identifies the agreement being modified, tag 2 sends the service shop instead; any
        // other tag sends neither and still posts to the submit endpoint.
        if(tag == 1){
            params.put("agreementId",agreementId);
        }
        if(tag == 2){
            params.put("serviceShopId",shopId);
        }

        params.put("requirementIds",requirementIds);

        if(StringUtils.isNotEmpty(distributionCompany)){
            params.put("distributionCompany",distributionCompany);
        }

        // Fallback for signupHospitalGrade, used when no entries are confirmed.
        List<KVInfo> hospitals = new ArrayList<>();
        hospitals.add(new KVInfo(0,"不限"));

        // Keeps only provinces that have a chosen city, and under each one only its chosen cities;
        // a city that has a hospital list gets its chosen hospitals as children. Example: one
        // province with cities A (chosen, hospitals h1 chosen and h2 not) and B (not chosen) gives
        // province -> [A -> [h1]].
        List<KVInfo> cities = areaInfoList.stream()
                .filter(areaInfo -> areaInfo.getChildren().stream()
                        .anyMatch(areaInfo1 -> areaInfo1.isChoose))
                .map(areaInfo -> {
                    KVInfo cityInfo = new KVInfo(areaInfo.id,areaInfo.name);
                    cityInfo.child = areaInfo.getChildren().stream()
                            .filter(linkage -> linkage.isChoose)
                            .map(areaInfo1 -> {
                                KVInfo kvInfo = new KVInfo(areaInfo1.id,areaInfo1.name);
                                if(areaInfo1.getChildren() != null) {
                                    //医院
                                    kvInfo.child = areaInfo1.getChildren().stream()
                                            .filter(linkage -> linkage.isChoose)
                                            .map(area -> new KVInfo(area.id, area.name))
                                            .collect(Collectors.toList());
                                }
                                return kvInfo;
                            }).collect(Collectors.toList());
                    return cityInfo;
                }).collect(Collectors.toList());
        // With no chosen city the area is sent as a single {0, "全国"} entry, the same form
        // buildView reads as nationwide.
        if(cities.isEmpty()){
            KVInfo temp = new KVInfo(0,"全国");
            List<KVInfo> temps = new ArrayList<>();
            temps.add(temp);
            params.put("signupArea",temps);
        }else {
            params.put("signupArea", cities);
        }

        if(!departmentResultOKList.isEmpty()){
            params.put("signupHospitalGrade", departmentResultOKList);
        }else{
            params.put("signupHospitalGrade", hospitals);
        }
        params.put("signupService", resultOKList);

        // On success the caller receives RESULT_OK and the screen closes; a failure leaves the
        // screen open with the server's message.
        AjaxCallback<JSONObject> mAjaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (mResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mResult.getResult())&&mResult.getSucceed()) {
                        showMsg("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(mResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Tag 1 posts to the modify endpoint; every other tag posts to the submit endpoint.
        if(tag == 1){
            HttpHelper.getInstance().httpRequest(aq, Api.agreement_modify, params, mAjaxCallback);
        }else{
            HttpHelper.getInstance().httpRequest(aq, Api.agreement_submit, params, mAjaxCallback);
        }

    }

    /**
     * Only results that are RESULT_OK and carry data are used; request 100 replaces the products
     * and request 200 replaces the distribution company.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(data != null){
                if(requestCode == 100){
                    List<RequireInterestInfo> list = (List<RequireInterestInfo>)data.getSerializableExtra("list");
                    // Replaces the requirement ids with those of the returned list; the label then
                    // shows the first product's name and the count, e.g. three items give "3".
                    requirementIds = list.stream().map(requireProductInfo -> requireProductInfo.requirementId).collect(Collectors.toList());
                    aq.id(R.id.tv_product_name).text(list.get(0).productName);
                    aq.id(R.id.tv_total_choose).text(""+list.size());
                }else if(requestCode == 200){
                    distributionCompany = data.getStringExtra("string");
                    aq.id(R.id.et_spmc).text(distributionCompany);
                }
            }
        }
    }

    /**
     * 获取科室列表
     */
    private void getDepartment() {
        // The request has no parameters; the response body is parsed as a collection of KVInfo.
        showProgressDialog();
        HashMap<String,Object> params = new HashMap<>();
        AjaxCallback<JSONObject> mAjaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if(object != null){
                    TypeToken<Collection<KVInfo>> tempGrade = new TypeToken<Collection<KVInfo>>(){};
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(tempGrade,StringUtils.toString(object));
                    if(mResult == null){
                        return;
                    }
                    if(ResultCode.SUCCESS.equals(mResult.getResult())&&mResult.getSucceed()){
                        // Stores the list so that later taps skip the request, then opens the
                        // popup straight away.
                        departmentList = (List<KVInfo>) mResult.getData();
                        buildDepartmentPopup();
                    }else{
                        showMsg(mResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_grade,params,mAjaxCallback);
    }

    /**
     * Rebuilds the popup each time it is opened. Every flag is cleared, then the entries whose id
     * appears in the confirmed list are flagged, and the working list is seeded from the confirmed
     * one.
     */
    private void buildDepartmentPopup() {


        /**
         * 先全设为false，为恢复原状
         */
        departmentList.forEach(itemBean -> itemBean.isChoose = false);
        /**
         * 将科室标记
         */
        if(!departmentResultOKList.isEmpty()){
            departmentList.forEach(itemBean -> {
                List<KVInfo> part = departmentResultOKList.stream()
                        .filter(kvInfo -> kvInfo.id.equals(itemBean.id))
                        .collect(Collectors.toList());
                if(part.size()>0){
                    itemBean.isChoose = true;
                }
            });
            // The working list is empty at this point because OK and dismiss both reset it, so
            // this add makes a plain copy of the confirmed entries.
            departmentResultList.addAll(departmentResultOKList);
        }


        // 设置布局
        View layMain = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

        ListView listView = layMain.findViewById(R.id.list_view);
        //取消
        TextView btnCancel = layMain.findViewById(R.id.btn_cancel);
        //确定
        TextView btnOk = layMain.findViewById(R.id.btn_ok);
        // Copies the working list into a new confirmed list, so later edits to the working list
        // cannot reach it, and then refreshes the label; an empty selection shows "不限".
        btnOk.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if(departmentResultOKList.isEmpty()){
                aq.id(R.id.tv_choose_department).text("不限");
            }else {
                StringBuilder builder = new StringBuilder();
                for (KVInfo info : departmentResultOKList) {
                    builder.append(info.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupDepartment.dismiss());
        // The checkbox and the whole row both toggle the same entry and refresh the list, so
        // either tap gives the same result.
        BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> values, KVInfo itemBean) {
                holder.setText(R.id.id_group_text, itemBean.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(itemBean.isChoose);
                checkBox.setOnClickListener(v -> {
                    chooseDepartmentList(itemBean);
                    notityAdapter(departmentList);
                });
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            KVInfo itemBean = departmentList.get(position);
            chooseDepartmentList(itemBean);
            adapter.notityAdapter(departmentList);
        });
        popupDepartment = build32Popup(layMain);
        // Every dismiss, whether from cancel, OK or a touch outside, drops the working list, so
        // only OK changes the confirmed selection; it also undoes the dimming.
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Unchecking filters by id rather than by object, so it also removes confirmed entries that
     * came from the detail, which are not the same objects as those in departmentList. Checking
     * appends the tapped entry.
     */
    private void chooseDepartmentList(KVInfo itemBean) {
        if(itemBean.isChoose){
            itemBean.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(itemInfo -> !itemInfo.id.equals(itemBean.id)).collect(Collectors.toList());
        }else{
            itemBean.isChoose = true;
            departmentResultList.add(itemBean);
        }
    }


    /**
     * 签约服务类型点击
     */
    private void buildPopup() {
        /**
         * 之前有选中的,初始化选中的状态
         */
        if(!resultOKList.isEmpty()){
            // Only the third level is matched against the confirmed ids. A second-level item
            // counts as chosen when all its children are chosen, and a top-level item when all its
            // second-level items are. A second-level item with no children stays unchosen.
            serviceTypeList.forEach(itemBean ->{
                itemBean.getChildren().forEach(childrenBean -> {
                    // Each third-level item whose id appears in resultOKList is flagged as the
                    // stream passes it, and temp collects those matches for the count on the next
                    // line.
                    List<ChildrenInfo> temp =  childrenBean.getChildren().stream().filter(grandInfo -> {
                        List<ChildrenInfo> part = resultOKList.stream().filter(grandInfo1 -> grandInfo1.id.equals(grandInfo.id)).collect(Collectors.toList());
                        return part.size() > 0;
                    }).peek(grandBean -> grandBean.isChoose = true).collect(Collectors.toList());
                    childrenBean.isChoose = !childrenBean.getChildren().isEmpty() && temp.size() == childrenBean.getChildren().size();
                    childrenBean.isFirst = true;
                });
                // A top-level item with no second-level items compares 0 with 0 and so counts as
                // chosen.
                itemBean.isChoose = itemBean.getChildren().stream().filter(itemInfo -> itemInfo.isChoose).collect(Collectors.toList()).size() == itemBean.getChildren().size();
            });
            // The working list starts as a copy of the confirmed list.
            resultList = new ArrayList<>(resultOKList);
        }

        // 设置布局
        View layMain = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        // The popup is rebuilt on every open, so its views and adapter always reflect the tree as
        // prepared above.
        ExpandableListView exlistview = layMain.findViewById(R.id.exlistview);
        //取消
        TextView btnCancel = layMain.findViewById(R.id.btn_cancel);
        //确定
        TextView btnOk = layMain.findViewById(R.id.btn_ok);

        // Copies the working list into a new confirmed list and joins its names with commas for
        // the label; an empty list clears the label. The dismiss listener then reseeds the working
        // list from this copy.
        btnOk.setOnClickListener(v -> {
            //复制列表
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);

            StringBuilder builder = new StringBuilder();
            if(resultOKList.isEmpty()){
                aq.id(R.id.tv_choose_fwxm).text("");
            }else {
                for (ChildrenInfo info : resultOKList) {
                    builder.append(info.name);
                    builder.append(",");
                }

                aq.id(R.id.tv_choose_fwxm).text(builder.subSequence(0, builder.length() - 1).toString());
            }

            resultList = new ArrayList<>();
            typePopupWindow.dismiss();
        });
        btnCancel.setOnClickListener(v -> typePopupWindow.dismiss());

        // This activity is passed as the listener, so taps at each level reach parentCallBack,
        // secondCallBack or thirdCallBack below.
        typeAdapter = new MyExpandableListAdapter2(mContext,this);
        typeAdapter.setData(serviceTypeList);
        exlistview.setAdapter(typeAdapter);
        // With nothing confirmed only the first group is opened; otherwise each group holding a
        // chosen second- or third-level item is opened.
        if(resultOKList.isEmpty()){
            exlistview.expandGroup(0);
        }else{
            // The lambdas below cannot assign a plain local boolean, so a holder object is used,
            // and it is reset after each group it opens.
            AtomicBoolean flag = new AtomicBoolean(false);
            for(int a = 0; a< serviceTypeList.size();a++){
                serviceTypeList.get(a).getChildren().forEach(childrenInfo -> {
                    if(childrenInfo.isChoose){
                        flag.set(true);
                    }
                    childrenInfo.getChildren().forEach(grandChildrenInfo -> {
                        if(grandChildrenInfo.isChoose){
                            flag.set(true);
                        }
                    });
                });
                if(flag.get()){
                    exlistview.expandGroup(a);
                    flag.set(false);
                }
            }
        }

        // 设置宽高
        typePopupWindow = new PopupWindow(layMain, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);

        // 设置PopupWindow可获取焦点
        typePopupWindow.setFocusable(true);
        // 设置PopupWindow是否能响应外部点击事件
        typePopupWindow.setOutsideTouchable(true);

        //设置背景
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);

        // The window is shown at the bottom at full width and 4/5 of the window height; for
        // example, a window 2000 pixels tall gives 1600 pixels.
        typePopupWindow.showAtLocation(layMain, Gravity.BOTTOM, 0, 0);

        // Dims the screen behind the popup; the dismiss listener restores full opacity.
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            // On any dismiss, the working list is reset to a copy of the confirmed list.
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Toggles a top-level item and copies that state to its whole subtree. Unchecking removes
     * every chosen third-level item from the working list; checking adds only items that were not
     * yet chosen, so none is added twice.
     */
    @Override
    public void parentCallBack(int position) {
        ChildrenInfo itemInfo = serviceTypeList.get(position);
        List<ChildrenInfo> children2 = itemInfo.getChildren();
        if(itemInfo.isChoose) {
            itemInfo.isChoose = false;
            for(ChildrenInfo childrenInfo : children2){
                if(childrenInfo.isChoose){
                    childrenInfo.isChoose = false;
                }
                for(ChildrenInfo grandChildrenInfo : childrenInfo.getChildren()){
                    if(grandChildrenInfo.isChoose){
                        grandChildrenInfo.isChoose = false;
                        resultList.remove(grandChildrenInfo);
                    }
                }
            }
        }else{
            itemInfo.isChoose = true;
            for(ChildrenInfo childrenInfo : children2){
                if(!childrenInfo.isChoose){
                    childrenInfo.isChoose = true;
                }
                for(ChildrenInfo grandChildrenInfo : childrenInfo.getChildren()){
                    if(!grandChildrenInfo.isChoose){
                        grandChildrenInfo.isChoose = true;
                        resultList.add(grandChildrenInfo);
                    }
                }
            }
        }

        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a second-level item and its third-level children. Unchecking also clears the parent;
     * checking sets the parent only when every sibling is now chosen, e.g. three of three chosen.
     */
    @Override
    public void secondCallBack(int position,int childPosition) {
        ChildrenInfo parentInfo = serviceTypeList.get(position);
        List<ChildrenInfo> parentList = parentInfo.getChildren();
        ChildrenInfo itemInfo = parentList.get(childPosition);
        List<ChildrenInfo> childrenList = itemInfo.getChildren();
        if(itemInfo.isChoose){
            if(parentInfo.isChoose){
                parentInfo.isChoose = false;
            }
            itemInfo.isChoose = false;
            for(ChildrenInfo childrenInfo : childrenList){
                if(childrenInfo.isChoose){
                    childrenInfo.isChoose = false;
                    resultList.remove(childrenInfo);
                }
            }
        }else{
            itemInfo.isChoose = true;
            for(ChildrenInfo childrenInfo : childrenList){
                if(!childrenInfo.isChoose){
                    childrenInfo.isChoose = true;
                    resultList.add(childrenInfo);
                }
            }
            List<ChildrenInfo> temp = parentList.stream().filter(_itemInfo -> _itemInfo.isChoose).collect(Collectors.toList());
            if(temp.size() == parentList.size()){
              parentInfo.isChoose = true;
            }
        }
        itemInfo.isFirst = true;
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * A third-level tap moves only that item into or out of resultList. The second- and top-level
     * flags are cleared on uncheck, and on check they are set only when all siblings at that level
     * are chosen. The adapter is refreshed after every tap, so changed flags show at once.
     */
    @Override
    public void thirdCallBack(int position,int childPosition, int grandChildPosition) {
        // Example: a second-level item with three children, two of them chosen; choosing the third
        // marks it chosen, and if every other second-level item under the same parent is chosen
        // the parent is marked too.
        ChildrenInfo parentInfo = serviceTypeList.get(position);
        List<ChildrenInfo> parentList = parentInfo.getChildren();
        ChildrenInfo childInfo = parentList.get(childPosition);
        List<ChildrenInfo> childList = childInfo.getChildren();
        ChildrenInfo itemInfo = childList.get(grandChildPosition);
        if(itemInfo.isChoose){
            if(parentInfo.isChoose){
                parentInfo.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if(childInfo.isChoose){
                childInfo.isChoose = false;
            }
            itemInfo.isChoose = false;
            resultList.remove(itemInfo);
        }else{
            itemInfo.isChoose = true;
            resultList.add(itemInfo);
            List<ChildrenInfo> temp = childList.stream().filter(_itemInfo -> _itemInfo.isChoose).collect(Collectors.toList());
            if(temp.size() == childList.size()){
                childInfo.isChoose = true;
                List<ChildrenInfo> parentTemp = parentList.stream().filter(_itemInfo -> _itemInfo.isChoose).collect(Collectors.toList());
                if(parentTemp.size() == parentList.size()){
                    parentInfo.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }



    /******地区数据处理******/
    private int areaTag = 0;

    /**
     * Does nothing until buildView has run. After that, each return to this screen copies the
     * shared tree into a new list and recounts chosen cities and hospitals with the same rules as
     * buildView.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(areaTag < 1){
            return;
        }

        areaInfoList = new ArrayList<>();
        // Only the list is new; it holds the same node objects, so the flags are still shared with
        // the application tree.
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);

        //计算选择了几个市，几个医院
        int city = 0;
        int hospital = 0;
        for(AreaInfo provinces : areaInfoList){
            if(provinces.getChildren() != null) {
                for (AreaInfo cities : provinces.getChildren()) {
                    if (cities.isChoose) {
                        city++;
                        if(cities.getChildren() != null) {
                            for (AreaInfo hospitals : cities.getChildren()) {
                                if (hospitals.isChoose) {
                                    hospital++;
                                }
                            }
                        }
                    }
                }
            }
        }

        aq.id(R.id.tv_choose_area).text(city == 0 ? "全国" : city+"个地区");
        aq.id(R.id.tv_choose_hospital).text(hospital == 0 ? "" : hospital+"家医院");
    }

    /**
     * Clears province and city flags on the shared area tree and removes every city's hospital
     * list, so the next screen that uses the tree starts without this agreement's area selection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(areaInfo -> {
                areaInfo.isChoose = false;
                areaInfo.getChildren().forEach(areaInfo1 -> {
                    areaInfo1.isChoose = false;
                    areaInfo1.children = null;
                });
            });
        }
    }
}
