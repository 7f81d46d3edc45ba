/*
 * Shows the current shop's detail and lets the user open a bottom popup tree of service types with
 * the shop's current services marked. getData loads the shop detail. buildView fills the form and
 * turns info.shopService into resultOKList and a joined label. Tapping the range view calls
 * buildPopup and then initData, either at once from the application-wide cached type list or after
 * getServiceTypes fetches and caches it. initData marks the three-level tree from resultOKList,
 * narrows it and expands every group in the popup's list.
 */
package com.ralvador.app.pairing.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopService1Fragment extends BaseFragment implements View.OnClickListener {

    private AQuery aq;
    private ShopDetailOneInfo info;
    /**
     * Holds the type tree shown in the popup; it starts as the shared cached list and may be
     * replaced by a narrowed copy in initData.
     */
    private List<ChildrenInfo> serviceTypeList=new ArrayList<>();
    /**
     * Ids of services the shop already has, filled by buildView; when empty, initData shows the
     * whole unmarked tree.
     */
    private List<ChildrenInfo> resultOKList=new ArrayList<>();
    private int syncStatus = 0;
    /**
     * A new window is created on each tap, and this field always refers to the latest one.
     */
    private PopupWindow popupWindow;
    /**
     * Set by buildPopup, and initData reads it, so buildPopup must run before initData on every
     * path.
     */
    private ExpandableListView exListView;

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_shop_service1, null);
        aq = new AQuery(view);
        getData();
        // The click listener is attached right after the request starts, so the popup can open
        // before the shop detail arrives and resultOKList is still empty.
        aq.id(R.id.tv_req_range).clicked(this);
        return view;
    }

    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String,Object> map=new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                        },
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // The fetched tree is stored in the application so later taps reuse it instead
                    // of fetching again; initData then fills the already-open popup.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>)result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://server.example/pairing/common/service-type", map, cb);
    }
    private void buildPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        // The only visible button just closes the window; the dismiss listener then restores the
        // background.
        btn_ok.setOnClickListener((v)-> popupWindow.dismiss());
        // The popup takes four fifths of the window height, e.g. 1600 px gives 1280 px.
        int height=DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) * 4/5;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the screen behind the popup to half opacity; the dismiss listener resets it to
        // fully opaque.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });

    }

    private void buildView() {
        //基础信息
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_head).getImageView(), info.ossUrl);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) &&
                StringUtils.isNotEmpty(info.certificationOneVO.cityName)){
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }
        //资质信息
        if (info.certificationOneVO.taxesType == null){
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";
        }
        if (info.certificationOneVO.enterpriseType == null){
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }
        if (info.certificationOneVO.staffSize == null){
            info.certificationOneVO.staffSize = 1;
            info.certificationOneVO.staffSizeName = "3人以下";
        }
        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
        buildEnterprise();
        // Each shop service is copied into a new ChildrenInfo holding only id and name, and its
        // name is appended with a trailing separator.
        if(info.shopService!=null&&!info.shopService.isEmpty()) {
            StringBuilder sb=new StringBuilder();
            resultOKList = info.shopService.stream().map(item->{
                sb.append(item.name);
                sb.append("、");
                ChildrenInfo childrenInfo=new ChildrenInfo();
                childrenInfo.id=item.id;
                childrenInfo.name=item.name;
                return childrenInfo;
            }).collect(Collectors.toList());
            // Drops the final separator; names "A" and "B" build "A、B、", which is shown as "A、B".
            aq.id(R.id.tv_req_range).text(sb.subSequence(0,sb.length()-1));
        }
    }

    private void buildEnterprise(){
        // Tax type 3 hides both the enterprise and staff-size rows with their dividers; any other
        // value shows both with their default or loaded names.
        if (info.certificationOneVO.taxesType == 3){
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.tv_req_area_t).text("户口所在地");
        }else {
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
        switch (v.getId()){
            case R.id.tv_req_range:
                buildPopup();
                // The cached tree is reused when present; otherwise it is fetched and initData
                // runs in the callback.
                if(MyApplication.getInstance().serviceTypeList!=null&&!MyApplication.getInstance().serviceTypeList.isEmpty()){
                    serviceTypeList=MyApplication.getInstance().serviceTypeList;
                    //清空子项的选择情况
                    serviceTypeList.forEach(item1->{
                        item1.isChoose=false;
                        item1.children.forEach(item2->{
                            item2.isChoose=false;
                            item2.children.forEach(item3->item3.isChoose=false);
                        });
                    });
                    initData();
                } else {
                    getServiceTypes();
                }
                break;
        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("status", 0);
        map.put("type", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ShopDetailOneInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://server.example/pairing/shop/get-shop-detail", map, cb);

    }

    private void initData() {
        //初始化选中情况
        if(!resultOKList.isEmpty()){
            serviceTypeList.forEach(item0 ->{
                item0.children.forEach(item1->{
                    // A third-level node is marked when its id matches any entry in resultOKList;
                    // its second-level parent is marked when at least one child matched.
                    List<ChildrenInfo> list=item1.children.stream().filter(item -> resultOKList.stream().filter(item2->item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0).peek(
                            item->item.isChoose=true).collect(Collectors.toList());
                    item1.isChoose=list.size()>0;
                });
                // A top-level node is marked when any of its second-level children was marked
                // above.
                List<ChildrenInfo> list1=item0.children.stream().filter(item->item.isChoose).collect(Collectors.toList());
                item0.isChoose=list1.size()>0;
            });
            // Keeps only marked branches on all three levels. The kept upper nodes are copies, so
            // the shared cached objects keep their children lists.
            serviceTypeList=ChildrenInfo.chosenBranches(serviceTypeList);
        }
        ShowExpandableListAdapter2 adapter=new ShowExpandableListAdapter2(mContext);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        // Every group of whichever list was set on the adapter is expanded, so the narrowed tree
        // opens fully.
        for (int i = 0; i < serviceTypeList.size(); i++) {
            exListView.expandGroup(i);
        }
    }

}
