/*
 * Loads the shop's card from the server and shows its last review outcome, header image, name,
 * phone, service scope and shop images. init binds the six image slots and calls getData, whose
 * callback stores info and runs buildView. A pending or rejected review turns its banner into a
 * link to ShopCardApplyActivity, and an approved one adds an edit button to ShopCardEditActivity.
 * Tapping the scope text opens a bottom popup that initData fills with the service-type tree. The
 * tree is read from MyApplication's cache or downloaded by getServiceTypes and then cached.
 * initData needs the exListView that buildPopup creates, so onClick builds the popup before any
 * path reaches initData.
 */
package com.ralvador.app.pairing.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.ShopCardDetailInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 说明:名片详情
 */
public class ShopCardShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew by each buildPopup call; initData fills whichever list it holds at that moment.
     */
    private ExpandableListView exListView;
    private PopupWindow popupWindow;

    /**
     * Once loaded, this points at the same list object held by MyApplication, so flag changes made
     * here are seen wherever that cached list is used. initData filters a copy of it instead.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Services listed on the loaded card, as id and name only; when empty, initData skips
     * filtering and shows every service type.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Slots 1 to 6 in order; image i of the card goes into slot i.
     */
    private final List<ImageView> imgList = new ArrayList<>();//绑定图片上传框
    @Override
    public void init() {
        setContentView(R.layout.activity_shop_card_show);
        setTitleValue("名片详情");


        //选择的身份
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            // Only platformRole 1 sees the phone row.
            aq.id(R.id.la_req_phone_line).visibility(View.VISIBLE);
            aq.id(R.id.la_req_phone).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_req_phone_line).visibility(View.GONE);
            aq.id(R.id.la_req_phone).visibility(View.GONE);
        }

        // The scope text is the only view wired for clicks before the card loads; the other click
        // targets are wired in buildView by status.
        aq.id(R.id.tv_card_scope).clicked(this);


        //绑定图片上传框
        imgList.add(aq.id(R.id.img_add1).getImageView());
        imgList.add(aq.id(R.id.img_add2).getImageView());
        imgList.add(aq.id(R.id.img_add3).getImageView());
        imgList.add(aq.id(R.id.img_add4).getImageView());
        imgList.add(aq.id(R.id.img_add5).getImageView());
        imgList.add(aq.id(R.id.img_add6).getImageView());

        // Called last so the image slots exist before the response reaches buildServerImages.
        getData();
    }

    //提示框
    private void buildPopup(){
        // 加载布局文件。注意第二个参数填 null
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        // Each call inflates a fresh popup layout, and its list becomes the one initData fills;
        // the window is four fifths of the screen height, e.g. 1999 px gives 7996 / 5 = 1599 in
        // integer math.
        exListView = popView.findViewById(R.id.exlistview);
        popView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        // The popup offers only OK, which dismisses it.
        popView.findViewById(R.id.btn_ok).setOnClickListener(view -> popupWindow.dismiss());
        // 创建 PopupWindow 对象
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置弹窗动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 显示 PopupWindow
        popupWindow.showAtLocation(popView, Gravity.BOTTOM,0,0);
        // The background is set to alpha 0.5 while the popup is up and back to 1 on any dismissal.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }


    /**
     * Requires info from a successful getData call.
     */
    private void buildView() {
        // Uses lastReviewStatus: 0 and 2 make the waiting or rejected banner clickable, 1 shows
        // the approval time and the edit button; other values show no banner and wire nothing.
        switch (info.lastReviewStatus) {
            case 0:
                //等待
                aq.id(R.id.la_shop_wait).visibility(View.VISIBLE).clicked(this);
                break;
            case 1:
                //通过
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                aq.id(R.id.tv_yes_date).text(info.lastReviewTime);
                // btn_ok gets its listener only in the approved state.
                aq.id(R.id.btn_ok).text("编辑名片").visibility(View.VISIBLE).clicked(this);
                break;
            case 2:
                //不通过
                aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this);
                break;
        }

        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);

        //选择的身份
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            aq.id(R.id.la_card_scope_line).visibility(View.VISIBLE);
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);
            if (info.shopService != null && !info.shopService.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                // Converts each listed service to a ChildrenInfo holding just id and name for
                // initData to match against, while collecting the names for the label.
                resultOKList= info.shopService.stream()
                        .map(fs -> {
                            stringBuilder.append(fs.name).append("、");
                            ChildrenInfo childrenInfo=new ChildrenInfo();
                            childrenInfo.id=fs.id;
                            childrenInfo.name=fs.name;
                            return childrenInfo;
                        }).collect(Collectors.toList());
                // Removes the last "、": one service "X" gives "X、", which becomes "X".
                aq.id(R.id.tv_card_scope)
                        .text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
            }
        } else {
            aq.id(R.id.la_card_scope).visibility(View.GONE);
            aq.id(R.id.la_card_scope_line).visibility(View.GONE);
        }

        // The description is set after the images, once info is known to be present.
        buildServerImages();
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            // Opens the editor with the extra argument "1", unlike the call from
            // ShopCardApplyActivity, which passes none.
            IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class,"1");
        } else  if (view.getId() == R.id.la_shop_wait) {
            // Pending and rejected states both lead to the change-request page.
            IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
        } else  if (view.getId() == R.id.la_shop_no) {
            IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
        } else  if (view.getId() == R.id.tv_card_scope) {
            // Built before initData can run, since initData fills the list inside this popup.
            buildPopup();

            // The cache counts as usable only when it is non-null and non-empty; otherwise the
            // tree is fetched.
            if(MyApplication.getInstance().serviceTypeList!=null&&!MyApplication.getInstance().serviceTypeList.isEmpty()){
                serviceTypeList=MyApplication.getInstance().serviceTypeList;
                // Resets isChoose on every node of all three levels in the shared cached list, so
                // filtering starts from a clean state.
                serviceTypeList.forEach(fr-> {fr.isChoose=false;
                    fr.children.forEach(fd->{fd.isChoose=false;fd.children.forEach(fe->fe.isChoose=false);});});
                initData();
            } else {
                getServiceTypes();
            }
        }
    }



    /**
     * Fetches the service-type tree, caches it on MyApplication so later taps skip the request,
     * then fills the popup.
     */
    private void getServiceTypes(){
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before any check, so no branch leaves the dialog showing.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ChildrenInfo>> jSonResult = (BaseJSonResult<Collection<ChildrenInfo>>) ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ChildrenInfo>>(){},
                            StringUtils.toString(object));
                    if (jSonResult == null) {
                        return;
                    }
                    // Requires a success code and the succeed flag together; a failure shows the
                    // server's info text and keeps the old cache.
                    if (ResultCode.SUCCESS.equals(jSonResult.getResult())&&jSonResult.getSucceed()) {
                        //存储全部技能，
                        MyApplication.getInstance().serviceTypeList=(List<ChildrenInfo>) jSonResult.getData();
                        // Points the field at the cached list itself, not at a copy.
                        serviceTypeList=MyApplication.getInstance().serviceTypeList;
                        initData();

                    } else {
                        showMsg(jSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.shopcard.example/pairing/common/service-type", param, cb);
    }



    /**
     * Set in the getData callback; buildView and buildServerImages read it.
     */
    private ShopCardDetailInfo info;


    //名片详情
    private void getData() {
        // Requests the card; a success code stores info and builds the page, a null response shows
        // the generic network message.
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ShopCardDetailInfo> jSonResult = (BaseJSonResult<ShopCardDetailInfo>) ECJSon2BeanUtils.toJsonBaseJSonResult(
                            ShopCardDetailInfo.class,
                            StringUtils.toString(object));
                    if (jSonResult == null) {
                        return;
                    }
                    // Only the result code decides success here; the succeed flag is not
                    // consulted.
                    if (ResultCode.SUCCESS.equals(jSonResult.getResult())) {
                        info=jSonResult.getData();
                        buildView();
                    } else {
                        showMsg(jSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.shopcard.example/pairing/shop/card/get", param, cb);
    }



    //展示店铺图片
    private void buildServerImages() {
        // A card without an image list leaves all slots as they are.
        if(info.shopImages==null)
            return;
        // Slots past the number of images are not made visible by this loop.
        for (int i = 0; i < info.shopImages.size(); i++) {
            imgList.get(i).setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i), info.shopImages.get(i).imageUrl);
        }

    }



    //绑定列表
    private void initData() {
        // Filtering applies only when the card lists services.
        if(!resultOKList.isEmpty())
        {
            // Works on a deep copy so the cached tree on MyApplication keeps all its nodes.
            Gson gson = new Gson();
            // The copy also keeps the marking below off the cached nodes.
            serviceTypeList = gson.fromJson(gson.toJson(serviceTypeList), new TypeToken<List<ChildrenInfo>>(){}.getType());
            // Marks each leaf whose id appears in resultOKList and sets its parent's flag to
            // whether any leaf matched; the terminal collect makes peek run on every match.
            // Example: ids {3} with B → {3, 4} marks leaf 3 and B, not leaf 4.
            serviceTypeList.forEach(fa->fa.children.forEach(fs->fs.isChoose= fs.children.stream().filter(fz->resultOKList.stream().filter(fw->fw.id.equals(fz.id)).collect(Collectors.toList()).size()>0)
                    .peek(fv -> fv.isChoose = true).collect(Collectors.toList()).size() > 0));
            // Each top-level node is marked when at least one child is, e.g. A above B.
            serviceTypeList.forEach(fr->fr.isChoose=fr.children.stream().filter(ft -> ft.isChoose).collect(Collectors.toList()).size()>0);

            // Drops unmarked nodes at all three levels, turning A → B → {3, 4} into A → B → {3};
            // this must follow both marking passes.
            serviceTypeList=serviceTypeList.stream().filter(fr -> fr.isChoose)
                    .peek(fa->fa.children=fa.children.stream().filter(fs -> fs.isChoose).peek(fz-> fz.children = fz.children.stream().filter(fd->fd.isChoose).collect(Collectors.toList())).collect(Collectors.toList()))
                    .collect(Collectors.toList());

        }

        // The adapter is recreated to match the list view created by buildPopup.
        ShowExpandableListAdapter2 showExpandableListAdapter2 = new ShowExpandableListAdapter2(mContext);
        showExpandableListAdapter2.setData(serviceTypeList);
        exListView.setAdapter(showExpandableListAdapter2);
        //设置child默认展开
        for (int i = 0; i < serviceTypeList.size(); i++) {
            // All groups are expanded when the popup opens.
            exListView.expandGroup(i);
        }
    }
}
