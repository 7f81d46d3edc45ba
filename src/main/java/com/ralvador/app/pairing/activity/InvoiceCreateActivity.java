/*
 * Lets the user confirm an invoice request for one order. It fetches the order's invoice details
 * by the orderId from the intent and displays them. The user then picks or types a taxable service
 * name and can optionally attach an image before submitting. The attachment path checks camera
 * permission, opens the gallery picker, recompresses the first chosen photo in place and uploads
 * it. The upload stores the returned name and storage path in fields that submitInvoice reads
 * later. A successful submit returns RESULT_OK and finishes.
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
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 描述：开票申请单
 */
public class InvoiceCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "int" intent extra and sent with both the details fetch and the submit.
     */
    private Integer orderId;
    private InvoiceDetailInfo info;

    /**
     * App-wide list of taxable service names. The picker shows their titles in the same order, so
     * a picked index maps straight back here.
     */
    private List<VTInfo> enumsList;

    /**
     * Built once in initGallery and reused each time the gallery opens.
     */
    public GalleryConfig galleryConfig;

    private PermissionsManager mPermissionsManager;

    /**
     * Both stay null until an upload succeeds, and each later upload overwrites them.
     * submitInvoice sends them only when attachmentName is non-empty.
     */
    private String attachmentName;
    private String attachmentPath;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_create);
        setTitleValue("开票确认");
        orderId = (Integer) getIntentFrom("int");
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        getData();
        aq.id(R.id.la_img_enum).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        initGallery();
    }


    /**
     * Needs info to be non-null; it is only called from the fetch success path.
     */
    private void buildView() {
        // The amount is passed as a long to StringUtils.divisionDecimalTwo, and the yuan unit is
        // appended.
        aq.id(R.id.tv_account_money).text(StringUtils.divisionDecimalTwo(info.orderAmount.longValue()) + "元");
        // invoiceType 1 shows "ordinary VAT invoice"; any other value shows "special VAT invoice".
        aq.id(R.id.tv_account_type).text(info.invoiceType == 1 ? "增值税普通发票" : "增值税专用发票");
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
    }

    private void buildEnums() {
        // Titles are mapped in list order, which keeps picker indexes aligned with enumsList.
        List<String> list = enumsList.stream().map(c -> c.title).collect(Collectors.toList());
        new SingleOptionsPicker<>(this, 0, list, (options1, option2, options3, v) -> {
            // Fills et_edit, the same field onClick reads on submit, so a picked title and typed
            // text are treated alike.
            aq.id(R.id.et_edit).text(enumsList.get(options1).title);
        }).show();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceDetailInfo.class, StringUtils.toString(json));
                    if (jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        info = (InvoiceDetailInfo) jsonResult.getData();
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/service/order/invoice", params, callback);
    }


    private void submitInvoice(String taxServiceName) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("taxServiceName", taxServiceName);
        // Attachment fields are added only after a successful upload has set attachmentName.
        if (StringUtils.isNotEmpty(attachmentName)) {
            params.put("attachmentName", attachmentName);
            params.put("attachmentPath", attachmentPath);
        }

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        showMsg("开票成功");
                        // RESULT_OK tells the calling screen the invoice was submitted before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/service/order/submit-invoice", params, callback);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_img_enum) {
            buildEnums();
        } else if (v.getId() == R.id.btn_next) {
            // The service name comes from et_edit. An empty value shows a prompt and sends no
            // request.
            String s = aq.id(R.id.et_edit).getText().toString();
            if (StringUtils.isEmpty(s)) {
                showMsg("请填写应税服务名称");
                return;
            }
            submitInvoice(s);
        }
    }

    /**
     * Shrinks the image with PictureUtil.getSmallBitmap and overwrites the original file as JPEG
     * at quality 40. A null bitmap or any exception leaves the file as is. The same path is always
     * returned, so the upload proceeds either way.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                return path;
            }
            File file = new File(path);
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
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
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first selected photo is compressed and uploaded.
                String path = save(photoList.get(0));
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
        // Cropping is off and the camera option is shown in the picker.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)  //截图功能
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
        // Permission is checked again on every tap of the attachment area.
        aq.id(R.id.la_img).clicked(view -> {
            initPermissions();
        });
    }

    private void initPermissions() {
        // A new manager is made per tap and held in the field, so onRequestPermissionsResult can
        // forward the result to it.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                // On denial, a dialog offers a single button that opens the app's settings page.
                AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceCreateActivity.this.mContext);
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
                // ignore opens the gallery the same way as an authorized result.
                setCamera();
            }
        };
        // Request code 100 must match the check in onRequestPermissionsResult.
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Lets the manager decide, from the grant results, whether to call authorized or
            // noAuthorization.
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }


    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        // The params carry a File, which is why httpFileRequest is used below instead of
        // httpRequest.
        params.put("file", file);
        params.put("type", 3);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (jsonResult == null)
                        return;
                    // Needs both a success result code and getSucceed() to be true before the
                    // response data is used.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        List<MyFileInfo> myFileInfoList = (List<MyFileInfo>) jsonResult.getData();
                        // Only the first returned file is used. Its name and storage path go to
                        // submit, and its download path is used for the preview image.
                        attachmentName = myFileInfoList.get(0).fileName;
                        attachmentPath = myFileInfoList.get(0).fileStoragePath;
                        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), myFileInfoList.get(0).fileDownloadPath);
                        // tv_restart is shown only after an upload has succeeded.
                        aq.id(R.id.tv_restart).visibility(View.VISIBLE);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://api.service.example/pairing/common/file/upload", params, callback);
    }
}
