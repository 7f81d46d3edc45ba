/*
 * Screen that loads an existing service offering by id, fills an edit form with it, lets the user
 * change every field through bottom popups and sub-screens, then validates the form and posts it
 * back. Start-up runs init, then the service category catalog (cached process-wide on
 * MyApplication), then the detail request, then initView; initView needs that catalog. Each picker
 * keeps a catalog list fetched on first use, a working list edited while its popup is open, and a
 * committed list replaced only on OK. buildMap reads only committed lists. Area choices live as
 * isChoose flags on the shared MyApplication area tree. onResume recounts those flags and
 * onDestroy clears them.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableSpecsAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.MyServerDetail;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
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
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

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

public class EditServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Top-level service categories, each with two levels of children. Once loaded this is the same
     * list object as MyApplication's cache, so isChoose flags written in buildTypePopup persist in
     * the cache for later screens.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

    /**
     * type is the category highlighted while the type popup is open; typeOK is the committed one
     * that buildMap sends. Every dismissal of that popup resets type to typeOK, so a pick made
     * without pressing OK is thrown away.
     */
    private ChildrenInfo type, typeOK;
    /**
     * Item groups of the committed category, shown by buildExpandablePopup. initView takes them
     * from the catalog entry; picking a new category in the type popup swaps in that category's
     * children.
     */
    private List<ChildrenInfo> serviceSecondList = new ArrayList<>();
    private List<Integer> serviceItemIds;
    /**
     * resultList is the working item selection and resultOKList the committed one. Both can hold
     * group entries as well as leaf items, because ticking a whole group adds the group and its
     * children. buildMap later keeps only the entries with no children.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>(), resultOKList = new ArrayList<>();
    /**
     * Stays 0 until initView has applied the detail's areas. While it is 0, onResume skips the
     * area recount, so the labels are not overwritten before the detail arrives.
     */
    private int areaTag = 0;
    /**
     * Province-level area tree whose second level (cities) and third level (hospitals) carry
     * isChoose flags. It holds the same element objects as MyApplication's list, so flags set
     * here, in onResume's copy, or by the city screen are all shared.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * specsResultList is the working selection and specsResultOKList the committed one, holding
     * parents and children alike. specsResultUpList is the committed subset whose getChildren() is
     * null. Validation, the label and the medicineForm payload all use that subset.
     */
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>(), specsResultOKList = new ArrayList<>(), specsResultUpList = new ArrayList<>();
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Hospital department picker: catalog tree, working selection and committed selection. The
     * committed list may mix parents and children; only entries with null getChildren() are
     * submitted.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>(), departmentResultOKList = new ArrayList<>();
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Medicine category picker, organized like the department picker: a two-level catalog, a
     * working list and a committed list.
     */
    private List<AreaInfo> categoryResultList = new ArrayList<>(), categoryResultOKList = new ArrayList<>();
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Medicine attribute picker for productType 1: flat catalog, working list and committed list.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>(), attributeResultOKList = new ArrayList<>();
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    /**
     * Equipment attribute picker for productType 2, organized like the medicine attribute lists.
     */
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>(), attribute2ResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    /**
     * Equipment management type picker, a flat list fetched through product_specs with productType
     * 2.
     */
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>(), specs2ResultOKList = new ArrayList<>();
    /**
     * Flags for whether the medicine and equipment sections apply. The checkbox listeners in init
     * set them to 1 or 0. buildMap rejects the form when both are 0 and validates a section only
     * when its flag equals 1.
     */
    private int isMedicine = 1, isEquipment = 1;
    /**
     * Cover image list returned by UpLoadActivity; the first entry becomes coverImage on submit.
     * imagesIndex numbers entries as initView copies them.
     */
    private ArrayList<ImagesInfo> images = new ArrayList<>();
    private int imagesIndex = 0;
    private PermissionsManager mPermissionsManager;
    public 	GalleryConfig galleryConfig;
    /**
     * Service media, both pictures and videos, sent as serverProduceimages. Entries come from the
     * detail, from uploads and from the two TakePicContainer views. buildServerImages shows one
     * slot per entry, up to five.
     */
    private List<ImagesInfo> serverProduceImages = new ArrayList<>();
    private TakePicContainer takePic, takeVideo;

    /**
     * Id of the record being edited, read from the "int" intent extra and sent with both the
     * detail request and the submit.
     */
    private Integer serviceId;

    /**
     * Fetches the record's detail and hands it to initView on success. A server-side failure shows
     * the server's info text, and a null response shows the generic network message. When the body
     * cannot be parsed, the dialog closes and nothing else happens.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("serviceId", serviceId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonBaseJSonResult(MyServerDetail.class, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        MyServerDetail info = (MyServerDetail) jSon.getData();
                        initView(info);
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_detail, map, callback);
    }

    /**
     * Copies a loaded detail into the form and into the committed selection lists, so that an
     * untouched form can be resubmitted as it is. It expects serviceTypeList to be loaded, imgList
     * to have been built in init, and info.images and info.serviceTypes to be non-null.
     */
    private void initView(MyServerDetail info) {
        takeVideo = (TakePicContainer) aq.id(R.id.picker_video).getView();
        takePic = (TakePicContainer) aq.id(R.id.picker_img).getView();
        // Sorts media into the two containers by urlType: value 1 goes to the picture container,
        // and any other value goes to the video container.
        List<ImagesInfo> serverProduceimages = info.serverProduceimages != null ? info.serverProduceimages : new ArrayList<>();
        for (int i = 0; i < serverProduceimages.size(); i++) {
            ImagesInfo images = serverProduceimages.get(i);
            if (images.urlType == 1) {
                takePic.addView(imageToFileInfo(images));
            } else {
                takeVideo.addView(imageToFileInfo(images));
            }
        }
        ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), info.ossCoverImage, R.mipmap.img_nonews);
        // Copies the cover images, stamping sortValue from the running imagesIndex field. Three
        // images on a first call get 0, 1 and 2. Because the counter is a field, a second call
        // would continue at 3.
        this.images = new ArrayList<>(info.images.stream().peek(it -> it.sortValue = imagesIndex++).collect(Collectors.toList()));
        buildImages();
        aq.id(R.id.img_release_count).text(StringUtils.format("%d/5", this.images == null ? 0 : this.images.size()));
        // Rebuilds the committed category from the detail. Only the first serviceTypes entry is
        // read; its list and their lists become a two-level children tree holding ids and names
        // only.
        typeOK = new ChildrenInfo();
        typeOK.id = info.serviceCategory;
        typeOK.name = info.serviceCategoryName;
        typeOK.children = info.serviceTypes.get(0).list.stream().map(it -> {
            ChildrenInfo cInfo = new ChildrenInfo();
            cInfo.id = it.id;
            cInfo.name = it.name;
            cInfo.children = it.list.stream().map(it2 -> {
                ChildrenInfo cInfo2 = new ChildrenInfo();
                cInfo2.id = it2.id;
                cInfo2.name = it2.name;
                return cInfo2;
            }).collect(Collectors.toList());
            return cInfo;
        }).collect(Collectors.toList());
        // Seeds the popup's highlighted category with the committed one, so opening the type popup
        // shows it checked.
        type = typeOK;
        // Requires serviceTypeList to already hold an entry with this category id, otherwise
        // get(0) throws. The list comes either from MyApplication or from getServiceTypes, whose
        // success sends getData. The popup tree is taken from this catalog entry, not
        // from typeOK.children.
        serviceSecondList = serviceTypeList.stream().filter(it -> it.id.equals(typeOK.id)).collect(Collectors.toList()).get(0).getChildren();
        serviceItemIds = info.serviceItemIds;
        aq.id(R.id.tv_choose_fwlb).text(info.serviceCategoryName);
        // Committed items become flat entries carrying only id and name, and the label takes the
        // server's own name list. buildExpandablePopup later matches these entries to the catalog
        // by id.
        resultOKList = info.serviceItem.stream().map(it -> {
            ChildrenInfo cInfo = new ChildrenInfo();
            cInfo.id = it.id;
            cInfo.name = it.name;
            return cInfo;
        }).collect(Collectors.toList());
        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.serviceItemNames, ","));
        // Lets onResume recount areas from now on, because the shared tree is about to reflect
        // this record.
        areaTag++;
        areaInfoList = MyApplication.getInstance().areaInfoList;
        // A first area id of 0 or below means nationwide, and then no flag is set, matching the
        // id-0 entry buildMap sends when nothing is chosen. Otherwise the detail comes in one of
        // two shapes, told apart by whether the first entry has children.
        if (info.serviceArea.get(0).id > 0) {
            // 选择地区
            if (info.serviceArea.get(0).child != null && !info.serviceArea.get(0).child.isEmpty()) {
                for (AreaInfo areaInfo: areaInfoList) {
                    for (KVInfo serviceArea: info.serviceArea) {
                        if (serviceArea.id.equals(areaInfo.id)) {
                            for (int i = 0; i < serviceArea.child.size(); i++) {
                                KVInfo child = serviceArea.child.get(i);
                                for (int j = 0; j < areaInfo.getChildren().size(); j++) {
                                    AreaInfo child2 = areaInfo.getChildren().get(j);
                                    if (child2.id.equals(child.id)) {
                                        child2.isChoose = true;
                                        if (child.child != null) {
                                            // The city's children are replaced with only the
                                            // chosen hospitals, each flagged chosen. The city
                                            // screen and the recount then see just these.
                                            // onDestroy later drops them again.
                                            child2.children = child.child.stream().map(it -> {
                                                AreaInfo childAreaInfo = new AreaInfo();
                                                childAreaInfo.id = it.id;
                                                childAreaInfo.name = it.name;
                                                childAreaInfo.isChoose = true;
                                                return childAreaInfo;
                                            }).collect(Collectors.toList());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Flat shape: each entry id is matched against every city under every province,
                // and each match is ticked. No hospital level is involved.
                for (AreaInfo areaInfo: areaInfoList) {
                    for (AreaInfo areaInfo2: areaInfo.getChildren()) {
                        for (KVInfo serviceArea: info.serviceArea) {
                            if (areaInfo2.id.equals(serviceArea.id)) {
                                areaInfo2.isChoose = true;
                            }
                        }
                    }
                }
            }
            // 统计已选地区和医院
            int selectCityCount = 0;        // 几个地区
            int selectHospitalCount = 0;    // 几个医院
            // Counts ticked cities, and ticked hospitals under ticked cities only. With two cities
            // ticked and one of them holding three ticked hospitals, the labels read 2 regions and
            // 3 hospitals. A count of 0 gives the nationwide label or an empty hospital label.
            for (AreaInfo areaInfo: areaInfoList) {
                if (areaInfo.getChildren() != null) {
                    for (AreaInfo areaInfo2: areaInfo.getChildren()) {
                        if (areaInfo2.isChoose) {
                            selectCityCount++;
                            if (areaInfo2.getChildren() != null) {
                                for (AreaInfo areaInfo3: areaInfo2.getChildren()) {
                                    if (areaInfo3.isChoose) {
                                        selectHospitalCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            aq.id(R.id.tv_choose_area).text(selectCityCount == 0 ? "全国" : selectCityCount + "个地区");
            aq.id(R.id.tv_choose_hospital).text(selectHospitalCount == 0 ? "" : selectHospitalCount + "家医院");
        }
        if (info.productDepartment != null && !info.productDepartment.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Builds the committed departments and their label in one pass. The label drops the
            // trailing comma with subSequence, which needs at least one name; the isEmpty guard
            // above ensures that.
            departmentResultOKList = info.productDepartment.stream().map(it -> {
                sb.append(it.name).append(",");
                AreaInfo aInfo2 = new AreaInfo();
                aInfo2.id = it.id;
                aInfo2.name = it.name;
                return aInfo2;
            }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
        }
        aq.id(R.id.et_service_fwjs).text(info.serviceDesc != null ? info.serviceDesc : "");
        this.serverProduceImages = serverProduceimages;
        if (serverProduceImages != null) {
            // Fills the five media slots from the detail's media list, now held by
            // serverProduceImages.
            buildServerImages();
        }
        // Any positive value ticks the box. If that changes the box's state, the listener set in
        // init rewrites the flag to 1 or 0 and shows or hides the section.
        isMedicine = info.isMedicine;
        aq.id(R.id.cb_ypfw).checked(isMedicine > 0);
        isEquipment = info.isEquipment;
        aq.id(R.id.cb_yxfw).checked(isEquipment > 0);
        if (info.medicineForm != null && !info.medicineForm.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Both the committed and the submit lists first point at the same mapped list. The
            // submit list is then replaced by a filtered copy holding only entries whose
            // getChildren() is null.
            this.specsResultUpList = this.specsResultOKList = info.medicineForm.stream().map(it -> {
                sb.append(it.name).append(",");
                ProductSpecsInfo pInfo = new ProductSpecsInfo();
                pInfo.id = it.id;
                pInfo.name = it.name;
                return pInfo;
            }).collect(Collectors.toList());
            specsResultUpList = specsResultUpList.stream().filter(it -> it.getChildren() == null).collect(Collectors.toList());
            aq.id(R.id.tv_choose_specs).text(sb.subSequence(0, sb.length() - 1));
        }
        if (info.medicineCategory != null && !info.medicineCategory.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Committed medicine categories, rebuilt as id and name pairs with a comma-joined
            // label; same trailing-comma rule as the department label.
            this.categoryResultOKList = info.medicineCategory.stream().map(it -> {
                sb.append(it.name).append(",");
                AreaInfo aInfo2 = new AreaInfo();
                aInfo2.id = it.id;
                aInfo2.name = it.name;
                return aInfo2;
            }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_category).text(sb.subSequence(0, sb.length() - 1));
        }
        if (info.medicineAttribute != null && !info.medicineAttribute.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Committed medicine attributes, rebuilt the same way for the ypsx label.
            this.attributeResultOKList = info.medicineAttribute.stream().map(it -> {
                sb.append(it.name).append(",");
                AttributeInfo aInfo2 = new AttributeInfo();
                aInfo2.id = it.id;
                aInfo2.name = it.name;
                return aInfo2;
            }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
        }
        if (info.equipmentType != null && !info.equipmentType.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Committed equipment management types, rebuilt the same way for the yxgl label.
            this.specs2ResultOKList = info.equipmentType.stream().map(it -> {
                sb.append(it.name).append(",");
                ProductSpecsInfo pInfo = new ProductSpecsInfo();
                pInfo.id = it.id;
                pInfo.name = it.name;
                return pInfo;
            }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_yxgl).text(sb.subSequence(0, sb.length() - 1));
        }
        if (info.equipmentAttribute != null && !info.equipmentAttribute.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Committed equipment attributes, rebuilt the same way for the yxsx label.
            this.attribute2ResultOKList = info.equipmentAttribute.stream().map(it -> {
                sb.append(it.name).append(",");
                AttributeInfo aInfo2 = new AttributeInfo();
                aInfo2.id = it.id;
                aInfo2.name = it.name;
                return aInfo2;
            }).collect(Collectors.toList());
            aq.id(R.id.tv_choose_yxsx).text(sb.subSequence(0, sb.length() - 1));
        }
    }

    /**
     * Wires the form. The detail request goes out once the category catalog is there.
     * btn_save is hidden, so a submit from this screen goes out through btn_release as
     * buildMap(2).
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_service_release);
        setTitleValue("服务能力编辑");
        // The cast expects an Integer under the "int" extra; a missing extra leaves serviceId
        // null, and that null is sent as is.
        serviceId = (Integer) getIntentFrom("int");
        // The category catalog is fetched only once per process. After getServiceTypes succeeds, it
        // is cached on MyApplication and reused. The detail request goes out only once the
        // catalog is there, because initView depends on it.
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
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
        aq.id(R.id.btn_save).visibility(View.GONE);
        aq.id(R.id.btn_release).clicked(this);

        aq.id(R.id.la_image_fmt).clicked(this);

        // Keeps isMedicine at exactly 1 or 0 and shows the medicine section only while the box is
        // ticked. buildMap relies on those two values.
        aq.id(R.id.cb_ypfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.isMedicine = 1;
                aq.id(R.id.la_release_yp).visibility(View.VISIBLE);
            } else {
                this.isMedicine = 0;
                aq.id(R.id.la_release_yp).visibility(View.GONE);
            }
        });
        // Same rule for isEquipment and the equipment section.
        aq.id(R.id.cb_yxfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.isEquipment = 1;
                aq.id(R.id.la_release_yx).visibility(View.VISIBLE);
            } else {
                this.isEquipment = 0;
                aq.id(R.id.la_release_yx).visibility(View.GONE);
            }
        });

        // Five media slots, each a layout, an image and a close button. buildServerImages indexes
        // them 0 to 4, so it must not run before this list exists or with more than five entries.
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(),aq.id(R.id.img_add1).getImageView(),aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(),aq.id(R.id.img_add2).getImageView(),aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(),aq.id(R.id.img_add3).getImageView(),aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(),aq.id(R.id.img_add4).getImageView(),aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(),aq.id(R.id.img_add5).getImageView(),aq.id(R.id.img_close5).getImageView()));
    }

    /**
     * 获取服务类型
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        //请求服务器 获取数据
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jSon.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        getData();
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, callback);
    }
    /**
     * Loads spec options for productType 1 (medicine forms, shown as a two-level expandable list)
     * or any other type (equipment types, shown as a flat list). The popup opens only after a
     * successful load. After a failure the list stays empty, so the next click fetches again.
     */
    private void getProductSpecs(final int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        if (productType == 1) {
                            specsList = (List<ProductSpecsInfo>) jSon.getData();
                            buildProductSpecsPopup();
                        } else {
                            specs2List = (List<ProductSpecsInfo>) jSon.getData();
                            buildSpecs2Popup();
                        }
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, map, callback);
    }
    /**
     * Loads the department tree once and opens its popup; onClick reuses the list after that.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        //请求服务器 获取数据
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        departmentList = (List<AreaInfo>) jSon.getData();
                        buildDepartmentPopup();
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, params, callback);
    }
    /**
     * Loads the medicine category tree once and opens its popup; same caching rule as departments.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        //请求服务器 获取数据
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        categoryList = (List<AreaInfo>) jSon.getData();
                        buildCategoryPopup();
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, params, callback);
    }
    /**
     * Loads attributes for productType 1 into attributeList or any other type into attribute2List,
     * then opens the matching flat popup.
     */
    private void getAttribute(final int productType) {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        //请求服务器 获取数据
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        if (productType == 1) {
                            attributeList = (List<AttributeInfo>) jSon.getData();
                            buildAttributePopup();
                        } else {
                            attribute2List = (List<AttributeInfo>) jSon.getData();
                            buildAttribute2Popup();
                        }
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, map, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            // 服务介绍
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_fwlb) {
            // 选择服务类型
            buildTypePopup();
        } else if (v.getId() == R.id.la_choose_fwxm) {
            // 选择服务项目
            if (typeOK == null) {
                showMsg("请先选择服务类别");
                return;
            }
            buildExpandablePopup();
        } else if (v.getId() == R.id.la_choose_area) {
            // 服务地区
            IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
        } else if (v.getId() == R.id.la_choose_sjks) {
            // 涉及科室
            if (departmentList.isEmpty()) {
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypyj) {   // 1 药品
            // 药品规格
            if (specsList.isEmpty()) {
                getProductSpecs(1);
            } else {
                buildProductSpecsPopup();
            }
        } else if (v.getId() == R.id.la_choose_yplb) {
            // 药品类别
            if (categoryList.isEmpty()) {
                getCategory();
            } else {
                buildCategoryPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypsx) {
            // 药品属性
            if (attributeList.isEmpty()) {
                getAttribute(1);
            } else {
                buildAttributePopup();
            }
        } else if (v.getId() == R.id.la_choose_yxgl) {   // 2 器械
            // 医械管理类别
            if (specs2List.isEmpty()) {
                getProductSpecs(2);
            } else {
                buildSpecs2Popup();
            }
        } else if (v.getId() == R.id.la_choose_yxsx) {
            // 医械属性
            if (attribute2List.isEmpty()) {
                getAttribute(2);
            } else {
                buildAttribute2Popup();
            }
        } else if (v.getId() == R.id.btn_save) {
            // 保存草稿
            buildMap(1);
        } else if (v.getId() == R.id.btn_release) {
            // 立即发布
            buildMap(2);
        } else if (v.getId() == R.id.la_image_fmt) {
            // 封面图片
            UpLoadActivity.start(this, images, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                images = (ArrayList<ImagesInfo>) data.getSerializableExtra("images");
                if (images.isEmpty()) {
                    aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
                } else {
                    ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
                }
                buildImages();
            }
        }
    }

    /**
     * Payload of the last buildMap call; commit sends whatever is stored here.
     */
    private Map<String, Object> apiMap;
    /**
     * Validates in a fixed order and stops at the first failure with its message: category, items,
     * departments, at least one product kind, then each enabled kind's lists. Only when all checks
     * pass does it build the payload and call commit with the same type.
     */
    private void buildMap(int type) {
        if (typeOK != null && typeOK.id != null) {
            if (resultOKList.isEmpty()) {
                showMsg("请选择服务项目");
                return;
            }
            if (departmentResultOKList.isEmpty()) {
                showMsg("请选择服务科室");
                return;
            }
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

            showProgressDialog();

            apiMap = new HashMap<>();
            apiMap.put("serviceId", this.serviceId);
            apiMap.put("serviceCategory", typeOK.id);
            // Sends only leaf items. Ticking group G with children A and B commits [G, A, B], and
            // only A and B are sent. A group with no children counts as a leaf.
            List<ChildrenInfo> serviceItem = resultOKList.stream().filter(it -> it.getChildren().isEmpty()).collect(Collectors.toList());
            apiMap.put("serviceItem", serviceItem);
            // Builds the area payload from the shared flags: each province with a ticked city, its
            // ticked cities, and under each city its ticked hospitals when that city has a
            // children list. Every province needs a non-null children list here.
            List<KVInfo> serviceArea = areaInfoList.stream().filter(it -> it.getChildren().stream().anyMatch(it2 -> it2.isChoose)).map(it -> {
                KVInfo aInfo = new KVInfo(it.id, it.name);
                aInfo.child = it.getChildren().stream().filter(it2 -> it2.isChoose).map(it3 -> {
                    KVInfo aInfo2 = new KVInfo(it3.id, it3.name);
                    if (it3.getChildren() != null) {
                        aInfo2.child = it3.getChildren().stream().filter(it4 -> it4.isChoose).map(it5 -> new KVInfo(it5.id, it5.name)).collect(Collectors.toList());
                    }
                    return aInfo2;
                }).collect(Collectors.toList());
                return aInfo;
            }).collect(Collectors.toList());
            // No ticked city means nationwide, sent as a single entry with id 0; initView reads an
            // id of 0 or below back as nationwide.
            if (serviceArea.isEmpty()) {
                KVInfo aInfo = new KVInfo(0, "全国");
                List<KVInfo> list = new ArrayList<>();
                list.add(aInfo);
                apiMap.put("serviceArea", list);
            } else {
                apiMap.put("serviceArea", serviceArea);
            }
            if (!departmentResultOKList.isEmpty()) {
                // Keeps only department entries whose getChildren() is null, so group rows ticked
                // through the popup are left out.
                List<KVInfo> productDepartment = departmentResultOKList.stream().filter(it -> it.getChildren() == null).map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("productDepartment", productDepartment);
            }
            String desc = aq.id(R.id.et_service_fwjs).getText().toString();
            if (StringUtils.isNotEmpty(desc)) {
                apiMap.put("serviceDesc", desc);
            }
            apiMap.put("isMedicine", this.isMedicine);
            apiMap.put("isEquipment", isEquipment);

            // Medicine forms come from the filtered submit list, not the committed list, so parent
            // rows are excluded.
            if (!specsResultUpList.isEmpty()) {
                List<KVInfo> medicineForm = specsResultUpList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("medicineForm", medicineForm);
            }
            if (!categoryResultOKList.isEmpty()) {
                // Same null-children filter as departments, applied to medicine categories.
                List<KVInfo> medicineCategory = categoryResultOKList.stream().filter(it -> it.getChildren() == null).map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("medicineCategory", medicineCategory);
            }
            if (!attributeResultOKList.isEmpty()) {
                List<KVInfo> medicineAttribute = attributeResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("medicineAttribute", medicineAttribute);
            }
            if (!specs2ResultOKList.isEmpty()) {
                List<KVInfo> equipmentType = specs2ResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("equipmentType", equipmentType);
            }
            if (!attribute2ResultOKList.isEmpty()) {
                List<KVInfo> equipmentAttribute = attribute2ResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
                apiMap.put("equipmentAttribute", equipmentAttribute);
            }
            // The first cover image's url is sent as coverImage, along with the whole list.
            if (!images.isEmpty()) {
                apiMap.put("coverImage", images.get(0).url);
                apiMap.put("images", images);
            }

            // 收集视频
            MyFileInfo[] array2 = takeVideo.getPicUrl();
            if (array2.length != 0) {
                for (int i = 0; i < array2.length; i++) {
                    addServerMedia(array2[i]);
                }
            }

            // 收集图片
            MyFileInfo[] array = takePic.getPicUrl();
            if (array.length != 0) {
                for (int i = 0; i < array.length; i++) {
                    addServerMedia(array[i]);
                }
            }
            // The key is sent only when there is media; the list is never null here.
            if (!serverProduceImages.isEmpty()) {
                apiMap.put("serverProduceimages", serverProduceImages);
            }
            // The progress dialog opened above stays up until commit's callback closes it.
            commit(type);
        } else {
            showMsg("请选择服务类别");
        }
    }

    /**
     * Maps a media entry to the container's file form: ossUrl becomes the download path, url the
     * storage path, and urlType is kept. fileInfoToImages reverses this mapping.
     */
    private MyFileInfo imageToFileInfo(ImagesInfo images) {
        MyFileInfo info = new MyFileInfo();
        info.setFileDownloadPath(images.ossUrl);
        info.setUrlType(images.urlType);
        info.setFileStoragePath(images.url);
        return info;
    }
    private ImagesInfo fileInfoToImages(MyFileInfo info) {
        ImagesInfo images = new ImagesInfo();
        images.url = info.getFileStoragePath();
        images.ossUrl = info.getFileDownloadPath();
        images.urlType = info.getUrlType();
        return images;
    }
    /**
     * Adds the entry unless one with an equal, non-null url is already there. An entry whose url
     * is null never matches, so it is always added.
     */
    private void addServerMedia(MyFileInfo fileInfo) {
        ImagesInfo media = fileInfoToImages(fileInfo);
        if (serverProduceImages.stream().noneMatch(it -> it.url != null && it.url.equals(media.url))) {
            serverProduceImages.add(media);
        }
    }
    /**
     * 提交
     */
    private void commit(final int type) {
        String url = type > 1 ? Api.create_server : Api.create_server_draft;   // 发布 | 草稿
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        if (type > 1) {
                            showMsg("提交成功，我们将在1个工作日内完成审核");
                        } else {
                            showMsg("保存成功");
                        }
                        Intent intent = getIntent();
                        intent.putExtra("type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, apiMap, callback);
    }

    private PopupWindow popupspecs2;
    /**
     * Flat multi-select for equipment types. Each opening clears every flag, ticks the catalog
     * rows whose id is committed, and seeds the working list from the committed list. Taps toggle
     * rows, OK copies the working list to the committed one, and any dismissal clears the working
     * list.
     */
    private void buildSpecs2Popup() {
        specs2List.forEach(it -> it.isChoose = false);
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(it -> {
                if (specs2ResultOKList.stream().anyMatch(it2 -> it2.id.equals(it.id))) {
                    it.isChoose = true;
                }
            });
            // The working list is empty on entry, because OK and every dismissal reset it, so this
            // does not duplicate entries. Seeded entries are committed objects, not catalog rows,
            // which is why removal below matches by id.
            specs2ResultList.addAll(specs2ResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        // Commits a fresh copy of the working list and rebuilds the label. An empty selection
        // clears the label, which keeps subSequence from running on an empty builder.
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
        btn_cancel.setOnClickListener(v -> popupspecs2.dismiss());

        BaseListAdapter<ProductSpecsInfo> adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo data) {
                holder.setText(R.id.id_text, data.name);
                CheckBox checkbox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkbox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(adapter);

        // Toggles the tapped row. Unticking removes every working entry with that id, and ticking
        // appends the catalog row itself.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(it -> !it.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            adapter.notityAdapter(specs2List);
        });

        popupspecs2 = build32Popup(view);

        popupspecs2.setOnDismissListener(() -> {
            specs2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    private PopupWindow popupAttributeInfo;
    /**
     * Flat multi-select for medicine attributes, with the same open, tap, OK and dismiss cycle as
     * the equipment type popup.
     */
    private void buildAttributePopup() {
        attributeList.forEach(it -> it.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(it -> {
                // A catalog row is ticked when at least one committed entry shares its id.
                List<AttributeInfo> collect = attributeResultOKList.stream().filter(it2 -> it2.id.equals(it.id)).collect(Collectors.toList());
                if (collect.size() > 0) {
                    it.isChoose = true;
                }
            });
            attributeResultList.addAll(attributeResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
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

        BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo data) {
                holder.setText(R.id.id_text, data.name);
                CheckBox checkbox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkbox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(adapter);

        // Toggles the tapped attribute and keeps the working list in step by id.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                attributeResultList = attributeResultList.stream().filter(it -> !it.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });

        popupAttributeInfo = build32Popup(view);

        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    private PopupWindow popupAttribute2;
    /**
     * Flat multi-select for equipment attributes, following the same cycle as the medicine
     * attribute popup with the attribute2 lists.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(it -> it.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(it -> {
                List<AttributeInfo> collect = attribute2ResultOKList.stream().filter(it2 -> it2.id.equals(it.id)).collect(Collectors.toList());
                if (collect.size() > 0) {
                    it.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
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

        BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo data) {
                holder.setText(R.id.id_text, data.name);
                CheckBox checkbox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkbox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(adapter);

        // Toggles the tapped equipment attribute and keeps the working list in step by id.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(it -> !it.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            adapter.notityAdapter(attribute2List);
        });

        popupAttribute2 = build32Popup(view);

        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    private PopupWindow popupdepartment;
    /**
     * 科室
     */
    private void buildDepartmentPopup() {
        // Clears every parent and child flag first, so ticks left from a cancelled session do not
        // carry over.
        departmentList.forEach(it -> {
            it.isChoose = false;
            it.getChildren().stream().filter(it2 -> it2.isChoose).forEach(it2 -> it2.isChoose = false);
        });
        if (!departmentResultOKList.isEmpty()) {
            // Ticks each child whose id is committed. A parent is ticked only when all its
            // children are: with 3 children and 2 committed, the 2 children are ticked and the
            // parent is not. A parent with no children is always ticked, because 0 matches 0.
            departmentList.forEach(it -> {
                it.isChoose = it.getChildren().stream().filter(it2 -> {
                    List<AreaInfo> collect = departmentResultOKList.stream().filter(it3 -> it3.id.equals(it2.id)).collect(Collectors.toList());
                    return collect.size() > 0;
                }).peek(it2 -> it2.isChoose = true).collect(Collectors.toList()).size() == it.getChildren().size();
            });
            this.departmentResultList = new ArrayList<>();
            this.departmentResultList.addAll(departmentResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AreaInfo typeInfo : departmentResultOKList) {
                    sb.append(typeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });

        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(departmentList);
        listView.setAdapter(adapter);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {
                // Tapping a parent ticks or unticks it together with all its children, adding or
                // removing each in the working list. Only children whose state actually changes
                // are touched, which avoids duplicate entries.
                AreaInfo data = departmentList.get(position);
                List<AreaInfo> items = data.getChildren();
                if (data.isChoose) {
                    data.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(data.id)).collect(Collectors.toList());
                    for (AreaInfo data2 : items) {
                        if (data2.isChoose) {
                            data2.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(data2.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    data.isChoose = true;
                    departmentResultList.add(data);
                    for (AreaInfo data2 : items) {
                        if (!data2.isChoose) {
                            data2.isChoose = true;
                            departmentResultList.add(data2);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void secondCallBack(int parentPosition, int childPosition) {
                // Unticking a child also unticks its parent and removes both by id. Ticking the
                // last unticked child ticks the parent and adds it too, so the working list
                // mirrors the flags.
                AreaInfo data = departmentList.get(parentPosition);
                List<AreaInfo> items = data.getChildren();
                AreaInfo item = items.get(childPosition);
                boolean isChoose = item.isChoose;
                if (isChoose) {
                    if (data.isChoose) {
                        data.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(data.id)).collect(Collectors.toList());
                    }
                    item.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(item.id)).collect(Collectors.toList());
                } else {
                    item.isChoose = true;
                    departmentResultList.add(item);
                    if (items.stream().filter(it -> it.isChoose).collect(Collectors.toList()).size() == items.size()) {
                        data.isChoose = true;
                        departmentResultList.add(data);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void thirdCallBack(int parentPosition, int parentPosition2, int childPosition) {
            }
        });

        popupdepartment = build32Popup(view);

        // Resets the working list to a copy of the committed list on any dismissal.
        popupdepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1f);
        });
    }


    private PopupWindow popupcategory;
    /**
     * Two-level multi-select for medicine categories, built like the department popup: recompute
     * ticks from the committed list, edit a working copy, and commit on OK.
     */
    private void buildCategoryPopup() {
        categoryList.forEach(it -> {
            it.isChoose = false;
            it.getChildren().stream().filter(it2 -> it2.isChoose).forEach(it2 -> it2.isChoose = false);
        });
        if (!categoryResultOKList.isEmpty()) {
            // A parent is ticked only when all its children are committed. Matching children are
            // ticked as a side effect of the filter.
            categoryList.forEach(it -> {
                it.isChoose = it.getChildren().stream().filter(it2 ->
                        categoryResultOKList.stream().filter(it3 -> it3.id.equals(it2.id)).collect(Collectors.toList()).size() > 0
                ).peek(it2 -> it2.isChoose = true).collect(Collectors.toList()).size() == it.getChildren().size();
            });
            this.categoryResultList = new ArrayList<>();
            this.categoryResultList.addAll(categoryResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            categoryResultOKList = new ArrayList<>();
            categoryResultOKList.addAll(categoryResultList);
            if (categoryResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_category).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AreaInfo typeInfo : categoryResultOKList) {
                    sb.append(typeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_category).text(sb.subSequence(0, sb.length() - 1));
            }
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            categoryResultList = new ArrayList<>();
            popupcategory.dismiss();
        });

        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(categoryList);
        listView.setAdapter(adapter);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {
                // Parent taps tick or untick the whole group in both the flags and the working
                // list.
                AreaInfo data = categoryList.get(position);
                List<AreaInfo> items = data.getChildren();
                if (data.isChoose) {
                    data.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(it -> !it.id.equals(data.id)).collect(Collectors.toList());
                    for (AreaInfo data2 : items) {
                        if (data2.isChoose) {
                            data2.isChoose = false;
                            categoryResultList = categoryResultList.stream().filter(it -> !it.id.equals(data2.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    data.isChoose = true;
                    categoryResultList.add(data);
                    for (AreaInfo data2 : items) {
                        if (!data2.isChoose) {
                            data2.isChoose = true;
                            categoryResultList.add(data2);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void secondCallBack(int parentPosition, int childPosition) {
                // Child taps keep the parent tick equal to whether every child is ticked, adding
                // or removing the parent entry by id.
                AreaInfo data = categoryList.get(parentPosition);
                List<AreaInfo> items = data.getChildren();
                AreaInfo item = items.get(childPosition);
                boolean isChoose = item.isChoose;
                if (isChoose) {
                    if (data.isChoose) {
                        data.isChoose = false;
                        categoryResultList = categoryResultList.stream().filter(it -> !it.id.equals(data.id)).collect(Collectors.toList());
                    }
                    item.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(it -> !it.id.equals(item.id)).collect(Collectors.toList());
                } else {
                    item.isChoose = true;
                    categoryResultList.add(item);
                    if (items.stream().filter(it -> it.isChoose).collect(Collectors.toList()).size() == items.size()) {
                        data.isChoose = true;
                        categoryResultList.add(data);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void thirdCallBack(int parentPosition, int parentPosition2, int childPosition) {
            }
        });

        popupcategory = build32Popup(view);

        popupcategory.setOnDismissListener(() -> {
            categoryResultList = new ArrayList<>(categoryResultOKList);
            backgroundAlpha(1f);
        });
    }

    private PopupWindow popupspecs;
    /**
     * Two-level multi-select for medicine forms. It differs from the department popup: child taps
     * never add or remove the parent entry, and OK also recomputes specsResultUpList, which drives
     * the label and the submit.
     */
    private void buildProductSpecsPopup() {
        specsList.forEach(it -> {
            it.isChoose = false;
            it.getChildren().stream().filter(it2 -> it2.isChoose).forEach(it2 -> it2.isChoose = false);
        });
         if (!specsResultOKList.isEmpty()) {
             specsList.forEach(it -> {
                 it.isChoose = it.getChildren().stream().filter(it2 ->
                         specsResultOKList.stream().filter(it3 -> it3.id.equals(it2.id)).collect(Collectors.toList()).size() > 0
                 ).peek(it2 -> it2.isChoose = true).collect(Collectors.toList()).size() == it.getChildren().size();
             });
             this.specsResultList = new ArrayList<>();
             this.specsResultList.addAll(specsResultOKList);
         }
         View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        // The label lists only entries with null getChildren(), so parents added by a whole-group
        // tap stay out of both the label and the payload.
        btn_ok.setOnClickListener(v -> {
            specsResultOKList = new ArrayList<>();
            specsResultOKList.addAll(specsResultList);
            if (specsResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_specs).text("");
                specsResultUpList = new ArrayList<>();
            } else {
                specsResultUpList = specsResultOKList.stream().filter(it -> it.getChildren() == null).collect(Collectors.toList());
                StringBuilder sb = new StringBuilder();
                for (ProductSpecsInfo info : specsResultUpList) {
                    sb.append(info.name).append(",");
                }
                aq.id(R.id.tv_choose_specs).text(sb.subSequence(0, sb.length() - 1));
            }
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            specsResultList = new ArrayList<>();
            popupspecs.dismiss();
        });

        MyExpandableSpecsAdapter adapter = new MyExpandableSpecsAdapter(mContext);
        adapter.setData(specsList);
        listView.setAdapter(adapter);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {
                ProductSpecsInfo data = specsList.get(position);
                List<ProductSpecsInfo> items = data.getChildren();
                if (data.isChoose) {
                    data.isChoose = false;
                    // List.remove matches by equals; children are removed through fresh objects
                    // holding only id and name, so whether they leave the list depends on
                    // ProductSpecsInfo's equals.
                    specsResultList.remove(data);
                    items.stream().filter(it -> it.isChoose).forEach(it -> {
                        it.isChoose = false;
                        ProductSpecsInfo tempSpecs = new ProductSpecsInfo();
                        tempSpecs.id = it.id;
                        tempSpecs.name = it.name;
                        specsResultList.remove(tempSpecs);
                    });
                } else {
                    data.isChoose = true;
                    specsResultList.add(data);
                    // Children are added as fresh id and name copies, while the parent is added as
                    // the catalog object itself.
                    items.stream().filter(it -> !it.isChoose).forEach(it -> {
                        it.isChoose = true;
                        ProductSpecsInfo tempSpecs = new ProductSpecsInfo();
                        tempSpecs.id = it.id;
                        tempSpecs.name = it.name;
                        specsResultList.add(tempSpecs);
                    });
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void secondCallBack(int parentPosition, int childPosition) {
                ProductSpecsInfo data = specsList.get(parentPosition);
                List<ProductSpecsInfo> items = data.getChildren();
                ProductSpecsInfo item = items.get(childPosition);
                boolean isChoose = item.isChoose;
                // Only the child copy goes in or out of the working list. The parent's tick
                // follows the children but the parent entry is left alone.
                ProductSpecsInfo tempSpecs = new ProductSpecsInfo();
                tempSpecs.id = item.id;
                tempSpecs.name = item.name;
                if (isChoose) {
                    if (data.isChoose) {
                        data.isChoose = false;
                    }
                    item.isChoose = false;
                    specsResultList.remove(tempSpecs);
                } else {
                    item.isChoose = true;
                    specsResultList.add(tempSpecs);
                    if (items.stream().filter(it -> it.isChoose).collect(Collectors.toList()).size() == items.size()) {
                        data.isChoose = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void thirdCallBack(int parentPosition, int parentPosition2, int childPosition) {
            }
        });

        popupspecs = build32Popup(view);

        popupspecs.setOnDismissListener(() -> {
            specsResultList = new ArrayList<>(specsResultOKList);
            backgroundAlpha(1f);
        });
    }

    private PopupWindow typePopupWindow;
    /**
     * Single-select popup for the service category. Taps only move the highlight; OK commits it.
     */
    private void buildTypePopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // Without a highlight, OK just closes the popup and the committed category is kept.
            if (type == null) {
                typePopupWindow.dismiss();
                return;
            }
            // Committing a category, even the same one again, swaps in that category's item groups
            // and clears both item lists and the item label, so items must be picked again.
            typeOK = type;
            aq.id(R.id.tv_choose_fwlb).text(typeOK.name);
            serviceSecondList = typeOK.getChildren();
            resultOKList = new ArrayList<>();
            resultList = new ArrayList<>();
            aq.id(R.id.tv_choose_fwxm).text("");
            typePopupWindow.dismiss();
        });
        btn_cancel.setOnClickListener(v -> typePopupWindow.dismiss());

        BaseListAdapter<ChildrenInfo> adapter = new BaseListAdapter<ChildrenInfo>(mContext, serviceTypeList, R.layout.listview_item2) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ChildrenInfo> list, ChildrenInfo data) {
                holder.setText(R.id.id_text, data.name);
                StringBuilder sb = new StringBuilder();
                for (ChildrenInfo info : data.getChildren()) {
                    sb.append(info.name).append("、");
                }
                holder.setText(R.id.id_text_next, sb.toString());
                CheckBox checkbox = (CheckBox) holder.getView(R.id.id_checkbox);
                // The tick follows the highlighted type's id rather than each row's isChoose flag.
                checkbox.setChecked(type != null && type.id.equals(data.id));
            }
        };
        listView.setAdapter(adapter);

        // Moves the isChoose flag to the tapped row, clearing it on the rest, and records that row
        // as the highlight.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            serviceTypeList.stream().filter(it -> it.isChoose).forEach(it -> it.isChoose = false);
            serviceTypeList.get(position).isChoose = true;
            adapter.notityAdapter(serviceTypeList);

            type = serviceTypeList.get(position);
        });

        typePopupWindow = buildPopup(view);

        typePopupWindow.setOnDismissListener(() -> {
            type = typeOK;
            backgroundAlpha(1f);
        });
    }

    private PopupWindow popupSecond;
    /**
     * Two-level multi-select for service items of the committed category. Group taps come through
     * the adapter's parent callback and item taps through the list's child listener. The adapter's
     * child callback is left empty.
     */
    private void buildExpandablePopup() {
        serviceSecondList.forEach(it -> {
            it.isChoose = false;
            it.getChildren().stream().filter(it2 -> it2.isChoose).forEach(it2 -> it2.isChoose = false);
        });
        // Runs whether or not anything is committed, so every group is recomputed from
        // resultOKList on each opening. A group with no children is ticked only when it was
        // picked itself.
        serviceSecondList.forEach(it -> {
            it.isChoose = it.getChildren().isEmpty() ? resultOKList.stream().filter(it3 -> it3.id.equals(it.id)).collect(Collectors.toList()).size() > 0 : it.getChildren().stream().filter(it2 -> {
                List<ChildrenInfo> collect = resultOKList.stream().filter(it3 -> it3.id.equals(it2.id)).collect(Collectors.toList());
                return collect.size() > 0;
            }).peek(it2 -> it2.isChoose = true).collect(Collectors.toList()).size() == it.getChildren().size();
        });
        // Seeds the working list from the committed list; when nothing is committed the working
        // list keeps whatever OK or the last dismissal left, which is empty.
        if (!resultOKList.isEmpty()) {
            resultList = new ArrayList<>();
            resultList.addAll(resultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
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
        btn_cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupSecond.dismiss();
        });

        MyExpandableListAdapter adapter = new MyExpandableListAdapter(mContext);
        adapter.setData(serviceSecondList);
        listView.setAdapter(adapter);
        // Opens the first group; serviceSecondList needs at least one group for this call.
        listView.expandGroup(0);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {
                // Ticking a group adds it and every unticked child. Unticking removes it and every
                // ticked child through List.remove, which matches by equals.
                ChildrenInfo data = serviceSecondList.get(position);
                List<ChildrenInfo> items = data.getChildren();
                if (data.isChoose) {
                    data.isChoose = false;
                    resultList.remove(data);
                    for (ChildrenInfo data2 : items) {
                        if (data2.isChoose) {
                            data2.isChoose = false;
                            resultList.remove(data2);
                        }
                    }
                } else {
                    data.isChoose = true;
                    resultList.add(data);
                    for (ChildrenInfo data2 : items) {
                        if (!data2.isChoose) {
                            data2.isChoose = true;
                            resultList.add(data2);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void secondCallBack(int parentPosition, int childPosition) {
            }
            @Override
            public void thirdCallBack(int parentPosition, int parentPosition2, int childPosition) {
            }
        });

        // Unticking an item also unticks its group. Ticking the last unticked item ticks the group
        // and adds it as well. Returning false leaves the click unconsumed.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ChildrenInfo data = serviceSecondList.get(groupPosition);
            List<ChildrenInfo> items = data.getChildren();
            ChildrenInfo item = items.get(childPosition);
            boolean isChoose = item.isChoose;
            if (isChoose) {
                if (data.isChoose) {
                    data.isChoose = false;
                    resultList.remove(data);
                }
                item.isChoose = false;
                resultList.remove(item);
            } else {
                item.isChoose = true;
                resultList.add(item);

                if (items.stream().filter(it -> it.isChoose).collect(Collectors.toList()).size() == items.size()) {
                    data.isChoose = true;
                    resultList.add(data);
                }
            }
            adapter.notifyDataSetChanged();
            return false;
        });

        popupSecond = buildPopup(view);

        popupSecond.setOnDismissListener(() -> {
            resultList = new ArrayList<>(resultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Shows the view as a full-width, focusable popup at the bottom, closed by outside touches,
     * with a bottom animation. It dims the window to half alpha; each popup's dismiss listener
     * restores it with backgroundAlpha(1f).
     */
    private PopupWindow buildPopup(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return popupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the gallery config and the add-media click on every resume, so the picker limit
        // is recomputed from the current media count.
        initGallery();
        if (areaTag < 1) return;

        // Rereads the shared area tree after the city screen may have changed its flags. The copy
        // is a new list over the same elements, so the flags are still shared.
        areaInfoList = new ArrayList<>();
        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
        // 统计已选地区和医院
        int selectCityCount = 0;        // 几个地区
        int selectHospitalCount = 0;    // 几个医院
        for (AreaInfo areaInfo: areaInfoList) {
            if (areaInfo.getChildren() != null) {
                for (AreaInfo areaInfo2: areaInfo.getChildren()) {
                    if (areaInfo2.isChoose) {
                        selectCityCount++;
                        if (areaInfo2.getChildren() != null) {
                            for (AreaInfo areaInfo3: areaInfo2.getChildren()) {
                                if (areaInfo3.isChoose) {
                                    selectHospitalCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        aq.id(R.id.tv_choose_area).text(selectCityCount == 0 ? "全国" : selectCityCount + "个地区");
        aq.id(R.id.tv_choose_hospital).text(selectHospitalCount == 0 ? "" : selectHospitalCount + "家医院");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除全局选中的地区
        if (MyApplication.getInstance().areaInfoList != null) {
            MyApplication.getInstance().areaInfoList.forEach(it -> {
                it.isChoose = false;
                it.getChildren().forEach(it2 -> {
                    it2.isChoose = false;
                    it2.children = null;
                });
            });
        }
    }

    private List<ViewInfo> imgList;

    private void buildImages() {
        // Shows the cover image count against a limit of six.
        aq.id(R.id.img_release_count).text(images.size() + "/6");
    }

    private void buildServerImages() {
        // The add button hides once there are five or more entries. With three entries, slots 0 to
        // 2 show, the button stays, and the picker allows two more.
        aq.id(R.id.img_add).visibility(serverProduceImages.size() > 4 ? View.GONE : View.VISIBLE);
        imgList.forEach(it -> it.la.setVisibility(View.GONE));
        for (int i = 0; i < serverProduceImages.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, serverProduceImages.get(i).ossUrl);
            ImageView img_close = imgList.get(i).close;
            img_close.setTag(i);
            // Each close button carries its slot index in its tag. Tapping it removes that entry
            // and redraws, so the later slots shift down by one.
            img_close.setOnClickListener(v -> {
                int index = (int) v.getTag();
                serverProduceImages.remove(index);
                buildServerImages();
            });
        }
    }

    /**
     * Re-encodes the image as JPEG at quality 40 over the same path, writing only once the encoding
     * has succeeded, so a failure leaves the file as it was. The input path is returned in every case.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) {
                return path;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos)) {
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    bos.writeTo(fos);
                }
            }
        } catch (Exception ex) {
        }
        return path;
    }

    private void initGallery() {
        // Each picked photo is re-encoded in place by save and then uploaded on its own, one
        // request per photo.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {    // 相册图片
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                photoList.forEach(it -> {
                    String newUrl = save(it);
                    uploadImg(newUrl);
                });
            }
            @Override
            public void onCancel() {}
            @Override
            public void onFinish() {}
            @Override
            public void onError() {}
        };
        // Allows selecting up to five items at once, with the camera option and no crop; the limit
        // is lowered on each click below.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 5)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
        aq.id(R.id.img_add).clicked(v -> {
            // Caps the picker at the free slots: with two entries already present, at most three
            // more can be picked.
            galleryConfig.getBuilder().maxSize(5 - serverProduceImages.size()).build();
            initPermissions();
        });
    }
    /**
     * Checks the camera permission under request code 100. If it is granted or the check is
     * skipped, the gallery opens; if denied, a dialog offers to open the app's settings.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(EditServiceActivity.this) {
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
        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.CAMERA});
    }
    /**
     * 打开相册
     */
    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(EditServiceActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //接受权限请求后，回调方法
        if (requestCode == 100) {
            // Forwards the system's answer for request 100 so the manager can call authorized or
            // noAuthorization.
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads one file with type 5. On success it reads the first returned file, adds its download
     * and storage paths to serverProduceImages and redraws the slots. The response must contain at
     * least one file, and urlType stays at its default.
     */
    public void uploadImg(String path) {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(path));
        map.put("type", 5);
        //请求服务器 获取数据
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jSon = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (jSon == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jSon.getResult()) && jSon.getSucceed()) {
                        List<MyFileInfo> list = (List<MyFileInfo>) jSon.getData();
                        ImagesInfo info = new ImagesInfo();
                        info.ossUrl = list.get(0).fileDownloadPath;
                        info.url = list.get(0).fileStoragePath;
                        serverProduceImages.add(info);
                        buildServerImages();
                    } else {
                        showMsg(jSon.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, callback);
    }

}
