/*
 * Screen for sending a partnership request between a requiring shop and a service shop, in one of
 * two modes chosen by the user's platform role. On start it loads the request record from the
 * server. It then lets the user pick service items from a three-level tree popup, hospital grades
 * from a list popup, areas on another screen, and a distribution company on another screen. Each
 * popup edits a working list that is copied into a confirmed list only on OK, and is reset
 * whenever the popup closes. A confirmation dialog then sends the confirmed choices to the submit
 * endpoint and closes the screen on success.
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
import android.view.WindowManager;
import android.widget.CheckBox;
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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyInfo;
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
 * 希望建立伙伴申请（签约申请）
 */
public class ApplyContractActivity extends BaseActivity implements View.OnClickListener,ExpandableListClickListener{


    /**
     * Created anew each time buildPopup runs; the three tree callbacks refresh it after changing
     * selection flags.
     */
    private MyExpandableListAdapter2 typeAdapter;
    /**
     * Replaced by the value from the launching intent in init, and sent with the load request.
     */
    private Integer requirementId = 0;
    private Integer shopId;
    /**
     * Request record from the server; set only when the load succeeds, and commit refuses to
     * submit while it is null.
     */
    private ApplyInfo info;
    /**
     * Starts as the ids from the loaded record and is replaced by the ids returned from the
     * requirement chooser (request 100); sent as requirementIds on submit.
     */
    private List<Integer> requirementIds;
    /**
     * Points at the application-wide service tree once the chooser is opened, so selection flags
     * set here change that shared tree in place.
     */
    private List<ChildrenInfo> serviceTypeList=new ArrayList<>();//服务项目
    /**
     * Working set of chosen leaf items while the service popup is open; the three tree callbacks
     * add and remove leaves here.
     */
    private List<ChildrenInfo> resultList=new ArrayList<>();//服务项目
    /**
     * Confirmed leaf items, copied from the working set on OK; submission is blocked while it is
     * empty, and it is sent as signupService.
     */
    private List<ChildrenInfo> resultOKList=new ArrayList<>();//服务项目
    private PopupWindow typePopupWindow;
    /**
     * Rebuilt from the application-wide area list on every resume; commit reads its selection
     * flags to build signupArea.
     */
    private List<AreaInfo> areaInfoList=new ArrayList<>();
    /**
     * Set from the company chooser result (request 200) and sent only when not empty.
     */
    private String distributionCompany;
    private PopupWindow popupDepartment;
    /**
     * Hospital grade options, fetched on the first open of the grade popup and reused afterwards.
     */
    private List<KVInfo> departmentList=new ArrayList<>();
    /**
     * Working grade selection while the grade popup is open; OK copies it into
     * departmentResultOKList.
     */
    private List<KVInfo> departmentResultList=new ArrayList<>();
    /**
     * Confirmed grades sent as signupHospitalGrade; when empty, commit sends a single default
     * entry with id 0 instead.
     */
    private List<KVInfo> departmentResultOKList=new ArrayList<>();
    private Dialog tipDialog;
    /**
     * Empty after a successful load and holds the server message after a failed one; when it is
     * not empty, the submit button shows that message instead of submitting.
     */
    private String errMsg;

    @Override
    public void init() {
        setContentView(R.layout.activity_apply_contract);
        // Role 1 gets the apply wording and tag 1, and every other role gets the invite wording
        // and tag 2; onClick passes this tag to showTip(int) to pick the dialog text.
        if(MyApplication.getInstance().getUserInfo().platformRole==1){
            this.setTitleValue("准入申请");
            aq.id(R.id.btn_release).text("确认提交准入申请").tag(1).clicked(this);
        }else{
            this.setTitleValue("准入邀请");
            aq.id(R.id.btn_release).text("确认发起准入邀请").tag(2).clicked(this);
        }
        // The launching intent must carry an IntentInfo under "info"; its shopId and requirementId
        // become the load parameters.
        IntentInfo intentInfo = (IntentInfo) getIntentFrom("info");
        shopId = intentInfo.shopId;
        requirementId = intentInfo.requirementId;
        // The load is asynchronous, so the views are filled by buildData when the callback runs.
        getData();
        aq.id(R.id.tv_download).clicked(this);
        aq.id(R.id.la_choose_name).clicked(this);
        aq.id(R.id.tv_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.tv_choose_department).clicked(this);
        aq.id(R.id.tv_name_1).clicked(this);
        aq.id(R.id.tv_name_2).clicked(this);
        aq.id(R.id.et_spmc).clicked(this);
    }

