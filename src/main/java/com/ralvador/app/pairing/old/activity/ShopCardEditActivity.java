/*
 * Lets the user edit a shop card: getData loads the card into the shared info field, buildView
 * fills the form, onClick checks the inputs and save posts the result. Shop images live in
 * info.shopImages, ordered by sortValue and redrawn into six fixed slots by buildServerImages
 * after an add, removal, move or upload. For platform role 1 the screen also shows a business
 * scope, picked from a three-level service tree in a bottom popup, and qualification rows whose
 * images come back through onActivityResult. The popup keeps two selections: resultList, changed
 * by the three tree callbacks, and resultOKList, replaced only on confirm and used for validation
 * and the scope text. Network calls go through HttpHelper, and their callbacks close the progress
 * dialog and show the server message when a request fails.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ShopCardDetailInfo;
import com.ralvador.app.pairing.old.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.bean.po.QualificationsPo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Handles the screen's clicks and the three selection callbacks of the service tree; the tree
 * nodes' isChoose flags and the resultList and resultOKList pair are the state those callbacks
 * keep in step.
 */
public class ShopCardEditActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {

    /**
     * Card being edited; null until the detail request in getData returns, and replaced by a fresh
     * empty card when that request reports failure.
     */
    private ShopCardDetailInfo info;
    /**
     * Picker setups for shop images and for the cropped avatar; initGallery and initGalleryHead
     * rebuild them on each resume.
     */
    public GalleryConfig galleryConfig, galleryConfigHead;
    private PermissionsManager mPermissionsManager;
    /**
     * Selects both the picker and the upload target: setCamera and uploadImg send 0 to the avatar
     * and any other value to the shop images.
     */
    private int type = 0; //0头像  1列表
    /**
     * Adapter for the qualification rows; onActivityResult refreshes it, so buildService must have
     * created it before an image chooser returns.
     */
    private BaseListAdapter<QualificationsPo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_card_edit);
        setTitleValue("编辑名片");
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.la_req_head).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        aq.id(R.id.tv_card_scope).clicked(this);
        aq.id(R.id.img_add).clicked(this);
        // Six slot views in layout order; buildServerImages maps image i to slot i.
        imgList = new ArrayList<>();
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView(), aq.id(R.id.up_4).getTextView(), aq.id(R.id.down_4).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView(), aq.id(R.id.up_5).getTextView(), aq.id(R.id.down_5).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView(), aq.id(R.id.up_6).getTextView(), aq.id(R.id.down_6).getTextView()));

        aq.id(R.id.tv_qy_summary).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable != null) {
                    // Shows the live count against a limit of 500, e.g. 120 typed characters
                    // display as 120/500.
                    aq.id(R.id.tv_qy_max).text(editable.length() + "/500");
                }
            }
        });
        // Loading starts only after the six slots exist, because the response path ends in
        // buildServerImages, which indexes imgList.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picker configurations are rebuilt each time the screen resumes, before setCamera can
        // hand one to the gallery.
        initGallery();
        initGalleryHead();
    }

    /**
     * Fetches the service-type tree, caches it on the application object so later popup openings
     * skip this request, then fills the popup through initData; buildPopup must already have
     * created exListView.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> data = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ser = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    // A body that fails to parse is dropped without a message, after the progress
                    // dialog has closed.
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult()) && ser.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) ser.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(ser.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, data, cb);
    }

    private PopupWindow popupWindow;
    /**
     * serviceTypeList is the three-level tree shown in the popup; resultList holds the leaves
     * ticked in the current popup session, and resultOKList holds the leaves last confirmed.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    private List<ChildrenInfo> resultList = new ArrayList<>();
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private ExpandableListView exListView;

    /**
     * Creates and shows a new bottom popup each time the scope field is tapped; it only builds the
     * window and exListView, and the caller fills the list afterwards.
     */
    private void buildPopup() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // 引入窗口布局
        View v = inflater.inflate(R.layout.popup_layout, null);
        exListView = v.findViewById(R.id.exlistview);

        TextView cQuxiao = v.findViewById(R.id.btn_cancel);
        TextView cQueding = v.findViewById(R.id.btn_ok);

        cQueding.setOnClickListener(view -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            // Keeps only entries whose children are null, which are the leaves, and turns them
            // into the id and name pairs saved as services.
            List<ChildrenInfo> children = resultOKList.stream().filter(kvInfo -> kvInfo.getChildren() == null).collect(Collectors.toList());
            info.shopService = children.stream().map(child -> new KVInfo(child.id, child.name)).collect(Collectors.toList());
            if (info.shopService.isEmpty()) {
                aq.id(R.id.tv_card_scope).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (ChildrenInfo child : children) {
                    sb.append(child.name);
                    sb.append(",");
                }
                // Joins the names with commas and drops the trailing one: A and B give "A,B," and
                // then "A,B"; the empty case is handled above because subSequence would get an end
                // of -1.
                aq.id(R.id.tv_card_scope).text(sb.subSequence(0, sb.length() - 1).toString());
            }

            // Clears the working selection before dismissal; the dismiss listener then replaces it
            // with a copy of the list just confirmed.
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });

        cQuxiao.setOnClickListener(view -> {
            popupWindow.dismiss();
        });

        // Full width and four fifths of the window height, e.g. 1600 px on a 2000 px window.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置窗口的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        // 窗口停靠在底部，无偏移
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity behind the popup; the dismiss listener restores full opacity.
        backgroundAlpha(0.5f); // 设置屏幕透明度
        popupWindow.setOnDismissListener(() -> {
            // Any dismissal, including cancel or an outside touch, resets the working selection to
            // a copy of the last confirmed one, so unconfirmed ticks are discarded.
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Fills the form from info, which must be non-null; shopImages must already be a list, because
     * buildServerImages sorts and counts it.
     */
    private void buildView() {

        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        // Role 1 sees the phone and business scope rows; other roles have them hidden, and onClick
        // skips the phone and scope checks for them.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);
            aq.id(R.id.la_req_phone).visibility(View.VISIBLE);
            aq.id(R.id.la_card_scope).visibility(View.VISIBLE);

            if (info.shopService != null && !info.shopService.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Rebuilds the confirmed selection from the saved services as id and name only, so
                // initData can tick the matching leaves by id when the popup opens.
                resultOKList = info.shopService.stream().map(child -> {
                    sb.append(child.name);
                    sb.append("、");
                    ChildrenInfo in = new ChildrenInfo();
                    in.id = child.id;
                    in.name = child.name;
                    return in;
                }).collect(Collectors.toList());
                // Trims the trailing separator: services A and B give "A、B、" and then "A、B"; the
                // popup's confirm joins with commas instead.
                aq.id(R.id.tv_card_scope).text(sb.subSequence(0, sb.length() - 1));

            }
        } else {
            aq.id(R.id.la_card_scope).visibility(View.GONE);
            aq.id(R.id.la_req_phone).visibility(View.GONE);
            aq.id(R.id.la_card_scope).visibility(View.GONE);
        }

        buildServerImages();

        aq.id(R.id.tv_qy_summary).text(info.shopDesc);

        buildService();
    }

    /**
     * Binds info.qualifications to the list for role 1; it can run twice, once from buildView and
     * again when getQualification returns the refreshed rows.
     */
    private void buildService() {
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_service).visibility(View.VISIBLE);
            dicAdapter = new BaseListAdapter<QualificationsPo>(mContext, info.qualifications, R.layout.listview_item8) {

                @Override
                public void getView(BaseViewHolder holder, final int position, List<QualificationsPo> params, final QualificationsPo data) {

                    holder.setText(R.id.tv_title, data.title);
                    // Only the row with exactly this title gets a link to the training screen.
                    if (data.title.equals("CBO培训认证")) {
                        holder.isVisible(R.id.tv_service_train, true);
                        holder.getView(R.id.tv_service_train).setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class));
                    } else {
                        holder.isVisible(R.id.tv_service_train, false);
                    }
                    // The status text depends only on the row's images: a non-empty list shows as
                    // uploaded, while null or empty shows as not uploaded.
                    if (data.images != null && !data.images.isEmpty()) {
                        holder.setText(R.id.tv_service, "已上传");
                    } else {
                        holder.setText(R.id.tv_service, "未上传");
                    }

                    holder.getView(R.id.tv_service).setOnClickListener(v -> {
                        // The request code is the row position plus 200, e.g. row 2 uses 202,
                        // which onActivityResult turns back into index 2.
                        IntentManager.getInstance().setIntentTo(mContext, NewChooseImageActivity.class, data.images,
                            position + 200
                        );
                    });

                }
            };
            ListView listView = aq.id(R.id.list_view).getListView();
            listView.setAdapter(dicAdapter);
            setListViewHeightBasedOnChildren(listView);    //重新计算ListView的高度
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result that carries data is treated as a qualification image choice; the request
        // code must be 200 plus a valid row index, and the returned list replaces that row's
        // images.
        if (resultCode == RESULT_OK && data != null) {
            List<IdentityImagesPo> images = (List<IdentityImagesPo>) data.getSerializableExtra("images");
            info.qualifications.get(requestCode - 200).images = images;
            dicAdapter.notityAdapter(info.qualifications);
        }
    }

    @Override
    public void onClick(View view) {
        // Saving and adding images need a loaded card; other clicks pass through even while info
        // is null.
        if (info == null && (view.getId() == R.id.btn_ok || view.getId() == R.id.img_add)) {
            return;
        }
        // The checks run in order and stop at the first failure: the name, then for role 1 a
        // present phone, a valid mobile number and at least one confirmed scope, then the
        // agreement box for every role.
        if (view.getId() == R.id.btn_ok) {
            info.shopName = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(info.shopName)) {
                showMsg("名片名称不能为空");
                return;
            }
            info.phone = aq.id(R.id.et_req_phone).getText().toString();

            if (MyApplication.getInstance().getUserInfo().platformRole == 1 && StringUtils.isEmpty(info.phone)) {
                showMsg("联系电话不能为空");
                return;
            }
            if (MyApplication.getInstance().getUserInfo().platformRole == 1 && StringUtils.isNotMobileNO(info.phone)) {
                showMsg("请输入正确的手机号码");
                return;
            }

            if (MyApplication.getInstance().getUserInfo().platformRole == 1 && resultOKList.isEmpty()) {
                showMsg("请选择业务范围");
                return;
            }
            if (!aq.id(R.id.id_checkbox).isChecked()) {
                showMsg("请阅读并同意《业务开展承诺书》");
                return;
            }
            save();
        } else if (view.getId() == R.id.la_req_head) {
            // The picked avatar is applied only locally; it reaches the server when save posts
            // imagePath.
            ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(final MyFileInfo path) {
                    info.imageUrl = path.fileDownloadPath;
                    info.imagePath = path.fileStoragePath;
                    ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);

                }
            });
        } else if (view.getId() == R.id.tv_real_agreement) {
            getRealAgreement();
        } else if (view.getId() == R.id.img_add) {
            // Picks one image, appends it and redraws the slots; the add button is hidden once six
            // images exist, so this path keeps the list within the six slots.
            ImagePickManager.getPic(this, false, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(final MyFileInfo path) {
                    if (info.shopImages == null) {
                        info.shopImages = new ArrayList<>();
                    }
                    IdentityImagesPo po = new IdentityImagesPo();
                    po.imageUrl = path.fileDownloadPath;
                    po.imagePath = path.fileStoragePath;
                    // The provisional sortValue is one less than the current count, e.g. 2 when
                    // two images already exist; buildServerImages then sorts and renumbers every
                    // entry to its index.
                    po.sortValue = info.shopImages.size() - 1;
                    info.shopImages.add(po);
                    buildServerImages();
                }
            });

        } else if (view.getId() == R.id.tv_card_scope) {

            // buildPopup must run first, because initData sets its adapter on the exListView that
            // buildPopup creates.
            buildPopup();

            // With a cached tree, every node's tick is cleared so initData re-ticks only the
            // confirmed leaves; without a cached tree, the tree is fetched first.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(first -> {
                    first.isChoose = false;
                    first.getChildren().forEach(second -> {
                        second.isChoose = false;
                        second.getChildren().forEach(third -> {
                            third.isChoose = false;
                        });
                    });
                });
                initData();
            } else {
                getServiceTypes();
            }
        }
    }


    /**
     * Fetches the agreement address and opens it in the web screen under the agreement title;
     * inside the callback the local WebInfo named info shadows the card field.
     */
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> data = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<String> ser = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult())) {
                        String addr = ser.getData();
                        WebInfo info = new WebInfo("业务开展承诺书", addr);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(ser.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.real_agreement, data, cb);
    }


    /**
     * Loads the card to edit; any response that parses, successful or not, ends in buildView,
     * while a null or unparseable response leaves info null.
     */
    private void getData() {
        showProgressDialog();
        HashMap<String, Object> data = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ShopCardDetailInfo> ser = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardDetailInfo.class, StringUtils.toString(json));
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult())) {
                        info = ser.getData();
                        if (info == null) {
                            info = new ShopCardDetailInfo();
                        }
                        // Role 1 always refetches the qualification list. The fetched list, with
                        // status 0, replaces whatever the card returned, keeping returned images.
                        if (info.qualifications == null || MyApplication.getInstance().getUserInfo().platformRole == 1) {
                            getQualification();
                        }

                        // A missing image list becomes an empty list so buildServerImages can sort
                        // and count it.
                        if (info.shopImages == null) {
                            info.shopImages = new ArrayList<>();
                        } else {
                            // Numbers the loaded images in server order from the field counter,
                            // which starts at 0, e.g. three images get 0, 1 and 2 and leave
                            // imagesIndex at 3.
                            info.shopImages = info.shopImages.stream().peek(id -> id.sortValue = imagesIndex++).collect(Collectors.toList());
                        }

                    } else {

                        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                            // Role 1 still needs the qualification rows to upload against, even
                            // without a card.
                            info = new ShopCardDetailInfo();
                            getQualification();
                        } else {
                            info = new ShopCardDetailInfo();
                        }

                    }
                    buildView();
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // Without a "string" extra the change-detail endpoint is used; with any non-empty value
        // the card endpoint is used.
        String string = (String) getIntentFrom("string");
        HttpHelper.getInstance().httpRequest(aq, StringUtils.isEmpty(string) ? Api.card_change_detail : Api.shop_card_get, data, cb);
    }

    /**
     * Fetches the qualification types and makes each one a row with status 0, carrying over the
     * images of an existing row with the same typeId; the new rows replace info.qualifications and
     * the list is rebuilt.
     */
    private void getQualification() {
        showProgressDialog();
        HashMap<String, Object> data = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ser = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(json));
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult()) && ser.getSucceed()) {
                        List<KVInfo> kvInfos = (List<KVInfo>) ser.getData();
                        List<QualificationsPo> old = info.qualifications;
                        List<QualificationsPo> result = kvInfos.stream().map(kv -> {
                            QualificationsPo in = new QualificationsPo();
                            in.title = kv.name;
                            in.typeId = kv.id;
                            in.status = 0;
                            if (old != null) {
                                // Matching uses Objects.equals on typeId, so two null ids also
                                // match; only the first matching row's images are kept.
                                old.stream().filter(q -> Objects.equals(q.typeId, in.typeId)).findFirst().ifPresent(q -> in.images = q.images);
                            }
                            return in;
                        }).collect(Collectors.toList());

                        info.qualifications = result;
                        buildService();
                    } else {
                        showMsg(ser.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_qualification, data, cb);
    }

    /**
     * Posts the edited card; the description is read from its field at save time, and the other
     * values come from info, which validation and the pickers filled.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> data = new HashMap<>();
        data.put("imagePath", info.imagePath);
        data.put("shopName", info.shopName);
        data.put("phone", info.phone);
        data.put("shopDesc", aq.id(R.id.tv_qy_summary).getText().toString());

        // A null or empty image list is left out of the request instead of being sent.
        if (info.shopImages != null && !info.shopImages.isEmpty()) {
            data.put("shopImages", info.shopImages);
        }

        // Only role 1 sends services and qualifications, the same rows shown only to that role.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            data.put("shopService", info.shopService);
            data.put("qualifications", info.qualifications);
        }

        AjaxCallback<JSONObject> saveCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> ser = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult()) && ser.getSucceed()) {
                        // On success the screen opens a role-specific result screen and closes
                        // itself.
                        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                            IntentManager.getInstance().setIntentTo(mContext, ShopServiceSuccessActivity.class);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, ShopRequireSuccessActivity.class);
                        }
                        finish();
                    } else {
                        showMsg(ser.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_card_modify, data, saveCallback);

    }

    /**
     * Shrinks the picked image with PictureUtil and writes it back as a JPEG at quality 40 over
     * the same file; exceptions are ignored, and the same path is returned either way, so the
     * upload still uses it.
     */
    private String save(String path) {
        try {
            Bitmap resizeBmp = PictureUtil.getSmallBitmap(path);
            FileOutputStream fos = new FileOutputStream(new File(path));
            resizeBmp.compress(Bitmap.CompressFormat.JPEG, 40, fos);
        } catch (Exception ex) {
        }

        return path;
    }

    /**
     * Multi-select picker for shop images, up to 6 at a time, uncropped and with a camera option;
     * each chosen path is compressed in place and uploaded.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Each path gets its own upload request and, on success, its own appended image.
                photoList.forEach(path -> {
                    path = save(path);
                    uploadImg(path);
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

        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 6)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * Cropped picker for the avatar; only the first returned path is compressed and uploaded.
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
                String path = photoList.get(0);
                path = save(path);
                uploadImg(path);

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

        galleryConfigHead = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(true)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * Requests camera permission under code 100; when it is granted or the manager calls ignore,
     * setCamera opens the picker chosen by type, and when it is refused a dialog offers the app
     * settings screen.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] permissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Type 0 opens the cropped avatar picker; any other value opens the multi-image picker.
     */
    private void setCamera() {
        if (type == 0) {
            GalleryPick.getInstance().setGalleryConfig(galleryConfigHead).open(ShopCardEditActivity.this);

        } else {
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ShopCardEditActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100, the camera request, is handed back to the permissions manager.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads one file as a multipart request with type 4; the response is a list of file records,
     * and only the first is used, as the new avatar when type is 0 and otherwise as a new shop
     * image at the end.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> data = new HashMap<>();
        data.put("file", new File(path));
        data.put("type", 4);
        AjaxCallback<JSONObject> uploadCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ser = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (ser == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(ser.getResult()) && ser.getSucceed()) {
                        List<MyFileInfo> result = (List<MyFileInfo>) ser.getData();
                        if (type == 0) {
                            info.imageUrl = result.get(0).fileDownloadPath;
                            info.imagePath = result.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.imageUrl, R.mipmap.ic_head_cbo);
                        } else {
                            if (info.shopImages == null) {
                                info.shopImages = new ArrayList<>();
                            }
                            IdentityImagesPo po = new IdentityImagesPo();
                            po.imageUrl = result.get(0).fileDownloadPath;
                            po.imagePath = result.get(0).fileStoragePath;
                            // Same provisional numbering as the add button; buildServerImages
                            // renumbers it.
                            po.sortValue = info.shopImages.size() - 1;
                            info.shopImages.add(po);
                            buildServerImages();
                        }

                    } else {
                        showMsg(ser.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, data, uploadCallback);
    }

    /**
     * One entry per slot, holding the container, image, remove, up and down views.
     */
    private List<ViewUpDownInfo> imgList;
    /**
     * Counter used only when numbering the images from the detail response.
     */
    private int imagesIndex = 0;

    /**
     * Redraws the image slots from info.shopImages after each change this class makes to that
     * list; sorting uses the image type's natural order, which the move buttons rely on to follow
     * sortValue, and the loop below then sets each sortValue to its index.
     */
    private void buildServerImages() {
        Collections.sort(info.shopImages);
        aq.id(R.id.tv_img_size).text("" + info.shopImages.size());
        // The add button hides once there are more than five images, e.g. 6 hides it and 5 keeps
        // it.
        aq.id(R.id.img_add).visibility(info.shopImages.size() > 5 ? View.GONE : View.VISIBLE);

        // All six slots are hidden first, so slots left over after a removal stay empty.
        imgList.forEach(in -> in.la.setVisibility(View.GONE));

        // Requires at most six images, because slot i comes from imgList.get(i).
        for (int i = 0; i < info.shopImages.size(); i++) {
            info.shopImages.get(i).sortValue = i;
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, info.shopImages.get(i).imageUrl);
            ImageView imgClose = imgList.get(i).close;
            // The index is stored in the view tag and read back on click; each rebuild rewrites
            // the tags, so they match the current order.
            imgClose.setTag(i);
            imgClose.setOnClickListener(v1 -> {
                int position = (int) v1.getTag();
                info.shopImages.remove(position);
                buildServerImages();
            });

            TextView tvUp = imgList.get(i).up;
            // The first image has no up button and the last has no down button, so a move never
            // reaches outside the list.
            tvUp.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            tvUp.setTag(i);
            // The up button moves an image one place earlier by exchanging its sortValue with the
            // previous image's, then rebuilding, which re-sorts the list and renumbers it.
            tvUp.setOnClickListener(v -> {
                // With A0, B1 and C2, up on C gives C1 and B2, so the rebuild orders them A, C, B.
                int position = (int) v.getTag();
                IdentityImagesPo image = info.shopImages.get(position);
                image.sortValue = image.sortValue - 1;

                image = info.shopImages.get(position - 1);
                image.sortValue = image.sortValue + 1;
                buildServerImages();
            });

            TextView tvDown = imgList.get(i).down;
            tvDown.setVisibility(i == info.shopImages.size() - 1 ? View.GONE : View.VISIBLE);
            tvDown.setTag(i);
            // Mirror of the up move: with A0, B1 and C2, down on A gives A1 and B0, and the
            // rebuild orders them B, A, C.
            tvDown.setOnClickListener(v -> {
                int position = (int) v.getTag();
                IdentityImagesPo image = info.shopImages.get(position);
                image.sortValue = image.sortValue + 1;

                image = info.shopImages.get(position + 1);
                image.sortValue = image.sortValue - 1;
                buildServerImages();
            });

        }

    }

    /**
     * Fills the popup list from serviceTypeList; when something is confirmed, it first ticks each
     * leaf whose id matches a confirmed entry, ticks a second-level node only if it has leaves and
     * all of them matched, and ticks a top node only if all its second-level nodes are ticked.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(first -> {
                first.getChildren().forEach(second -> {
                    // peek sets the leaf ticks as a side effect, and the count then decides the
                    // parent, e.g. 2 of 3 leaves matched leaves the node unticked, 3 of 3 ticks
                    // it, and a node with no leaves stays unticked.
                    boolean b = !second.getChildren().isEmpty() && second.getChildren().stream().filter(third -> {
                        List<ChildrenInfo> matches = resultOKList.stream().filter(resultIn -> resultIn.id.equals(third.id)).collect(Collectors.toList());
                        return matches.size() > 0;
                    }).peek(secondin -> secondin.isChoose = true).collect(Collectors.toList()).size() == second.getChildren().size();
                    second.isChoose = b;
                    second.isFirst = true;
                });
                // A top node with no second-level nodes counts as ticked, because a filtered count
                // of 0 equals a size of 0.
                boolean b = first.getChildren().stream().filter(s -> s.isChoose).collect(Collectors.toList()).size() == first.getChildren().size();
                first.isChoose = b;
            });
            // The working selection starts as a copy, so ticking in the popup leaves the confirmed
            // list unchanged until confirm.
            resultList = new ArrayList<>(resultOKList);
        }

        // A new adapter is created for each popup, with this activity receiving its click
        // callbacks.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);

        // 默认展开父Item
        if (resultOKList.isEmpty()) {
            // With nothing confirmed only the first group opens, which needs a non-empty tree.
            exListView.expandGroup(0);
        } else {
            // A lambda cannot assign a local variable, so the per-group flag is an AtomicBoolean;
            // it is reset after each expanded group and is already false after a group with no
            // ticks.
            AtomicBoolean anyChosen = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(second -> {
                    if (second.isChoose) {
                        anyChosen.set(true);
                    }
                    second.getChildren().forEach(th -> {
                        if (th.isChoose) {
                            anyChosen.set(true);
                        }
                    });
                });
                if (anyChosen.get()) {
                    exListView.expandGroup(i);
                    anyChosen.set(false);
                }
            }
        }
    }

    /**
     * Adapter for the current popup's list; the three callbacks refresh it after changing ticks.
     */
    private MyExpandableListAdapter2 adapter;

    /**
     * Toggles a whole top-level group: unticking clears the group, its second-level nodes and
     * their leaves, and removes the ticked leaves from resultList; ticking sets them all and adds
     * only the leaves that were not yet ticked, so no leaf is added twice.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = serviceTypeInfo.getChildren();
        if (serviceTypeInfo.isChoose) {
            serviceTypeInfo.isChoose = false;
            for (ChildrenInfo c : children) {
                if (c.isChoose) {
                    c.isChoose = false;
                }
                for (ChildrenInfo cc : c.getChildren()) {
                    if (cc.isChoose) {
                        cc.isChoose = false;
                        resultList.remove(cc);
                    }
                }
            }
        } else {
            serviceTypeInfo.isChoose = true;
            for (ChildrenInfo c : children) {
                if (!c.isChoose) {
                    c.isChoose = true;
                }
                for (ChildrenInfo cc : c.getChildren()) {
                    if (!cc.isChoose) {
                        cc.isChoose = true;
                        resultList.add(cc);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a second-level node together with its leaves; unticking it also unticks its group,
     * while ticking it ticks the group only when every sibling is then ticked, e.g. ticking the
     * last of three siblings completes the group.
     */
    @Override
    public void secondCallBack(int groupPosition, int position) {
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = serviceTypeInfo.getChildren();
        ChildrenInfo c = children.get(position);
        List<ChildrenInfo> cs = c.getChildren();
        if (c.isChoose) {
            if (serviceTypeInfo.isChoose) {
                serviceTypeInfo.isChoose = false;
            }
            c.isChoose = false;
            for (ChildrenInfo cc : cs) {
                if (cc.isChoose) {
                    cc.isChoose = false;
                    resultList.remove(cc);
                }
            }
        } else {
            c.isChoose = true;
            for (ChildrenInfo cc : cs) {
                if (!cc.isChoose) {
                    cc.isChoose = true;
                    resultList.add(cc);
                }
            }
            int size = children.stream().filter(ci -> ci.isChoose).collect(Collectors.toList()).size();
            if (size == children.size()) {
                serviceTypeInfo.isChoose = true;
            }
        }
        c.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles one leaf and keeps its ancestors consistent: unticking clears its second-level node
     * and group, while ticking marks the second-level node once all its leaves are ticked, and
     * then the group once all its second-level nodes are.
     */
    @Override
    public void thirdCallBack(int groupPosition, int firstPosition, int secondPosition) {
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = serviceTypeInfo.getChildren();
        ChildrenInfo c = children.get(firstPosition);
        List<ChildrenInfo> cs = c.getChildren();
        ChildrenInfo th = cs.get(secondPosition);
        if (th.isChoose) {
            if (serviceTypeInfo.isChoose) {
                serviceTypeInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (c.isChoose) {
                c.isChoose = false;
            }
            th.isChoose = false;
            resultList.remove(th);
        } else {
            th.isChoose = true;
            resultList.add(th);

            int size = cs.stream().filter(ci -> ci.isChoose).collect(Collectors.toList()).size();
            if (size == cs.size()) {
                c.isChoose = true;
                int size2 = children.stream().filter(ci -> ci.isChoose).collect(Collectors.toList()).size();
                if (size2 == children.size()) {
                    serviceTypeInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
