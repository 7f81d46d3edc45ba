/*
 * Runs one step of editing the shop detail record: it loads the record, lets the user pick or
 * photograph both sides of an ID card, and collects images for each qualification row. Each ID
 * image goes through pick, in-place compression, an OCR check and a file upload, and only a
 * successful upload fills frontInfo or backInfo. A portrait-side OCR result also fills the name
 * and ID-number fields. The type field records which side was tapped last and is read by both
 * network callbacks. Next validates the inputs, posts everything, and opens the following step
 * with the same status value.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.CertificationsInfo;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.QualificationsInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailTwoInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopService2RActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Response of getData; it stays null until that request succeeds, which is why onClick ignores
     * every button except prev until then.
     */
    private ShopDetailTwoInfo info;
    /**
     * Read from the "int" intent extra, sent as "status" when loading, and passed on unchanged to
     * ShopService3Activity after a successful save.
     */
    private int syncStatus = 0;
    /**
     * Filled either from the loaded certifications in buildView or by a successful uploadImg; save
     * needs both sides to be non-null.
     */
    private CertificationsInfo frontInfo;
    private CertificationsInfo backInfo;
    /**
     * Created in buildView once data arrives, so it is null before the first successful load.
     */
    private BaseListAdapter<QualificationsInfo> dicAdapter;
    private ListView listView;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_service2_r);
        setTitleValue("编辑名片");
        syncStatus = (int) getIntentFrom("int");
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);

        // buildView is reached only from this request's response callback and uses listView, which
        // the next line assigns.
        getData();
        listView = aq.id(R.id.list_view).getListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the gallery config and the two image click handlers are rebuilt
        // each time the screen returns to the front.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Guards every later dereference of info; prev still works so the user can leave before
        // loading finishes.
        if (info == null && v.getId() != R.id.btn_prev) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_next:
                // Checks run in a fixed order (portrait side, name, ID number, emblem side,
                // agreement checkbox), and the first failure shows its message and stops without
                // saving.
                if (frontInfo == null) {
                    showMsg("请上传身份证人像面");
                    return;
                }
                // The edited text is copied into info before validation, so save sends what is on
                // screen, including values filled in by OCR.
                info.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
                if (StringUtils.isEmpty(info.enterpriseName)) {
                    showMsg("姓名不能为空");
                    return;
                }
                info.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
                if (StringUtils.isEmpty(info.taxIdNumber)) {
                    showMsg("身份证号不能为空");
                    return;
                }
                if (backInfo == null) {
                    showMsg("请上传身份证国徽面");
                    return;
                }
                if (!aq.id(R.id.id_checkbox).isChecked()) {
                    showMsg("请阅读并同意《业务开展承诺书》");
                    return;
                }
                info.certifications = new ArrayList<>();
                info.certifications.add(frontInfo);
                info.certifications.add(backInfo);
                save();
                break;
            case R.id.btn_prev:
                finish();
                break;
            case R.id.tv_real_agreement:
                // The agreement needs only the portrait side, name and ID number; the emblem side
                // and checkbox are not required to view it.
                if (frontInfo == null) {
                    showMsg("请先上传身份证人像面");
                    return;
                }
                info.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
                if (StringUtils.isEmpty(info.enterpriseName)) {
                    showMsg("姓名不能为空");
                    return;
                }
                info.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
                if (StringUtils.isEmpty(info.taxIdNumber)) {
                    showMsg("身份证号不能为空");
                    return;
                }
                getRealAgreement();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // Request codes from 200 upward belong to the qualification rows: row n opens the
            // image picker with 200 + n, so subtracting 200 gives the row back. For example, row 3
            // sends 203, and the result goes to qualifications.get(3). Only RESULT_OK counts,
            // so a cancelled picker leaves the row unchanged.
            info.qualifications.get(requestCode - 200).list = (List<ImagesInfo>) data.getSerializableExtra("images");
            // Redraws the rows so the changed row switches to its uploaded label.
            dicAdapter.notityAdapter(info.qualifications);
        }
    }

    //获取业务开展承诺书
    private void getRealAgreement() {
        showProgressDialog();
        // The server builds the agreement from the tax type stored on the loaded record plus the
        // name and ID number just copied from the form.
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("taxesType", info.taxesType);
        mapParams.put("enterpriseName", info.enterpriseName);
        mapParams.put("taxIdNumber", info.taxIdNumber);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    String ret = StringUtils.toString(object);
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(ret);
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = (String) result.getData();
                        // Every brace is stripped from the returned text before it is shown, not
                        // just a leading and trailing pair.
                        data = data.replace("{", "");
                        data = data.replace("}", "");
                        WebInfo info = new WebInfo("业务开展承诺书", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.real_agreement, mapParams, callback);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> mapParams = new HashMap<>();
        // The same status value also travels to the next screen; type is always 2 for this
        // request.
        mapParams.put("status", syncStatus);
        mapParams.put("type", 2);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    String ret = StringUtils.toString(object);
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, ret);
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // Replaces the whole record, then buildView fills the form from it.
                        info = (ShopDetailTwoInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, mapParams, callback);
    }

    private void buildView() {
        // Only attachments of type 2 count as ID images; for example, types [1, 2, 2] give a
        // two-item list whose first entry becomes the portrait side and second the emblem side.
        // With fewer than two matches neither side is set, and the user must upload both.
        List<CertificationsInfo> newList = info.certifications.stream().filter(item -> item.attachmentType == 2).collect(Collectors.toList());
        if (newList.size() >= 2) {
            if (newList.get(0) != null) {
                this.frontInfo = newList.get(0);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
            }
            if (newList.get(1) != null) {
                backInfo = newList.get(1);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
            }
        }

        aq.id(R.id.tv_gr_name).text(info.enterpriseName);
        aq.id(R.id.tv_gr_code).text(info.taxIdNumber);

        dicAdapter = new BaseListAdapter<QualificationsInfo>(mContext, info.qualifications, R.layout.listview_item8) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<QualificationsInfo> items, final QualificationsInfo info) {
                holder.setText(R.id.tv_title, info.title);
                // Inside this adapter, info is the row item, not the activity field; only the row
                // with this exact title shows a link to the training screen.
                if (info.title.equals("CBO培训认证")) {
                    holder.isVisible(R.id.tv_service_train, true);
                    holder.getView(R.id.tv_service_train).setOnClickListener(view -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                } else {
                    holder.isVisible(R.id.tv_service_train, false);
                }
                // The label depends only on whether the row already holds images, so it changes
                // after onActivityResult stores a picked list and the adapter is refreshed.
                if (info.list.isEmpty()) {
                    holder.setText(R.id.tv_service, "未上传");
                } else {
                    holder.setText(R.id.tv_service, "已上传");
                }
                holder.getView(R.id.tv_service).setOnClickListener(view -> {
                    // Request code 200 + position lets onActivityResult map the returned images
                    // back to this row.
                    IntentManager.getInstance().setIntentTo(mContext, ChooseImageActivity.class, info.list, 200 + position);
                });
            }
        };
        listView.setAdapter(dicAdapter);
        // Sizes the list to its full content height, so the layout can show every row.
        setListViewHeightBasedOnChildren(listView);
    }

    private void save() {
        showProgressDialog();
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("enterpriseName", info.enterpriseName);
        mapParams.put("taxIdNumber", info.taxIdNumber);

        // The certification list sent is exactly the portrait and emblem entries, in that order;
        // any other attachments from the loaded record are not included.
        info.certifications = new ArrayList<>();
        info.certifications.add(frontInfo);
        info.certifications.add(backInfo);
        mapParams.put("certifications", info.certifications);
        mapParams.put("qualifications", info.qualifications);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    String ret = StringUtils.toString(object);
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, ret);
                    if (result == null) {
                        return;
                    }
                    // Moving on needs both the success result code and the succeed flag; otherwise
                    // the server's info message is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, ShopService3Activity.class, Integer.valueOf(syncStatus));
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_two, mapParams, callback);
    }

    /**
     * Overwrites the file at path with a scaled-down JPEG at quality 40 and returns the same path
     * in every case.
     */
    private String save(String path) { //对本地图片进行压缩
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                // If no bitmap can be decoded, the file is left as it was.
                return path;
            }
            try (FileOutputStream out = new FileOutputStream(new File(path))) {
                // Writes over the source file itself, so the later OCR and upload steps read the
                // compressed version.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);//压缩
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Created anew on each image tap in initPermissions; onRequestPermissionsResult forwards to
     * whichever instance was made last.
     */
    private PermissionsManager mPermissionsManager;
    private GalleryConfig galleryConfig;

    private void initGallery() { //会进行压缩

        // Only onSuccess acts; the other picker events do nothing.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first selected photo is used; it is compressed in place and then sent
                // to OCR.
                String path = save(photoList.get(0));
                imageOrc(path);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        };

        // No cropping and a camera button, so the user can either shoot or choose an existing
        // picture.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)                             // 是否裁剪 true or false
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();

        // Each image view sets type before asking for camera permission, so the later OCR and
        // upload callbacks know which side was picked.
        aq.id(R.id.img_req_front).clicked(view -> {
            type = 1;
            initPermissions();
        });

        aq.id(R.id.img_req_back).clicked(view -> {
            type = 2;
            initPermissions();
        });
    }

    /**
     * 1 means the portrait side and 2 the emblem side. Callbacks read it when the response
     * arrives, not when the request was sent.
     */
    private int type = 1;

    private void initPermissions() {
        // Both a granted permission and the ignore path open the picker; a denial shows a dialog
        // that leads to the app's settings screen.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopService2RActivity.this.mContext);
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
        // Request code 100 must match the check in onRequestPermissionsResult, or the grant result
        // would never reach this manager.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});
    }

    private void setCamera() {
        // Opens the picker with the config built in initGallery; the chosen photo comes back
        // through its onSuccess callback.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is forwarded. mPermissionsManager was set in initPermissions before this
        // request was made.
        if (requestCode == 100) {
            // 重新检测权限
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called only after OCR has accepted the image, and the server's file paths are what fill
     * frontInfo or backInfo.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> mapParams = new HashMap<>();
        File file = new File(path);
        mapParams.put("file", file);
        // Fixed value sent with every upload here, separate from the side-selecting type field.
        mapParams.put("type", 4);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    String ret = StringUtils.toString(object);
                    TypeToken<Collection<MyFileInfo>> token = new TypeToken<Collection<MyFileInfo>>() {
                    };
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(token, ret);
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> data = (List<MyFileInfo>) result.getData();
                        // The side is taken from type as it stands now, so a tap on the other
                        // image between request and response would change which side is filled.
                        if (ShopService2RActivity.this.type == 1) {
                            if (frontInfo == null) {
                                // Created on first upload with attachmentType 2, matching the
                                // filter buildView uses when the record is loaded again.
                                frontInfo = new CertificationsInfo();
                                frontInfo.attachmentType = 2;//身份证
                            }
                            // Only the first returned file entry is used: its download path feeds
                            // the image view and its storage path is the value saved.
                            frontInfo.ossUrl = data.get(0).fileDownloadPath;
                            frontInfo.url = data.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new CertificationsInfo();
                                backInfo.attachmentType = 2;//身份证
                            }
                            backInfo.ossUrl = data.get(0).fileDownloadPath;
                            backInfo.url = data.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, mapParams, callback);
    }

    /**
     * Sends the compressed image with the current side to the OCR endpoint; a usable result leads
     * on to uploadImg with the same file.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> mapParams = new HashMap<>();
        File file = new File(path);
        mapParams.put("file", file);
        // Same values as the type field, so the server knows which side of the card to read.
        mapParams.put("type", type);//1身份证人像面；2身份证国徽面

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    String ret = StringUtils.toString(object);
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, ret);
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IdCardFrontInfo data = (IdCardFrontInfo) result.getData();
                        // Only an imageStatus of "normal" continues; any other status shows the
                        // side-specific retry message and nothing is uploaded.
                        if ("normal".equals(data.imageStatus)) {
                            if (ShopService2RActivity.this.type == 1) {
                                // Only the portrait side fills the form, overwriting any name or
                                // ID number already typed.
                                aq.id(R.id.tv_gr_name).text(data.name);
                                aq.id(R.id.tv_gr_code).text(data.idCardNum);
                            }
                            // The upload starts from inside this callback, so OCR always finishes
                            // before the file is uploaded.
                            uploadImg(path);
                        } else {
                            if (ShopService2RActivity.this.type == 1) {
                                showMsg("请上传正常的身份证人像面");
                            } else {
                                showMsg("请上传正常的身份证国徽面");
                            }
                        }
                    } else {
                        // A failed OCR response shows the same side-specific message as an
                        // abnormal image, not the server's info text.
                        if (ShopService2RActivity.this.type == 1) {
                            showMsg("请上传正常的身份证人像面");
                        } else {
                            showMsg("请上传正常的身份证国徽面");
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, mapParams, callback);
    }
}
