/*
 * Lets a user edit an enterprise's details: name, tax number, establish date, address, business
 * scope and a business licence image. It loads the record from the server, then submits the edits.
 * init starts getData, and only when that response succeeds does the shared field info hold the
 * record; onClick, showTime, buildView and uploadImg all read or change it. Tapping the licence
 * image checks camera permission and opens the gallery picker. The chosen file is recompressed and
 * sent to recognition, which fills the form, and only then is the file uploaded and its paths
 * stored in the certification with attachmentType 1. Saving validates the fields in a fixed order
 * and, on success, moves on to ShopRequire3Activity with the same syncStatus.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.BusinessLicenseInfo;
import com.ralvador.app.pairing.old.bean.CertificationsInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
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
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopRequire2QActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status value taken from the launching intent; it is sent as "status" when loading the record
     * and passed on to ShopRequire3Activity after a successful save.
     */
    private int syncStatus = 0;
    /**
     * Stays null until getData's response succeeds; while it is null, onClick ignores every view
     * except btn_prev.
     */
    private ShopDetailTwoInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_require2_qy);
        setTitleValue("编辑名片");
        // The extra is cast to Integer and then unboxed to int, so it must be present as an
        // Integer when the screen starts.
        syncStatus = (Integer) getIntentFrom("int");
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        aq.id(R.id.tv_qy_date).clicked(this);
        // The counter shows the current length over 800; for example, 120 typed characters display
        // "120/800".
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    aq.id(R.id.tv_qy_max).text(editable.length() + "/" + 800);
                }
            }
        });
        aq.id(R.id.id_checkbox).isChecked();
        // The request is asynchronous, so the form stays empty and info stays null until the
        // callback runs.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so galleryConfig and the licence image click listener are rebuilt
        // each time the screen returns to the foreground.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Without this guard, every branch except btn_prev would dereference a null info before
        // the record has loaded.
        if (info == null && v.getId() != R.id.btn_prev) {
            return;
        }
        if (v.getId() == R.id.btn_next) {
            // Form values are copied into info before validation, so info holds the edited text
            // even when a check below fails.
            info.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
            info.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
            info.establishTime = aq.id(R.id.tv_qy_date).getText().toString();
            info.address = aq.id(R.id.tv_qy_addr).getText().toString();
            info.businessScope = aq.id(R.id.tv_qy_range).getText().toString();
            // Checks run in this order and only the first failure is shown: name, establish date,
            // address, business scope, tax number, a certification with attachmentType 1, then the
            // agreement checkbox.
            if (StringUtils.isEmpty(info.enterpriseName)) {
                showMsg("企业名称不能为空");
            } else if (StringUtils.isEmpty(info.establishTime)) {
                showMsg("注册时间不能为空");
            } else if (StringUtils.isEmpty(info.address)) {
                showMsg("地址不能为空");
            } else if (StringUtils.isEmpty(info.businessScope)) {
                showMsg("经营范围不能为空");
            } else if (StringUtils.isEmpty(info.taxIdNumber)) {
                showMsg("纳税识别号不能为空");
            } else if (info.certifications.stream().filter(info -> info.attachmentType == 1).collect(Collectors.toList()).isEmpty()) {
                showMsg("请上传营业执照");
            } else if (!aq.id(R.id.id_checkbox).isChecked()) {
                showMsg("请阅读并同意《业务开展承诺书》");
            } else {
                save();
            }
        } else if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.tv_qy_date) {
            showTime();
        } else if (v.getId() == R.id.tv_real_agreement) {
            // The agreement needs an uploaded licence plus a non-empty name and tax number,
            // because getRealAgreement sends those values to the server.
            if (info.certifications.stream().filter(info -> info.attachmentType == 1).collect(Collectors.toList()).isEmpty()) {
                showMsg("请先上传营业执照");
            } else {
                info.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
                if (StringUtils.isEmpty(info.enterpriseName)) {
                    showMsg("企业名称不能为空");
                    return;
                }
                info.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
                if (StringUtils.isEmpty(info.taxIdNumber)) {
                    showMsg("纳税识别号不能为空");
                    return;
                }
                getRealAgreement();
            }
        }
    }

    /**
     * Requests the agreement text for the current taxesType, name and tax number; on success the
     * returned string is wrapped in a WebInfo with the agreement title and opened in
     * WebAllActivity.
     */
    private void getRealAgreement() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("taxesType", info.taxesType);
        params.put("enterpriseName", info.enterpriseName);
        params.put("taxIdNumber", info.taxIdNumber);

        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed before any other check, so it closes on every outcome,
                // including the early return below.
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<String> result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    // A response that cannot be parsed returns silently, while a null JSON
                    // response shows the network error string.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String s = result.getData();
                        WebInfo webInfo = new WebInfo("业务开展承诺书", s);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.real_agreement, params, back);
    }

    /**
     * Opens a date picker preset to today; the chosen date goes into both info.establishTime and
     * the tv_qy_date view.
     */
    private void showTime() {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // DatePicker months are zero-based and both parts are zero-padded, so month 2 and day
            // 5 produce "-03-05" after the year.
            String m = (month + 1) < 10 ? ("0" + (month + 1)) : "" + (month + 1);
            String d = dayOfMonth < 10 ? ("0" + dayOfMonth) : "" + dayOfMonth;
            info.establishTime = year + "-" + m + "-" + d;
            aq.id(R.id.tv_qy_date).text(info.establishTime);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    /**
     * Loads the record from shop_detail with status set to syncStatus and type 2; on success it
     * stores the record in info and fills the form through buildView.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("status", syncStatus);
        params.put("type", 2);
        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<ShopDetailTwoInfo> result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, back);
    }

    private void buildView() {
        // Only the first certification with attachmentType 1 is shown as the licence image.
        List<CertificationsInfo> list = info.certifications.stream().filter(info -> info.attachmentType == 1).collect(Collectors.toList());
        // 尚未上传营业执照时没有图片可显示
        if (!list.isEmpty()) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), list.get(0).ossUrl);
        }
        aq.id(R.id.tv_qy_name).text(info.enterpriseName);
        aq.id(R.id.tv_qy_code).text(info.taxIdNumber);
        aq.id(R.id.tv_qy_date).text(info.establishTime);
        aq.id(R.id.tv_qy_addr).text(info.address);
        aq.id(R.id.tv_qy_range).text(info.businessScope);
    }

    /**
     * Sends every edited field plus the certifications and qualifications lists to edit_shop_two;
     * success needs both the SUCCESS result code and getSucceed() true before the next step opens.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("enterpriseName", info.enterpriseName);
        params.put("establishTime", info.establishTime);
        params.put("address", info.address);
        params.put("businessScope", info.businessScope);
        params.put("taxIdNumber", info.taxIdNumber);
        params.put("certifications", info.certifications);
        params.put("qualifications", info.qualifications);
        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, ShopRequire3Activity.class, syncStatus);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_two, params, back);
    }

    /**
     * Downscales the image with PictureUtil and overwrites the same file as JPEG at quality 40.
     * The input path is returned in every case. If decoding yields null or writing throws, the
     * caller keeps using the file as it was.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                return path;
            }
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(path))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            }
        } catch (Exception e) {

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
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 4;
                // Only the first picked photo is used; any further entries in photoList are
                // ignored, and an empty list would make get(0) throw.
                String path = save(photoList.get(0));
                // Recognition comes first; the upload is started only from imageOrc's callback
                // once recognition accepts the image.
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
        // Picked paths are delivered to the handler above; cropping is off, the camera button is
        // shown and files are stored under the given cache path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)    // 不开启裁剪
                .isShowCamera(true)  // 是否显示相机按钮
                .filePath("/iyxcCache/image/") // 图片存放路径
                .build();
        // Each tap runs the permission check again, and the picker opens only through the
        // manager's callbacks.
        aq.id(R.id.img_yyzz).clicked(v -> {
            initPermissions();
        });
    }

    /**
     * Kept in a field so that onRequestPermissionsResult can forward the system's answer to the
     * same instance that made the request.
     */
    private PermissionsManager mPermissionsManager;

    /**
     * 设置权限管理
     */
    private void initPermissions() {
        // authorized and ignore both open the picker; noAuthorization shows a dialog whose button
        // opens the app's settings screen.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("缺少相机权限");
                alertDialog.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                alertDialog.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        // Request code 100 must match the value checked in onRequestPermissionsResult, or the
        // answer never reaches the manager.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});
    }

    /**
     * Built in initGallery and read by setCamera when the picker opens.
     */
    public GalleryConfig galleryConfig;

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are handled only by the superclass.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads the file with type 4 to file_upload and records the first returned file as the
     * licence image.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        File file = new File(path);
        params.put("file", file);
        params.put("type", 4);
        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<List<MyFileInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> lists = result.getData();
                        // If no certification has attachmentType 1, a new one is appended;
                        // otherwise every existing one with that type gets the new paths, so the
                        // licence check in onClick passes afterwards.
                        List<CertificationsInfo> data = info.certifications.stream().filter(info -> info.attachmentType == 1).collect(Collectors.toList());
                        if (data.isEmpty()) {
                            CertificationsInfo imgs = new CertificationsInfo();
                            imgs.url = lists.get(0).fileStoragePath;
                            imgs.ossUrl = lists.get(0).fileDownloadPath;
                            imgs.attachmentType = 1;
                            info.certifications.add(imgs);
                        } else {
                            info.certifications.stream().filter(cel -> cel.attachmentType == 1).forEach(ce -> {
                                ce.ossUrl = lists.get(0).fileDownloadPath;
                                ce.url = lists.get(0).fileStoragePath;
                            });
                        }
                        // The image view shows the download path, the same value buildView reads
                        // from ossUrl.
                        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), lists.get(0).fileDownloadPath);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, back);
    }

    /**
     * Sends the image with type 3 to image_orc and fills the form from the recognised fields; the
     * file is uploaded only when recognition succeeds.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        File file = new File(path);
        params.put("file", file);
        params.put("type", 3);
        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<BusinessLicenseInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(BusinessLicenseInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // This local variable shadows the field, so the lines below read the
                        // recognition result, not the loaded record.
                        BusinessLicenseInfo info = result.getData();
                        // A result counts as a licence only when both unitName and socialCredit
                        // are non-empty; a missing date, address or nature does not reject it.
                        if (StringUtils.isNotEmpty(info.unitName) && StringUtils.isNotEmpty(info.socialCredit)) {
                            aq.id(R.id.tv_qy_name).text(info.unitName);
                            aq.id(R.id.tv_qy_code).text(info.socialCredit);
                            if (StringUtils.isNotEmpty(info.incorporationDate)) {
                                // The year and month characters become dashes and the day
                                // character is dropped, so a Y年M月D日 value becomes Y-M-D with no
                                // zero padding.
                                String data = info.incorporationDate.replace("年", "-").replace("月", "-").replace("日", "");
                                // Only the views change here; info picks up these values when
                                // btn_next copies the form back into it.
                                aq.id(R.id.tv_qy_date).text(data);
                            }
                            aq.id(R.id.tv_qy_addr).text(info.address);
                            aq.id(R.id.tv_qy_range).text(info.nature);
                            // The same recompressed path is uploaded, so the server stores the
                            // image that recognition just read.
                            uploadImg(path);
                        } else {
                            // When recognition misses the name or credit code, the file is not
                            // uploaded and the form is left as filled above, if at all.
                            showMsg("请上传正常的营业执照");
                        }
                    } else {
                        showMsg("请上传正常的营业执照");
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, back);
    }
}
