/*
 * Edits the first page of a shop card. getData loads the current details into info, buildView
 * fills the form from them, and the pickers and popup write the user's choices back into info and
 * its certificationOneVO. Region lists, service-type lists and enum lists are taken from the
 * application-wide cache when it has them; the region and service-type lists are otherwise fetched
 * from the server and stored there. A head image is chosen after a camera permission check,
 * recompressed, uploaded, and its storage path kept. save then posts the form and opens the second
 * page picked by tax type.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.model.CertificationOneVOParams;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopService1Activity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {
    /**
     * Null until the getData response arrives. The next button and the popup OK button return
     * early while it is null.
     */
    private ShopDetailOneInfo info;
    /**
     * Read from the intent in init, sent as the status parameter of getData, and passed on to
     * whichever second page save opens.
     */
    private int syncStatus = 0;
    /**
     * The three enum lists start empty and are filled from the application's enumsInfo the first
     * time their picker is opened.
     */
    private List<VTInfo> taxesTypeList = new ArrayList<>();
    private List<VTInfo> enterpriseTypeList = new ArrayList<>();
    private List<VTInfo> staffSizeTypeList = new ArrayList<>();
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * After a load this is the same list object as the application cache, not a copy. The isChoose
     * flags set here therefore stay on the cached items between popups.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    private List<ChildrenInfo> resultList = new ArrayList<>();//选中的-确定后-全部选中
    /**
     * The confirmed selection. The next button requires it to be non-empty; buildView seeds it
     * from the loaded shopService, and the popup's OK button replaces it.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private PopupWindow popupWindow;
    private MyExpandableListAdapter2 adapter;
    private ExpandableListView exListView;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_service1);
        setTitleValue("编辑名片");
        // The int extra passed in becomes syncStatus before getData runs, because getData sends it
        // as a request parameter.
        syncStatus = (int) getIntentFrom("int");
        getData();
        // Only these five views get click handlers here. The head image area gets its handler in
        // initGallery.
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.tv_req_qy).clicked(this);
        aq.id(R.id.tv_req_area).clicked(this);
        aq.id(R.id.tv_req_range).clicked(this);
        aq.id(R.id.tv_req_scale).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the gallery config and the head-image click handler are rebuilt
        // each time the screen returns to the foreground.
        this.initGallery();
    }

    /**
     * Fetches the service-type tree when the application cache has none. It stores the tree in the
     * cache and builds the popup list from it.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null body means the request failed and shows the network message. A body that
                // cannot be parsed returns silently, leaving the popup open with no list.
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Counts as success only when the result code is SUCCESS and the succeed flag
                    // is set. getData checks the code alone.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        // The popup must already exist at this point, because initData sets the
                        // adapter on exListView. The range click handler calls buildPopup before
                        // this request is started.
                        initData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, map, cb);
    }

    /**
     * Builds and shows the bottom popup that holds the service-type list. It must be called before
     * initData, which uses the exListView assigned here.
     */
    private void buildPopup() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = (ExpandableListView) popupView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) popupView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) popupView.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(v -> {
            if (info == null) {
                return;
            }
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            // Keeps only entries whose children list is null. The callbacks below add only
            // third-level items to resultList, and buildView seeds entries with only an id and a
            // name.
            List<ChildrenInfo> list = resultOKList.stream().filter(_data -> _data.getChildren() == null).collect(Collectors.toList());
            info.shopService = list.stream().map(_data -> new KVInfo(_data.id, _data.name)).collect(Collectors.toList());
            if (info.shopService.isEmpty()) {
                aq.id(R.id.tv_req_range).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (ChildrenInfo data : list) {
                    sb.append(data.name);
                    sb.append(",");
                }
                // Names are joined with commas and the trailing comma is cut. For example, "A,B,"
                // becomes "A,B".
                aq.id(R.id.tv_req_range).text(sb.subSequence(0, sb.length() - 1).toString());
            }
            // The dismiss listener then runs and replaces this empty list with a copy of the new
            // confirmed list.
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupWindow.dismiss());

        // The popup is full width and four fifths of the window height. For example, a 2000 px
        // window gives a 1600 px popup.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, together with the outside-touchable flag, so that a touch
        // outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // Dims the activity behind the popup. The dismiss listener restores full opacity.
        backgroundAlpha(0.5f);

        // Runs on OK, cancel and outside touch alike. It resets the working selection to a copy of
        // the last confirmed list, so picks made without OK are dropped.
        popupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Fills the form from info. It is called only from the getData callback, so info is set by
     * then.
     */
    private void buildView() {
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_cbo);
        aq.id(R.id.et_req_name).text(info.shopName);
        aq.id(R.id.et_req_phone).text(info.phone);
        // The region label is shown only when both the province name and the city name are
        // present. Otherwise the field keeps its layout text.
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) && StringUtils.isNotEmpty(info.certificationOneVO.cityName)) {
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }
        // Each missing enum gets value 1 and a matching display name. This way the pickers and
        // save always have a value to start from.
        if (info.certificationOneVO.taxesType == null) {
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";
        }
        if (info.certificationOneVO.enterpriseType == null) {
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }
        if (info.certificationOneVO.staffSize == null) {
            info.certificationOneVO.staffSize = 1;
            info.certificationOneVO.staffSizeName = "3人以下";
        }

        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
        buildEnterprise();
        // Turns the stored services into ChildrenInfo entries holding only an id and a name. These
        // become the confirmed selection, and initData later matches them against the tree by id.
        if (info.shopService != null && !info.shopService.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            resultOKList = info.shopService.stream().map(_data -> {
                sb.append(_data.name);
                sb.append("、");
                ChildrenInfo childrenInfo = new ChildrenInfo();
                childrenInfo.id = _data.id;
                childrenInfo.name = _data.name;
                return childrenInfo;
            }).collect(Collectors.toList());
            // This label uses a different separator from the OK button's comma. The last character
            // is dropped here too, which removes the trailing separator.
            aq.id(R.id.tv_req_range).text(sb.subSequence(0, sb.length() - 1));
        }
    }

    /**
     * Tax type 3 hides the enterprise-type row, the staff-size row and their divider lines, and
     * changes the area label. Any other value shows those rows again, filled with the current
     * names.
     */
    private void buildEnterprise() {
        if (info.certificationOneVO.taxesType == 3) {
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.tv_req_area_t).text("户口所在地");
        } else {
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_scale).text(info.certificationOneVO.staffSizeName);
            aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_req_area_t).text("注册地区");
        }
    }

    @Override
    public void onClick(View view) {
        // The checks run in order: name, phone, region, confirmed services, head image. The first
        // one that fails shows its message and stops. Name and phone are copied into info before
        // they are checked.
        if (view.getId() == R.id.btn_next) {
            if (info == null) {
                return;
            }
            info.shopName = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(info.shopName)) {
                showMsg("名片名称不能为空");
                return;
            }
            info.phone = aq.id(R.id.et_req_phone).getText().toString();
            if (StringUtils.isEmpty(info.phone)) {
                showMsg("联系电话不能为空");
                return;
            }
            if (info.certificationOneVO.provinceId == null || info.certificationOneVO.cityId == null) {
                showMsg("请选择注册地区");
                return;
            }
            if (resultOKList.isEmpty()) {
                showMsg("请选择业务范围");
                return;
            }
            // coverImage is set only by a successful uploadImg, or by the loaded details.
            if (StringUtils.isEmpty(info.coverImage)) {
                showMsg("请上传头像");
                return;
            }
            save();
        } else if (view.getId() == R.id.tv_req_type) {
            if (taxesTypeList.isEmpty()) {
                taxesTypeList = MyApplication.getInstance().enumsInfo.taxesType;
            }
            buildEnums("taxesType", taxesTypeList);
        } else if (view.getId() == R.id.tv_req_qy) {
            if (enterpriseTypeList.isEmpty()) {
                enterpriseTypeList = MyApplication.getInstance().enumsInfo.enterpriseType;
            }
            buildEnums("enterpriseType", enterpriseTypeList);
        } else if (view.getId() == R.id.tv_req_scale) {
            if (staffSizeTypeList.isEmpty()) {
                staffSizeTypeList = MyApplication.getInstance().enumsInfo.staffSize;
            }
            buildEnums("staffSize", staffSizeTypeList);
        } else if (view.getId() == R.id.tv_req_area) {
            getArea();
        } else if (view.getId() == R.id.tv_req_range) {
            // The popup is built first so that exListView exists when initData runs, whether that
            // happens now or after getServiceTypes returns.
            buildPopup();
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // The cached tree keeps the flags from the previous popup, so flags are cleared at
                // all three levels. initData then marks them again from the confirmed list only.
                serviceTypeList.forEach(parentBean -> {
                    parentBean.isChoose = false;
                    parentBean.getChildren().forEach(sub -> {
                        sub.isChoose = false;
                        sub.getChildren().forEach(sub2 -> {
                            sub2.isChoose = false;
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
     * Builds a two-column picker. The first column holds the province names; the second holds, for
     * each province, the list of its city names in the same order.
     */
    private void buildArea() {
        List<String> options2Items = areaInfoList.stream().map(v -> v.name).collect(Collectors.toList());
        List<List<String>> options3Items = areaInfoList.stream().map(
                data -> data.getChildren().stream().map(v -> v.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker<String> pvCustomOptions =
                new SingleOptionsPicker<>(this, 0, 0, options2Items, options3Items, (options1, option2, option3, v) -> {
                    // options1 is the province index and option2 is the city index within that
                    // province. For example, 2 and 0 pick the first city of the third province and
                    // show "province/city".
                    info.certificationOneVO.provinceId = areaInfoList.get(options1).id;
                    info.certificationOneVO.provinceName = areaInfoList.get(options1).name;
                    info.certificationOneVO.cityId = areaInfoList.get(options1).getChildren().get(option2).id;
                    info.certificationOneVO.cityName = areaInfoList.get(options1).getChildren().get(option2).name;
                    aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).getChildren().get(option2).name);
                });
        pvCustomOptions.show();
    }

    /**
     * Uses the cached region tree if it is non-empty. Otherwise it fetches the tree, and the
     * picker is shown from the callback instead.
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
     * Shows a single-column picker of titles. The selected index maps back into the same list to
     * get the numeric value. type must be one of the three keys; any other key shows the picker,
     * but a selection changes nothing.
     */
    private void buildEnums(String type, List<VTInfo> list) {
        List<String> otInfo2 = list.stream().map(v -> v.title).collect(Collectors.toList());
        SingleOptionsPicker<String> pvOptions = new SingleOptionsPicker<>(this, 0, otInfo2, (options2, options3, options4, v) -> {
            if ("taxesType".equals(type)) {
                info.certificationOneVO.taxesType = list.get(options2).val;
                aq.id(R.id.tv_req_type).text(list.get(options2).title);
                // A new tax type may cross the value 3 boundary, so the enterprise rows are shown
                // or hidden again right away.
                buildEnterprise();
            } else if ("enterpriseType".equals(type)) {
                info.certificationOneVO.enterpriseType = list.get(options2).val;
                aq.id(R.id.tv_req_qy).text(list.get(options2).title);
            } else if ("staffSize".equals(type)) {
                info.certificationOneVO.staffSize = list.get(options2).val;
                aq.id(R.id.tv_req_scale).text(list.get(options2).title);
            }
        });
        pvOptions.show();
    }

    private void getAreaTree() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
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
                        // Cached application-wide, so later area clicks skip this request.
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
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, map, cb);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Type is always 1 here. Status comes from the intent.
        map.put("status", syncStatus);
        map.put("type", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Success here depends only on the result code. The other requests here also
                    // require the succeed flag.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ShopDetailOneInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, map, cb);
    }

    /**
     * Posts the form. Name, phone, image and services are sent as flat fields; the region and enum
     * values go in a nested certificationOneVO object.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("coverImage", info.coverImage);
        map.put("shopName", info.shopName);
        map.put("phone", info.phone);
        map.put("shopService", info.shopService);
        CertificationOneVOParams params = new CertificationOneVOParams();
        params.cityId = info.certificationOneVO.cityId;
        params.cityName = info.certificationOneVO.cityName;
        params.provinceId = info.certificationOneVO.provinceId;
        params.provinceName = info.certificationOneVO.provinceName;
        params.taxesType = info.certificationOneVO.taxesType;
        // Enterprise type and staff size are copied only for tax types below 3, matching the rows
        // that buildEnterprise hides for type 3. Otherwise this method leaves those two params
        // fields unset.
        if (params.taxesType < 3) {
            params.enterpriseType = info.certificationOneVO.enterpriseType;
            params.staffSize = info.certificationOneVO.staffSize;
        }
        Gson gson = new Gson();
        // Converting params into a Gson JsonObject makes it go into the map as a nested JSON
        // object rather than as a plain Java object.
        JsonObject jsonObject = gson.fromJson(gson.toJson(params), JsonObject.class);
        map.put("certificationOneVO", jsonObject);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Tax types above 2 continue to ShopService2RActivity and the others to
                        // ShopService2QActivity. Both are given syncStatus.
                        if (info.certificationOneVO.taxesType > 2) {
                            IntentManager.getInstance().setIntentTo(mContext, ShopService2RActivity.class, syncStatus);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, ShopService2QActivity.class, syncStatus);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_one, map, cb);
    }

    /**
     * Re-encodes the picked image as JPEG at quality 40 (of 0-100), overwriting the same file.
     * Returns the path, or null if any step fails.
     */
    private String save(String newPath) {
        try {
            // Loads the image through PictureUtil before the file is opened for writing, because
            // opening the FileOutputStream empties the file at the same path.
            Bitmap bitmap = PictureUtil.getSmallBitmap(newPath);
            // try-with-resources closes the stream on the early return too. Any exception,
            // including one from a null bitmap, falls to the catch and returns null.
            try (FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                //将位图信息压缩到指定的文件输出流中:
                // 参一:图片的格式 参二:图片的质量 0-100 参三:文件的输出流
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos)) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return newPath;
    }

    private PermissionsManager mPermissionsManager;

    /**
     * Sets up the gallery picker and binds the head-image click. A click asks for the camera
     * permission, and a granted or ignored request opens the picker.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                //压缩
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first returned photo is used. It is recompressed in place and then
                // uploaded; if recompression fails, a message is shown and nothing is uploaded.
                String newPath = save(photoList.get(0));
                if (newPath == null) {
                    showMsg("图片处理失败");
                    return;
                }
                uploadImg(newPath);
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
        // The config is built with cropping on, the camera button shown, and a cache folder for
        // the images. setCamera reads this field when it opens the picker.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())// ImageLoader 加载框架(必填)
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .crop(true)                        // 是否裁剪 true or false
                .isShowCamera(true)                 // 是否显示相机按钮 true or false
                .filePath("/iyxcCache/image/") // 图片存放路径
                .build();
        // The permission check is started from this click, not at startup.
        aq.id(R.id.la_req_head).clicked(v -> {
            initPermissions();
        });
    }

    public GalleryConfig galleryConfig;

    private void initPermissions() {
        // authorized and ignore both open the gallery. noAuthorization instead shows a dialog
        // whose button opens the app's system settings page.
        mPermissionsManager = new PermissionsManager(this) {//上下文
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {//未授权的权限

                AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
                mAlertDialog.setTitle("提示");
                mAlertDialog.setMessage("缺少相机权限");
                mAlertDialog.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                mAlertDialog.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        // Request code 100 must match the case in onRequestPermissionsResult, which hands the
        // result back to this manager.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Passes the system's answer back to the same manager object, which then calls
                // authorized or noAuthorization.
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
            default:
                break;
        }
    }

    /**
     * Uploads the image file as a multipart request with type 4. On success it stores two paths
     * from the first returned entry: the download URL for display, and the storage path that save
     * sends as coverImage.
     */
    public void uploadImg(String newPath) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(newPath));
        map.put("type", 4);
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
                        List<MyFileInfo> list = (List<MyFileInfo>) result.getData();
                        // Only index 0 is read. The head image is reloaded from the new URL with
                        // the same placeholder that buildView uses.
                        info.ossUrl = list.get(0).fileDownloadPath;
                        info.coverImage = list.get(0).fileStoragePath;
                        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_cbo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, cb);
    }

    /**
     * Marks the tree from the confirmed selection and binds it to the popup list. It needs
     * exListView from buildPopup.
     */
    private void initData() {
        // Marks a third-level item when its id matches a confirmed entry. A second-level item is
        // checked only if all its children match; for example, 2 matches out of 3 leaves it
        // unchecked. A second-level item with no children stays unchecked. A first-level item
        // is checked only when all its second-level items are.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(_first -> {
                _first.getChildren().forEach(_second -> {
                    _second.isChoose = !_second.getChildren().isEmpty() && _second.getChildren().stream().filter(_third -> {
                        List<ChildrenInfo> list1 = resultOKList.stream().filter(_r -> _r.id.equals(_third.id)).collect(Collectors.toList());
                        return list1.size() > 0;
                    }).peek(_third -> _third.isChoose = true).collect(Collectors.toList()).size() == _second.getChildren().size();
                    _second.isFirst = true;
                });
                _first.isChoose = _first.getChildren().stream().filter(_second -> _second.isChoose).collect(Collectors.toList()).size() == _first.getChildren().size();
            });
            // The working selection starts as a copy of the confirmed list.
            resultList = new ArrayList<>(resultOKList);
        }
        // A new adapter is created on each call, with this activity as the listener for the three
        // click callbacks below.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        if (resultOKList.isEmpty()) {
            // With nothing confirmed, the first group is opened. This assumes serviceTypeList has
            // at least one group.
            exListView.expandGroup(0);
        } else {
            // Opens every group that has a chosen second-level or third-level item. The flag is
            // reset after each opened group so that the next group is judged on its own items.
            AtomicBoolean ab = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                ChildrenInfo f = serviceTypeList.get(i);
                f.getChildren().forEach(sub -> {
                    if (sub.isChoose) {
                        ab.set(true);
                    }
                    sub.getChildren().forEach(sub2 -> {
                        if (sub2.isChoose) {
                            ab.set(true);
                        }
                    });
                });
                if (ab.get()) {
                    exListView.expandGroup(i);
                    ab.set(false);
                }
            }
        }
    }

    @Override
    public void parentCallBack(int groupPos) {
        // Toggles a whole first-level group. A checked group clears itself and every item below
        // it; an unchecked group selects everything. resultList gains or loses third-level items
        // only.
        ChildrenInfo parent = serviceTypeList.get(groupPos);
        List<ChildrenInfo> secondList = parent.getChildren();
        if (parent.isChoose) {
            parent.isChoose = false;
            for (ChildrenInfo second : secondList) {
                if (second.isChoose) {
                    second.isChoose = false;
                }
                List<ChildrenInfo> childList = second.getChildren();
                for (ChildrenInfo child : childList) {
                    if (child.isChoose) {
                        child.isChoose = false;
                        resultList.remove(child);
                    }
                }
            }
        } else {
            parent.isChoose = true;
            for (ChildrenInfo second : secondList) {
                // Only items not yet chosen are added, so resultList gets no duplicates when part
                // of the group was already selected.
                if (!second.isChoose) {
                    second.isChoose = true;
                }
                List<ChildrenInfo> childList = second.getChildren();
                for (ChildrenInfo child : childList) {
                    if (!child.isChoose) {
                        child.isChoose = true;
                        resultList.add(child);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPos, int childPos) {
        ChildrenInfo parent = serviceTypeList.get(groupPos);
        List<ChildrenInfo> secondList = parent.getChildren();
        ChildrenInfo second = secondList.get(childPos);
        List<ChildrenInfo> childList = second.getChildren();
        if (second.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
            }
            second.isChoose = false;
            for (ChildrenInfo child : childList) {
                if (child.isChoose) {
                    child.isChoose = false;
                    resultList.remove(child);
                }
            }
        } else {
            second.isChoose = true;
            for (ChildrenInfo child : childList) {
                if (!child.isChoose) {
                    child.isChoose = true;
                    resultList.add(child);
                }
            }
            List<ChildrenInfo> clist = secondList.stream().filter(_data -> _data.isChoose).collect(Collectors.toList());
            if (clist.size() == secondList.size()) {
                parent.isChoose = true;
            }
        }
        // isFirst is set on this item whether it was checked or unchecked, as initData does for
        // every second-level item.
        second.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPos, int childPos, int grandChildPos) {
        ChildrenInfo parent = serviceTypeList.get(groupPos);
        List<ChildrenInfo> secondList = parent.getChildren();
        ChildrenInfo second = secondList.get(childPos);
        List<ChildrenInfo> childList = second.getChildren();
        ChildrenInfo child = childList.get(grandChildPos);
        if (child.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
                // The list is refreshed here only when the parent flag changes. Other changes in
                // this method do not call notifyDataSetChanged.
                adapter.notifyDataSetChanged();
            }
            if (second.isChoose) {
                second.isChoose = false;
            }
            child.isChoose = false;
            resultList.remove(child);
        } else {
            child.isChoose = true;
            resultList.add(child);
            List<ChildrenInfo> hlist = childList.stream().filter(_data -> _data.isChoose).collect(Collectors.toList());
            // For example, a second-level item with three children, two of them chosen, becomes
            // checked once the third is picked. Its parent follows if all sibling items are then
            // checked.
            if (hlist.size() == childList.size()) {
                second.isChoose = true;
                List<ChildrenInfo> flist = secondList.stream().filter(_data -> _data.isChoose).collect(Collectors.toList());
                if (flist.size() == secondList.size()) {
                    parent.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
