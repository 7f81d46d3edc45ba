/*
 * Loads the shop's step-one certification data for the status passed in the intent and fills a
 * form with the avatar, name, area, tax type and enterprise type. It then lets the user change
 * those values and submits them, moving on to one of two follow-up screens. The form state lives
 * in `info`, which stays null until the `getData` callback assigns it; the pickers, the avatar
 * upload and the submit button all read or write `info.certificationOneVO`. The avatar path runs
 * from a tap through the camera permission check to the gallery, then `save(String)` recompresses
 * the chosen file and `uploadImg` uploads it, setting `coverImage`, which submission requires.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.model.CertificationOneVOParams;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 店铺认证1
 */

public class ShopRequire1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt in every `onResume` and handed to the gallery when it opens, so it always carries
     * the current handler callback.
     */
    public GalleryConfig galleryConfig;
    /**
     * Created anew on each avatar tap; `onRequestPermissionsResult` forwards request code 100 to
     * the latest instance.
     */
    private PermissionsManager mPermissionsManager;

    /**
     * Null until the shop-detail request succeeds; every later edit is written into this object
     * before `save()` sends it.
     */
    private ShopDetailOneInfo info;
    /**
     * Read from the intent in `init`, sent as the "status" parameter of the detail request and
     * passed on to the next screen.
     */
    private int syncStatus = 0;

    /**
     * Filled lazily from the application-wide enums on the first tap of the matching picker, then
     * reused.
     */
    private List<VTInfo> taxesTypeList = new ArrayList<>();
    private List<VTInfo> enterpriseTypeList = new ArrayList<>();


    /**
     * Province list whose entries carry their cities as `children`; it is the same list object as
     * the application-level cache once loaded.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    @Override
    public void init() {
        // The layout must be set before the `aq` lookups below, which bind click handlers to its
        // views.
        setContentView(R.layout.activity_shop_require1);
        setTitleValue("编辑名片");
        // Extra stored under the key "int", unboxed to the status value.
        syncStatus = (int)getIntentFrom("int");
        // Asynchronous; the form is only filled by `buildView` when the response arrives.
        getData();
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.tv_req_qy).clicked(this);
        aq.id(R.id.tv_req_area).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar click handler and gallery config are rebound each
        // time the screen returns to the front.
        initGallery();
    }

    private void buildView(){
        // Shows the server avatar URL in a rounded image, falling back to the default head
        // drawable.
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(),info.ossUrl,R.mipmap.ic_head_mah);
        aq.id(R.id.et_req_name).text(info.shopName);

        // The area label is only overwritten when both province and city names exist; otherwise
        // the layout's own text stays.
        if(StringUtils.isNotEmpty(info.certificationOneVO.provinceName) && StringUtils.isNotEmpty(info.certificationOneVO.cityName))
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName +"/" +info.certificationOneVO.cityName);

        // A missing tax type is replaced by type 1 and enterprise type 1 with their display names,
        // so `buildEnterprise` and `save` always find non-null values to compare and send.
        if(info.certificationOneVO.taxesType==null){
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";
            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }

        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
        buildEnterprise();
    }

    private void buildEnterprise(){
        // Tax type 3 hides the enterprise row and its divider and relabels the area field; any
        // other value shows the enterprise name and the registered-area label. Picking a type with
        // `val` 3 therefore collapses the row.
        if(info.certificationOneVO.taxesType==3)
            aq.id(R.id.la_req_qy).visibility(View.GONE);
        else
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
        aq.id(R.id.la_req_qy_line).visibility(info.certificationOneVO.taxesType==3?View.GONE:View.VISIBLE);
        if(info.certificationOneVO.taxesType==3){
            aq.id(R.id.tv_req_area_t).text("户口所在地");
        }else{
            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
            aq.id(R.id.tv_req_area_t).text("注册地区");
        }
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: data loaded, name non-empty, province and city chosen, avatar
        // uploaded. The first failure shows a message and stops. The typed name is stored into
        // `info` before the later checks, so it is kept even when they fail.
        if(view.getId()==R.id.btn_next){
            if (info == null) {
                showMsg(getString(R.string.msg_http));
                return;
            }
            String name = aq.id(R.id.et_req_name).getText().toString();
            if(StringUtils.isEmpty(name)) {
                showMsg("名称不能为空");
                return;
            }
            info.shopName = name;
            if(info.certificationOneVO.provinceId==null ||info.certificationOneVO.cityId==null ){
                showMsg("请选择户口所在地");
                return;
            }
            if(StringUtils.isEmpty(info.coverImage)) {
                showMsg("请上传头像");
                return;
            }
            save();
        }else if(view.getId()==R.id.tv_req_type){
            // Uses the application's enum list only if the local list is still empty.
            if(taxesTypeList.isEmpty())
                taxesTypeList = MyApplication.getInstance().enumsInfo.taxesType;
            buildEnums("taxesType",taxesTypeList);
        }else if(view.getId()==R.id.tv_req_qy){
            if(enterpriseTypeList.isEmpty())
                enterpriseTypeList = MyApplication.getInstance().enumsInfo.enterpriseType;
            buildEnums("enterpriseType",enterpriseTypeList);
        }
        else if(view.getId()==R.id.tv_req_area){
            // Opens the area picker, fetching the tree first if it is not cached.
            getArea();
        }
    }

    private void buildArea(){
        // Builds two parallel lists: province names, and for each province the list of its city
        // names at the same index. Picker indices therefore map straight back into `areaInfoList`;
        // for example, options1 = 2 and option2 = 0 select the third province's first city.
        List<String> provinceList = areaInfoList.stream().map(AreaInfo -> AreaInfo.name).collect(Collectors.toList());
        List<List<String>> subList = areaInfoList.stream().map(currentStep -> currentStep.children.stream().map(AreaInfo -> AreaInfo.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker parkPicker = new SingleOptionsPicker(this, 0, 0, provinceList, subList, (options1, option2, options3, view) -> {
            // Stores both ids and names, since `onClick` validates on the ids and `save` sends all
            // four.
            info.certificationOneVO.provinceId = areaInfoList.get(options1).id;
            info.certificationOneVO.provinceName = areaInfoList.get(options1).name;
            info.certificationOneVO.cityId =  areaInfoList.get(options1).children.get(option2).id;
            info.certificationOneVO.cityName = areaInfoList.get(options1).children.get(option2).name;
            aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name +"/" +areaInfoList.get(options1).children.get(option2).name);
        });
        parkPicker.show();
    }
    private void getArea(){
        // Reuses the application-level cache when it holds entries, so the network is hit only
        // until a first successful load.
        if(MyApplication.getInstance().areaInfoList!=null &&!MyApplication.getInstance().areaInfoList.isEmpty()){
            areaInfoList = MyApplication.getInstance().areaInfoList;
            buildArea();
        }else{
            getAreaTree();
        }
    }
    private void buildEnums(String type,List<VTInfo> list){
        // Picker rows are the titles; the chosen index is mapped back to the same entry to read
        // its `val`.
        List<String> typeList = list.stream().map(VTInfo -> VTInfo.title).collect(Collectors.toList());
        SingleOptionsPicker parkPicker = new SingleOptionsPicker(this, 0, typeList, (options1, option2, options3, view) -> {
            // The `type` key chooses which field the selection updates. A tax-type change re-runs
            // `buildEnterprise` so the enterprise row shows or hides at once.
            if("taxesType".equals(type)){
                info.certificationOneVO.taxesType = list.get(options1).val;
                aq.id(R.id.tv_req_type).text(list.get(options1).title);
                buildEnterprise();
            }else if("enterpriseType".equals(type)){
                info.certificationOneVO.enterpriseType = list.get(options1).val;
                aq.id(R.id.tv_req_qy).text(list.get(options1).title);
            }
        });
        parkPicker.show();
    }
    /**
     * 地区tree
     */
    private void getAreaTree(){
        // The dialog is dismissed first thing in the callback, so it closes whatever the outcome.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                //请求完成
                dismissProgressDialog();
                if (null != object) {
                    // Parses the response as a collection of `AreaInfo`; an unparseable body
                    // returns silently with no message.
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    // Success needs both the SUCCESS result code and the succeed flag. The tree is
                    // then stored in the application cache so later taps open the picker without a
                    // request.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())  && baseJSonResult.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) baseJSonResult.getData();
                        areaInfoList = MyApplication.getInstance().areaInfoList;
                        buildArea();
                    } else {
                        String msg = baseJSonResult.getInfo();
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/common/area/tree", params,cb);
    }
    /**
     * 获取店铺
     */
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // Requests step-one data (type 1) for the status this screen was opened with.
        params.put("status",syncStatus);
        params.put("type", 1);
        // 创建请求回调事件
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            // 网络请求回掉方法
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // 隐藏网络加载状态
                dismissProgressDialog();
                if (null != jsonObject) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(jsonObject));
                    if (null == baseJSonResult) {
                        return;
                    }
                    // 判断返回结果
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) ) {
                        info = (ShopDetailOneInfo) baseJSonResult.getData();
                        // `buildView` runs only after `info` is assigned, which is what makes the
                        // `info` dereferences in it valid.
                        buildView();
                    } else {
                        String msg = baseJSonResult.getInfo();
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/shop/get-shop-detail", params, cb);
    }

    /**
     * Builds the request from the edited `info`, with the certification fields copied into a
     * separate params bean nested under "certificationOneVO".
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("coverImage", info.coverImage);
        params.put("shopName", info.shopName);
        CertificationOneVOParams certificationOneVOParams = new CertificationOneVOParams();
        certificationOneVOParams.cityId = info.certificationOneVO.cityId;
        certificationOneVOParams.cityName = info.certificationOneVO.cityName;
        certificationOneVOParams.provinceId = info.certificationOneVO.provinceId;
        certificationOneVOParams.provinceName = info.certificationOneVO.provinceName;
        certificationOneVOParams.taxesType = info.certificationOneVO.taxesType;
        // Enterprise type is sent only for tax types below 3. With type 3 the bean's field is left
        // unset, matching the hidden enterprise row.
        if(certificationOneVOParams.taxesType<3)
            certificationOneVOParams.enterpriseType = info.certificationOneVO.enterpriseType;
        Gson gson = new Gson();
        // The Gson round trip turns the params bean into a `JsonObject` tree, placed in the map as
        // a nested object.
        params.put("certificationOneVO", gson.fromJson(gson.toJson(certificationOneVOParams), JsonObject.class));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // 隐藏网络加载状态
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (null == baseJSonResult) {
                        return;
                    }
                    // 判断返回结果
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())  && baseJSonResult.getSucceed()) {
                        // A tax type above 2 leads to the R follow-up screen and anything else to
                        // the Q screen; `syncStatus` is forwarded either way.
                        if(info.certificationOneVO.taxesType>2)
                            IntentManager.getInstance().setIntentTo(mContext,ShopRequire2RActivity.class,syncStatus);
                        else
                            IntentManager.getInstance().setIntentTo(mContext,ShopRequire2QActivity.class,syncStatus);
                    } else {
                        String msg = baseJSonResult.getInfo();
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,"https://pairing-api.example/pairing/shop/edit-shop-one",params,cb);
    }
    /**
     * 保存图片
     */
    private String save(String path) {
        // Writing to a sibling ".tmp" file means the original is replaced only after a full
        // successful compress.
        File tmp = new File(path + ".tmp");
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                return path;
            }
            File file = new File(path);
            boolean ok;
            // The stream is closed by try-with-resources before the rename, so the temp file is
            // complete when it replaces the original.
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            }
            if (ok) {
                tmp.renameTo(file);
            }
        } catch (Exception e) {
        }
        // Removes the temp file left behind when compression failed or threw; after a successful
        // rename it no longer exists.
        tmp.delete();
        return path;
    }
    /**
     * 图库
     */
    private void initGallery() {
        // Only `onSuccess` acts; cancel, error and the lifecycle hooks do nothing.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory
                        .Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;// 图片宽高都为原来的1/4，即图片为原来的1/16
                // Only the first selected photo is used: it is recompressed in place, then
                // uploaded.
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

        // Cropping and the camera entry are enabled, and captured images go under the given cache
        // path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader()) // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)  // 监听接口
                .crop(true)                          // 允许裁剪
                .isShowCamera(true)                  // 是否显示相机
                .filePath("/iyxcCache/image/")            // 图片存放路径
                .build();

        // Each avatar tap repeats the camera permission check before the gallery opens.
        aq.id(R.id.la_req_head).clicked(v -> {
            initPermissions();
        });
    }

    private void initPermissions(){
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                // Both a granted permission and `ignore()` lead straight to the gallery.
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] permission) {
                // When the camera permission is missing, a dialog offers to open the app's
                // settings page instead of the gallery.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(getApplicationContext());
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
        // Request code 100 must match the code checked in `onRequestPermissionsResult`.
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera(){
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ShopRequire1Activity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are not forwarded to the permissions manager.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 图片上传
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", new File(path));
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (null != jsonObject) {
                    // 开始解析返回的数据
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (null == baseJSonResult) {
                        return;
                    }
                    // 判断返回结果
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())  && baseJSonResult.getSucceed()) {
                        List<MyFileInfo> list = (List<MyFileInfo>) baseJSonResult.getData();
                        // The download path is kept for display and the storage path becomes
                        // `coverImage`, which the next-button check requires and `save()` submits.
                        info.ossUrl = list.get(0).fileDownloadPath;
                        info.coverImage =list.get(0).fileStoragePath;
                        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(),info.ossUrl,R.mipmap.ic_head_mah);
                    } else {
                        String msg = baseJSonResult.getInfo();
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://pairing-api.example/pairing/common/file/upload",params,cb);
    }
}
