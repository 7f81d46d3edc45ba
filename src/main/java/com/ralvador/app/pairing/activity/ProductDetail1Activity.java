/*
 * Shows one product's details together with a filtered list of requirements for that product and a
 * list of recommended requirements. The requirement passed in the intent drives everything. init
 * starts three independent requests: the product detail, the filtered list, and the
 * recommendations. The filtered list can be narrowed with a service-type tree popup and an area
 * picker. Tree taps collect leaf nodes in resultList. Confirm copies them into resultOKList, and
 * getPageData sends their ids together with areaId. The service-type tree and the area tree are
 * cached on MyApplication, so later opens reuse them instead of fetching again.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyBannerAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyRequireInfo;
import com.ralvador.app.pairing.bean.ProductDetailInfo;
import com.ralvador.app.pairing.bean.ReadStatusInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Receives clicks on the filter bar and detail rows through onClick. Receives taps on tree rows
 * from MyExpandableListAdapter2 through the three ExpandableListClickListener callbacks.
 */
public class ProductDetail1Activity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    /**
     * Stays null until getData's callback succeeds. The share action, the detail popup and the
     * menu4 action all return or do nothing while it is null.
     */
    private ProductDetailInfo info;
    private PopupWindow popupWindow;
    /**
     * Reloaded on every onResume. Read only when the overflow menu is built, to decide whether the
     * new-message dot is shown.
     */
    private ReadStatusInfo readStatus;
    private PopupWindow popupMenu;
    private PopupWindow popup;
    /**
     * Replaced in initView by the product-category enum list held on MyApplication.
     */
    private List<VTInfo> productCategoryList = new ArrayList();
    private MyExpandableListAdapter2 adapter;
    private ExpandableListView exTypeListView;
    /**
     * A three-level tree: top groups, second-level items and leaf items. It is the same list
     * object cached on MyApplication, so isChoose flags set here stay on the cached nodes. That is
     * why onClick clears them before reuse.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList();
    /**
     * Leaf nodes picked while the service-type popup is open. Every dismissal of the popup
     * replaces it with an empty list.
     */
    private List<ChildrenInfo> resultList = new ArrayList();
    /**
     * Leaf nodes confirmed with the popup's OK button. Their ids are sent as serviceItemIds, and
     * initData uses them to re-check the tree when the popup opens again.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList();
    private MyRequireInfo myRequireInfo;
    private ListView listView1;
    private PopupWindow popupWindow1;
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * 0 selects the synthetic "all" entry that getArea puts at the head of the area list. The
     * value is sent as areaId on every getPageData call.
     */
    private Integer areaId = 0;
    /**
     * Set by initView once the detail has loaded. buildPopupData returns early while this is still
     * null.
     */
    private VTInfo productCategory;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_detail1);
        setTitleValue("产品详情");
        setRightImg();
        // Must be read before the three requests below, because getData and getPageData read its
        // productId and getPageData1 reads its requirementId. The three responses may arrive in
        // any order.
        myRequireInfo = (MyRequireInfo) getIntentFrom("info");
        getData();
        getPageData();
        getPageData1();
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);
        listView1 = aq.id(R.id.list1).getListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the message dot reflects messages read on
        // another screen.
        getReadStatus();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Only the title bar's right image opens the overflow menu. The base class handles all
        // other actions first.
        if (v.getId() == R.id.content_right_img) {
            buildPopupMenu();
        }
    }

    /**
     * Takes no parameters. It stores the decoded ReadStatusInfo on success and shows the server
     * message or the network error otherwise. A response that cannot be decoded is ignored
     * silently.
     */
    private void getReadStatus() {
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // A response counts as success only when its result code equals
                    // ResultCode.SUCCESS and its succeed flag is also true. Any other combination
                    // shows the server's info text.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        readStatus = (ReadStatusInfo) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/common/getReadStatus", params, mCallBack);
    }

    /**
     * Inflates a fresh menu and a new PopupWindow on every call and overwrites popupMenu. The
     * close button dismisses whichever popup that field holds at the time of the tap.
     */
    private void buildPopupMenu() {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_menu, null);
        ImageView closeBtn = (ImageView) detailView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(v -> popupMenu.dismiss());
        ImageView pointMsgNew = (ImageView) detailView.findViewById(R.id.point_msg_new);
        ImageView imgMenu1 = (ImageView) detailView.findViewById(R.id.img_menu1);
        ImageView imgMenu2 = (ImageView) detailView.findViewById(R.id.img_menu2);
        ImageView imgMenu3 = (ImageView) detailView.findViewById(R.id.img_menu3);
        ImageView imgMenu4 = (ImageView) detailView.findViewById(R.id.img_menu4);
        imgMenu1.setOnClickListener(v -> {
            // Messages and feedback need a logged-in user. Without one, the login dialog is shown
            // and no navigation happens.
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        });
        imgMenu2.setOnClickListener(v -> {
            // Sharing waits for the product detail. It passes 7, the product name and the
            // requirement id from the intent to the base-class share call.
            if (info == null) {
                return;
            }
            getShare(7, info.productName, myRequireInfo.requirementId);
        });
        imgMenu3.setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, IndexActivity.class));
        imgMenu4.setOnClickListener(v -> {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, FeedbackActivity.class);
        });
        // The dot appears only when a status has loaded and its value is below 1. For example, 0
        // shows it, while 1 or a status not yet loaded hides it.
        if (readStatus != null && readStatus.readStatus < 1) {
            pointMsgNew.setVisibility(View.VISIBLE);
        } else {
            pointMsgNew.setVisibility(View.GONE);
        }
        popupMenu = new PopupWindow(detailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        // Giving the popup a background drawable is what lets the outside-touch setting dismiss it
        // on Android's PopupWindow.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        // Drops the menu down directly below the title bar.
        popupMenu.showAsDropDown(aq.id(R.id.la_title).getView());
    }

    /**
     * Shows a progress dialog and dismisses it on any response. On success it stores the detail in
     * info and calls initView, the first point at which info is non-null.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("productId", myRequireInfo.productId);
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = (ProductDetailInfo) result.getData();
                        initView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/produact/detail", params, mCallBack);
    }

    private void initView() {
        // The correction button appears only when reviewStatus is 1 and a user is logged in. The
        // button passes the intent's productId to the correction screen.
        if (info.reviewStatus == 1 && MyApplication.getInstance().userInfo != null) {
            aq.id(R.id.btn_release).visibility(View.VISIBLE)
                    .clicked(item -> IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class, myRequireInfo.productId));
        }
        Banner banner = (Banner) findViewById(R.id.banner);
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        banner.setAdapter(new MyBannerAdapter(info.productImageList, mContext));
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_product_manufactor).text(info.manufactor);

        // Picks the first enum entry whose val equals the detail's productCategory. For example, a
        // detail category of 1 selects the entry with val 1, which buildPopupData later uses for
        // the title and for choosing which rows to show.
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        List<VTInfo> voList = productCategoryList.stream().filter(vo -> vo.val.equals(info.productCategory)).collect(Collectors.toList());
        productCategory = voList.get(0);
    }

    private void buildPopupData() {
        // Both values are set only after getData succeeds, so tapping the row earlier does
        // nothing.
        if (info == null || productCategory == null) {
            return;
        }
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout2, null);
        ImageView closeBtn = (ImageView) detailView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(v -> popup.dismiss());
        // An AQuery bound to the inflated popup view, so the ids below resolve inside the popup
        // rather than in the activity layout.
        AQuery detailAq = new AQuery(detailView);
        if (info.reviewStatus == 1 && MyApplication.getInstance().userInfo != null) {
            detailAq.id(R.id.btn_release).visibility(View.VISIBLE)
                    .clicked(item -> IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class, myRequireInfo.productId));
        }
        Banner banner = (Banner) findViewById(R.id.banner);
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        banner.setAdapter(new MyBannerAdapter(info.productImageList, mContext));
        detailAq.id(R.id.tv_choose_cplx).text(productCategory.title);
        detailAq.id(R.id.et_cpmc).text(info.productName);
        // Category 1 shows the goods name, the attribute row, the specs and the medicine category,
        // and hides the type row. Any other value hides those rows and shows the first productType
        // name in the type row instead.
        if (productCategory.val == 1) {
            detailAq.id(R.id.la_spmc).visibility(View.VISIBLE);
            detailAq.id(R.id.et_spmc).text(info.goodsName);

            detailAq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);

            detailAq.id(R.id.la_choose_gllb).visibility(View.GONE);
            detailAq.id(R.id.la_choose_gllb_line).visibility(View.GONE);

            detailAq.id(R.id.tv_choose_specs).text(info.productType.get(0).name);
            if (info.productAttribute.isEmpty()) {
                detailAq.id(R.id.tv_choose_ypsx).text("");
            } else {
                // Joins the names with a trailing comma and then cuts the last character. For
                // example, A and B give "A,B," and then "A,B". The empty case is handled
                // separately because the cut would then end at -1.
                StringBuilder varietyStr = new StringBuilder();
                for (KVInfo kvInfo : info.productAttribute) {
                    varietyStr.append(kvInfo.name).append(",");
                }
                detailAq.id(R.id.tv_choose_ypsx).text(varietyStr.subSequence(0, varietyStr.length() - 1));
            }
            detailAq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            detailAq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);

            detailAq.id(R.id.tv_choose_category).text(info.medicineCategory.get(0).name);
        } else {
            detailAq.id(R.id.la_spmc).visibility(View.GONE);

            detailAq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            detailAq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);

            detailAq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            detailAq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
            detailAq.id(R.id.tv_choose_gllb).text(info.productType.get(0).name);
            if (info.productAttribute.isEmpty()) {
                detailAq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder varietyStr = new StringBuilder();
                for (KVInfo kvInfo : info.productAttribute) {
                    varietyStr.append(kvInfo.name).append(",");
                }
                detailAq.id(R.id.tv_choose_ypsx).text(varietyStr.subSequence(0, varietyStr.length() - 1));
            }

            detailAq.id(R.id.la_choose_yplb).visibility(View.GONE);
            detailAq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }

        detailAq.id(R.id.et_pzwh).text(info.regNo);
        detailAq.id(R.id.et_sccj).text(info.manufactor);
        detailAq.id(R.id.et_cpgg).text(info.productSpecsDesc);
        // Department names are joined the same way for both categories. An empty list clears the
        // text.
        if (info.productDepartment.isEmpty()) {
            detailAq.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder varietyStr = new StringBuilder();
            for (KVInfo kvInfo : info.productDepartment) {
                varietyStr.append(kvInfo.name).append(",");
            }
            detailAq.id(R.id.tv_choose_department).text(varietyStr.subSequence(0, varietyStr.length() - 1));
        }
        detailAq.id(R.id.et_service_fwjs).text(info.productDesc);

        popup = build32Popup(detailView);
        // Whatever way the popup is dismissed, the listener restores the window's alpha to 1.
        popup.setOnDismissListener(() -> backgroundAlpha(1f));//透明度值的范围是1.0f（完全不透明）到0f（完全透明）
    }

    @Override
    public void onClick(View v) {
        // The detail row opens the read-only detail popup. menu2 opens the service-type filter,
        // menu3 opens the area picker, and menu4 opens the requirement search for this product
        // once info has loaded.
        if (v.getId() == R.id.la_choose_fwlb) {
            buildPopupData();
        } else if (v.getId() == R.id.la_menu2) {
            // Highlights the tab and flips its arrow while the filter is open. refreshView undoes
            // this when the popup or picker closes.
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup must run before initData, because initData sets the adapter on the
            // exTypeListView that buildPopup creates.
            buildPopup();
            // The cached tree keeps flags from the last time it was shown, so every level is
            // cleared here. initData then re-marks the tree from the confirmed list.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(item0 -> {
                    item0.isChoose = false;
                    item0.children.forEach(item1 -> {
                        item1.isChoose = false;
                        item1.children.forEach(item2 -> {
                            item2.isChoose = false;
                        });
                    });
                });
                initData();
            } else {
                // First use, or an empty cache: fetch the tree, which caches it and calls
                // initData.
                getServiceTypes();
            }
        } else if (v.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            getArea();
        } else if (v.getId() == R.id.la_menu4 && info != null) {
            IntentManager.getInstance().setIntentTo(mContext, FindRequireActivity.class, info.productId);
        }
    }

    private void refreshView() {
        // Returns both filter tabs to the down arrow and gray text. This is called after the area
        // picker closes either way and after the service-type popup is dismissed.
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu3).textColorId(R.color.text_gray6);
    }

    /**
     * Caches the fetched area tree on MyApplication. It calls getArea again only when the tree is
     * non-empty, so an empty response does not keep re-requesting.
     */
    private void getAreaTree() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                        if (MyApplication.getInstance().areaInfoList != null && !MyApplication.getInstance().areaInfoList.isEmpty()) {
                            getArea();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/common/area/tree", params, mCallBack);
    }

    /**
     * Fetches first when nothing is cached. Otherwise it rebuilds areaInfoList on every call, with
     * an "all" entry (id 0) in front of the cached areas.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> list0 = new ArrayList<>();
            list0.add(areaInfo);
            // The synthetic entry is its own only child, so the picker's second column has one
            // item under it, and picking it yields id 0.
            areaInfo.children = list0;
            areaInfoList.add(areaInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    private void buildArea() {
        // Builds the picker's first column from the area names and its second column from each
        // area's child names, in the same order. That way the picker's indices map straight back
        // into areaInfoList.
        List<String> parent = areaInfoList.stream().map(item -> item.name).collect(Collectors.toList());
        List<List<String>> children = areaInfoList.stream().map(item -> item.children.stream().map(item2 -> item2.name).collect(Collectors.toList())).collect(Collectors.toList());
        // 条件选择器
        SingleOptionsPicker pvOptions = new SingleOptionsPicker<>(this, 0, 0, parent, children, (options1, option2, options3, v) -> {
            // For example, options1 0 and option2 0 pick the "all" entry's only child. That sets
            // the tab text to its name and areaId to 0.
            aq.id(R.id.tv_menu3).text(areaInfoList.get(options1).children.get(option2).name);
            areaId = areaInfoList.get(options1).children.get(option2).id;
            refreshView();
            // The list is reloaded with the new area while the confirmed service filter stays as
            // it is.
            getPageData();
        }, () -> refreshView());
        pvOptions.show();
    }

    /**
     * Stores the fetched tree both in the MyApplication cache and in serviceTypeList as one shared
     * list. A freshly fetched tree needs no flag reset before initData marks it.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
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
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/common/service-type", params, mCallBack);
    }

    /**
     * Shows the popup at once, before its tree has data. initData sets the adapter later, either
     * synchronously from the cache or from getServiceTypes' callback.
     */
    private void buildPopup() {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = (ExpandableListView) detailView.findViewById(R.id.exlistview);
        TextView cancel = (TextView) detailView.findViewById(R.id.btn_cancel);
        TextView confirm = (TextView) detailView.findViewById(R.id.btn_ok);
        confirm.setOnClickListener(v -> {
            // The pending picks are copied into a new confirmed list before getPageData runs, so
            // the request sends exactly what was confirmed.
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            // A new list is assigned rather than calling clear(), which leaves resultOKList
            // untouched.
            resultList = new ArrayList<>();
            getPageData();
            // Dismissing triggers the listener below, which empties resultList again and resets
            // the tabs.
            popupWindow.dismiss();
        });
        cancel.setOnClickListener(v -> {
            // Cancel throws away the pending picks. The tree's isChoose flags are not reset here
            // but are cleared when the popup next opens.
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        // The popup spans the full width and four fifths of the window height. For example, a 2000
        // px window gives 1600 px.
        popupWindow = new PopupWindow(detailView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置sy_popupwindow出现和消失的动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        //设置sy_popupwindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
        popupWindow.showAtLocation(detailView, Gravity.BOTTOM, 0, 0);
        // Dims the window behind the popup. The dismiss listener sets the alpha back to 1.
        backgroundAlpha(0.5f);
        // Runs for confirm, cancel and outside touches alike.
        popupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>();
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Always asks for page 1 with 3 items, sorted by value 1, for this product in the chosen area.
     * Keywords, category, departments and identities are left empty. Each successful response
     * builds a new adapter and a new click handler.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        params.put("numPerPage", 3);
        params.put("keyWords", "");
        params.put("sortValue", 1);
        params.put("areaId", areaId);
        params.put("productId", myRequireInfo.productId);
        params.put("productCategory", 0);
        // When nothing is confirmed, the serviceItemIds key is left out of the request entirely
        // rather than sent as an empty list.
        if (!resultOKList.isEmpty()) {
            params.put("serviceItemIds", resultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
        }
        params.put("hospitalDepartmentIds", new ArrayList<>());
        params.put("publisherIdentityIds", new ArrayList<>());
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> list = (List<RequireInterestInfo>) result.getData();
                        BaseListAdapter adapter1 = new BaseListAdapter<RequireInterestInfo>(mContext, list, R.layout.item_detail1) {

                            @Override
                            public void getView(final BaseViewHolder viewHolder, final int postion, final List<RequireInterestInfo> dataList, final RequireInterestInfo v) {
                                // Shows up to two category names. A third name only makes the
                                // third tag visible, keeping whatever text the layout gives it.
                                // For example, three names show name 1, name 2 and the third tag,
                                // while one name hides tags 2 and 3.
                                if (v.serviceCategoryNames != null && !v.serviceCategoryNames.isEmpty()) {
                                    viewHolder.isVisible(R.id.tv_item_area1, true);
                                    viewHolder.setText(R.id.tv_item_area1, v.serviceCategoryNames.get(0));
                                    if (v.serviceCategoryNames.size() > 1) {
                                        viewHolder.isVisible(R.id.tv_item_area2, true);
                                        viewHolder.setText(R.id.tv_item_area2, v.serviceCategoryNames.get(1));
                                        if (v.serviceCategoryNames.size() > 2) {
                                            viewHolder.isVisible(R.id.tv_item_area3, true);
                                        } else {
                                            viewHolder.isVisible(R.id.tv_item_area3, false);
                                        }
                                    } else {
                                        viewHolder.isVisible(R.id.tv_item_area2, false);
                                        viewHolder.isVisible(R.id.tv_item_area3, false);
                                    }
                                } else {
                                    viewHolder.isVisible(R.id.tv_item_area1, false);
                                    viewHolder.isVisible(R.id.tv_item_area2, false);
                                    viewHolder.isVisible(R.id.tv_item_area3, false);
                                }
                                viewHolder.setText(R.id.tv_item_manufactor, v.shopName);
                                viewHolder.setText(R.id.tv_item_date, v.releaseTime + "发布");
                            }

                        };
                        listView1.setAdapter(adapter1);
                        // The click handler reads from the list of this response, so positions
                        // match the rows that the same adapter shows.
                        listView1.setOnItemClickListener((parent, view, position, id) -> {
                            RequireInterestInfo info = list.get(position);
                            IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
                        });
                        BaseActivity.setListViewHeightBasedOnChildren(listView1);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/require/list", params, mCallBack);
    }

    /**
     * With confirmed picks, the tree is re-checked from their ids. A second-level node is chosen
     * only when all of its leaves are confirmed, and a top group is chosen only when all of its
     * second-level nodes are chosen.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(item0 -> {
                item0.children.forEach(item1 -> {
                    // peek marks each matching leaf, and collect forces the stream to run. For
                    // example, 2 matches out of 3 children gives 2 < 3, so the item is not chosen.
                    // A node with no children stays unchosen.
                    item1.isChoose = !item1.children.isEmpty() && !(item1.children.stream().filter(item2 -> resultOKList.stream().filter(item3 -> item3.id.equals(item2.id)).collect(Collectors.toList()).size() > 0).peek(item2 -> item2.isChoose = true).collect(Collectors.toList()).size() < item1.children.size());
                    // Every second-level node gets isFirst, just as secondCallBack sets it on a
                    // tapped node.
                    item1.isFirst = true;
                });
                // For example, 2 chosen out of 3 children gives 2 < 3, so the group stays
                // unchosen. A group with no children counts as chosen, because 0 < 0 is false.
                item0.isChoose = !(item0.children.stream().filter(item1 -> item1.isChoose).collect(Collectors.toList()).size() < item0.children.size());
            });

            // From here on, resultList is a copy of resultOKList, so popup edits leave the
            // confirmed list alone until confirm.
            resultList = new ArrayList<>(resultOKList);
        }
        // A new adapter is built on every open, with this activity as the receiver of its row
        // taps.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With nothing confirmed, only the first group is expanded.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // Expands every group that has a chosen node at the second or third level. The flag is
            // reset after each expanded group, so one group's picks do not expand the next. For
            // example, picks only in group 2 expand group 2 alone.
            AtomicBoolean isExpand = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(item0 -> {
                    if (item0.isChoose) {
                        isExpand.set(true);
                    }
                    item0.children.forEach(item1 -> {
                        if (item1.isChoose) {
                            isExpand.set(true);
                        }
                    });
                });
                if (isExpand.get()) {
                    exTypeListView.expandGroup(i);
                    isExpand.set(false);
                }
            }
        }
    }

    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo firstInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list = firstInfo.children;
        if (firstInfo.isChoose) {
            firstInfo.isChoose = false;
            for (int i = 0; i < list.size(); i++) {
                ChildrenInfo secondInfo = list.get(i);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                }
                for (int j = 0; j < secondInfo.children.size(); j++) {
                    ChildrenInfo thirdInfo = secondInfo.children.get(j);
                    if (thirdInfo.isChoose) {
                        thirdInfo.isChoose = false;
                        resultList.remove(thirdInfo);
                    }
                }
            }
        } else {
            firstInfo.isChoose = true;
            for (int i = 0; i < list.size(); i++) {
                ChildrenInfo secondInfo = list.get(i);
                if (!secondInfo.isChoose) {
                    secondInfo.isChoose = true;
                }
                for (int j = 0; j < secondInfo.children.size(); j++) {
                    ChildrenInfo thirdInfo = secondInfo.children.get(j);
                    if (!thirdInfo.isChoose) {
                        thirdInfo.isChoose = true;
                        resultList.add(thirdInfo);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo firstInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list = firstInfo.children;
        ChildrenInfo secondInfo = list.get(childPosition);
        List<ChildrenInfo> secondList = secondInfo.children;
        if (secondInfo.isChoose) {
            if (firstInfo.isChoose) {
                firstInfo.isChoose = false;
            }
            secondInfo.isChoose = false;
            for (int i = 0; i < secondList.size(); i++) {
                ChildrenInfo thirdInfo = secondList.get(i);
                if (thirdInfo.isChoose) {
                    thirdInfo.isChoose = false;
                    resultList.remove(thirdInfo);
                }
            }
        } else {
            secondInfo.isChoose = true;
            for (int i = 0; i < secondList.size(); i++) {
                ChildrenInfo thirdInfo = secondList.get(i);
                if (!thirdInfo.isChoose) {
                    thirdInfo.isChoose = true;
                    resultList.add(thirdInfo);
                }
            }
            // This local list shadows the field and only counts chosen siblings. For example, 3 of
            // 3 chosen sets the group, while 2 of 3 leaves it alone.
            List<ChildrenInfo> resultList = list.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            if (resultList.size() == list.size()) {
                firstInfo.isChoose = true;
            }
        }
        // Marked isFirst whenever it is tapped, just as initData marks every second-level node.
        secondInfo.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int position) {
        ChildrenInfo firstInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list = firstInfo.children;
        ChildrenInfo secondInfo = list.get(childPosition);
        List<ChildrenInfo> secondList = secondInfo.children;
        ChildrenInfo thirdInfo = secondList.get(position);
        if (thirdInfo.isChoose) {
            if (firstInfo.isChoose) {
                firstInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (secondInfo.isChoose) {
                secondInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            thirdInfo.isChoose = false;
            resultList.remove(thirdInfo);
        } else {
            thirdInfo.isChoose = true;
            resultList.add(thirdInfo);
            // For example, checking the fourth of 4 leaves gives 4 == 4 and marks the second-level
            // node. If all its siblings are also chosen, the group is marked and the list is
            // redrawn.
            List<ChildrenInfo> firstResultList = secondList.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            if (firstResultList.size() == secondList.size()) {
                secondInfo.isChoose = true;
                List<ChildrenInfo> secondResultList = list.stream().filter(item -> item.isChoose).collect(Collectors.toList());
                if (secondResultList.size() == list.size()) {
                    firstInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks for the first 5 recommended requirements, excluding the requirement this screen was
     * opened with, and hands them to buildList.
     */
    private void getPageData1() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        params.put("numPerPage", 5);
        params.put("excludeIds", myRequireInfo.requirementId);
        AjaxCallback mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> list = (List<RequireInterestInfo>) result.getData();
                        buildList(list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/require/recommend", params, mCallBack);
    }

    /**
     * Binds the recommendations into the interest list. Each row shows a cover image, title,
     * attribute tags, one category tag, manufacturer, shop and release time, and a tap opens that
     * requirement's detail.
     */
    private void buildList(List<RequireInterestInfo> dataList) {
        BaseListAdapter adapter1 = new BaseListAdapter<RequireInterestInfo>(mContext, dataList, R.layout.item_require_interest) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<RequireInterestInfo> dataList, RequireInterestInfo v) {
                // The divider shows only on the last row. For example, with 5 rows only position 4
                // shows it.
                viewHolder.isVisible(R.id.tv_line, position == dataList.size() - 1);
                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) viewHolder.getView(R.id.img_item_interest), v.coverImage);
                viewHolder.setText(R.id.tv_item_title, v.productName);
                // Up to two attribute names are shown as text, and a third tag with an ellipsis
                // appears when there are more. For example, 1 name hides tags 2 and 3, and the
                // size > 2 check below hides tag 3 again.
                if (v.productAttributeNames != null && v.productAttributeNames.size() > 0) {
                    int size = v.productAttributeNames.size();
                    viewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_item_medicine1, v.productAttributeNames.get(0));
                    if (size > 1) {
                        viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_item_medicine2, v.productAttributeNames.get(1));
                    } else {
                        viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                        viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }
                    if (size > 2) {
                        viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_item_medicine3, "···");
                    } else {
                        viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                }
                // Shows only the first category name, followed by an ellipsis tag when there are
                // two or more.
                if (v.serviceCategoryNames != null && v.serviceCategoryNames.size() > 0) {
                    viewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_item_area, v.serviceCategoryNames.get(0));
                    if (v.serviceCategoryNames.size() > 1) {
                        viewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_item_type, "···");
                    } else {
                        viewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                }
                viewHolder.setText(R.id.tv_item_name, v.manufactor);
                viewHolder.setText(R.id.tv_item_manufactor, v.shopName);
                viewHolder.setText(R.id.tv_item_date, v.releaseTime + "发布");
            }
        };
        aq.id(R.id.list_interest).adapter(adapter1).itemClicked((adapterView, view1, i, l) -> {
            // Reads the item from the list passed in, which is the same list the adapter binds.
            RequireInterestInfo info = dataList.get(i);
            IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
        });
        BaseActivity.setListViewHeightBasedOnChildren(aq.id(R.id.list_interest).getListView());
    }

    /**
     * Opens a centered dialog 70% of the window width, with a transparent window background so
     * only the inflated layout shows. The confirm button closes the dialog and opens LoginActivity
     * with "1" and 100. The cancel button only closes the dialog.
     */
    public void showLoginTip() {
        View dailyView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, dailyView, Gravity.CENTER).show();
        WindowManager.LayoutParams parms = dialog.getWindow().getAttributes();
        parms.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        parms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(parms);
        // 解决dialog不充满屏幕宽度
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = dailyView.findViewById(R.id.tv_msg);
        TextView tv_commit = dailyView.findViewById(R.id.btn_commit);
        TextView tv_cancel = dailyView.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        tv_commit.setText("前往登录");
        tv_cancel.setText("继续浏览");
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        tv_cancel.setOnClickListener(v -> dialog.dismiss());
    }
}
