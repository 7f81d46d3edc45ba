/*
 * Loads an existing product's details into an edit form and submits the edited version as a
 * correction request. onCreateView wires the click handlers and at once fetches the product by
 * productId, so setProductId has to be called before the view is created. initView fills the form
 * and seeds the confirmed selections. Each chooser row fetches its option list on the first click,
 * caches it in a field, and opens a popup that edits a working selection copied from the confirmed
 * one; only OK copies it back. Submitting validates the form in a fixed order, then buildMap
 * assembles the payload from the confirmed selections and commit posts it.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralvador.app.pairing.activity.CoverImageProductActivity;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableOneAdapter;
import com.ralvador.app.pairing.adapter.MyExpandableOneSpecsAdapter;
import com.ralvador.app.pairing.base.BaseFragment;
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
import com.ralvador.app.pairing.tools.AppManager;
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
 * Form state is kept in parallel sets keyed by productCategory.val. Val 1 uses specsList,
 * attributeList and the medicine category; other values use specs2List and attribute2List.
 * Switching category therefore keeps the other side's choices, and switching back restores them.
 */
public class ProductCorrectionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * AQuery bound to the inflated root view; every widget lookup and click binding goes through
     * it, so it must exist before getData or any popup runs.
     */
    private AQuery aq;
    /**
     * Popup windows are kept in fields because their OK and Cancel lambdas are created before the
     * window exists and dismiss it through the field; each opening replaces the stored window.
     */
    private PopupWindow popupdepartment;
    /**
     * Medicine-category child picked in the popup but not yet confirmed; only the OK handler reads
     * it and turns it into categoryResultUp.
     */
    private AreaInfo categoryResult;
    private PopupWindow popupcategory, popupAttributeInfo, popupAttribute2, popupspecs, popupspecs2;

    /**
     * Spec options for category 1, fetched with productType 1. The list stays empty until a
     * successful fetch, and an empty list is what makes onClick fetch again.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * Two-level department tree from the server; the isChoose flags on its parents and children
     * drive the checkboxes in the popup.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working department selection edited while the popup is open; it holds parents and children
     * alike, and entries are matched by id.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed department selection; it alone feeds the department label and the submitted
     * productDepartment list.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    /**
     * Two-level medicine-category tree; only its children can be picked.
     */
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Attribute options for category 1, fetched with productType 1 and cached for later openings.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Working attribute selection for category 1, live only while the popup is open.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    /**
     * Confirmed attribute selection for category 1, shown in tv_choose_ypsx and sent as
     * productAttribute.
     */
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    /**
     * Attribute options for the other category, fetched with productType 2.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    /**
     * Working attribute selection for the other category.
     */
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    /**
     * Confirmed attribute selection for the other category; it shares the tv_choose_ypsx label
     * with the category 1 list.
     */
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    /**
     * Management-category options, fetched with productType 2.
     */
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();

    /**
     * Confirmed single choices sent on submit: categoryResultUp as medicineCategory, and
     * specsResultUp or specs2ResultUp as productType depending on the category.
     */
    private KVInfo categoryResultUp, specsResultUp, specs2ResultUp;
    /**
     * Pending picks in the two spec popups; only the OK handlers read them, converting each into a
     * new KVInfo.
     */
    private ProductSpecsInfo specsResult, specs2Result;

    /**
     * Id of the product being corrected; getData sends it as productId and buildMap sends it as
     * origProductId.
     */
    private Integer productId;
    /**
     * Text values captured from the edit fields during validation in onClick and read afterwards
     * by buildMap.
     */
    private String productName, goodsName, approval, manufactor, specifications;
    /**
     * Selected entry of the app-wide productCategory enum; its val decides which rows are shown,
     * which checks run and which fields are sent.
     */
    private VTInfo productCategory;
    /**
     * Submit payload built by buildMap and posted by commit; the fetch methods use local maps of
     * the same name instead.
     */
    private Map<String, Object> apiMap;

    /**
     * Must be called before onCreateView, because getData reads productId straight away.
     */
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    /**
     * Product images in display order; the first entry is treated as the cover, and the size
     * drives the count label.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Category enum entries; the picker indexes into this list, so its order must match the titles
     * shown.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();

    /**
     * Running counter that stamps sortValue on loaded images in order, so three images get 0, 1
     * and 2.
     */
    private int imagesIndex = 0;

    /**
     * Inflates the form, registers this fragment as the click handler for every chooser row, the
     * submit button and the cover image, then starts loading the product. The form fills only when
     * the response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_product_crrection, null);
        aq = new AQuery(view);
        aq.id(R.id.la_choose_cplx).clicked(this);
        aq.id(R.id.la_choose_ypyj).clicked(this);
        aq.id(R.id.la_choose_ypsx).clicked(this);
        aq.id(R.id.la_choose_yplb).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.la_choose_gllb).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_image_fmt).clicked(this);
        getData();
        return view;
    }

    /**
     * Fetches the product detail for productId and passes it to initView. The progress dialog is
     * dismissed before parsing. A reply that parses to null returns with no message and leaves the
     * form empty; a null reply shows the network error string.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productId", productId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ProductDetailInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(object));
                    if (result == null)
                        return;
                    // Both the result code and the succeed flag must pass; otherwise the server's
                    // info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ProductDetailInfo data = result.getData();
                        initView(data);
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The request runs asynchronously, so initView is applied after onCreateView has already
        // returned the view.
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/produact/detail", apiMap, cb);
    }

    /**
     * Fills the form from the loaded product and seeds the confirmed selections, so later popups
     * open with the current values checked. productAttribute and productDepartment are streamed
     * without a null check, while productType and medicineCategory may be null.
     */
    private void initView(ProductDetailInfo productDetailInfo) {
        // peek stamps each image's sortValue from the shared counter as collect consumes the
        // stream, so the values follow list order.
        images = productDetailInfo.productImageList.stream().peek(vo -> vo.sortValue = imagesIndex++).collect(Collectors.toList());
        buildImages();
        // The cover view gets the shared layout params before loading, and only when the product
        // has a cover image.
        if (productDetailInfo.ossCoverImage != null) {
            aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image_fmt).getImageView(), productDetailInfo.ossCoverImage);
        }
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Resolves the category by matching val against the product's value; get(0) takes the
        // first match, so at least one enum entry has to match.
        productCategory = productCategoryList.stream().filter(vt -> vt.val.equals(productDetailInfo.productCategory)).collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);
        aq.id(R.id.et_cpmc).text(productDetailInfo.productName);
        // Category 1 shows the goods-name, specs and medicine-category rows and hides the
        // management row, and the else branch does the reverse. The et_pzwh title also changes
        // with the category. buildEnterprise applies the same switch when the user changes
        // category.
        if (productCategory.val == 1) {
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(productDetailInfo.goodsName);
            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);

            // Only the first productType entry is used; it becomes the confirmed specs choice for
            // category 1.
            specsResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specsResultUp != null)
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);

            // Copies just id and name into new AttributeInfo objects, which are separate from the
            // option objects that the popup later toggles.
            attributeResultOKList = productDetailInfo.productAttribute.stream().map(vo -> {
                AttributeInfo item = new AttributeInfo();
                item.id = vo.id;
                item.name = vo.name;
                return item;
            }).collect(Collectors.toList());
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                // Joins the names with commas and trims the last one: names A and B build "A,B,"
                // and show "A,B". The empty case is handled first because subSequence(0, -1) would
                // throw.
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attributeResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }


            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);

            // The first medicineCategory entry becomes the confirmed medicine category, so the
            // popup can pre-check it.
            categoryResultUp = productDetailInfo.medicineCategory == null ? null : productDetailInfo.medicineCategory.get(0);
            if (categoryResultUp != null)
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
        } else {
            aq.id(R.id.et_pzwh_title).text("注册号/备案号");
            aq.id(R.id.la_spmc).visibility(View.GONE);
            aq.id(R.id.la_spmc_line).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);

            // For the other category the first productType entry becomes the confirmed management
            // choice.
            specs2ResultUp = productDetailInfo.productType == null ? null : productDetailInfo.productType.get(0);
            if (specs2ResultUp != null)
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            // Seeds the second attribute list the same way; the label it writes is shared with
            // category 1.
            attribute2ResultOKList = productDetailInfo.productAttribute.stream().map(vo -> {
                AttributeInfo item = new AttributeInfo();
                item.id = vo.id;
                item.name = vo.name;
                return item;
            }).collect(Collectors.toList());
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attribute2ResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }

            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }
        aq.id(R.id.et_pzwh).text(productDetailInfo.regNo);
        aq.id(R.id.et_sccj).text(productDetailInfo.manufactor);
        aq.id(R.id.et_cpgg).text(productDetailInfo.productSpecsDesc);

        // Seeds the confirmed departments with id and name copies; the popup later checks tree
        // nodes whose ids appear here.
        departmentResultOKList = productDetailInfo.productDepartment.stream().map(vo -> {
            AreaInfo item = new AreaInfo();
            item.id = vo.id;
            item.name = vo.name;
            return item;
        }).collect(Collectors.toList());
        if (departmentResultOKList.isEmpty()) {
            aq.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder sb = new StringBuilder();
            for (AreaInfo item : departmentResultOKList) {
                sb.append(item.name).append(",");
            }
            aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
        }
        aq.id(R.id.et_service_fwjs).text(productDetailInfo.productDesc);
    }

    /**
     * Fetches spec options for a product type. Type 1 fills specsList and opens the specs popup;
     * any other type fills specs2List and opens the management popup. Both types get the same
     * reply shape.
     */
    private void getProductSpecs(int productType) {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so the array parser can build ProductSpecsInfo objects.
                    TypeToken<Collection<ProductSpecsInfo>> listType = new TypeToken<Collection<ProductSpecsInfo>>() {
                    };
                    BaseJSonResult<List<ProductSpecsInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(listType, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            specsList = result.getData();
                            buildProductSpecsPopup();
                        } else {
                            specs2List = result.getData();
                            buildSpecs2Popup();
                        }
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/common/product-specs", apiMap, cb);
    }

    /**
     * Loads the department tree with no parameters, caches it in departmentList and opens the
     * popup. onClick calls this only while the list is empty, so an empty reply means the next
     * click asks again.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    TypeToken<Collection<AreaInfo>> listType = new TypeToken<Collection<AreaInfo>>() {
                    };
                    BaseJSonResult<List<AreaInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(listType, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        departmentList = result.getData();
                        buildDepartmentPopup();
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/common/hospital/department", apiMap, cb);
    }

    /**
     * Loads the medicine-category tree, caches it in categoryList and opens its popup; like the
     * other loaders it runs only while the cache is empty.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String, Object> apiMap = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    TypeToken<Collection<AreaInfo>> listType = new TypeToken<Collection<AreaInfo>>() {
                    };
                    BaseJSonResult<List<AreaInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(listType, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        categoryList = result.getData();
                        buildCategoryPopup();
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/common/medicine-category", apiMap, cb);
    }

    /**
     * Fetches attribute options for a product type. Type 1 fills attributeList and opens
     * buildAttributePopup; any other type fills attribute2List and opens buildAttribute2Popup.
     */
    private void getAttribute(int productType) {
        showProgressDialog();
        Map<String, Object> apiMap = new HashMap<>();
        apiMap.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    TypeToken<Collection<AttributeInfo>> listType = new TypeToken<Collection<AttributeInfo>>() {
                    };
                    BaseJSonResult<List<AttributeInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(listType, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            attributeList = result.getData();
                            buildAttributePopup();
                        } else {
                            attribute2List = result.getData();
                            buildAttribute2Popup();
                        }
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/common/product-attribute", apiMap, cb);
    }

    /**
     * Shows a single-column picker of category titles. The titles are mapped from
     * productCategoryList in order, so the picked index per1 points to the same entry there. The
     * choice updates the label and reruns buildEnterprise.
     */
    private void buildEnums() {
        List<String> list = productCategoryList.stream().map(vo -> vo.title).collect(Collectors.toList());
        SingleOptionsPicker<String> singlePicker = new SingleOptionsPicker<>(getActivity(), 0, list, (per1, per2, per3, v) -> {
            productCategory = productCategoryList.get(per1);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            buildEnterprise();
        });
        singlePicker.show();
    }

    /**
     * Switches the form between the two category layouts without touching any stored selection. It
     * then redraws the attribute label from the confirmed list of the new category, because both
     * categories share tv_choose_ypsx.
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
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attributeResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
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
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attribute2ResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }
        }
    }

    /**
     * Dispatches by view id. Each chooser row fetches its options only while the cached list is
     * empty; otherwise it rebuilds the popup from the cache, so data loaded once is reused for the
     * fragment's lifetime.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (view.getId() == R.id.la_choose_cplx) {
            // Falls back to the app-wide enum when initView has not filled the list yet.
            if (productCategoryList.isEmpty())
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            buildEnums();
        } else if (view.getId() == R.id.la_choose_sjks) {
            // 适用的科室
            if (departmentList.isEmpty())
                getDepartment();
            else {
                buildDepartmentPopup();
            }
        } else if (view.getId() == R.id.la_choose_ypyj) {
            if (specsList.isEmpty())
                getProductSpecs(1);
            else {
                buildProductSpecsPopup();
            }
        } else if (view.getId() == R.id.la_choose_yplb) {
            if (categoryList.isEmpty())
                getCategory();
            else {
                buildCategoryPopup();
            }
        } else if (view.getId() == R.id.la_choose_ypsx) {
            // Attributes depend on the category: val 1 uses attributeList and request type 1, any
            // other val uses attribute2List and type 2. This branch reads productCategory, which
            // initView sets.
            if (productCategory.val == 1) {
                if (attributeList.isEmpty())
                    getAttribute(1);
                else {
                    buildAttributePopup();
                }
            } else {
                if (attribute2List.isEmpty())
                    getAttribute(2);
                else {
                    buildAttribute2Popup();
                }
            }
        } else if (view.getId() == R.id.la_choose_gllb) {
            if (specs2List.isEmpty())
                getProductSpecs(2);
            else {
                buildSpecs2Popup();
            }
        } else if (view.getId() == R.id.btn_release) {
            // Validation runs in screen order and stops at the first missing value with a message;
            // buildMap runs only when every check passes. Category 1 also needs a goods name, a
            // specs choice and a medicine category; val 2 needs a management choice.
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
            // The attribute check applies only to val 1 and val 2, each against its own confirmed
            // list.
            if ((productCategory.val == 1 && attributeResultOKList.isEmpty())
                    || (productCategory.val == 2 && attribute2ResultOKList.isEmpty())) {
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
            buildMap();
        } else if (view.getId() == R.id.la_image_fmt) {
            // Hands the current image list to the cover image screen with request code 101, which
            // onActivityResult matches.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
        }
    }

    /**
     * Accepts only an OK result for request 101 that carries data. The returned list replaces
     * images wholesale, its first image becomes the shown cover, or the cover is cleared when the
     * list is empty, and the counter is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            // Unchecked cast: the extra under the key images must be a List of ImagesInfo.
            images = (List<ImagesInfo>) data.getSerializableExtra("images");
            if (images.isEmpty())
                aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
            else
                ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
            buildImages();
        }
    }

    /**
     * Shows the image count against the fixed maximum of five; for example, three images show 3/5.
     */
    private void buildImages() {
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    /**
     * Builds the submit payload from the captured text values and the confirmed selections, then
     * hands it to commit. The progress dialog opened here is dismissed in commit's callback.
     */
    private void buildMap() {
        showProgressDialog();
        apiMap = new HashMap<>();
        // origProductId links the correction to the product loaded in getData.
        apiMap.put("origProductId", productId);
        apiMap.put("productName", productName);
        // The first image doubles as the cover; its url field, not ossUrl, is sent alongside the
        // full list.
        if (!images.isEmpty()) {
            apiMap.put("coverImage", images.get(0).url);
            apiMap.put("images", images);
        }
        apiMap.put("productCategory", productCategory.val);
        if (productCategory.val == 1)
            apiMap.put("goodsName", goodsName);
        apiMap.put("regNo", approval);
        apiMap.put("manufactor", manufactor);
        apiMap.put("productSpecsDesc", specifications);
        // productType is sent as a one-element list holding the confirmed choice of the active
        // category, the same list shape that initView reads.
        List<KVInfo> kvInfoList = new ArrayList<>();
        if (productCategory.val == 1)
            kvInfoList.add(specsResultUp);
        else
            kvInfoList.add(specs2ResultUp);
        apiMap.put("productType", kvInfoList);
        // Attributes and departments are converted to KVInfo id-and-name pairs; two confirmed
        // attributes, for example, give a two-entry list.
        List<KVInfo> kvInfoList2 = productCategory.val == 1 ? attributeResultOKList.stream().map(vo -> new KVInfo(vo.id, vo.name)).collect(Collectors.toList())
                : attribute2ResultOKList.stream().map(vo -> new KVInfo(vo.id, vo.name)).collect(Collectors.toList());
        apiMap.put("productAttribute", kvInfoList2);
        List<KVInfo> kvInfoList3 = departmentResultOKList.stream().map(vo -> new KVInfo(vo.id, vo.name)).collect(Collectors.toList());
        apiMap.put("productDepartment", kvInfoList3);
        // medicineCategory and goodsName are added only for category 1, so the other category's
        // payload leaves those keys out.
        if (productCategory.val == 1) {
            List<KVInfo> kvInfoList4 = new ArrayList<>();
            kvInfoList4.add(categoryResultUp);
            apiMap.put("medicineCategory", kvInfoList4);
        }
        String describe = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc", describe);
        commit();
    }

    /**
     * Posts apiMap. On success it shows a confirmation and finishes the current activity through
     * AppManager; otherwise it shows the server message. It must run after buildMap, because it
     * reads the apiMap field.
     */
    private void commit() {
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("纠错申请已提交");
                        AppManager.getInstance().finishActivity();
                    } else
                        showMsg(result.getInfo());
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/produact/edit-erro-product", apiMap, cb);
    }

    /**
     * Single-choice list of management categories. All flags are cleared, then the option whose id
     * equals the confirmed specs2ResultUp is pre-checked. Row clicks change only the flags and the
     * pending specs2Result; OK converts that pick into a new KVInfo and updates the label, and
     * Cancel keeps the confirmed value.
     */
    private void buildSpecs2Popup() {
        specs2List.forEach(p -> p.isChoose = false);
        specs2List.stream().filter(p -> specs2ResultUp != null && p.id.equals(specs2ResultUp.id)).forEach(p -> p.isChoose = true);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(view -> {
            if (specs2Result != null) {
                specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        btn_cancel.setOnClickListener(view -> popupspecs2.dismiss());
        // The adapter reads isChoose for each row, so changing the flags and calling notityAdapter
        // is enough to redraw the checkboxes.
        BaseListAdapter<ProductSpecsInfo> filterCountyAdapter2 = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {

            @Override
            public void getView(BaseViewHolder holder, int position,
                                List<ProductSpecsInfo> items, ProductSpecsInfo item) {

                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }

        };
        listView.setAdapter(filterCountyAdapter2);
        // 监听点击事件
        listView.setOnItemClickListener((arg0, view, arg2, arg3) -> {
            // Clears every flag before setting the clicked one, so at most one row is checked.
            specs2List.forEach(p -> p.isChoose = false);
            specs2List.get(arg2).isChoose = true;
            specs2Result = specs2List.get(arg2);
            filterCountyAdapter2.notityAdapter(specs2List);
        });
        // The window is stored in the field before any button can be pressed, so the OK and Cancel
        // lambdas above can dismiss it.
        popupspecs2 = build32Popup(contentView);
        // Background alpha is restored in the dismiss listener, so it runs for every dismissal,
        // whichever path closes the window.
        popupspecs2.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Multi-choice attribute list for category 1. Flags are rebuilt from the confirmed list by id,
     * and the working list is seeded from it. Row clicks toggle a flag and add or remove by id in
     * the working list. OK replaces the confirmed list with the working one, and any dismissal
     * empties the working list so the next opening reseeds it.
     */
    private void buildAttributePopup() {
        attributeList.forEach(p -> p.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(p -> {
                // An option counts as chosen when any confirmed entry shares its id; confirmed ids
                // 3 and 7, for example, check the rows with those ids.
                List<AttributeInfo> tempList = attributeResultOKList.stream().filter(temp -> temp.id.equals(p.id)).collect(Collectors.toList());
                if (tempList.size() > 0) {
                    p.isChoose = true;
                }
            });
            // Seeding is skipped when nothing is confirmed; the working list is already empty
            // then, because every OK and every dismissal replaces it with an empty list.
            attributeResultList.addAll(attributeResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            // A new list is built so the confirmed list is a separate object from the working
            // list, which is replaced right after.
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attributeResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupAttributeInfo.dismiss());
        BaseListAdapter<AttributeInfo> filterCountyAdapter2 = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {

            @Override
            public void getView(BaseViewHolder holder, int position,
                                List<AttributeInfo> items, AttributeInfo item) {

                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }

        };
        listView.setAdapter(filterCountyAdapter2);
        // 监听点击事件
        listView.setOnItemClickListener((arg0, view, arg2, arg3) -> {
            if (attributeList.get(arg2).isChoose) {
                attributeList.get(arg2).isChoose = false;
                // Removal rebuilds the list without the clicked id instead of removing by object,
                // because seeded entries can be the copies made in initView rather than the option
                // objects.
                attributeResultList = attributeResultList.stream().filter(p -> !p.id.equals(attributeList.get(arg2).id)).collect(Collectors.toList());
            } else {
                attributeList.get(arg2).isChoose = true;
                attributeResultList.add(attributeList.get(arg2));
            }
            filterCountyAdapter2.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(contentView);
        // Clearing the working list on dismissal drops uncommitted toggles from a cancelled popup;
        // the flags are rebuilt on the next opening anyway.
        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Same flow as buildAttributePopup for the other category, over attribute2List and its working
     * and confirmed lists; both methods write the shared tv_choose_ypsx label.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(p -> p.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(p -> {
                List<AttributeInfo> tempList = attribute2ResultOKList.stream().filter(temp -> temp.id.equals(p.id)).collect(Collectors.toList());
                if (tempList.size() > 0) {
                    p.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AttributeInfo item : attribute2ResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0, sb.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        btn_cancel.setOnClickListener(v -> popupAttribute2.dismiss());
        BaseListAdapter<AttributeInfo> filterCountyAdapter2 = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {

            @Override
            public void getView(BaseViewHolder holder, int position,
                                List<AttributeInfo> items, AttributeInfo item) {

                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }

        };
        listView.setAdapter(filterCountyAdapter2);
        // 监听点击事件
        listView.setOnItemClickListener((arg0, view, arg2, arg3) -> {
            if (attribute2List.get(arg2).isChoose) {
                attribute2List.get(arg2).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(p -> !p.id.equals(attribute2List.get(arg2).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(arg2).isChoose = true;
                attribute2ResultList.add(attribute2List.get(arg2));
            }
            filterCountyAdapter2.notityAdapter(attribute2List);
        });
        popupAttribute2 = build32Popup(contentView);
        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Two-level multi-choice popup for departments. Flags on every parent and child are cleared,
     * then any node whose id is in the confirmed list is checked, and the working list becomes a
     * copy of the confirmed one. Parent and child clicks keep the tree flags and the working list
     * in step; OK copies the working list into the confirmed list and redraws the label.
     */
    private void buildDepartmentPopup() {
        departmentList.forEach(p -> {
            p.isChoose = false;
            // Each parent's children list is streamed directly, so every parent needs a non-null
            // children list.
            p.children.stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false);
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(p -> {
                // A parent and each of its children are checked independently, by whether their
                // own id appears in the confirmed list.
                List<AreaInfo> tempList = departmentResultOKList.stream().filter(temp -> temp.id.equals(p.id)).collect(Collectors.toList());
                if (tempList.size() > 0) {
                    p.isChoose = true;
                }
                p.children.stream().filter(child -> {
                    List<AreaInfo> tempList2 = departmentResultOKList.stream().filter(temp -> temp.id.equals(child.id)).collect(Collectors.toList());
                    return tempList2.size() > 0;
                }).forEach(child -> child.isChoose = true);
            });
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        // The label lists every confirmed entry, parents and children alike, joined by commas.
        btn_ok.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (AreaInfo item : departmentResultOKList) {
                    sb.append(item.name).append(",");
                }
                aq.id(R.id.tv_choose_department).text(sb.subSequence(0, sb.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        // Cancel empties the working list, and the dismiss listener then copies it back from the
        // unchanged confirmed list.
        btn_cancel.setOnClickListener(view -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        MyExpandableAreaAdapter myExpandableAdapter = new MyExpandableAreaAdapter(mContext);
        myExpandableAdapter.setData(departmentList);
        expandableListView.setAdapter(myExpandableAdapter);
        // Clicks arrive as a group index and a child index; the third level is not used for
        // departments.
        myExpandableAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int p1, int p2) {
                // Unchecking a child also unchecks its parent and removes both ids, because a
                // checked parent stands for all of its children being checked.
                AreaInfo areaInfo = departmentList.get(p1);
                List<AreaInfo> childList = areaInfo.children;
                AreaInfo childInfo = childList.get(p2);
                if (childInfo.isChoose) {
                    if (areaInfo.isChoose) {
                        areaInfo.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(area -> !area.id.equals(areaInfo.id)).collect(Collectors.toList());
                    }
                    childInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(area -> !area.id.equals(childInfo.id)).collect(Collectors.toList());
                } else {
                    // Checking a child adds it. For example, with 3 children and 2 already
                    // checked, checking the third makes the count 3 equal to the size, so the
                    // parent is added too.
                    childInfo.isChoose = true;
                    departmentResultList.add(childInfo);
                    // the parent is chosen as well once all of its children are chosen
                    if (childList.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == childList.size()) {
                        areaInfo.isChoose = true;
                        departmentResultList.add(areaInfo);
                    }
                }
                myExpandableAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int p1, int p2, int p3) {
            }

            @Override
            public void parentCallBack(int p1) {
                // Toggles a whole group. Unchecking removes the parent id and every checked child
                // id; checking adds the parent and only the children not yet checked, so no child
                // id is added twice.
                AreaInfo areaInfo = departmentList.get(p1);
                List<AreaInfo> childList = areaInfo.children;
                if (areaInfo.isChoose) {
                    areaInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(area -> !area.id.equals(areaInfo.id)).collect(Collectors.toList());
                    for (AreaInfo item : childList) {
                        if (item.isChoose) {
                            item.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(area -> !area.id.equals(item.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    areaInfo.isChoose = true;
                    departmentResultList.add(areaInfo);
                    for (AreaInfo item : childList) {
                        if (!item.isChoose) {
                            item.isChoose = true;
                            departmentResultList.add(item);
                        }
                    }
                }
                myExpandableAdapter.notifyDataSetChanged();
            }
        });
        popupdepartment = build32Popup(contentView);
        popupdepartment.setOnDismissListener(() -> {
            // After any dismissal the working list becomes a copy of the confirmed list. The next
            // opening replaces it with a fresh copy only when the confirmed list is non-empty.
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * Single-choice medicine-category popup over a two-level tree in which only children are
     * selectable. The child matching the confirmed categoryResultUp id is checked before the popup
     * is built. A child click clears every checked child in all groups and checks the clicked one
     * as the pending categoryResult; OK converts it into categoryResultUp.
     */
    private void buildCategoryPopup() {
        if (categoryResultUp != null) {
            categoryList.forEach(p -> {
                p.children.stream().filter(p2 -> categoryResultUp.id.equals(p2.id)).forEach(p2 -> p2.isChoose = true);
            });
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(view -> {
            if (categoryResult != null) {
                categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        btn_cancel.setOnClickListener(view -> popupcategory.dismiss());
        MyExpandableOneAdapter myExpandableAdapter = new MyExpandableOneAdapter(mContext);
        myExpandableAdapter.setData(categoryList);
        expandableListView.setAdapter(myExpandableAdapter);
        myExpandableAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int p1, int p2) {
                categoryResult = categoryList.get(p1).children.get(p2);
                // Clearing runs across all groups, so one child is checked in the whole tree.
                categoryList.forEach(p -> p.children.stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false));
                categoryResult = categoryList.get(p1).children.get(p2);
                categoryResult.isChoose = true;
                myExpandableAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int p1, int p2, int p3) {
            }

            // Group clicks pick nothing in this popup; only child clicks set a selection.
            @Override
            public void parentCallBack(int p1) {
            }
        });
        popupcategory = build32Popup(contentView);
        popupcategory.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Same single-choice flow as buildCategoryPopup, for the category 1 specs, using specsList and
     * the pending specsResult; the first group is expanded when the popup is built.
     */
    private void buildProductSpecsPopup() {
        if (specsResultUp != null) {
            specsList.forEach(p -> {
                p.children.stream().filter(p2 -> specsResultUp.id.equals(p2.id)).forEach(p2 -> p2.isChoose = true);
            });
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) contentView
                .findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(view -> {
            if (specsResult != null) {
                specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        btn_cancel.setOnClickListener(view -> popupspecs.dismiss());
        MyExpandableOneSpecsAdapter myExpandableAdapter = new MyExpandableOneSpecsAdapter(mContext);
        myExpandableAdapter.setData(specsList);
        expandableListView.setAdapter(myExpandableAdapter);
        expandableListView.expandGroup(0);
        myExpandableAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int p1, int p2) {
                // Clears checked children across all groups before checking the clicked one, so a
                // single spec is checked in the whole tree.
                specsList.forEach(p -> p.children.stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false));
                specsResult = specsList.get(p1).children.get(p2);
                specsResult.isChoose = true;
                myExpandableAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int p1, int p2, int p3) {
            }

            @Override
            public void parentCallBack(int p1) {
            }
        });
        // Stored before any button can be pressed, so the OK and Cancel lambdas can dismiss it;
        // the listener restores the background alpha on every dismissal.
        popupspecs = build32Popup(contentView);
        popupspecs.setOnDismissListener(() -> backgroundAlpha(1f));
    }
}
