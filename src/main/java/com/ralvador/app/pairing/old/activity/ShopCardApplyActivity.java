/*
 * Shows the current user's business card change request and its review state, filled from one
 * server request that runs when the screen opens. init checks for a signed-in user, gathers the
 * image slots and calls getData. Its callback stores the reply in info and calls buildView, which
 * fills the status, profile, scope, images and qualification sections. Users with platformRole 1
 * see the phone, scope and service sections. Tapping the scope text opens a popup that shows the
 * service type tree, loaded once and cached on MyApplication, marked and pruned to the scope saved
 * on the card.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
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
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 我的名片变更
 */
@SuppressLint("NonConstantResourceId")
public class ShopCardApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built again on every tap of the scope text; initData needs exListView from the newest popup,
     * so buildPopup must run before it.
     */
    private PopupWindow popupWindow;
    private ExpandableListView exListView;
    /**
     * Set only by the getData callback; buildView and the methods it calls read it, so they must
     * not run before the reply arrives.
     */
    private ShopCardDetailInfo info;

    /**
     * Service type tree for the popup. It refers to the same list as the MyApplication cache until
     * initData replaces it with the pruned result.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Saved scope entries taken from info.shopService in buildView. It stays empty until then, and
     * initData skips marking and pruning while it is empty.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Six image slots in layout order: the shop image at index i is loaded into slot i.
     */
    private final List<ImageView> imgList = new ArrayList<>();
    private final List<View> laList = new ArrayList<>();

    @Override
    public void init() {
        setStatusBarColor(R.color.title_bg,2);
        setContentView(R.layout.activity_shop_card_apply);
        setTitleValue("名片变更申请");
        // Later steps read getUserInfo().platformRole, so without a user the screen closes, and
        // the return keeps the rest of setup and the request from running.
        if (MyApplication.getInstance().getUserInfo() == null) {
            finish();
            return;
        }
        // The same platformRole == 1 test is repeated in buildView and buildService to show the
        // scope and service sections.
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

        // Sends the request only; the views are filled later, when the callback runs buildView.
        getData();
    }


    //经营范围选择窗口
    private void buildPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        exListView = contentView.findViewById(R.id.exlistview);

        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> popupWindow.dismiss());
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // Dims the screen behind the popup to half; the dismiss listener sets it back to 1 however
        // the popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void buildView() {
        // Status 0 shows the waiting block with the submit time. Status 2 shows the failure block,
        // the review comments and an edit button. Any other value changes no status block here.
        switch (info.reviewStatus) {
            case 0:
                aq.id(R.id.la_q_wait).visibility(View.VISIBLE);
                aq.id(R.id.tv_wait_fail).text(info.submitTime);
                break;
            case 2:  //审核失败
                aq.id(R.id.la_q_fail).visibility(View.VISIBLE);
                aq.id(R.id.tv_date_fail).text(info.submitTime);//提交时间
                aq.id(R.id.la_msg_fail).visibility(View.VISIBLE); //审批意见布局
                aq.id(R.id.tv_msg_fail).text(info.reviewComments);
                aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
                // The button's clicks go to onClick, where the btn_ok case opens
                // ShopCardEditActivity.
                aq.id(R.id.btn_ok).text("编辑名片").clicked(this);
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
                StringBuilder s = new StringBuilder();
                // The lambda parameter info is each shopService entry, not the field. Only id and
                // name are copied, because initData matches entries by id alone.
                resultOKList = info.shopService.stream().map(info -> {
                    s.append(info.name).append("、");
                    ChildrenInfo r = new ChildrenInfo();
                    r.id = info.id;
                    r.name = info.name;
                    return r;
                }).collect(Collectors.toList());
                // Each name is followed by one separator character, so the last one is dropped:
                // "A" and "B" build "A、B、", which is shown as "A、B".
                aq.id(R.id.tv_card_scope).text(s.subSequence(0, s.length() - 1));
            }
        } else {
            aq.id(R.id.la_card_scope).visibility(View.GONE);
        }
        buildServerImages();
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);
        buildService();
    }

    private void buildService() {
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_service).visibility(View.VISIBLE);

            // Only qualifications with status 1 get a row.
            final List<QualificationsPo> list = info.qualifications.stream().filter(po -> po.status == 1).collect(Collectors.toList());
            BaseListAdapter<QualificationsPo> adapter = new BaseListAdapter<>(mContext, list, R.layout.listview_item8) {
                @Override
                public void getView(BaseViewHolder holder, int pos, List<QualificationsPo> items, QualificationsPo po) {
                    holder.setText(R.id.tv_title, po.title);
                    // Only the row titled "CBO培训认证" shows the training link, which opens
                    // FnJobTrainActivity.
                    if (po.title.equals("CBO培训认证")) {
                        holder.isVisible(R.id.tv_service_train, true);
                        holder.getView(R.id.tv_service_train).setOnClickListener(view -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class));
                    } else {
                        holder.isVisible(R.id.tv_service_train, false);
                    }

                    if (po.images != null && !po.images.isEmpty()) {
                        holder.setText(R.id.tv_service, "已上传");
                    } else{
                        holder.setText(R.id.tv_service, "未上传");
                    }


                    // Passes this qualification's images and title on, so
                    // NewChooseImageShowActivity shows that row's uploads.
                    holder.getView(R.id.tv_service).setOnClickListener(view -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) po.images);
                        bundle.putString("title", po.title);
                        IntentManager.getInstance().setIntentTo(mContext, NewChooseImageShowActivity.class, bundle);
                    });
                }
            };
            ListView listView = aq.id(R.id.list_view).getListView();
            listView.setAdapter(adapter);
            setListViewHeightBasedOnChildren(listView);
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class);
                break;
            case R.id.tv_card_scope:
                buildPopup();
                // If the cache is null or empty, the tree is fetched first and initData runs from
                // that callback; otherwise the cached tree is used at once.
                if (MyApplication.getInstance().serviceTypeList == null || MyApplication.getInstance().serviceTypeList.isEmpty()) {
                    getServiceTypes();
                } else {
                    serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    // Clears isChoose on all three levels, because initData sets these flags on
                    // the shared cached objects and flags left from an earlier opening would
                    // remain.
                    serviceTypeList.forEach(info -> {
                        info.isChoose = false;
                        info.getChildren().forEach(info1 -> {
                            info1.isChoose = false;
                            info1.getChildren().forEach(info2 -> info2.isChoose = false);
                        });
                    });
                    initData();
                }
                break;
        }
    }

    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Runs before any check, so the dialog closes on every outcome, including the
                // silent return when parsing gives null.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ChildrenInfo>> r = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (r == null) {
                        return;
                    }
                    // Needs both the SUCCESS code and the succeed flag, while getData checks only
                    // the code.
                    if (ResultCode.SUCCESS.equals(r.getResult()) && r.getSucceed()) {
                        // Cached on MyApplication, so later taps skip the request and use the
                        // reset path in onClick.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) r.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(r.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Sent with an empty parameter map; the result arrives in the callback above.
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, ajaxCallback);
    }


    private void getData() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parses the whole reply as a ShopCardDetailInfo. A null result returns
                    // without any message.
                    BaseJSonResult<ShopCardDetailInfo> r = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardDetailInfo.class, StringUtils.toString(object));
                    if (r == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(r.getResult())) {
                        info = r.getData();
                        buildView();
                    } else {
                        showMsg(r.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Also sent with an empty map; the server is expected to answer for the signed-in user.
        HttpHelper.getInstance().httpRequest(aq, Api.card_change_detail, params, ajaxCallback);
    }

    private void buildServerImages() {
        // With no image list all six slots are left as the layout has them; otherwise one slot is
        // shown for each image.
        if (info.shopImages == null) {
            return;
        }
        for (int i = 0; i < info.shopImages.size(); i++) {
            imgList.get(i).setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i), info.shopImages.get(i).imageUrl);
        }
    }

    private void initData() {

        // With no saved scope the full tree is shown, with every flag cleared by onClick or new
        // from the server.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(info -> {
                info.getChildren().forEach(info1 -> {
                    // A middle node is chosen when at least one of its leaves has an id found in
                    // resultOKList, and peek marks each such leaf. Example: saved ids {7}, group
                    // A, child B with leaves 7 and 9: leaf 7 and B are marked, leaf 9 is not.
                    info1.isChoose = info1.getChildren().stream().filter(info2 -> resultOKList.stream().filter(info4 -> info4.id.equals(info2.id)).collect(Collectors.toList()).size() > 0).peek(info2 -> {
                        info2.isChoose = true;
                    }).collect(Collectors.toList()).size() > 0;
                });
                // A group is chosen when any of its middle nodes was just chosen, so in the
                // example A is marked too.
                info.isChoose = info.getChildren().stream().filter(info1 -> info1.isChoose).collect(Collectors.toList()).size() > 0;
            });
            // Keeps only chosen nodes at each level, so the popup shows just the saved scope. For
            // example, if only one leaf matches, one group with one child and one leaf remains.
            // The kept upper nodes are copies, so the cached tree keeps its children lists.
            this.serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }

        // A new adapter is made each time, so it shows the list as it is now, either pruned or
        // full.
        ShowExpandableListAdapter2 adapter = new ShowExpandableListAdapter2(mContext);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        // Expands every group, so the chosen children are visible without tapping.
        for (int i = 0; i < serviceTypeList.size(); i++) {
            exListView.expandGroup(i);
        }
    }
}
