/*
 * Runs the qualification step of a shop profile edit. It loads the shop's second-stage details,
 * lets the user correct enterprise fields, attach a business licence and attach per-qualification
 * images, then submits them before moving on. On start, getData fetches the record into the shared
 * info field, and buildView fills the form and the qualification list; until that response
 * arrives, only the back button does anything. Tapping the licence image runs a chain: camera
 * permission check, gallery pick, in-place compression, licence recognition that pre-fills the
 * form, then an upload that records the licence as the certification with attachmentType 1.
 * Qualification images come back from ChooseImageActivity through onActivityResult, matched by
 * request code.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralvador.app.pairing.old.bean.BusinessLicenseInfo;
import com.ralvador.app.pairing.old.bean.CertificationsInfo;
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
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 店铺服务
 * 资质认证
 */
public class ShopService2QActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adapter over info.qualifications, created in buildView, so it stays null until the shop
     * details have loaded.
     */
    private BaseListAdapter<QualificationsInfo> dicAdapter;
    private ListView listView;
    /**
     * Status passed in by the launching screen; it is sent with the detail request and forwarded
     * unchanged to ShopService3Activity after a successful save.
     */
    private int syncStatus=0;
    /**
     * Shop record shared by every handler; null until getData succeeds, and the form, the licence
     * upload and the qualification picks all write into it before save sends it.
     */
    private ShopDetailTwoInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_service2_qy);
        setTitleValue("编辑名片");
        // getIntentFrom returns an Object here, which is cast to Integer and unboxed into the int
        // status.
        syncStatus= (Integer) getIntentFrom("int");

        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        aq.id(R.id.tv_qy_date).clicked(this);
        // Keeps a live character count for the business scope field, so 120 typed characters show
        // as 120/800; the count is display only and nothing here limits the input.
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    aq.id(R.id.tv_qy_max).text(s.length()+"/800");
                }
            }
        });

        getData();

        // buildView sets this list's adapter, so the list has to be assigned before the detail
        // response is handled.
        listView = aq.id(R.id.list_view).getListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gallery config and the licence image tap handler are rebuilt on each resume; the
        // config is built before the handler is bound, so it exists whenever a tap can reach
        // setCamera.
        initGallery();
    }

    public void onClick(View v) {
        // Until getData has filled info, every button except back is ignored, because the other
        // branches read or write info fields.
        if (info == null && v.getId() != R.id.btn_prev) {
            return;
        }
        if (v.getId() == R.id.btn_next) {
            // Field values are copied into info before any check, so edits survive a failed
            // validation and are what the agreement request or a later save sees.
            info.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
            info.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
            info.establishTime = aq.id(R.id.tv_qy_date).getText().toString();
            info.address = aq.id(R.id.tv_qy_addr).getText().toString();
            info.businessScope = aq.id(R.id.tv_qy_range).getText().toString();

            if(StringUtils.isEmpty(info.enterpriseName)){
                showMsg("企业名称不能为空");
                return;
            }

            if(StringUtils.isEmpty(info.establishTime)){
                showMsg("注册时间不能为空");
                return;
            }

            if(StringUtils.isEmpty(info.address)){
                showMsg("地址不能为空");
                return;
            }

            if(StringUtils.isEmpty(info.businessScope)){
                showMsg("经营范围不能为空");
                return;
            }

            if(StringUtils.isEmpty(info.taxIdNumber)){
                showMsg("纳税识别号不能为空");
                return;
            }

            // A licence counts as present when any certification has attachmentType 1, which
            // uploadImg creates after recognition succeeds.
            if(info.certifications.stream().filter(info-> info.attachmentType == 1).collect(Collectors.toList()).isEmpty()){
                showMsg("请上传营业执照");
                return;
            }

            if(aq.id(R.id.id_checkbox).isChecked()==false){
                showMsg("请阅读并同意《业务开展承诺书》");
                return;
            }

            save();

        } else if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.tv_qy_date) {
            showTime();
        }else if (v.getId() == R.id.tv_real_agreement) {
            // The agreement needs the licence plus the name and tax number, the same values
            // getRealAgreement sends; the other fields are not checked on this path.
            if(info.certifications.stream().filter(info-> info.attachmentType == 1).collect(Collectors.toList()).isEmpty()){
                showMsg("请先上传营业执照");
                return;
            }

            info.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
            if(StringUtils.isEmpty(info.enterpriseName)){
                showMsg("企业名称不能为空");
                return;
            }

            info.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
            if(StringUtils.isEmpty(info.taxIdNumber)){
                showMsg("纳税识别号不能为空");
                return;
            }

            getRealAgreement();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the qualification rows unchanged.
        if (RESULT_OK==resultCode&&data!=null)     {
            List result = (List)data.getSerializableExtra("images");       //得到新Activity 关闭后返回的数据
            // Request codes are row positions offset by 200, so a pick started from row 2 returns
            // 202 and replaces info.qualifications.get(2).list; the adapter is then refreshed so
            // the row shows its new upload state.
            info.qualifications.get(requestCode-200).list=result;
            dicAdapter.notityAdapter(info.qualifications);
        }
    }

    /**
     * 获取实名制协议
     */
    private void getRealAgreement() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        // taxesType comes straight from the loaded record; this screen has no field that edits it.
        map.put("taxesType", info.taxesType);
        map.put("enterpriseName", info.enterpriseName);
        map.put("taxIdNumber", info.taxIdNumber);

        AjaxCallback realAgreementCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                String text = StringUtils.toString(json);
                BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(text);
                // A response that cannot be parsed is dropped without a message; the progress
                // dialog is already closed by then.
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult())) {
                    // On success the data is the agreement URL, opened in WebAllActivity; the
                    // local info declared below is that WebInfo, not the shop record.
                    String agreementUrl = (String) result.getData();
                    WebInfo info = new WebInfo("业务开展承诺书", agreementUrl);
                    IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                } else {
                    showMsg(result.getInfo());
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.real_agreement, map, realAgreementCallback);
    }

    private void showTime() {
        // The picker opens on the current date.
        Calendar c = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // DatePicker months are zero-based, so monthOfYear is shifted by one before
                    // padding; monthOfYear 2 and day 5 become 03 and 05, giving year-03-05.
                    String month = (monthOfYear + 1)<10?"0"+(monthOfYear + 1):""+(monthOfYear + 1);
                    String day = dayOfMonth<10?"0"+dayOfMonth:""+dayOfMonth;
                    // The picked date goes into both info and the field, because btn_next rereads
                    // the field before validating.
                    info.establishTime=year+ "-" + month + "-" + day;
                    aq.id(R.id.tv_qy_date).text(info.establishTime);

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    private void getData() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        // The request carries the status received from the launching screen; a successful response
        // is parsed as ShopDetailTwoInfo.
        map.put("status", syncStatus);
        map.put("type", 2);

        AjaxCallback myCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                String text = StringUtils.toString(json);
                BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class,text);
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult())) {
                    // info is replaced only on success, and buildView must follow because the form
                    // and the adapter are built from it.
                    info = (ShopDetailTwoInfo) result.getData();
                    buildView();
                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, map, myCallback);
    }

    /*填充资质列表*/
    private void buildView() {
        // Only the first certification with attachmentType 1 is shown as the licence image; with
        // none, the image view keeps its layout content.
        List<CertificationsInfo> collect = info.certifications.stream().filter(info1 -> info1.attachmentType == 1).collect(Collectors.toList());
        if(collect.size()>0){
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(),collect.get(0).ossUrl);
        }
        aq.id(R.id.tv_qy_name).text(info.enterpriseName);
        aq.id(R.id.tv_qy_code).text(info.taxIdNumber);
        aq.id(R.id.tv_qy_date).text(info.establishTime);
        aq.id(R.id.tv_qy_addr).text(info.address);
        aq.id(R.id.tv_qy_range).text(info.businessScope);

        // The adapter wraps the same list object held by info, and onActivityResult edits entries
        // of that list in place before notifying.
        dicAdapter = new BaseListAdapter<QualificationsInfo>(mContext, info.qualifications, R.layout.listview_item8) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<QualificationsInfo> data, QualificationsInfo info) {
                holder.setText(R.id.tv_title, info.title);
                // Only the row titled CBO培训认证 shows the training link to FnJobTrainActivity; every
                // other row hides it, so visibility is set on each call.
                if (info.title.equals("CBO培训认证")) {
                    holder.isVisible(R.id.tv_service_train, true);
                    holder.getView(R.id.tv_service_train).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                    });
                }else {
                    holder.isVisible(R.id.tv_service_train, false);
                }
                // Upload state is derived only from whether the row's image list is empty.
                if (info.list.isEmpty()) {
                    holder.setText(R.id.tv_service, "未上传");
                } else {
                    holder.setText(R.id.tv_service, "已上传");
                }

                holder.getView(R.id.tv_service).setOnClickListener(v->{
                    // The row's current images are passed in, and the request code is the position
                    // plus 200, which onActivityResult subtracts to find the row again.
                    IntentManager.getInstance().setIntentTo(mContext,ChooseImageActivity.class,info.list,position+200);
                });

            }
        };
        listView.setAdapter(dicAdapter);
        setListViewHeightBasedOnChildren(listView);
    }

    private void buildServiceTv(AQuery aq,boolean isOpen){
        if(isOpen){
            aq.text("已上传").textColor(getColor(R.color.text_black));
        }else {
            aq.text("未上传").textColor(getColor(R.color.text_gray6));
        }
    }

    /**
     * 下一步
     */
    private void save() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("enterpriseName", info.enterpriseName);
        map.put("establishTime", info.establishTime);
        map.put("address", info.address);
        map.put("businessScope", info.businessScope);
        map.put("taxIdNumber", info.taxIdNumber);
        // Both lists go into the map as objects; their encoding is left to HttpHelper.
        map.put("certifications", info.certifications);//营业执照
        map.put("qualifications", info.qualifications);//资质列表

        AjaxCallback saveCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                String text = StringUtils.toString(json);
                BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, text);
                if (result == null) {
                    return;
                }
                // Moving on requires both a success code and the succeed flag; anything else shows
                // the server message and keeps the user on this screen.
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed() == true) {
                    IntentManager.getInstance().setIntentTo(mContext, ShopService3Activity.class,syncStatus);
                } else {
                    showMsg(result.getInfo());
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_two, map, saveCallback);
    }

    /**
     * This compresses the picked image in place at JPEG quality 40 and overwrites the original
     * file. The same path is returned on success, and null if the image cannot be decoded or written.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                return null;
            }

            try (FileOutputStream out = new FileOutputStream(new File(path))) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out)) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return path;
    }

    //初始化相册
    public GalleryConfig galleryConfig;
    /**
     * Builds the picker configuration used by setCamera and binds the licence image tap to the
     * permission check that leads to it.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                //压缩图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first picked photo is used; a null path means it could not be read or
                // rewritten, so recognition is not started.
                String path = ShopService2QActivity.this.save(photoList.get(0));
                if (path == null) {
                    showMsg("请上传正常的营业执照");
                    return;
                }
                // Recognition runs before upload, and uploadImg is called only from the
                // recognition success path.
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
        // Cropping is off and the camera option is shown; picked photos arrive in onSuccess above.
        galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader()).iHandlerCallBack(iHandlerCallBack).crop(false).isShowCamera(true).filePath("/iyxcCache/image/").build();

        aq.id(R.id.img_yyzz).clicked(v -> {
            initPermissions();
        });
    }

    private PermissionsManager mPermissionsManager;

    private void initPermissions() {
        // The manager's callbacks send a granted or ignored check to setCamera and a refusal to a
        // dialog that opens the app settings.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                new android.app.AlertDialog.Builder(mContext).setTitle("提示").setMessage("缺少相机权限")
                        .setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionsManager.startAppSettings(getApplicationContext());
                            }
                        }).create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        // Request code 100 must match the check in onRequestPermissionsResult so the system's
        // answer reaches this manager.
        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.CAMERA});
    }

    private void setCamera() {
        // Uses the galleryConfig built in initGallery, whose onSuccess continues the licence flow.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (100 == requestCode) {
            // mPermissionsManager is set before the request is made, so it exists when the answer
            // for code 100 comes back.
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String path) {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        // The file uploaded is the same compressed image that just passed recognition.
        map.put("file", new File(path));
        map.put("type", 4);

        AjaxCallback uploadCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                String value = StringUtils.toString(json);
                BaseJSonResult<List<MyFileInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                }, value);
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed() == true) {
                    // Only the first returned file is used.
                    List<MyFileInfo> data = result.getData();
                    // With no licence certification yet, a new attachmentType 1 entry is added;
                    // otherwise each existing licence entry gets the new storage and download
                    // paths, so picking again replaces the licence rather than adding a second
                    // one.
                    if (info.certifications.stream().filter(cer -> cer.attachmentType == 1).collect(Collectors.toList()).isEmpty()) {
                        CertificationsInfo cer = new CertificationsInfo();
                        cer.url = data.get(0).fileStoragePath;
                        cer.ossUrl = data.get(0).fileDownloadPath;
                        cer.attachmentType = 1;
                        info.certifications.add(cer);
                    } else {
                        info.certifications.stream().filter(cer -> cer.attachmentType == 1).forEach(c -> {
                            c.ossUrl = data.get(0).fileDownloadPath;
                            c.url = data.get(0).fileStoragePath;
                            return;
                        });
                    }
                    // The image view is reloaded from the download path so it matches the
                    // certification that save will send.
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), data.get(0).fileDownloadPath);

                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, uploadCallback);
    }

    /**
     * 营业执照识别
     */
    public void imageOrc(String path) {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(path));
        map.put("type", 3);

        AjaxCallback myCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                String value = StringUtils.toString(json);
                BaseJSonResult<BusinessLicenseInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(BusinessLicenseInfo.class, value);
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed() == true) {
                    BusinessLicenseInfo data = result.getData();
                    // Recognition counts only when both the unit name and the social credit code
                    // come back; otherwise the image is rejected and nothing is uploaded.
                    if(StringUtils.isNotEmpty(data.unitName)&&StringUtils.isNotEmpty(data.socialCredit)){
                        aq.id(R.id.tv_qy_name).text(data.unitName);
                        aq.id(R.id.tv_qy_code).text(data.socialCredit);

                        if(StringUtils.isNotEmpty(data.incorporationDate)){
                            // The Chinese date markers are swapped for dashes, so YYYY年M月D日
                            // becomes YYYY-M-D; unlike the date picker, single-digit parts are not
                            // zero-padded.
                            String times = data.incorporationDate.replace("年", "-").replace("月", "-").replace("日", "");
                            aq.id(R.id.tv_qy_date).text(times);
                        }

                        // Address and scope are written even when empty, replacing whatever the
                        // user had typed.
                        aq.id(R.id.tv_qy_addr).text(data.address);
                        aq.id(R.id.tv_qy_range).text(data.nature);

                        // Upload starts only after the form is filled, so a licence that fails
                        // recognition never becomes a certification.
                        uploadImg(path);
                    }else {
                        showMsg("请上传正常的营业执照");
                    }
                } else {
                    showMsg("请上传正常的营业执照");
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, map, myCallback);
    }

}
