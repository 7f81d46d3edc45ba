/*
 * Edits the first step of a shop profile: it loads the shop's detail from the server, shows its
 * avatar, name, area and tax and enterprise types, and lets the user change them before submitting
 * and moving to a second step. init reads syncStatus from the intent and calls getData, whose
 * callback stores the response in info and fills the screen through buildView. The picker handlers
 * and the avatar upload then write straight into info and its certificationOneVO, which save later
 * reads to build the request. Avatar selection runs in order through initPermissions, setCamera,
 * the gallery callback, the in-place compression in save(String) and uploadImg. The area tree is
 * cached on MyApplication so it is fetched at most once while that cache stays filled.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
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
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopRequire1Activity extends BaseActivity implements View.OnClickListener {
    public GalleryConfig galleryConfig;
    private PermissionsManager mPermissionsManager;
    private ShopDetailOneInfo info;
    /**
     * Read from the intent extra "int", sent as "status" when loading the detail, and passed on
     * unchanged to whichever second-step activity save opens.
     */
    private int syncStatus = 0;

    /**
     * These three lists start empty and are filled on first use from MyApplication, then reused by
     * later picker opens.
     */
    private List<VTInfo> taxesTypeList = new ArrayList<>();
    private List<VTInfo> enterpriseTypeList = new ArrayList<>();
    private List<AreaInfo> areaInfoList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_require1);

        setTitleValue("编辑名片");

        // The cast unboxes the extra, so it must be present as an Integer; a missing extra would
        // throw NullPointerException here.
        syncStatus = (Integer) getIntentFrom("int");
        // The request is asynchronous, so info stays null until its callback succeeds; the next
        // button checks for that before touching info.
        getData();

        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.tv_req_qy).clicked(this);
        aq.id(R.id.tv_req_area).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding the gallery config and the avatar click handler on every resume keeps them
        // current after returning from the gallery or the settings screen.
        initGallery();
    }

    /**
     * Called only from the getData callback, so info and info.certificationOneVO are expected to
     * be non-null here.
     */
    private void buildView() {
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_mah);

        aq.id(R.id.et_req_name).text(info.shopName);

        // The area label is set only when both province and city names are non-empty; otherwise
        // the layout's own text stays.
        if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) &&
                StringUtils.isNotEmpty(info.certificationOneVO.cityName)) {
            aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
        }

        // When no tax type is stored yet, both types default to value 1 with their labels, so save
        // never unboxes a null taxesType in its "< 3" test.
        if (info.certificationOneVO.taxesType == null) {
            info.certificationOneVO.taxesType = 1;
            info.certificationOneVO.taxesTypeName = "小规模纳税人";

            info.certificationOneVO.enterpriseType = 1;
            info.certificationOneVO.enterpriseTypeName = "个人独资企业";
        }
        aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);

        buildEnterprise();
    }

    private void buildEnterprise() {
        // Tax type 3 hides the enterprise-type row and its divider and relabels the area field;
        // any other value shows them again. This runs on load and after each tax-type pick.
        if (info.certificationOneVO.taxesType == 3) {
            aq.id(R.id.la_req_qy).visibility(View.GONE);
            aq.id(R.id.la_req_qy_line).visibility(View.GONE);

            aq.id(R.id.tv_req_area_t).text("户口所在地");
        } else {
            aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
            aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);

            aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);

            aq.id(R.id.tv_req_area_t).text("注册地区");
        }
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: detail loaded, name non-empty, province and city chosen, avatar
        // uploaded; the first failure shows a message and stops before save.
        if (view.getId() == R.id.btn_next) {
            if (info == null) {
                showMsg(getString(R.string.msg_http));
                return;
            }
            String name = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(name)) {
                showMsg("名称不能为空");
                return;
            }
            // The typed name is stored in info before the later checks, so it is kept even if one
            // of them fails.
            info.shopName = name;

            if (info.certificationOneVO.provinceId == null || info.certificationOneVO.cityId == null) {
                showMsg("请选择户口所在地");
                return;
            }

            if (StringUtils.isEmpty(info.coverImage)) {
                showMsg("请上传头像");
                return;
            }

            save();
        } else if (view.getId() == R.id.tv_req_type) {
            // The list reference is taken from the application-wide enums only while the local
            // list is empty.
            if (taxesTypeList.isEmpty()) {
                taxesTypeList = MyApplication.getInstance().enumsInfo.taxesType;
            }
            buildEnums("taxesType", taxesTypeList);
        } else if (view.getId() == R.id.tv_req_qy) {
            if (enterpriseTypeList.isEmpty()) {
                enterpriseTypeList = MyApplication.getInstance().enumsInfo.enterpriseType;
            }
            buildEnums("enterpriseType", enterpriseTypeList);
        } else if (view.getId() == R.id.tv_req_area) {
            getArea();
        }
    }

    private void buildArea() {
        // one holds province names and two holds, per province, its city names, both in
        // areaInfoList order, so picker positions index straight back into it: options1 = 2 and
        // options2 = 0 select the third province and its first city.
        List<String> one = areaInfoList.stream().map(info -> info.name).collect(Collectors.toList());
        List<List<String>> two = areaInfoList.stream().map(info -> info.getChildren().stream().map(info1 -> info1.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker<String> startPicker = new SingleOptionsPicker<>(this, 0, 0, one, two, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            info.certificationOneVO.provinceId = areaInfoList.get(options1).id;
            info.certificationOneVO.provinceName = areaInfoList.get(options1).name;
            info.certificationOneVO.cityId = areaInfoList.get(options1).getChildren().get(options2).id;
            info.certificationOneVO.cityName = areaInfoList.get(options1).getChildren().get(options2).name;
            aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).getChildren().get(options2).name);
        });
        startPicker.show();
    }

    private void getArea() {
        // Uses the cached tree when it exists and is non-empty; otherwise getAreaTree fetches it
        // and opens the picker from its callback.
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = MyApplication.getInstance().areaInfoList;
            buildArea();
        }
    }

    /**
     * type picks which certification field the chosen entry updates; data is built in list order,
     * so options1 indexes both.
     */
    private void buildEnums(final String type, List<VTInfo> list) {
        List<String> data = list.stream().map(info -> info.title).collect(Collectors.toList());
        SingleOptionsPicker<String> startPicker = new SingleOptionsPicker<>(this, 0, data, (options1, options2, options3, v) -> {
            if ("taxesType".equals(type)) {
                // Choosing a tax type leaves enterpriseType as it was; buildEnterprise only
                // changes whether that row is shown.
                info.certificationOneVO.taxesType = list.get(options1).val;
                aq.id(R.id.tv_req_type).text(list.get(options1).title);

                buildEnterprise();
            } else if ("enterpriseType".equals(type)) {
                info.certificationOneVO.enterpriseType = list.get(options1).val;
                aq.id(R.id.tv_req_qy).text(list.get(options1).title);
            }
        });
        startPicker.show();
    }

    /**
     * Sends an empty parameter map; on success the tree is stored both in the application cache
     * and in this activity before the picker opens.
     */
    private void getAreaTree() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();

                if (object != null) {
                    BaseJSonResult<List<AreaInfo>> data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(object));
                    // An unparseable response ends the callback silently, after the progress
                    // dialog has already been dismissed.
                    if (null == data) {
                        return;
                    }

                    // Success needs both the SUCCESS result code and the succeed flag; anything
                    // else shows the server's message.
                    if (ResultCode.SUCCESS.equals(data.getResult())
                            && data.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = data.getData();
                        areaInfoList = MyApplication.getInstance().areaInfoList;

                        buildArea();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, cb);
    }

    private void getData() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        // The status from the intent and a fixed type of 1 select which detail the server returns.
        params.put("status", syncStatus);
        params.put("type", 1);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();

                if (object != null) {
                    BaseJSonResult<ShopDetailOneInfo> data = ECJSon2BeanUtils.toJSonDataResult(
                            ShopDetailOneInfo.class, StringUtils.toString(object));
                    if (null == data) {
                        return;
                    }

                    // Success here is judged by the result code alone, and buildView runs only on
                    // that path.
                    if (ResultCode.SUCCESS.equals(data.getResult())) {
                        info = data.getData();
                        buildView();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, cb);
    }

    /**
     * Sends the cover image storage path, the shop name and a certificationOneVO object built from
     * the current info.
     */
    private void save() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("coverImage", info.coverImage);
        params.put("shopName", info.shopName);

        CertificationOneVOParams c = new CertificationOneVOParams();
        c.cityId = info.certificationOneVO.cityId;
        c.cityName = info.certificationOneVO.cityName;
        c.provinceId = info.certificationOneVO.provinceId;
        c.provinceName = info.certificationOneVO.provinceName;
        c.taxesType = info.certificationOneVO.taxesType;
        // The enterprise type is sent only for tax types below 3, matching the hidden row for type
        // 3; e.g. taxesType 3 leaves c.enterpriseType unset, and Gson leaves null fields out of
        // its JSON by default.
        if (c.taxesType < 3) {
            c.enterpriseType = info.certificationOneVO.enterpriseType;
        }

        Gson g = new Gson();
        // Round-tripping through Gson turns the params object into a JsonObject, so
        // certificationOneVO goes into the map as a nested JSON object rather than as the Java
        // instance.
        params.put("certificationOneVO", g.fromJson(g.toJson(c), JsonObject.class));

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();

                if (object != null) {
                    BaseJSonResult<Void> data = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(object));
                    if (null == data) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(data.getResult())
                            && data.getSucceed()) {
                        // Tax types above 2 go to ShopRequire2RActivity and all others to
                        // ShopRequire2QActivity, both receiving syncStatus; e.g. 3 opens the R
                        // screen, 1 opens the Q screen.
                        if (info.certificationOneVO.taxesType > 2) {
                            IntentManager.getInstance().setIntentTo(mContext, ShopRequire2RActivity.class, syncStatus);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, ShopRequire2QActivity.class, syncStatus);
                        }
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_one, params, cb);
    }

    /**
     * The picked file is replaced with a JPEG at quality 40 of the reduced bitmap, written first to
     * a temporary file, so a failure leaves it as it was. The input path is returned in every case.
     */
    private String save(String path) {
        // The temporary file sits next to the original, so the rename below stays within one
        // directory.
        File tmp = new File(path + ".tmp");
        try {
            // 对原图压缩
            Bitmap bit = PictureUtil.getSmallBitmap(path);
            if (bit == null) {
                return path;
            }
            boolean ok;
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                ok = bit.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            }
            if (ok) {
                // After a successful rename tmp no longer exists and the delete below does
                // nothing; if compression or the rename fails, the delete removes the leftover
                // temporary file.
                tmp.renameTo(new File(path));
            }
        } catch (Exception ex) {
        }
        tmp.delete();
        return path;
    }

    /**
     * The callback reacts only to onSuccess; cancel, error and finish do nothing, so no upload
     * happens in those cases.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 4;

                // Only the first picked photo is used; it is compressed in place on the calling
                // thread and then uploaded from the same path.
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

        // Cropping and the camera entry are enabled, and picked images are stored under the given
        // cache path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())      // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)         // 监听接口（必填）
                .crop(true)                                // 是否裁剪
                .isShowCamera(true)                         // 是否显示相机
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();

        // Each tap on the avatar area starts a new permission check, which leads on to the
        // gallery.
        aq.id(R.id.la_req_head).clicked(v -> {
            initPermissions();
        });
    }

    private void initPermissions() {
        // A new manager is created per check and kept in the field, so onRequestPermissionsResult
        // can forward the system's answer to it.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                // Both an authorized result and ignore open the gallery; only noAuthorization
                // shows a dialog whose button opens the app's settings.
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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

        // Request code 100 must match the one tested in onRequestPermissionsResult, or the result
        // would never reach the manager.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 100 are forwarded; mPermissionsManager is set by
        // initPermissions before such a request is made.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String path) {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        // The file goes to the file-upload endpoint with type 4, through httpFileRequest rather
        // than the plain request used elsewhere.
        params.put("type", 4);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();

                if (object != null) {
                    BaseJSonResult<List<MyFileInfo>> data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(object));
                    if (null == data) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(data.getResult())
                            && data.getSucceed()) {
                        List<MyFileInfo> files = data.getData();
                        // The first returned file supplies two values: the download path, used
                        // only to show the avatar, and the storage path, which the next-button
                        // check requires and save sends as coverImage.
                        info.ossUrl = files.get(0).fileDownloadPath;
                        info.coverImage = files.get(0).fileStoragePath;
                        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_mah);
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, cb);
    }
}
