/*
 * Drives a screen where a shop edits its tax and identity qualifications, keeping all form state
 * in one QualificationsChangeInfo that is loaded, filled by pickers and OCR, checked and posted.
 * On start getData asks for a park sync status count. A positive count offers a choice between
 * loading park info and loading the saved change record; otherwise the change record is loaded, or
 * for platform role 1 after a failed load, the list of qualification types. Results are rendered
 * by buildEnterprise, buildView and buildService. Image taps record a slot in type, check camera
 * permission, open the gallery, compress the photo, run OCR to fill fields and then upload it into
 * frontInfo, backInfo or licenseInfo, while the confirm button validates the active branch and
 * save posts it.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.BusinessLicenseInfo;
import com.ralvador.app.pairing.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.bean.po.QualificationsPo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable field. Its layout swaps between an individual
 * section and an enterprise section according to taxesType.
 */
public class ShopQualificationsEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds all form state. Each successful load replaces it wholesale, so picker choices made
     * before a load completes are overwritten.
     */
    private QualificationsChangeInfo changeInfo = new QualificationsChangeInfo();
    public GalleryConfig galleryConfig;
    private PermissionsManager mPermissionsManager;
    /**
     * Records which image slot the current camera, OCR and upload run targets, using the codes set
     * in onClick. It starts at 3 and is read again inside network callbacks when responses arrive.
     */
    private int type = 3;
    /**
     * These image records come either from upload results or from loaded identityImages. save
     * sends front and back for taxesType 3 and licenseInfo otherwise, and confirm refuses to save
     * while the needed ones are null.
     */
    private IdentityImagesPo frontInfo, backInfo, licenseInfo;
    /**
     * Province entries, each with a nested children list of cities, taken from the
     * application-wide cache or fetched by getAreaTree.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Mode flag read from the launching intent. "1" loads the current qualification instead of the
     * change detail, and "3" forces taxesType 3 for platform role 1.
     */
    private String tagString = "";
    /**
     * Adapter for the service-qualification rows. It is created only for platform role 1, and
     * onActivityResult refreshes it after images are chosen.
     */
    private BaseListAdapter<QualificationsPo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_qualifications_edit);
        setTitleValue("编辑资质");
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.tv_req_qy).clicked(this);
        aq.id(R.id.tv_req_scale).clicked(this);
        aq.id(R.id.tv_req_area).clicked(this);
        aq.id(R.id.tv_req_area_qy).clicked(this);
        aq.id(R.id.img_req_front).clicked(this);
        aq.id(R.id.img_req_back).clicked(this);
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.img_yyzz).clicked(this);
        aq.id(R.id.tv_qy_date).clicked(this);
        aq.id(R.id.img_id_card).clicked(this);
        // Must be read before getData, because getChangeData picks its endpoint from it and
        // buildService checks it for the forced mode.
        tagString = (String) getIntentFrom("string");
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Shows the business-scope character count against 800; for example, 35 typed
                    // characters display "35/800".
                    aq.id(R.id.tv_qy_max).text(s.length() + "/800");
                }
            }
        });
        // Starts the load chain; all later rendering happens inside network callbacks.
        getData();
    }

    /**
     * Rebuilds galleryConfig on every resume. Since onResume runs before the user can tap an
     * image, setCamera finds a config when it opens the gallery.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGallery(); //显示相机返回后,识别扫描出来的图片
    }

    /**
     * Shows a single-column picker of the VTInfo titles. The chosen index options1 points back
     * into the same position of infoList, so its val is stored as the code and its title as the
     * label. For example, picking the second staffSize entry stores infoList.get(1).val in
     * staffSize and its title in staffSizeName. Any other type string is ignored. Choosing a
     * taxesType also swaps the visible section through buildEnterprise.
     */
    private void buildEnums(String type, List<VTInfo> infoList) {
        List<String> stringList = infoList.stream().map(v -> v.title).collect(Collectors.toList());
        SingleOptionsPicker picker = new SingleOptionsPicker(this, 0, stringList, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if ("taxesType".equals(type)) {
                changeInfo.taxesType = infoList.get(options1).val;
                aq.id(R.id.tv_req_type).text(infoList.get(options1).title);
                buildEnterprise();
            } else if ("enterpriseType".equals(type)) {
                changeInfo.enterpriseType = infoList.get(options1).val;
                changeInfo.enterpriseTypeName = infoList.get(options1).title;
                aq.id(R.id.tv_req_qy).text(infoList.get(options1).title);
            } else if ("staffSize".equals(type)) {
                changeInfo.staffSize = infoList.get(options1).val;
                changeInfo.staffSizeName = infoList.get(options1).title;
                aq.id(R.id.tv_req_scale).text(infoList.get(options1).title);
            }
        });
        picker.show();
    }

    private void buildEnterprise() {
        // taxesType 3 shows the ID-card section and hides the enterprise one, and any other value
        // does the reverse. The Integer is unboxed here, so taxesType has to be set before this
        // runs.
        if (changeInfo.taxesType == 3) {
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
        } else {
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the cached area tree when it has entries. A null or empty cache instead triggers a
     * fetch, whose callback fills the cache and opens the same picker.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList != null && !MyApplication.getInstance().areaInfoList.isEmpty()) {
            areaInfoList = MyApplication.getInstance().areaInfoList;
            buildArea();
        } else {
            getAreaTree();
        }
    }

    /**
     * Dispatches by view id. Image views store their slot code in type before the permission
     * check, because the gallery, OCR and upload callbacks all read type to decide where results
     * go.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_yyzz) {
            type = 3; //营业执照
            initPermissions();
        } else if (v.getId() == R.id.img_req_front) {
            type = 1; //身份证正面
            initPermissions();
        } else if (v.getId() == R.id.img_req_back) {
            type = 2;//身份证背面
            initPermissions();
        } else if (v.getId() == R.id.img_id_card) {
            type = 4; //经办人身份证
            initPermissions();
        } else if (v.getId() == R.id.tv_req_type) {
            buildEnums("taxesType", MyApplication.getInstance().enumsInfo.taxesType);
        } else if (v.getId() == R.id.tv_req_qy) {
            buildEnums("enterpriseType", MyApplication.getInstance().enumsInfo.enterpriseType);
        } else if (v.getId() == R.id.tv_req_scale) {
            buildEnums("staffSize", MyApplication.getInstance().enumsInfo.staffSize);
        } else if (v.getId() == R.id.tv_req_area) {
            // Both region fields open the same picker, and buildArea updates both labels, so the
            // two sections share one province and city pair.
            getArea();
        } else if (v.getId() == R.id.tv_req_area_qy) {
            getArea();
        } else if (v.getId() == R.id.btn_ok) {
            // Validation stops at the first failing rule and shows its message. taxesType must be
            // chosen first because the branches below depend on it.
            if (changeInfo == null || changeInfo.taxesType == null) {
                showMsg("请选择纳税人类型");
                return;
            }
            // Individual branch: checks region, front image, name, ID number and then back image
            // in that order. Each text field is copied into changeInfo just before it is tested.
            if (changeInfo.taxesType == 3) {
                if (changeInfo.provinceId == null || changeInfo.cityId == null) {
                    showMsg("请选择户口所在地");
                    return;
                }
                if (frontInfo == null) {
                    showMsg("请上传身份证人像面");
                    return;
                }
                changeInfo.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
                if (StringUtils.isEmpty(changeInfo.enterpriseName)) {
                    showMsg("姓名不能为空");
                    return;
                }
                changeInfo.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
                if (StringUtils.isEmpty(changeInfo.taxIdNumber)) {
                    showMsg("身份证号不能为空");
                    return;
                }
                if (backInfo == null) {
                    showMsg("请上传身份证国徽面");
                    return;
                }
            } else {
                // Enterprise branch: the handler fields are read and checked first. The company
                // fields are read only after the region, type, size and license checks pass, so an
                // earlier failure leaves them holding previous values.
                changeInfo.handlerName = aq.id(R.id.tv_jbr_name).getText().toString();
                changeInfo.handlerIdNo = aq.id(R.id.tv_jbr_id).getText().toString();
                changeInfo.phone = aq.id(R.id.tv_jbr_phone).getText().toString();
                if (StringUtils.isEmpty(changeInfo.handlerName)) {
                    showMsg("经办人姓名不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.handlerIdNo)) {
                    showMsg("经办人身份证不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.phone)) {
                    showMsg("经办人手机号不能为空");
                    return;
                }
                if (changeInfo.provinceId == null || changeInfo.cityId == null) {
                    showMsg("请选择注册地区");
                    return;
                }
                if (changeInfo.enterpriseType == null) {
                    showMsg("请选择企业类型");
                    return;
                }
                if (changeInfo.staffSize == null) {
                    showMsg("请选择人员规模");
                    return;
                }
                if (licenseInfo == null) {
                    showMsg("请上传营业执照");
                    return;
                }
                changeInfo.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
                changeInfo.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
                changeInfo.establishTime = aq.id(R.id.tv_qy_date).getText().toString();
                changeInfo.address = aq.id(R.id.tv_qy_addr).getText().toString();
                changeInfo.businessScope = aq.id(R.id.tv_qy_range).getText().toString();
                if (StringUtils.isEmpty(changeInfo.enterpriseName)) {
                    showMsg("企业名称不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.establishTime)) {
                    showMsg("注册时间不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.address)) {
                    showMsg("地址不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.businessScope)) {
                    showMsg("经营范围不能为空");
                    return;
                }
                if (StringUtils.isEmpty(changeInfo.taxIdNumber)) {
                    showMsg("纳税识别号不能为空");
                    return;
                }
            }
            // Reached only when every check in the branch passed. The strings save trims were all
            // assigned from getText().toString() in this branch.
            save();
        } else if (v.getId() == R.id.tv_qy_date) {
            showTime();
        }
    }

    /**
     * Opens a date picker set to today. The chosen date is stored as year-MM-DD both in
     * changeInfo.establishTime and in the label.
     */
    private void showTime() {
        DatePickerDialog builder1;
        final Calendar c = Calendar.getInstance();
        builder1 = new DatePickerDialog(this, (view1, year, month, dayOfMonth) -> {
            // DatePickerDialog months are zero-based, so index 2 becomes 3 before formatting.
            month++;
            String Mstr = "", Dstr = "";
            // Pads single-digit month and day to two digits; for example, month 3 and day 5
            // produce "-03-05".
            if (month < 10) {
                Mstr = "0" + month;
            } else {
                Mstr = month + "";
            }
            if (dayOfMonth < 10) {
                Dstr = "0" + dayOfMonth;
            } else {
                Dstr = dayOfMonth + "";
            }
            changeInfo.establishTime = year + "-" + Mstr + "-" + Dstr;
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        builder1.setTitle("请选择日期");
        builder1.show();
    }

    /**
     * First load step: requests the sync status count with no parameters. A count above zero shows
     * the sync dialog, and zero or less goes straight to getChangeData. An unparsable body returns
     * silently after the progress dialog is dismissed.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Integer.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The body was parsed with Integer.class, which is why the data can be
                        // cast to Integer here.
                        if ((Integer) result.getData() > 0) {
                            showTipSync();
                        } else {
                            getChangeData();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/settle-park-sync-status/get", params, cb);
    }

    /**
     * Loads the record to edit, from the current qualification when tagString is "1" and from the
     * pending change detail otherwise. On success the whole model is replaced, and both the layout
     * and the fields are rendered. On a non-success result, platform role 1 falls back to fetching
     * qualification types, while other roles start from an empty model without rendering anything.
     */
    private void getChangeData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        changeInfo = (QualificationsChangeInfo) result.getData();
                        buildEnterprise();
                        buildView();
                    } else {
                        if (MyApplication.getInstance().userInfo.platformRole == 1) {
                            getQualification();
                        } else {
                            changeInfo = new QualificationsChangeInfo();
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "1".equals(tagString)
                ? "https://api.example/pairing/shop/qualification/get"
                : "https://api.example/pairing/shop/qualification-change-detail/get", params, cb);
    }

    /**
     * Fetches qualification types as KVInfo pairs and turns each into a QualificationsPo row:
     * title from name, typeId from id, status 0. The rows go into a fresh model. Only buildService
     * runs afterwards, so the layout sections keep their current visibility.
     */
    private void getQualification() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Requires both the success code and the succeed flag before replacing the
                    // model.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        changeInfo = new QualificationsChangeInfo();
                        List<QualificationsPo> poList=((List<KVInfo>) result.getData()).stream().map(kv->{
                            QualificationsPo po=new QualificationsPo();
                            po.title=kv.name;
                            po.typeId=kv.id;
                            po.status=0;
                            return po;
                        }).collect(Collectors.toList());
                        changeInfo.qualifications=poList;
                        buildService();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/qualification", params, cb);
    }

    /**
     * Called from the sync dialog. Loads park settlement info in the same QualificationsChangeInfo
     * shape and renders it as a successful getChangeData would. On failure it shows the server
     * message and does not fall back.
     */
    private void getParkInfoData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        changeInfo = (QualificationsChangeInfo) result.getData();
                        buildEnterprise();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/settle-park-info/get", params, cb);
    }

    /**
     * Copies the loaded model into the visible fields and image slots for the active taxpayer
     * type, then builds the service list. Both branches stream identityImages, so it must be
     * non-null here.
     */
    private void buildView() {
        if (changeInfo.taxesType == 3) {
            // ID images carry imageType 2, and the first two in list order become front and back.
            // With fewer than two, neither slot is filled, so confirm asks for uploads.
            List<IdentityImagesPo> faceList = changeInfo.identityImages.stream().filter(i -> i.imageType == 2).collect(Collectors.toList());
            if (faceList.size() >= 2) {
                if (faceList.get(0) != null) {
                    frontInfo = faceList.get(0);
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), frontInfo.imageUrl);
                }
                if (faceList.get(1) != null) {
                    backInfo = faceList.get(1);
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), backInfo.imageUrl);
                }
            }
            aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
        } else {
            // The first imageType 1 entry becomes the license. With none, licenseInfo turns null
            // and confirm asks for an upload.
            licenseInfo = changeInfo.identityImages.stream().filter(i -> i.imageType == 1).findFirst().orElse(null);
            if (licenseInfo != null)
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), licenseInfo.imageUrl);
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
            aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            // An empty name falls back to the placeholder text, so the picker field still prompts
            // for a choice.
            aq.id(R.id.tv_req_qy).text(StringUtils.isEmpty(changeInfo.enterpriseTypeName) ? "请选择" : changeInfo.enterpriseTypeName);
            aq.id(R.id.tv_req_scale).text(!StringUtils.isEmpty(changeInfo.staffSizeName) ? changeInfo.staffSizeName : "请选择");
        }
        buildService();
    }

    /**
     * Only platform role 1 sees the service-qualification list; every other role has the section
     * hidden.
     */
    private void buildService() {

        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            // With tagString "3", taxesType is forced to 3 and the layout switched, overriding
            // whatever was loaded.
            if ("3".equals(tagString)) {
                changeInfo.taxesType = 3;
                aq.id(R.id.tv_req_type).text("个人");
                buildEnterprise();
            }
            aq.id(R.id.la_service).visibility(View.VISIBLE);
            // Each row shows its title and whether it has images. Tapping the status opens the
            // image chooser with the row's current images and request code position + 200, which
            // onActivityResult maps back to the row.
            dicAdapter = new BaseListAdapter<QualificationsPo>(mContext, changeInfo.qualifications, R.layout.listview_item8) {
                @Override
                public void getView(BaseViewHolder holder, int position, List<QualificationsPo> list, QualificationsPo info) {
                    holder.setText(R.id.tv_title, info.title);
                    // Only the row with exactly this title shows the link to the training screen;
                    // every other row hides it explicitly.
                    if (info.title.equals("CBO培训认证")) {
                        holder.isVisible(R.id.tv_service_train, true);
                        holder.getView(R.id.tv_service_train).setOnClickListener(view -> {
                            IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                        });
                    } else {
                        holder.isVisible(R.id.tv_service_train, false);
                    }
                    if (info.images != null && !info.images.isEmpty()) {
                        holder.setText(R.id.tv_service, "已上传");
                    } else {
                        holder.setText(R.id.tv_service, "未上传");
                    }
                    holder.getView(R.id.tv_service).setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext, NewChooseImageActivity.class, info.images, position + 200);
                    });
                }
            };
            ListView view = aq.id(R.id.list_view).getListView();
            view.setAdapter(dicAdapter);
            setListViewHeightBasedOnChildren(view);
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
        }
    }

    /**
     * Every RESULT_OK with data is treated as a chooser result. The request code minus 200 selects
     * the row, so code 202 updates row 2, whose images are replaced by the returned list before
     * the adapter refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                List<MyFileInfo> fileList = (List<MyFileInfo>) data.getSerializableExtra("images");
                changeInfo.qualifications.get(requestCode - 200).images = fileList;
                dicAdapter.notityAdapter(changeInfo.qualifications);
            }
        }
    }

    /**
     * Builds the modify request from changeInfo. Shared fields go in first, then the branch adds
     * either the front and back ID images or the license plus enterprise and handler fields.
     * identityImages is rebuilt from the slot fields on every call, so the current slots replace
     * whatever list was loaded.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("taxesType", changeInfo.taxesType);
        params.put("provinceId", changeInfo.provinceId);
        params.put("provinceName", changeInfo.provinceName);
        params.put("cityId", changeInfo.cityId);
        params.put("cityName", changeInfo.cityName);
        params.put("enterpriseName", changeInfo.enterpriseName.trim());
        params.put("taxIdNumber", changeInfo.taxIdNumber.trim());
        if (changeInfo.taxesType == 3) {
            changeInfo.identityImages = new ArrayList<>();
            changeInfo.identityImages.add(frontInfo);
            changeInfo.identityImages.add(backInfo);
            params.put("identityImages", changeInfo.identityImages);
        } else {
            changeInfo.identityImages = new ArrayList<>();
            changeInfo.identityImages.add(licenseInfo);
            params.put("enterpriseType", changeInfo.enterpriseType);
            params.put("staffSize", changeInfo.staffSize);
            params.put("establishTime", changeInfo.establishTime);
            params.put("address", changeInfo.address);
            params.put("businessScope", changeInfo.businessScope);
            params.put("identityImages", changeInfo.identityImages);
            params.put("handlerName", changeInfo.handlerName.trim());
            params.put("handlerIdNo", changeInfo.handlerIdNo.trim());
            params.put("phone", changeInfo.phone.trim());
        }
        // Qualification rows, with their attached images, are sent only for platform role 1, the
        // same condition under which buildService shows them.
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            params.put("qualifications", changeInfo.qualifications);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // On success, opens the success screen, finishes the apply and show
                    // qualification screens, and then finishes this one.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, QualificationsSuccessActivity.class);
                        AppManager.getInstance().finishActivity(ShopQualificationsApplyActivity.class);
                        AppManager.getInstance().finishActivity(ShopQualificationsShowActivity.class);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/qualification/modify", params, cb);
    }

    //修改照片
    private String save(String path) {
        // Overwrites the picked file in place with a downscaled JPEG at quality 40 and returns the
        // same path. When decoding gives null or any step throws, the path is still returned with
        // whatever the file then holds.
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            // try-with-resources closes the stream even when compress throws.
            if (bitmap != null) try (FileOutputStream fOut = new FileOutputStream(new File(path))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fOut);
            }
        } catch (Exception ex) {
            // 压缩失败时沿用原图
        }
        return path;
    }

    /**
     * Configures the picker with the camera shown, cropping off and a cache directory. The
     * callback reacts only to success.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inSampleSize = 4;
                // Only the first selected photo is compressed and sent to OCR; OCR in turn starts
                // the upload.
                imageOrc(save(photoList.get(0)));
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
                .imageLoader(new GlideImageLoader())// ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)  // 监听接口（必填）
                .crop(false)
                .isShowCamera(true) // 是否显示相机（默认为false）
                .filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * Creates a fresh manager on each tap and checks CAMERA under request code 100. A grant or
     * ignore opens the gallery, and a missing permission shows a dialog whose button opens the app
     * settings.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(ShopQualificationsEditActivity.this) {
            @Override
            public void authorized(int requestCode) {//请求码
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {//请求码//缺少权限的数组
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopQualificationsEditActivity.this.mContext);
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

        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);//检查单个权限
    }


    private void setCamera() {
        //启动相机/相册预览界面
        GalleryPick.getInstance()
                .setGalleryConfig(galleryConfig)
                .open(ShopQualificationsEditActivity.this);
    }

    /**
     * Code 100 matches the checkPermissions call, so only that result is handed to the manager for
     * rechecking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads the file, with type 4 sent as a form field, and stores the first returned file's
     * download and storage paths in the slot selected by type. Code 3 fills the license (imageType
     * 1), 1 fills the front, and any other value fills the back (both imageType 2). A slot object
     * is created on its first upload and reused after that, so re-uploading only swaps its paths.
     */
    public void uploadImg(String url) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(url);
        params.put("file", file);
        params.put("type", 4);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> ls = (List<MyFileInfo>) result.getData();
                        // The branch is chosen from type as it stands when the response arrives.
                        if (ShopQualificationsEditActivity.this.type == 3) {
                            if (licenseInfo == null) {
                                licenseInfo = new IdentityImagesPo();
                                licenseInfo.imageType = 1;
                            }
                            licenseInfo.imageUrl = ls.get(0).fileDownloadPath;
                            licenseInfo.imagePath = ls.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(), licenseInfo.imageUrl);
                        } else if (ShopQualificationsEditActivity.this.type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new IdentityImagesPo();
                                frontInfo.imageType = 2;
                            }
                            frontInfo.imageUrl = ls.get(0).fileDownloadPath;
                            frontInfo.imagePath = ls.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), frontInfo.imageUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new IdentityImagesPo();
                                backInfo.imageType = 2;
                            }
                            backInfo.imageUrl = ls.get(0).fileDownloadPath;
                            backInfo.imagePath = ls.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), backInfo.imageUrl);
                        }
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

    /**
     * Sends the photo for recognition before any upload. Type 4 is sent as 1, so the handler's
     * card is read like an ID front, and other codes are sent unchanged. For the license, name and
     * credit code must both be present before company fields are filled and the image uploaded.
     * For ID cards, imageStatus must be "normal": type 1 also fills the individual name and
     * number, type 4 fills the handler fields, and types other than 4 go on to upload.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        if (type == 4) {
            params.put("type", 1);
        } else {
            params.put("type", type);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    if (ShopQualificationsEditActivity.this.type == 3) {
                        BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(BusinessLicenseInfo.class, StringUtils.toString(object));
                        if (result == null) {
                            return;
                        }
                        if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                            BusinessLicenseInfo info = (BusinessLicenseInfo) result.getData();
                            // The double negation rejects the result when either unitName or
                            // socialCredit is empty.
                            if (!StringUtils.isNotEmpty(info.unitName) || !StringUtils.isNotEmpty(info.socialCredit)) {
                                showMsg("请上传正常的营业执照");
                                return;
                            }
                            aq.id(R.id.tv_qy_name).text(info.unitName);
                            aq.id(R.id.tv_qy_code).text(info.socialCredit);
                            if (StringUtils.isNotEmpty(info.incorporationDate)) {
                                // Replaces the year and month characters with dashes and drops the
                                // day character, giving a dash-separated date. Unlike showTime, it
                                // does not zero-pad the numbers.
                                String dateTime = info.incorporationDate.replace("年", "-").replace("月", "-").replace("日", "");
                                aq.id(R.id.tv_qy_date).text(dateTime);
                            }
                            aq.id(R.id.tv_qy_addr).text(info.address);
                            aq.id(R.id.tv_qy_range).text(info.nature);
                            uploadImg(path);
                        } else {
                            showMsg("请上传正常的营业执照");
                        }
                    } else {
                        BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(object));
                        if (result == null) {
                            return;
                        }
                        if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                            IdCardFrontInfo info = (IdCardFrontInfo) result.getData();
                            if ("normal".equals(info.imageStatus)) {
                                // For the handler card, only the handler name and ID number fields
                                // are filled.
                                if (ShopQualificationsEditActivity.this.type == 4) {
                                    aq.id(R.id.tv_jbr_name).text(info.name);
                                    aq.id(R.id.tv_jbr_id).text(info.idCardNum);
                                } else {
                                    if (ShopQualificationsEditActivity.this.type == 1) {
                                        aq.id(R.id.tv_gr_name).text(info.name);
                                        aq.id(R.id.tv_gr_code).text(info.idCardNum);
                                    }
                                    uploadImg(path);
                                }
                            } else {
                                // Only type 2 is told to upload the emblem side; every other type
                                // is told to upload the portrait side.
                                showMsg(ShopQualificationsEditActivity.this.type != 2 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                            }
                        } else {
                            showMsg(ShopQualificationsEditActivity.this.type != 2 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                        }

                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/image/orc", params, cb);
    }

    /**
     * Shows a non-cancelable dialog offering to sync, which loads park info, or to edit directly,
     * which loads the change record. Each button starts its load and then dismisses the dialog.
     */
    private void showTipSync() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) layout.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        tv_msg.setText("入驻园区已完成，是否同步入驻企业信息");
        btn_commit.setText("立即同步");
        btn_cancel.setText("直接编辑");
        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER, false, false).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 70% of the window, so 1080 px gives 756 px; the height wraps the content.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btn_commit.setOnClickListener(v -> {
            getParkInfoData();
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> {
            getChangeData();
            dialog.dismiss();
        });
    }

    /**
     * Fetches the full province and city tree, stores it on MyApplication so later calls can reuse
     * it, and opens the picker.
     */
    private void getAreaTree() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                        areaInfoList = MyApplication.getInstance().areaInfoList;
                        buildArea();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/area/tree", params, cb);
    }

    /**
     * Builds a two-level picker: the first column lists provinces, and the second lists the cities
     * of the selected province, built as one list per province in the same order. Every province
     * needs a non-null children list, since each one is streamed.
     */
    private void buildArea() {
        List<String> stringList = areaInfoList.stream().map(c -> c.name).collect(Collectors.toList());
        List<List<String>> sub = areaInfoList.stream().map(c -> c.children.stream().map(s -> s.name).collect(Collectors.toList()))
                .collect(Collectors.toList());
        SingleOptionsPicker options4 = new SingleOptionsPicker(this, 0, 0, stringList, sub, (options1, option2, options3, v) -> {
            // The chosen indexes select the province and then one of its children. Both ids and
            // names go into changeInfo, and both region labels get "province/city".
            changeInfo.provinceId = areaInfoList.get(options1).id;
            changeInfo.provinceName = areaInfoList.get(options1).name;
            changeInfo.cityId = areaInfoList.get(options1).children.get(option2).id;
            changeInfo.cityName = areaInfoList.get(options1).children.get(option2).name;
            aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).children.get(option2).name);
            aq.id(R.id.tv_req_area_qy).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).children.get(option2).name);
        });
        options4.show();
    }
}
