/*
 * Loads an existing product's details by the id passed in the intent, fills the release form with
 * them, and lets the user edit the values and submit them as a correction request. Option lists
 * for dosage form, management class, attributes, medicine category and departments are fetched on
 * the first tap of their row, kept in fields, and shown in popups on later taps without
 * refetching. Each list popup edits a working selection that only its OK button copies into the
 * committed field (a *ResultUp value or *ResultOKList), and buildMap reads only committed fields.
 * productCategory.val decides which rows are visible and which of the paired selections (attribute
 * vs attribute2, specs vs specs2) are validated and sent; initView sets it, so taps that read it
 * need the detail load to have finished.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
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
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableOneAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableOneSpecsAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.AttributeInfo;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ProductDetailInfo;
import com.ralvador.app.pairing.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Acts as the click listener for every row and button registered in init, so onClick dispatches on
 * the view id; popup buttons use their own lambdas instead.
 */
public class EditProductErrorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dosage-form options for category 1, a list of groups whose children are the selectable
     * entries; empty until the first fetch with productType 1 succeeds.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * Hospital department tree of parents with children, fetched once and reused; its isChoose
     * flags are rewritten each time the popup is built.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working department selection while the popup is open; OK copies it into
     * departmentResultOKList, and every dismissal replaces it with a new empty list.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Committed departments, first filled from the product detail as id/name copies and then by
     * the popup's OK; buildMap sends it and release requires it non-empty.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    /**
     * Medicine category groups for category 1; only their children are selectable.
     */
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Attribute options fetched with productType 1; the next two fields hold its working and
     * committed selection, mirrored by the attribute2 fields for the other category.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    /**
     * Attribute options fetched with productType 2, used when productCategory.val is not 1.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    /**
     * Management-class options fetched with productType 2, shown as a flat single-choice list.
     */
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Product category choices from the app-wide enums, read in initView and used by the category
     * picker.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();
    private VTInfo productCategory;
    private PopupWindow popupspecs, popupdepartment;
    private PopupWindow popupcategory, popupAttributeInfo, popupAttribute2, popupspecs2;
    /**
     * Keys the detail request and is sent back as origProductId.
     */
    private Integer productId;
    private AreaInfo categoryResult;
    /**
     * Committed single choices as id/name pairs; buildMap wraps each in a one-element list for the
     * request, and release rejects null for the current category.
     */
    private KVInfo specsResultUp, categoryResultUp, specs2ResultUp;
    /**
     * Entries tapped in the open specs popups; reset to null whenever a popup is built, so OK with
     * no tap keeps the previous committed value.
     */
    private ProductSpecsInfo specsResult, specs2Result;
    private String productName, goodsName, approval, manufactor, specifications;
    /**
     * Request body assembled by buildMap and read by commit; commit is only called from buildMap,
     * so the map is always filled first.
     */
    private Map<String, Object> apiMap;
    /**
     * Next sortValue to hand out to loaded images; being a field, a second initView would keep
     * counting from where the first stopped.
     */
    private int imagesIndex = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_release);
        setTitleValue("产品纠错");
        // Cast to Integer, so the caller must pass an Integer under the "int" key.
        productId = (Integer) getIntentFrom("int");
        aq.id(R.id.la_choose_cplx).clicked(this);
        aq.id(R.id.la_choose_ypyj).clicked(this);
        aq.id(R.id.la_choose_ypsx).clicked(this);
        aq.id(R.id.la_choose_yplb).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.la_choose_gllb).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_image_fmt).clicked(this);
        // With the save button hidden, the release button is the visible submit path on this
        // screen.
        aq.id(R.id.btn_save).visibility(View.GONE);
        // The form is filled asynchronously; until the callback runs, productCategory stays null.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before any parsing so every outcome, including the early return below,
                // clears the dialog.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(object));
                    // An unparseable body returns silently, with no message to the user.
                    if (result == null) return;
                    // Success needs both the result code and the succeed flag; otherwise the
                    // server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ProductDetailInfo productDetailInfo = (ProductDetailInfo) result.getData();
                        initView(productDetailInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON object is treated as a network failure and shows the generic
                    // HTTP message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/produact/erro-product-detail", map, cb);
    }

    private void initView(ProductDetailInfo productDetailInfo) {

        // Numbers the loaded images in list order through peek; with imagesIndex at 0, three
        // images get sortValue 0, 1 and 2.
        images = productDetailInfo.productImageList.stream().peek(it -> it.sortValue = imagesIndex++).collect(Collectors.toList());
        buildImages();
        // The cover is loaded only when the detail has one; otherwise the view keeps whatever the
        // layout shows.
        if (productDetailInfo.ossCoverImage != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image_fmt).getImageView(), productDetailInfo.ossCoverImage);
        }
        // Also keeps the enum list in the field so the category picker can use it without another
        // lookup.
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Picks the enum entry whose val equals the detail's category; if none matches, get(0)
        // throws.
        productCategory = productCategoryList.stream().filter(it -> it.val.equals(productDetailInfo.productCategory)).collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);
        aq.id(R.id.et_cpmc).text(productDetailInfo.productName);
        // Category 1 shows goods name, dosage form and medicine category rows and hides management
        // class; other values do the opposite, and the approval label text changes to match.
        if (productCategory.val == 1) {
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(productDetailInfo.goodsName);
            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
            // Only the first productType entry is kept; a null list leaves no dosage form
            // selected.
            specsResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specsResultUp != null) {
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            // Attributes are copied into new AttributeInfo objects holding only id and name, so
            // the popup later matches them to fetched options by id, not by reference.
            attributeResultOKList = productDetailInfo.productAttribute.stream().map(it -> {
                AttributeInfo info = new AttributeInfo();
                info.id = it.id;
                info.name = it.name;
                return info;
            }).collect(Collectors.toList());
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                // Joins names with commas and drops the trailing one: names A and B build "A,B,"
                // and subSequence gives "A,B". The empty check above keeps the end index from
                // becoming -1.
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
            }
            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
            // As with dosage form, only the first medicine category entry is used.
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
            // For categories other than 1 the detail's productType feeds management class instead
            // of dosage form.
            specs2ResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specs2ResultUp != null) {
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            // Same copy as above but into attribute2ResultOKList, so the two attribute selections
            // stay separate when the user switches category.
            attribute2ResultOKList = productDetailInfo.productAttribute.stream().map(it -> {
                AttributeInfo info = new AttributeInfo();
                info.id = it.id;
                info.name = it.name;
                return info;
            }).collect(Collectors.toList());
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
            }
            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }
        aq.id(R.id.et_pzwh).text(productDetailInfo.regNo);
        aq.id(R.id.et_sccj).text(productDetailInfo.manufactor);
        aq.id(R.id.et_cpgg).text(productDetailInfo.productSpecsDesc);
        // Departments are copied the same way; id and name suffice for the request and for
        // matching rows by id in the popup.
        departmentResultOKList = productDetailInfo.productDepartment.stream().map(it -> {
            AreaInfo info = new AreaInfo();
            info.id = it.id;
            info.name = it.name;
            return info;
        }).collect(Collectors.toList());
        if (departmentResultOKList.isEmpty()) {
            aq.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder result = new StringBuilder();
            for (AreaInfo areaInfo : departmentResultOKList) {
                result.append(areaInfo.name).append(",");
            }
            aq.id(R.id.tv_choose_department).text(result.subSequence(0, result.length() - 1));
        }
        aq.id(R.id.et_service_fwjs).text(productDetailInfo.productDesc);
    }

    /**
     * One endpoint serves both specs lists: productType 1 fills specsList for the expandable
     * dosage-form popup, any other value fills specs2List for the flat management-class popup.
     */
    private void getProductSpecs(int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            // The unchecked cast relies on the parser returning ProductSpecsInfo
                            // elements for the TypeToken above.
                            specsList = (List) result.getData();
                            // The popup is built only after the list arrives, so a first tap shows
                            // it once the request completes.
                            buildProductSpecsPopup();
                        } else {
                            specs2List = (List) result.getData();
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
     * Fetches the department tree with no parameters, stores it and builds the popup; a failed
     * fetch leaves departmentList empty, so the next tap fetches again.
     */
    private void getDepartment() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        departmentList = (List) result.getData();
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
     * Same fetch-then-build flow for medicine categories, filling categoryList.
     */
    private void getCategory() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        categoryList = (List) result.getData();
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
     * productType selects the query, the target list and the popup together, so attribute and
     * attribute2 options never mix.
     */
    private void getAttribute(int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            attributeList = (List) result.getData();
                            buildAttributePopup();
                        } else {
                            attribute2List = (List) result.getData();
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
     * Shows a picker of category titles starting at position 0; the chosen index maps back into
     * productCategoryList because the titles were built from it in the same order.
     */
    private void buildEnums() {
        List<String> optionsItems = productCategoryList.stream().map(it -> it.title).collect(Collectors.toList());
        SingleOptionsPicker singleOptionsPicker = new SingleOptionsPicker(this, 0, optionsItems, (position, id, options, view) -> {
            productCategory = productCategoryList.get(position);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            // Re-applies visibility and the attribute label for the new category; committed
            // selections of both categories are kept, so switching back restores them.
            buildEnterprise();
        });
        singleOptionsPicker.show();
    }

    /**
     * Unlike initView it reads nothing from the detail; it only toggles rows and shows the chosen
     * category's committed attributes in the shared tv_choose_ypsx label.
     */
    private void buildEnterprise() {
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
            // The attribute label is shared by both categories, so it is rebuilt from whichever
            // committed list now applies.
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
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
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_cplx) {
            // Loads the enums here as well in case initView has not filled the list yet.
            if (productCategoryList.isEmpty()) {
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            }
            buildEnums();
        } else if (v.getId() == R.id.la_choose_sjks) {
            // Each chooser fetches on first use and reuses the cached list afterwards; an empty
            // server list makes every tap fetch again.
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
            // Reads productCategory, which stays null until the detail has loaded.
            if (productCategory.val == 1) {
                if (attributeList.isEmpty()) {
                    getAttribute(1);
                } else {
                    buildAttributePopup();
                }
            } else {
                if (attribute2List.isEmpty()) {
                    getAttribute(2);
                } else {
                    buildAttribute2Popup();
                }
            }
        } else if (v.getId() == R.id.la_choose_gllb) {
            if (specs2List.isEmpty()) {
                getProductSpecs(2);
            } else {
                buildSpecs2Popup();
            }
        } else if (v.getId() == R.id.btn_save) {
            // Save checks only name and images, then reads the other fields unchecked before
            // buildMap(1).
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
            // Release validates in form order and stops at the first missing value with its own
            // message.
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
            // Goods name is required only for category 1, where its row is visible.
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
            // Dosage form is required only for category 1; management class is checked further
            // down for category 2.
            if (productCategory.val == 1 && specsResultUp == null) {
                showMsg("请选择剂型");
                return;
            }
            specifications = aq.id(R.id.et_cpgg).getText().toString();
            if (StringUtils.isEmpty(specifications)) {
                showMsg("请输入产品规格");
                return;
            }
            // && binds tighter than ||, so this reads (category 1 with no attributes) or (category
            // 2 with no attribute2 entries); a category value other than 1 or 2 passes this check.
            if (productCategory.val == 1 && attributeResultOKList.isEmpty() ||
                    productCategory.val == 2 && attribute2ResultOKList.isEmpty()) {
                showMsg("请选择产品属性");
                return;
            }
            if (productCategory.val == 1 && categoryResultUp == null) {
                showMsg("请选择药品类别");
                return;
            }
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
            // Opens the image editor with the current list under request code 101;
            // onActivityResult replaces images with what it returns.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled, so a cancelled image editor leaves images unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101://图片上传返回
                    if (intent != null) {
                        // The returned list replaces the old one entirely, and its first entry
                        // becomes the cover preview.
                        images = (List<ImagesInfo>) intent.getSerializableExtra("images");
                        if (images.isEmpty()) {
                            // An empty list clears the preview, and release will then stop with
                            // the upload message.
                            aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
                        } else {
                            ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
                        }
                        buildImages();
                    }
                    break;
                case 102:
                    IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
                    break;
            }
        }
    }

    /**
     * Shows the image count over 5, e.g. three images read "3/5"; nothing here limits the list's
     * size.
     */
    private void buildImages() {
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    /**
     * Copies the form into apiMap; each category-specific value comes from the committed selection
     * of the current category, so choices made under the other category stay out of the request.
     */
    private void buildMap(int verifyStatus) {
        // The dialog opened here is dismissed in commit's callback.
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("origProductId", productId);
        apiMap.put("productName", productName);
        if (!images.isEmpty()) {
            // coverImage takes the first image's url, while the preview loads its ossUrl.
            apiMap.put("coverImage", images.get(0).url);
            // The full image list, with its sortValue numbering, goes into the body as well.
            apiMap.put("images", images);
        }
        apiMap.put("productCategory", productCategory.val);
        if (productCategory.val == 1) {
            apiMap.put("goodsName", goodsName);
        }
        apiMap.put("regNo", approval);
        apiMap.put("manufactor", manufactor);
        apiMap.put("productSpecsDesc", specifications);
        List<KVInfo> productType = new ArrayList<>();
        if (productCategory.val == 1) {
            // Always a one-element list; if nothing was picked the element is null, which release
            // rules out for categories 1 and 2 but save does not.
            productType.add(specsResultUp);
        } else {
            productType.add(specs2ResultUp);
        }
        apiMap.put("productType", productType);
        // Attributes are turned back into id/name pairs from the current category's committed
        // list.
        List<KVInfo> attributeList = productCategory.val == 1 ? attributeResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList())
                : attribute2ResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
        apiMap.put("productAttribute", attributeList);
        List<KVInfo> departmentList = departmentResultOKList.stream().map(it -> new KVInfo(it.id, it.name)).collect(Collectors.toList());
        apiMap.put("productDepartment", departmentList);
        if (productCategory.val == 1) {
            // Medicine category is sent only for category 1, again as a one-element list.
            List<KVInfo> medicineCategory = new ArrayList<>();
            medicineCategory.add(categoryResultUp);
            apiMap.put("medicineCategory", medicineCategory);
        }
        // The description is read at submit time straight from its text field.
        String productDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc", productDesc);
        // Save passes 1 and release passes 2.
        commit(verifyStatus);
    }

    /**
     * Posts apiMap; only a successful result shows the confirmation and closes the activity, while
     * failures keep the form open with the server or network message.
     */
    private void commit(int verifyStatus) {
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/produact/edit-erro-product", apiMap, cb);
    }

    /**
     * Builds a single-choice list popup for management class, prechecking the committed entry by
     * id.
     */
    private void buildSpecs2Popup() {
        // Cleared so that OK without a new tap leaves specs2ResultUp as it was.
        specs2Result = null;
        // Flags live on the cached list objects and survive earlier sessions, so they are reset
        // before marking the committed one.
        specs2List.forEach(it1 -> it1.isChoose = false);
        if (specs2ResultUp != null) {
            specs2List.stream().filter(it -> it.id.equals(specs2ResultUp.id)).forEach(it -> it.isChoose = true);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(v -> {
            // specs2Result is set only by an item tap in this popup session.
            if (specs2Result != null) {
                // A new KVInfo copies just id and name from the tapped entry.
                specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        btncancel.setOnClickListener(v -> popupspecs2.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<ProductSpecsInfo> values, ProductSpecsInfo info) {
                helper.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) helper.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            // Clearing all before marking keeps exactly one entry checked.
            specs2List.forEach(it -> it.isChoose = false);
            specs2List.get(position).isChoose = true;
            specs2Result = specs2List.get(position);
            // Redraws the rows so each checkbox follows its isChoose flag.
            adapter.notityAdapter(specs2List);
        });
        // Assigned after the OK and cancel lambdas were created; they read the field only when
        // clicked, so it is set by then.
        popupspecs2 = build32Popup(layout);
        popupspecs2.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private void buildAttributePopup() {
        // Flags changed in a cancelled session stay on the cached options, so they are rebuilt
        // from the committed list each time.
        attributeList.forEach(it -> it.isChoose = false);
        // Matching is by id because committed entries may be the id/name copies made in initView
        // rather than these list objects.
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(it -> {
                if (attributeResultOKList.stream().filter(it2 -> it2.id.equals(it.id)).collect(Collectors.toList()).size() > 0) {
                    it.isChoose = true;
                }
            });
            // Seeds the working list with the committed entries; it is empty on entry because OK
            // and every dismissal replace it with a new list.
            attributeResultList.addAll(attributeResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(v -> {
            // Commits a copy, so the next session's edits to the working list cannot reach the
            // committed list through a shared reference.
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        btncancel.setOnClickListener(v -> popupAttributeInfo.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<AttributeInfo> values, AttributeInfo info) {
                helper.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) helper.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            // Toggles the tapped entry. Example: committed [A]; opening gives working [A]; tapping
            // B gives [A, B]; tapping A gives [B]; OK commits [B] and the label shows "B".
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                // Removal filters by id, which also removes a seeded copy that is a different
                // object from the tapped option.
                attributeResultList = attributeResultList.stream().filter(it -> !it.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(layout);
        popupAttributeInfo.setOnDismissListener(() -> {
            // Also runs after OK, which has already copied the working list, so only uncommitted
            // taps are lost.
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Same flow as buildAttributePopup for the other category, with attribute2List and its own
     * working and committed lists; both write the shared tv_choose_ypsx label.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(it -> it.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(it -> {
                if (attribute2ResultOKList.stream().filter(it2 -> it2.id.equals(it.id)).collect(Collectors.toList()).size() > 0) {
                    it.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView exlistview = (ListView) layout.findViewById(R.id.list_view);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    result.append(attributeInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(result.subSequence(0, result.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        btncancel.setOnClickListener(v -> popupAttribute2.dismiss());
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<AttributeInfo> values, AttributeInfo info) {
                helper.setText(R.id.id_text, info.name);
                CheckBox cb = (CheckBox) helper.getView(R.id.id_checkbox);
                cb.setChecked(info.isChoose);
            }
        };
        exlistview.setAdapter(adapter);
        exlistview.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                // Filters by id for the same reason as in the category 1 popup.
                attribute2ResultList = attribute2ResultList.stream().filter(it -> !it.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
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
     * Two-level multi-choice popup; the tap handlers check a parent when all its children become
     * checked and uncheck it when any child is unchecked, and the working list holds parents and
     * children alike.
     */
    private void buildDepartmentPopup() {
        departmentList.forEach(it -> {
            it.isChoose = false;
            // Only checked children are touched, so after this loop every parent and child flag is
            // false.
            it.children.stream().filter(it2 -> it2.isChoose).forEach(it3 -> it3.isChoose = false);
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(it -> {
                // Parents and children are matched by id against the committed list, so the
                // id/name copies from initView still recheck the right rows.
                if (departmentResultOKList.stream().filter(it2 -> it2.id.equals(it.id)).collect(Collectors.toList()).size() > 0) {
                    it.isChoose = true;
                }
                it.children.stream().filter(it2 -> departmentResultOKList.stream().filter(it3 -> it3.id.equals(it2.id)).collect(Collectors.toList()).size() > 0).forEach(it2 -> it2.isChoose = true);
            });
            // Replaced with a new list before seeding so the session starts from a copy of the
            // committed entries.
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        // OK commits the working list, which can hold parent names next to child names, so the
        // label lists both.
        btnok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder result = new StringBuilder();
                for (AreaInfo areaInfo : departmentResultOKList) {
                    result.append(areaInfo.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(result.subSequence(0, result.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        btncancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        MyExpandableAreaAdapter myExpandableListAdapter = new MyExpandableAreaAdapter(mContext);
        myExpandableListAdapter.setData(departmentList);
        exlistview.setAdapter(myExpandableListAdapter);
        myExpandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int parentPosition) {
                // A parent tap selects or clears the whole group. Example: parent P with children
                // c1 and c2, none chosen: the tap adds P, c1 and c2; tapping P again removes all
                // three.
                AreaInfo parentDate = departmentList.get(parentPosition);
                List<AreaInfo> childList = parentDate.children;
                if (parentDate.isChoose) {
                    parentDate.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(parentDate.id)).collect(Collectors.toList());
                    // Only checked children are removed; filtering by id also drops any repeated
                    // entry with the same id.
                    for (AreaInfo childDate : childList) {
                        if (childDate.isChoose) {
                            childDate.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(childDate.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    parentDate.isChoose = true;
                    departmentResultList.add(parentDate);
                    for (AreaInfo childDate : childList) {
                        // Already checked children are skipped so they are not added twice.
                        if (!childDate.isChoose) {
                            childDate.isChoose = true;
                            departmentResultList.add(childDate);
                        }
                    }
                }
                myExpandableListAdapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int parentPosition, int secondPosition) {
                AreaInfo parentDate = departmentList.get(parentPosition);
                List<AreaInfo> childList = parentDate.children;
                AreaInfo childDate = childList.get(secondPosition);
                // Unchecking a child also unchecks its parent, since the group is no longer
                // complete.
                if (childDate.isChoose) {
                    if (parentDate.isChoose) {
                        parentDate.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(parentDate.id)).collect(Collectors.toList());
                    }
                    childDate.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(it -> !it.id.equals(childDate.id)).collect(Collectors.toList());
                } else {
                    childDate.isChoose = true;
                    departmentResultList.add(childDate);
                    // Example: P has c1 and c2 with c1 already checked; tapping c2 makes two of
                    // two checked, so P is checked and appended after c2.
                    List<AreaInfo> temp = childList.stream().filter(it -> it.isChoose).collect(Collectors.toList());
                    if (temp.size() == childList.size()) {
                        parentDate.isChoose = true;
                        departmentResultList.add(parentDate);
                    }
                }
                myExpandableListAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int parentPosition, int secondPosition, int thirdposition) {

            }


        });
        popupdepartment = build32Popup(layout);
        popupdepartment.setOnDismissListener(() -> {
            // When the popup closes by any route, the working list is reset to a new empty list,
            // so taps not committed by OK never reach the committed list.
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Single-choice popup over the children of the medicine category groups; a tap sets
     * categoryResult and OK commits it to categoryResultUp.
     */
    private void buildCategoryPopup() {
        categoryResult = null;
        // Only children carry flags here; group rows are not selectable, as parentCallBack does
        // nothing.
        categoryList.forEach(it -> it.children.forEach(it1 -> it1.isChoose = false));
        if (categoryResultUp != null) {
            // Matches the committed id across all groups, so the committed entry is rechecked
            // wherever it sits.
            categoryList.forEach(it -> it.children.stream().filter(it1 -> categoryResultUp.id.equals(it1.id)).forEach(it2 -> it2.isChoose = true));
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(v -> {
            if (categoryResult != null) {
                categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        btncancel.setOnClickListener(v -> popupcategory.dismiss());
        MyExpandableOneAdapter myExpandableListAdapter = new MyExpandableOneAdapter(mContext);
        myExpandableListAdapter.setData(categoryList);
        exlistview.setAdapter(myExpandableListAdapter);
        myExpandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int parentPosition) {

            }

            @Override
            public void secondCallBack(int parentPosition, int secondPosition) {
                categoryResult = categoryList.get(parentPosition).children.get(secondPosition);
                // Clears checked children in every group, so choosing in one group unchecks a
                // choice in another.
                categoryList.forEach(it -> it.children.stream().filter(it2 -> it2.isChoose).forEach(it3 -> it3.isChoose = false));
                categoryResult = categoryList.get(parentPosition).children.get(secondPosition);
                categoryResult.isChoose = true;
                myExpandableListAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int parentPosition, int secondPosition, int thirdposition) {

            }
        });
        popupcategory = build32Popup(layout);
        popupcategory.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Same single-choice flow as the category popup, for dosage forms; OK writes specsResultUp and
     * the tv_choose_specs label.
     */
    private void buildProductSpecsPopup() {
        specsResult = null;
        specsList.forEach(it -> it.children.forEach(it1 -> it1.isChoose = false));
        if (specsResultUp != null) {
            specsList.forEach(it -> it.children.stream().filter(it1 -> specsResultUp.id.equals(it1.id)).forEach(it2 -> it2.isChoose = true));
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView exlistview = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btncancel = (TextView) layout.findViewById(R.id.btn_cancel);
        TextView btnok = (TextView) layout.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(v -> {
            if (specsResult != null) {
                specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        btncancel.setOnClickListener(v -> popupspecs.dismiss());
        MyExpandableOneSpecsAdapter myExpandableListAdapter = new MyExpandableOneSpecsAdapter(mContext);
        myExpandableListAdapter.setData(specsList);
        exlistview.setAdapter(myExpandableListAdapter);
        // Opens with the first group expanded.
        exlistview.expandGroup(0);
        myExpandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int parentPosition) {

            }

            @Override
            public void secondCallBack(int parentPosition, int secondPosition) {
                // Clears any checked child in all groups before marking the tapped one, so a
                // single dosage form stays checked.
                specsList.forEach(it -> it.children.stream().filter(it2 -> it2.isChoose).forEach(it3 -> it3.isChoose = false));
                specsResult = specsList.get(parentPosition).children.get(secondPosition);
                specsResult.isChoose = true;
                myExpandableListAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int parentPosition, int secondPosition, int thirdposition) {

            }
        });
        popupspecs = build32Popup(layout);
        popupspecs.setOnDismissListener(() -> backgroundAlpha(1f));
    }

}
