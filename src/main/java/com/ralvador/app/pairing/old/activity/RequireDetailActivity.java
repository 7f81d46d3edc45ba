/*
 * Shows one investment requirement whose id arrives in the intent. init wires the click handlers
 * and calls getData, whose callback stores the parsed record in info and fills the screen through
 * initView; buildAreaData derives the area and hospital labels from either a
 * province/city/hospital tree or a flat old-format list. Clicks open product details, a
 * service-item popup (fetching the service types and caching them on MyApplication first when none
 * are cached), an area popup, sharing, editing, or a confirm-then-close request. A successful
 * close or edit puts a "type" extra on the launching intent, sets RESULT_OK and finishes. Product,
 * area and share clicks are ignored until info has loaded.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyRequireInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 招商详情
 */

public class RequireDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until getData's callback succeeds; onClick checks it before the product, area and share
     * actions, which all read from it.
     */
    private MyRequireInfo info;
    private FlowLayout flowLayout;
    /**
     * Rebuilt on every popup open; each popup's ok button dismisses whichever window is current.
     */
    private PopupWindow typePopupWindow;
    /**
     * Shared by both area popups, the tree version and the flat old-data version.
     */
    private PopupWindow areaPopupWindow;
    /**
     * Points either at the list cached on MyApplication or, after buildPopup filters it, at the
     * list returned by chosenBranches.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Holds the id and name of each service already on the requirement, built in initView;
     * buildPopup marks leaf service types whose id matches one of these.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    /**
     * Set in initView when taxesType contains id 1 or id 2; isScaleShow shows the scale row if
     * either is true.
     */
    private boolean rb_req_1 = false;
    private boolean rb_req_2 = false;

    /**
     * Sent as "requirementId" to the detail and close requests and passed to the edit screen.
     */
    private Integer requirementId;
    /**
     * Kept so showTip can dismiss a dialog it showed earlier before creating a new one.
     */
    private Dialog tipDialog;

    @Override
    public void init() {
        setContentView(R.layout.activity_require_detail);
        setTitleValue("招商信息");
        // The extra under key "int" must be an Integer or null; any other type fails this cast.
        requirementId = (Integer) getIntentFrom("int");
        flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.tv_share).clicked(this);
        aq.id(R.id.tv_edit).clicked(this);
        aq.id(R.id.tv_close).clicked(this);
        // Runs last so the views and listeners exist before the response fills them.
        getData();
    }

    private void getData() {
        // The callback dismisses this dialog first, on every path including the early return.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("requirementId", requirementId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null object means no JSON came back, which is reported with the generic
                // network message.
                if (object != null) {
                    BaseJSonResult<MyRequireInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class, StringUtils.toString(object));
                    // A body that cannot be converted ends the request with no message shown.
                    if (jsonResult == null) {
                        return;
                    }

                    // Both the result code and the succeed flag must agree; otherwise the server's
                    // info text is shown.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        // info is assigned before initView because initView reads
                        // this.info.reviewStatus as well as its parameter.
                        info = jsonResult.getData();
                        initView(info);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_detail, params, callback);
    }


    /**
     * 填充地址数据
     *
     * @param requirementArea
     */
    private void buildAreaData(List<KVInfo> requirementArea) {

        // Precondition: requirementArea holds at least one entry, since get(0) is read first. Only
        // the first entry decides the format. Example for the tree format: province A has two
        // cities, one listing 3 hospitals and one with null children; province B has null
        // children. The loop counts cities, not provinces, so areaSize is 2 and hospitalSize is 3,
        // giving "2个地区" and "3家医院".
        int areaSize = 0;
        int hospitalSize = 0;
        //包含新数据
        List<KVInfo> child = requirementArea.get(0).child;

        // Old data is a flat list with no children under the first entry.
        if (child == null || requirementArea.get(0).child.isEmpty()) {
            //旧数据
            if (requirementArea.get(0).id == 0) {
                // In the old format a first id of 0 stands for the whole country.
                aq.id(R.id.tv_choose_area).text("全国");
            } else {
                // The count is the number of list entries, so four flat entries give "4个地区".
                aq.id(R.id.tv_choose_area).text(requirementArea.size() + "个地区");
            }

            return;
        }

        //存在空的child,填充一个空ArrayList
        requirementArea.stream().filter(province -> province.child != null).forEach(province -> province.child.forEach(city -> {
            if (city.child == null) {
                city.child = new ArrayList<>();
            }
        }));

        for (KVInfo provinceItem : requirementArea) {
            if (provinceItem.child != null) {
                for (KVInfo cityItem : provinceItem.child) {
                    areaSize++;
                    if (cityItem.child != null) {
                        hospitalSize += cityItem.child.size();
                    }
                }
            }
        }

        // If every province has null children, areaSize stays 0 and the label falls back to "全国";
        // a hospital count of 0 leaves the hospital label blank.
        aq.id(R.id.tv_choose_area).text(areaSize == 0 ? "全国" : areaSize + "个地区");
        aq.id(R.id.tv_choose_hospital).text(hospitalSize == 0 ? "" : hospitalSize + "家医院");

    }


    private void initView(MyRequireInfo info) {

        // Copies only id and name into fresh nodes, replacing any earlier list.
        resultOKList = info.requirementService.stream().map(requirement -> {
            ChildrenInfo node = new ChildrenInfo();
            node.id = requirement.id;
            node.name = requirement.name;
            return node;
        }).collect(Collectors.toList());

        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.requirementServiceNames, ","));
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_product_manufactor).text(info.manufactor);

        buildAreaData(info.requirementArea);

        // Joins names with commas and trims the trailing one; Math.max keeps an empty list at
        // subSequence(0, 0). Example: "A,B," has length 4, so subSequence(0, 3) gives "A,B".
        StringBuilder sb = new StringBuilder();
        for (KVInfo item : info.requirementHospitalGrade) {
            sb.append(item.name).append(",");
        }
        aq.id(R.id.tv_choose_department).text(sb.subSequence(0, Math.max(0, sb.length() - 1)));
        sb = new StringBuilder();
        // Uses the same join-and-trim, and also sets the two flags that isScaleShow reads, so that
        // call has to come after this loop.
        for (KVInfo item : info.taxesType) {
            if (item.id == 1) {
                rb_req_1 = true;
            }
            if (item.id == 2) {
                rb_req_2 = true;
            }
            sb.append(item.name).append(",");
        }
        aq.id(R.id.tv_choose_type).text(sb.subSequence(0, Math.max(0, sb.length() - 1)));

        //营业规模设置显示
        isScaleShow();

        // With no staff size name the layout's own text stays.
        if (StringUtils.isNotEmpty(info.staffSizeName)) {
            aq.id(R.id.tv_req_scale).text(info.staffSizeName);
        }


        // Appends views to flowLayout without clearing it; getData runs only from init, so one set
        // is added per screen.
        buildFlowLayout(info.serviceQualification);

        // An empty description is shown as "无".
        aq.id(R.id.et_service_fwjs).text(StringUtils.isEmpty(info.requiremenDesc) ? "无" : info.requiremenDesc);
        // Requires info.shop to be present.
        aq.id(R.id.et_cpmc).text(info.shop.shopName);
        aq.id(R.id.et_spmc).text(info.contact);
        aq.id(R.id.et_sccj).text(info.contactPhone);

        //审核状态为2或3时隐藏关闭
        if (this.info.reviewStatus == 2 || this.info.reviewStatus == 3) {
            aq.id(R.id.tv_close).visibility(View.GONE);
            aq.id(R.id.tv_close_line).visibility(View.GONE);
        }

    }

    /**
     * 填充资质认证数据
     *
     * @param serviceQualification
     */
    private void buildFlowLayout(List<KVInfo> serviceQualification) {
        // Each qualification becomes one gray-text label in the flow layout, using the title
        // background color.
        serviceQualification.forEach(item -> {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            //设置文字颜色
            textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            //设置背景
            textView.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            // Both values are converted from dp to pixels for the current screen density.
            int top = DensityUtil.dip2px(mContext, 10);
            int left = DensityUtil.dip2px(mContext, 5);
            //设置图片padding
            textView.setCompoundDrawablePadding(top);
            //设置padding
            textView.setPadding(top, left, top, left);
            textView.setText(item.name);
            flowLayout.addView(textView);
        });
    }

    /**
     * 营业规模显示状态
     */
    private void isScaleShow() {
        // When both flags are false, the scale row and its divider line are both removed from
        // layout.
        if (rb_req_1 || rb_req_2) {
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
        }
    }

    //获取服务类型列表
    private void getServiceTypes() {
        // The request sends an empty parameter map, so no filter is applied.
        showProgressDialog();
        HashMap<String, Object> search = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ChildrenInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ChildrenInfo>>() {
                            },
                            StringUtils.toString(object));
                    if (jsonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        // Stored on the application singleton so later clicks reuse it without
                        // another request; the cast needs the parsed collection to be a List.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jsonResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        buildPopup();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, search, callback);
    }

    @Override
    public void onClick(View view) {
        // Edit and close do not need info, so they pass this guard even before the detail has
        // loaded.
        if (info == null && (view.getId() == R.id.la_choose_fwlb || view.getId() == R.id.la_choose_area || view.getId() == R.id.tv_share)) {
            return;
        }
        // Request code 101 gets no handling in onActivityResult.
        if (view.getId() == R.id.la_choose_fwlb) {
            //产品详情
            IntentManager.getInstance().setIntentTo(mContext, ProductDetailActivity.class, info.productId, 101);
        } else if (view.getId() == R.id.la_choose_fwxm) {
            // With no cached types the popup is built in the request's callback instead.
            if (MyApplication.getInstance().serviceTypeList == null || MyApplication.getInstance().serviceTypeList.isEmpty()) {
                getServiceTypes();
            } else {
                //重置所有选择
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // The cached tree still carries the isChoose marks from the last popup, so every
                // level is cleared before buildPopup marks it again from resultOKList. The
                // fresh-fetch path in getServiceTypes needs no reset.
                serviceTypeList.forEach(root -> {
                    root.isChoose = false;
                    // The reset walks exactly three levels: roots, their children and
                    // grandchildren.
                    root.getChildren().forEach(parent -> {
                        parent.isChoose = false;
                        parent.getChildren().forEach(item -> {
                            item.isChoose = false;
                        });
                    });
                });

                buildPopup();
            }

        } else if (view.getId() == R.id.la_choose_area) {
            //选择地区
            if (info.requirementArea.get(0).id > 0) {
                if (info.requirementArea.get(0).child == null || info.requirementArea.get(0).child.isEmpty()) {
                    //旧数据
                    buildAreaPopupOld();
                } else {
                    buildAreaPopup();
                }
            }

        } else if (view.getId() == R.id.tv_share) {
            //判断是否登录
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
            } else {
                getShare(7, info.productName, info.requirementId);
            }
        } else if (view.getId() == R.id.tv_edit) {
            //判断是否登录
            if (MyApplication.getInstance().getUserInfo() == null) {
                // showLoginTip launches login with request code 100, the same code as editing, so
                // a RESULT_OK from login also makes onActivityResult finish this screen.
                showLoginTip();
            } else {
                //编辑
                IntentManager.getInstance().setIntentTo(mContext, EditRequireActivity.class, requirementId, 100);
            }
        } else if (view.getId() == R.id.tv_close) {
            //判断是否登录
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
            } else {
                //关闭
                showTip();
            }

        }
    }

    private void showTip() {
        // Dismissing first keeps a single confirmation on screen before the field is overwritten.
        if (tipDialog != null) tipDialog.dismiss();
        //使用自定义View的布局
        View customView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tvContent = (TextView) customView.findViewById(R.id.tv_msg);
        tvContent.setText("此操作不可逆，是否继续");
        customView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dismisses the dialog before the close request starts its progress
                // dialog.
                tipDialog.dismiss();
                close();
            }
        });
        customView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        // Width is set after show() to 70% of the window, e.g. 1080px gives 756px, and height
        // wraps the content; the window background is made transparent.
        tipDialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * On success the launching intent gets "type" 3 and RESULT_OK before the screen finishes;
     * failures leave the screen open with a message.
     */
    private void close() {
        showProgressDialog();
        Map<String, Object> search = new HashMap<>();
        search.put("requirementId", requirementId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (jsonResult == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        showMsg("操作成功");
                        Intent intent = getIntent();
                        intent.putExtra("type", 3);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.colse_require, search, callback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request code 100 is handled; the screen then finishes with "type" 0.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                //刷新上一页
                Intent intent = getIntent();
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    //呼出popup
    private void buildPopup() {

        //选中所有子项
        if (!resultOKList.isEmpty()) {
            // Marks upward from the leaves: a grandchild is marked when its id equals a
            // resultOKList id, a child when any grandchild matched, a parent when any child is
            // marked. Example: resultOKList holds id 7; parent P has child C with grandchildren 7
            // and 8. Node 7 and then C and P are marked, while 8 keeps its cleared mark. With an
            // empty resultOKList the whole unmarked tree is shown.
            serviceTypeList.forEach(parent -> {
                parent.getChildren().forEach(child -> {
                    boolean isChooseL = child.getChildren().stream().filter(grandChild -> {
                        List<ChildrenInfo> filte = resultOKList.stream().filter(root -> root.id.equals(grandChild.id)).collect(Collectors.toList());
                        return filte.size() > 0;
                    }).peek(grandChlid2 -> {
                        grandChlid2.isChoose = true;
                    }).collect(Collectors.toList()).size() > 0;

                    child.isChoose = isChooseL;
                });
                boolean isChooseP = parent.getChildren().stream().filter(child -> child.isChoose).collect(Collectors.toList()).size() > 0;
                parent.isChoose = isChooseP;
            });

            //过滤未选中数据: the kept upper nodes are copies, so the cached tree keeps its children lists
            serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }

        //服务项目弹出框
        View popLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView lv_type_level = (ExpandableListView) popLayout
                .findViewById(R.id.exlistview);
        //隐藏取消
        TextView tv_type_cancel = (TextView) popLayout.findViewById(R.id.btn_cancel);
        tv_type_cancel.setVisibility(View.GONE);
        TextView tv_type_commit = (TextView) popLayout.findViewById(R.id.btn_ok);
        tv_type_commit.setOnClickListener(v -> {
            typePopupWindow.dismiss();
        });
        ShowExpandableListAdapter2 typeAdapter = new ShowExpandableListAdapter2(
                mContext);
        // The adapter gets the filtered list, and every group is expanded so all chosen items show
        // at once.
        typeAdapter.setData(serviceTypeList);
        lv_type_level.setAdapter(typeAdapter);

        for (int i = 0; i < serviceTypeList.size(); i++) {
            lv_type_level.expandGroup(i);
        }

        // Height is four fifths of the window, e.g. 2000px gives 1600px.
        typePopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        // With a background set, focus and outside touch enabled, a tap outside closes the popup.
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the popup is open; the dismiss listener restores full opacity
        // however the popup is closed.
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    //地区选择
    private void buildAreaPopup() {

        //地区选择弹出框
        View popLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView lv_type_level = (ExpandableListView) popLayout
                .findViewById(R.id.exlistview);
        //隐藏取消
        TextView tv_type_cancel = (TextView) popLayout.findViewById(R.id.btn_cancel);
        tv_type_cancel.setVisibility(View.GONE);
        TextView tv_type_commit = (TextView) popLayout.findViewById(R.id.btn_ok);
        tv_type_commit.setOnClickListener(v -> {
            areaPopupWindow.dismiss();
        });
        ShowExpandableListAdapter3 typeAdapter = new ShowExpandableListAdapter3(
                mContext);
        // Receives the tree that buildAreaData already filled with empty city child lists.
        typeAdapter.setData(info.requirementArea);
        lv_type_level.setAdapter(typeAdapter);

        for (int i = 0; i < info.requirementArea.size(); i++) {
            lv_type_level.expandGroup(i);
        }

        areaPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }


    //旧数据地区选择
    private void buildAreaPopupOld() {

        //地区选择弹出框
        View popLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView lv_type_level = (ListView) popLayout.findViewById(R.id.list_view);
        //隐藏取消
        TextView tv_type_cancel = (TextView) popLayout.findViewById(R.id.btn_cancel);
        tv_type_cancel.setVisibility(View.GONE);
        TextView tv_type_commit = (TextView) popLayout.findViewById(R.id.btn_ok);
        tv_type_commit.setOnClickListener(v -> {
            areaPopupWindow.dismiss();
        });

        // Flat old-format entries get one text row each, showing the name; the info parameter here
        // shadows the field.
        BaseListAdapter baseListAdapter = new BaseListAdapter<KVInfo>(mContext, info.requirementArea, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo info) {
                holder.setText(R.id.tv, info.name);
            }
        };
        lv_type_level.setAdapter(baseListAdapter);

        areaPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    //登录
    public void showLoginTip() {
        //使用自定义View的布局
        View customView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        // This dialog is local and not tracked, unlike tipDialog in showTip.
        Dialog dialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) customView.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) customView.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) customView.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            // Passes "1" to the login screen with request code 100, which onActivityResult treats
            // like a finished edit.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }


}
