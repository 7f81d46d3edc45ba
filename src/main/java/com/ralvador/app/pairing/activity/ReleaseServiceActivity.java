/*
 * Edits one service listing and sends it to the server as either a draft or a published entry.
 * init wires the layout. Each picker click then either fetches its option list from the server or
 * reopens a popup from the list it already holds. Every popup keeps a working selection while open
 * and copies it into a committed "OK" list only on confirm; its dismiss listener then resets the
 * working list. buildMap checks the committed lists, packs them into apiMap, and commit posts that
 * map to the draft or publish endpoint. Service pictures pass through a camera-permission check,
 * the gallery picker, in-place compression and upload, while cover images arrive from another
 * screen through onActivityResult.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableSpecsAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.AttributeInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.bean.ViewInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 发布/编辑 服务详情页面
 */
public class ReleaseServiceActivity extends BaseActivity implements View.OnClickListener {
    private Integer serviceId;

    /**
     * Holds the five fixed picture slots built in init. buildServerImages addresses them by the
     * index of each uploaded image, so their order must match the on-screen order.
     */
    private List<ViewInfo> imgList;

    /**
     * Top-level service types, each carrying its child items. The list is either the
     * application-wide cache or the result of getServiceTypes. Until that request returns, it
     * stays the empty list it starts as.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

    /**
     * Children of the committed type, assigned when the type popup is confirmed. Because this is
     * the same list object as typeOK.children, the isChoose flags set in the items popup live on
     * those shared child objects.
     */
    private List<ChildrenInfo> serviceSecondList = new ArrayList<>(); // 服务项目List

    /**
     * Kept in fields so that button and dismiss listeners created before the window exists can
     * dismiss it later.
     */
    private PopupWindow popupSecond, typePopupWindow;
    /**
     * Working selection of service items while the items popup is open. It can hold group entries
     * as well as leaf items.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();

    /**
     * Committed service items, copied from resultList on confirm. buildMap sends only the entries
     * whose children field is null.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Type picked in the open type popup but not yet confirmed. The dismiss listener reverts it to
     * typeOK.
     */
    private ChildrenInfo type;
    /**
     * Confirmed service type. onClick and buildMap both refuse to go on while it is null.
     */
    private ChildrenInfo typeOK;

    /**
     * Copy of the application-wide area list, rebuilt on each onResume. The element objects are
     * shared with that list, so their isChoose flags drive both the summary labels and the
     * serviceArea payload.
     */
    private List<AreaInfo> areaInfoList; // 服务地区List

    /**
     * specsList holds the two-level dosage options. specsResultList is the working pick and
     * specsResultOKList the committed pick, including group entries. specsResultUpList is the
     * committed leaf subset that is shown, validated and sent.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>(); // 药品规格List
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultUpList = new ArrayList<>();

    /**
     * Two-level department options, following the same working and committed pattern as the lists
     * below. Group entries can sit in the committed list, but only leaves are sent.
     */
    private List<AreaInfo> departmentList = new ArrayList<>(); // 服务科室List
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();

    /**
     * Two-level medicine categories, handled the same way as departments by buildCategoryPopup.
     */
    private List<AreaInfo> categoryList = new ArrayList<>(); // 药品类别List
    private List<AreaInfo> categoryResultList = new ArrayList<>();
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();

    /**
     * Flat list of medicine attributes with its working and committed picks, managed by
     * buildAttributePopup.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>(); // 药品属性List
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();

    /**
     * Flat list of equipment attributes, fetched with productType 2 and managed by
     * buildAttribute2Popup.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>(); // 器械属性List
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();

    /**
     * Flat list of equipment types, fetched through getProductSpecs with productType 2 and managed
     * by buildSpecs2Popup.
     */
    private List<ProductSpecsInfo> specs2List = new ArrayList<>(); // 器械类别List
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();

    /**
     * Each field is reassigned every time its popup is rebuilt, so a field only ever points at the
     * most recent window.
     */
    private PopupWindow popupcategory, popupspecs, popupspecs2, popupAttributeInfo, popupAttribute2, popupdepartment;

    /**
     * Flags sent as 1 or 0. Both start at 1 and change only through the checkbox listeners in
     * init. buildMap reads them to decide which sections must be filled before publishing.
     */
    private int isMedicine = 1;
    private int isEquipment = 1;

    /**
     * Cover image set returned by CoverImageActivity. The url of its first element is sent as
     * coverImage, and the whole list is sent as images.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Uploaded service pictures in display order. Their count limits how many more the gallery may
     * pick and decides which slots are visible.
     */
    private List<ImagesInfo> serverProduceImages = new ArrayList<>();

    /**
     * Read from the launching intent. Whether it is null decides where commit navigates after a
     * successful save.
     */
    private String intentTag = null;

    /**
     * Recreated on every add-picture click. It is kept in a field so onRequestPermissionsResult
     * can hand the system's answer back to it.
     */
    private PermissionsManager mPermissionsManager;

    /**
     * Rebuilt on every onResume. The add-picture handler adjusts its maximum size before each use.
     */
    public GalleryConfig galleryConfig;

    /**
     * Request body built by buildMap and read by commit. A fresh map is made for each submit, so
     * keys from an earlier attempt do not carry over.
     */
    private Map<String, Object> apiMap;

