/*
 * Shows a settlement confirmation screen for one shop, where the user pays part of an unpaid
 * balance and attaches up to six receipt images. init reads the ShopAmountInfo passed in the
 * intent and asks the server for the shop's receiving bank account. If no account comes back, a
 * dialog appears, and closing it ends the activity. Tapping the add button checks the camera
 * permission and opens the gallery. Each picked photo is recompressed, uploaded and appended to
 * serverProduceImages, and the six preview slots are redrawn. Submitting sends the shop id, the
 * amount in hundredths and that attachment list, and a success ends the activity with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.SettlementBankInfo;
import com.ralvador.app.pairing.old.bean.ShopAmountInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettlementConfirmActivity extends BaseActivity implements View.OnClickListener {

    //相机配置
    public GalleryConfig galleryConfig;
    /**
     * The six preview slots, in layout order: slot i shows serverProduceImages.get(i).
     */
    private List<ViewInfo> imgList;
    private ShopAmountInfo info;

    /**
     * The attachments already uploaded, in upload order. The add, remove and redraw code shares
     * this list, and commit submits it as the attachment list.
     */
    private List<ImagesInfo> serverProduceImages = new ArrayList<>();
    private PermissionsManager mPermissionsManager;


    @Override
    public void init() {
        setContentView(R.layout.activity_settlement_confirm);
        setTitleValue("结算信息确认");
        // platformRole 2 only swaps two label texts. The rest of the flow is the same for every
        // role.
        if (MyApplication.getInstance().getUserInfo()!=null&&MyApplication.getInstance().getUserInfo().platformRole==2){
            aq.id(R.id.tv_title1).text("剩余待付款合计:");
            aq.id(R.id.tv_title).text("签约服务商");
        }
        // info is read right away for the amount and later by getData, commit and buildView, so
        // the intent must carry it under the key "info".
        info = (ShopAmountInfo) getIntentFrom("info");
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.tv_money).text(StringUtils.divisionDecimalTwo(info.unpaidAmount));

        getData();
        initGallery();

        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_release:
                // The payment amount comes from the tv_download field. Empty or non-numeric text
                // makes parseDouble throw, so the catch shows the amount message and nothing is
                // sent.
                String amount = aq.id(R.id.tv_download).getText().toString();
                try {
                    double money = Double.parseDouble(amount);
                    commit(money);
                } catch (Exception e) {
                    showMsg("请输入正确的付款金额");
                }
                break;
        }
    }

    private void commit(double money) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shopId);
        // The amount is sent as a whole number of hundredths. For example, 12.5 becomes 1250. For
        // 12.345, BigDecimal.valueOf gives 12.345, which moves to 1234.5, and longValue truncates
        // it to 1234.
        map.put("paymentAmount", BigDecimal.valueOf(money).movePointRight(2).longValue());
        // The list may be empty if no receipt was uploaded. The request is still sent.
        map.put("paymentBillAttachment",serverProduceImages);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Void.class is used because only the result code and info message are read
                    // from this response.
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // If the response cannot be parsed, the callback returns with no message. The
                    // progress dialog has already been dismissed above.
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        showMsg("结算成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.settlement_submit, map, callback);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shopId);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(SettlementBankInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        // Both a missing data object and an account without accountName mean the
                        // shop has no receiving account. Both lead to showTip, which ends the
                        // screen.
                        if (baseJSonResult.getData() == null) {
                            showTip();
                            return;
                        }
                        SettlementBankInfo result =  (SettlementBankInfo) baseJSonResult.getData();
                        if (result ==null ||result.accountName == null) {
                            showTip();
                            return;
                        }
                        buildView(result);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.get_bank_account, map, callback);
    }

    /**
     * 提示
     */
    public void showTip() {

        View customView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);

        Dialog dialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is 70% of the window width. The multiplication comes before the division so
        // integer math keeps precision, for example 1080 * 7 / 10 = 756.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        final TextView tv_msg = (TextView) customView.findViewById(R.id.tv_msg);
        final TextView btn_commit = (TextView) customView.findViewById(R.id.btn_commit);

        tv_msg.setText("对方未设置收款账户信息");
        btn_commit.setOnClickListener(view -> dialog.dismiss());

        // Any dismissal, by the button or otherwise, finishes the activity, because paying is not
        // possible without an account.
        dialog.setOnDismissListener(dialogInterface -> finish());

    }

    private void buildView(SettlementBankInfo data) {
        aq.id(R.id.tv_choose_area).text(info.shopName);
        aq.id(R.id.tv_choose_department).text(data.accountName);
        aq.id(R.id.tv_choose_hospital).text(data.accountNumber);
        aq.id(R.id.tv4).text(data.depositBank);
    }

    /**
     * 压缩图片
     *
     * @param path
     */
    private String save(String path) {
        // The picked file is decoded smaller and rewritten in place as JPEG at quality 40. The
        // same path is returned in every case. If decoding gives null or writing throws, the
        // original file is uploaded unchanged.
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) return path;
            try (FileOutputStream fos = new FileOutputStream(new File(path))) {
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
                // Each selected path gets its own upload request and progress dialog. Images are
                // added to the list in the order their uploads succeed.
                photoList.forEach(path -> {
                    String newPath = save(path);
                    uploadImg(newPath);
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

        // The gallery allows multi-select of up to 6 images and shows a camera entry. Results
        // reach iHandlerCallBack.onSuccess.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 6)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        aq.id(R.id.img_add).clicked(v -> {
            // Before each opening, the selection limit is reduced to the free slots. For example,
            // with 2 images uploaded, maxSize becomes 4.
            galleryConfig.getBuilder().maxSize(6 - serverProduceImages.size()).build();

            initPermissions();
        });

    }

    /**
     * authorized and ignore both open the gallery. noAuthorization only shows a dialog linking to
     * the app settings. Request code 100 must match the check in onRequestPermissionsResult.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettlementConfirmActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(SettlementConfirmActivity.this.getApplicationContext());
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
     * 打开相机
     */
    private void setCamera() {

        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 100 go to the manager, which then calls one of the
        // callbacks above.
        if (requestCode == 100)
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
    }

    /**
     * 添加图片
     */

    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(path));
        // The upload sends the file together with a fixed type value of 7.
        map.put("type", 7);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) return;
                    // A successful upload needs both the SUCCESS result code and the succeed flag.
                    // Otherwise the server's info message is shown.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<MyFileInfo> result = (List<MyFileInfo>) baseJSonResult.getData();

                        ImagesInfo info = new ImagesInfo();
                        // Each request uploads one file, so only the first returned entry is read.
                        // It supplies the display URL and the storage path.
                        info.ossUrl = result.get(0).fileDownloadPath;
                        info.attachmentPath = result.get(0).fileStoragePath;
                        serverProduceImages.add(info);
                        buildServerImages();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, callback);
    }


    private void buildServerImages() {
        // The add button hides once six images are stored (size > 5) and shows again after a
        // removal.
        aq.id(R.id.img_add).visibility(serverProduceImages.size() > 5 ? View.GONE : View.VISIBLE);
        // Every slot is hidden first and then the first size slots are shown again. After a
        // removal, the later images move one slot left and the last slot empties.
        imgList.forEach(viewInfo -> viewInfo.la.setVisibility(View.GONE));

        for (int i = 0; i < serverProduceImages.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);

            ImageLoadHelper.getInstance().load(imgList.get(i).img, serverProduceImages.get(i).ossUrl);
            // The tag holds the slot's current index. Every removal redraws all slots and resets
            // the tags and listeners, so the index read on click always matches the list.
            imgList.get(i).close.setTag(i);
            imgList.get(i).close.setOnClickListener(view -> {
                int index = (Integer) view.getTag();
                // index is a primitive int, so this calls remove(int) and removes by index, not by
                // value.
                serverProduceImages.remove(index);
                buildServerImages();
            });
        }
    }

}
