/*
 * Shows one product's details for a requirement passed in through the intent, plus two requirement
 * lists tied to it: a filtered list of three, and a recommendation list of five that leaves out
 * the current requirement. init sends the detail, filtered-list and recommendation requests
 * together, and each response fills its own part of the screen in its own callback. The detail
 * response is what makes the detail popup, share item and find tab usable. Two filter tabs narrow
 * the filtered list, and each then re-runs getPageData: one opens a bottom sheet with a
 * three-level service tree whose ticked leaves are staged in resultList and copied to resultOKList
 * on confirm, and the other opens an area picker that sets areaId. The area and service-type trees
 * are cached on the application object and fetched only while that cache is empty, and each tap on
 * the title menu icon builds a new menu whose unread dot depends on readStatus, which is refreshed
 * on every resume.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyBannerAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyRequireInfo;
import com.ralvador.app.pairing.old.bean.ProductDetailInfo;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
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

public class ProductDetail1Activity extends BaseActivity implements View.OnClickListener,
        ExpandableListClickListener {
    /**
     * Last unread-message state from getReadStatus; it stays null until that request succeeds, and
     * while it is null the menu's unread dot stays hidden.
     */
    private ReadStatusInfo readStatus;
    /**
     * Requirement passed in under the intent key "info"; its productId and requirementId feed the
     * detail, list and recommendation requests, so it must be non-null when init runs.
     */
    private MyRequireInfo myRequireInfo;
    /**
     * Product detail from getData; null until that request succeeds, and the detail popup, share
     * item and find tab all check it before use.
     */
    private ProductDetailInfo info;
    /**
     * Entry of the application's productCategory enum list whose val equals info.productCategory;
     * set in initView, and a val of 1 selects the medicine layout in buildPopupData.
     */
    private VTInfo productCategory;
    private List<VTInfo> productCategoryList = new ArrayList<>();
    /**
     * Detail popup built by buildPopupData; a new one is built on each tap of la_choose_fwlb.
     */
    private PopupWindow popup;
    private PopupWindow popupWindow1;
    /**
     * Title-bar menu; a new one is built on each tap of the menu icon.
     */
    private PopupWindow popupMenu;
    /**
     * Picker source: a synthetic first entry with id 0, followed by the cached area tree; getArea
     * rebuilds it each time the picker opens.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    //选择过的
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    //当前的
    private List<ChildrenInfo> resultList = new ArrayList<>();
    //第一个 类别列表
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Tree view inside the service-type sheet; buildPopup assigns it and initData reads it, so
     * buildPopup has to run first.
     */
    private ExpandableListView exTypeListView;
    /**
     * Adapter for the tree; the three toggle callbacks notify it after they change flags.
     */
    private MyExpandableListAdapter2 adapter;
    /**
     * Service-type bottom sheet created by buildPopup.
     */
    private PopupWindow popupWindow;
    /**
     * Area filter sent by getPageData; it is 0 before any pick, which is also the id of the
     * synthetic first picker entry.
     */
    private Integer areaId = 0;
    /**
     * List of up to three filtered requirements, filled by getPageData.
     */
    private ListView listView1;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_detail1);
        setTitleValue("产品详情");
        setRightImg();
        // Cast from the intent extra; the request methods below dereference it straight away.
        myRequireInfo = (MyRequireInfo) getIntentFrom("info");
        // info and productCategory are only assigned once this request succeeds (via initView).
        // Clicks that read them, such as la_choose_fwlb and la_menu4, do nothing until that
        // response has arrived.
        getData();
        // First load runs with no area and no service filter, because areaId is 0 and resultOKList
        // is still empty at this point.
        getPageData();
        // Recommendations leave out this requirement and do not depend on either filter.
        getPageData1();
        // Tab and selector taps go to onClick; the title menu icon goes through onAction instead.
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);
        listView1 = aq.id(R.id.list1).getListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetched on every resume, so the unread dot uses fresh state each time the screen
        // comes back into view.
        getReadStatus();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        int id = v.getId();
        if (id == R.id.content_right_img) {//菜单
            // Builds a new menu each time; nothing carries over from an earlier tap.
            buildPopupMenu();
        }
    }

    /**
     * Fetches the unread state with no parameters; on success only readStatus changes, and the
     * menu reads it the next time it is built.
     */
    private void getReadStatus() {
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Same response handling as the other requests here: a null body shows the generic
                // network message, an unparseable body returns quietly, and a non-success result
                // shows the server's info text.
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils
                            .toString(object));
                    // When parsing fails, the previous readStatus stays in place.
                    if (result == null)
                        return;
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
        HttpHelper.getInstance().httpRequest(aq, Api.getReadStatus, params, cb);
    }

    private void buildPopupMenu() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_menu, null);
        ImageView imgClose = (ImageView) view.findViewById(R.id.btn_close);
        imgClose.setOnClickListener(v -> {
            popupMenu.dismiss();
        });

        ImageView img_point = (ImageView) view.findViewById(R.id.point_msg_new);
        ImageView img_menu1 = (ImageView) view.findViewById(R.id.img_menu1);
        ImageView img_menu2 = (ImageView) view.findViewById(R.id.img_menu2);
        ImageView img_menu3 = (ImageView) view.findViewById(R.id.img_menu3);
        ImageView img_menu4 = (ImageView) view.findViewById(R.id.img_menu4);

        img_menu1.setOnClickListener(v -> {
            // Messages and feedback need a logged-in user; without one, the login prompt replaces
            // the navigation.
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        });

        img_menu2.setOnClickListener(v -> {
            // Share needs the product name, so the tap is ignored until getData has filled info.
            if (info == null) {
                return;
            }
            // Passes 7 as given, together with the product name and the requirement id from the
            // intent.
            getShare(7, info.productName, myRequireInfo.requirementId);
        });

        img_menu3.setOnClickListener(v -> {
            IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
        });

        img_menu4.setOnClickListener(v -> {
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, FeedbackActivity.class);
        });
        // The dot shows for readStatus values below 1, e.g. 0, and stays hidden for 1 or more, or
        // when no status has loaded yet.
        if (readStatus != null && readStatus.readStatus < 1) {
            img_point.setVisibility(View.VISIBLE);
        } else {
            img_point.setVisibility(View.GONE);
        }

        popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside the menu or
        // the back key closes it.
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        // Anchored just below the title bar.
        popupMenu.showAsDropDown(aq.id(R.id.la_title).getView());
    }

    private void getData() {
        // The progress dialog stays up until the callback runs, which dismisses it first on every
        // outcome.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("productId", myRequireInfo.productId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils
                            .toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // info is assigned before initView because initView reads it throughout.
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
        HttpHelper.getInstance().httpRequest(aq, Api.produact_detail, params, cb);
    }

    private void initView() {
        // The claim button appears only for reviewStatus 1 with a logged-in user, and it opens
        // CorrectionActivity with the product id.
        if (info.reviewStatus == 1 && MyApplication.getInstance().getUserInfo() != null) {
            aq.id(R.id.btn_release).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class, myRequireInfo.productId);
            });
        }
        Banner banner = findViewById(R.id.banner);
        // Auto-looping banner with a circle indicator, fed the product's image list.
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        //设置适配器
        banner.setAdapter(new MyBannerAdapter(info.productImageList, mContext));
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_product_manufactor).text(info.manufactor);
        // The category enum list comes from the application object, so it must already be loaded
        // when this response arrives.
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Takes the first entry whose val equals info.productCategory; get(0) needs at least one
        // match, and every val in the list must be non-null for equals to be called.
        productCategory = productCategoryList.stream().filter(x -> x.val.equals
                (info.productCategory)).collect(Collectors.toList()).get(0);
    }

    private void buildPopupData() {
        // Both values come from the detail response, so before it arrives this tap does nothing.
        if (info == null || productCategory == null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout2, null);
        ImageView imgClose = (ImageView) view.findViewById(R.id.btn_close);
        imgClose.setOnClickListener(v -> {
            popup.dismiss();
        });
        // AQuery bound to the popup view, so the ids below resolve inside the popup and not in the
        // activity layout.
        AQuery aQuery = new AQuery(view);
        //判断是否认领
        if (info.reviewStatus == 1 && MyApplication.getInstance().getUserInfo() != null) {
            // Same claim-button rule as initView, applied to the popup's own button.
            aQuery.id(R.id.btn_release).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class, myRequireInfo.productId);
            });
        }
        // findViewById searches the activity layout here, so this gives the screen's banner a
        // fresh adapter over the same images.
        Banner banner = findViewById(R.id.banner);
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        //设置适配器
        banner.setAdapter(new MyBannerAdapter(info.productImageList, mContext));
        // The category title comes from the matched enum entry, not from info.
        aQuery.id(R.id.tv_choose_cplx).text(productCategory.title);
        aQuery.id(R.id.et_cpmc).text(info.productName);
        // A val of 1 shows la_spmc, la_choose_ypyj and la_choose_yplb and hides la_choose_gllb;
        // any other val inverts those rows.
        if (productCategory.val == 1) {//药品
            aQuery.id(R.id.la_spmc).visibility(View.VISIBLE);
            aQuery.id(R.id.et_spmc).text(info.goodsName);
            aQuery.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aQuery.id(R.id.la_choose_gllb).visibility(View.GONE);
            aQuery.id(R.id.la_choose_gllb_line).visibility(View.GONE);
            // Only the first productType entry is shown, so the list must hold at least one entry.
            aQuery.id(R.id.tv_choose_specs).text(info.productType.get(0).name);
            //产品特性
            if (info.productAttribute.isEmpty()) {
                aQuery.id(R.id.tv_choose_ypsx).text("");
            } else {
                // Joins names with a comma after each one, then drops the last character; e.g.
                // names A and B give "A,B," and then "A,B". The isEmpty check above keeps
                // subSequence from getting an end of -1.
                StringBuilder stringBuilder = new StringBuilder();
                for (KVInfo kvInfo : info.productAttribute) {
                    stringBuilder.append(kvInfo.name).append(",");
                }
                aQuery.id(R.id.tv_choose_ypsx).text(stringBuilder.subSequence(0, stringBuilder.length()
                        - 1));
            }
            aQuery.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aQuery.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
            // Only the first medicineCategory entry is shown, so it must be non-empty for this
            // category.
            aQuery.id(R.id.tv_choose_category).text(info.medicineCategory.get(0).name);
        } else {
            aQuery.id(R.id.la_spmc).visibility(View.GONE);
            aQuery.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aQuery.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
            aQuery.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aQuery.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
            // For non-medicine products, the first productType goes into the gllb field instead of
            // the specs field.
            aQuery.id(R.id.tv_choose_gllb).text(info.productType.get(0).name);
            //特性
            if (info.productAttribute.isEmpty()) {
                // Attributes go into the same tv_choose_ypsx field in both branches.
                aQuery.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (KVInfo kvInfo : info.productAttribute) {
                    stringBuilder.append(kvInfo.name).append(",");
                }
                aQuery.id(R.id.tv_choose_ypsx).text(stringBuilder.subSequence(0, stringBuilder.length()
                        - 1));
            }
            aQuery.id(R.id.la_choose_yplb).visibility(View.GONE);
            aQuery.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }
        aQuery.id(R.id.et_pzwh).text(info.regNo);
        aQuery.id(R.id.et_sccj).text(info.manufactor);
        aQuery.id(R.id.et_cpgg).text(info.productSpecsDesc);
        //科室
        if (info.productDepartment.isEmpty()) {
            aQuery.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (KVInfo kvInfo : info.productDepartment) {
                stringBuilder.append(kvInfo.name).append(",");
            }
            aQuery.id(R.id.tv_choose_department).text(stringBuilder.subSequence(0,
                    stringBuilder.length() - 1));
        }
        aQuery.id(R.id.et_service_fwjs).text(info.productDesc);

        // The dismiss listener puts the window alpha back to 1.0 when the popup closes.
        popup = build32Popup(view);
        popup.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    @Override
    public void onClick(View v) {
        // Opens the read-only detail popup.
        if (v.getId() == R.id.la_choose_fwlb) {
            buildPopupData();
        } else if (v.getId() == R.id.la_menu2) {
            // Highlights the service tab and flips its arrow up; refreshView restores both when
            // the sheet closes.
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup runs before the tree is filled, because initData, whether called here or
            // from the fetch callback, uses the exTypeListView that buildPopup assigns.
            buildPopup();
            //获取服务分类数据
            if (null == MyApplication.getInstance().serviceTypeList || MyApplication.getInstance()
                    .serviceTypeList.isEmpty()) {
                // No cached tree yet, so it is fetched, and the fetch callback fills the sheet.
                getServiceTypes();
            } else {
                // Shares the cached list, so the flag reset below also changes the application's
                // copy.
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Clears every flag on all three levels so initData can rebuild them from
                // resultOKList alone; ticks left over from a cancelled sheet are dropped this way.
                serviceTypeList.forEach(pInfo -> {
                    pInfo.isChoose = false;
                    pInfo.getChildren().forEach(cInfo -> {
                        cInfo.isChoose = false;
                        cInfo.getChildren().forEach(cInfo1 -> {
                                    cInfo1.isChoose = false;
                                }
                        );
                    });
                });
                initData();
            }
        } else if (v.getId() == R.id.la_menu3) {

            // Highlights the area tab; both picker callbacks call refreshView to undo this.
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // Opens the area picker, fetching the tree first when the cache is empty.
            getArea();
        } else if (v.getId() == R.id.la_menu4 && info != null) {
            IntentManager.getInstance().setIntentTo(mContext,
                    FindRequireActivity.class, info.productId);
        }
    }

    /**
     * Resets both filter tabs to the down arrow and gray text; called when the service sheet
     * closes and from both area picker callbacks.
     */
    private void refreshView() {
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu3).textColorId(R.color.text_gray6);
    }

    /**
     * Fetches the area tree into the application cache, then calls getArea again, which now finds
     * the cache filled and opens the picker.
     */
    private void getAreaTree() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first, so the dialog closes on every outcome.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new
                            TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Fills the cache, then opens the picker for this tap.
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                        // A null or empty result leaves the cache empty and no picker opens, so
                        // the next tap fetches again.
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
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, cb);
    }

    /**
     * Either opens the picker from the cache or fetches first; the fetch callback calls back in
     * here only with a filled cache, so one tap opens at most one picker.
     */
    private void getArea() {
        //判断是否有数据，有则直接使用，否则请求
        if (null == MyApplication.getInstance().areaInfoList || MyApplication.getInstance()
                .areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            // Rebuilt from scratch on each call, so the synthetic entry is never added twice
            // across openings.
            areaInfoList = new ArrayList<>();
            // Synthetic first entry with id 0 whose only child is itself, so picking it in the
            // second column sets areaId to 0, the same as the unfiltered start.
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> childList = new ArrayList<>();
            childList.add(areaInfo);
            areaInfo.children = childList;
            areaInfoList.add(areaInfo);
            // Cached areas follow the synthetic entry; the cache list itself is not changed.
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    private void buildArea() {
        // First column: one name for each area entry.
        List<String> options1 = areaInfoList.stream().map(areaInfo -> areaInfo.name).collect(Collectors.toList());
        // Second column: each entry's child names in order, so the picker's index pair maps
        // straight back into areaInfoList; every entry needs a non-null children list.
        List<List<String>> itemList = areaInfoList.stream().map(areaInfo -> areaInfo.getChildren().stream().map(aInfo ->
                aInfo.name).collect(Collectors.toList())).collect(Collectors.toList());
        // The picker opens with both columns at index 0.
        SingleOptionsPicker pickerView = new SingleOptionsPicker(this, 0, 0, options1, itemList,
                (options1Index, option2Index, option3Index, v) -> {
                    // The chosen child's name labels the tab and its id becomes areaId; e.g.
                    // indices 0 and 0 pick the synthetic entry and reset the area filter to 0.
                    aq.id(R.id.tv_menu3).text(areaInfoList.get(options1Index).getChildren().get(option2Index).name);
                    areaId = areaInfoList.get(options1Index).getChildren().get(option2Index).id;
                    refreshView();
                    // Reloads the filtered list with the new area and the currently confirmed
                    // service items.
                    getPageData();
                }, () -> refreshView());
        pickerView.show();
    }

    /**
     * Fetches the service tree, stores it in the application cache and fills the already-open
     * sheet through initData.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new
                            TypeToken<Collection<ChildrenInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        // Takes the freshly parsed list; this path skips the flag reset done for
                        // the cached list in onClick.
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
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, cb);
    }

    /**
     * Builds and shows the bottom sheet holding the service tree; its two buttons decide whether
     * the staged picks in resultList become the confirmed filter.
     */
    private void buildPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnOK = (TextView) view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {//确定
            // Confirm copies the staged picks into a new resultOKList and empties resultList, then
            // reloads the list with the new serviceItemIds.
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            getPageData();
            // Dismissing also runs the dismiss listener set below.
            popupWindow.dismiss();
        });

        btnCancel.setOnClickListener(v -> {//取消
            // Cancel drops the staged picks; resultOKList keeps the last confirmed set.
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        // The sheet is full width and 4/5 of the window height, e.g. 1600 px on a 2000 px tall
        // window.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil
                .getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Shown at the bottom, with the background dimmed to half alpha until it is dismissed.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        // Runs on every close, including outside taps and the back key, so staged picks are always
        // dropped unless confirm has already copied them.
        popupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>();
            backgroundAlpha(1.0f);
            refreshView();
        });
    }

    /**
     * Loads the first page of three requirements for this product, filtered by areaId and the
     * confirmed service items; each response replaces the list adapter.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        // Fixed first page of three items; this screen does not page further.
        params.put("numPerPage", 3);
        params.put("keyWords", "");
        params.put("sortValue", 1);
        params.put("areaId", areaId);
        params.put("productId", myRequireInfo.productId);
        params.put("productCategory", 0);
        // serviceItemIds is sent only when something is confirmed; an empty selection leaves the
        // key out.
        if (!resultOKList.isEmpty()) {
            // Sends the confirmed leaf ids, e.g. confirmed leaves 5 and 9 become [5, 9].
            params.put("serviceItemIds", resultOKList.stream().map(x -> x.id).collect(Collectors
                    .toList()));
        }
        // The department and publisher filters are always sent empty.
        params.put("hospitalDepartmentIds", new ArrayList<>());
        params.put("publisherIdentityIds", new ArrayList<>());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new
                            TypeToken<Collection<RequireInterestInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> data = (List<RequireInterestInfo>) result.getData();
                        BaseListAdapter adapter = new BaseListAdapter<RequireInterestInfo>(mContext,
                                data, R.layout.item_detail1) {

                            @Override
                            public void getView(BaseViewHolder holder, int position, List<RequireInterestInfo>
                                    list1, RequireInterestInfo info) {
                                // Up to three service-category badges: the first two show names,
                                // and the third is only made visible when there are more than two,
                                // with no text set here.
                                if (null != info.serviceCategoryNames && !info.serviceCategoryNames.isEmpty()) {
                                    holder.isVisible(R.id.tv_item_area1, true);
                                    holder.setText(R.id.tv_item_area1, info.serviceCategoryNames.get(0));
                                    if (info.serviceCategoryNames.size() > 1) {
                                        holder.isVisible(R.id.tv_item_area2, true);
                                        holder.setText(R.id.tv_item_area2, info.serviceCategoryNames.get(1));
                                        if (info.serviceCategoryNames.size() > 2) {
                                            holder.isVisible(R.id.tv_item_area3, true);
                                        } else {
                                            holder.isVisible(R.id.tv_item_area3, false);
                                        }
                                    } else {
                                        holder.isVisible(R.id.tv_item_area2, false);
                                        holder.isVisible(R.id.tv_item_area3, false);
                                    }

                                } else {
                                    holder.isVisible(R.id.tv_item_area1, false);
                                    holder.isVisible(R.id.tv_item_area2, false);
                                    holder.isVisible(R.id.tv_item_area3, false);
                                }
                                // Inside getView, info is the row's item and not the activity's
                                // product detail.
                                holder.setText(R.id.tv_item_manufactor, info.shopName);
                                holder.setText(R.id.tv_item_date, info.releaseTime + "发布");
                                holder.setText(R.id.tv_count, String.valueOf(info.browseQuantity));
                            }
                        };
                        // A new adapter replaces the old one on each filter change, and the click
                        // listener reads from this response's data.
                        listView1.setAdapter(adapter);
                        listView1.setOnItemClickListener((parent, v, position, id1) -> {
                            RequireInterestInfo info1 = data.get(position);
                            IntentManager.getInstance().setIntentTo(mContext,
                                    RequireListDetailActivity.class, info1.requirementId);
                        });
                        setListViewHeightBasedOnChildren(listView1);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, params, cb);
    }

    /**
     * Fills the open sheet with serviceTypeList. When a confirmed set exists, it first rebuilds
     * the tick marks from resultOKList, then expands the groups that contain ticks.
     */
    private void initData() {
        //如果结果列表不为空，设置选择的列表为显示状态
        if (!resultOKList.isEmpty()) {
            // For each second-level node, leaves whose id is in resultOKList are flagged through
            // peek, which runs only because collect forces the stream. The node counts as chosen
            // when it has leaves and that count equals its leaf count; e.g. leaves 5 and 6 with
            // both confirmed give 2 == 2, chosen, while only 5 gives 1, not chosen, though leaf 5
            // is still flagged. A top-level node is then chosen when all its children are, so a
            // node with no children counts as chosen (0 == 0).
            serviceTypeList.forEach(pInfo -> {
                pInfo.getChildren().forEach(cInfo -> {
                    //所有的三级选项都选中，二级为选中，否则为未选中
                    boolean choose = !cInfo.getChildren().isEmpty() && cInfo.getChildren().stream().filter(cInfo1 ->
                            resultOKList.stream().filter(cInfo11 ->
                                    cInfo11.id.equals(cInfo1.id)).collect(Collectors.toList()).size() > 0).peek
                            (pInfo1 -> {
                                pInfo1.isChoose = true;
                            }).collect(Collectors.toList()).size() == cInfo.getChildren().size();
                    // isFirst is set on every second-level node, whatever the outcome.
                    cInfo.isChoose = choose;
                    cInfo.isFirst = true;
                });
                //所有二级都选中一级为选中，否则为未选中
                pInfo.isChoose = pInfo.getChildren().stream().filter
                        (x -> x.isChoose).collect(Collectors.toList()).size() == pInfo.getChildren().size();
            });
            // Seeds the staged list with the confirmed set, so toggles start from it and
            // confirming with no changes keeps it.
            resultList = new ArrayList<>(resultOKList);
        }
        // A new adapter on every fill, with this activity receiving the three toggle callbacks.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(
                serviceTypeList);
        exTypeListView.setAdapter(adapter);
        //展开
        //没有已有结果就展开第一组
        if (resultOKList.isEmpty()) {
            // With no confirmed picks only the first group opens, which needs serviceTypeList to
            // hold at least one group.
            exTypeListView.expandGroup(0);
        } else {//有已有结果需要展开对应组
            // An AtomicBoolean is used because the lambdas below cannot assign a local variable;
            // it is reset after each expanded group so one group's ticks do not open the next.
            AtomicBoolean ab = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(cInfo -> {
                    if (cInfo.isChoose) {
                        ab.set(true);
                    }
                    cInfo.getChildren().forEach(pInfo1 -> {
                        if (pInfo1.isChoose) {
                            ab.set(true);
                        }

                    });

                });
                if (ab.get()) {
                    exTypeListView.expandGroup(i);
                    ab.set(false);
                }
            }
        }
    }

    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo pInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = pInfo.getChildren();
        // Toggles a whole top-level group. Clearing removes every chosen leaf from resultList;
        // setting adds only leaves that were not already chosen, so this path adds no duplicates;
        // e.g. in a group with leaves a and b where a is already chosen, only b is added.
        if (pInfo.isChoose) {
            pInfo.isChoose = false;
            children.forEach(cInfo -> {
                if (cInfo.isChoose) {
                    cInfo.isChoose = false;
                }
                cInfo.getChildren().forEach(cInfo1 -> {
                    if (cInfo1.isChoose) {
                        cInfo1.isChoose = false;
                        resultList.remove(cInfo1);
                    }
                });
            });
        } else {
            pInfo.isChoose = true;
            children.forEach(cInfo -> {
                if (!cInfo.isChoose) {
                    cInfo.isChoose = true;
                }
                cInfo.getChildren().forEach(cInfo1 -> {
                    if (!cInfo1.isChoose) {
                        cInfo1.isChoose = true;
                        //结果列表中加入未有的选项
                        resultList.add(cInfo1);
                    }
                });
            });
        }
        // One refresh covers all the flag changes above.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo pInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = pInfo.getChildren();
        ChildrenInfo cInfo = children.get(childPosition);
        List<ChildrenInfo> children1 = cInfo.getChildren();
        // Deselecting a second-level node also clears its top-level parent, since the group is no
        // longer fully chosen, and removes its chosen leaves from resultList.
        if (cInfo.isChoose) {
            if (pInfo.isChoose) {
                pInfo.isChoose = false;
            }
            cInfo.isChoose = false;
            children1.forEach(cInfo1 -> {
                if (cInfo1.isChoose) {
                    cInfo1.isChoose = false;
                    //结果列表中移除选项
                    resultList.remove(cInfo1);
                }
            });
        } else {
            // Selecting ticks all its leaves, adding to resultList only those that were not
            // already chosen.
            cInfo.isChoose = true;
            children1.forEach(cInfo1 -> {
                if (!cInfo1.isChoose) {
                    cInfo1.isChoose = true;
                    //结果列表中加入未有的选项
                    resultList.add(cInfo1);
                }
            });
            // 选中后判断同级是否都选中，是则上级改为选中
            List<ChildrenInfo> pTempList = children.stream().filter(x -> x.isChoose)
                    .collect(Collectors.toList());
            // The parent becomes chosen only when every sibling, this one included, is chosen;
            // e.g. 2 of 3 chosen leaves the parent unchanged.
            if (pTempList.size() == children.size()) {
                pInfo.isChoose = true;
            }
        }
        // isFirst is set on every toggle of this node.
        cInfo.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a single leaf and keeps the parent flags consistent. The adapter is refreshed when
     * the top-level or second-level flag is cleared.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int cInfoPosition) {
        ChildrenInfo pInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = pInfo.getChildren();
        ChildrenInfo cInfo = children.get(childPosition);
        List<ChildrenInfo> children1 = cInfo.getChildren();
        ChildrenInfo ppInfo = children1.get(cInfoPosition);
        // Deselecting a leaf clears both ancestors, since neither one is fully chosen any more.
        if (ppInfo.isChoose) {
            if (pInfo.isChoose) {
                pInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (cInfo.isChoose) {
                cInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            ppInfo.isChoose = false;
            resultList.remove(ppInfo);
        } else {
            // Selecting a leaf promotes its second-level node once all of that node's leaves are
            // chosen, e.g. the last of 3 gives 3 == 3, and then promotes the top level once all
            // its second-level nodes are chosen.
            ppInfo.isChoose = true;
            //结果列表中加入未有的选项
            resultList.add(ppInfo);
            // 选中后判断同级是否都选中，是则上级改为选中
            List<ChildrenInfo> cTempList = children1.stream().filter(x -> x.isChoose)
                    .collect(Collectors.toList());
            if (cTempList.size() == children1.size()) {
                cInfo.isChoose = true;
                List<ChildrenInfo> pTempList = children.stream().filter(x -> x.isChoose)
                        .collect(Collectors.toList());
                if (pTempList.size() == children.size()) {
                    pInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads five recommended requirements and hands them to buildList; it runs once from init and
     * is not affected by the filters.
     */
    private void getPageData1() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        params.put("numPerPage", 5);
        // The current requirement's id is sent as the single exclusion.
        params.put("excludeIds", myRequireInfo.requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new
                            TypeToken<Collection<RequireInterestInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> data = (List<RequireInterestInfo>) result.getData();
                        buildList(data);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_recommend, params, cb);
    }

    /**
     * Binds the recommendation list; the click handler and the last-row check both read the
     * dataList passed in here.
     */
    private void buildList(List<RequireInterestInfo> dataList) {
        BaseListAdapter adapter = new BaseListAdapter<RequireInterestInfo>(mContext,
                dataList, R.layout.item_require_interest) {

            @Override
            public void getView(BaseViewHolder holder, int position, List<RequireInterestInfo> list, RequireInterestInfo info) {
                // tv_line shows only on the last row, e.g. row index 4 of 5.
                holder.isVisible(R.id.tv_line, position == dataList.size() - 1);
                ImageView imgItem = (ImageView) holder.getView(R.id.img_item_interest);
                ImageLoadHelper.getInstance().loadImageWithCreateShow(imgItem, info.coverImage);
                // Here info is the row's item, not the activity's product detail.
                holder.setText(R.id.tv_item_title, info.productName);
                // Attribute badges: the first name, the second name when there are two or more,
                // and a "···" marker in the third when there are more than two; e.g. 3 names show
                // two names and the marker.
                if (info.productAttributeNames != null && info.productAttributeNames.size() > 0) {
                    int size = info.productAttributeNames.size();
                    holder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_medicine1, info.productAttributeNames.get(0));
                    if (size > 1) {
                        holder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_item_medicine2, info.productAttributeNames
                                .get(1));
                    } else {
                        holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }
                    if (size > 2) {
                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_item_medicine3, "···");
                    } else {
                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }
                } else {
                    holder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                    holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                    holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                }
                // Service category shows the first name, plus a "···" marker in tv_item_type when
                // there is more than one.
                if (info.serviceCategoryNames != null && info.serviceCategoryNames.size() > 0) {
                    holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_item_area, info.serviceCategoryNames.get(0));
                    if (info.serviceCategoryNames.size() > 1) {
                        holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_item_type, "···");
                    } else {
                        holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                    }
                } else {
                    holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                    holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_item_name, info.manufactor);
                holder.setText(R.id.tv_item_manufactor, info.shopName);
                holder.setText(R.id.tv_item_date, info.releaseTime + "发布");
            }
        };
        // Row taps open the requirement detail by that row's requirementId.
        aq.id(R.id.list_interest).adapter(adapter).itemClicked((parent, v, position, id1) -> {
            RequireInterestInfo info = dataList.get(position);
            IntentManager.getInstance().setIntentTo(mContext,
                    RequireListDetailActivity.class, info.requirementId);

        });
        setListViewHeightBasedOnChildren(aq.id(R.id.list_interest).getListView());
    }

    /**
     * Modal prompt shown when a menu item that needs login is tapped without a logged-in user.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog1 = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog1.getWindow().getAttributes();
        // e.g. a 1080 px wide screen gives a 756 px wide dialog, and the height wraps its content.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10; // 设置宽度为屏幕的7/10
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog1.getWindow().setAttributes(layoutParams);
        // The window background is made transparent, so only the inflated layout draws.
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        // Confirm dismisses the dialog first, then opens LoginActivity with the arguments "1" and
        // 100 as given.
        btnCommit.setOnClickListener(view1 -> {
            dialog1.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,
                    LoginActivity.class, "1", 100);
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog1.dismiss();
        });
    }
}
