/*
 * Lets the user edit the second step of a shop profile: the ID-card photos, the name and ID
 * number, and a list of qualification image sets, all loaded from and saved to a remote API.
 * getData fills the shared info object and buildView draws it; no button except "previous" does
 * anything until that has happened. Tapping either ID-card image runs a chain: camera permission
 * check, gallery pick, on-disk compression, OCR, then upload, which stores the uploaded paths in
 * frontInfo or backInfo. The field type selects the card side for the whole chain. The next button
 * validates the fields, rebuilds the certifications list and submits it.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.Activity;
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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.CertificationsInfo;
import com.ralvador.app.pairing.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.QualificationsInfo;
import com.ralvador.app.pairing.bean.ShopDetailTwoInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopService2RActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * syncStatus comes from the launching intent, is sent when loading and is passed on to the
     * next step. type is 1 for the portrait side and 2 for the emblem side; it is read when the
     * OCR and upload responses arrive, not when they are sent.
     */
    private int syncStatus = 0, type = 1;
    /**
     * Null until getData succeeds; onClick and onActivityResult both dereference it.
     */
    private ShopDetailTwoInfo info;

    private CertificationsInfo backInfo; // 国徽面
    private CertificationsInfo frontInfo; // 人像面
    private GalleryConfig galleryConfig;
    private ListView listView;

    /**
     * Built in buildView over info.qualifications; onActivityResult refreshes it after images are
     * chosen for a row.
     */
    private BaseListAdapter<QualificationsInfo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_service2_r);
        this.setTitleValue("编辑名片");
        // Unboxed straight into an int, so the launching intent must carry an Integer under the
        // "int" key.
        syncStatus = (Integer) getIntentFrom("int");

        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        // The request runs before listView is assigned below. buildView uses listView, so it
        // depends on the response callback running after init returns.
        getData();
        listView = aq.id(R.id.list_view).getListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the gallery config and both image click handlers are rebuilt
        // each time the screen comes back.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Until the shop details have loaded, only the previous button works, because every other
        // branch writes into info.
        if (info == null && v.getId() != R.id.btn_prev) {
            return;
        }
        // The checks run in this order and stop at the first failure: portrait photo, name, ID
        // number, emblem photo, then the agreement checkbox. The name and ID number are copied
        // from the text fields into info before they are checked, so they are stored even when a
        // later check fails.
        if (v.getId() == R.id.btn_next) {
            if (frontInfo == null) {
                showMsg("请上传身份证人像面");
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

            if (backInfo == null) {
                showMsg("请上传身份证国徽面");
                return;
            }

            if (!aq.id(R.id.id_checkbox).isChecked()) {
                showMsg("请阅读并同意《业务真实性承诺书》");
                return;
            }

            // The list always holds exactly two entries, portrait first. buildView reads them back
            // in that order, and save() rebuilds it the same way.
            info.certifications = new ArrayList<>();
            info.certifications.add(frontInfo); // 身份证人像面
            info.certifications.add(backInfo); // 身份证国徽面
            save();
        } else if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.tv_real_agreement) {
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
            getRealAgreement(); // 获取业务真实性承诺
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List list = (List) data.getSerializableExtra("images");
                // Rows in buildView start ChooseImageActivity with request code position + 200, so
                // subtracting 200 gives the row index. For example, code 203 updates
                // info.qualifications.get(3).
                info.qualifications.get(requestCode - 200).list = list;
                dicAdapter.notityAdapter(info.qualifications);
            }
        }
    }

    /**
     * 获取业务真实性承诺
     */
    private void getRealAgreement() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("taxesType", info.taxesType);
        param.put("enterpriseName", info.enterpriseName);
        param.put("taxIdNumber", info.taxIdNumber);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult bor = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(result));
                    if (bor == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bor.getResult())) {
                        String html = (String) bor.getData();
                        // Every curly brace is removed from the returned text before it is shown.
                        // For example, "{a}b" is displayed as "ab".
                        html = html.replace("{","").replace("}","");
                        WebInfo webInfo = new WebInfo("业务真实性承诺书", html);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(bor.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        String url = "https://api.example/pairing/common/real-agreement";
        HttpHelper.getInstance().httpRequest(aq, url, param, cb);
    }

    /**
     * 获取数据
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        // The fixed type 2 is sent together with the status received from the launching screen.
        param.put("status", syncStatus);
        param.put("type", 2);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult bor = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, StringUtils.toString(result));
                    if (bor == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bor.getResult())) {
                        // The loaded object replaces info completely, so any earlier edits held in
                        // info are discarded.
                        info = (ShopDetailTwoInfo) bor.getData();
                        buildView();
                    } else {
                        showMsg(bor.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        String url = "https://api.example/pairing/shop/get-shop-detail";
        HttpHelper.getInstance().httpRequest(aq, url, param, cb);
    }

    private void buildView() {
        // Only certifications with attachmentType 2 count as ID-card images, the same value
        // uploadImg gives new entries. The first match is taken as the portrait side and the
        // second as the emblem side. With fewer than two matches, both sides stay null and the
        // user has to upload them.
        List<CertificationsInfo> listCa = info.certifications.stream().filter(bean -> bean.attachmentType == 2).collect(Collectors.toList());
        if (listCa.size() >= 2) {
            if (listCa.get(0) != null) {
                frontInfo = listCa.get(0);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
            }
            if (listCa.get(1) != null) {
                backInfo = listCa.get(1);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
            }
        }

        aq.id(R.id.tv_gr_name).text(info.enterpriseName);
        aq.id(R.id.tv_gr_code).text(info.taxIdNumber);

        this.dicAdapter = new BaseListAdapter<QualificationsInfo>(mContext, info.qualifications, R.layout.listview_item8) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<QualificationsInfo> list, QualificationsInfo bean) {
                helper.setText(R.id.tv_title, bean.title);
                // Only the row whose title matches this literal shows the training link, which
                // opens FnJobTrainActivity. Every other row hides it, and the hide is needed
                // because row views can be reused.
                if (bean.title.equals("CBO培训认证")) {
                    helper.isVisible(R.id.tv_service_train, true);
                    helper.getView(R.id.tv_service_train).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                } else {
                    helper.isVisible(R.id.tv_service_train, false);
                }
                // The status text depends only on whether the row's image list is empty, so
                // bean.list must never be null.
                if (bean.list.isEmpty()) {
                    helper.setText(R.id.tv_service, "未上传");
                } else {
                    helper.setText(R.id.tv_service, "已上传");
                }
                helper.getView(R.id.tv_service).setOnClickListener(v -> {
                    // The request code position + 200 is how onActivityResult finds this row
                    // again.
                    IntentManager.getInstance().setIntentTo(mContext, ChooseImageActivity.class, bean.list, position + 200);
                });
            }
        };
        listView.setAdapter(dicAdapter);
        // Called after setAdapter so the height is measured from the rows that now exist.
        setListViewHeightBasedOnChildren(listView);
    }

    // 提交店铺资料
    private void save() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("enterpriseName", info.enterpriseName);
        param.put("taxIdNumber", info.taxIdNumber);

        // The certifications list is rebuilt from the two current photo fields. This means uploads
        // made after onClick also reach the request.
        info.certifications = new ArrayList<>();
        info.certifications.add(this.frontInfo); // 身份证人像面
        info.certifications.add(this.backInfo); // 身份证国徽面
        param.put("certifications", info.certifications);

        param.put("qualifications", info.qualifications);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult bor = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(result));
                    if (bor == null) {
                        return;
                    }
                    // Success needs both the success result code and the succeed flag. Either one
                    // failing shows the server's message.
                    if (ResultCode.SUCCESS.equals(bor.getResult()) && bor.getSucceed()) {
                        // syncStatus is passed on so the next step keeps the same status.
                        IntentManager.getInstance().setIntentTo(mContext, ShopService3Activity.class, syncStatus);
                    } else {
                        showMsg(bor.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        String url = "https://api.example/pairing/shop/edit-shop-two";
        HttpHelper.getInstance().httpRequest(aq, url, param, cb);
    }

    /**
     * Downsamples the image with PictureUtil and writes it back over the same file as a JPEG at
     * quality 40. Any exception is swallowed and the same path is returned either way. On failure,
     * the caller goes on with the file as it was.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                }
            }
        } catch (Exception ex) {

        }
        return path;
    }

    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first selected photo is used. It is compressed in place, then sent for
                // recognition.
                String path = save(photoList.get(0));
                imageOrc(path);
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

        // Built before any image is tapped, because setCamera hands this config to GalleryPick.
        // Without it, the onSuccess callback above would have no way to reach the OCR chain.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())// 图片加载框架
                .iHandlerCallBack(iHandlerCallBack) 	// 监听接口
                .crop(false)  							// 不裁剪
                .isShowCamera(true) 					// 显示相机
                .filePath("/iyxcCache/image/") 			// 图片存放路径
                .build();

        aq.id(R.id.img_req_front).clicked(v -> {
            // The side is recorded here and stays in type until the OCR and upload callbacks read
            // it. For example, tapping the back image sets type to 2, so the result fills
            // backInfo.
            type = 1;
            initPermissions();
        });
        aq.id(R.id.img_req_back).clicked(v -> {
            type = 2;
            initPermissions();
        });
    }


    /**
     * 相机/相册权限管理
     **/
    private PermissionsManager mPermissionsManager;

    private void initPermissions() {
        // A new manager is created on each tap and kept in the field, so that
        // onRequestPermissionsResult forwards the system result to this instance.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                // Both authorized and ignore open the gallery. Only a refusal shows the dialog
                // that offers to open the app settings.
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopService2RActivity.this.mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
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
        // is never passed back to the manager.
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("file", new File(path));
        // The upload always sends type 4, unlike the OCR request, which sends the card side.
        param.put("type", 4);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult bor = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(result));
                    if (bor == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bor.getResult()) && bor.getSucceed()) {
                        List<MyFileInfo> list = (List<MyFileInfo>) bor.getData();
                        // The slot to fill is chosen from type at the time the response arrives. A
                        // missing CertificationsInfo is created with attachmentType 2, so
                        // buildView will treat it as an ID-card image later. Only the first
                        // returned file is used: its download path is displayed and its storage
                        // path is kept in url.
                        if (ShopService2RActivity.this.type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new CertificationsInfo();
                                frontInfo.attachmentType = 2; // 身份证
                            }
                            frontInfo.ossUrl = list.get(0).fileDownloadPath;
                            frontInfo.url = list.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new CertificationsInfo();
                                backInfo.attachmentType = 2; // 身份证
                            }
                            backInfo.ossUrl = list.get(0).fileDownloadPath;
                            backInfo.url = list.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
                        }
                    } else {
                        showMsg(bor.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        String url = "https://api.example/pairing/common/file/upload";
        HttpHelper.getInstance().httpFileRequest(aq, url, param, cb);
    }

    /**
     * 识别图片
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("file", new File(path));
        // Sends 1 for the portrait side and 2 for the emblem side, set by the image the user
        // tapped.
        param.put("type", type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult bor = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(result));
                    if (bor == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bor.getResult()) && bor.getSucceed()) {
                        IdCardFrontInfo resultOcr = (IdCardFrontInfo) bor.getData();
                        // The image counts as usable only when the recognition status is exactly
                        // "normal". Otherwise nothing is uploaded and the user is asked to upload
                        // a proper image of the current side.
                        if ("normal".equals(resultOcr.imageStatus)) {
                            if (ShopService2RActivity.this.type == 1) {
                                // Only portrait-side recognition fills the name and ID-number
                                // fields. Any text the user already typed there is overwritten.
                                aq.id(R.id.tv_gr_name).text(resultOcr.name);
                                aq.id(R.id.tv_gr_code).text(resultOcr.idCardNum);
                            }
                            // The upload runs only after recognition succeeds. It sends the same
                            // compressed file.
                            uploadImg(path);
                        } else {
                            String msg = "请上传正常的身份证人像面";
                            if (ShopService2RActivity.this.type != 1) {
                                msg = "请上传正常的身份证国徽面";
                            }
                            showMsg(msg);
                        }
                    } else {
                        // A failed result code or succeed flag gives the same side-specific
                        // message as an abnormal image, so the server's own message is not shown.
                        String msg = "请上传正常的身份证人像面";
                        if (ShopService2RActivity.this.type != 1) {
                            msg = "请上传正常的身份证国徽面";
                        }
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        String url = "https://api.example/pairing/common/image/orc";
        HttpHelper.getInstance().httpFileRequest(aq, url, param, cb);
    }

}
