/*
 * Loads an existing product's details from the server, shows them in an editable form, and posts
 * the edited values as a correction request. init wires the row clicks and calls getData, whose
 * callback hands the parsed ProductDetailInfo to initView; initView fills the text fields and
 * seeds the confirmed selections (the *ResultUp and *ResultOKList fields). Tapping a selection row
 * fetches that option list while its cached list is empty and then opens a popup. Each popup edits
 * a pending value or working list and copies it into the confirmed field only on OK. The release
 * button validates the form in a fixed order, then buildMap collects everything into apiMap and
 * commit posts it, finishing the activity on success. A productCategory value of 1 selects the
 * medicine fields; any other value selects the non-medicine fields.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneSpecsAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductDetailInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class EditProductErrorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent in init. It is sent as productId when loading the details and
     * as origProductId in the correction request.
     */
    private Integer productId;
    /**
     * This field and the next four are read from the form's text fields when a submit button is
     * tapped in onClick, and then read again by buildMap.
     */
    private String productName;
    private String goodsName;
    private String approval;
    private String manufactor;
    private String specifications;
    /**
     * Filled by buildMap and read by commit, so buildMap must run first. A new map is created on
     * each submit. getData uses its own local map of the same name.
     */
    private Map<String, Object> apiMap;

    /*类型*/
    private VTInfo productCategory;
    /*规格*/
    private ProductSpecsInfo specsResult;
    /**
     * Confirmed dosage form, used when productCategory.val is 1. It comes from the first
     * productType entry in initView or from OK in buildProductSpecsPopup. It is checked before
     * release and sent as the single entry of productType.
     */
    private KVInfo specsResultUp;
    /**
     * Cached dosage-form groups. While this list is empty, tapping the row fetches it with
     * getProductSpecs(1) instead of opening the popup.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * A new popup is built every time the dosage-form list is opened; OK and Cancel dismiss
     * whichever popup was stored here last.
     */
    private PopupWindow popupspecs;

    /**
     * Two-level department tree of parents with children. Each node's isChoose flag is rebuilt
     * from the confirmed list every time the popup opens.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working selection while the department popup is open. It can hold both parent and child
     * nodes, and it is reset on dismissal.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed departments shown in tv_choose_department. Release requires this list to be
     * non-empty, and its entries are sent as id/name pairs.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    private PopupWindow popupdepartment;

    /*药品分类*/
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Pending category tap inside the popup. It is cleared each time the popup opens, and OK
     * copies it into categoryResultUp only when it is non-null.
     */
    private AreaInfo categoryResult;
    /**
     * Confirmed medicine category. Release requires it when val is 1, and it is sent as a
     * single-entry medicineCategory list.
     */
    private KVInfo categoryResultUp;
    private PopupWindow popupcategory;

    /*药品属性*/
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Working and confirmed multi-selections for medicine attributes. OK copies the working list
     * into the confirmed list, and dismissal clears the working list.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    private PopupWindow popupAttributeInfo;

    /**
     * Same working/confirmed pair as the medicine attributes, but for non-medicine attributes.
     * Both kinds are displayed in the same tv_choose_ypsx field.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    private PopupWindow popupAttribute2;

    /*管理类别*/
    private ProductSpecsInfo specs2Result;
    /**
     * Confirmed management category, used when val is not 1. It is filled from the same
     * productType field of the details as the dosage form.
     */
    private KVInfo specs2ResultUp;
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private PopupWindow popupspecs2;

    /**
     * Product images. The first entry is the cover image, and its url is sent as coverImage. The
     * list is replaced by the result of the cover-image screen.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Category enum options from MyApplication. buildEnums maps the picker index back into this
     * list, so its order must match the titles shown.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();


    /*图片排序计数*/
    private int imagesIndex = 0;

    @Override
    public void init() {
        // Reuses the product release layout and then repurposes its rows for the correction flow.
        setContentView(R.layout.activity_product_release);
        setTitleValue("产品纠错");
        // The intent extra is cast to Integer, so the launcher must pass an Integer under this
        // lookup.
        productId = (Integer) getIntentFrom("int");
        aq.id(R.id.la_choose_cplx).clicked(this);
        aq.id(R.id.la_choose_ypyj).clicked(this);
        aq.id(R.id.la_choose_ypsx).clicked(this);
        aq.id(R.id.la_choose_yplb).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.la_choose_gllb).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_image_fmt).clicked(this);
        // The layout's save button is hidden here, so the form is submitted through btn_release.
        aq.id(R.id.btn_save).visibility(View.GONE);
        getData();
    }

    /**
     * Requests the product's correction details. On success the parsed ProductDetailInfo goes to
     * initView. A null response shows the network message, and an unparseable response returns
     * silently after the dialog is already dismissed.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productId", productId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class,
                            StringUtils.toString(json));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ProductDetailInfo productDetailInfo = (ProductDetailInfo) result.getData();
                        initView(productDetailInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.error_detail, apiMap, callback);
    }


    private void initView(ProductDetailInfo productDetailInfo) {
        // peek stamps sortValue in list order from the imagesIndex counter. For example, three
        // images get 0, 1 and 2. The counter is not reset, so a later call would continue from 3.
        images = productDetailInfo.productImageList.stream().peek(p -> p.sortValue = imagesIndex++).collect(Collectors.toList());
        buildImages();

        if (productDetailInfo.ossCoverImage != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image_fmt).getImageView(), productDetailInfo.ossCoverImage);
        }

        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Takes the first enum entry whose val equals the product's category. get(0) requires at
        // least one match.
        productCategory = productCategoryList.stream().filter((p) -> p.val.equals(productDetailInfo.productCategory)).collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);

        aq.id(R.id.et_cpmc).text(productDetailInfo.productName);

        // A value of 1 shows the goods-name, dosage-form and medicine-category rows and hides
        // management category. Other values do the reverse.
        if (productCategory.val == 1) {
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(productDetailInfo.goodsName);

            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);

            // Only the first productType entry is used. A null list leaves the label untouched and
            // the confirmed value null.
            specsResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specsResultUp != null) {
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }

            // Copies only id and name into new AttributeInfo objects. The confirmed list therefore
            // holds its own objects, separate from the option list fetched later, and popups match
            // the two by id.
            attributeResultOKList = productDetailInfo.productAttribute.stream().map(a -> {
                AttributeInfo attributeInfo = new AttributeInfo();
                attributeInfo.id = a.id;
                attributeInfo.name = a.name;
                return attributeInfo;
            }).collect(Collectors.toList());
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                   builder.append(attributeInfo.name);
                   builder.append(",");
               }
               // Joins the names with commas and trims the trailing one. For example, names A and
               // B build "A,B," and display as "A,B".
               aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
            
            categoryResultUp = productDetailInfo.medicineCategory == null ? null : productDetailInfo.medicineCategory.get(0);
            if (categoryResultUp != null) {
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
        } else {
            aq.id(R.id.et_pzwh_title).text("注册号/备案号");

            aq.id(R.id.la_spmc).visibility(View.GONE);
            aq.id(R.id.la_spmc_line).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);

            aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);

            specs2ResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specs2ResultUp != null) {
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }

            // Non-medicine attributes are stored in the second list but displayed in the same
            // tv_choose_ypsx field as medicine attributes.
            attribute2ResultOKList = productDetailInfo.productAttribute.stream().map(a -> {
                AttributeInfo attributeInfo = new AttributeInfo();
                attributeInfo.id = a.id;
                attributeInfo.name = a.name;
                return attributeInfo;
            }).collect(Collectors.toList());
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    builder.append(attributeInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }

        aq.id(R.id.et_pzwh).text(productDetailInfo.regNo);
        aq.id(R.id.et_sccj).text(productDetailInfo.manufactor);
        aq.id(R.id.et_cpgg).text(productDetailInfo.productSpecsDesc);

        // Confirmed departments are rebuilt as id/name AreaInfo nodes. buildDepartmentPopup later
        // matches them by id against both parents and children of the fetched tree.
        departmentResultOKList = productDetailInfo.productDepartment.stream().map(a -> {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = a.id;
            areaInfo.name = a.name;
            return areaInfo;
        }).collect(Collectors.toList());
        if (departmentResultOKList.isEmpty()) {
            aq.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder builder = new StringBuilder();
            for (AreaInfo areaInfo : departmentResultOKList) {
                builder.append(areaInfo.name);
                builder.append(",");
            }
            aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
        }


        aq.id(R.id.et_service_fwjs).text(productDetailInfo.productDesc);
    }

    /*productType 1: 剂型, 其他: 管理类别*/
    private void getProductSpecs(int productType) {
       // The callback reads the captured productType to decide which cache to fill and which popup
       // to open. Value 1 fills specsList; any other value fills specs2List.
       showProgressDialog();
       Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productType", productType);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The anonymous TypeToken subclass keeps the generic element type so the
                    // parser can build a list of ProductSpecsInfo. The result is then cast to
                    // List.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>(){},
                            StringUtils.toString(json));
                    if (result == null) return;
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, apiMap, callback);
    }

    /*医院科室*/
    private void getDepartment() {
        // Takes no parameters and sends an empty map. A successful reply replaces departmentList
        // and opens the department popup directly.
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>(){},
                            StringUtils.toString(json));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, apiMap, callback);
    }

    /*药品分类*/
    private void getCategory() {
        // Fetches the medicine category tree with an empty map, caches it in categoryList, and
        // opens the category popup.
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>(){},
                            StringUtils.toString(json));
                    if (result == null) return;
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
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, apiMap, callback);
    }

    /*productType 1: 药品属性, 其他: 产品属性*/
    private void getAttribute(int productType) {
        // Fetches attributes for the given kind. Value 1 fills attributeList; any other value
        // fills attribute2List, and the matching popup opens.
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productType", productType);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>(){},
                            StringUtils.toString(json));
                    if (result == null) return;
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, apiMap, callback);
    }



    private void buildEnums() {
        // Picker entries are the enum titles in list order, so the selected index options1 maps
        // directly back into productCategoryList.
        List<String> options1Items = productCategoryList.stream().map(p -> p.title).collect(Collectors.toList());
        SingleOptionsPicker<String> singleOptionsPicker = new SingleOptionsPicker<>(this, 0, options1Items, (options1, options2, options3, v1) -> {
            productCategory = productCategoryList.get(options1);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            // Switching the category does not clear the confirmed choices of either kind. It only
            // toggles rows and redraws the shared attribute label.
            buildEnterprise();
        });
        singleOptionsPicker.show();
    }

    /*按产品类型切换界面*/
    private void buildEnterprise() {
        // Unlike initView, this method does not refill the dosage, category or management labels.
        // It only redraws tv_choose_ypsx from the attribute list of the newly chosen kind.
        if (productCategory.val == 1) {
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.la_spmc_line).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);

            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);

            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    builder.append(attributeInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
        } else {
            aq.id(R.id.et_pzwh_title).text("注册号/备案号");

            aq.id(R.id.la_spmc).visibility(View.GONE);
            aq.id(R.id.la_spmc_line).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);

            aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);

            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    builder.append(attributeInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For each selection row, the option list is fetched when its cached list is empty;
        // otherwise the popup opens from the cache. The popup rebuilds its check marks from the
        // confirmed selection.
        if (v.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_cplx) {
            // Refills the enum list from MyApplication when it is still empty, for example if the
            // row is tapped before initView has run.
            if (productCategoryList.isEmpty()) {
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            }
            buildEnums();
        } else if (v.getId() == R.id.la_choose_sjks) {
            if (departmentList.isEmpty()){
                getDepartment();
            } else {
                buildDepartmentPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypyj) {
            if (specsList.isEmpty()){
                getProductSpecs(1);
            } else {
                buildProductSpecsPopup();
            }
        } else if (v.getId() == R.id.la_choose_yplb) {
            if (categoryList.isEmpty()){
                getCategory();
            } else {
                buildCategoryPopup();
            }
        } else if (v.getId() == R.id.la_choose_ypsx) {
            // The attribute row serves both kinds, so the current productCategory decides which
            // list and popup are used.
            if (productCategory.val == 1) {
                if (attributeList.isEmpty()){
                    getAttribute(1);
                } else {
                    buildAttributePopup();
                }
            } else {
                if (attribute2List.isEmpty()){
                    getAttribute(2);
                } else {
                    buildAttribute2Popup();
                }
            }
        } else if (v.getId() == R.id.la_choose_gllb) {
            if (specs2List.isEmpty()){
                getProductSpecs(2);
            } else {
                buildSpecs2Popup();
            }
        } else if (v.getId() == R.id.btn_save) {
            productName = aq.id(R.id.et_cpmc).getText().toString();
            if (StringUtils.isEmpty(productName)) {
                showMsg("请输入产品名称");
                return;
            }

            if (images.isEmpty()) {
                showMsg("请上传产品图片");
                return;
            }

            goodsName = aq.id(R.id.et_spmc).getText().toString();

            approval = aq.id(R.id.et_pzwh).getText().toString();

            manufactor = aq.id(R.id.et_sccj).getText().toString();

            specifications = aq.id(R.id.et_cpgg).getText().toString();
            buildMap(1);
        } else if (v.getId() == R.id.btn_release) {
            // Checks run in a fixed order. The first failure shows its message and returns, and
            // nothing is sent until every check passes.
            productName = aq.id(R.id.et_cpmc).getText().toString();
            if (StringUtils.isEmpty(productName)) {
                showMsg("请输入产品名称");
                return;
            }

            if (images.isEmpty()) {
                showMsg("请上传产品图片");
                return;
            }

            goodsName = aq.id(R.id.et_spmc).getText().toString();
            // The goods name, dosage form and medicine category are required only when val is 1.
            if (productCategory.val == 1 && StringUtils.isEmpty(goodsName)) {
                showMsg("请输入商品名称");
                return;
            }

            approval = aq.id(R.id.et_pzwh).getText().toString();
            if (StringUtils.isEmpty(approval)) {
                showMsg(productCategory.val == 1 ? "请输入批准文号" : "请输入注册号或备案号");
                return;
            }

            manufactor = aq.id(R.id.et_sccj).getText().toString();
            if (StringUtils.isEmpty(manufactor)) {
                showMsg("请输入生产厂家");
                return;
            }

            if (productCategory.val == 1 && specsResultUp == null) {
                showMsg("请选择剂型");
                return;
            }

            specifications = aq.id(R.id.et_cpgg).getText().toString();
            if (StringUtils.isEmpty(specifications)) {
                showMsg("请输入产品规格");
                return;
            }

            // This check tests val 1 and val 2 explicitly. A category value other than 1 or 2
            // therefore skips both attribute checks.
            if ((productCategory.val == 1 &&  attributeResultOKList.isEmpty())||
                    (productCategory.val == 2 &&  attribute2ResultOKList.isEmpty())) {
                showMsg("请选择产品属性");
                return;
            }

            if (productCategory.val == 1 && categoryResultUp == null) {
                showMsg("请选择药品类别");
                return;
            }

            // Management category is required only when val is 2.
            if (productCategory.val == 2 && specs2ResultUp == null) {
                showMsg("请选择管理类别");
                return;
            }

            if (departmentResultOKList.isEmpty()) {
                showMsg("请选择产品适用科室");
                return;
            }

            buildMap(2);
        } else if (v.getId() == R.id.la_image_fmt) {
            // Opens the cover-image screen with the current images under request code 101. The
            // returned list is handled in onActivityResult.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they return RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    // Replaces images with the returned list. An empty list clears the cover view;
                    // otherwise the first image's ossUrl becomes the cover.
                    images = (List<ImagesInfo>) data.getSerializableExtra("images");
                    if (images.isEmpty()) {
                        aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
                    }  else {
                        ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
                    }
                    buildImages();
                }
            } else if (requestCode == 102) {
                // Request code 102 only navigates to ServerListActivity with the argument "0".
                IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
            }
        }
    }

    private void buildImages() {
        // Shows the image count against 5. For example, three images display as "3/5".
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    private void buildMap(int btnCode) {
        // The progress dialog opened here is dismissed in commit's callback.
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("origProductId", productId);
        apiMap.put("productName", productName);

        // The cover is the first image's url, and images are included only when the list is
        // non-empty.
        if (!images.isEmpty()) {
            apiMap.put("coverImage", images.get(0).url);
            apiMap.put("images", images);
        }
        apiMap.put("productCategory", productCategory.val);
        if (productCategory.val == 1) {
            apiMap.put("goodsName", goodsName);
        }
        apiMap.put("regNo", approval);
        apiMap.put("manufactor", manufactor);
        apiMap.put("productSpecsDesc", specifications);
        // productType is always sent as a one-entry list holding the confirmed choice for the
        // current kind: the dosage form when val is 1, otherwise the management category.
        List<KVInfo> productTypeList = new ArrayList<>();
        if (productCategory.val == 1) {
            productTypeList.add(specsResultUp);
        } else {
            productTypeList.add(specs2ResultUp);
        }
        apiMap.put("productType", productTypeList);
        // Sends the confirmed attributes of the current kind as id/name KVInfo pairs. The other
        // kind's list is left out.
        List<KVInfo> productAttributeList = productCategory.val == 1 ? attributeResultOKList.stream().map(
                a -> new KVInfo(a.id, a.name)).collect(Collectors.toList())
                : attribute2ResultOKList.stream().map(
                a -> new KVInfo(a.id, a.name)).collect(Collectors.toList());
        apiMap.put("productAttribute", productAttributeList);
        List<KVInfo> departmentResultOKListUp = departmentResultOKList.stream().map(
                a -> new KVInfo(a.id, a.name)).collect(Collectors.toList());
        apiMap.put("productDepartment", departmentResultOKListUp);
        // medicineCategory is added only for medicine products.
        if (productCategory.val == 1) {
            List<KVInfo> medicineCategoryKVInfo = new ArrayList<>();
            medicineCategoryKVInfo.add(categoryResultUp);
            apiMap.put("medicineCategory", medicineCategoryKVInfo);
        }
        // The description is read here rather than in onClick, so it is never validated.
        String productDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc", productDesc);

        commit(btnCode);
    }

    /**
     * Posts apiMap to the correction endpoint and expects no data back. On success it shows a
     * confirmation and finishes the activity; otherwise it shows the server's info or the network
     * message.
     */
    private void commit(int btnCode) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String apiUrl, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("纠错申请已提交");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.error_product, apiMap, callback);
    }

    /*管理类别*/
    private void buildSpecs2Popup() {
        // Single-select list. The pending choice is cleared, and the option whose id matches the
        // confirmed management category is re-checked.
        specs2Result = null;
        specs2List.forEach(s -> s.isChoose = false);
        specs2List.stream().filter(s -> specs2ResultUp != null && s.id.equals(specs2ResultUp.id)).forEach(s -> s.isChoose = true);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = contentView.findViewById(R.id.list_view);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        // OK turns the pending option into a new KVInfo and updates the label. If nothing was
        // tapped, the confirmed value stays unchanged.
        btnOk.setOnClickListener(v -> {
            if (specs2Result != null) {
                specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            popupspecs2.dismiss();
        });

        BaseListAdapter<ProductSpecsInfo> baseListAdapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox cb = (CheckBox) holder.getView(R.id.id_checkbox);
                cb.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        // Clears every flag before setting the tapped one, so at most one option is checked.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            specs2List.forEach(s -> s.isChoose = false);
            specs2List.get(position).isChoose = true;
            specs2Result = specs2List.get(position);
            baseListAdapter.notityAdapter(specs2List);
        });
        popupspecs2 = build32Popup(contentView);
        // Dismissal by OK, Cancel or outside touch restores the background alpha to 1.
        popupspecs2.setOnDismissListener(() -> backgroundAlpha(1));
    }

    /*药品属性*/
    private void buildAttributePopup() {
        // Multi-select list. Options whose id appears in the confirmed list are pre-checked, and
        // the working list is seeded with the confirmed entries. It starts empty because every
        // dismissal clears it.
        attributeList.forEach(a -> a.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(a -> {
                if (attributeResultOKList.stream().filter(aa -> aa.id.equals(a.id)).collect(Collectors.toList()).size() > 0) {
                    a.isChoose = true;
                }
            });
            attributeResultList.addAll(attributeResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = contentView.findViewById(R.id.list_view);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        // Copies the working list into a new confirmed list before dismissing, because the dismiss
        // listener clears the working list.
        btnOk.setOnClickListener(v -> {
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    builder.append(attributeInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            popupAttributeInfo.dismiss();
        });

        BaseListAdapter<AttributeInfo> baseListAdapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<AttributeInfo> list, AttributeInfo item) {
                helper.setText(R.id.id_text, item.name);
                CheckBox cb = (CheckBox) helper.getView(R.id.id_checkbox);
                cb.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        // Toggles the tapped option. Removal filters by id, so it also drops seeded confirmed
        // copies. For example, confirmed [A], tap B gives [A, B], and tap A gives [B]; OK then
        // shows "B".
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                attributeResultList = attributeResultList.stream().filter(a -> !a.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            baseListAdapter.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(contentView);
        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1);
        });
    }

    /*产品属性(非药品)*/
    private void buildAttribute2Popup() {
        // Same seeding as the medicine attribute popup, but using the non-medicine option and
        // result lists.
        attribute2List.forEach(a -> a.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(a -> {
                if (attribute2ResultOKList.stream().filter(aa -> aa.id.equals(a.id)).collect(Collectors.toList()).size() > 0) {
                    a.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = contentView.findViewById(R.id.list_view);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        // Copies the working list into a new confirmed list before dismissal clears it.
        btnOk.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    builder.append(attributeInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            popupAttribute2.dismiss();
        });

        BaseListAdapter<AttributeInfo> baseListAdapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<AttributeInfo> list, AttributeInfo item) {
                helper.setText(R.id.id_text, item.name);
                CheckBox cb = (CheckBox) helper.getView(R.id.id_checkbox);
                cb.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        // Toggles by id in the same way as the medicine attribute list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(a -> !a.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            baseListAdapter.notityAdapter(attribute2List);
        });
        popupAttribute2 = build32Popup(contentView);
        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1);
        });
    }

    /*选择适应科室*/
    private void buildDepartmentPopup() {
        // Clears every parent and child flag, then re-marks the nodes whose id is in the confirmed
        // list. When the confirmed list is empty, the working list keeps the copy left by the last
        // dismissal.
        departmentList.forEach(d -> {
            d.isChoose = false;
            d.getChildren().stream().filter(dd -> dd.isChoose).forEach(dd -> dd.isChoose = false);
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(d -> {
                if (departmentResultOKList.stream().filter(f -> f.id.equals(d.id)).collect(Collectors.toList()).size() > 0) {
                    d.isChoose = true;
                }
                d.getChildren().stream().filter(c -> departmentResultOKList.stream().filter(f -> f.id.equals(c.id)).collect(Collectors.toList()).size() > 0).forEach(c -> c.isChoose = true);
            });
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView mainListView = contentView.findViewById(R.id.exlistview);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        // OK commits the working list, which may contain both parents and their children, and all
        // of them appear in the label.
        btnOk.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (AreaInfo areaInfo : departmentResultOKList) {
                    builder.append(areaInfo.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });

        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(departmentList);
        mainListView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
                // Tapping a parent toggles it together with all of its children. Selecting adds
                // the parent and each unchecked child; deselecting removes the parent and each
                // checked child by id.
                AreaInfo areaInfo = departmentList.get(groupPosition);
                List<AreaInfo> areaInfos = areaInfo.getChildren();
                if (areaInfo.isChoose) {
                    areaInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(f -> !f.id.equals(areaInfo.id)).collect(Collectors.toList());
                    for (AreaInfo aa : areaInfos) {
                       if (aa.isChoose) {
                           aa.isChoose = false;
                           departmentResultList = departmentResultList.stream().filter(f -> !f.id.equals(aa.id)).collect(Collectors.toList());
                       }
                    }
                } else {
                    areaInfo.isChoose = true;
                    departmentResultList.add(areaInfo);
                    for (AreaInfo aa : areaInfos) {
                        if (!aa.isChoose) {
                            aa.isChoose = true;
                            departmentResultList.add(aa);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                // Tapping a child toggles it. Unchecking also unchecks and removes its parent.
                // Checking a child marks the parent when every sibling is now checked: with
                // children c1 and c2 where c1 is checked, tapping c2 gives j = 2, which equals the
                // size, so the parent is added.
                AreaInfo areaInfo = departmentList.get(groupPosition);
                List<AreaInfo> areaInfos = areaInfo.getChildren();
                AreaInfo kv = areaInfos.get(childPosition);
                if (kv.isChoose) {
                   if (areaInfo.isChoose) {
                       areaInfo.isChoose = false;
                       departmentResultList = departmentResultList.stream().filter(f -> !f.id.equals(areaInfo.id)).collect(Collectors.toList());
                   }
                   kv.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(f -> !f.id.equals(kv.id)).collect(Collectors.toList());
                } else {
                    kv.isChoose = true;
                    departmentResultList.add(kv);
                    int j = areaInfos.stream().filter(a -> a.isChoose).collect(Collectors.toList()).size();
                    if (j == areaInfos.size()) {
                        areaInfo.isChoose = true;
                        departmentResultList.add(areaInfo);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int lastPosition) {}
        });
        popupdepartment = build32Popup(contentView);
        popupdepartment.setOnDismissListener(() -> {
            // After any dismissal the working list is a fresh copy of the confirmed list, so later
            // taps do not change the confirmed list.
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1);
        });
    }

    /*药品类别*/
    private void buildCategoryPopup() {
        // Single-select over the children of every group. The child whose id equals the confirmed
        // category is pre-checked, and taps on a group header do nothing.
        categoryResult = null;
        categoryList.forEach(c -> c.getChildren().forEach(p -> p.isChoose = false));
        if (categoryResultUp != null) {
            categoryList.forEach(c -> {
                c.getChildren().stream().filter(p -> categoryResultUp.id.equals(p.id)).forEach(p -> {
                    p.isChoose = true;
                });
            });
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView mainListView = contentView.findViewById(R.id.exlistview);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(v -> {
            if (categoryResult != null) {
                categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            popupcategory.dismiss();
        });

        MyExpandableOneAdapter adapter = new MyExpandableOneAdapter(mContext);
        adapter.setData(categoryList);
        mainListView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {}

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                categoryResult = categoryList.get(groupPosition).getChildren().get(childPosition);
                // Clears every checked child in all groups, so only the tapped child remains
                // checked.
                categoryList.forEach(c -> c.getChildren().stream().filter(s -> s.isChoose).forEach(s -> s.isChoose = false));
                categoryResult = categoryList.get(groupPosition).getChildren().get(childPosition);
                categoryResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int lastPosition) {}
        });
        popupcategory = build32Popup(contentView);
        popupcategory.setOnDismissListener(() -> backgroundAlpha(1));
    }

    /*产品 - 剂型*/
    private void buildProductSpecsPopup() {
        // Single-select over the children of every dosage-form group, pre-checking the child whose
        // id matches the confirmed dosage form.
        specsResult = null;
        specsList.forEach(s -> s.getChildren().forEach(p -> p.isChoose = false));
        if (specsResultUp != null) {
            specsList.forEach(s -> {
                s.getChildren().stream().filter(p ->  specsResultUp.id.equals(p.id)).forEach(p -> p.isChoose = true);
            });
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView mainListView = contentView.findViewById(R.id.exlistview);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(v -> {
            if (specsResult != null) {
                specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            popupspecs.dismiss();
        });

        MyExpandableOneSpecsAdapter adapter = new MyExpandableOneSpecsAdapter(mContext);
        adapter.setData(specsList);
        mainListView.setAdapter(adapter);
        // The first group is expanded when the popup opens.
        mainListView.expandGroup(0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {}

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                // Clears checked children across all groups before marking the tapped child as the
                // pending dosage form.
                specsList.forEach(c -> c.getChildren().stream().filter(s -> s.isChoose).forEach(s -> s.isChoose = false));
                specsResult = specsList.get(groupPosition).getChildren().get(childPosition);
                specsResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int lastPosition) {}
        });
        popupspecs = build32Popup(contentView);
        popupspecs.setOnDismissListener(() -> backgroundAlpha(1));
    }
}
