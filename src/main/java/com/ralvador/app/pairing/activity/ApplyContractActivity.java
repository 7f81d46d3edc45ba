/*
 * Lets the user submit an access application, or send an access invitation, between a requirement
 * shop and a service shop. init reads the shop and requirement ids from the intent, and getData
 * asks the server for the agreement details. Several click handlers and commit then read the
 * returned ApplyInfo. Requirements and a distribution company are picked in other screens whose
 * results arrive in onActivityResult; areas come from an app-wide tree read back in onResume.
 * Hospital grades and service types are picked in popups that each keep a working list and a
 * committed list. The release button checks errMsg and the committed services, shows a
 * confirmation, and commit sends everything.
 */
package com.ralvador.app.pairing.activity;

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
import android.widget.ImageView;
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
import com.ralvador.app.pairing.bean.ApplyInfo;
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
 * Acts as the click listener for its own views and as the ExpandableListClickListener that
 * MyExpandableListAdapter2 calls when a first-, second- or third-level service entry is tapped, so
 * all tick logic for the service tree lives here.
 */
public class ApplyContractActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    private ApplyInfo info;
    private PopupWindow typePopupWindow;
    private MyExpandableListAdapter2 typeAdapter;
    /**
     * Starts empty and is pointed at the app-wide service tree when the service chooser opens, so
     * the isChoose flags changed here belong to the shared objects.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    private List<ChildrenInfo> resultList = new ArrayList<>();//服务类型的点击集合,弹窗临时缓存选中数据
    private List<ChildrenInfo> resultOKList = new ArrayList<>();//服务类型的点击集合
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private Integer shopId;//需求店id  *
    /**
     * Defaults to 0 but is overwritten from the incoming IntentInfo before the first request.
     */
    private Integer requirementId = 0;//需求id
    /**
     * Filled from the apply response and replaced by the ids returned from the requirement
     * chooser; sent unchanged on submit.
     */
    private List<Integer> requirementIds;//需求ids
    /**
     * Set only from the company list result, and left out of the submit parameters while empty.
     */
    private String distributionCompany;//配送公司
    /**
     * Null until the apply request answers, empty after a successful answer and the server message
     * after a failed one; a non-empty value blocks submission and shows the tip again.
     */
    private String errMsg;

    /**
     * Hospital grades as last fetched; each fetch replaces the list with new objects.
     */
    private List<KVInfo> departmentList = new ArrayList<>();//集合
    private PopupWindow popupDepartment;
    /**
     * Working grade selection while the popup is open; reset to a new empty list on every
     * dismissal.
     */
    private List<KVInfo> departmentResultList = new ArrayList<>();//集合
    /**
     * Committed grade selection, sent as signupHospitalGrade; when empty, the default 不限 entry is
     * sent instead.
     */
    private List<KVInfo> departmentResultOKList = new ArrayList<>();//集合
    /**
     * Only the confirmation dialog is kept in a field, so opening it again can dismiss the earlier
     * one.
     */
    private Dialog tipDialog;

    @Override
    public void init() {
        setContentView(R.layout.activity_apply_contract);
        // Role 1 gets the application wording and tag 1, and every other role gets the invitation
        // wording and tag 2; the tag later picks the confirmation text.
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            setTitleValue("准入申请");
            aq.id(R.id.btn_release).text("确认提交准入申请").tag(1).clicked(this);
        } else {
            setTitleValue("准入邀请");
            aq.id(R.id.btn_release).text("确认发起准入邀请").tag(2).clicked(this);
        }

        // This local IntentInfo shadows the field named info, and only its two ids are kept; the
        // ApplyInfo field stays null until getData succeeds.
        IntentInfo info = (IntentInfo) getIntentFrom("info");
        shopId = info.shopId;
        requirementId = info.requirementId;
        // The request starts before the listeners below are set, but its answer arrives in a
        // callback, so the views are filled after init returns.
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

    /**
     * Requests the agreement details for this shop and requirement. On success it clears errMsg,
     * stores the ApplyInfo and its requirement ids, and fills the views. On a server failure it
     * keeps the message in errMsg and shows the publish-requirement tip, and with no JSON it shows
     * the network message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject returnJson,
                                 AjaxStatus status) {
                // Dismissed first, so every branch below, including the early return, closes the
                // progress dialog.
                dismissProgressDialog();
                if (returnJson != null) {
                    BaseJSonResult<ApplyInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            ApplyInfo.class, StringUtils.toString(returnJson));
                    // A null parse result returns without any message, leaving errMsg and info as
                    // they were.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        errMsg = "";
                        info = result.getData();
                        requirementIds = info.requirementIds;
                        buildData();
                    } else {
                        errMsg = result.getInfo();
                        showTip(errMsg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/apply", params, cb);

    }

    /**
     * Only names and product fields are shown from the response; the ids stay in info for the
     * click handlers and commit.
     */
    private void buildData() {
        aq.id(R.id.tv_name_1).text(info.requirementShopName);
        aq.id(R.id.tv_name_2).text(info.serviceShopName);

        aq.id(R.id.tv_product_name).text(info.productName);
        // The quantity is concatenated with an empty string so the number is set as text.
        aq.id(R.id.tv_total_choose).text(info.productQuantity + "");
    }

    /**
     * Shows a failure message with a button that opens ReleaseRequireActivity and a cancel button.
     * The dialog is held only in a local, so only its own buttons dismiss it.
     */
    public void showTip(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog tipsDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipsDialog.getWindow().getAttributes();
        // Width is 70% of the window; on a 1080-pixel window, 1080 * 7 / 10 = 756.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipsDialog.getWindow().setAttributes(params);
        tipsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_commit.setText("发布需求");
        tv_msg.setText(msg);
        btn_commit.setOnClickListener(v -> {
            tipsDialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btn_cancel.setOnClickListener(v -> tipsDialog.dismiss());
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one view registered in init; btn_release is registered there as
        // well, with its tag.
        if (v.getId() == R.id.tv_download) {
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, 1);
        } else if (v.getId() == R.id.la_choose_name) {
            Bundle bun = new Bundle();
            // Passes the requirement shop id and the current requirement ids to the chooser, whose
            // answer returns under request code 100.
            bun.putInt("id", info.requirementShopId);
            bun.putIntegerArrayList("list", (ArrayList<Integer>) requirementIds);
            IntentManager.getInstance().setIntentTo(mContext, RequireContractChooseActivity.class, bun, 100);
        } else if (v.getId() == R.id.tv_choose_fwxm) {
            // The app-wide tree is used directly and all three levels are unticked before the
            // popup, so buildPopup restores ticks only from resultOKList.
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            serviceTypeList.forEach(l1 -> {
                l1.isChoose = false;
                l1.children.forEach(l2 -> {
                    l2.isChoose = false;
                    l2.children.forEach(l3 -> l3.isChoose = false);
                });
            });
            buildPopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // No request code is passed here; this screen reads the area ticks back from the
            // app-wide list in onResume.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.tv_choose_department) {
            // The grade list is fetched again on every tap, and the popup opens only after that
            // request succeeds.
            getDepartment();
        } else if (v.getId() == R.id.tv_name_1) {
            IntentInfo intentInfo = new IntentInfo(info.requirementShopId, info.requirementShopId);
            IntentManager.getInstance().setIntentToShop(mContext, intentInfo);
        } else if (v.getId() == R.id.tv_name_2) {
            IntentManager.getInstance().setIntentToShop(mContext, info.serviceShopId);
        } else if (v.getId() == R.id.et_spmc) {
            // The current company is passed in, and the pick returns under request code 200.
            IntentManager.getInstance().setIntentTo(mContext, CompanyListActivity.class, distributionCompany, 200);
        } else if (v.getId() == R.id.btn_release) {
            // A failed apply request blocks submission, and its message tip is shown again.
            if (StringUtils.isNotEmpty(errMsg)) {
                showTip(errMsg);
                return;
            }
            if (resultOKList.isEmpty()) {
                showMsg("请选择签约服务");
                return;
            }
            // The tag set in init, 1 or 2, picks the application or invitation wording.
            showTip((int) v.getTag());
        }
    }

    //确认提交弹窗
    private void showTip(int parms) {
        // Any earlier confirmation dialog is dismissed before a new one is built and stored in
        // tipDialog.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.tip_new_layout, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView tv_img = view.findViewById(R.id.tv_img);
        TextView tv_msg_title = view.findViewById(R.id.tv_msg_title);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        // The close, cancel and confirm listeners all go through tipDialog, which is assigned
        // further down; they run only after show, so the field is set by then.
        view.findViewById(R.id.img_close).setOnClickListener(v -> tipDialog.dismiss());
        tv_img.setImageResource(R.mipmap.tip_jszr);
        if (parms == 1) {
            tv_msg_title.setText("确定申请准入吗？");
            tv_msg.setText("申请准入后\n您的资质认证信息将向对方公开");
            btn_commit.setText("确定申请");
        } else {
            tv_msg_title.setText("确定发起准入邀请吗？");
            tv_msg.setText("对方接受邀请后\n您可以查看他的资质认证信息");
            btn_commit.setText("确定邀请");

        }
        btn_cancel.setText("我再想想");
        btn_cancel.setOnClickListener(v -> tipDialog.dismiss());
        btn_commit.setOnClickListener(v -> {
            // Dismissed before commit, so the confirmation is gone while the request's progress
            // dialog shows.
            tipDialog.dismiss();
            commit();
        });

        tipDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Builds the submit request from the fetched ids and every committed choice. Areas, hospital
     * grades and services go in as nested lists, and an empty area or grade choice is replaced by
     * a single id-0 entry. On success it shows a note and closes the screen; failures show a
     * message and leave the screen open for another try.
     */
    private void commit() {
        // Guards a submit when the apply request never succeeded, since the ids below come from
        // info.
        if (info == null) {
            showMsg(getString(R.string.msg_http));
            return;
        }
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("requirementIds", requirementIds);
        params.put("requirementShopId", info.requirementShopId);
        params.put("serviceShopId", info.serviceShopId);
        if (StringUtils.isNotEmpty(distributionCompany))
            params.put("distributionCompany", distributionCompany);

        List<KVInfo> defaultGrade = new ArrayList<>();
        KVInfo KVInfo = new KVInfo(0, "不限");
        defaultGrade.add(KVInfo);
        // Keeps only first-level areas with at least one ticked second-level child, and copies the
        // ticks into KVInfo nodes two levels down. Example: a province with 3 cities, 1 ticked,
        // whose 5 hospitals have 2 ticked, gives one province node holding one city node with two
        // hospital children.
        List<KVInfo> KVInfos = areaInfoList.stream().filter(l -> l.children.stream().anyMatch(s1 -> s1.isChoose)).map(s -> {
            KVInfo kvInfo1 = new KVInfo(s.id, s.name);
            kvInfo1.child = s.children.stream().filter(s1 -> s1.isChoose).map(s2 -> {
                KVInfo kvInfo2 = new KVInfo(s2.id, s2.name);
                // onDestroy sets third-level lists to null on the shared tree, so this check is
                // needed; in that case the city node gets no child list from here.
                if (s2.children != null) {
                    kvInfo2.child = s2.children.stream().filter(s3 -> s3.isChoose).map(s4 -> new KVInfo(s4.id, s4.name)).collect(Collectors.toList());
                }
                return kvInfo2;
            }).collect(Collectors.toList());
            return kvInfo1;
        }).collect(Collectors.toList());
        // No ticked area means the whole country: one node with id 0 and name 全国, matching the 全国
        // label shown in onResume.
        if (KVInfos.isEmpty()) {
            KVInfo kvInfo1 = new KVInfo(0, "全国");
            List<KVInfo> KVInfos1 = new ArrayList<>();
            KVInfos1.add(kvInfo1);
            params.put("signupArea", KVInfos1);
        } else {
            params.put("signupArea", KVInfos);
        }

        // No committed grade sends the single 不限 entry built above.
        if (!departmentResultOKList.isEmpty()) {
            params.put("signupHospitalGrade", departmentResultOKList);
        } else {
            params.put("signupHospitalGrade", defaultGrade);
        }
        // onClick checks that resultOKList is non-empty before it shows the confirmation that
        // calls this method.
        params.put("signupService", resultOKList);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject returnJson,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (returnJson != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(returnJson));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        showMsg("申请成功");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/submit", params, cb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and data are read: code 100 comes from the requirement
        // chooser and code 200 from the company list.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The returned list replaces requirementIds, and its first entry names the
                // product, so the chooser must return at least one entry. Example: 3 entries show
                // the first product name and a count of 3.
                List<RequireInterestInfo> requireInterestInfos = (List<RequireInterestInfo>) data.getSerializableExtra("list");
                requirementIds = requireInterestInfos.stream().map(s -> s.requirementId).collect(Collectors.toList());
                aq.id(R.id.tv_product_name).text(requireInterestInfos.get(0).productName);
                aq.id(R.id.tv_total_choose).text(requireInterestInfos.size() + "");
            } else if (requestCode == 200) {
                // The picked company is kept for commit and shown in the field.
                distributionCompany = data.getStringExtra("string");
                aq.id(R.id.et_spmc).text(distributionCompany);
            }
        }

    }

    /**
     * Fetches hospital grades with no parameters. Success replaces departmentList and opens the
     * grade popup, and failures show a message.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject returnJson,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (returnJson != null) {

                    // The response data is a JSON array, so it is parsed through a TypeToken for a
                    // collection of KVInfo.
                    BaseJSonResult<List<KVInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<KVInfo>>() {
                            }, StringUtils.toString(returnJson));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        departmentList = result.getData();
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
     * The new list objects are re-ticked by matching ids against the committed list, and the
     * committed entries seed the working list, so pressing ok without changes keeps the same
     * choice.
     */
    private void buildDepartmentPopup() {//医院等级列表
        departmentList.forEach(s -> s.isChoose = false);
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(s -> {
                // Matching is by id because the committed objects come from an earlier fetch.
                // Example: committed ids 2 and 4 tick exactly those two rows of the new list.
                if (departmentResultOKList.stream().filter(s1 -> s1.id.equals(s.id)).collect(Collectors.toList()).size() > 0) {
                    s.isChoose = true;
                }
            });
            departmentResultList.addAll(departmentResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = contentView.findViewById(R.id.list_view);
        TextView ok = contentView.findViewById(R.id.btn_ok);
        TextView cancel = contentView.findViewById(R.id.btn_cancel);
        // Ok commits a copy of the working list and writes the names, comma-joined, into the
        // field; an empty choice shows 不限. Example: names A and B build "A,B," and the last
        // character is cut, giving "A,B".
        ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("不限");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (KVInfo str : departmentResultOKList) {
                    stringBuilder.append(str.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
            }
            // The working list is cleared both here and in the dismiss listener, so the next popup
            // is seeded only from the committed list.
            departmentResultList = new ArrayList<>();
            popupDepartment.dismiss();
        });
        cancel.setOnClickListener(v -> popupDepartment.dismiss());
        BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext, departmentList, R.layout.group_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo item) {
                holder.setText(R.id.id_group_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_group_checkbox);
                checkBox.setChecked(item.isChoose);
                // The checkbox and the row both toggle the same item, so tapping either keeps the
                // row tick and the working list in step.
                checkBox.setOnClickListener(view -> {
                    chooseDepartmentList(item);
                    notityAdapter(departmentList);
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            chooseDepartmentList(departmentList.get(position));
            adapter.notityAdapter(departmentList);
        });
        popupDepartment = build32Popup(contentView);
        // Fires however the popup closes, resetting the working list and restoring full background
        // opacity.
        popupDepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Removal filters by id into a new list, so an entry copied from the committed list is removed
     * even though it is a different object from the tapped row. Adding appends the row object
     * itself.
     */
    private void chooseDepartmentList(KVInfo item) {
        if (item.isChoose) {
            item.isChoose = false;
            departmentResultList = departmentResultList.stream().filter(k -> !k.id.equals(item.id)).collect(Collectors.toList());
        } else {
            item.isChoose = true;
            departmentResultList.add(item);
        }
    }

    //服务类型
    private void buildPopup() {
        //重置数据
        if (!resultOKList.isEmpty()) {

            // Ticks are restored only when there is a committed choice; otherwise the tree keeps
            // the cleared state set in onClick.
            serviceTypeList.forEach(s -> {
                s.children.forEach(s2 -> {
                    // A second-level entry counts as chosen only when every one of its third-level
                    // children is in resultOKList (matched by id); peek marks each matching child
                    // as it passes. Example: 3 children with 2 matching gives false, with those 2
                    // marked; a second-level entry with no children gives false.
                    s2.isChoose = !s2.children.isEmpty() && s2.children.stream().filter(s3 -> {
                        if (resultOKList.stream().filter(k -> k.id.equals(s3.id)).collect(Collectors.toList()).size() > 0) {
                            return true;
                        }
                        return false;
                    }).peek(s4 -> s4.isChoose = true)
                            .collect(Collectors.toList()).size() == s2.children.size();
                    // isFirst is set on every second-level entry here, as secondCallBack also
                    // does.
                    s2.isFirst = true;
                });
                // A first-level entry is ticked when all its second-level entries are; one with no
                // second-level entries is ticked, since 0 equals 0.
                s.isChoose = s.children.stream().filter(s2 -> s2.isChoose).collect(Collectors.toList()).size() == s.children.size();
            });

            // The working list starts as a copy of the committed list; the ok handler
            // builds a fresh list before copying.
            resultList = new ArrayList<>(resultOKList);
        }

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) contentView.findViewById(R.id.exlistview);
        TextView cancel = contentView.findViewById(R.id.btn_cancel);
        TextView ok = contentView.findViewById(R.id.btn_ok);
        // Ok commits the working list and writes the service names into the field, comma-joined
        // with the trailing comma cut off; an empty choice clears the field.
        ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder stringBuilder = new StringBuilder();
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                for (ChildrenInfo str : resultOKList) {
                    stringBuilder.append(str.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(stringBuilder.subSequence(0, stringBuilder.length() - 1).toString());
            }
            resultList = new ArrayList<>();
            typePopupWindow.dismiss();

        });
        //取消按钮
        cancel.setOnClickListener(view -> typePopupWindow.dismiss());

        // The adapter reports taps back to this activity through the three callbacks below.
        typeAdapter = new MyExpandableListAdapter2(mContext, this);
        typeAdapter.setData(serviceTypeList);
        exlistview.setAdapter(typeAdapter);
        // With no committed choice only the first group opens. Otherwise each first-level group
        // with any ticked second- or third-level entry opens, and the flag is reset before the
        // next group is checked.
        if (resultOKList.isEmpty()) {
            exlistview.expandGroup(0);
        } else {
            AtomicBoolean boo = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(s -> {
                    if (s.isChoose) {
                        boo.set(true);
                    }
                    s.children.forEach(s2 -> {
                        if (s2.isChoose) {
                            boo.set(true);
                        }
                    });
                });
                if (boo.get()) {
                    exlistview.expandGroup(i);
                    boo.set(false);
                }
            }
        }
        // The popup fills the width and 4/5 of the window height; on a 2000-pixel window that is
        // 1600 pixels. It is shown from the bottom.
        typePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);

        // The popup is focusable and outside-touchable, with a background set, so a touch outside
        // closes it through the same dismiss listener.
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);//设置屏幕透明度

        // After any dismissal, whether by ok, cancel or an outside touch, the working list holds
        // a copy of the committed list again.
        typePopupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Toggles a whole first-level group: every second- and third-level entry takes the group's new
     * state. Only third-level entries go into or out of resultList, each only when its own tick
     * changes, so an already ticked leaf is not added again.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo l1 = serviceTypeList.get(groupPosition);

        List<ChildrenInfo> children = l1.children;
        //判断当前一级的选中状态
        if (l1.isChoose) {
            l1.isChoose = false;
            for (ChildrenInfo l2 : children) {
                if (l2.isChoose) {
                    l2.isChoose = false;
                }
                for (ChildrenInfo l3 : l2.children) {
                    if (l3.isChoose) {
                        l3.isChoose = false;
                        resultList.remove(l3);
                    }
                }
            }
        } else {
            l1.isChoose = true;
            for (ChildrenInfo l2 : children) {
                if (!l2.isChoose) {
                    l2.isChoose = true;
                }
                for (ChildrenInfo l3 : l2.children) {
                    if (!l3.isChoose) {
                        l3.isChoose = true;
                        resultList.add(l3);
                    }
                }
            }
        }

        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one second-level entry and all its leaves, so resultList holds leaves only.
     * Unticking also unticks the first level; ticking ticks it when every sibling is ticked.
     * Example: a group of 2 entries with one ticked becomes ticked when the other is tapped.
     */
    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo l1 = serviceTypeList.get(groupPosition);

        List<ChildrenInfo> children = l1.children;

        ChildrenInfo l2 = children.get(childPosition);

        List<ChildrenInfo> children1 = l2.children;
        //判断当前一级的选中状态
        if (l2.isChoose) {//被选中
            if (l1.isChoose) {
                l1.isChoose = false;
            }
            l2.isChoose = false;
            for (ChildrenInfo l3 : children1) {
                if (l3.isChoose) {
                    l3.isChoose = false;
                    resultList.remove(l3);
                }
            }
        } else {
            l2.isChoose = true;
            for (ChildrenInfo l3 : children1) {
                if (!l3.isChoose) {
                    l3.isChoose = true;
                    resultList.add(l3);
                }
            }
            List<ChildrenInfo> collect = children.stream().filter(c -> c.isChoose).collect(Collectors.toList());
            if (collect.size() == children.size()) {
                l1.isChoose = true;
            }
        }
        l2.isFirst = true;
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one leaf. Unticking clears both parents; ticking ticks the second level when all its
     * leaves are ticked, and then the first level when all second-level siblings are ticked. The
     * adapter is refreshed here only when the first-level tick changes.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {
        ChildrenInfo l1 = serviceTypeList.get(groupPosition);

        List<ChildrenInfo> children = l1.children;

        ChildrenInfo l2 = children.get(childPosition);

        List<ChildrenInfo> children1 = l2.children;

        ChildrenInfo l3 = children1.get(grandChildPosition);
        //判断当前一级的选中状态
        if (l3.isChoose) {
            if (l1.isChoose) {
                l1.isChoose = false;
                typeAdapter.notifyDataSetChanged();
            }
            if (l2.isChoose) {
                l2.isChoose = false;
            }
            l3.isChoose = false;
            resultList.remove(l3);
        } else {
            l3.isChoose = true;
            resultList.add(l3);
            List<ChildrenInfo> collect = children1.stream().filter(c -> c.isChoose).collect(Collectors.toList());
            if (collect.size() == children1.size()) {
                //判断父级是否选满,是的话就跟着刷新
                l2.isChoose = true;
                List<ChildrenInfo> collect2 = children.stream().filter(c -> c.isChoose).collect(Collectors.toList());
                if (collect2.size() == children.size()) {
                    l1.isChoose = true;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds areaInfoList from the app-wide area tree each time the screen comes to the front.
     * It then counts ticked second-level areas, and ticked third-level entries under them.
     * Example: 2 ticked areas, one with 3 ticked hospitals, show 2个地区 and 3家医院; no ticks show 全国
     * and an empty hospital label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        areaInfoList = new ArrayList<>();
        // The copy is a new list holding the same objects, so the ticks read here and in commit
        // are those on the shared tree.
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        int one = 0;//地区数量
        int two = 0;//医院数量

        for (AreaInfo areaInfo : areaInfoList) {
            if (areaInfo.children != null) {
                for (AreaInfo areaInfo2 : areaInfo.children) {
                    if (areaInfo2.isChoose) {
                        one++;
                        // Third-level ticks under an unticked second-level area are not counted.
                        if (areaInfo2.children != null) {
                            for (AreaInfo areaInfo3 : areaInfo2.children) {
                                if (areaInfo3.isChoose) {
                                    two++;
                                }
                            }
                        }
                    }
                }
            }
        }

        aq.id(R.id.tv_choose_area).text(one == 0 ? "全国" : one + "个地区");
        aq.id(R.id.tv_choose_hospital).text(two == 0 ? "" : two + "家医院");
    }

    /**
     * Unticks first- and second-level areas on the shared tree and sets every third-level list to
     * null. Later readers of that tree therefore see no ticks at those levels and no third-level
     * entries. The null check covers only the outer list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(areaInfo -> {
                areaInfo.isChoose = false;
                areaInfo.children.forEach(areaInfo2 -> {
                    areaInfo2.isChoose = false;
                    areaInfo2.children = null;
                });
            });
        }
    }
}
