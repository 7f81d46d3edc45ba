/*
 * Shows a shop's card: each resume fetches the card detail, and buildView fills the review-status
 * panel, head image, name, phone, up to six shop images and description, plus the service scope
 * and approved qualifications when platformRole is 1. Tapping the scope text opens a bottom popup
 * with the service-type tree, taken from the MyApplication cache or fetched once and stored there.
 * In that tree, initData marks and prunes the card's own services. buildView fills resultOKList,
 * which initData matches against, and buildPopup must create exListView before initData runs.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ShopCardDetailInfo;
import com.ralvador.app.pairing.old.bean.po.QualificationsPo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 名片
 */
public class ShopCardShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated by every buildPopup call, so initData always fills the popup that is currently
     * open.
     */
    private ExpandableListView exListView;
    private PopupWindow popupWindow;
    /**
     * Points at the tree cached in MyApplication, so clearing isChoose on it changes the shared
     * cache; after pruning it holds the result of chosenBranches instead.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Flat id/name copies of the card's services, rebuilt only when shopService is non-empty;
     * otherwise it keeps the list from an earlier load.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private ShopCardDetailInfo info;
    /**
     * Exactly six slots in layout order; buildServerImages shows at most this many shop images.
     */
    private final List<ImageView> imgList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_card_show);
        setTitleValue("名片详情");
        // Only platformRole 1 sees the phone row; every other role has it hidden.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_req_phone).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_req_phone).visibility(View.GONE);
        }
        aq.id(R.id.tv_card_scope).clicked(this);
        imgList.add(aq.id(R.id.img_add1).getImageView());
        imgList.add(aq.id(R.id.img_add2).getImageView());
        imgList.add(aq.id(R.id.img_add3).getImageView());
        imgList.add(aq.id(R.id.img_add4).getImageView());
        imgList.add(aq.id(R.id.img_add5).getImageView());
        imgList.add(aq.id(R.id.img_add6).getImageView());
    }

    @Override
    protected void onResume() {
        // Reloading on every resume lets the screen show the new state after the edit or apply
        // screens close.
        super.onResume();
        getData();
    }

    private void buildPopup() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = v.findViewById(R.id.exlistview);
        TextView btn_Cancel = v.findViewById(R.id.btn_cancel);
        TextView btn_ok = v.findViewById(R.id.btn_ok);
        btn_Cancel.setVisibility(View.GONE);
        btn_ok.setOnClickListener(v1 -> popupWindow.dismiss());
        // The popup is full width and four fifths of the window height, e.g. a 2000 px window
        // gives 1600 px.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // backgroundAlpha gets 0.5 while the popup is open, and the dismiss listener sets it back
        // to 1, whether the popup closes through OK or an outside touch.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void buildView() {
        // All four status panels are hidden first, so a reload never leaves an earlier status
        // panel showing.
        aq.id(R.id.la_shop_wait).visibility(View.GONE);
        aq.id(R.id.la_shop_yes).visibility(View.GONE);
        aq.id(R.id.la_shop_no).visibility(View.GONE);
        aq.id(R.id.la_btn_new).visibility(View.GONE);
        // Status 0 and 2 make their panel open the apply screen, and status 1 shows the review
        // time and the edit button. Any other value leaves all four panels hidden.
        switch (info.lastReviewStatus) {
            case 0:
                aq.id(R.id.la_shop_wait).visibility(View.VISIBLE).clicked(this);
                break;
            case 1:
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                aq.id(R.id.tv_yes_date).text(info.lastReviewTime);
                aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
                aq.id(R.id.btn_ok).text("编辑名片").clicked(this);
                break;
            case 2:
                aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this);
                break;
            default:
                break;
        }
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);
            if (info.shopService != null && !info.shopService.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Each service appends its name and "、" to sb and becomes a ChildrenInfo copy for
                // resultOKList, in one pass over shopService.
                resultOKList = info.shopService.stream().map(i -> {
                    sb.append(i.name).append("、");
                    ChildrenInfo c = new ChildrenInfo();
                    c.id = i.id;
                    c.name = i.name;
                    return c;
                }).collect(Collectors.toList());
                // Drops the trailing separator, e.g. names A and B build "A、B、" and display "A、B".
                aq.id(R.id.tv_card_scope).text(sb.subSequence(0, sb.length() - 1));
            }
        } else {
            aq.id(R.id.la_card_scope).visibility(View.GONE);
        }
        buildServerImages();
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);
        buildService();
    }

    /**
     * Returns before touching qualifications for roles other than 1, so that list is only read for
     * role 1.
     */
    private void buildService() {
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_service).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
            return;
        }
        // Only qualifications with status 1 become rows.
        List<QualificationsPo> list = info.qualifications.stream().filter(v -> v.status.intValue() == 1).collect(Collectors.toList());
        BaseListAdapter<QualificationsPo> adapter = new BaseListAdapter<QualificationsPo>(mContext, list, R.layout.listview_item8) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<QualificationsPo> list, QualificationsPo entity) {
                holder.setText(R.id.tv_title, entity.title);

                // Only the row titled exactly "CBO培训认证" shows the training link; other rows hide
                // it, since list rows can be reused.
                if (entity.title.equals("CBO培训认证")) {
                    holder.isVisible(R.id.tv_service_train, true);
                    holder.getView(R.id.tv_service_train).setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class));
                } else {
                    holder.isVisible(R.id.tv_service_train, false);
                }

                // The label only reports whether images exist, but tapping it always opens the
                // image screen, passing the images as "list" and the title as "title".
                if (entity.images != null && !entity.images.isEmpty()) {
                    holder.setText(R.id.tv_service, "已上传");
                } else {
                    holder.setText(R.id.tv_service, "未上传");
                }
                holder.getView(R.id.tv_service).setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) entity.images);
                    bundle.putString("title", entity.title);
                    IntentManager.getInstance().setIntentTo(mContext, NewChooseImageShowActivity.class, bundle);
                });
            }
        };
        ListView qua = aq.id(R.id.list_view).getListView();
        qua.setAdapter(adapter);
        setListViewHeightBasedOnChildren(qua);
    }

    @Override
    public void onClick(View v) {
        // btn_ok here is the one in the activity layout, shown only for status 1; the popup's own
        // btn_ok has its own listener that just dismisses the popup.
        if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class, "1");
        } else if (v.getId() == R.id.la_shop_wait) {
            IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
        } else if (v.getId() == R.id.la_shop_no) {
            IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
        } else if (v.getId() == R.id.tv_card_scope) {
            buildPopup();
            // The cached tree still carries marks from the last time the popup was shown, so all
            // three levels are set back to unchosen before initData marks them again.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(v1 -> {
                    v1.isChoose = false;
                    v1.getChildren().forEach(v2 -> {
                        v2.isChoose = false;
                        v2.getChildren().forEach(v3 -> v3.isChoose = false);
                    });
                });
                initData();
            } else {
                // With no cached tree, initData runs later from the request callback, while the
                // popup built above is already showing.
                getServiceTypes();
            }
        }
    }

    private void getServiceTypes() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseResult == null) {
                        return;
                    }
                    // Unlike getData, this needs both a SUCCESS result and getSucceed() to be true
                    // before it accepts the tree.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        // Caching the tree in MyApplication lets later taps skip this request.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, cb);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed before the response is checked, so it closes even when
                // the response is empty or cannot be parsed.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardDetailInfo.class, StringUtils.toString(json));
                    if (baseResult == null) {
                        // A response that cannot be parsed is ignored without a message, leaving
                        // the screen as it was.
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        // buildView reads info directly, so it is only called after a successful
                        // parse has set info.
                        info = (ShopCardDetailInfo) baseResult.getData();
                        buildView();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_card_get, params, cb);
    }

    private void buildServerImages() {
        // All six slots are hidden first; then the first min(n, 6) are shown, e.g. two images fill
        // img_add1 and img_add2 and eight images fill all six.
        imgList.forEach(img -> img.setVisibility(View.GONE));
        if (info.shopImages == null) return;
        for (int i = 0; i < Math.min(info.shopImages.size(), imgList.size()); i++) {
            imgList.get(i).setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i), info.shopImages.get(i).imageUrl);
        }
    }

    /**
     * With an empty resultOKList the whole tree is shown unmarked and unpruned.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(i -> {
                // For each second-level node, its third-level children whose id matches any id in
                // resultOKList are set chosen through peek, and the node itself is chosen when at
                // least one child matched. Its own isChoose is overwritten either way.
                i.getChildren().forEach(j -> j.isChoose = j.getChildren().stream().filter(k -> resultOKList.stream().filter(l -> l.id.equals(k.id)).collect(Collectors.toList()).size() > 0).peek(a -> a.isChoose = true).collect(Collectors.toList()).size() > 0);
                // A top-level node counts as chosen when any of its second-level children was
                // chosen in the step above.
                i.isChoose = i.getChildren().stream().filter(j -> j.isChoose).collect(Collectors.toList()).size() > 0;
            });
            // Keeps only chosen branches at every level. The kept upper nodes are copies, so the
            // cached tree keeps its children lists.
            serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }
        ShowExpandableListAdapter2 expandableListAdapter = new ShowExpandableListAdapter2(mContext);
        expandableListAdapter.setData(serviceTypeList);
        exListView.setAdapter(expandableListAdapter);
        // Every group is expanded so all the chosen services are visible without tapping.
        for (int i = 0; i < serviceTypeList.size(); i++) {
            exListView.expandGroup(i);
        }
    }


}