    private void getData() {
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("shopId",shopId);
        params.put("requirementId",requirementId);
        AjaxCallback<JSONObject> aCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null body means the request itself failed and a generic network message is
                // shown; a body that cannot be parsed returns silently, with the progress dialog
                // already dismissed.
                if (object != null) {
                    BaseJSonResult<ApplyInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(object));
                    if (result == null)
                        return;
                    // Success requires both the result code and the succeed flag; anything else
                    // keeps the server message in errMsg and shows it in a tip dialog.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        errMsg="";
                        info = result.getData();
                        requirementIds = info.requirementIds;
                        buildData();
                    } else {
                        errMsg=result.getInfo();
                        showTip(errMsg);
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,Api.agreement_apply,params,aCallback);
    }

    private void buildData() {
        aq.id(R.id.tv_name_1).text(info.requirementShopName);
        aq.id(R.id.tv_name_2).text(info.serviceShopName);
        aq.id(R.id.tv_product_name).text(info.productName);
        // The quantity is concatenated with an empty string so it can be set as label text.
        aq.id(R.id.tv_total_choose).text(info.productQuantity+"");

    }

    /**
     * 签约选择提示
     * @param msg
     */
    public void showTip(String msg) {
        //自定义内容的dialog
        final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        // The dialog is shown first and then resized to 70% of the window width, for example 756
        // px on a 1080 px window, with its height wrapping the content.
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_commit.setText("发布需求");
        tv_msg.setText(msg);
        // The confirm button closes the tip and opens the release-requirement screen, which offers
        // a way forward when loading the request failed.
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_download){
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class,1);
        }else if(view.getId()==R.id.la_choose_name){
            Bundle bundle=new Bundle();
            bundle.putInt("id",info.requirementShopId);
            // Request code 100 routes the chooser's returned list to onActivityResult, which
            // replaces requirementIds and the product labels.
            bundle.putIntegerArrayList("list",(ArrayList<Integer>) requirementIds);
            IntentManager.getInstance().setIntentTo(mContext, RequireContractChooseActivity.class,bundle,100);
        }else if(view.getId()==R.id.tv_choose_fwxm){//服务项目
            // Clearing every flag at all three levels wipes any leftover marks, and buildPopup
            // then marks again only the items in the confirmed list.
            serviceTypeList=MyApplication.getInstance().serviceTypeList;
            //对所有项目清空
            serviceTypeList.forEach(parentInfo -> {parentInfo.isChoose=false;
                parentInfo.getChildren().forEach(child1 -> {child1.isChoose=false;
                    child1.getChildren().forEach(child2 -> child2.isChoose=false);
                });
            });
            buildPopup();
        }else if(view.getId()==R.id.la_choose_area){//地区选择
            // The area chooser returns its result through the application-wide area list, which
            // onResume reads again when this screen comes back.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class,areaInfoList);
        }else if(view.getId()==R.id.tv_name_1){//企业名称展示
            IntentInfo info=new IntentInfo(this.info.requirementShopId,this.info.requirementShopId);
            IntentManager.getInstance().setIntentToShop(mContext, info);
        }else if(view.getId()==R.id.tv_name_2){
            IntentManager.getInstance().setIntentToShop(mContext, this.info.serviceShopId);
        }else if(view.getId()==R.id.et_spmc){//分销公司名称
            IntentManager.getInstance().setIntentTo(mContext, CompanyListActivity.class,distributionCompany,200);
        }else if(view.getId()==R.id.tv_choose_department){//拥有科室选择
            // The first open fetches the grades, and getDepartment opens the popup itself on
            // success; later opens reuse the cached list.
            if(departmentList.isEmpty()) {
                getDepartment();
            }else {
                buildDepartmentPopup();
            }
        }else if(view.getId()==R.id.btn_release){
            // A failed load takes precedence: the stored server message is shown again and nothing
            // is submitted.
            if(StringUtils.isNotEmpty(errMsg)){
                showTip(errMsg);
            }else{
                if(resultOKList.isEmpty()){
                    showMsg("请选择签约服务");
                    return;
                }
                // The view tag set in init (1 or 2) chooses the apply or invite wording of the
                // confirmation dialog.
                showTip((Integer) view.getTag());
            }
        }
    }

    /**
     * 提示
     * @param type
     */
    private void showTip(int type) {
        // Any earlier confirmation dialog is closed first, so only one is on screen and the field
        // always refers to the one shown.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

        View view= LayoutInflater.from(this).inflate(R.layout.tip_new_layout,null);

        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        ImageView tv_img=(ImageView)view.findViewById(R.id.tv_img);
        TextView tv_msgTitle=(TextView)view.findViewById(R.id.tv_msg_title);
        TextView tv_msg=(TextView)view.findViewById(R.id.tv_msg);
        TextView btn_commit= (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel= (TextView) view.findViewById(R.id.btn_cancel);
        view.findViewById(R.id.img_close).setOnClickListener(v -> tipDialog.dismiss());

        tv_img.setImageResource(R.mipmap.tip_jszr);

        // Type 1 uses the apply wording and any other value uses the invite wording; only the
        // title, message and confirm label differ.
        if(type==1) {
            tv_msgTitle.setText("确定发起准入申请吗？");
            tv_msg.setText("申请准入后\n您的资质认证信息将向对方公开");
            btn_commit.setText("确定申请");
        }else {
            tv_msgTitle.setText("确定邀请准入吗？");
            tv_msg.setText("对方接受邀请后\n您可以查看他的资质认证信息");
            btn_commit.setText("确定邀请");
        }
        btn_cancel.setText("我再想想");
        btn_cancel.setOnClickListener(v -> tipDialog.dismiss());
        // The dialog is closed before commit starts, so the progress dialog shown by commit is not
        // hidden behind it.
        btn_commit.setOnClickListener(v -> {
            tipDialog.dismiss();
            commit();
        });

        // The dialog is shown before it is sized, using the same 70% width and wrapped height as
        // the string tip.
        tipDialog= DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void commit() {
        if(info==null){
            showMsg(getString(R.string.msg_http));
            return;
        }
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("requirementIds",requirementIds);
        params.put("requirementShopId",info.requirementShopId);
        params.put("serviceShopId",info.serviceShopId);
        if(StringUtils.isNotEmpty(distributionCompany)){
            params.put("distributionCompany",distributionCompany);
        }

        // Fallback for signupHospitalGrade when no grade is confirmed: a single entry with id 0.
        List<KVInfo> defaultGradeList=new ArrayList<>();
        defaultGradeList.add(new KVInfo(0,"不限"));

        // Keeps only top-level areas with at least one chosen child and nests the chosen children
        // and their chosen sub-items. Example: area A with child X chosen (sub-items h1 chosen, h2
        // not) and child Y not chosen gives [A{child:[X{child:[h1]}]}]; an area with no chosen
        // child is dropped.
        List<KVInfo> signupAreaList=areaInfoList.stream().filter(areaInfo -> areaInfo.getChildren().stream().anyMatch(city -> city.isChoose)).map(areaInfo -> {
            KVInfo parent=new KVInfo(areaInfo.id,areaInfo.name);
            List<KVInfo>  list=areaInfo.getChildren().stream().filter(city -> city.isChoose).map(childrenBean -> {
                KVInfo info=new KVInfo(childrenBean.id,childrenBean.name);
                // A child whose sub-items are null gets no nested list at all, rather than an
                // empty one.
                if(childrenBean.getChildren()!=null) {
                    List<KVInfo> areaList = childrenBean.getChildren().stream().filter(bean -> bean.isChoose).map(bean -> {
                        KVInfo child = new KVInfo(bean.id, bean.name);
                        return child;
                    }).collect(Collectors.toList());
                    info.child = areaList;
                }
                return info;
            }).collect(Collectors.toList());

            parent.child=list;
            return parent;
        }).collect(Collectors.toList());
        // With no area chosen, a single entry with id 0 is sent in place of an empty list.
        if(signupAreaList.isEmpty()){//不限
            KVInfo info=new KVInfo(0,"全国");
            List<KVInfo> list=new ArrayList<>();
            list.add(info);
            params.put("signupArea",list);
        }else {
            params.put("signupArea",signupAreaList);
        }
        //签约医院等级
        if(!departmentResultOKList.isEmpty()){
            params.put("signupHospitalGrade",departmentResultOKList);
        }else{
            params.put("signupHospitalGrade",defaultGradeList);
        }
        //签约服务
        params.put("signupService",resultOKList);
        AjaxCallback<JSONObject> aCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null)
                        return;
                    // On success the screen finishes after the toast; on a server failure it stays
                    // open with the entered choices kept.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("申请成功");
                        ApplyContractActivity.this.finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,Api.agreement_submit,params,aCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, leaving the current values as
        // they were.
        if (resultCode == Activity.RESULT_OK && data!=null) {
            if(requestCode==100){
                List<RequireInterestInfo> viewList = (List<RequireInterestInfo>) data.getSerializableExtra("list");
                // The chosen requirements replace requirementIds; the product label takes the
                // first item's name and the count label the list size, for example "3" for three
                // items.
                requirementIds=viewList.stream().map(viewInterestInfo -> viewInterestInfo.requirementId).collect(Collectors.toList());
                aq.id(R.id.tv_product_name).text(viewList.get(0).productName);
                aq.id(R.id.tv_total_choose).text(viewList.size()+"");
            }else if(requestCode==200){
                // The chosen company name is kept for submission and also shown in the entry
                // field.
                distributionCompany=data.getStringExtra("string");
                aq.id(R.id.et_spmc).text(distributionCompany);
            }

        }
    }

    /**
     * 获取医院等级
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String,Object> params=new HashMap<>();
        AjaxCallback<JSONObject> aCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parsed as a list of key/value entries through a TypeToken, because the data
                    // is a JSON array rather than a single object.
                    BaseJSonResult<List<KVInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>(){}, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Cached, so the next tap on the grade field opens the popup without a new
                        // request.
                        departmentList=result.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(result.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,Api.hospital_grade,params,aCallback);
    }

    private void buildDepartmentPopup() {
        // All flags are cleared and then set again by id against the confirmed list, so the popup
        // opens showing exactly the confirmed grades.
        departmentList.forEach(kvInfo -> kvInfo.isChoose=false);
        if(!departmentResultOKList.isEmpty()){
            departmentList.forEach(kvInfo -> {
                if(departmentResultOKList.stream().filter(kvInfo1 -> kvInfo1.id.equals(kvInfo.id)).collect(Collectors.toList()).size()>0){
                    kvInfo.isChoose=true;
                }
            });
            // The working list is seeded from the confirmed one, so closing with OK and no changes
            // keeps the same choice.
            departmentResultList.addAll(departmentResultOKList);
        }
        View dragFeebackView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) dragFeebackView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) dragFeebackView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dragFeebackView.findViewById(R.id.btn_ok);
        // OK replaces the confirmed list with a copy of the working one and updates the label: the
        // no-limit text when it is empty, otherwise the names joined by commas, for example "A,B,"
        // trimmed to "A,B".
        btn_ok.setOnClickListener(v -> {
            departmentResultOKList=new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if(departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            }else {
                StringBuilder departmentStr = new StringBuilder();
                for (KVInfo info : departmentResultOKList) {
                    departmentStr.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(departmentStr.subSequence(0, departmentStr.length() - 1));
            }
            // The working list is cleared before dismissal; the dismiss listener clears it again
            // for the cancel and outside-touch paths.
            departmentResultList=new ArrayList<>();
            popupDepartment.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupDepartment.dismiss());

        // The checkbox and a tap on the row both toggle through chooseDepartmentList and then
        // refresh the list, so either gesture gives the same result.
        BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext,departmentList,R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo bean) {
                holder.setText(R.id.id_group_text,bean.name);
                CheckBox cb_check=(CheckBox)holder.getView(R.id.id_group_checkbox);
                cb_check.setChecked(bean.isChoose);
                cb_check.setOnClickListener(v -> {
                    chooseDepartmentList(bean);
                    notityAdapter(departmentList);
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {chooseDepartmentList(departmentList.get(position));
            adapter.notityAdapter(departmentList);});

        popupDepartment = build32Popup(dragFeebackView);
        //添加弹出窗口关闭事件
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList=new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles one grade: unchecking rebuilds the working list without entries of that id, and
     * checking appends the object.
     */
    private void chooseDepartmentList(KVInfo kvInfo) {
        if (kvInfo.isChoose) {
            kvInfo.isChoose = false;
            departmentResultList=departmentResultList.stream().filter(info1 -> !info1.id.equals(kvInfo.id)).collect(Collectors.toList());
        } else {
            kvInfo.isChoose = true;
            departmentResultList.add(kvInfo);
        }
    }

    /**
     * 弹出popup服务项目
     */
    private void buildPopup() {
        // With nothing confirmed, the flags keep the state set by onClick and the working list is
        // left as it is.
        if(!resultOKList.isEmpty()){
            serviceTypeList.forEach(parent -> {
                parent.getChildren().forEach(child1 -> {
                    // A leaf is re-marked when its id matches a confirmed item. peek sets the flag
                    // as a side effect of collect. A second-level item counts as chosen only when
                    // all its leaves match, and a parent only when all its second-level items are
                    // chosen. A second-level item with no leaves stays unchosen.
                    child1.isChoose=!child1.getChildren().isEmpty()&&child1.getChildren().stream()
                            .filter(child2ChildrenInfo -> resultOKList.stream().filter(defaultDeviceInfo -> defaultDeviceInfo.id.equals(child2ChildrenInfo.id)).collect(Collectors.toList()).size() > 0)
                            .peek(child2ChildrenInfo -> child2ChildrenInfo.isChoose = true)
                            .collect(Collectors.toList()).size() == child1.getChildren().size();
                    child1.isFirst=true;
                });
                // A top-level item counts as chosen when all its second-level items are; one with
                // no second-level items counts as chosen, since 0 equals 0.
                parent.isChoose=parent.getChildren().stream().filter(child1ChildrenInfo -> child1ChildrenInfo.isChoose).collect(Collectors.toList()).size()==parent.getChildren().size();
            });
            // The working selection starts from a copy of the confirmed one.
            resultList=new ArrayList<>(resultOKList);
        }
        View dragFeebackView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandableListView = (ExpandableListView) dragFeebackView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) dragFeebackView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dragFeebackView.findViewById(R.id.btn_ok);
        // OK replaces the confirmed list with a copy of the working one and shows the chosen names
        // joined by commas with the trailing comma removed, or an empty label when nothing is
        // chosen.
        btn_ok.setOnClickListener(v -> {
            resultOKList=new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder deviceStr = new StringBuilder();
            if(resultOKList.isEmpty()){
                aq.id(R.id.tv_choose_fwxm).text("");
            }else {
                for (ChildrenInfo bean : resultOKList) {//手动遍历集合
                    deviceStr.append(bean.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(deviceStr.subSequence(0, deviceStr.length() - 1).toString());
            }
            resultList=new ArrayList<>();
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());

        // The activity is passed as the click listener, so taps in the tree reach parentCallBack,
        // secondCallBack and thirdCallBack.
        typeAdapter = new MyExpandableListAdapter2(mContext,ApplyContractActivity.this);
        typeAdapter.setData(serviceTypeList);
        expandableListView.setAdapter(typeAdapter);
        // With nothing confirmed, only the first group is expanded, which expects at least one
        // group in the tree.
        if(resultOKList.isEmpty()) {
            expandableListView.expandGroup(0);
        }else{
            // Otherwise each group that holds any chosen second- or third-level item is expanded;
            // the flag is reset after each expanded group so that groups are judged one at a time.
            AtomicBoolean isChoose= new AtomicBoolean(false);
            for(int i = 0; i< serviceTypeList.size(); i++){
                serviceTypeList.get(i).getChildren().forEach(child1ChildrenInfo -> {
                    if(child1ChildrenInfo.isChoose){
                        isChoose.set(true);
                    }
                    child1ChildrenInfo.getChildren().forEach(child2ChildrenInfo -> {
                        if(child2ChildrenInfo.isChoose){
                            isChoose.set(true);
                        }
                    });
                });
                if(isChoose.get()){
                    expandableListView.expandGroup(i);
                    isChoose.set(false);
                }
            }
        }

        // Full width and 4/5 of the window height, for example 1600 px on a 2000 px window, shown
        // from the bottom.
        typePopupWindow = new PopupWindow(dragFeebackView,WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this)*4/5);
        // Being focusable and touchable outside, with a background set, lets outside taps and the
        // back key close the popup, which runs the dismiss listener below.
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置popWindow弹出窗体动画效果
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        //从底部弹出
        typePopupWindow.showAtLocation(dragFeebackView, Gravity.BOTTOM, 0, 0);
        // Dims the screen behind the popup; the dismiss listener restores full brightness.
        backgroundAlpha(0.5f);

        //添加弹出窗口关闭事件
        typePopupWindow.setOnDismissListener(() -> {
            // Closing the popup by any route resets the working selection to a copy of the
            // confirmed list.
            resultList=new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a whole top-level item: all second-level items and leaves follow its new state. A
     * leaf is added to or removed from the working list only when its flag actually changes, so
     * this path adds no duplicates.
     */
    @Override
    public void parentCallBack(int parentPosition) {//父级点击事件，全选或取消全选
        ChildrenInfo parent= serviceTypeList.get(parentPosition);
        List<ChildrenInfo> secondList=parent.getChildren();
        if(parent.isChoose) {
            parent.isChoose = false;
            for (ChildrenInfo secondChildrenInfo : secondList) {
                if (secondChildrenInfo.isChoose) {
                    secondChildrenInfo.isChoose = false;
                }
                for (ChildrenInfo thirdChildrenInfo : secondChildrenInfo.getChildren()) {
                    if (thirdChildrenInfo.isChoose) {
                        thirdChildrenInfo.isChoose = false;
                        resultList.remove(thirdChildrenInfo);
                    }
                }
            }
        }else{
            parent.isChoose=true;
            for (ChildrenInfo secondChildrenInfo : secondList) {
                if (!secondChildrenInfo.isChoose) {
                    secondChildrenInfo.isChoose = true;
                }
                for (ChildrenInfo thirdChildrenInfo : secondChildrenInfo.getChildren()) {
                    if (!thirdChildrenInfo.isChoose) {
                        thirdChildrenInfo.isChoose = true;
                        resultList.add(thirdChildrenInfo);
                    }
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int parentPosition, int childPosition) {
        ChildrenInfo parent= serviceTypeList.get(parentPosition);
        List<ChildrenInfo> secondList=parent.getChildren();
        ChildrenInfo secondChildrenInfo=secondList.get(childPosition);
        List<ChildrenInfo> thirdList=secondChildrenInfo.getChildren();
        if(secondChildrenInfo.isChoose){
            if(parent.isChoose) {
                parent.isChoose=false;
            }
            secondChildrenInfo.isChoose=false;
            for (ChildrenInfo thirdChildrenInfo : thirdList) {
                if (thirdChildrenInfo.isChoose) {
                    thirdChildrenInfo.isChoose = false;
                    resultList.remove(thirdChildrenInfo);
                }
            }
        }else {
            secondChildrenInfo.isChoose=true;
            for (ChildrenInfo thirdChildrenInfo : thirdList) {
                if (!thirdChildrenInfo.isChoose) {
                    thirdChildrenInfo.isChoose = true;
                    resultList.add(thirdChildrenInfo);
                }
            }
            if(secondList.stream().filter(secondChildrenInfo1 -> secondChildrenInfo1.isChoose).collect(Collectors.toList()).size()==secondList.size()){
                parent.isChoose=true;
            }
        }
        // The item is marked on every toggle before the tree is refreshed.
        secondChildrenInfo.isFirst=true;
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int parentPosition, int childPosition, int thirdPosition) {
        ChildrenInfo parent= serviceTypeList.get(parentPosition);
        List<ChildrenInfo> secondList=parent.getChildren();
        ChildrenInfo secondChildrenInfo=secondList.get(childPosition);
        List<ChildrenInfo> thirdList=secondChildrenInfo.getChildren();
        ChildrenInfo thirdChildrenInfo=thirdList.get(thirdPosition);
        if(thirdChildrenInfo.isChoose){
            if(parent.isChoose) {
                parent.isChoose=false;
                typeAdapter.notifyDataSetChanged();
            }
            if(secondChildrenInfo.isChoose) {
                secondChildrenInfo.isChoose=false;
            }
            thirdChildrenInfo.isChoose=false;
            resultList.remove(thirdChildrenInfo);
        }else {
            thirdChildrenInfo.isChoose = true;
            resultList.add(thirdChildrenInfo);
            if(thirdList.stream().filter(thirdChildrenInfo1 -> thirdChildrenInfo1.isChoose).collect(Collectors.toList()).size()==thirdList.size()){
                secondChildrenInfo.isChoose = true;
                if(secondList.stream().filter(secondChildrenInfo1 -> secondChildrenInfo1.isChoose).collect(Collectors.toList()).size()==secondList.size()){
                    parent.isChoose=true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Copied from the shared list on every resume, so selections made on the area chooser show
        // up when the user returns.
        areaInfoList=new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        // Counts chosen second-level areas and, under those only, chosen third-level entries; for
        // example, two chosen cities, one with three chosen entries, give an area count of 2 and
        // an entry count of 3.
        int areaCount=0;
        int hospitalCount=0;
        for(AreaInfo areaInfo:areaInfoList){
            if(areaInfo.getChildren()!=null){
                for(AreaInfo childrenInfo:areaInfo.getChildren()){
                    if(childrenInfo.isChoose){
                        areaCount++;
                        if(childrenInfo.getChildren()!=null) {
                            for (AreaInfo secondChildrenInfo : childrenInfo.getChildren()) {
                                if(secondChildrenInfo.isChoose){
                                    hospitalCount++;
                                }
                            }
                        }
                    }
                }
            }
        }

        // A zero area count shows the nationwide label and a zero entry count leaves the hospital
        // label empty, matching the id-0 fallback that commit sends.
        aq.id(R.id.tv_choose_area).text(areaCount==0?"全国":areaCount+"个地区");
        aq.id(R.id.tv_choose_hospital).text(hospitalCount==0?"":hospitalCount+"家医院");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared area selection and drops each second-level item's children, so the
        // next screen that uses the list starts with nothing chosen.
        if(MyApplication.getInstance().areaInfoList!=null) {
            MyApplication.getInstance().areaInfoList.forEach(areaInfo -> {
                areaInfo.isChoose=false;
                areaInfo.getChildren().forEach(childrenInfo -> {childrenInfo.isChoose=false;
                    childrenInfo.children=null;
                });
            });
        }
    }
}