    /**
     * Sets up the screen. It loads or reuses the service types, registers every click target with
     * onClick, binds the two product checkboxes and collects the picture slots.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_service_release);
        setTitleValue("服务能力编辑");

        // Service types are cached on MyApplication, so only the first opening in a process hits
        // the server. A failed request leaves the cache null, and the next opening tries again.
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }

        // A non-null value switches commit to its second navigation path after a successful save.
        intentTag = (String) getIntentFrom("string");

        // Every target here is handled by onClick. The add-picture view is bound again in
        // initGallery with its own handler.
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.img_add).clicked(this);
        aq.id(R.id.la_choose_ypyj).clicked(this);
        aq.id(R.id.la_choose_yplb).clicked(this);
        aq.id(R.id.la_choose_ypsx).clicked(this);
        aq.id(R.id.la_choose_yxgl).clicked(this);
        aq.id(R.id.la_choose_yxsx).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_image_fmt).clicked(this);
        // Unticking hides the medicine section and sets the flag to 0, so publishing no longer
        // demands its lists. It does not clear committed picks, so those are still sent by
        // buildMap if they are non-empty.
        aq.id(R.id.cb_ypfw).getCheckBox().setOnCheckedChangeListener((cb, isChecked) -> {
            if (isChecked) {
                isMedicine = 1;
                aq.id(R.id.la_release_yp).visibility(View.VISIBLE);
            } else {
                isMedicine = 0;
                aq.id(R.id.la_release_yp).visibility(View.GONE);
            }
        });
        // Same switch for the equipment section and the isEquipment flag.
        aq.id(R.id.cb_yxfw).getCheckBox().setOnCheckedChangeListener((cb, isChecked) -> {
            if (isChecked) {
                isEquipment = 1;
                aq.id(R.id.la_release_yx).visibility(View.VISIBLE);
            } else {
                isEquipment = 0;
                aq.id(R.id.la_release_yx).visibility(View.GONE);
            }
        });

        // Slot order must stay as listed, because buildServerImages shows picture i in slot i and
        // there are exactly five slots.
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));

        // The cover image uses the layout parameters shared on MyApplication.
        aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
    }

    /**
     * 获取服务类型列表
     */
    private void getServiceTypes() {
        // All fetchers here follow one shape. The progress dialog opens first and is dismissed at
        // the very start of the callback, so every outcome closes it. A null body shows the
        // network message, a result that cannot be parsed returns silently, and a server failure
        // shows its info text.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ChildrenInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ChildrenInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The parsed collection is stored app-wide before it is copied to the
                        // field, so later openings of this screen skip the request.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", map, cb);
    }

