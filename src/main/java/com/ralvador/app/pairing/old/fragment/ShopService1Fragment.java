/*
 * Shows a shop's service-scope details and lets the user view the shop's chosen service types in a
 * bottom popup. On creation it requests shop detail with type 1, and the callback stores the
 * result in info and fills the header fields through buildView, which also copies the shop's
 * services into resultOKList. Tapping the range text builds the popup first and then fills it
 * through initData, because initData needs exListView. The service-type tree comes from the
 * MyApplication cache when present, with every selection flag cleared first, or else from the
 * service_type request, whose callback stores it in that cache. initData marks the tree nodes
 * whose ids match resultOKList and keeps only the chosen branches.
 */
package com.ralvador.app.pairing.old.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 描述：商家---经营服务范围信息
 *
 */

public class ShopService1Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the fragment's root view; every field lookup goes through it, and it is passed to
     * each HTTP request.
     */
    private AQuery aq;
    /**
     * Stays null until getData succeeds; buildView reads it and its certificationOneVO without
     * null checks.
     */
    private ShopDetailOneInfo info;
    private int syncStatus = 0;
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    private PopupWindow popupWindow;
    /**
     * Holds the MyApplication cached tree after loading, and the pruned chosen-branch list after
     * initData runs with selections.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Flat id and name copies of the shop's current services; while it is empty, initData shows
     * the whole tree with nothing marked.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private ExpandableListView exListView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View el = inflater.inflate(R.layout.frag_shop_service1, null);
        aq = new AQuery(el);

        // The request is asynchronous, so the view is returned before info arrives.
        getData();

        aq.id(R.id.tv_req_range).clicked(this);
        return el;
    }

    /**
     * Fetches the full service-type tree and caches it app-wide, so later taps on the range text
     * skip this request.
     */
    private void getServiceTypes() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> getCateCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {// 返回数据
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (null == jsonBean) {
                        return;
                    }
                    // Success here needs both the result code and the succeed flag, while getData
                    // checks only the code.
                    if (new StringBuilder(ResultCode.SUCCESS).toString().equals(jsonBean.getResult()) && jsonBean.getSucceed()) {// 成功
                        // The cast relies on the parser producing a List of ChildrenInfo, as the
                        // TypeToken asks.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jsonBean.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        // Works only because onClick calls buildPopup before this request, so
                        // exListView is already set.
                        initData();
                    } else {// 错误
                        showMsg(jsonBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, getCateCallBack);
    }

    /**
     * Creates a new PopupWindow on every call; the cancel button is hidden and OK only dismisses.
     */
    private void buildPopup() {
        View popupVw = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        exListView = (ExpandableListView) popupVw.findViewById(R.id.exlistview);

        TextView btn_cancel = (TextView) popupVw.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        TextView btn_ok = (TextView) popupVw.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        // The product is taken before dividing, so a 1999 px window gives 7996 / 5 = 1599 px,
        // rather than 1596 if it were divided first.
        int height = 4 * DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) / 5;
        popupWindow = new PopupWindow(popupVw, ViewGroup.LayoutParams.MATCH_PARENT, height);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体显示时的动画，从底部向上弹出
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // 当弹出popupwindow的时候，背景变半透明
        backgroundAlpha(0.5f);
        // 设置popWindow的弹出和关闭时的事件，主要是为了在popWindow弹出时把背景设为半透明，在popWindow消失时恢复透明度
        popupWindow.setOnDismissListener(() -> {
            // 设置背景颜色变化为完全不透明
            backgroundAlpha(1f);
        });
    }

    /**
     * Needs info and info.certificationOneVO to be non-null; the area text is set only when both
     * province and city are non-empty.
     */
    private void buildView() {
        // 头像
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_head).getImageView(), info.ossUrl);
        // 店铺名称
        aq.id(R.id.et_req_name).text(info.shopName);
        // 拨打的电话
        aq.id(R.id.et_req_phone).text(info.phone);
        // 店铺所在的区域
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) && StringUtils.isNotEmpty(info.certificationOneVO.cityName)) {
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }
        // 经营类型
        if (info.certificationOneVO.taxesType == null) {
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";
        }

        if (info.certificationOneVO.enterpriseType == null) {
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }

        if (info.certificationOneVO.staffSize == null) {
            info.certificationOneVO.staffSize = 1;
            info.certificationOneVO.staffSizeName = "3人以下";
        }

        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);

        // 企业类型
        // 企业规模
        buildEnterprise();
        // With no services, the range text keeps its layout value and resultOKList stays empty, so
        // the popup shows the whole tree unmarked.
        if (info.shopService == null || info.shopService.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The stream is sequential, so names are appended in list order as a side effect of
        // mapping; the lambda parameter info hides the field inside the lambda.
        resultOKList = info.shopService.stream().map(info -> {
            sb.append(info.name + "、");
            ChildrenInfo children = new ChildrenInfo();
            children.id = info.id;
            children.name = info.name;
            return children;
        }).collect(Collectors.toList());

        // Drops the trailing separator: services A and B build "A、B、" of length 4, and
        // subSequence(0, 3) gives "A、B"; the earlier empty check keeps the length at least 2.
        aq.id(R.id.tv_req_range).text(sb.subSequence(0, sb.length() - 1));
    }

    /**
     * taxesType 3 hides the enterprise-type and scale rows and their dividers and relabels the
     * area title; any other value shows them with their names.
     */
    private void buildEnterprise() {

        if (info.certificationOneVO.taxesType == 3) {
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.tv_req_area_t).text("户口所在地");
        } else {
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_scale).text(info.certificationOneVO.staffSizeName);
            aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_t).text("注册地区");
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_req_range is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_req_range:
                // Built first so exListView exists before initData runs, whether the tree comes
                // from the cache or the network.
                buildPopup();

                // initData sets isChoose on the shared cached nodes, so all three levels are
                // cleared here before marking again; otherwise marks from an earlier open would
                // stay.
                if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                    serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    serviceTypeList.forEach(info -> {
                        info.isChoose = false;
                        info.getChildren().forEach(children -> {
                            children.isChoose = false;
                            children.getChildren().forEach(childs -> {
                                childs.isChoose = false;
                            });
                        });
                    });

                    initData();
                    return;
                }
                // With no cached tree, the request callback runs initData once the tree arrives.
                getServiceTypes();

                break;
        }
    }

    // 查看店铺基础信息列表
    private void getData() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        // Sends type 1, and the response is parsed as ShopDetailOneInfo, unlike the type 2
        // requests that the other shop fragments send to the same endpoint.
        params.put("status", 0);
        params.put("type", 1);
        AjaxCallback<JSONObject> getCateCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {// 返回数据
                    BaseJSonResult jsonBean = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(json));
                    if (null == jsonBean) {
                        return;
                    }
                    if (new StringBuilder(ResultCode.SUCCESS).toString().equals(jsonBean.getResult())) {// 成功
                        info = (ShopDetailOneInfo) jsonBean.getData();
                        buildView();
                    } else {// 错误
                        showMsg(jsonBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, getCateCallBack);
    }


    /**
     * A third-level node is marked when its id equals any resultOKList id, a second-level node
     * when any of its children matched, and a top node when any second-level child is marked. For
     * example, with resultOKList holding id 7 and a tree A → B → {7, 8}, nodes 7, B and A are
     * marked. Unmatched third-level nodes keep their old flag, which onClick clears beforehand;
     * ids must be non-null for equals.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(info -> {
                // 第二层
                info.getChildren().forEach(child -> {
                    // 第三层
                    List<ChildrenInfo> temp = child.getChildren().stream().filter(selected -> {
                        // 自己的数据和选中的数据匹配上了
                        List<ChildrenInfo> resultTemp = resultOKList.stream().filter(result -> result.id.equals(selected.id)).collect(Collectors.toList());
                        return resultTemp.size() > 0;
                    }).peek(item -> item.isChoose = true).collect(Collectors.toList());

                    // 第二层
                    child.isChoose = temp.size() > 0;
                });


                // 第一层
                List<ChildrenInfo> parent = info.getChildren().stream().filter(i -> {
                    return i.isChoose;
                }).collect(Collectors.toList());

                info.isChoose = parent.size() > 0;
            });

            // 只需要有东西的

            // Only chosen branches are kept. The kept upper nodes are copies, so MyApplication's
            // cached list keeps its full tree.
            serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }
        // A new adapter is made on each call, and every group is expanded so all chosen levels
        // show at once.
        ShowExpandableListAdapter2 expandListAdapter = new ShowExpandableListAdapter2(mContext);
        expandListAdapter.setData(serviceTypeList);
        exListView.setAdapter(expandListAdapter);
        for (int i = 0; i < serviceTypeList.size(); i++) {
            exListView.expandGroup(i);
        }
    }
}
