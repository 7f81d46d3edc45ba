/*
 * Loads one existing service record, puts its saved choices back into an edit form, lets the user
 * change them through bottom popups, and posts the edited record back to the server. The flow runs
 * init, then the service-type fetch if the type list is not cached, then getData, then initView.
 * initView copies the record into the confirmed "OK" lists and their summary text views. Each
 * picker copies its confirmed list into a working list and flips isChoose flags on shared option
 * beans; only OK copies the working list back. buildMap checks the confirmed lists and fills
 * apiMap, and commit posts apiMap. The area tree lives in MyApplication and is shared with
 * ChooseCityActivity, recounted in onResume and cleared in onDestroy.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralvador.app.pairing.bean.MyServerDetail;
import com.ralvador.app.pairing.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.bean.ViewInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Fields such as aq, mContext and helpers like showProgressDialog are not declared here, so they
 * come from BaseActivity. Every network callback first dismisses the progress dialog its request
 * opened, then checks for a null body, a parse result, and a success code plus succeed flag, in
 * that order.
 */
public class EditServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Popups are kept in fields so the OK, Cancel and dismiss listeners created inside each build
     * method can dismiss the window. Each build call replaces the field with a new window.
     */
    private PopupWindow typePopupWindow, popupSecond, popupspecs, popupdepartment,
            popupcategory, popupAttributeInfo, popupspecs2, popupAttribute2;
    /**
     * type is the pending choice while the category popup is open, and typeOK is the confirmed
     * one. Dismissing that popup resets type to typeOK, so a click that is not confirmed is
     * dropped.
     */
    private ChildrenInfo type, typeOK;
    /**
     * Filled from the MyApplication cache, so it is the same list object; flags set on its entries
     * stay set for the whole app. Each entry's children are the item groups shown for that
     * category.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();//服务类别和项目
    /**
     * The groups of the confirmed category, which the two-level item picker displays; replaced
     * whenever a category is confirmed.
     */
    private List<ChildrenInfo> serviceSecondList = new ArrayList<>();//服务项目list
    /**
     * Working selection for the item picker. It holds both group entries and leaf entries, in
     * click order.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed item selection. buildMap sends only the entries whose children is null.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Stays 0 until initView has run; onResume skips the area recount while it is below 1, because
     * the shared tree has not been restored yet.
     */
    private int areaTag = 0;
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Options for the medicine-form picker, fetched with productType 1 on first open. The three
     * lists below follow the same pattern: options, working selection and confirmed selection.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();
    /**
     * Rebuilt from specsResultOKList in initView and on the form picker's OK. Both the validation
     * and the medicineForm request field read this list, not the confirmed one.
     */
    private List<ProductSpecsInfo> specsResultUpList = new ArrayList<>();//只含没有子项的剂型

    /**
     * The department lists hold a two-level tree: groups whose children are departments.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();

    private List<AreaInfo> categoryList = new ArrayList<>();
    private List<AreaInfo> categoryResultList = new ArrayList<>();
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();

    /**
     * Attribute options for medicine (productType 1); attribute2List below holds the equipment
     * ones (productType 2).
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();

    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();

    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();

    private int isMedicine = 1;//是否涉及药品（0=否、1=是）
    private int isEquipment = 1;//是否涉及械品（0=否、1=是）

    /**
     * Cover images; the first entry's url is sent as coverImage and its ossUrl is shown in the
     * cover view.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Gives each loaded cover image a sortValue in load order. It is never reset, so numbering
     * starts at 0 only on the first initView.
     */
    private int imagesIndex = 0;
    /**
     * Service-capability images shown in the five fixed slots; each upload appends one entry.
     */
    private List<ImagesInfo> serverProduceImages = new ArrayList<>();

    /**
     * Holds five slot views, in layout order, that buildServerImages fills by index.
     */
    private List<ViewInfo> imgList;

    /**
     * Rebuilt on every onResume by initGallery; its maxSize is adjusted just before each gallery
     * opening.
     */
    public GalleryConfig galleryConfig;
    private PermissionsManager mPermissionsManager;

    /**
     * Read from the launching intent under the "int" key and sent both in the detail request and
     * in the save request.
     */
    private Integer serviceId;
    private List<Integer> serviceItemIds;
    /**
     * Built by buildMap and read by commit, so commit must only run right after buildMap has
     * filled it.
     */
    private Map<String, Object> apiMap;

    /**
     * Fetches the saved record for serviceId and hands it to initView. It has to run only after
     * serviceTypeList is set, because initView looks up the saved category in that list.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("serviceId", serviceId);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MyServerDetail.class, StringUtils.toString(object));
                    // An unparsable body returns here without a message, and the progress dialog
                    // has already been dismissed.
                    if (baseJSonResult == null) return;
                    // Both the result code and the succeed flag must pass; either failing shows
                    // the server's info text instead.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MyServerDetail resultData = (MyServerDetail) baseJSonResult.getData();
                        initView(resultData);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/server/server-detail", paramsMap, callback);
    }

    /**
     * Restores every section of the form from the detail bean. It rebuilds the confirmed category
     * and items, ticks the saved areas in the shared area tree and counts them, and fills the
     * department, medicine and equipment lists together with their comma-joined labels. It also
     * restores the description, the two checkboxes and both image sets.
     */
    private void initView(MyServerDetail myServerDetail) {
        ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), myServerDetail.ossCoverImage,
                R.mipmap.img_nonews);
        // peek assigns sortValue in encounter order, so three images get 0, 1 and 2 when
        // imagesIndex starts at 0.
        images = myServerDetail.images.stream()
                .peek(x -> x.sortValue = imagesIndex++)
                .collect(Collectors.toList());
        buildImages();
        aq.id(R.id.img_release_count).text(StringUtils.format("%d/5", images == null ? 0 : images.size()));
        // Rebuilds the confirmed category from the record rather than from serviceTypeList. Only
        // the first serviceTypes entry is read: its list becomes the groups, and each group's list
        // becomes its items.
        typeOK = new ChildrenInfo();
        typeOK.id = myServerDetail.serviceCategory;
        typeOK.name = myServerDetail.serviceCategoryName;
        typeOK.children = myServerDetail.serviceTypes.get(0).list.stream()
                .map(info -> {
                    ChildrenInfo children = new ChildrenInfo();
                    children.id = info.id;
                    children.name = info.name;
                    children.children = info.list.stream()
                            .map(info2 -> {
                                ChildrenInfo children2 = new ChildrenInfo();
                                children2.id = info2.id;
                                children2.name = info2.name;
                                return children2;
                            }).collect(Collectors.toList());
                    return children;
                }).collect(Collectors.toList());
        // Seeding type means the category popup opens with the saved category already ticked.
        type = typeOK;
        // Takes the children of the matching category in the full tree. If the saved id is not in
        // serviceTypeList, get(0) on the empty result throws IndexOutOfBoundsException.
        serviceSecondList = serviceTypeList.stream().filter(x -> x.id.equals(typeOK.id)).collect(Collectors.toList()).get(0).children;
        serviceItemIds = myServerDetail.serviceItemIds;
        aq.id(R.id.tv_choose_fwlb).text(myServerDetail.serviceCategoryName);
        // Confirmed items become flat copies holding only id and name, and the summary text is the
        // server's name list joined with commas.
        resultOKList = myServerDetail.serviceItem.stream()
                .map(info -> {
                    ChildrenInfo children = new ChildrenInfo();
                    children.id = info.id;
                    children.name = info.name;
                    return children;
                })
                .collect(Collectors.toList());
        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(myServerDetail.serviceItemNames, ","));

        //地址
        areaTag++;
        // This is the shared tree, not a copy, so the flags set below are what ChooseCityActivity
        // will see.
        areaInfoList = MyApplication.getInstance().areaInfoList;
        String defaultAddress = "";
        // A first entry with id 0 is what buildMap sends when no area is ticked. In that case the
        // tree stays unticked and the labels below are not written here.
        if (myServerDetail.serviceArea.get(0).id > 0) {
            //按省、市、医院逐级恢复选中状态
            if (myServerDetail.serviceArea.get(0).child != null && !myServerDetail.serviceArea.get(0).child.isEmpty()) {
                for (AreaInfo info2 : areaInfoList) {
                    for (KVInfo info : myServerDetail.serviceArea) {
                        if (info.id.equals(info2.id)) {
                            for (int i = 0; i < info.child.size(); i++) {
                                KVInfo info3 = info.child.get(i);
                                for (int j = 0; j < info2.children.size(); j++) {
                                    AreaInfo info4 = info2.children.get(j);
                                    if (info4.id.equals(info3.id)) {
                                        info4.isChoose = true;
                                        if (info3.child != null) {
                                            // Replaces the city's children with only the saved
                                            // hospitals, so hospitals that were not saved vanish
                                            // from this city's list until onDestroy clears it.
                                            info4.children = info3.child.stream()
                                                    .map(kvInfo -> {
                                                        AreaInfo info5 = new AreaInfo();
                                                        info5.id = kvInfo.id;
                                                        info5.name = kvInfo.name;
                                                        info5.isChoose = true;
                                                        return info5;
                                                    }).collect(Collectors.toList());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without nested children, the saved entries are treated as city ids: every city
                // in any province whose id matches is ticked.
                for (AreaInfo info2 : areaInfoList) {
                    for (AreaInfo info4 : info2.children) {
                        for (KVInfo info : myServerDetail.serviceArea) {
                            if (info4.id.equals(info.id)) {
                                info4.isChoose = true;
                            }
                        }
                    }
                }
            }
            //地区
            int area = 0;
            //医院
            int hospitalCount = 0;
            // Counts ticked cities, and the ticked hospitals under ticked cities only. For
            // example, two ticked cities where one has three ticked hospitals give 2 and 3.
            for (AreaInfo info : areaInfoList) {
                if (info.children != null) {
                    for (AreaInfo info2 : info.children) {
                        if (info2.isChoose) {
                            area++;
                            if (info2.children != null) {
                                for (AreaInfo info3 : info2.children) {
                                    if (info3.isChoose) {
                                        hospitalCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // With zero ticked cities the area view shows the fixed all-region label, and the
            // hospital view is set to empty text.
            aq.id(R.id.tv_choose_area).text(area == 0 ? "全国" : (area + "个地区"));
            aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : (hospitalCount + "家医院"));
        }

        //科室
        if (myServerDetail.productDepartment != null && !myServerDetail.productDepartment.isEmpty()) {
            // Names are joined with a trailing comma that subSequence trims. For example, "A," +
            // "B," becomes "A,B". The isEmpty guard above keeps the length at least 1 before the
            // trim.
            StringBuilder departmentName = new StringBuilder();
            departmentResultOKList = myServerDetail.productDepartment.stream()
                    .map(info -> {
                        departmentName.append(info.name);
                        departmentName.append(",");
                        AreaInfo info2 = new AreaInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_department).text(departmentName.subSequence(0, departmentName.length() - 1));
        }

        //服务介绍
        aq.id(R.id.et_service_fwjs).text(myServerDetail.serviceDesc != null ? myServerDetail.serviceDesc : defaultAddress);

        // A null image list is replaced so that buildServerImages, uploads and buildMap can call
        // size, add and isEmpty on it.
        serverProduceImages = myServerDetail.serverProduceimages;
        if (serverProduceImages == null) {
            serverProduceImages = new ArrayList<>();
        }
        // imgList is filled at the end of init, and initView only runs from a network callback
        // that arrives later, so the slots exist here.
        buildServerImages();

        // If setting the box changes its state, the listener registered in init runs. That
        // listener rewrites isMedicine to 0 or 1 and shows or hides the medicine section; the same
        // holds for the equipment box below.
        isMedicine = myServerDetail.isMedicine;
        aq.id(R.id.cb_ypfw).checked(isMedicine > 0);

        isEquipment = myServerDetail.isEquipment;
        aq.id(R.id.cb_yxfw).checked(isEquipment > 0);

        //药剂形式
        if (myServerDetail.medicineForm != null && !myServerDetail.medicineForm.isEmpty()) {
            StringBuilder categoryName = new StringBuilder();
            // The medicine lists below repeat the department pattern: flat id/name copies become
            // the confirmed list, and their names joined by commas become the label.
            specsResultOKList = myServerDetail.medicineForm.stream()
                    .map(info -> {
                        categoryName.append(info.name);
                        categoryName.append(",");
                        ProductSpecsInfo info2 = new ProductSpecsInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            // Keeps only entries whose children is null; this is the list that validation and the
            // medicineForm field use.
            specsResultUpList = specsResultOKList.stream()
                    .filter(x -> x.children == null)
                    .collect(Collectors.toList());
            aq.id(R.id.tv_choose_specs).text(categoryName.subSequence(0, categoryName.length() - 1));
        }
        //药剂品类
        if (myServerDetail.medicineCategory != null && !myServerDetail.medicineCategory.isEmpty()) {
            StringBuilder categoryName = new StringBuilder();
            categoryResultOKList = myServerDetail.medicineCategory.stream()
                    .map(info -> {
                        categoryName.append(info.name);
                        categoryName.append(",");
                        AreaInfo info2 = new AreaInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_category).text(categoryName.subSequence(0, categoryName.length() - 1));
        }
        //药剂属性
        if (myServerDetail.medicineAttribute != null && !myServerDetail.medicineAttribute.isEmpty()) {
            StringBuilder categoryName = new StringBuilder();
            attributeResultOKList = myServerDetail.medicineAttribute.stream()
                    .map(info -> {
                        categoryName.append(info.name);
                        categoryName.append(",");
                        AttributeInfo info2 = new AttributeInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_ypsx).text(categoryName.subSequence(0, categoryName.length() - 1));
        }
        //械管理
        if (myServerDetail.equipmentType != null && !myServerDetail.equipmentType.isEmpty()) {
            StringBuilder categoryName = new StringBuilder();
            specs2ResultOKList = myServerDetail.equipmentType.stream()
                    .map(info -> {
                        categoryName.append(info.name);
                        categoryName.append(",");
                        ProductSpecsInfo info2 = new ProductSpecsInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_yxgl).text(categoryName.subSequence(0, categoryName.length() - 1));
        }
        //械属性
        if (myServerDetail.equipmentAttribute != null && !myServerDetail.equipmentAttribute.isEmpty()) {
            StringBuilder categoryName = new StringBuilder();
            attribute2ResultOKList = myServerDetail.equipmentAttribute.stream()
                    .map(info -> {
                        categoryName.append(info.name);
                        categoryName.append(",");
                        AttributeInfo info2 = new AttributeInfo();
                        info2.id = info.id;
                        info2.name = info.name;
                        return info2;
                    }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_yxsx).text(categoryName.subSequence(0, categoryName.length() - 1));
        }
    }

    /**
     * Sets the layout and title and reads serviceId. It then starts the load chain and wires every
     * picker row, the release button, the cover row and the two product checkboxes. Last, it
     * collects the five image slots.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_service_release);
        setTitleValue("服务能力编辑");

        // The cast assumes the launcher passed an Integer under this key.
        serviceId = (Integer) getIntentFrom("int");

        // The detail request goes out only once serviceTypeList is filled, because initView
        // depends on it.

        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            // The cached tree is reused without a network call, and getData can start at once.
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
            getData();
        }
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

        // Only the release button is shown, so from this screen buildMap is reached with type 2.
        // The save branch in onClick stays wired for btn_save.
        aq.id(R.id.btn_save).visibility(View.GONE);
        aq.id(R.id.btn_release).clicked(this);

        aq.id(R.id.la_image_fmt).clicked(this);

        // These listeners keep isMedicine and isEquipment at exactly 0 or 1. buildMap tests for ==
        // 1, so a section whose box is unchecked is skipped in validation.
        aq.id(R.id.cb_ypfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isMedicine = 1;
                aq.id(R.id.la_release_yp).visibility(View.VISIBLE);
            } else {
                isMedicine = 0;
                aq.id(R.id.la_release_yp).visibility(View.GONE);
            }
        });

        aq.id(R.id.cb_yxfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isEquipment = 1;
                aq.id(R.id.la_release_yx).visibility(View.VISIBLE);
            } else {
                isEquipment = 0;
                aq.id(R.id.la_release_yx).visibility(View.GONE);
            }
        });

        //显示界面
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));
    }

    //获取服务类别
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> paramsMap = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<ChildrenInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // The app-wide cache and this screen's field point to the same list.
                        MyApplication.getInstance().serviceTypeList = baseJSonResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/service-type", paramsMap, callback);
    }

    /**
     * One endpoint serves both product kinds. productType 1 fills specsList and opens the
     * medicine-form picker; any other value fills specs2List and opens the equipment-type picker.
     * The popup opens only after the data has arrived.
     */
    private void getProductSpecs(int productType) {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("productType", productType);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<ProductSpecsInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // The branch is chosen by the captured argument, so a reply always lands
                        // in the list of the kind that was requested.
                        if (productType == 1) {
                            specsList = baseJSonResult.getData();
                            buildProductSpecsPopup();
                        } else {
                            specs2List = baseJSonResult.getData();
                            buildSpecs2Popup();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/product-specs", paramsMap, callback);
    }

    /**
     * Loads the department tree on first use and opens its picker once the reply arrives.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> paramsMap = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<AreaInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        departmentList = baseJSonResult.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/hospital/department", paramsMap, callback);
    }

    /**
     * Loads the medicine-category tree on first use and opens its picker once the reply arrives.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String, Object> paramsMap = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<AreaInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        categoryList = baseJSonResult.getData();
                        buildCategoryPopup();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/medicine-category", paramsMap, callback);
    }

    /**
     * Like getProductSpecs: productType 1 fills and opens the medicine attribute picker, and any
     * other value fills and opens the equipment one.
     */
    private void getAttribute(int productType) {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("productType", productType);
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<AttributeInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        if (productType == 1) {
                            attributeList = baseJSonResult.getData();
                            buildAttributePopup();
                        } else {
                            attribute2List = baseJSonResult.getData();
                            buildAttribute2Popup();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/product-attribute", paramsMap, callback);
    }


    /**
     * Option lists load lazily. A picker fetches from the server only while its list is empty, and
     * otherwise rebuilds the popup from the cached list. A server reply with an empty list
     * therefore triggers a new fetch on every click.
     */
    @Override
    public void onClick(View v) {
        // initGallery later binds its own click listener to img_add in onResume.
        if (v.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_fwlb) {
            buildTypePopup();
        } else if (v.getId() == R.id.la_choose_fwxm) {
            // Items come from the confirmed category's groups, so this picker needs typeOK first.
            if (typeOK == null) {
                showMsg("请先选择服务类别");
                return;
            }
            buildExpandablePopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // Hands over the shared area tree. The choices come back through the MyApplication
            // list, which onResume recounts.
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
            // 1 selects the draft endpoint in commit, and 2 the release endpoint.
            buildMap(1);
        } else if (v.getId() == R.id.btn_release) {
            buildMap(2);
        } else if (v.getId() == R.id.la_image_fmt) {
            // Request code 100 is the one onActivityResult checks to accept the edited cover list.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageActivity.class, images, 100);
        }
    }

    /**
     * Takes the edited cover list back from CoverImageActivity. An empty list clears the cover
     * view; otherwise the first image's ossUrl is loaded into it. Then the count label is
     * refreshed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            images = (List<ImagesInfo>) data.getSerializableExtra("images");
            if (images.isEmpty()) {
                aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
            } else {
                ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
            }
            buildImages();
        }
    }

    /**
     * Checks the required selections in a fixed order and stops at the first gap with its own
     * message. It then maps the confirmed lists into apiMap, skipping empty optional parts, and
     * calls commit. For example, with medicine unchecked and equipment checked, only the two
     * equipment lists are checked.
     */
    private void buildMap(int type) {
        if (typeOK == null || typeOK.id == null) {
            showMsg("请选择服务类别");
            return;
        }
        if (resultOKList.isEmpty()) {
            showMsg("请选择服务项目");
            return;
        }
        if (departmentResultOKList.isEmpty()) {
            showMsg("请选择服务科室");
            return;
        }
        // At least one product kind must be ticked.
        if (isMedicine == 0 && isEquipment == 0) {
            showMsg("请勾选服务涉及产品");
            return;
        }
        if (isMedicine == 1) {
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

        // The dialog shown here is dismissed in commit's callback.
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("serviceId", serviceId);
        apiMap.put("serviceCategory", typeOK.id);
        //服务项目
        List<ChildrenInfo> serviceItem = resultOKList.stream()
                .filter(x -> x.children == null)
                .collect(Collectors.toList());
        apiMap.put("serviceItem", serviceItem);
        //服务地区
        List<KVInfo> serviceArea = areaInfoList.stream()
                .filter(item -> item.children.stream().anyMatch(x -> x.isChoose))
                .map(item -> {
                    KVInfo info = new KVInfo(item.id, item.name);
                    info.child = item.children.stream()
                            .filter(x -> x.isChoose)
                            .map(item2 -> {
                                KVInfo info2 = new KVInfo(item2.id, item2.name);
                                if (item2.children != null) {
                                    info2.child = item2.children.stream()
                                            .filter(x -> x.isChoose)
                                            .map(item3 -> new KVInfo(item3.id, item3.name))
                                            .collect(Collectors.toList());
                                }
                                return info2;
                            }).collect(Collectors.toList());
                    return info;
                }).collect(Collectors.toList());
        // With nothing ticked, a single entry with id 0 stands for every region. initView's id > 0
        // test reads this back as "no specific area".
        if (serviceArea.isEmpty()) {
            KVInfo info = new KVInfo(0, "全国");
            List<KVInfo> all = new ArrayList<>();
            all.add(info);
            apiMap.put("serviceArea", all);
        } else {
            apiMap.put("serviceArea", serviceArea);
        }
        //服务科室
        if (!departmentResultOKList.isEmpty()) {
            List<KVInfo> productDepartment = departmentResultOKList.stream()
                    .filter(x -> x.children == null)
                    .map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("productDepartment", productDepartment);
        }
        //服务介绍
        String serviceDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        // An empty description is left out of the request instead of being sent as "".
        if (StringUtils.isNotEmpty(serviceDesc)) {
            apiMap.put("serviceDesc", serviceDesc);
        }
        //是否是药品
        apiMap.put("isMedicine", isMedicine);
        //是否是械品
        apiMap.put("isEquipment", isEquipment);
        //药剂形式
        if (!specsResultUpList.isEmpty()) {
            List<KVInfo> medicineForm = specsResultUpList.stream()
                    .map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("medicineForm", medicineForm);
        }
        //药剂品类
        if (!categoryResultOKList.isEmpty()) {
            // Category group entries are filtered out the same way as departments.
            List<KVInfo> medicineCategory = categoryResultOKList.stream()
                    .filter(x -> x.children == null)
                    .map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("medicineCategory", medicineCategory);
        }
        //药剂属性
        if (!attributeResultOKList.isEmpty()) {
            List<KVInfo> medicineAttribute = attributeResultOKList.stream()
                    .map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("medicineAttribute", medicineAttribute);
        }
        //械管理
        if (!specs2ResultOKList.isEmpty()) {
            List<KVInfo> equipmentType = specs2ResultOKList.stream().
                    map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("equipmentType", equipmentType);
        }
        //械属性
        if (!attribute2ResultOKList.isEmpty()) {
            List<KVInfo> equipmentAttribute = attribute2ResultOKList.stream()
                    .map(info -> new KVInfo(info.id, info.name)
                    ).collect(Collectors.toList());
            apiMap.put("equipmentAttribute", equipmentAttribute);
        }

        // 封面图片
        if (!images.isEmpty()) {
            apiMap.put("coverImage", images.get(0).url);
            apiMap.put("images", images);
        }

        // 服务能力图片
        if (!serverProduceImages.isEmpty()) {
            apiMap.put("serverProduceimages", serverProduceImages);
        }
        commit(type);
    }

    /**
     * The int parameter named type hides the ChildrenInfo field named type inside this method. A
     * value above 1 posts to the release endpoint; anything else posts a draft.
     */
    private void commit(int type) {
        String API_PATH = "";
        if (type > 1) {
            API_PATH = "https://backend.example/pairing/server/create-server";
        } else {
            API_PATH = "https://backend.example/pairing/server/create-server-draft";
        }
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // The reply carries no payload, so it is parsed against Void and only its
                    // status fields are read.
                    BaseJSonResult<Void> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        if (type > 1) {
                            // The toast differs by mode, but both success paths return the same
                            // result.
                            showMsg("提交成功，我们将在1个工作日内完成审核");
                        } else {
                            showMsg("保存成功");
                        }
                        Intent intent = getIntent();
                        intent.putExtra("type", type);
                        // The caller receives the original intent plus
                        // the "type" extra to tell release from draft.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, API_PATH, apiMap, callback);
    }

    /**
     * Single-level picker for equipment types. It clears every option flag, ticks the options
     * whose id is in the confirmed list, and seeds the working list from the confirmed one. The
     * working list is empty at this point because the dismiss listener below resets it each time
     * the popup closes.
     */
    private void buildSpecs2Popup() {
        specs2List.forEach(info -> info.isChoose = false);
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(info -> {
                if (specs2ResultOKList.stream().anyMatch(x -> x.id.equals(info.id))) {
                    info.isChoose = true;
                }
            });
            specs2ResultList.addAll(specs2ResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view1.findViewById(R.id.list_view);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        // OK replaces the confirmed list with the working one. An empty result clears the label;
        // otherwise the names are joined with commas and the last comma is trimmed.
        btnOk.setOnClickListener((View v) -> {
            specs2ResultOKList = new ArrayList<>();
            specs2ResultOKList.addAll(specs2ResultList);
            specs2ResultList = new ArrayList<>();
            if (specs2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_yxgl).text("");
            } else {
                StringBuilder categoryName = new StringBuilder();
                for (ProductSpecsInfo info : specs2ResultOKList) {
                    categoryName.append(info.name);
                    categoryName.append(",");
                }
                aq.id(R.id.tv_choose_yxgl).text(categoryName.subSequence(0, categoryName.length() - 1));
            }
            popupspecs2.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupspecs2.dismiss());
        // Each row's checkbox mirrors the option's isChoose flag, which the click handler flips.
        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int line, List<ProductSpecsInfo> datas, ProductSpecsInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };

        listView.setAdapter(adapter);
        // A tap toggles the option at that position. Unticking removes every working entry with
        // its id; ticking adds the option object itself.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(x -> !x.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            adapter.notityAdapter(specs2List);
        });
        popupspecs2 = build32Popup(view1);

        // Reached after OK, after Cancel and after an outside touch alike, so the working list
        // always starts empty at the next opening.
        popupspecs2.setOnDismissListener(() -> {
            specs2ResultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Same single-level flow as the equipment-type picker, over the medicine attribute lists. An
     * option counts as confirmed when any confirmed entry shares its id.
     */
    private void buildAttributePopup() {
        attributeList.forEach(info -> info.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(info -> {
                List<AttributeInfo> list = attributeResultOKList.stream().filter(x -> x.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
            attributeResultList.addAll(attributeResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view1.findViewById(R.id.list_view);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener((View v) -> {
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder categoryName = new StringBuilder();
                for (AttributeInfo info : attributeResultOKList) {
                    categoryName.append(info.name);
                    categoryName.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(categoryName.subSequence(0, categoryName.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupAttributeInfo.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int line, List<AttributeInfo> datas, AttributeInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                attributeResultList = attributeResultList.stream().filter(x -> !x.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(view1);

        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Same single-level flow again, over the equipment attribute lists.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(info -> info.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(info -> {
                List<AttributeInfo> list = attribute2ResultOKList.stream().filter(x -> x.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view1.findViewById(R.id.list_view);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener((View v) -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_yxsx).text("");
            } else {
                StringBuilder categoryName = new StringBuilder();
                for (AttributeInfo info : attribute2ResultOKList) {
                    categoryName.append(info.name);
                    categoryName.append(",");
                }
                aq.id(R.id.tv_choose_yxsx).text(categoryName.subSequence(0, categoryName.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupAttribute2.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int line, List<AttributeInfo> datas, AttributeInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(x -> !x.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            adapter.notityAdapter(attribute2List);
        });
        popupAttribute2 = build32Popup(view1);

        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Two-level picker for departments. It clears all group and child flags and ticks the children
     * whose id is confirmed. A group is ticked when all of its children are; a group with no
     * children is ticked whenever the confirmed list is non-empty, because 0 equals 0. The
     * confirmed list is then copied into the working list.
     */
    private void buildDepartmentPopup() {
        departmentList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info2 -> info2.isChoose).forEach(info2 -> info2.isChoose = false);//先清空点击状态
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(info -> {
                List<AreaInfo> children = info.children.stream().filter(info2 -> {
                    List<AreaInfo> list = departmentResultOKList.stream().filter(x -> x.id.equals(info2.id)).collect(Collectors.toList());
                    return list.size() > 0;
                }).peek(x -> x.isChoose = true).collect(Collectors.toList());
                info.isChoose = children.size() == info.children.size();
            });
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view1.findViewById(R.id.exlistview);

        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        // The confirmed list takes both group and department entries, so the label can include
        // group names. buildMap later drops the groups.
        btnOk.setOnClickListener((View v) -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder deparentName = new StringBuilder();
                for (AreaInfo info : departmentResultOKList) {
                    deparentName.append(info.name);
                    deparentName.append(",");
                }
                aq.id(R.id.tv_choose_department).text(deparentName.subSequence(0, deparentName.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        final MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(departmentList);
        listView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
                AreaInfo children = departmentList.get(groupPosition);
                List<AreaInfo> areaInfo = children.children;
                if (children.isChoose) {
                    children.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(x -> !x.id.equals(children.id)).collect(Collectors.toList());
                    for (AreaInfo info : areaInfo) {
                        if (info.isChoose) {
                            info.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(x -> !x.id.equals(info.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    children.isChoose = true;
                    departmentResultList.add(children);
                    for (AreaInfo info : areaInfo) {
                        if (!info.isChoose) {
                            info.isChoose = true;
                            departmentResultList.add(info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo children = departmentList.get(groupPosition);
                List<AreaInfo> areaInfo = children.children;
                AreaInfo info = areaInfo.get(childPosition);
                //先判断info的状态
                if (info.isChoose) {
                    //已选中：取消自身及父项的选中，并从结果中移除
                    if (children.isChoose) {
                        children.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(x -> !x.id.equals(children.id)).collect(Collectors.toList());
                    }
                    info.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(x -> !x.id.equals(info.id)).collect(Collectors.toList());
                } else {
                    //未选中：选中并加入结果，子项全选时父项也选中
                    info.isChoose = true;
                    departmentResultList.add(info);
                    List<AreaInfo> areaInfos = areaInfo.stream().filter(info1 -> info1.isChoose).collect(Collectors.toList());
                    if (areaInfos.size() == areaInfo.size()) {
                        children.isChoose = true;
                        departmentResultList.add(children);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {
            }
        });

        popupdepartment = build32Popup(view1);

        popupdepartment.setOnDismissListener(() -> {
            // After this the working list is a separate copy of the confirmed list.
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Same two-level flow as the department picker, over the medicine category lists and the
     * category label.
     */
    private void buildCategoryPopup() {
        categoryList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info2 -> info2.isChoose).forEach(info2 -> info2.isChoose = false);//先清空点击状态
        });
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(info -> {
                List<AreaInfo> children = info.children.stream().filter(info2 -> {
                    List<AreaInfo> list = categoryResultOKList.stream().filter(x -> x.id.equals(info2.id)).collect(Collectors.toList());
                    return list.size() > 0;
                }).peek(x -> x.isChoose = true).collect(Collectors.toList());
                info.isChoose = children.size() == info.children.size();
            });
            categoryResultList = new ArrayList<>();
            categoryResultList.addAll(categoryResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view1.findViewById(R.id.exlistview);

        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener((View v) -> {
            categoryResultOKList = new ArrayList<>();
            categoryResultOKList.addAll(categoryResultList);
            if (categoryResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_category).text("");
            } else {
                StringBuilder deparentName = new StringBuilder();
                for (AreaInfo info : categoryResultOKList) {
                    deparentName.append(info.name);
                    deparentName.append(",");
                }
                aq.id(R.id.tv_choose_category).text(deparentName.subSequence(0, deparentName.length() - 1));
            }
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });
        final MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(categoryList);
        listView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
                AreaInfo children = categoryList.get(groupPosition);
                List<AreaInfo> areaInfo = children.children;
                if (children.isChoose) {
                    children.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(x -> !x.id.equals(children.id)).collect(Collectors.toList());
                    for (AreaInfo info : areaInfo) {
                        if (info.isChoose) {
                            info.isChoose = false;
                            categoryResultList = categoryResultList.stream().filter(x -> !x.id.equals(info.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    children.isChoose = true;
                    categoryResultList.add(children);
                    for (AreaInfo info : areaInfo) {
                        if (!info.isChoose) {
                            info.isChoose = true;
                            categoryResultList.add(info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo children = categoryList.get(groupPosition);
                List<AreaInfo> areaInfo = children.children;
                AreaInfo info = areaInfo.get(childPosition);
                //先判断info的状态
                if (info.isChoose) {
                    //已选中：取消自身及父项的选中，并从结果中移除
                    if (children.isChoose) {
                        children.isChoose = false;
                        categoryResultList = categoryResultList.stream().filter(x -> !x.id.equals(children.id)).collect(Collectors.toList());
                    }
                    info.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(x -> !x.id.equals(info.id)).collect(Collectors.toList());
                } else {
                    //未选中：选中并加入结果，子项全选时父项也选中
                    info.isChoose = true;
                    categoryResultList.add(info);
                    List<AreaInfo> areaInfos = areaInfo.stream().filter(info1 -> info1.isChoose).collect(Collectors.toList());
                    if (areaInfos.size() == areaInfo.size()) {
                        children.isChoose = true;
                        categoryResultList.add(children);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {
            }
        });

        popupcategory = build32Popup(view1);

        popupcategory.setOnDismissListener(() -> {
            // After this the working list is a separate copy of the confirmed list.
            categoryResultList = new ArrayList<>(categoryResultOKList);
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Two-level picker for medicine forms, with the department picker's flow. It differs in three
     * ways: children enter the working list as new id/name copies, removal goes through
     * List.remove with an object, and on OK the label lists only the leaf entries kept in
     * specsResultUpList.
     */
    private void buildProductSpecsPopup() {
        specsList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info2 -> info2.isChoose).forEach(info2 -> info2.isChoose = false);//先清空点击状态
        });
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(info -> {
                List<ProductSpecsInfo> children = info.children.stream().filter(info2 -> {
                    List<ProductSpecsInfo> list = specsResultOKList.stream().filter(x -> x.id.equals(info2.id)).collect(Collectors.toList());
                    return list.size() > 0;
                }).peek(x -> x.isChoose = true).collect(Collectors.toList());
                info.isChoose = children.size() == info.children.size();
            });
            specsResultList = new ArrayList<>();
            specsResultList.addAll(specsResultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view1.findViewById(R.id.exlistview);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        // specsResultUpList is rebuilt here from the new confirmed list and cleared when that list
        // is empty, so validation always sees the latest confirmation.
        btnOk.setOnClickListener((View v) -> {
            specsResultOKList = new ArrayList<>();
            specsResultOKList.addAll(specsResultList);
            if (specsResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_specs).text("");
                specsResultUpList = new ArrayList<>();
            } else {
                specsResultUpList = specsResultOKList.stream()
                        .filter(x -> x.children == null)
                        .collect(Collectors.toList());
                StringBuilder deparentName = new StringBuilder();
                for (ProductSpecsInfo info : specsResultUpList) {
                    deparentName.append(info.name);
                    deparentName.append(",");
                }
                aq.id(R.id.tv_choose_specs).text(deparentName.subSequence(0, deparentName.length() - 1));
            }
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });
        final MyExpandableSpecsAdapter adapter = new MyExpandableSpecsAdapter(mContext);
        adapter.setData(specsList);
        listView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
                ProductSpecsInfo children = specsList.get(groupPosition);
                List<ProductSpecsInfo> productSpecsInfoList = children.children;
                if (children.isChoose) {
                    children.isChoose = false;
                    specsResultList.remove(children);
                    // Each ticked child is removed through a fresh copy, so which entry is removed
                    // depends on how ProductSpecsInfo defines equals.
                    productSpecsInfoList.stream().filter(x -> x.isChoose).forEach(x -> {
                        x.isChoose = false;
                        ProductSpecsInfo i = new ProductSpecsInfo();
                        i.id = x.id;
                        i.name = x.name;
                        specsResultList.remove(i);
                    });
                } else {
                    children.isChoose = true;
                    specsResultList.add(children);
                    productSpecsInfoList.stream().filter(x -> !x.isChoose).forEach(x -> {
                        x.isChoose = true;
                        ProductSpecsInfo i = new ProductSpecsInfo();
                        i.id = x.id;
                        i.name = x.name;
                        specsResultList.add(i);
                    });
                }
                adapter.notifyDataSetChanged();
            }

            // Only the child's entry is added to or removed from the working list here; the
            // group's flag changes but its entry is left alone, unlike in the department picker.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                ProductSpecsInfo children = specsList.get(groupPosition);
                List<ProductSpecsInfo> productSpecsInfo = children.children;
                ProductSpecsInfo info = productSpecsInfo.get(childPosition);
                boolean isChoose = info.isChoose;

                ProductSpecsInfo i = new ProductSpecsInfo();
                i.id = info.id;
                i.name = info.name;
                //先判断info的状态
                if (isChoose) {
                    //已选中：取消自身及父项的选中，并从结果中移除
                    if (children.isChoose) {
                        children.isChoose = false;
                    }
                    info.isChoose = false;
                    specsResultList.remove(i);
                } else {
                    //未选中：选中并加入结果，子项全选时父项也选中
                    info.isChoose = true;
                    specsResultList.add(i);
                    List<ProductSpecsInfo> areaInfos = productSpecsInfo.stream().filter(info1 -> info1.isChoose).collect(Collectors.toList());
                    if (areaInfos.size() == productSpecsInfo.size()) {
                        children.isChoose = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {
            }
        });

        popupspecs = build32Popup(view1);

        popupspecs.setOnDismissListener(() -> {
            // After this the working list is a separate copy of the confirmed list.
            specsResultList = new ArrayList<>(specsResultOKList);
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Single-choice category picker. A tap sets the pending type, and each row's checkbox is drawn
     * from type's id. OK with no pending choice only closes the popup. Any other OK confirms the
     * category, makes its groups the item source, and clears both item lists and their label,
     * since the old items belong to the previous category.
     */
    private void buildTypePopup() {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view1.findViewById(R.id.list_view);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            if (type == null) {
                typePopupWindow.dismiss();
                return;
            }
            typeOK = type;
            aq.id(R.id.tv_choose_fwlb).text(typeOK.name);
            serviceSecondList = typeOK.children;
            // The items are cleared even when the same category is confirmed again.
            resultOKList = new ArrayList();
            resultList = new ArrayList();
            aq.id(R.id.tv_choose_fwxm).text("");
            typePopupWindow.dismiss();
        });
        btnCancel.setOnClickListener(v -> typePopupWindow.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<ChildrenInfo>(mContext, serviceTypeList, R.layout.listview_item2) {
            @Override
            public void getView(BaseViewHolder holder, int line, List<ChildrenInfo> datas, ChildrenInfo item) {
                holder.setText(R.id.id_text, item.name);
                StringBuilder stringBuilder = new StringBuilder();
                for (ChildrenInfo childrenInfo : item.children) {
                    stringBuilder.append(childrenInfo.name);
                    stringBuilder.append("、");
                }
                holder.setText(R.id.id_text_next, stringBuilder.toString());
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(EditServiceActivity.this.type != null && EditServiceActivity.this.type.id.equals(item.id));
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Clears every other isChoose flag first, so at most one category carries the flag at
            // a time.
            serviceTypeList.stream().filter(x -> x.isChoose).forEach(x -> x.isChoose = false);
            serviceTypeList.get(position).isChoose = true;
            adapter.notityAdapter(serviceTypeList);
            type = serviceTypeList.get(position);
        });
        typePopupWindow = buildPopup(view1);

        // An outside touch or Cancel drops the pending choice by restoring the confirmed one.
        typePopupWindow.setOnDismissListener(() -> {
            type = typeOK;
            backgroundAlpha(1.0f);
        });
    }

    /**
     * Two-level item picker. A group is ticked when all its children are confirmed, and a group
     * with no children is ticked only when it was picked itself.
     */
    private void buildExpandablePopup() {
        //先清空点击状态
        serviceSecondList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info2 -> info2.isChoose).forEach(info2 -> info2.isChoose = false);
        });
        // Ticks the items whose id is confirmed. For example, a group with items a and b when only
        // a is confirmed gets a ticked and the group left unticked.
        serviceSecondList.forEach(info -> {
            List<ChildrenInfo> children = info.children.stream().filter(info2 -> {
                List<ChildrenInfo> list = resultOKList.stream().filter(x -> x.id.equals(info2.id)).collect(Collectors.toList());
                return list.size() > 0;
            }).peek(x -> x.isChoose = true).collect(Collectors.toList());
            info.isChoose = info.children.isEmpty() ? resultOKList.stream().filter(x -> x.id.equals(info.id)).collect(Collectors.toList()).size() > 0 : children.size() == info.children.size();
        });
        // The working list is seeded only when something is confirmed; after any close it already
        // equals the confirmed list.
        if (!resultOKList.isEmpty()) {
            resultList = new ArrayList<>();
            resultList.addAll(resultOKList);
        }

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view1.findViewById(R.id.exlistview);
        TextView btnCancel = view1.findViewById(R.id.btn_cancel);
        TextView btnOk = view1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener((View v) -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            if (resultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_fwxm).text("");
            } else {
                StringBuilder deparentName = new StringBuilder();
                for (ChildrenInfo info : resultOKList) {
                    deparentName.append(info.name);
                    deparentName.append(",");
                }
                aq.id(R.id.tv_choose_fwxm).text(deparentName.subSequence(0, deparentName.length() - 1));
            }
            resultList = new ArrayList<>();
            popupSecond.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupSecond.dismiss();
        });
        final MyExpandableListAdapter adapter = new MyExpandableListAdapter(mContext);
        adapter.setData(serviceSecondList);
        listView.setAdapter(adapter);
        // Opens the first group so its items are visible on display.
        listView.expandGroup(0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
                ChildrenInfo children = serviceSecondList.get(groupPosition);
                List<ChildrenInfo> childrenInfo = children.children;
                if (children.isChoose) {
                    children.isChoose = false;
                    // List.remove removes the first equal entry, so the group and child entries
                    // are matched through ChildrenInfo's equals.
                    resultList.remove(children);
                    for (ChildrenInfo info : childrenInfo) {
                        if (info.isChoose) {
                            info.isChoose = false;
                            resultList.remove(info);
                        }
                    }
                } else {
                    children.isChoose = true;
                    resultList.add(children);
                    for (ChildrenInfo info : childrenInfo) {
                        if (!info.isChoose) {
                            info.isChoose = true;
                            resultList.add(info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {

            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {
            }
        });
        // Child taps are handled on the list itself rather than through secondCallBack. Returning
        // false tells the list the click was not consumed.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ChildrenInfo children = serviceSecondList.get(groupPosition);
            List<ChildrenInfo> childrenInfo = children.children;
            ChildrenInfo info = childrenInfo.get(childPosition);
            //先判断info的状态
            if (info.isChoose) {
                //已选中：取消自身及父项的选中，并从结果中移除
                if (children.isChoose) {
                    children.isChoose = false;
                    resultList.remove(children);
                }
                info.isChoose = false;
                resultList.remove(info);
            } else {
                //未选中：选中并加入结果，子项全选时父项也选中
                info.isChoose = true;
                resultList.add(info);
                List<ChildrenInfo> areaInfos = childrenInfo.stream().filter(info1 -> info1.isChoose).collect(Collectors.toList());
                if (areaInfos.size() == childrenInfo.size()) {
                    children.isChoose = true;
                    resultList.add(children);
                }
            }
            adapter.notifyDataSetChanged();
            return false;
        });
        popupSecond = buildPopup(view1);

        popupSecond.setOnDismissListener(
                () -> {
                    // After this resultList is a separate copy of resultOKList.
                    resultList = new ArrayList<>(resultOKList);
                    backgroundAlpha(1.0f);
                });
    }

    /**
     * Builds a full-width, content-height popup and shows it at the bottom at once, dimming the
     * screen to 0.5. Callers attach a dismiss listener that passes 1.0 to undim. Focusable lets
     * the list and buttons take input.
     */
    private PopupWindow buildPopup(View view) {
        PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        //点击外部关闭
        popupWindow.setOutsideTouchable(true);
        // On older platform versions, outside touches dismiss a PopupWindow only when it has a
        // background drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return popupWindow;
    }

    /**
     * Rebuilds the gallery config and the img_add click binding on every resume. After initView
     * has run, it recounts the area labels from the shared tree, which ChooseCityActivity may have
     * changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGallery();

        if (areaTag < 1) {
            return;
        }
        //地址
        areaInfoList = new ArrayList<>();
        // The new ArrayList copies references, so the AreaInfo objects and their flags are still
        // the shared ones.
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        //地区
        int area = 0;
        //医院
        int hospitalCount = 0;
        // Same count as in initView: ticked cities, plus ticked hospitals under ticked cities.
        for (AreaInfo info : areaInfoList) {
            if (info.children != null) {
                for (AreaInfo info2 : info.children) {
                    if (info2.isChoose) {
                        area++;
                        if (info2.children != null) {
                            for (AreaInfo info3 : info2.children) {
                                if (info3.isChoose) {
                                    hospitalCount++;
                                }
                            }
                        }
                    }
                }
            }
        }

        aq.id(R.id.tv_choose_area).text(area == 0 ? "全国" : (area + "个地区"));
        aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : (hospitalCount + "家医院"));
    }

    /**
     * Unticks every province and city in the shared tree and drops each city's hospital list, so
     * the next screen that uses the tree starts with no selection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //去除所有选中
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(info -> {
                info.isChoose = false;
                info.children.forEach(childInfo -> {
                    childInfo.isChoose = false;
                    childInfo.children = null;
                });
            });
        }
    }

    private void buildImages() {
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    /**
     * Hides the add button once five images exist (size > 4). It then hides all slots, shows the
     * first n, and loads each image. Each close button is tagged with its index; a tap removes
     * that index and redraws, so removing index 1 of 3 shifts the last image into slot 1 with a
     * new tag.
     */
    private void buildServerImages() {
        aq.id(R.id.img_add).visibility(serverProduceImages.size() > 4 ? View.GONE : View.VISIBLE);
        imgList.forEach(imgView -> imgView.la.setVisibility(View.GONE));
        for (int i = 0; i < serverProduceImages.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, serverProduceImages.get(i).ossUrl);
            ImageView img = imgList.get(i).close;
            img.setTag(i);
            img.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // index is a primitive int, so the remove(int) overload runs and deletes by
                // position, not by object.
                serverProduceImages.remove(index);
                buildServerImages();
            });
        }

    }

    /**
     * Recompresses the image onto the same path at JPEG quality 40, overwriting the original only
     * once the encoding has succeeded. Any exception is swallowed, and the original path is
     * returned either way.
     */
    private String save(String oldPath) {
        try {
            // A null bitmap leaves the file untouched.
            Bitmap bitmap = PictureUtil.getSmallBitmap(oldPath);
            if (bitmap == null) {
                return oldPath;
            }
            // Encoding into memory first means a failed compress never opens the file, so the
            // original is not truncated.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos)) {
                // try-with-resources closes the file stream even when the write throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(oldPath)) {
                    bos.writeTo(fileOutputStream);
                }
            }
        } catch (Exception e) {
        }
        return oldPath;
    }

    /**
     * Defines what happens after the user picks photos: each path is recompressed in place and
     * then uploaded as its own request. It also sets up a multi-select gallery with camera, and
     * binds img_add to open it after a camera permission check.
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
                // Files are handled one after another on this thread, and each upload shows its
                // own progress dialog.
                photoList.forEach(file -> {
                    String savePath = save(file);
                    uploadImg(savePath);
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
        galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader())// ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)// 监听接口（必填）
                .crop(false)// 图片选择是否裁剪
                .multiSelect(true, 5)// 配置是否多选的同时 配置多选数量
                .isShowCamera(true)// 是否显示相机按钮
                .filePath("/iyxcCache/image/")// 图片存放路径
                .build();

        // Before each opening, the selection limit is set to the remaining slots. For example, two
        // existing images leave 5 - 2 = 3.
        aq.id(R.id.img_add).clicked((View v) -> {
            galleryConfig.getBuilder()
                    .maxSize(5 - serverProduceImages.size())
                    .build();
            initPermissions();
        });
    }

    /**
     * Creates the permission manager, which must exist before onRequestPermissionsResult forwards
     * code 100. Both authorized and ignore open the gallery; a missing camera permission shows a
     * dialog whose button opens the app settings.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditServiceActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(EditServiceActivity.this.getApplicationContext());
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Only request code 100, the one initPermissions uses, is passed on to the permission manager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads one file as multipart with a fixed type field. On success it reads the first
     * returned file info: its download path becomes ossUrl for the preview, and its storage path
     * becomes url, which buildMap sends back. The entry is appended and the slots are redrawn.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("file", new File(path));
        paramsMap.put("type", 5);
        // 上传成功后显示图片预览
        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<MyFileInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<MyFileInfo> list = baseJSonResult.getData();
                        ImagesInfo imagesInfo = new ImagesInfo();
                        // Only the first entry of the reply is used, and a successful reply with
                        // an empty list would throw here.
                        imagesInfo.ossUrl = list.get(0).fileDownloadPath;
                        imagesInfo.url = list.get(0).fileStoragePath;
                        serverProduceImages.add(imagesInfo);
                        buildServerImages();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://backend.example/pairing/common/file/upload", paramsMap, callback);
    }
}
