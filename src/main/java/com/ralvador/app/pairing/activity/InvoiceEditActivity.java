/*
 * Loads an order's invoice details from the server, shows them, lets the user attach an image, and
 * submits the invoice for that order. init reads the order id from the intent, starts the detail
 * request, and wires the submit button and the image area. The detail callback stores the result
 * in info and fills the views through buildView; an attachment already on the server seeds
 * attachmentName and attachmentPath. Tapping the image area checks the camera permission, opens
 * the gallery, compresses the chosen file in place with save, uploads it with uploadImg, and
 * replaces the attachment fields with the server's reply. submitInvoice sends the order id, the
 * edited tax service name and, when set, the attachment fields, then finishes with RESULT_OK on
 * success.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.InvoiceDetailInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开发票编辑页面
 */

public class InvoiceEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server copy of the invoice details, set only in the getData success callback; buildView
     * reads its fields and submitInvoice uses its null state as a guard.
     */
    private InvoiceDetailInfo info;
    private List<VTInfo> enumsList;
    /**
     * Order id from the intent extra keyed "int"; it is the only parameter of the detail request
     * and is sent again on submit.
     */
    private Integer orderId;
    /**
     * Both values are written together, either by buildView from the loaded details or by the
     * upload callback, so whichever runs last decides what submitInvoice sends.
     */
    private String attachmentName, attachmentPath;//附件名称、路径（服务器保存的路径）

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_edit);
        setTitleValue("开票确认");
        orderId = (Integer) getIntentFrom("int");
        enumsList = MyApplication.getInstance().enumsInfo.education;
        // This call is asynchronous. info stays null until the callback succeeds, and
        // submitInvoice returns early while info is null, so a submit depends on a successful load.
        getData();
        aq.id(R.id.btn_next).clicked(this);

        // galleryConfig is built here, before the image area can be tapped, so setCamera always
        // has a config to open.
        initGallery();
    }

    /**
     * Called only after a successful load, so info is non-null here; each text view takes the
     * matching server field.
     */
    private void buildView() {
        aq.id(R.id.tv_account_date).text(info.invoiceTime);
        // The order amount's long value is formatted by StringUtils.divisionDecimalTwo and the
        // currency suffix is appended.
        aq.id(R.id.tv_account_money).text(StringUtils.divisionDecimalTwo(info.orderAmount.longValue()) + "元");
        // invoiceType 1 selects the ordinary VAT invoice label; every other value, including 0,
        // shows the special VAT invoice label.
        aq.id(R.id.tv_account_type).text((info.invoiceType == 1) ? "增值税普通发票" : "增值税专用发票");
        // Prefills the editable field whose text, possibly changed by the user, is what
        // submitInvoice sends as taxServiceName.
        aq.id(R.id.et_edit).text(info.taxServiceName);

        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
        // Attachment fields are copied only when a download path exists; otherwise they keep their
        // current values (null at first), and submit then omits them.
        if(StringUtils.isNotEmpty(info.attachmentDownloadPath)){
            attachmentName = info.attachmentName;
            attachmentPath = info.attachmentPath;
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(),info.attachmentDownloadPath);
            // tv_restart is shown whenever an image is displayed, the same as after a new upload.
            aq.id(R.id.tv_restart).visibility(View.VISIBLE);
        }
    }

    /**
     * Requests the invoice details for orderId. The callback always dismisses the progress dialog
     * first, shows the generic network message when no JSON arrives, returns silently when the
     * result cannot be parsed, and shows the server's info text when the result code is not
     * SUCCESS.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            InvoiceDetailInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (InvoiceDetailInfo) result.getData();
                        buildView();

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/invoice", params,
                cb);
    }

    /**
     * The null check makes the button do nothing until the detail load has succeeded, without any
     * message to the user.
     */
    private void submitInvoice() {
        if (info == null) {
            return;
        }
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        // This sends the text currently entered in et_edit.
        params.put("taxServiceName", aq.id(R.id.et_edit).getText().toString());
        // Name and path are sent as a pair, keyed only on the name being non-empty.
        if(StringUtils.isNotEmpty(attachmentName)){
            params.put("attachmentName", attachmentName);
            params.put("attachmentPath", attachmentPath);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // On success the caller gets RESULT_OK with no data intent, and the page
                    // closes.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("开票成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/submit-invoice", params,
                cb);
    }

    @Override
    public void onClick(View v) {
        // Only btn_next is routed here; the image area uses its own lambda set in initGallery.
        switch (v.getId()) {
            case R.id.btn_next:
                submitInvoice();
                break;
        }
    }

    /**
     * 压缩图片并覆盖保存
     * path：图片路径
     */
    private String save(String path) {
        // This compresses the picked image to JPEG at quality 40 and, only when compression
        // succeeds, writes it over the original file. Any exception is ignored and the same path
        // is returned either way, so the upload always goes ahead.
        FileOutputStream fos = null;
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos)) {
                fos = new FileOutputStream(new File(path));
                fos.write(bos.toByteArray());
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return path;

    }

    /**
     * Built once in initGallery and reused every time the gallery opens.
     */
    public GalleryConfig galleryConfig;
    /**
     * Replaced on every tap of the image area, so onRequestPermissionsResult always forwards to
     * the most recent manager.
     */
    private PermissionsManager mPermissionsManager;

    private void initGallery() {

        // Only onSuccess acts; start, cancel, error and finish leave the page unchanged.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first picked path is used: the file is compressed over itself, then the
                // same path is uploaded.
                String path = save(photoList.get(0));

                uploadImg(path);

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

        // No cropping, a camera entry in the picker, and the given cache folder for captured
        // images.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        aq.id(R.id.la_img).clicked(v -> {
            initPermissions();
        });
    }

    /**
     * Request code 100 must match the check in onRequestPermissionsResult, or the result is never
     * forwarded.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lackPermissions) {
                // Without the permission a dialog offers only a button to the app settings; the
                // gallery is not opened.
                AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceEditActivity.this.mContext)
                        .setTitle("提示")
                        .setMessage("缺少相机权限")
                        .setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionsManager.startAppSettings(InvoiceEditActivity.this.getApplicationContext());
                            }
                        });
                builder.create().show();
            }

            @Override
            public void ignore() {
                // The ignore path opens the gallery just like a granted permission.
                setCamera();
            }
        };
        mPermissionsManager.checkPermissions(100,Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(InvoiceEditActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass only.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 图片上传
     */
    public void uploadImg(String path) {
        // Posts the file through httpFileRequest with type 3. Success needs both a SUCCESS result
        // code and getSucceed true, a stricter test than the other requests here; the reply is
        // parsed as a list of MyFileInfo.
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", new File(path));
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> data = (List<MyFileInfo>) result.getData();
                        // The first returned file replaces any attachment that buildView set from
                        // the loaded details.
                        attachmentName = data.get(0).fileName;
                        attachmentPath = data.get(0).fileStoragePath;
                        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(),data.get(0).fileDownloadPath);
                        aq.id(R.id.tv_restart).visibility(View.VISIBLE);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", params, cb);
    }
}
