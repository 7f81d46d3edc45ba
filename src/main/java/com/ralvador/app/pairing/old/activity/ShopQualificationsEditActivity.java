/*
 * Lets the user edit and resubmit qualification data, either as an individual taxpayer (ID card
 * photos) or as an enterprise (business licence plus an operator). Startup first asks the server
 * whether synced data exists. It then loads either park info or change data into the single shared
 * changeInfo model, and buildView copies that model onto the form. Each image tap records a type
 * code, requests permissions, opens the gallery, compresses the photo, runs server-side
 * recognition to pre-fill fields, and then uploads the file into frontInfo, backInfo or
 * licenseInfo. The submit button validates the branch chosen by taxesType and posts everything
 * through save().
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.BusinessLicenseInfo;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.bean.po.QualificationsPo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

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
 * Every view registered in init routes to the single onClick dispatcher below, which tells views
 * apart by id.
 */
public class ShopQualificationsEditActivity extends BaseActivity implements View.OnClickListener{

    private BaseListAdapter<QualificationsPo> dicAdapter;
    /**
     * Recreated on each image tap by initPermissions. onRequestPermissionsResult forwards request
     * code 100 to it, so it must already exist when a permission result arrives.
     */
    private PermissionsManager mPermissionsManager;
    /**
     * Rebuilt in onResume and handed to GalleryPick in setCamera. Its callback drives the
     * compress, recognise and upload chain.
     */
    public GalleryConfig galleryConfig;
    /**
     * Set in onClick before the permission check. The recognition and upload callbacks read the
     * field's value when they run, not the value it had when the request was sent.
     */
    private int type = 3;  //1-个人身份证人像面  2-个人身份证国徽面  3-营业执照   4-经办人
    /**
     * Once loaded, this points to the application-wide cached list, so the cascade picker indexes
     * the same list that buildArea mapped.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Front and back ID images, both with imageType 2. They are filled from loaded data in
     * buildView or by uploadImg, and the personal submit branch checks that they are present.
     */
    private IdentityImagesPo frontInfo;
    private IdentityImagesPo backInfo;
    /**
     * Business licence image with imageType 1. The enterprise submit branch requires it.
     */
    private IdentityImagesPo licenseInfo;
    /**
     * The one mutable model behind the form. getChangeData and getParkInfoData replace it whole,
     * so picker choices made before their responses arrive are overwritten.
     */
    private QualificationsChangeInfo changeInfo = new QualificationsChangeInfo();
    /**
     * A value of "1" makes getChangeData use the qualification_get endpoint instead of change
     * detail. A value of "3" forces the personal tax type in buildService when platformRole is 1.
     */
    private String tagString = ""; //来源标识：1 或 3

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_qualifications_edit);
        setTitleValue("编辑资质");
        aq.id(R.id.tv_user_type).clicked(this);
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.tv_req_type1).clicked(this);
        aq.id(R.id.tv_req_qy).clicked(this);
        aq.id(R.id.tv_req_scale).clicked(this);
        aq.id(R.id.tv_req_area).clicked(this);
        aq.id(R.id.tv_req_area_qy).clicked(this);
        aq.id(R.id.img_req_front).clicked(this);
        aq.id(R.id.img_req_back).clicked(this);
        aq.id(R.id.btn_ok).clicked(this).text("提交审核");
        aq.id(R.id.img_yyzz).clicked(this);
        aq.id(R.id.tv_qy_date).clicked(this);
        aq.id(R.id.img_id_card).clicked(this);
        // The cast requires the intent extra under key "string" to be a String or absent.
        tagString = (String) getIntentFrom("string");

        // Keeps the character counter for the business-scope field current. For example, 12 typed
        // characters show "12/800". The counter is refreshed on programmatic text sets too, such
        // as recognition or buildView.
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
                    aq.id(R.id.tv_qy_max).text(editable.length() + "/800");
                }
            }
        });

        // Runs last so that every view and listener above is in place before any server data is
        // written into the form.
        getData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after init and before any user tap, so galleryConfig is always built by the time
        // setCamera uses it.
        initGallery();
    }



    /**
     * Shows a single-column picker for one enum list. Titles are mapped from tis in the same
     * order, so the index options1 selects the matching VTInfo. For example, picking the third row
     * writes tis.get(2).val into the field named by tag.
     */
    private void buildEnums(String tag, List<VTInfo> tis) {
        List<String> data = tis.stream().map(m -> m.title).collect(Collectors.toList());
        SingleOptionsPicker pickerView = new SingleOptionsPicker<String>(this, 0,data, (options1, option2, options3, v) -> {
            // Both tax-type labels are updated because either section may be visible.
            // buildEnterprise then swaps the visible section to match the new value.
            if ("taxesType".equals(tag)) {
                changeInfo.taxesType = tis.get(options1).val;
                aq.id(R.id.tv_req_type).text(tis.get(options1).title);
                aq.id(R.id.tv_req_type1).text(tis.get(options1).title);
                buildEnterprise();
            } else if ("enterpriseType".equals(tag)) {
                changeInfo.enterpriseType = tis.get(options1).val;
                changeInfo.enterpriseTypeName = tis.get(options1).title;
                aq.id(R.id.tv_req_qy).text(tis.get(options1).title);
            } else if ("staffSize".equals(tag)) {
                changeInfo.staffSize = tis.get(options1).val;
                changeInfo.staffSizeName = tis.get(options1).title;
                aq.id(R.id.tv_req_scale).text(tis.get(options1).title);
            }  else if ("userType".equals(tag)) {
                changeInfo.userType = tis.get(options1).val;
                changeInfo.userTypeName = tis.get(options1).title;
                aq.id(R.id.tv_user_type).text(tis.get(options1).title);
            }
        });
        pickerView.show();
    }

    /**
     * taxesType 3 is the personal case, which shows the ID-card section and hides the enterprise
     * section. Any other value does the reverse. The comparison unboxes taxesType, so callers need
     * it non-null.
     */
    private void buildEnterprise() {
        if (changeInfo.taxesType == 3) {
            aq.id(R.id.la_id_card).visibility(View.VISIBLE);
            aq.id(R.id.la_enterprise).visibility(View.GONE);
        } else {
            aq.id(R.id.la_id_card).visibility(View.GONE);
            aq.id(R.id.la_enterprise).visibility(View.VISIBLE);
        }
    }

    /**
     * Uses the list cached in MyApplication when it is non-empty. Otherwise getAreaTree fetches
     * it, caches it, and opens the picker itself.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList == null
                || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = MyApplication.getInstance().areaInfoList;
            buildArea();
        }
    }

    @Override
    public void onClick(View view) {
        // Each image tap sets type before asking for permissions, because imageOrc and uploadImg
        // branch on type when their responses return.
        if (view.getId() == R.id.img_yyzz) {
            type = 3;
            initPermissions();
        } else if (view.getId() == R.id.img_req_front || view.getId() == R.id.la_req_front) {
            type = 1;
            initPermissions();
        } else if (view.getId() == R.id.img_req_back || view.getId() == R.id.la_req_back) {
            type = 2;
            initPermissions();
        } else if (view.getId() == R.id.img_id_card) {
            type = 4;
            initPermissions();
        } else if (view.getId() == R.id.tv_req_type || view.getId() == R.id.tv_req_type1) {
            buildEnums("taxesType", MyApplication.getInstance().enumsInfo.taxesType);
        } else if (view.getId() == R.id.tv_req_qy) {
            buildEnums("enterpriseType", MyApplication.getInstance().enumsInfo.enterpriseType);
        }  else if (view.getId() == R.id.tv_req_scale) {
            buildEnums("staffSize", MyApplication.getInstance().enumsInfo.staffSize);
        } else if (view.getId() == R.id.tv_user_type) {
            buildEnums("userType", MyApplication.getInstance().enumsInfo.userType);
        } else if (view.getId() == R.id.tv_req_area) {
            getArea();
        } else if (view.getId() == R.id.tv_req_area_qy) {
            getArea();
        } else if (view.getId() == R.id.btn_ok) {
            // User type is checked through the label text, which buildView always fills, rather
            // than through changeInfo.userType.
            if (TextUtils.isEmpty(((TextView)findViewById(R.id.tv_user_type)).getText())) {
                showMsg("请选择用户身份");
            } else if (changeInfo == null || changeInfo.taxesType == null) {
                showMsg("请选择纳税人类型");
            } else if (changeInfo.taxesType == 3) {
                if (changeInfo.provinceId == null || changeInfo.cityId == null) {
                    showMsg("请选择户口所在地");
                } else if (frontInfo == null) {
                    showMsg("请上传身份证人像面");
                } else {
                    // Form text is copied into changeInfo before validation, so partially filled
                    // values stay in the model even when a check fails.
                    changeInfo.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
                    if (StringUtils.isEmpty(changeInfo.enterpriseName)) {
                        showMsg("姓名不能为空");
                    } else {
                        changeInfo.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
                        changeInfo.address = aq.id(R.id.tv_gr_addr).getText().toString();
                        if (StringUtils.isEmpty(changeInfo.taxIdNumber)) {
                            showMsg("身份证号不能为空");
                        } else if (backInfo == null) {
                            showMsg("请上传身份证国徽面");
                        } else {
                            save();
                        }
                    }
                }
            } else {
                // Enterprise branch: operator fields are read and checked first. Area, enterprise
                // type, staff size and licence image come next, and the enterprise text fields are
                // checked last.
                changeInfo.handlerName = aq.id(R.id.tv_jbr_name).getText().toString();
                changeInfo.handlerIdNo = aq.id(R.id.tv_jbr_id).getText().toString();
                changeInfo.phone = aq.id(R.id.tv_jbr_phone).getText().toString();
                if (StringUtils.isEmpty(changeInfo.handlerName)) {
                    showMsg("经办人姓名不能为空");
                } else if (StringUtils.isEmpty(changeInfo.handlerIdNo)) {
                    showMsg("经办人身份证不能为空");
                } else if (StringUtils.isEmpty(changeInfo.phone)) {
                    showMsg("经办人手机号不能为空");
                } else if (changeInfo.provinceId == null || changeInfo.cityId == null) {
                    showMsg("请选择注册地区");
                } else if (changeInfo.enterpriseType == null) {
                    showMsg("请选择企业类型");
                } else if (changeInfo.staffSize == null) {
                    showMsg("请选择人员规模");
                } else if (licenseInfo == null) {
                    showMsg("请上传营业执照");
                } else {
                    changeInfo.enterpriseName = aq.id(R.id.tv_qy_name).getText().toString();
                    changeInfo.taxIdNumber = aq.id(R.id.tv_qy_code).getText().toString();
                    // Overwrites whatever showTime stored with the label text, which both showTime
                    // and licence recognition can set.
                    changeInfo.establishTime = aq.id(R.id.tv_qy_date).getText().toString();
                    changeInfo.address = aq.id(R.id.tv_qy_addr).getText().toString();
                    changeInfo.businessScope = aq.id(R.id.tv_qy_range).getText().toString();
                    if (StringUtils.isEmpty(changeInfo.enterpriseName)) {
                        showMsg("企业名称不能为空");
                    } else if (StringUtils.isEmpty(changeInfo.establishTime)) {
                        showMsg("注册时间不能为空");
                    } else if (StringUtils.isEmpty(changeInfo.address)) {
                        showMsg("地址不能为空");
                    } else if (StringUtils.isEmpty(changeInfo.businessScope)) {
                        showMsg("经营范围不能为空");
                    } else if (StringUtils.isEmpty(changeInfo.taxIdNumber)) {
                        showMsg("纳税识别号不能为空");
                    } else {
                        save();
                    }
                }
            }
        } else if (view.getId() == R.id.tv_qy_date) {
            showTime();
        }
    }

    /**
     * Opens a date picker preset to today and stores the choice as year-month-day with zero
     * padding, in both changeInfo and the label.
     */
    private void showTime() {
        // 获取当前的日期
        Calendar calendar = Calendar.getInstance();
        int yearSelect = calendar.get(Calendar.YEAR);
        int monthSelect = calendar.get(Calendar.MONTH);
        int daySelect = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =  new DatePickerDialog(this, (datePicker, year, month, day) -> {
            String monthText;
            String dayText ;
            // DatePickerDialog reports months from zero, so 1 is added. For example, month
            // argument 2 becomes mpost 3, giving "03", and day 7 gives "07".
            int mpost = month + 1;
            if (mpost < 10) {
                monthText = "0" + mpost;
            } else {
                monthText = "" + mpost;
            }
            if (day < 10) {
                dayText = "0" + day;
            } else {
                dayText = "" + day;
            }
            changeInfo.establishTime = year + "-" + monthText + "-" + dayText;
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
        }, yearSelect, monthSelect, daySelect);
        datePickerDialog.setTitle("请选择日期");
        datePickerDialog.show();
    }

    //判断审核中还有对应数据需要同步
    private void getData() {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Integer.class, StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult())) {
                        // The cast unboxes the parsed Integer, so a success response needs a
                        // non-null data value.
                        if ((int)rs.getData() > 0) {
                            showTipSync();
                        } else {
                            getChangeData();
                        }
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_sync_status,
                params,searchCallback);
    }

    /**
     * Loads the editable record from the endpoint that tagString selects. On success it replaces
     * changeInfo and rebuilds the form. On a non-success result it resets to an empty model
     * without showing a message.
     */
    private void getChangeData() {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult())) {
                        changeInfo = (QualificationsChangeInfo) rs.getData();
                        // buildEnterprise runs first to show the right section. buildView may
                        // still change it through buildService, which can force the personal type
                        // and call buildEnterprise again.
                        buildEnterprise();
                        buildView();
                    } else {
                        changeInfo = new QualificationsChangeInfo();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "1".equals(tagString) ? Api.qualification_get : Api.qualification_change_detail,
                params,searchCallback);
    }
    /**
     * Same parsing and form rebuild as getChangeData, but the source is park info and a
     * non-success result shows the server message instead of resetting the model.
     */
    private void getParkInfoData() {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult())) {
                        changeInfo = (QualificationsChangeInfo) rs.getData();
                        buildEnterprise();
                        buildView();
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_info_get,
                params,searchCallback);
    }

    /**
     * Copies changeInfo onto whichever section taxesType selects, then lets buildService apply
     * role-based overrides.
     */
    private void buildView() {
        // A missing userType falls back to the logged-in user's type. A value of 1 gets one label
        // and any other value gets the other.
        if (changeInfo.userType == null)
            changeInfo.userType = MyApplication.getInstance().getUserInfo().userType;
        changeInfo.userTypeName = changeInfo.userType == 1 ? "CBO综合服务商" : "MAH药械上市许可持有人";
        aq.id(R.id.tv_user_type).text(changeInfo.userTypeName);
        // The comparison unboxes taxesType, so loaded data must carry it.
        if (changeInfo.taxesType == 3) {  //个人
            if (changeInfo.identityImages != null && !changeInfo.identityImages.isEmpty() ) {
                // Keeps only imageType 2 entries and needs at least two of them. The first is
                // treated as the front and the second as the back, matching the order save()
                // writes. With fewer than two, neither image is set and both must be uploaded
                // again.
                List<IdentityImagesPo> data = changeInfo.identityImages.stream().filter(m -> m.imageType == 2)
                        .collect(Collectors.toList());
                if (data.size() >= 2) {
                    if (data.get(0) != null) {
                        frontInfo = data.get(0);
                        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(),
                                frontInfo.imageUrl);
                        aq.id(R.id.la_req_front).visibility(View.VISIBLE);
                    }
                    if (data.get(1) != null) {
                        backInfo = data.get(1);
                        ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(),
                                backInfo.imageUrl);
                        aq.id(R.id.la_req_back).visibility(View.VISIBLE);
                    }
                }
            }
            aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_type1).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_area).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            aq.id(R.id.tv_gr_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_gr_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_gr_addr).text(changeInfo.address);
        } else {
            // The first imageType 1 entry becomes the licence. If none exists, licenseInfo stays
            // unchanged.
            if (changeInfo.identityImages != null && !changeInfo.identityImages.isEmpty() ) {
                licenseInfo = changeInfo.identityImages.stream().filter(m -> m.imageType == 1)
                        .findFirst().orElse(null);
                if (licenseInfo != null)
                    ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(),
                            licenseInfo.imageUrl);
            }
            aq.id(R.id.tv_qy_name).text(changeInfo.enterpriseName);
            aq.id(R.id.tv_qy_code).text(changeInfo.taxIdNumber);
            aq.id(R.id.tv_qy_date).text(changeInfo.establishTime);
            aq.id(R.id.tv_qy_addr).text(changeInfo.address);
            aq.id(R.id.tv_qy_range).text(changeInfo.businessScope);
            aq.id(R.id.tv_req_type).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_type1).text(changeInfo.taxesTypeName);
            aq.id(R.id.tv_req_area_qy).text(changeInfo.provinceName + "/" + changeInfo.cityName);
            aq.id(R.id.tv_jbr_name).text(changeInfo.handlerName);
            aq.id(R.id.tv_jbr_id).text(changeInfo.handlerIdNo);
            aq.id(R.id.tv_jbr_phone).text(changeInfo.phone);
            // Shows the placeholder text when no name is stored, so the labels never look blank.
            aq.id(R.id.tv_req_qy).text(StringUtils.isEmpty(changeInfo.enterpriseTypeName) ? "请选择" : changeInfo.enterpriseTypeName);
            aq.id(R.id.tv_req_scale).text(!StringUtils.isEmpty(changeInfo.staffSizeName) ? changeInfo.staffSizeName : "请选择");
        }
        buildService();
    }

    /**
     * For platformRole 1 the service section stays visible. With tagString "3", taxesType is
     * forced to 3 and both labels are overwritten, after buildView has filled them from server
     * data. Every other role hides the service section.
     */
    private void buildService() {
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            if ("3".equals(tagString)) {   //个人
                changeInfo.taxesType = 3;
                aq.id(R.id.tv_req_type).text("个人");
                aq.id(R.id.tv_req_type1).text("个人");
                buildEnterprise();
            }
        } else {
            aq.id(R.id.la_service).visibility(View.GONE);
        }
    }

    /**
     * Builds the request from changeInfo. Only fields that onClick has already checked non-empty
     * are trimmed, so trim() runs on non-null text.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        params.put("userType", changeInfo.userType);
        params.put("taxesType", changeInfo.taxesType);
        params.put("provinceId", changeInfo.provinceId);
        params.put("provinceName", changeInfo.provinceName);
        params.put("cityId", changeInfo.cityId);
        params.put("cityName", changeInfo.cityName);
        params.put("enterpriseName", changeInfo.enterpriseName.trim());
        params.put("taxIdNumber", changeInfo.taxIdNumber.trim());
        // The personal payload sends front then back. buildView reads them back by that same
        // position.
        if (changeInfo.taxesType == 3) {
            changeInfo.identityImages = new ArrayList<>();
            changeInfo.identityImages.add(frontInfo);
            changeInfo.identityImages.add(backInfo);
            params.put("identityImages", changeInfo.identityImages);
            params.put("address", changeInfo.address);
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

        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    // Success needs both the result code and the succeed flag. Then the success
                    // screen opens, the apply and show screens are closed, and this screen
                    // finishes.
                    if (ResultCode.SUCCESS.equals(rs.getResult()) && rs.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, QualificationsSuccessActivity.class);
                        AppManager.getInstance().finishActivity(ShopQualificationsApplyActivity.class);
                        AppManager.getInstance().finishActivity(ShopQualificationsShowActivity.class);
                        finish();
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.qualification_modify, params,searchCallback);
    }

    /**
     * Rescales the picked image through PictureUtil and overwrites the same file as JPEG at
     * quality 40. It always returns the input path. If decoding gives null or anything throws, the
     * file on disk is passed on as it is.
     */
    private String save(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                }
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

            // Only the first selected photo is used. It is compressed in place before recognition,
            // and upload happens only from the recognition callback.
            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // 压缩后再识别
                String path= save(photoList.get(0));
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

        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)                             // 不开启剪裁
                .isShowCamera(true)                     // 显示相机按钮
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();
    }

    /**
     * Requests camera and storage permissions with code 100. Both authorized and ignore open the
     * gallery. Denial shows a dialog whose button opens the app settings screen.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lackPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopQualificationsEditActivity.this.mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ShopQualificationsEditActivity.this);
    }

    /**
     * Only code 100, the code initPermissions uses, is forwarded. It relies on mPermissionsManager
     * having been created by an earlier image tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            //对权限申请失败的处理
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads the compressed file and stores the first returned entry's download and storage
     * paths. Type 3 fills the licence and type 1 the front. imageOrc never calls this for type 4,
     * so the last branch serves type 2, the back.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        params.put("file", new File(path));
        params.put("type", 9);
        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>(){},
                            StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult()) && rs.getSucceed()) {
                        List<MyFileInfo> ms = (List<MyFileInfo>) rs.getData();
                        if (ShopQualificationsEditActivity.this.type == 3) {
                            // An existing object is reused, so only its url and path change and
                            // its other loaded fields stay.
                            if (licenseInfo == null) {
                                licenseInfo = new IdentityImagesPo();
                                licenseInfo.imageType = 1;
                            }
                            licenseInfo.imageUrl = ms.get(0).fileDownloadPath;
                            licenseInfo.imagePath = ms.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).getImageView(),
                                    licenseInfo.imageUrl);
                        } else if (ShopQualificationsEditActivity.this.type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new IdentityImagesPo();
                                frontInfo.imageType = 2;
                            }
                            frontInfo.imageUrl = ms.get(0).fileDownloadPath;
                            frontInfo.imagePath = ms.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(),
                                    frontInfo.imageUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new IdentityImagesPo();
                                backInfo.imageType = 2;
                            }
                            backInfo.imageUrl = ms.get(0).fileDownloadPath;
                            backInfo.imagePath = ms.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(),
                                    backInfo.imageUrl);
                        }
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload,
                params,searchCallback);
    }

    /**
     * Sends the photo for recognition. Type 4, the operator, is sent as 1, so it is read the same
     * way as the portrait side of an ID card.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        params.put("file", new File(path));
        if (type == 4)
            params.put("type", 1);
        else
            params.put("type", type);

        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    // The licence result must have both a unit name and a credit code, since
                    // either one empty is rejected. Fields are filled before the upload starts.
                    if (ShopQualificationsEditActivity.this.type == 3) {
                        BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                                BusinessLicenseInfo.class, StringUtils.toString(object));
                        if (null == rs) {
                            return;
                        }
                        if (ResultCode.SUCCESS.equals(rs.getResult()) && rs.getSucceed()) {
                            BusinessLicenseInfo info = (BusinessLicenseInfo) rs.getData();
                            if (!StringUtils.isNotEmpty(info.unitName) || !StringUtils.isNotEmpty(info.socialCredit)) {
                                showMsg("请上传正常的营业执照");
                            } else {
                                aq.id(R.id.tv_qy_name).text(info.unitName);
                                aq.id(R.id.tv_qy_code).text(info.socialCredit);
                                if (StringUtils.isNotEmpty(info.incorporationDate)) {
                                    // Turns the Chinese year, month and day markers into dashes,
                                    // so "Y年M月D日" becomes "Y-M-D". Unlike showTime, no zero
                                    // padding is added.
                                    String date = info.incorporationDate.replace("年", "-")
                                            .replace("月", "-").replace("日", "");
                                    aq.id(R.id.tv_qy_date).text(date);
                                }
                                aq.id(R.id.tv_qy_addr).text(info.address);
                                aq.id(R.id.tv_qy_range).text(info.nature);
                                uploadImg(path);
                            }
                        } else {
                            showMsg("请上传正常的营业执照");
                        }
                    } else {
                        // All other types parse an ID-card result and need imageStatus "normal".
                        // The rejection message names the back only for type 2.
                        BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(
                                IdCardFrontInfo.class, StringUtils.toString(object));
                        if (null == rs) {
                            return;
                        }
                        if (ResultCode.SUCCESS.equals(rs.getResult()) && rs.getSucceed()) {
                            IdCardFrontInfo info = (IdCardFrontInfo) rs.getData();
                            if (!"normal".equals(info.imageStatus)) {
                                showMsg(ShopQualificationsEditActivity.this.type != 2 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                            } else {
                                // The operator photo only fills the name and ID fields. It is not
                                // uploaded, so no operator image ends up in the payload.
                                if (ShopQualificationsEditActivity.this.type == 4) {
                                    aq.id(R.id.tv_jbr_name).text(info.name);
                                    aq.id(R.id.tv_jbr_id).text(info.idCardNum);
                                } else {
                                    // The portrait side fills name, ID number and address. The
                                    // back side only reveals its container. Both are then
                                    // uploaded.
                                    if (ShopQualificationsEditActivity.this.type == 1) {
                                        aq.id(R.id.tv_gr_name).text(info.name);
                                        aq.id(R.id.tv_gr_code).text(info.idCardNum);
                                        aq.id(R.id.tv_gr_addr).text(info.address);
                                        aq.id(R.id.la_req_front).visibility(View.VISIBLE);
                                    }
                                    if (ShopQualificationsEditActivity.this.type == 2) {
                                        aq.id(R.id.la_req_back).visibility(View.VISIBLE);
                                    }
                                    uploadImg(path);
                                }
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
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc,
                params,searchCallback);
    }


    /**
     * Asks whether to import synced park data. Confirming loads park info, and cancelling loads
     * the regular change data. Either way the dialog closes after the request starts.
     */
    private void showTipSync() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tip_layout, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("入驻园区已完成，是否同步入驻企业信息");
        btnCommit.setText("立即同步");
        btnCancel.setText("直接编辑");
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER,
                false, false).show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is 70% of the window width, for example 1080 px giving 756 px. The
        // height wraps the content, and the window background is made transparent so only the
        // inflated layout is drawn.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        btnCommit.setOnClickListener(v->{
            getParkInfoData();
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            getChangeData();
            dialog.dismiss();
        });
    }

    /**
     * Fetches the area tree, caches it in MyApplication for later picker opens, and then shows the
     * picker.
     */
    private void getAreaTree() {
        showProgressDialog();
        Map<String, Object> params= new HashMap<String, Object>();
        AjaxCallback<JSONObject> searchCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult rs = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>(){},
                            StringUtils.toString(object));
                    if (null == rs) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult()) && rs.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) rs.getData();
                        areaInfoList = MyApplication.getInstance().areaInfoList;
                        buildArea();
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params,searchCallback);
    }

    /**
     * Builds a two-level picker in which citysName.get(i) holds the city names of province i. The
     * selected indexes therefore map straight back into areaInfoList. For example, options1 2 and
     * option2 0 pick the first city of the third province.
     */
    private void buildArea() {
        // 省份
        List<String> provinceName = areaInfoList.stream().map(m -> m.name).collect(Collectors.toList());
        List<List<String>> citysName = areaInfoList.stream().map(m -> m.getChildren().stream()
                .map(c -> c.name).collect(Collectors.toList())).collect(Collectors.toList());

        SingleOptionsPicker<String> pickerView = new SingleOptionsPicker<String>(this, 0,0,
                provinceName, citysName, (options1, option2, options3, v) -> {
                    // Writes the IDs and names into changeInfo, which both submit branches check
                    // and save() sends. Both area labels are updated because the two sections
                    // share these fields.
                    changeInfo.provinceId = areaInfoList.get(options1).id;
                    changeInfo.provinceName = areaInfoList.get(options1).name;
                    changeInfo.cityId = areaInfoList.get(options1).getChildren().get(option2).id;
                    changeInfo.cityName = areaInfoList.get(options1).getChildren().get(option2).name;
                    aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).getChildren().get(option2).name);
                    aq.id(R.id.tv_req_area_qy).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).getChildren().get(option2).name);
                });
        pickerView.show();
    }

}
