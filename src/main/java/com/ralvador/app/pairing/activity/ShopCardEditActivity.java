/*
 * Edits a shop card: it loads the card detail from the server, fills the form and lays out up to
 * six shop images in fixed slots. Save checks the form, posts it back, then opens a success screen
 * chosen by the user's platform role. For role 1, a bottom popup shows a three-level service tree;
 * the three tap callbacks keep the tick flags consistent and collect ticked grandchildren in a
 * working list, which OK copies into the confirmed list and the card's service field. The head
 * image and shop images share one path: a tap sets the type field, the camera permission check
 * opens the picker for that type, each picked photo is recompressed and uploaded, and the reply is
 * stored by that same type. Every network call shows a progress dialog and dismisses it in its
 * callback.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ShopCardDetailInfo;
import com.ralvador.app.pairing.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Also acts as the tree adapter's tap listener, receiving the group, child and grandchild
 * callbacks at the end.
 */
public class ShopCardEditActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {

    /**
     * Which picker is active: 0 for the head image, anything else for shop images. setCamera reads
     * it to pick the config, and uploadImg reads it again when the reply arrives, so it must not
     * change between picking and that reply.
     */
    private int type = 0;
    /**
     * Replaced on every permission check; onRequestPermissionsResult forwards to the latest one.
     */
    private PermissionsManager mPermissionsManager;
    /**
     * Multi-select shop image config and cropping head config; both are rebuilt in onResume and
     * again just before their picker opens.
     */
    public GalleryConfig galleryConfig;
    public GalleryConfig galleryConfigHead;

    /**
     * Card being edited; it stays null until getData gets a parseable reply, which is why onClick
     * ignores Save and add-image until then.
     */
    private ShopCardDetailInfo info;

    /**
     * Six slot view holders; slot i shows info.shopImages position i.
     */
    private List<ViewUpDownInfo> imgList;

    private ExpandableListView exListView;

    private PopupWindow popupWindow;

    private MyExpandableListAdapter2 adapter;

