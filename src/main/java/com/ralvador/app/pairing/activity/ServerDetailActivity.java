/*
 * Shows the detail screen for one service. init reads a service id from the launching intent and
 * fires two requests: one for the service detail and one for up to five recommended services.
 * onResume refreshes the unread-message status on every resume. When the detail arrives it is
 * stored in info, used to fill the page, and used to request the owning shop, whose result lands
 * in serviceFollowInfo. Click handlers read these two fields, so each action either checks them or
 * is wired only after they exist. Login state in MyApplication gates messaging, feedback,
 * collecting, negotiating and applying.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.core.content.ContextCompat;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyBannerAdapter;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ApplyInfo;
import com.ralvador.app.pairing.bean.ChildrenListInfo;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.IntentInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyServerDetail;
import com.ralvador.app.pairing.bean.ReadStatusInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.bean.ServerInterestInfo;
import com.ralvador.app.pairing.bean.ServiceBaseInfo;
import com.ralvador.app.pairing.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.view.FlowLayout;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity acting as its own click listener for every view wired through aq clicked(this). Toolbar
 * clicks arrive separately through onAction.
 */
public class ServerDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Carousel over the service's images; it is configured and given its adapter in buildData from
     * info.images.
     */
    private Banner<ImagesInfo, MyBannerAdapter> banner;
    /**
     * Service id taken from the intent extra "int". It is the detail request key, the id excluded
     * from recommendations and the id passed when sharing.
     */
    private Integer serviceId;
    /**
     * Container for the service-type chips; buildFlowLayout only appends children and never
     * removes earlier ones.
     */
    private FlowLayout flowLayout;
    /**
     * Service detail; stays null until the detail request succeeds, and every later reader depends
     * on it being set by then.
     */
    private MyServerDetail info;
    /**
     * Recommendation list; after its adapter is set, its height is sized to its rows by
     * setListViewHeightBasedOnChildren.
     */
    private ListView bottomListView;
    /**
     * Shared by both area popups; each OK button's lambda dismisses whatever this field holds when
     * tapped, so it is assigned before the popup is shown.
     */
    private PopupWindow areaPopupWindow;
    /**
     * Replaced each time the toolbar menu is built; the close button's lambda dismisses the
     * current instance through this field.
     */
    private PopupWindow popupMenu;
    /**
     * Unread-message state reloaded on each resume; while null, the menu's new-message dot stays
     * hidden.
     */
    private ReadStatusInfo readStatus;
    /**
     * Copied from info in buildData, then flipped locally after each successful toggle, so the
     * button stays in step without refetching the detail.
     */
    private boolean hasCollection;
    /**
     * Shop detail loaded after the service detail. It is null until then, and both cooperation
     * buttons return early while it is null.
     */
    private ServiceFollowInfo serviceFollowInfo;

    @Override
    public void init() {
        // The layout must be set before any findViewById or aq lookup below, or those views would
        // be null.
        setContentView(R.layout.activity_service_detail);
        setTitleValue("服务详情");
        setRightImg();
        // Integer cast of the extra; the value goes straight into request maps without any check.
        serviceId = (Integer) getIntentFrom("int");
        banner = findViewById(R.id.banner);
        flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
        bottomListView = aq.id(R.id.list_interest).getListView();
        // Both requests run concurrently with their callbacks delivered later. Only the detail
        // request shows the progress dialog, so the recommendation list can appear independently.
        getServerShop();
        getPageData();
        // These five targets are wired now. The base-info, medicine, equipment and shop targets
        // are wired only once their data has arrived.
        aq.id(R.id.la_collect).clicked(this);
        aq.id(R.id.la_require).clicked(this);
        aq.id(R.id.tv_park_look).clicked(this);
        aq.id(R.id.tv_park_apply).clicked(this);
        aq.id(R.id.la_area_show).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume rather than once in init, so the menu dot reflects messages
        // read on other screens.
        getReadStatus();
    }

    /**
     * Sends an empty parameter map. On success it replaces readStatus; on any failure it shows a
     * message and keeps the previous value.
     */
    private void getReadStatus() {
        Map<String, Object> map = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    // The JSON is turned back into a string and parsed into the shared result
                    // wrapper with ReadStatusInfo as its data type. An unparseable result returns
                    // silently.
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        readStatus = (ReadStatusInfo) baseResult.getData();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/getReadStatus", map, callback);
    }

    @Override
    public void onAction(View view) {
        // The base class handles its own toolbar actions first; only the right-hand image adds
        // behaviour here.
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            buildPopupMenu();
        }
    }

    /**
     * 弹出Pop框
     */
    private void buildPopupMenu() {
        // Inflated with a null parent, so the layout's root size attributes are not applied. The
        // PopupWindow size given below decides the size instead.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_menu, null);
        ImageView btnClose = popView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> {
            popupMenu.dismiss();
        });
        //新消息提示
        ImageView ivPoint = popView.findViewById(R.id.point_msg_new);

        //消息
        ImageView img1 = popView.findViewById(R.id.img_menu1);
        //分享
        ImageView img2 = popView.findViewById(R.id.img_menu2);
        //首页
        ImageView img3 = popView.findViewById(R.id.img_menu3);
        //反馈
        ImageView img4 = popView.findViewById(R.id.img_menu4);
        // Messages and feedback require a logged-in user and otherwise show the login prompt. The
        // home entry needs nothing.
        img1.setOnClickListener(view -> {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        });
        img2.setOnClickListener(view -> {
            // Sharing needs the category name from info, so the tap does nothing until the detail
            // has loaded.
            if (info == null) {
                return;
            }
            getShare(9, info.serviceCategoryName, serviceId);//分享服务
        });
        img3.setOnClickListener(view -> {
            IntentManager.getInstance().setIntentTo(mContext, IndexActivity.class);
        });
        img4.setOnClickListener(view -> {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, FeedbackActivity.class);
        });
        // The dot shows only when the status has loaded and its value is below 1. For example, 0
        // shows the dot, while 1 or a null readStatus hides it.
        if (readStatus != null && readStatus.readStatus < 1) {
            ivPoint.setVisibility(View.VISIBLE);
        } else {
            ivPoint.setVisibility(View.GONE);
        }
        //宽，高
        popupMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes the back key and touches outside can close it.
        popupMenu.setFocusable(true);// 取得焦点
        //点击外部消失
        popupMenu.setOutsideTouchable(true);
        // An empty drawable gives the window a background, which lets the outside-touch dismissal
        // take effect.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        // Drops the full-width menu directly below the title bar.
        popupMenu.showAsDropDown(aq.id(R.id.la_title).getView());
    }

    /**
     * Maps hasCollection to the filled or outlined icon and its label. It is called after the
     * detail loads and after each successful toggle.
     */
    private void buildCollect() {
        if (hasCollection) {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection_fill);
            aq.id(R.id.tv_collect).text("已收藏");
        } else {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection);
            aq.id(R.id.tv_collect).text("收藏服务");
        }
    }

    /**
     * Requires info to be set. It also reads serviceTypes.get(0) and serviceArea.get(0), so both
     * lists need at least one entry, and every KV list passed to buildListData must be non-null.
     */
    private void buildData() {
        hasCollection = info.hasCollection;
        buildCollect();
        // Looping and the indicator are configured before the adapter is attached.
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        banner.setAdapter(new MyBannerAdapter(info.images, mContext));
        aq.id(R.id.tv_service_desc).text(info.serviceDesc);
        // Up to five product images are shown. The first always goes into the base slot, and slot
        // n becomes visible only when the list size exceeds n. With three images, slots 0 to 2
        // load, and slots 3 and 4 keep their layout visibility; images beyond five are ignored.
        if (info.serverProduceimages != null && !info.serverProduceimages.isEmpty()) {
            ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce).getImageView(), info.serverProduceimages.get(0).ossUrl);
            if (info.serverProduceimages.size() > 1) {
                aq.id(R.id.img_server_produce1).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce1).getImageView(), info.serverProduceimages.get(1).ossUrl);
            }
            if (info.serverProduceimages.size() > 2) {
                aq.id(R.id.img_server_produce2).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce2).getImageView(), info.serverProduceimages.get(2).ossUrl);
            }
            if (info.serverProduceimages.size() > 3) {
                aq.id(R.id.img_server_produce3).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce3).getImageView(), info.serverProduceimages.get(3).ossUrl);
            }
            if (info.serverProduceimages.size() > 4) {
                aq.id(R.id.img_server_produce4).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce4).getImageView(), info.serverProduceimages.get(4).ossUrl);
            }
        } else {
            // With no product images, only the progress bar is hidden; the image slots are left as
            // the layout defines them.
            aq.id(R.id.ProgressBar).visibility(View.GONE);
        }
        aq.id(R.id.tv_service_title).text(info.serviceCategoryName);
        // The empty-string prefix makes the argument a string. AQuery's text(int) overload would
        // otherwise read the number as a resource id; the same pattern recurs for the shop
        // counters.
        aq.id(R.id.tv_count).text("" + info.serviceTimes);
        // Only the first service-type group becomes chips, one chip per entry in its list.
        buildFlowLayout(info.serviceTypes.get(0).list);//服务类型
        // Wired only here because showBaseDialog reads info without a null check.
        aq.id(R.id.tv_service_base).clicked(this);//点击查看
        //科室
        aq.id(R.id.tv_service_dep).text(buildListData(info.productDepartment));
        //省市区
        buildAreaData(info.serviceArea);
        // Only the exact value 1 shows the medicine section and wires its detail dialog; any other
        // value hides it.
        if (info.isMedicine == 1) {
            //涉及药品
            aq.id(R.id.la_service_medicine).visibility(View.VISIBLE);
            aq.id(R.id.tv_service_medicine).clicked(this);
            aq.id(R.id.tv_medicine_form).text(buildListData(info.medicineForm));
            aq.id(R.id.tv_medicine_category).text(buildListData(info.medicineCategory));
            aq.id(R.id.tv_medicine_attribute).text(buildListData(info.medicineAttribute));
        } else {
            aq.id(R.id.la_service_medicine).visibility(View.GONE);
        }
        // Same rule as the medicine section: only the exact value 1 shows the equipment section
        // and wires its dialog.
        if (info.isEquipment == 1) {
            //涉及医械
            aq.id(R.id.la_service_equipment).visibility(View.VISIBLE);
            aq.id(R.id.tv_service_equipment).clicked(this);
            aq.id(R.id.tv_equipment_type).text(buildListData(info.equipmentType));
            aq.id(R.id.tv_equipment_attribute).text(buildListData(info.equipmentAttribute));
        } else {
            aq.id(R.id.la_service_equipment).visibility(View.GONE);
        }

    }

    /**
     * A single row labelled department, holding the joined department names, shown in the shared
     * list dialog.
     */
    private void showBaseDialog() {
        List<ServiceBaseInfo> list = new ArrayList<>();
        list.add(new ServiceBaseInfo("科室", buildListData(info.productDepartment)));
        showAllDialog("服务基本信息", list);
    }

    /**
     * Three rows (dosage form, category, attribute), each the comma-joined names from the matching
     * info list.
     */
    private void showMedicineDialog() {
        List<ServiceBaseInfo> list = new ArrayList<>();
        list.add(new ServiceBaseInfo("药品剂型", buildListData(info.medicineForm)));
        list.add(new ServiceBaseInfo("药品类别", buildListData(info.medicineCategory)));
        list.add(new ServiceBaseInfo("药品属性", buildListData(info.medicineAttribute)));
        showAllDialog("服务涉及药品范围", list);
    }

    /**
     * Two rows (device management class, product attribute) built the same way.
     */
    private void showEquipmentDialog() {
        List<ServiceBaseInfo> list = new ArrayList<>();
        list.add(new ServiceBaseInfo("医械管理类别", buildListData(info.equipmentType)));
        list.add(new ServiceBaseInfo("产品属性", buildListData(info.equipmentAttribute)));
        showAllDialog("服务涉及医械范围", list);
    }


    /**
     * 以逗号拼接名称
     */
    private String buildListData(List<KVInfo> list) {
        // Appends each name followed by a comma, then cuts the last character. For names A and B
        // this gives "A,B," and then "A,B". An empty list returns "" before any cut, so the length
        // minus one is never negative.
        StringBuilder stringBuilder = new StringBuilder();
        list.forEach(info -> {
            stringBuilder.append(info.name);
            stringBuilder.append(",");
        });
        if (stringBuilder.length() == 0) {
            return "";
        }
        return stringBuilder.subSequence(0, stringBuilder.length() - 1).toString();
    }

    /**
     * 显示服务地区及医院数量
     */
    private void buildAreaData(List<KVInfo> list) {
        // Handles two shapes of area data. In the flat shape, the first entry has no children. In
        // the tree shape, top entries hold second-level entries, which in turn hold hospitals.
        int countDis = 0;
        int countHos = 0;
        List<KVInfo> child = list.get(0).child;
        // The shape is decided by the first entry alone; the other entries are assumed to match
        // it.
        if (child == null || list.get(0).child.isEmpty()) {
            // Every flat entry gets an empty child list. The area click handler then sees an empty
            // list rather than null and opens the flat popup.
            list.forEach(info1 -> {
                info1.child = new ArrayList<>();
            });
            // An id of 0 on the first entry marks the nationwide case. Otherwise the count of
            // entries is shown, so three flat entries give "3个地区". This branch leaves the hospital
            // count text untouched.
            if (list.get(0).id == 0) {
                aq.id(R.id.tv_service_area).text("全国");
            } else {
                aq.id(R.id.tv_service_area).text(list.size() + "个地区");
            }
        } else {
            // Each second-level entry without hospitals gets an empty list, so later readers can
            // iterate it without a null check.
            list.forEach(info1 -> {
                info1.child.forEach(kvInfo -> {
                    if (kvInfo.child == null) {
                        kvInfo.child = new ArrayList<>();
                    }
                });
            });
            // countDis counts second-level entries and countHos counts their children. Two provinces with 3
            // and 2 cities, each with 4 hospitals, give "5个地区" and "20家医院". A countDis of 0 falls back
            // to "全国", and a countHos of 0 leaves the hospital text empty.
            for (KVInfo item1 : list) {
                if (item1.child != null) {
                    for (KVInfo item2 : item1.child) {
                        countDis++;
                        if (item2.child != null) {
                            countHos = countHos + item2.child.size();
                        }
                    }
                }
            }
            String dis = "全国";
            if (countDis != 0) {
                dis = countDis + "个地区";
            }
            aq.id(R.id.tv_service_area).text(dis);
            String hos = "";
            if (countHos != 0) {
                hos = countHos + "家医院";
            }
            aq.id(R.id.tv_service_hos).text(hos);
        }

    }

    /**
     * Builds one chip per entry: grey text on the title colour, 10dp horizontal and 5dp vertical
     * padding, and a down arrow on the right. Tapping a chip opens that entry's sub-list.
     */
    private void buildFlowLayout(List<ChildrenListInfo> list) {
        list.forEach(info -> {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            tv.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            Drawable arrow = ContextCompat.getDrawable(mContext, R.mipmap.down);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first; without this the arrow would draw with empty bounds.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            tv.setCompoundDrawables(null, null, arrow, null);
            int padd = DensityUtil.dip2px(mContext, 10);
            int paddV = DensityUtil.dip2px(mContext, 5);
            tv.setCompoundDrawablePadding(padd);
            tv.setPadding(padd, paddV, padd, paddV);
            tv.setText(info.name);
            tv.setOnClickListener(view -> {
                showTypeDialog(info);
            });
            flowLayout.addView(tv);
        });
    }

    /**
     * Shows a centred dialog at 70% of the window width, for example 756px on a 1080px screen. It
     * lists the entry's children as plain chips with no arrow and no click action.
     */
    private void showTypeDialog(ChildrenListInfo info) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_type, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // The window exists once show() returns, so the size and the transparent background are
        // applied afterwards. The transparent background lets the inflated layout's own background
        // show.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView title = view.findViewById(R.id.title);
        ImageView close = view.findViewById(R.id.close);
        FlowLayout flow = view.findViewById(R.id.dialog_flow);
        title.setText(info.name);
        close.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        info.list.forEach(info1 -> {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            tv.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            int padd = DensityUtil.dip2px(mContext, 10);
            int paddV = DensityUtil.dip2px(mContext, 5);
            tv.setPadding(padd, paddV, padd, paddV);
            tv.setText(info1.name);
            flow.addView(tv);
        });

    }

    /**
     * Shows titled name/content rows in a list dialog at 90% of the window width.
     */
    private void showAllDialog(String title, List<ServiceBaseInfo> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_base, null);
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(new BaseListAdapter<ServiceBaseInfo>(this.mContext,
                list, R.layout.item_service_base) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<ServiceBaseInfo> datas,
                                ServiceBaseInfo item) {
                helper.setText(R.id.id_text, item.name);
                helper.setText(R.id.id_text_next, item.content);
                // The divider is hidden only on the last row, so no line trails the list.
                if (position == datas.size() - 1) {
                    helper.isVisible(R.id.line, false);
                } else {
                    helper.isVisible(R.id.line, true);
                }
            }
        });
        // The measured list height is treated as dp and converted. Below one third of the window
        // height, the dialog wraps its content; otherwise it is fixed at two thirds. On a 1920px
        // window, 500px wraps, while 800px gives a 1280px dialog.
        Integer listHeight = getListViewHeight(listView);
        int dialogHeight = DensityUtil.dip2px(mContext, listHeight.intValue()) < DensityUtil.getWindowHeight(this) / 3 ? WindowManager.LayoutParams.WRAP_CONTENT : DensityUtil.getWindowHeight(this) * 2 / 3;
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 9 / 10;
        params.height = dialogHeight;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView titleV = view.findViewById(R.id.title);
        ImageView close = view.findViewById(R.id.close);
        titleV.setText(title);
        close.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }

    /**
     * Tree-shaped area popup: groups with their children in an expandable list, rising from the
     * bottom at 80% of the window height. Cancel is hidden and OK just dismisses.
     */
    private void buildAreaPopup() {
        // 利用layoutInflater获得View
        View popV = LayoutInflater.from(mContext).inflate(
                R.layout.popup_layout, null);
        ExpandableListView listView = popV.findViewById(R.id.exlistview);
        TextView btnCancle = popV.findViewById(R.id.btn_cancel);//取消
        btnCancle.setVisibility(View.GONE);
        TextView btnOk = popV.findViewById(R.id.btn_ok);//确定
        btnOk.setOnClickListener(view -> areaPopupWindow.dismiss());
        //adapter
        ShowExpandableListAdapter3 adapter = new ShowExpandableListAdapter3(
                mContext);
        adapter.setData(info.serviceArea);
        listView.setAdapter(adapter);
        //展开所有group
        for (int i = 0; i < info.serviceArea.size(); i++) {
            listView.expandGroup(i);
        }
        //宽，高
        areaPopupWindow = new PopupWindow(popV,
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);// 取得焦点
        //点击外部消失
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popV, Gravity.BOTTOM, 0, 0);
        // The screen behind is dimmed to half opacity. The dismiss listener restores it whichever
        // way the popup closes: OK, an outside touch or the back key.
        backgroundAlpha(0.5f);
        //关闭时恢复背景透明度
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Flat area popup: one row per area name, with the same size, animation and dimming as the
     * tree version.
     */
    private void buildAreaPopupOld(){
        // 利用layoutInflater获得View
        View popV = LayoutInflater.from(mContext).inflate(
                R.layout.popup_list_layout, null);
        ListView listView = popV.findViewById(R.id.list_view);
        TextView btnCancle = popV.findViewById(R.id.btn_cancel);//取消
        btnCancle.setVisibility(View.GONE);
        TextView btnOk = popV.findViewById(R.id.btn_ok);//确定
        btnOk.setOnClickListener(view -> areaPopupWindow.dismiss());
        //adapter
        listView.setAdapter(new BaseListAdapter<KVInfo>(mContext, info.serviceArea, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<KVInfo> dataList, KVInfo item) {
                helper.setText(R.id.tv, item.name);
            }
        });
        //宽，高
        areaPopupWindow = new PopupWindow(popV,
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);// 取得焦点
        //点击外部消失
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popV, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        //关闭时恢复背景透明度
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id. Each branch first checks the data or login state it
        // needs.
        if (view.getId() == R.id.tv_service_base) {
            showBaseDialog();
        } else if (view.getId() == R.id.la_area_show) {
            // Nothing opens until info has loaded, or when the first area id is 0 (the nationwide
            // case). Whether the first entry has children picks the tree popup or the flat popup.
            if(info != null && info.serviceArea.get(0).id>0){
                if(info.serviceArea.get(0).child == null || info.serviceArea.get(0).child.isEmpty()){
                    buildAreaPopupOld();
                }else {
                    buildAreaPopup();
                }
            }
        } else if (view.getId() == R.id.tv_service_medicine) {
            showMedicineDialog();
        } else if (view.getId() == R.id.tv_service_equipment) {
            showEquipmentDialog();
        } else if (view.getId() == R.id.la_shop || view.getId() == R.id.la_require) {
            if (info == null) {
                return;
            }
            IntentManager.getInstance().setIntentToShop(mContext, info.shopId);
        } else if (view.getId() == R.id.la_collect) {
            // Without a login, the collection checkbox is forced back to unchecked and the login
            // prompt is shown; no request is sent.
            if (MyApplication.getInstance().userInfo == null) {
                aq.id(R.id.cb_collection).checked(false);
                showLoginTip();
                return;
            }
            //收藏服务
            collectRequirement();
        } else if (view.getId() == R.id.tv_park_look) {
            // Checks run in this order: login, shop data loaded, then reviewStatus 0 leads to
            // showTip2. Otherwise a non-null draftStatus other than 3 sends the request; null or 3
            // prompts the user to complete their card.
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (serviceFollowInfo == null) {
                return;
            }
            if (serviceFollowInfo.reviewStatus == 0) {
                showTip2();
            } else {
                if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                    oneShortServer();
                } else {
                    showTip("还未完善名片信息，是否立即完善");
                }
            }
        } else if (view.getId() == R.id.tv_park_apply) {
            // The same gating as the negotiate button, ending in the cooperation application
            // instead.
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (serviceFollowInfo == null) {
                return;
            }
            if (serviceFollowInfo.reviewStatus == 0) {
                showTip2();
            } else {
                if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                    //申请合作关系
                    apply();
                } else {
                    showTip("还未完善名片信息，是否立即完善");
                }
            }
        }
    }

    private void oneShortServer() {
            // Sends shopId with requirementId 0. Success opens the negotiation screen for the
            // shop. Result code 105007 goes to showTip and 103002 to showTip1, each with the
            // server's text; anything else is shown as a plain message.
            showProgressDialog();
            Map<String, Object> map = new HashMap<>();
            map.put("shopId", info.shopId);
            map.put("requirementId", 0);
            AjaxCallback callback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The progress dialog is closed first, so it closes on every outcome,
                    // including a null or unparseable response.
                    dismissProgressDialog();
                    if (json != null) {
                        BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                        if (baseResult == null)
                            return;
                        if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                            IntentManager.getInstance().setIntentTo(mContext, NegotiateActivity.class, info.shopId);
                        } else {
                            if (baseResult.getResult() == 105007) {
                                showTip(baseResult.getInfo());
                            } else if (baseResult.getResult() == 103002) {
                                showTip1(baseResult.getInfo());
                            } else {
                                showMsg(baseResult.getInfo());
                            }
                        }
                    } else {
                        showMsg(getString(R.string.msg_http));
                    }
                }
            };
            HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/server/one-short-server", map, callback);
    }

    /***
     * 申请合作
     */
    private void apply() {
        // Uses the same parameters as oneShortServer. Success opens the contract screen with an
        // IntentInfo holding the shop id and 0. It adds one more branch: result code 104003 opens
        // showTip3.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shopId);
        map.put("requirementId", 0);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        IntentInfo intentInfo = new IntentInfo(info.shopId, 0);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
                    } else {
                        if (baseResult.getResult() == 105007) {
                            showTip(baseResult.getInfo());
                        } else if (baseResult.getResult() == 103002) {
                            showTip1(baseResult.getInfo());
                        } else if (baseResult.getResult() == 104003) {
                            showTip3();
                        } else {
                            showMsg(baseResult.getInfo());
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/apply", map, callback);
    }


    /**
     * Says the user is already on the other party's admission list. "View now" closes the dialog
     * and opens the admission list; cancel keeps the layout's own label.
     */
    public void showTip3() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        //设置背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnOk = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("已在对方准入列表");
        btnOk.setText("立即查看");
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }


    /**
     * Shown when the shop's reviewStatus is 0. Both buttons close the dialog, and the confirm
     * button also opens the shop detail info screen.
     */
    public void showTip2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        //设置背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnOk = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("商家名片信息还未审核");
        btnOk.setText("继续浏览");
        btnCancel.setText("返回");
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }

    /**
     * Shows the caller's message with a "complete now" button that opens the shop detail info
     * screen. Cancel keeps the layout's label.
     */
    public void showTip(String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnOk = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText(message);
        btnOk.setText("立即完善");
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }

    /**
     * Shows the caller's message with a "post requirement" button that opens the requirement
     * release screen.
     */
    public void showTip1(String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        //设置背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnOk = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk.setText("发布需求");
        tvMsg.setText(message);
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }

    /**
     * 收藏或取消收藏服务
     */
    private void collectRequirement() {
        // Sends the state from before the toggle: 1 when currently collected, 0 otherwise. On
        // success the flag flips and the button redraws. For example, when collected it sends 1
        // and, on success, shows the outlined icon and "取消成功".
        if (info == null)
            return;
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Takes the id from the loaded detail rather than from the intent field.
        map.put("serviceId", info.serviceId);
        map.put("collectStatus", hasCollection ? 1 : 0);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parsed with Void as the data type because only the status fields are read.
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        hasCollection = !hasCollection;
                        buildCollect();
                        showMsg(hasCollection ? "收藏成功" : "取消成功");
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/cancel-or-collect-service", map, callback);
    }


    private void getShopData(Integer id) {
        // Shows its own progress dialog; the detail callback has already dismissed its one before
        // calling here.
        showProgressDialog();
        Map map = new HashMap();
        // The shop id is sent as a string, so 42 goes out as "42".
        map.put("shopId", "" + id);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceFollowInfo.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        // Stored before the card is built, so the cooperation buttons start
                        // working as soon as this succeeds.
                        serviceFollowInfo = (ServiceFollowInfo) baseResult.getData();
                        buildShopData(serviceFollowInfo);
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/detail", map, callback);
    }

    /**
     * The parameter named info shadows the service-detail field, so inside this method info is the
     * shop.
     */
    private void buildShopData(ServiceFollowInfo info) {
        // Shop clicks are wired only now that there is a shop card to open.
        aq.id(R.id.la_shop).clicked(this);
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.ossCoverImage);
        //商家名称
        aq.id(R.id.tv_shop_name).text(info.shopName);
        //地址(省份·城市)
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        //经营时间
        if (info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text("" + info.runTime);
        }
        //服务次数
        aq.id(R.id.tv_count_requirement).text("" + info.serviceTimes);
        //被报名次数
        aq.id(R.id.tv_count_signup).text("" + info.signupTimes);
        //好评率
        aq.id(R.id.tv_count_service).text(info.praiseRate + "%");
        //商家评分
        aq.id(R.id.tv_count_accept).text("" + info.shopScore);
        //商家标签
        if (info.shopLabel != null && !info.shopLabel.isEmpty()) {
            // Only the first shop label is shown.
            aq.id(R.id.tv_item_area).text(info.shopLabel.get(0).name);
        }
        //服务资质
        if (info.serviceQualificationNames != null && !info.serviceQualificationNames.isEmpty()) {
            aq.id(R.id.tv_item_type).text(info.serviceQualificationNames.get(0));
            if (info.serviceQualificationNames.size() > 1) {
                aq.id(R.id.tv_item_more).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.tv_item_more).visibility(View.GONE);
            }

        }
    }

    private void getServerShop() {
        // Requests the detail for serviceId and, on success, chains the shop request and builds
        // the page.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("serviceId", serviceId);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MyServerDetail.class, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null)
                        return;
                    // This callback accepts the response on the result code alone; the other
                    // callbacks also require getSucceed.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        info = (MyServerDetail) baseResult.getData();
                        // The shop request is only queued here; its callback runs later, so
                        // buildData always runs while serviceFollowInfo is still null.
                        getShopData(info.shopId);
                        buildData();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/server/server-detail", map, callback);

    }

    /***
     * 获取推荐服务数据
     */
    private void getPageData() {
        // Asks for the first page of five recommendations, excluding the service currently shown.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        map.put("numPerPage", 5);
        map.put("excludeIds", serviceId);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    // The list variant of the parser takes a TypeToken, so the data comes back as
                    // a typed list of ServerInterestInfo.
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                    }, com.ralvador.app.pairing.tools.StringUtils.toString(json));
                    if (baseResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        //请求成功
                        List<ServerInterestInfo> dataList = (List<ServerInterestInfo>) baseResult.getData();
                        BaseListAdapter adapter = new BaseListAdapter<ServerInterestInfo>(mContext, dataList, R.layout.item_server_interest) {
                            @Override
                            public void getView(BaseViewHolder helper, int position, List<ServerInterestInfo> datas, ServerInterestInfo item) {
                                //图片
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.coverImage);
                                //标题
                                helper.setText(R.id.tv_item_title, item.serviceName);
                                //是否涉及药品
                                View medicine = helper.getView(R.id.tv_item_medicine);
                                // productCategoryNames is read without a null check, so each item
                                // must carry it. The medicine and device tags each show only when
                                // their category name is present.
                                medicine.setVisibility(item.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                                //是否涉及医械
                                View apparatus = helper.getView(R.id.tv_item_apparatus);
                                apparatus.setVisibility(item.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                                //省市区
                                if (item.areaNames != null && item.areaNames.size() > 0) {
                                    // One name is shown as-is; more names show the first name,
                                    // then "...", then the count. For example, ["A","B","C"]
                                    // becomes "A...3". Department names follow the same rule
                                    // below.
                                    String areaStr = item.areaNames.size() > 1 ? item.areaNames.get(0) + "..." + item.areaNames.size() : item.areaNames.get(0);
                                    helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_area, areaStr);
                                } else {
                                    helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                }

                                if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                                    String departmentStr = item.productDepartmentNames.size() > 1 ? item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size() : item.productDepartmentNames.get(0);
                                    helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_type, departmentStr);
                                } else {
                                    helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                //商家名称
                                helper.setText(R.id.tv_item_name, item.shopName);
                                //服务次数
                                helper.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                            }
                        };
                        bottomListView.setAdapter(adapter);
                        bottomListView.setOnItemClickListener((adapterView, view, i, l) -> {
                            // Reads from the captured dataList; the local named info shadows the
                            // detail field. The screen opens another instance of itself for the
                            // tapped service.
                            ServerInterestInfo info = dataList.get(i);
                            IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, info.serviceId);
                        });
                        // Must run after setAdapter, since the height is computed from the
                        // adapter's rows.
                        ServerDetailActivity.setListViewHeightBasedOnChildren(bottomListView);
                    } else {
                        //请求失败
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/server/recommend", map, callback);
    }

    /**
     * Login prompt used by every gated action. "Go to login" opens the login screen with the same
     * extra values each time; "continue browsing" only closes the dialog.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        //设置背景为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnOk = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnOk.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnOk.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        btnCancel.setOnClickListener(view1 -> dialog.dismiss());
    }
}