    /**
     * 获取科室列表
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<AreaInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // On success the popup opens at once, so the first click both loads the
                        // departments and shows them.
                        departmentList = (List<AreaInfo>) result.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/hospital/department", map, cb);
    }

    /**
     * 获取产品规格列表
     */
    private void getProductSpecs(int productType) {
        // productType 1 fills specsList and opens the two-level dosage popup. Any other value
        // fills specs2List and opens the flat equipment-type popup. Example: the equipment
        // management click calls this with 2, so the result lands in specs2List.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // The same productType value is sent to the server to choose which option set comes back.
        map.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ProductSpecsInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ProductSpecsInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            specsList = (List<ProductSpecsInfo>) result.getData();
                            buildProductSpecsPopup();
                        } else {
                            specs2List = (List<ProductSpecsInfo>) result.getData();
                            buildSpecs2Popup();
                        }

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-specs", map, cb);
    }

    /**
     * 获取药品类别列表
     */
    private void getCategory() {
        // Loads the two-level medicine categories and opens their popup once they arrive.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<AreaInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        categoryList = (List<AreaInfo>) result.getData();
                        buildCategoryPopup();
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/medicine-category", map, cb);
    }

    /**
     * 获取属性列表
     */
    private void getAttribute(int productType) {
        // Same split as getProductSpecs: 1 fills attributeList for the medicine attribute popup,
        // and any other value fills attribute2List for the equipment attribute popup.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<AttributeInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AttributeInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            attributeList = (List<AttributeInfo>) result.getData();
                            buildAttributePopup();
                        } else {
                            attribute2List = (List<AttributeInfo>) result.getData();
                            buildAttribute2Popup();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-attribute", map, cb);
    }

    /**
     * Each picker reopens its popup from the held list when that list is non-empty, and fetches it
     * first otherwise. A server answer with no rows leaves the list empty, so every later click
     * fetches again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_choose_fwlb) {
            buildTypePopup();
        } else if (v.getId() == R.id.la_choose_fwxm) {
            // The items popup is built from typeOK's children, so a type must be confirmed first.
            if (typeOK == null) {
                showMsg("请先选择服务类别");
                return;
            }
            buildExpandablePopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // areaInfoList goes to ChooseCityActivity. onResume rebuilds the copy and the summary
            // labels when this screen comes back.
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.la_choose_sjks) {
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypyj) {
            if (specsList.isEmpty()) {
                getProductSpecs(1);
            } else {
                buildProductSpecsPopup();
            }
        } else if (v.getId() == R.id.la_choose_yplb) {
            if (categoryList.isEmpty()) {
                getCategory();
            } else {
                buildCategoryPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypsx) {
            if (attributeList.isEmpty()) {
                getAttribute(1);
            } else {
                buildAttributePopup();
            }
        } else if (v.getId() == R.id.la_choose_yxgl) {
            if (specs2List.isEmpty()) {
                getProductSpecs(2);
            } else {
                buildSpecs2Popup();
            }
        } else if (v.getId() == R.id.la_choose_yxsx) {
            if (attribute2List.isEmpty()) {
                getAttribute(2);
            } else {
                buildAttribute2Popup();
            }
        } else if (v.getId() == R.id.btn_save) {
            // Operator 1 saves a draft and 2 publishes. buildMap applies the stricter checks only
            // for 2, and commit picks the endpoint by testing operator > 1.
            buildMap(1);
        } else if (v.getId() == R.id.btn_release) {
            buildMap(2);
        } else if (v.getId() == R.id.la_image_fmt) {
            // Request code 101 is matched in onActivityResult to receive the edited cover image
            // list.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageActivity.class, images, 101);
        }
    }

    /**
     * Receives the edited cover list under request 101, and the result of the success screen
     * started by commit under request 102.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) { // intent 放回的数据
                case 101:
                    if (data != null) {
                        // The returned list replaces the old one entirely. An empty list clears
                        // the cover view, and otherwise the first image's ossUrl is loaded into it
                        // before the count label is refreshed.
                        images = (List<ImagesInfo>) data.getSerializableExtra("images");
                        if (images.isEmpty()) {
                            aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
                        } else {
                            ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
                        }
                        buildImages();
                    }
                    break;
                // Request 102 comes from the success screen that commit starts when intentTag is
                // set. An OK result opens the server list with the "0" extra.
                case 102:
                    IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
                    break;
            }
        }
    }

    /**
     * 构建提交数据（保存/发布）
     */
    private void buildMap(int operator) {
        // Checks run in a fixed order, and the first failure shows its message and returns without
        // sending anything. A draft needs only a type and at least one item. Example: publishing
        // with medicine ticked but no dosage form stops at the dosage message, even if categories
        // are also empty.
        if (typeOK == null || typeOK.id == null) {
            showMsg("请选择服务类别");
            return;
        }
        if (resultOKList.isEmpty()) {
            showMsg("请选择服务项目");
            return;
        }
        // The checks below apply only when publishing.
        if (operator == 2) {
            if (departmentResultOKList.isEmpty()) {
                showMsg("请选择服务科室");
                return;
            }
            if (isMedicine == 0 && isEquipment == 0) {
                showMsg("请勾选服务涉及产品");
                return;
            }
            if (isMedicine == 1) {
                // The leaf-only list is tested here, not specsResultOKList, because that is the
                // list that gets sent.
                if (specsResultUpList.isEmpty()) {
                    showMsg("请选择涉及药品剂型");
                    return;
                }
                if (categoryResultOKList.isEmpty()) {
                    showMsg("请选择涉及药品类别");
                    return;
                }
                if (attributeResultOKList.isEmpty()) {
                    showMsg("请选择涉及药品属性");
                    return;
                }
            }
            if (isEquipment == 1) {
                if (specs2ResultOKList.isEmpty()) {
                    showMsg("请选择涉及医械管理类别");
                    return;
                }
                if (attribute2ResultOKList.isEmpty()) {
                    showMsg("请选择涉及医械属性");
                    return;
                }
            }
        }

        // The dialog opened here is closed by commit's callback.
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("serviceCategory", typeOK.id); // 服务大类

        // Only leaf items are sent. Group entries carry a children list and are dropped, and so is
        // a group whose children list is empty but not null. Example: group A with both children
        // a1 and a2 ticked commits [a1, a2, A] and sends [a1, a2].
        List<ChildrenInfo> serviceItems = resultOKList.stream().filter(info -> info.children == null).collect(Collectors.toList());
        apiMap.put("serviceItem", serviceItems); // 服务项目

        // Rebuilds the area tree from the isChoose flags. A top-level area is kept when any child
        // is chosen, and then only chosen children are kept, along with their chosen third-level
        // entries when that list exists. The top-level area's own flag is not read.
        List<KVInfo> serviceAreas = areaInfoList.stream().filter(info -> info.children.stream().anyMatch(info1 -> info1.isChoose)).map(info -> {
            KVInfo kinfo = new KVInfo(info.id, info.name);
            kinfo.child = info.children.stream().filter(info1 -> info1.isChoose).map(info1 -> {
                KVInfo kinfo1 = new KVInfo(info1.id, info1.name);
                if (info1.children != null) {
                    kinfo1.child = info1.children.stream().filter(info2 -> info2.isChoose).map(info2 -> new KVInfo(info2.id, info2.name)).collect(Collectors.toList());
                }
                return kinfo1;
            }).collect(Collectors.toList());
            return kinfo;
        }).collect(Collectors.toList());

        // With no area picked, the payload carries a single entry with id 0 and the name given
        // here, the same text onResume shows when the count is zero.
        if (serviceAreas.isEmpty()) { // 默认全国
            KVInfo kv = new KVInfo(0, "全国");
            List<KVInfo> list = new ArrayList<>();
            list.add(kv);
            apiMap.put("serviceArea", list);
        } else {
            apiMap.put("serviceArea", serviceAreas);
        }
        // An empty department pick leaves the key out. Otherwise only leaf departments are sent,
        // as id and name pairs.
        if (departmentResultOKList.isEmpty()) { // 服务科室

        } else {
            List<KVInfo> productDepartments = departmentResultOKList.stream().filter(info -> info.children == null)
                    .map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("productDepartment", productDepartments);
        }

        // The description is sent only when StringUtils.isNotEmpty accepts it.
        String serviceDesc = aq.id(R.id.et_service_fwjs).getText().toString(); // 服务介绍
        if (StringUtils.isNotEmpty(serviceDesc)) {
            apiMap.put("serviceDesc", serviceDesc); // 服务介绍
        }
        // Both flags are sent on every submit, drafts included.
        apiMap.put("isMedicine", isMedicine); // 是否涉及药品
        apiMap.put("isEquipment", isEquipment); // 是否涉及医械
        // Each product list below is sent whenever its committed pick is non-empty, whatever the
        // state of the matching checkbox.
        if (specsResultUpList.isEmpty()) { // 药品剂型

        } else {
            List<KVInfo> medicineForms = specsResultUpList.stream().map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("medicineForm", medicineForms);
        }
        if (categoryResultOKList.isEmpty()) { // 药品类别

        } else {
            List<KVInfo> medicineCategories = categoryResultOKList.stream().filter(info -> info.children == null)
                    .map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("medicineCategory", medicineCategories);
        }
        if (attributeResultOKList.isEmpty()) { // 药品属性

        } else {
            List<KVInfo> medicineAttributes = attributeResultOKList.stream().map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("medicineAttribute", medicineAttributes);
        }
        if (specs2ResultOKList.isEmpty()) { // 器械类别

        } else {
            List<KVInfo> equipmentTypes = specs2ResultOKList.stream().map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("equipmentType", equipmentTypes);
        }
        if (attribute2ResultOKList.isEmpty()) { // 医械属性

        } else {
            List<KVInfo> equipmentAttributes = attribute2ResultOKList.stream().map(info -> new KVInfo(info.id, info.name)).collect(Collectors.toList());
            apiMap.put("equipmentAttribute", equipmentAttributes);
        }
        // The cover uses the url field, the storage path, while the screen displays ossUrl.
        if (images.isEmpty()) { // 封面图

        } else {
            apiMap.put("coverImage", images.get(0).url); // 封面图
            apiMap.put("images", images); // 图集
        }
        // The key is sent spelled exactly as written.
        if (serverProduceImages.isEmpty()) { // 服务图片

        } else {
            apiMap.put("serverProduceimages", serverProduceImages); // 服务图片
        }
        commit(operator);
    }

    /**
     * 提交（保存草稿/发布）
     */
    private void commit(int operator) {
        // Operator values above 1 go to the publish endpoint, and everything else goes to the
        // draft endpoint.
        String url;
        if (operator > 1) {
            url = "https://api.example/pairing/server/create-server";
        } else {
            url = "https://api.example/pairing/server/create-server-draft";
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // No data is expected back. Only the result code, the succeed flag and the
                    // info text are read.
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Without intentTag, publishing opens the success screen with 1 and a
                        // draft shows a toast. Either way the operator is returned to the caller
                        // as the "type" extra with RESULT_OK before finishing. With intentTag set,
                        // publishing starts the success screen with 10 for request 102, and a
                        // draft opens the server list with "4". No result is set on that path.
                        if (intentTag == null) {
                            if (operator > 1) {
                                IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class, 1);
                            } else {
                                showMsg("保存成功");
                            }
                            Intent intent = getIntent();
                            intent.putExtra("type", operator);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (operator > 1) {
                                IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class, 10, 102);
                            } else {
                                showMsg("保存成功");
                                IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "4");
                            }
                            finish();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, url, apiMap, cb);
    }

    /**
     * 构建弹框
     */
    private void buildSpecs2Popup() {
        // Flat multi-select popup for equipment types. Flags are reset, then re-ticked wherever an
        // id appears in the committed list. Matching by id rather than by object lets a freshly
        // fetched list still show the previous pick.
        specs2List.forEach(info -> info.isChoose = false);
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(info -> {
                if (specs2ResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
            });
            // The working list starts empty after each dismissal, so this append seeds it with
            // exactly the committed entries.
            specs2ResultList.addAll(specs2ResultOKList);
        }

        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        // On confirm the working list becomes the committed one, and the label shows the names
        // joined by commas. subSequence cuts the trailing comma, so picks "A" and "B" give "A,B,",
        // which is shown as "A,B".
        btn_ok.setOnClickListener(v -> {
            specs2ResultOKList = new ArrayList<>();
            specs2ResultOKList.addAll(specs2ResultList);
            specs2ResultList = new ArrayList<>();
            if (specs2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_yxgl).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (ProductSpecsInfo info : specs2ResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_yxgl).text(sb.subSequence(0, sb.length() - 1));
            }
            popupspecs2.dismiss();
        });

        // Cancel only dismisses. The dismiss listener discards the working list.
        btn_cancel.setOnClickListener(v -> popupspecs2.dismiss());

        // Each row's checkbox is drawn from the item's isChoose flag, so the flags and the working
        // list must be changed together.
        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo info) {
                viewHolder.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        // A row click flips the flag and either appends the item or rebuilds the working list
        // without any entry of that id.
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(info -> !info.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            adapter.notityAdapter(specs2List);
        });

        // The window is kept in the field because the confirm and cancel listeners above read it
        // only when they run.
        popupspecs2 = build32Popup(layout);

        // Closing by any route empties the working list and restores full background opacity.
        popupspecs2.setOnDismissListener(() -> {
            specs2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildAttributePopup() {
        // Same flat multi-select flow as buildSpecs2Popup, here for medicine attributes. It writes
        // the confirmed names to the medicine attribute label.
        attributeList.forEach(info -> info.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(info -> {
                if (attributeResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
            });
            attributeResultList.addAll(attributeResultOKList);
        }

        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        // Confirm copies the working pick into a new committed list, then clears the working list
        // and writes the comma-joined names.
        btn_ok.setOnClickListener(v -> {
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo info : attributeResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });

        btn_cancel.setOnClickListener(v -> popupAttributeInfo.dismiss());

        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<AttributeInfo> list, AttributeInfo info) {
                viewHolder.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        // The toggle works by id, so duplicate objects with the same id are removed together.
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                attributeResultList = attributeResultList.stream().filter(info -> !info.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });

        popupAttributeInfo = build32Popup(layout);

        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildAttribute2Popup() {
        // Same flat multi-select flow again, for equipment attributes and their label.
        attribute2List.forEach(info -> info.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(info -> {
                if (attribute2ResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }

        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        // Confirm copies the working pick into a new committed list and shows the names without
        // the last comma.
        btn_ok.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_yxsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo info : attribute2ResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_yxsx).text(sb.subSequence(0, sb.length() - 1));
            }
            popupAttribute2.dismiss();
        });

        btn_cancel.setOnClickListener(v -> popupAttribute2.dismiss());

        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<AttributeInfo> list, AttributeInfo info) {
                viewHolder.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        // A row click flips the item's flag and keeps the working list in step with it by id.
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(info -> !info.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            adapter.notityAdapter(attribute2List);
        });

        popupAttribute2 = build32Popup(layout);

        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildDepartmentPopup() {
        // Two-level popup for departments. Every group's children list must be non-null, because
        // it is streamed here without a check. All flags are cleared first, so ticks from an
        // earlier session do not leak in.
        departmentList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> info1.isChoose = false);
        });
        // Groups and children are re-ticked by matching ids against the committed list, since
        // group entries are committed along with leaves.
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(info -> {
                if (departmentResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info1 -> departmentResultOKList.stream().filter(info2 -> info2.id.equals(info1.id)).collect(Collectors.toList()).size() > 0)
                        .forEach(info1 -> info1.isChoose = true);
            });
            // The working list becomes a copy of the committed list, so edits in the popup do not
            // touch the committed list until confirm.
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // A new list is assigned instead of clearing the old one, so the committed list never
            // shares an object with the working list.
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AreaInfo info : departmentResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            // Dismissing runs the listener that resets the working list to a copy of the committed
            // one, so the committed copy above must be taken first.
            popupdepartment.dismiss();
        });

        // The emptied working list set here is replaced at once by the dismiss listener's copy of
        // the committed list.
        btn_cancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });

        // The adapter reads the same group objects whose flags the callbacks below change, so
        // notifyDataSetChanged is enough to redraw.
        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(departmentList);
        exlistview.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) { // 三级

            }

            // Unticking a child also unticks and removes its group if the group was ticked.
            // Ticking a child adds it, and when that makes every child ticked the group is ticked
            // and added too. Example: a group with 3 children, 2 already ticked; ticking the third
            // gives 3 == 3, so the list gains the child and the group.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) { // 二级
                AreaInfo info = departmentList.get(groupPosition);
                List<AreaInfo> children = info.children;
                AreaInfo info1 = children.get(childPosition);
                if (info1.isChoose) {
                    if (info.isChoose) {
                        info.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(info2 -> !info2.id.equals(info.id)).collect(Collectors.toList());
                    }
                    info1.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(info2 -> !info2.id.equals(info1.id)).collect(Collectors.toList());
                } else {
                    info1.isChoose = true;
                    departmentResultList.add(info1);
                    if (children.stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() == children.size()) {
                        info.isChoose = true;
                        departmentResultList.add(info);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            // Ticking a group adds it and every child not yet ticked. Unticking removes the group
            // and each ticked child by id.
            @Override
            public void parentCallBack(int groupPosition) { // 顶级
                AreaInfo info = departmentList.get(groupPosition);
                List<AreaInfo> children = info.children;
                if (info.isChoose) {
                    info.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(info1 -> !info1.id.equals(info.id)).collect(Collectors.toList());
                    for (AreaInfo info1 : children) {
                        if (info1.isChoose) {
                            info1.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(info2 -> !info2.id.equals(info1.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    info.isChoose = true;
                    departmentResultList.add(info);
                    for (AreaInfo info1 : children) {
                        if (!info1.isChoose) {
                            info1.isChoose = true;
                            departmentResultList.add(info1);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        popupdepartment = build32Popup(layout);

        popupdepartment.setOnDismissListener(() -> {
            // The working list is reset to a copy of the committed list rather than emptied. A cancel or
            // outside touch therefore leaves the last confirmed departments as the working state.
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildCategoryPopup() {
        // Same two-level flow as buildDepartmentPopup, for medicine categories. It requires
        // non-null children on every group and restores ticks by id from the committed list.
        categoryList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> info1.isChoose = false);
        });
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(info -> {
                if (categoryResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info1 -> categoryResultOKList.stream().filter(info2 -> info2.id.equals(info1.id)).collect(Collectors.toList()).size() > 0)
                        .forEach(info1 -> info1.isChoose = true);
            });
            // Seeds the working list with a copy of the committed categories when there are any.
            categoryResultList = new ArrayList<>();
            categoryResultList.addAll(categoryResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // A new list is assigned, as in the department popup, so the committed list never
            // shares an object with the working list.
            categoryResultOKList = new ArrayList<>();
            categoryResultOKList.addAll(categoryResultList);
            if (categoryResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_category).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AreaInfo info : categoryResultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_category).text(sb.subSequence(0, sb.length() - 1));
            }
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });

        // The dismiss listener replaces this empty list with a copy of the committed one.
        btn_cancel.setOnClickListener(v -> {
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });

        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(categoryList);
        exlistview.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) { // 三级

            }

            // A child click keeps the group's tick in line with its children: a group is ticked
            // only when all of its children are.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) { // 二级
                AreaInfo info = categoryList.get(groupPosition);
                List<AreaInfo> children = info.children;
                AreaInfo info1 = children.get(childPosition);
                if (info1.isChoose) {
                    if (info.isChoose) {
                        info.isChoose = false;
                        categoryResultList = categoryResultList.stream().filter(info2 -> !info2.id.equals(info.id)).collect(Collectors.toList());
                    }
                    info1.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(info2 -> !info2.id.equals(info1.id)).collect(Collectors.toList());
                } else {
                    info1.isChoose = true;
                    categoryResultList.add(info1);
                    if (children.stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() == children.size()) {
                        info.isChoose = true;
                        categoryResultList.add(info);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            // A group click ticks or unticks all of its children along with it, adding or removing
            // them by id.
            @Override
            public void parentCallBack(int groupPosition) { // 顶级
                AreaInfo info = categoryList.get(groupPosition);
                List<AreaInfo> children = info.children;
                if (info.isChoose) {
                    info.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(info1 -> !info1.id.equals(info.id)).collect(Collectors.toList());
                    for (AreaInfo info1 : children) {
                        if (info1.isChoose) {
                            info1.isChoose = false;
                            categoryResultList = categoryResultList.stream().filter(info2 -> !info2.id.equals(info1.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    info.isChoose = true;
                    categoryResultList.add(info);
                    for (AreaInfo info1 : children) {
                        if (!info1.isChoose) {
                            info1.isChoose = true;
                            categoryResultList.add(info1);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        popupcategory = build32Popup(layout);

        popupcategory.setOnDismissListener(() -> {
            // A cancelled edit falls back to the committed categories by copying that list.
            categoryResultList = new ArrayList<>(categoryResultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildProductSpecsPopup() {
        // Two-level dosage popup. It differs from the department one in that removal below uses
        // List.remove(Object), which matches by equals instead of by id, and in that confirm also
        // derives specsResultUpList.
        specsList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> info1.isChoose = false);
        });
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(info -> {
                if (specsResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList()).size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info1 -> specsResultOKList.stream().filter(info2 -> info2.id.equals(info1.id)).collect(Collectors.toList()).size() > 0)
                        .forEach(info1 -> info1.isChoose = true);
            });
            // The working list is copied from the committed list, so toggles affect only this copy
            // until confirm.
            specsResultList = new ArrayList<>();
            specsResultList.addAll(specsResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // A new list is assigned so the committed list never shares an object with
            // specsResultList.
            specsResultOKList = new ArrayList<>();
            specsResultOKList.addAll(specsResultList);
            if (specsResultOKList.isEmpty()) {
                specsResultUpList = new ArrayList<>();
                aq.id(R.id.tv_choose_specs).text("");
            } else {
                // Only leaves are kept for display, validation and payload. Example: group G with
                // both children x and y ticked commits [x, y, G], which gives the leaf list [x, y]
                // and the label "x,y".
                specsResultUpList = specsResultOKList.stream().filter(info -> info.children == null).collect(Collectors.toList());
                StringBuilder sb = new StringBuilder();
                for (ProductSpecsInfo info : specsResultUpList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_specs).text(sb.subSequence(0, sb.length() - 1));
            }
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });

        // Cancel empties the working list, and the dismiss listener then restores it from the
        // committed list.
        btn_cancel.setOnClickListener(v -> {
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });

        MyExpandableSpecsAdapter adapter = new MyExpandableSpecsAdapter(mContext);
        adapter.setData(specsList);
        exlistview.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) { // 三级

            }

            // Toggles one dosage form and ticks or unticks its group when all of its children
            // become ticked, or when one is unticked.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) { // 二级
                ProductSpecsInfo info = specsList.get(groupPosition);
                List<ProductSpecsInfo> children = info.children;
                ProductSpecsInfo info1 = children.get(childPosition);
                if (info1.isChoose) {
                    if (info.isChoose) {
                        info.isChoose = false;
                        specsResultList.remove(info);
                    }
                    info1.isChoose = false;
                    specsResultList.remove(info1);
                } else {
                    info1.isChoose = true;
                    specsResultList.add(info1);
                    if (children.stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() == children.size()) {
                        info.isChoose = true;
                        specsResultList.add(info);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            // Toggles a whole dosage group together with all of its children.
            @Override
            public void parentCallBack(int groupPosition) { // 顶级
                ProductSpecsInfo info = specsList.get(groupPosition);
                List<ProductSpecsInfo> children = info.children;
                if (info.isChoose) {
                    info.isChoose = false;
                    specsResultList.remove(info);
                    for (ProductSpecsInfo info1 : children) {
                        if (info1.isChoose) {
                            info1.isChoose = false;
                            specsResultList.remove(info1);
                        }
                    }
                } else {
                    info.isChoose = true;
                    specsResultList.add(info);
                    for (ProductSpecsInfo info1 : children) {
                        if (!info1.isChoose) {
                            info1.isChoose = true;
                            specsResultList.add(info1);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        popupspecs = build32Popup(layout);

        popupspecs.setOnDismissListener(() -> {
            // A cancelled edit falls back to the committed dosage forms by copying that list.
            specsResultList = new ArrayList<>(specsResultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * 构建弹框
     */
    private void buildTypePopup() {

        // Single-choice popup for the service type. type holds the pending choice, and typeOK
        // changes only on confirm.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        // Confirming clears the committed and working service items and their label, even when the
        // same type is picked again, because the items depend on the type. serviceSecondList then
        // points at the new type's children, or at an empty list when no type was picked.
        btn_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultList = new ArrayList<>();
            aq.id(R.id.tv_choose_fwxm).text("");
            typeOK = type;
            if (typeOK == null) {
                aq.id(R.id.tv_choose_fwlb).text("");
                serviceSecondList = new ArrayList<>();
            } else {
                aq.id(R.id.tv_choose_fwlb).text(typeOK.name);
                serviceSecondList = typeOK.children;
            }
            typePopupWindow.dismiss();
        });

        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());

        // Each row's checkbox is ticked by comparing its id with the pending type, not by reading
        // isChoose.
        BaseListAdapter adapter = new BaseListAdapter<ChildrenInfo>(mContext, serviceTypeList, R.layout.listview_item2) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<ChildrenInfo> list, ChildrenInfo info) {
                viewHolder.setText(R.id.id_text, info.name);

                StringBuilder sb = new StringBuilder();
                // The second line lists the child names, each followed by the separator, including
                // the last one. Every type must have a non-null children list.
                for (ChildrenInfo info1 : info.children) {
                    sb.append(info1.name).append("、");
                }
                viewHolder.setText(R.id.id_text_next, sb.toString());

                CheckBox cb = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                cb.setChecked(type != null && type.id.equals(info.id));
            }
        };
        exlistview.setAdapter(adapter);
        // A row click unticks every other type, ticks this one and makes it the pending choice.
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            serviceTypeList.stream().filter(info -> info.isChoose).forEach(info -> info.isChoose = false);
            serviceTypeList.get(position).isChoose = true;
            adapter.notityAdapter(serviceTypeList);
            type = serviceTypeList.get(position);
        });

        // Uses the wrap-content window from buildPopup. Its dim is undone in the dismiss listener
        // below.
        typePopupWindow = buildPopup(layout);

        // Reverting to the confirmed type discards a row click that was never confirmed.
        typePopupWindow.setOnDismissListener(() -> {
            type = typeOK;
            backgroundAlpha(1f);
        });

    }

    /**
     * 构建弹框
     */
    private void buildExpandablePopup() {
        // Two-level popup for service items. It first clears every group and child flag, since
        // these objects are shared with the type's children and keep their flags between openings.
        serviceSecondList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> info1.isChoose = false);
        });
        serviceSecondList.forEach(info -> {
            // A group is ticked only when every child's id appears in the committed list. peek
            // ticks the matching children as they pass, and collect makes it run. Example: 3 of 3
            // matched ticks the group; 2 of 3 leaves it unticked. A group with no children is
            // ticked only when it was picked itself.
            info.isChoose = info.children.isEmpty() ? resultOKList.stream().filter(info2 -> info2.id.equals(info.id)).collect(Collectors.toList()).size() > 0 : info.children.stream().filter(info1 -> resultOKList.stream().filter(info2 -> info2.id.equals(info1.id)).collect(Collectors.toList()).size() > 0)
                    .peek(info1 -> info1.isChoose = true).collect(Collectors.toList())
                    .size() == info.children.size();
        });
        // The working list is seeded only when something is committed. Otherwise it keeps whatever
        // the last dismissal or confirm left in it.
        if (!resultOKList.isEmpty()) {
            resultList = new ArrayList<>();
            resultList.addAll(resultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // A new list is assigned so the committed list never shares an object with
            // resultList.
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (ChildrenInfo info : resultOKList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(sb.subSequence(0, sb.length() - 1));
            }
            resultList = new ArrayList<>();
            popupSecond.dismiss();
        });

        // Cancel empties the working list, and the dismiss listener then restores it from the
        // committed list.
        btn_cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupSecond.dismiss();
        });

        MyExpandableListAdapter adapter = new MyExpandableListAdapter(mContext);
        adapter.setData(serviceSecondList);
        exlistview.setAdapter(adapter);
        // With nothing committed, only the first group opens.
        if (resultOKList.isEmpty()) {
            exlistview.expandGroup(0);
        } else {
            // 展开含已选项的分组
            AtomicBoolean flag = new AtomicBoolean(false);
            // Lambdas may only use effectively final locals, so the per-group flag is held in an
            // AtomicBoolean. It is reset after each expansion so every group is judged by its own
            // children.
            for (int i = 0; i < serviceSecondList.size(); i++) {
                serviceSecondList.get(i).children.forEach(info -> {
                    if (info.isChoose) {
                        flag.set(true);
                    }
                });
                if (flag.get()) {
                    exlistview.expandGroup(i);
                    flag.set(false);
                }
            }
        }
        // Only group clicks come through this listener here. Child clicks are handled by the child
        // click listener below.
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) { // 三级
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) { // 二级

            }

            @Override
            public void parentCallBack(int groupPosition) { // 顶级
                // Ticking a group adds it and all unticked children, and unticking removes the
                // group and its ticked children, using List.remove(Object).
                ChildrenInfo info = serviceSecondList.get(groupPosition);
                List<ChildrenInfo> children = info.children;
                if (info.isChoose) {
                    info.isChoose = false;
                    resultList.remove(info);
                    for (ChildrenInfo info1 : children) {
                        if (info1.isChoose) {
                            info1.isChoose = false;
                            resultList.remove(info1);
                        }
                    }
                } else {
                    info.isChoose = true;
                    resultList.add(info);
                    for (ChildrenInfo info1 : children) {
                        if (!info1.isChoose) {
                            info1.isChoose = true;
                            resultList.add(info1);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Unticking a child also drops its group. Ticking the last unticked child ticks and adds
        // the group, so the group entry is present exactly when all of its children are picked.
        exlistview.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            ChildrenInfo info = serviceSecondList.get(groupPosition);
            List<ChildrenInfo> children = info.children;
            ChildrenInfo info1 = children.get(childPosition);
            if (info1.isChoose) {
                if (info.isChoose) {
                    info.isChoose = false;
                    resultList.remove(info);
                }
                info1.isChoose = false;
                resultList.remove(info1);
            } else {
                info1.isChoose = true;
                resultList.add(info1);

                if (children.stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() == children.size()) {
                    info.isChoose = true;
                    resultList.add(info);
                }
            }

            adapter.notifyDataSetChanged();
            // Returning false reports the click as unhandled, so the list view still runs its
            // default child-click handling.
            return false;
        });

        // The window is four fifths of the window height, computed by multiplying before the
        // integer division. Example: 2000 px gives 8000 / 5 = 1600 px.
        popupSecond = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);

        popupSecond.setFocusable(true);
        popupSecond.setOutsideTouchable(true);
        // A background drawable is set along with outside-touchable so that a touch outside the
        // window can dismiss it.
        popupSecond.setBackgroundDrawable(new BitmapDrawable());
        popupSecond.setAnimationStyle(R.style.AnimBottom);
        popupSecond.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        // Dims the screen behind the popup. The dismiss listener below sets it back to 1.
        backgroundAlpha(0.5f);

        // Any close restores the working list to a copy of the committed items, and the next
        // opening rebuilds the flags from resultOKList.
        popupSecond.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Shows a full-width, wrap-content window anchored to the bottom and dims the background.
     * Callers must restore opacity in their own dismiss listener.
     */
    private PopupWindow buildPopup(View layout) {
        PopupWindow mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return mPopupWindow;
    }

    /**
     * Runs on every return to the screen. It rebuilds the gallery config and the area copy, so
     * picks made in ChooseCityActivity show up in the labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGallery();
        areaInfoList = new ArrayList<>();
        // addAll copies references only, so these area objects are the ones held by MyApplication.
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        // Counts chosen second-level areas, and chosen third-level entries found under those
        // chosen areas. Example: one top area with two chosen children, one of which has three
        // chosen children, gives an area count of 2 and a hospital count of 3.
        int areaCount = 0;
        int hospitalCount = 0;
        for (AreaInfo info : areaInfoList) {
            if (info.children != null) {
                for (AreaInfo info1 : info.children) {
                    if (info1.isChoose) {
                        areaCount++;
                        if (info1.children != null) {
                            for (AreaInfo info2 : info1.children) {
                                if (info2.isChoose) {
                                    hospitalCount++;
                                }
                            }
                        }

                    }
                }
            }
        }
        // A zero area count shows the same name that buildMap sends as its default, and a zero
        // hospital count leaves the label empty.
        aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : areaCount + "个地区");
        aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");
    }

    /**
     * Clears the shared area flags and drops every second-level area's children list, so the next
     * opening of this screen starts with nothing picked. Every top-level area must have a non-null
     * children list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(info -> {
                info.isChoose = false;
                info.children.forEach(info1 -> {
                    info1.isChoose = false;
                    info1.children = null;
                });
            });
        }

    }

    /**
     * Shows the cover image count out of a maximum of five.
     */
    private void buildImages() {
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    /**
     * The add button hides once there are five pictures, since the check is size > 4. All slots
     * are hidden, then slot i shows picture i. There must be no more than five pictures, because
     * imgList has exactly five slots.
     */
    private void buildServerImages() {
        aq.id(R.id.img_add).visibility(serverProduceImages.size() > 4 ? View.GONE : View.VISIBLE);
        imgList.forEach(info -> info.la.setVisibility(View.GONE));
        for (int i = 0; i < serverProduceImages.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, serverProduceImages.get(i).ossUrl);
            ImageView img = imgList.get(i).close;
            // The close button carries its index as a tag, so the click handler knows which
            // picture to remove.
            img.setTag(i);
            img.setOnClickListener(v1 -> {
                int position = (int) v1.getTag();
                // Removing shifts later pictures down, and the redraw re-tags every slot to match.
                // Example: with 3 pictures, closing slot 1 leaves two pictures in slots 0 and 1,
                // and slot 2 is hidden.
                serverProduceImages.remove(position);
                buildServerImages();
            });
        }
    }

    /**
     * 压缩图片并覆盖保存到原路径
     */
    private String save(String url) {
        // The picked file is overwritten with a JPEG at quality 40 of the bitmap PictureUtil
        // returns. The same path is returned on success, and null when compression fails.
        try {
            int quality = 40;
            Bitmap bitmap = PictureUtil.getSmallBitmap(url);
            // try-with-resources closes the stream on both the failure return and the normal path.
            // A null bitmap throws NullPointerException here, which the outer catch turns into
            // null.
            try (FileOutputStream fos = new FileOutputStream(new File(url))) {
                // 质量压缩
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return url;
    }

    /**
     * Builds the gallery config and the add-picture handler. Each picked path is compressed in
     * place and then uploaded.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Paths whose compression fails are skipped without a message. Each remaining
                // picture is uploaded in its own request and appended when its response arrives.
                photoList.forEach(path -> {
                    String url = save(path);
                    if (url != null) {
                        uploadImg(url);
                    }
                });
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

        // Multi-select with at most five pictures, no cropping, and a camera option. The limit is
        // lowered before each opening by the click handler below.
        galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader()) // 给组件实现的图片加载器
                .iHandlerCallBack(iHandlerCallBack) // 图片选择回调监听
                .crop(false) // 是否开启图片裁剪功能（单拍）
                .multiSelect(true, 5) // 是否开启多选(并设置多选数量)
                .isShowCamera(true) // 是否显示拍照按钮
                .filePath("/iyxcCache/image/") // 图片存放路径
                .build();

        aq.id(R.id.img_add).clicked(v -> {
            // The limit is the number of free slots. Example: with 3 pictures uploaded, at most 2
            // more can be picked.
            galleryConfig.getBuilder().maxSize(5 - serverProduceImages.size()).build();
            initPermissions();

        });
    }

    /**
     * 获取权限
     */
    private void initPermissions() {
        // A fresh manager is built for each request. Both authorized and ignore open the gallery,
        // and a denial shows a dialog whose button opens the app settings.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReleaseServiceActivity.this);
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
        // Request code 100 is matched in onRequestPermissionsResult.
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Hands the system's answer for request 100 back to the manager, which then calls one of the
     * three callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * 上传图片
     */
    public void uploadImg(String url) {
        // Uploads one compressed file with type 5. The first returned record supplies two paths:
        // the download path is stored as ossUrl for display, and the storage path as url for the
        // payload.
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(url));
        map.put("type", 5);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url1, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<MyFileInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> arrayList = (List<MyFileInfo>) result.getData();
                        ImagesInfo imagesInfo = new ImagesInfo();
                        imagesInfo.ossUrl = arrayList.get(0).fileDownloadPath;
                        imagesInfo.url = arrayList.get(0).fileStoragePath;
                        // The picture is appended only after a successful response, and the slots
                        // are then redrawn to include it.
                        serverProduceImages.add(imagesInfo);
                        buildServerImages();
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }

        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", map, cb);
    }

}