    /**
     * Three-level service tree shown in the popup. After loading it is the same list object cached
     * on MyApplication, so flag changes made here also change the cache.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

    /**
     * Working selection while the popup is open; the tree callbacks add and remove grandchild
     * nodes here.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();

    /**
     * Confirmed selection, set from the card in buildView and from resultList on OK; for role 1,
     * Save stops while it is empty.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Running counter that gives loaded images their first sortValue 0, 1, 2 and so on;
     * buildServerImages renumbers them by position anyway.
     */
    private int imagesIndex = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_card_edit);
        setTitleValue("编辑名片");

        // All five clickable views route to onClick.
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.la_req_head).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        aq.id(R.id.tv_card_scope).clicked(this);
        aq.id(R.id.img_add).clicked(this);

        imgList = new ArrayList<>();

        // Order matters: the list index 0 to 5 is the slot used for shopImages position 0 to 5 in
        // buildServerImages.
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView(), aq.id(R.id.up_4).getTextView(), aq.id(R.id.down_4).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView(), aq.id(R.id.up_5).getTextView(), aq.id(R.id.down_5).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView(), aq.id(R.id.up_6).getTextView(), aq.id(R.id.down_6).getTextView()));

        // Shows the summary's current length out of 500, e.g. 120 characters gives "120/500"; the
        // count is display only and nothing here cuts the text.
        aq.id(R.id.tv_qy_summary).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null){
                    aq.id(R.id.tv_qy_max).text(s.length()+"/500");
                }
            }
        });

        // The form is filled only when this reply arrives, in buildView.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both picker configs are rebuilt on each resume.
        initGallery();
        initGalleryHead();
    }

    /**
     * 查询服务类型
     */
    private void getServiceTypes(){
        // Fetches the service tree and caches it on MyApplication, so later openings of the popup
        // reuse it. Only a reply with a success code and the succeed flag updates the cache and
        // calls initData, which needs exListView, so the popup must already be built.
        showProgressDialog();
        Map<String, Object> parMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The data is parsed as a collection of ChildrenInfo through a TypeToken,
                    // giving the top-level groups.
                    BaseJSonResult<List<ChildrenInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>(){}, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        if (result.getSucceed()){
                            // Cached only on success; the field then points at the same list.
                            MyApplication.getInstance().serviceTypeList = result.getData();
                            serviceTypeList = MyApplication.getInstance().serviceTypeList;
                            initData();
                        } else {
                            showMsg(result.getInfo());
                        }
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", parMap, ajaxCallback);
    }

    /**
     * 弹窗
     */
    private void buildPopup(){
        // Builds and shows a new picker popup on each tap of the scope row, creating the list view
        // that initData fills. This is why onClick calls it before initData or getServiceTypes.
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = popupView.findViewById(R.id.exlistview);
        TextView btnCancel = popupView.findViewById(R.id.btn_cancel);

        TextView btnOk = popupView.findViewById(R.id.btn_ok);
        // Confirms the working selection. Only entries with a null children list become id/name
        // KVInfo pairs on the card, and their names are joined with commas with the last comma cut
        // off, e.g. A and B give "A,B".
        btnOk.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);

            List<ChildrenInfo> childrenInfoList = resultOKList.stream().filter(s->s.children==null).collect(Collectors.toList());

            info.shopService = childrenInfoList.stream().map(map-> new KVInfo(map.id, map.name)).collect(Collectors.toList());
            // With nothing chosen the row is cleared, which also keeps subSequence from getting an
            // end of -1.
            if (info.shopService.isEmpty()){
                aq.id(R.id.tv_card_scope).text("");
            } else {
                StringBuilder nameSb = new StringBuilder();
                childrenInfoList.forEach(b->{
                    nameSb.append(b.name);
                    nameSb.append(",");
                });
                aq.id(R.id.tv_card_scope).text(nameSb.subSequence(0, nameSb.length()-1).toString());
            }

            // dismiss() below fires the dismiss listener, which resets resultList to a copy of
            // resultOKList. Both OK and Cancel therefore leave the working selection equal to the
            // confirmed one.
            resultList = new ArrayList<>();

            popupWindow.dismiss();
        });
        // Cancel only dismisses, so the dismiss listener restores resultList from the unchanged
        // confirmed list.
        btnCancel.setOnClickListener(v -> popupWindow.dismiss());

        // Height is four fifths of the window height, multiplied before dividing so integer math
        // keeps it: 2000 gives 1600, where 4 / 5 * 2000 would give 0.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, 4 * DensityUtil.getWindowHeight(this) / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //添加退出动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The 0.5 set here is put back to 1 by the dismiss listener, whichever way the popup
        // closes.
        backgroundAlpha(0.5f);

        popupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Fills the form from info. Only role 1 sees the phone and scope rows, and only for role 1 is
     * the confirmed selection rebuilt from info.shopService as nodes holding just id and name, so
     * initData can tick the tree from them later.
     */
    private void buildView(){
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);

        if (MyApplication.getInstance().userInfo.platformRole == 1){

            aq.id(R.id.la_card_scope_line).visibility(View.VISIBLE);
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);
            aq.id(R.id.la_req_phone_line).visibility(View.VISIBLE);
            aq.id(R.id.la_req_phone).visibility(View.VISIBLE);
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);

            if (info.shopService != null && !info.shopService.isEmpty()){
                StringBuilder nameSb = new StringBuilder();
                resultOKList = info.shopService.stream().map(map->{
                    nameSb.append(map.name);
                    nameSb.append("、");
                    ChildrenInfo childrenInfo = new ChildrenInfo();
                    childrenInfo.id = map.id;
                    childrenInfo.name = map.name;
                    return childrenInfo;
                }).collect(Collectors.toList());
                // Names are joined with "、" and the trailing one dropped, e.g. A and B give "A、B";
                // the non-empty check above keeps the builder length at least 2.
                aq.id(R.id.tv_card_scope).text(nameSb.subSequence(0, nameSb.length()-1));
            }
        } else {
            aq.id(R.id.la_card_scope).visibility(View.GONE);
            aq.id(R.id.la_card_scope_line).visibility(View.GONE);
            aq.id(R.id.la_req_phone_line).visibility(View.GONE);
            aq.id(R.id.la_req_phone).visibility(View.GONE);
            aq.id(R.id.la_card_scope).visibility(View.GONE);
        }

        // Needs info.shopImages to be a list; getData sets an empty one when a successful detail
        // had none.
        buildServerImages();

        aq.id(R.id.tv_qy_summary).text(info.shopDesc);
    }

    @Override
    public void onClick(View v) {
        // Save and add-image both read info, so they do nothing until getData has produced it.
        if (info == null && (v.getId() == R.id.btn_ok || v.getId() == R.id.img_add)){
            return;
        }
        // Checks in order and stops at the first failure: the name; then, for role 1, a non-empty
        // and valid mobile phone and at least one confirmed service; then the agreement checkbox.
        // Only then does save() send the form. Name and phone are copied onto info before they are
        // checked.
        if (v.getId() == R.id.btn_ok){
            info.shopName = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(info.shopName)){
                showMsg("名片名称不能为空");
                return;
            }
            info.phone = aq.id(R.id.et_req_phone).getText().toString();
            if (MyApplication.getInstance().userInfo.platformRole == 1 && StringUtils.isEmpty(info.phone)){
                showMsg("联系电话不能为空");
                return;
            }

            if (MyApplication.getInstance().userInfo.platformRole == 1 && StringUtils.isNotMobileNO(info.phone)){
                showMsg("请输入正确的手机号码");
                return;
            }
            // 提供服务
            if (MyApplication.getInstance().userInfo.platformRole == 1 && resultOKList.isEmpty()){
                showMsg("请选择业务范围");
                return;
            }
            if (!aq.id(R.id.id_checkbox).isChecked()){
                showMsg("请阅读并同意《业务真实性承诺书》");
                return;
            }
            save();

        } else if (v.getId() == R.id.la_req_head){
            // Type must be set before initPermissions, because the permission result opens the
            // picker by it.
            type = 0;
            initGalleryHead();
            initPermissions();
        } else if (v.getId() == R.id.tv_real_agreement){
            getRealAgreement();
        } else if (v.getId() == R.id.img_add){
            type = 1;
            // Asks for at most six images in total minus those already held, e.g. 2 held gives
            // maxSize 4.
            initGallery();
            if (info.shopImages != null){
                galleryConfig.getBuilder().maxSize(6-info.shopImages.size()).build();
            }
            initPermissions();
        } else if (v.getId() == R.id.tv_card_scope){
            // The popup is built first so that exListView exists before initData fills it.
            buildPopup();
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()){
                serviceTypeList = MyApplication.getInstance().serviceTypeList;

                // Clears every flag in the cached tree before initData ticks it again from the
                // confirmed list. The walk goes into children and grandchildren, so each of those
                // levels needs a non-null children list.
                serviceTypeList.forEach(s->{
                    s.isChoose = false;
                    s.children.forEach(m->{
                        m.isChoose = false;
                        m.children.forEach(h-> h.isChoose = false);
                    });
                });

                initData();
            } else {
                getServiceTypes();
            }
        }
    }

    /**
     * 《业务真实性承诺书》
     */
    private void getRealAgreement(){
        // Fetches the agreement address as a string and opens it in WebAllActivity with a fixed
        // title. Unlike the other calls it checks only the result code, not the succeed flag.
        showProgressDialog();
        Map<String, Object> parMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<String> result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = result.getData();
                        WebInfo webInfo = new WebInfo("业务真实性承诺书", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/real-agreement", parMap, ajaxCallback);
    }

    /**
     * 数据来源
     */
    private void getData(){
        // Loads the card and passes any parsed reply on to buildView. A failed result code, or a
        // success with no data, becomes an empty ShopCardDetailInfo. A network failure leaves info
        // null.
        showProgressDialog();
        Map<String, Object> parMap = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ShopCardDetailInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardDetailInfo.class, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();

                        if (info == null){
                            info = new ShopCardDetailInfo();
                        }

                        if (info.shopImages == null){
                            info.shopImages = new ArrayList<>();
                        } else {
                             // peek runs during collect, numbering the loaded images 0, 1, 2 in
                             // the order the server sent them.
                             info.shopImages = info.shopImages.stream().peek(p-> p.sortValue = imagesIndex++).collect(Collectors.toList());

                        }
                    } else {
                        info = new ShopCardDetailInfo();
                    }

                    buildView();
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // The intent extra picks the endpoint: an empty id reads card-change-detail, any other
        // reads the card endpoint.
        String cardId = (String) getIntentFrom("string");

        HttpHelper.getInstance().httpRequest(aq, StringUtils.isEmpty(cardId) ? "https://api.example/pairing/shop/card-change-detail/get" : "https://api.example/pairing/shop/card/get", parMap, ajaxCallback);

    }

    /**
     * 保存
     */
    private void save(){
        // Posts the edited card. The summary is read straight from its view, images are sent only
        // when there is at least one, and services only for role 1. On success it opens the role's
        // success screen and finishes this activity; any failure shows a message and leaves the
        // form as it is.
        showProgressDialog();
        Map<String, Object> parMap = new HashMap<>();
        parMap.put("imagePath", info.imagePath);
        parMap.put("shopName", info.shopName);
        parMap.put("phone", info.phone);
        parMap.put("shopDesc", aq.id(R.id.tv_qy_summary).getText().toString());
        if (info.shopImages != null && !info.shopImages.isEmpty()){
            parMap.put("shopImages", info.shopImages);
        }
        if (MyApplication.getInstance().userInfo.platformRole == 1){
            parMap.put("shopService", info.shopService);
        }

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        if (result.getSucceed()){
                            if (MyApplication.getInstance().userInfo.platformRole == 1){
                                IntentManager.getInstance().setIntentTo(mContext, ShopServiceSuccessActivity.class);
                            } else {
                                IntentManager.getInstance().setIntentTo(mContext, ShopRequireSuccessActivity.class);
                            }

                            finish();
                        } else {
                            showMsg(result.getInfo());
                        }
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/card/modify", parMap, ajaxCallback);
    }

    /**
     * 压缩图片
     * @param filePath
     */
    private String save(String filePath){
        // Recompresses a picked photo to a JPEG at quality 40 in a new temp file under the cache
        // dir and returns its path. Any exception, including a false return from compress or a
        // null bitmap, deletes the partial file and returns null, and callers then skip the
        // upload.
        File outFile = null;
        try {
            Bitmap bm = PictureUtil.getSmallBitmap(filePath);
            outFile = File.createTempFile("upload", ".jpg", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 40, out)) {
                    throw new IOException();
                }
            }
            return outFile.getPath();
        } catch (Exception e) {
            if (outFile != null) {
                outFile.delete();
            }
            return null;
        }
    }

    /**
     * 图库
     */
    private void initGallery() {
        // Each picked photo is recompressed and uploaded on its own. uploadImg appends one image
        // per reply, so four picks mean four requests and four appends.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;

                photoList.forEach(s-> {
                    String backFilePath = save(s);
                    if (backFilePath != null) {
                        uploadImg(backFilePath);
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        };


        // Multi-select up to six with no crop and a camera entry; onClick lowers the limit by the
        // images already held.
        galleryConfig = new  GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 6)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * Head picker: cropping is on and only the first returned path is used, so the card gets a
     * single head image.
     */
    private void initGalleryHead() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;

                String backFilePath = save(photoList.get(0));
                if (backFilePath != null) {
                    uploadImg(backFilePath);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        };


        galleryConfigHead = new  GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(true)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * Checks the camera permission under request code 100, which onRequestPermissionsResult must
     * match. Granted and ignored both open the picker; a refusal shows a dialog whose only button
     * opens the app settings.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    /**
     * Type 0 opens the head picker, any other value the shop image picker.
     */
    private void setCamera() {
        if (type == 0){
            GalleryPick.getInstance().setGalleryConfig(galleryConfigHead).open(this);
        } else {
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    /**
     * 权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is forwarded; initPermissions creates mPermissionsManager before it
        // requests under that code.
        switch (requestCode) {
            case 100:
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * 上传单张图片
     */
    public void uploadImg(String path) {
        // Uploads one file as multipart with type 3 and uses only the first file record in the
        // reply. The reply is applied by the type at arrival time: 0 replaces the head image,
        // anything else appends a shop image and redraws the slots.
        showProgressDialog();

        Map<String, Object> parMap = new HashMap<>();
        parMap.put("file", new File(path));
        parMap.put("type", 3);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<List<MyFileInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>(){}, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        if (result.getSucceed()){
                            List<MyFileInfo> fileInfoList = result.getData();
                            if (type == 0){
                                // Sets both the display URL and the storage path; save() sends the
                                // path as imagePath.
                                info.imageUrl = fileInfoList.get(0).fileDownloadPath;
                                info.imagePath = fileInfoList.get(0).fileStoragePath;

                                ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
                            } else {
                                if (info.shopImages == null){
                                    info.shopImages = new ArrayList<>();
                                }
                                IdentityImagesPo config = new IdentityImagesPo();
                                config.imageUrl = fileInfoList.get(0).fileDownloadPath;
                                config.imagePath = fileInfoList.get(0).fileStoragePath;
                                // Gets the list size minus one before the add, e.g. with 3 images
                                // it gets 2; buildServerImages then renumbers every image by its
                                // position.
                                config.sortValue = info.shopImages.size() -1;
                                info.shopImages.add(config);
                                buildServerImages();
                            }
                        } else {
                            showMsg(result.getInfo());
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", parMap, ajaxCallback);
    }

    /**
     * Sorts the images, renumbers each sortValue to its position and redraws the six slots,
     * rebinding every button so its tag holds the current index. The add button hides once there
     * are six images: 5 still shows it, 6 hides it. With only six slots, the loop needs at most
     * six images.
     */
    private void buildServerImages(){
        Collections.sort(info.shopImages);

        aq.id(R.id.tv_img_size).text(""+info.shopImages.size());

        aq.id(R.id.img_add).visibility(info.shopImages.size() > 5 ? View.GONE : View.VISIBLE);

        imgList.forEach(s-> s.la.setVisibility(View.GONE));

        for (int i = 0; i < info.shopImages.size(); i++) {
            info.shopImages.get(i).sortValue = i;

            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, info.shopImages.get(i).imageUrl);

            ImageView closeImg = imgList.get(i).close;
            closeImg.setTag( i);
            // The tag is unboxed to int, so remove(int) drops that position rather than looking up
            // an object.
            closeImg.setOnClickListener(v -> {
                int index = (int) v.getTag();
                info.shopImages.remove(index);
                buildServerImages();
            });

            TextView upImg = imgList.get(i).up;
            // The first image has no up button and the last has no down button, so index - 1 and
            // index + 1 below stay in range.
            upImg.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            upImg.setTag( i);
            // Swaps sortValue with the image above, e.g. positions 2 and 1 get 1 and 2, then the
            // rebuild sorts and renumbers.
            upImg.setOnClickListener(v -> {
                int index = (int) v.getTag();

                IdentityImagesPo identityImagesPo = info.shopImages.get(index);
                identityImagesPo.sortValue -= 1;

                IdentityImagesPo topIdentityImagesPo = info.shopImages.get(index - 1);
                topIdentityImagesPo.sortValue += 1;

                buildServerImages();
            });

            TextView downImg = imgList.get(i).down;
            downImg.setVisibility(i == info.shopImages.size() - 1 ? View.GONE : View.VISIBLE);
            downImg.setTag( i);
            // Mirror of the up button: this image's sortValue goes up by one and the next one's
            // goes down by one.
            downImg.setOnClickListener(v -> {
                int index = (int) v.getTag();

                IdentityImagesPo identityImagesPo = info.shopImages.get(index);
                identityImagesPo.sortValue += 1;

                IdentityImagesPo downIdentityImagesPo = info.shopImages.get(index + 1);
                downIdentityImagesPo.sortValue -= 1;

                buildServerImages();
            });
        }

    }

    /**
     * Ticks the tree from the confirmed list, attaches a new adapter and expands groups. A child
     * is ticked only when it has grandchildren and every one of them matches a confirmed id; peek
     * ticks each matching grandchild on the way. E.g. 2 of 3 matched ticks those 2 but not the
     * child. A group is ticked when all its children are.
     */
    private void initData() {

        if (!resultOKList.isEmpty()){

            serviceTypeList.forEach(s->{
                s.children.forEach(a-> {
                    a.isChoose = !a.children.isEmpty() && a.children.stream().filter(e-> resultOKList.stream().filter(y-> y.id.equals(e.id)).collect(Collectors.toList()).size() > 0).peek(g-> g.isChoose = true).collect(Collectors.toList()).size() == a.children.size();
                    a.isFirst = true;
                });

                s.isChoose = s.children.stream().filter(m-> m.isChoose).collect(Collectors.toList()).size() == s.children.size();
            });

            // The callbacks edit this copy, so Cancel can fall back to the untouched resultOKList.
            resultList = new ArrayList<>(resultOKList);
        }

        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        // With nothing confirmed only the first group opens, which needs at least one group.
        // Otherwise each group holding any ticked child or grandchild opens. The AtomicBoolean is
        // a flag the lambdas can set, and it is reset after each group.
        if (resultOKList.isEmpty()){
            exListView.expandGroup(0);
        } else {
            AtomicBoolean result = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(a->{
                    if (!result.get() && a.isChoose){
                        result.set(true);
                    }

                    a.children.forEach(b->{
                        if (!result.get() && b.isChoose){
                            result.set(true);
                        }
                    });
                });

                if (result.get()){
                    exListView.expandGroup(i);
                    result.set(false);
                }
            }

        }
    }

    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> infoList = info.children;
        if (info.isChoose){//全部设置为false
            info.isChoose = false;
            for (ChildrenInfo childrenInfo : infoList) {
                if (childrenInfo.isChoose){
                    childrenInfo.isChoose = false;
                }

                for (ChildrenInfo a: childrenInfo.children) {
                    if (a.isChoose){
                        a.isChoose = false;
                        resultList.remove(a);
                    }
                }
            }
        } else{
            info.isChoose = true;
            for (ChildrenInfo childrenInfo : infoList) {
                if (!childrenInfo.isChoose){
                    childrenInfo.isChoose = true;
                }

                for (ChildrenInfo a: childrenInfo.children) {
                    if (!a.isChoose){
                        a.isChoose = true;
                        resultList.add(a);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> infoList = info.children;
        ChildrenInfo childrenInfo = infoList.get(childPosition);
        List<ChildrenInfo> infoList2 = childrenInfo.children;
        if (childrenInfo.isChoose){
            if (info.isChoose){
                info.isChoose = false;
            }

            childrenInfo.isChoose = false;

            for (ChildrenInfo a: infoList2) {
                if (a.isChoose){
                    a.isChoose = false;
                    resultList.remove(a);
                }
            }
        } else{
            childrenInfo.isChoose = true;

            for (ChildrenInfo a: infoList2) {
                if (!a.isChoose){
                    a.isChoose = true;
                    resultList.add(a);
                }
            }

            List<ChildrenInfo> result = infoList.stream().filter(s->s.isChoose).collect(Collectors.toList());
            if (result.size() == infoList.size()){
                info.isChoose = true;
            }
        }

        childrenInfo.isFirst = true;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {
        ChildrenInfo info = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> infoList = info.children;
        ChildrenInfo childrenInfo = infoList.get(childPosition);
        List<ChildrenInfo> infoList2 = childrenInfo.children;

        ChildrenInfo grandChildrenInfo = infoList2.get(grandChildPosition);
        if (grandChildrenInfo.isChoose){
            if (info.isChoose){
                info.isChoose = false;

                // The adapter is refreshed here and again at the end of this method.
                adapter.notifyDataSetChanged();
            }

            if (childrenInfo.isChoose){
                childrenInfo.isChoose = false;
            }

            grandChildrenInfo.isChoose = false;
            resultList.remove(grandChildrenInfo);
        } else{
            grandChildrenInfo.isChoose = true;
            resultList.add(grandChildrenInfo);

            List<ChildrenInfo> result2 = infoList2.stream().filter(s->s.isChoose).collect(Collectors.toList());
            if (result2.size() == infoList2.size()){
                childrenInfo.isChoose = true;

                List<ChildrenInfo> result = infoList.stream().filter(s->s.isChoose).collect(Collectors.toList());
                if (result.size() == infoList.size()){
                    info.isChoose = true;

                    adapter.notifyDataSetChanged();
                }
            }
        }

        adapter.notifyDataSetChanged();
    }
}
