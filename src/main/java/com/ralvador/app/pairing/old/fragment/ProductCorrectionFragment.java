/*
 * Loads one product's details, shows them in an editable correction form, and submits a correction
 * request only when something actually differs from what was loaded. getData fetches the detail,
 * and initView fills the form and seeds the confirmed selections. Each picker row loads its option
 * list from the server on first tap and caches it. Each popup edits a working copy of its
 * selection and copies it into a confirmed field only on OK. On release, onClick validates the
 * inputs in a fixed order, then buildMap checks isChanged, builds apiMap, and commit posts it.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralvador.app.pairing.old.activity.CoverImageProductActivity;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneSpecsAdapter;
import com.ralvador.app.pairing.old.base.BaseFragment;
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
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 产品纠错
 */
public class ProductCorrectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each popup is rebuilt and reassigned every time its builder runs; the OK, cancel and dismiss
     * lambdas refer to these fields, so they act on the most recently built window.
     */
    private PopupWindow popupcategory, popupspecs, popupspecs2, popupdepartment;
    private PopupWindow popupAttributeInfo, popupAttribute2;
    private AQuery aq;
    /**
     * Tentative single choices made inside the dosage-form and management-category popups; they
     * become the matching ...ResultUp value only when OK is pressed.
     */
    private ProductSpecsInfo specsResult, specs2Result;
    /**
     * Confirmed single choices as id/name pairs. initView seeds them from the first entry of the
     * loaded lists, and release validation, isChanged and buildMap read them according to the
     * product category.
     */
    private KVInfo categoryResultUp, specsResultUp, specs2ResultUp;
    /**
     * Option lists start empty, and onClick uses emptiness to decide whether to fetch from the
     * server or reopen the popup from the cached list.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working selection edited while the department popup is open; the OK button copies it into
     * departmentResultOKList.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed department selection shown in the form, compared in isChanged and sent as
     * productDepartment.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    private AreaInfo categoryResult;
    private List<AreaInfo> categoryList = new ArrayList<>();
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Working and confirmed attribute selections for category 1; the attribute2 lists below hold a
     * separate pair for category 2, so switching category keeps each set intact.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Running counter for sortValue. It is never reset, so numbering continues from wherever
     * earlier passes left it.
     */
    private int imagesIndex = 0;

    /**
     * Trimmed-free snapshots of the text inputs taken during release validation; isChanged and
     * buildMap read these snapshots, not the live views.
     */
    private String productName, goodsName, approval, manufactor, specifications;

    private List<VTInfo> productCategoryList = new ArrayList<>();
    private VTInfo productCategory;
    /**
     * The product detail as loaded, kept unchanged as the baseline that isChanged compares
     * against.
     */
    private ProductDetailInfo info;
    /**
     * Must be set before the fragment's view is created, because onCreateView immediately calls
     * getData, which sends this id.
     */
    private Integer productId;

    private Map<String, Object> apiMap;

    /**
     * Supplies the id of the product being corrected; call it before the fragment is shown.
     */
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    /**
     * Inflates the form, routes every selectable row, the release button and the cover image area
     * to onClick, and starts loading the product detail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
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
        // The form stays unpopulated until the detail response arrives and initView runs.
        getData();
        return view;
    }

    /**
     * Requests the product detail for productId. A successful response is stored in info and
     * rendered by initView, and a failure shows a message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Each request callback in this fragment closes the progress dialog first, so the
                // dialog is hidden even if parsing returns early.
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult result = ECJSon2BeanUtils.
                            toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(json));
                    // An unparseable response returns silently, with no message.
                    if (null == result) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success; either one
                    // failing shows the server's info text.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = (ProductDetailInfo) result.getData();
                        initView(info);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.produact_detail, map, ajaxtHandler);
    }


    /**
     * Fills every form field from the loaded detail and seeds the confirmed selection fields, so
     * an untouched form compares equal to info in isChanged.
     */
    private void initView(ProductDetailInfo info) {
        // peek assigns sortValue in list order from the counter; the first load numbers three
        // images 0, 1 and 2.
        images = info.productImageList.stream().peek(uploadBean -> uploadBean.sortValue = imagesIndex++)
                .collect(Collectors.toList());
        buildImages();
        // The cover view is resized with the application's shared layout parameters only when a
        // cover exists; otherwise it keeps its layout default.
        if (info.ossCoverImage != null) {
            aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image_fmt).getImageView(), info.ossCoverImage);
        }

        // The category choices come from the enums cached on the application object, not from this
        // screen's requests.
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // The loaded category value must match at least one entry, because get(0) is taken on the
        // filtered result.
        productCategory = productCategoryList.stream().filter(vtInfo -> vtInfo.val.equals(info.productCategory)).
                collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);


        aq.id(R.id.et_cpmc).text(info.productName);
        // Category value 1 uses the approval-number label and shows the goods-name, dosage-form
        // and drug-category rows. Any other value uses the registration/filing label and shows the
        // management-category row instead.
        if (productCategory.val == 1) {
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(info.goodsName);

            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);

            // A null list leaves the dosage form unselected; otherwise the first entry becomes the
            // preselected choice.
            specsResultUp = info.productType == null ? null : info.productType.get(0);
            if (specsResultUp != null) {
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }

            // The attributes are copied into fresh AttributeInfo objects with only id and name, so
            // the popup's isChoose flags never touch info's own entries.
            attributeResultOKList = info.productAttribute.stream().map(s -> {
                AttributeInfo attributeInfo = new AttributeInfo();
                attributeInfo.id = s.id;
                attributeInfo.name = s.name;
                return attributeInfo;
            }).collect(Collectors.toList());
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                // The names are joined with commas and the trailing comma is cut: A and B give
                // "A,B," and then "A,B". The empty case is handled above, because an empty builder
                // would make length minus one negative.
                StringBuilder ids = new StringBuilder();
                for (AttributeInfo info2 : attributeResultOKList) {
                    ids.append(info2.name);
                    ids.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(ids.subSequence(0, ids.length() - 1));
            }

            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);

            // The first loaded drug category becomes the confirmed choice, and a null list leaves
            // it unset.
            categoryResultUp = info.medicineCategory == null ? null : info.medicineCategory.get(0);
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

            // For non-1 categories, the first product type fills the management-category choice
            // instead of the dosage form.
            specs2ResultUp = info.productType == null ? null : info.productType.get(0);
            if (specs2ResultUp != null) {
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }

            // The category-2 attribute set is seeded and shown in the same text view used for
            // category-1 attributes; only one set is displayed at a time.
            attribute2ResultOKList = info.productAttribute.stream().map(s -> {
                AttributeInfo attributeInfo = new AttributeInfo();
                attributeInfo.id = s.id;
                attributeInfo.name = s.name;
                return attributeInfo;
            }).collect(Collectors.toList());
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder ids = new StringBuilder();
                for (AttributeInfo info1 : attribute2ResultOKList) {
                    ids.append(info1.name);
                    ids.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(ids.subSequence(0, ids.length() - 1));
            }

            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }

        // These fields are shared by both categories; only their labels change.
        aq.id(R.id.et_pzwh).text(info.regNo);
        aq.id(R.id.et_sccj).text(info.manufactor);

        aq.id(R.id.et_cpgg).text(info.productSpecsDesc);

        // The departments are copied into fresh AreaInfo objects, so the tree popup's flags are
        // kept apart from the loaded baseline.
        departmentResultOKList = info.productDepartment.stream().map(s -> {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = s.id;
            areaInfo.name = s.name;
            return areaInfo;
        }).collect(Collectors.toList());
        if (departmentResultOKList.isEmpty()) {
            aq.id(R.id.tv_choose_department).text("");
        } else {
            StringBuilder ids = new StringBuilder();
            for (AreaInfo info2 : departmentResultOKList) {
                ids.append(info2.name);
                ids.append(",");
            }
            aq.id(R.id.tv_choose_department).text(ids.subSequence(0, ids.length() - 1));
        }

        // The description is written here, but it is neither validated nor snapshotted on release;
        // isChanged and buildMap read it straight from the view.
        aq.id(R.id.et_service_fwjs).text(info.productDesc);
    }

    /**
     * Fetches the specification tree for a product type. Type 1 fills specsList and opens the
     * dosage-form popup, and any other value fills specs2List and opens the management-category
     * popup.
     */
    private void getProductSpecs(int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    // The data is parsed as a collection of ProductSpecsInfo and then cast to List
                    // when stored.
                    BaseJSonResult result = ECJSon2BeanUtils.
                            toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                            }, StringUtils.toString(json));
                    if (null == result) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The same productType passed to the request picks the destination list,
                        // so the response lands in the list whose popup asked for it.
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, map, ajaxtHandler);
    }

    /**
     * Fetches the department tree with no parameters, caches it in departmentList and opens the
     * department popup.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (null == result) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, map, ajaxtHandler);
    }

    /**
     * Fetches the drug-category tree with no parameters, caches it and opens the category popup.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (null == result) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, map, ajaxtHandler);
    }

    /**
     * Fetches attributes for product type 1 or 2, storing them in the matching list and opening
     * the matching multi-select popup.
     */
    private void getAttribute(int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult result = ECJSon2BeanUtils.
                            toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                            }, StringUtils.toString(json));
                    if (null == result) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, map, ajaxtHandler);
    }

    /**
     * Shows a single-column picker of category titles; the chosen index maps straight back into
     * productCategoryList.
     */
    private void buildEnums() {
        List<String> titleList = productCategoryList.stream().map(item -> item.title).collect(Collectors.toList());
        // options1 is the index of the picked title, which lines up with productCategoryList
        // because the titles were mapped from it in order.
        SingleOptionsPicker<String> picker = new SingleOptionsPicker<>(getActivity(), 0, titleList, (options1, option2, options3, v) -> {
            productCategory = productCategoryList.get(options1);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            buildEnterprise();
        });
        picker.show();
    }

    /**
     * 根据所选产品类型切换表单项
     */
    private void buildEnterprise() {
        // Unlike initView, this only toggles rows and relabels; the confirmed selections of both
        // categories are kept, so switching back restores the earlier choices.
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
            // The attribute text is re-rendered from the set belonging to the newly chosen
            // category, using the same comma join with the trailing comma removed.
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder attributeIds = new StringBuilder();
                for (AttributeInfo ai : attributeResultOKList) {
                    attributeIds.append(ai.name);
                    attributeIds.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(attributeIds.subSequence(0, attributeIds.length() - 1));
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
                StringBuilder attributeIds = new StringBuilder();
                for (AttributeInfo ai : attribute2ResultOKList) {
                    attributeIds.append(ai.name);
                    attributeIds.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(attributeIds.subSequence(0, attributeIds.length() - 1));
            }
        }
    }

    /**
     * Dispatches taps by view id. Picker rows fetch their options on first use and otherwise
     * reopen the popup from the cached list. The release button validates and then hands off to
     * buildMap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_cplx) {
            // The enums are filled lazily in case the picker is opened before initView has
            // assigned them.
            if (productCategoryList.isEmpty()) {
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            }
            buildEnums();
        } else if (v.getId() == R.id.la_choose_sjks) {
            // An empty cache means either not yet fetched or the server returned nothing; both
            // cases trigger a request.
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
            // The attribute row serves both categories, so the current productCategory decides
            // which list is fetched and which popup opens.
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
        } else if (v.getId() == R.id.btn_release) {
            //产品名称
            productName = aq.id(R.id.et_cpmc).getText().toString();
            // Validation stops at the first failing field and shows its message; the order below
            // is the order in which the user is prompted.
            if (StringUtils.isEmpty(productName)) {
                showMsg("请输入产品名称");
                return;
            }

            //产品图片
            if (images.isEmpty()) {
                // At least one image is required, and isChanged and buildMap rely on this when
                // they read images.get(0).
                showMsg("请上传产品图片");
                return;
            }

            goodsName = aq.id(R.id.et_spmc).getText().toString();
            // goodsName is always read, but it is required only for category 1.
            if (productCategory.val == 1 && StringUtils.isEmpty(goodsName)) {
                showMsg("请输入商品名称");
                return;
            }

            //批文
            approval = aq.id(R.id.et_pzwh).getText().toString();
            if (StringUtils.isEmpty(approval)) {
                // The prompt wording follows the label shown for the current category.
                showMsg(productCategory.val == 1 ? "请输入批准文号" : "请输入注册号或备案号");
                return;
            }

            //生产厂家
            manufactor = aq.id(R.id.et_sccj).getText().toString();
            if (StringUtils.isEmpty(manufactor)) {
                showMsg("请输入生产厂家");
                return;
            }

            // A dosage form is required only for category 1; category 2 needs a management
            // category, checked further down.
            if (productCategory.val == 1 && specsResultUp == null) {
                showMsg("请选择剂型");
                return;
            }

            //产品规格
            specifications = aq.id(R.id.et_cpgg).getText().toString();
            if (StringUtils.isEmpty(specifications)) {
                showMsg("请输入产品规格");
                return;
            }

            //产品属性
            if ((productCategory.val == 1 && attributeResultOKList.isEmpty()) ||
                    (productCategory.val == 2 && attribute2ResultOKList.isEmpty())) {
                // Each category is checked against its own attribute set; category values other
                // than 1 or 2 skip this check.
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

            // Departments are required for every category.
            if (departmentResultOKList.isEmpty()) {
                showMsg("请选择产品适用科室");
                return;
            }
            // It is reached only after all checks pass, so the snapshotted text fields are set and
            // images is non-empty.
            buildMap();
        } else if (v.getId() == R.id.la_image_fmt) {
            // It passes the current images with request code 101, which onActivityResult matches.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
        }
    }

    /**
     * Receives the edited image list from the cover-image screen when the result is OK and the
     * request code is 101, then refreshes the cover preview and the counter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (null != data) {
                // The whole list is replaced with the returned list, so removals and reordering
                // made on that screen take effect.
                images = (List<ImagesInfo>) data.getSerializableExtra("images");
                // An empty list clears the preview. Otherwise the first image is shown, matching
                // buildMap's use of the first image as the cover.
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
     * Shows the image count against a fixed maximum, for example "3/5" for three images.
     */
    private void buildImages() {
        String count = images.size() + "/5";
        aq.id(R.id.img_release_count).text(count);
    }

    /**
     * Returns true at the first difference between the form and info, checking fields in a fixed
     * order. Lists are compared by size and then by id at each index, so the same ids in a
     * different order count as a change. A null or empty baseline list also counts as a change.
     */
    private boolean isChanged() {
        if (!TextUtils.equals(info.productName, productName)) {
            return true;
        }

        // This rebuilds the list of original images, and peek also advances imagesIndex and
        // renumbers sortValue on info's entries.
        List<ImagesInfo> oldList = info.productImageList.stream().peek(uploadBean -> uploadBean.sortValue = imagesIndex++)
                .collect(Collectors.toList());
        if (oldList.size() != images.size()) {
            return true;
        }
        // Images are matched by url at each position, so reordering the same images counts as a
        // change.
        for (int i = 0; i < oldList.size(); i++) {
            if (!TextUtils.equals(oldList.get(i).url, images.get(i).url)) {
                return true;
            }
        }

        // The first image is treated as the cover, so moving a different image to the front is a
        // change even if the image set is unchanged.
        if (!TextUtils.equals(info.coverImage, images.get(0).url)) {
            return true;
        }

        // A category switch alone is enough to count as a change.
        if (info.productCategory != productCategory.val) {
            return true;
        }

        // The goods name is compared only for category 1, matching where it is required and sent.
        if (productCategory.val == 1 && !TextUtils.equals(goodsName, info.goodsName)) {
            return true;
        }

        if (!TextUtils.equals(info.regNo, approval)) {
            return true;
        }

        if (!TextUtils.equals(info.manufactor, manufactor)) {
            return true;
        }

        if (!TextUtils.equals(info.productSpecsDesc, specifications)) {
            return true;
        }

        // The product type is a one-element list holding the confirmed choice for the current
        // category, matching what buildMap sends.
        List<KVInfo> productType = new ArrayList<>();
        if (productCategory.val == 1) {
            productType.add(specsResultUp);
        } else {
            productType.add(specs2ResultUp);
        }
        // The size check runs before the loop, so both lists have equal length when the loop
        // indexes productType.
        if (info.productType == null || info.productType.isEmpty() || info.productType.size() != productType.size()) {
            return true;
        }
        // Ids are compared as int values, so equal Integer ids held in different objects still
        // match.
        for (int i = 0; i < info.productType.size(); i++) {
            KVInfo old = info.productType.get(i);
            if (productType.get(i).id.intValue() != old.id.intValue()) {
                return true;
            }
        }

        List<KVInfo> productAttribute;
        if (productCategory.val == 1) {
            productAttribute = attributeResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name)).collect(Collectors.toList());
        } else {
            productAttribute = attribute2ResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name)).collect(Collectors.toList());
        }
        // The attribute comparison is positional: original ids 3 and 5 against selected 5 and 3
        // differ at index 0, so the result is a change.
        if (info.productAttribute == null || info.productAttribute.isEmpty() || info.productAttribute.size() != productAttribute.size()) {
            return true;
        }
        for (int i = 0; i < info.productAttribute.size(); i++) {
            KVInfo old = info.productAttribute.get(i);
            if (productAttribute.get(i).id.intValue() != old.id.intValue()) {
                return true;
            }
        }

        // Department order comes from the click order in the popup, so reselecting the same
        // departments in another order reads as a change.
        List<KVInfo> productDepartment = departmentResultOKList.stream()
                .map(areaInfo -> new KVInfo(areaInfo.id, areaInfo.name)).collect(Collectors.toList());
        if (info.productDepartment == null || info.productDepartment.isEmpty() || info.productDepartment.size() != productDepartment.size()) {
            return true;
        }
        for (int i = 0; i < info.productDepartment.size(); i++) {
            KVInfo old = info.productDepartment.get(i);
            if (productDepartment.get(i).id.intValue() != old.id.intValue()) {
                return true;
            }
        }

        // The drug category is compared only for category 1, as a one-element list.
        if (productCategory.val == 1) {
            List<KVInfo> medicineCategory = new ArrayList<>();
            medicineCategory.add(categoryResultUp);
            if (info.medicineCategory == null || info.medicineCategory.isEmpty() || info.medicineCategory.size() != medicineCategory.size()) {
                return true;
            }
            for (int i = 0; i < info.medicineCategory.size(); i++) {
                KVInfo old = info.medicineCategory.get(i);
                if (medicineCategory.get(i).id.intValue() != old.id.intValue()) {
                    return true;
                }
            }
        }

        // The description is read live from the view because release validation does not snapshot
        // it.
        String productDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        if (!TextUtils.equals(productDesc, info.productDesc)) {
            return true;
        }
        // Reached only when every compared field matches, and then the submission is blocked.
        return false;
    }

    /**
     * Builds the request body in apiMap from the validated snapshots and the confirmed selections,
     * then calls commit. It shows a toast and sends nothing when isChanged finds no difference.
     */
    private void buildMap() {
        if (!isChanged()) {
            ToastUtils.show("请修改产品信息后再提交");
            return;
        }

        // The progress dialog opened here is closed by commit's callback.
        showProgressDialog();
        apiMap = new HashMap<>();
        // The original product's id is sent so the server can tie the correction to it.
        apiMap.put("origProductId", productId);
        apiMap.put("productName", productName);
        // The first image's url doubles as the cover, the same rule isChanged uses.
        if (!images.isEmpty()) {
            apiMap.put("coverImage", images.get(0).url);
            apiMap.put("images", images);
        }
        apiMap.put("productCategory", productCategory.val);
        // goodsName and medicineCategory are included only for category 1, matching what
        // validation requires.
        if (productCategory.val == 1) {
            apiMap.put("goodsName", goodsName);
        }
        apiMap.put("regNo", approval);
        apiMap.put("manufactor", manufactor);
        apiMap.put("productSpecsDesc", specifications);
        // The product type is wrapped in a one-element list holding the confirmed choice for the
        // current category.
        List<KVInfo> productType = new ArrayList<>();
        if (productCategory.val == 1) {
            productType.add(specsResultUp);
        } else {
            productType.add(specs2ResultUp);
        }
        apiMap.put("productType", productType);

        List<KVInfo> productAttribute;
        if (productCategory.val == 1) {
            productAttribute = attributeResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name)).collect(Collectors.toList());
        } else {
            productAttribute = attribute2ResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name)).collect(Collectors.toList());
        }

        apiMap.put("productAttribute", productAttribute);

        List<KVInfo> productDepartment = departmentResultOKList.stream()
                .map(areaInfo -> new KVInfo(areaInfo.id, areaInfo.name)).collect(Collectors.toList());
        apiMap.put("productDepartment", productDepartment);

        if (productCategory.val == 1) {
            List<KVInfo> medicineCategory = new ArrayList<>();
            medicineCategory.add(categoryResultUp);
            apiMap.put("medicineCategory", medicineCategory);
        }
        // The description is read live from the view and is sent even when empty.
        String productDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc", productDesc);
        // commit reads apiMap from the field, so it must be built before this call.
        commit();
    }

    /**
     * 提交
     */
    private void commit() {
        // Posts apiMap to the correction endpoint. On success it confirms the submission and
        // finishes the current activity through AppManager; otherwise it shows the server message
        // or a network error.
        AjaxCallback<JSONObject> ajaxtHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    // No payload is expected back, so the data type is Void and only the result
                    // flags are checked.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (null == result) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("纠错申请已提交");
                        AppManager.getInstance().finishActivity();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        // It sends whatever apiMap holds at call time, which buildMap has just rebuilt.
        HttpHelper.getInstance().httpRequest(aq, Api.error_product, apiMap, ajaxtHandler);
    }

    /**
     * 管理类别
     */
    private void buildSpecs2Popup() {
        // A single-choice list for the management category. The flags are reset, and then only the
        // item matching the confirmed id is marked.
        specs2List.forEach(item -> {
            item.isChoose = false;
        });
        // Each item is matched by id against the confirmed KVInfo; with no confirmed choice
        // nothing is marked.
        specs2List.stream().filter(productSpecsInfo -> specs2ResultUp != null && productSpecsInfo.id.equals(specs2ResultUp.id))
                .forEach(productSpecsInfo -> {
                    productSpecsInfo.isChoose = true;
                });

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        // OK converts the tentative pick into a confirmed id/name pair; with no pick, the
        // confirmed choice stays as it was.
        btnOK.setOnClickListener(v -> {
            if (specs2Result != null) {
                specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupspecs2.dismiss());

        // Each row's checkbox mirrors the item's isChoose flag, so the list is redrawn after every
        // tap.
        BaseListAdapter<ProductSpecsInfo> adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<ProductSpecsInfo> list, final ProductSpecsInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(adapter);
        // A tap clears all flags and marks only the tapped row, which keeps the selection single.
        listView.setOnItemClickListener((arg0, arg1, position, arg2) -> {
            specs2List.forEach(item -> {
                item.isChoose = false;
            });
            specs2List.get(position).isChoose = true;
            specs2Result = specs2List.get(position);
            adapter.notityAdapter(specs2List);
        });

        // The window is stored in the field that the OK and cancel lambdas dismiss.
        popupspecs2 = build32Popup(view);
        popupspecs2.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * 产品属性
     */
    private void buildAttributePopup() {
        // A multi-select popup for category-1 attributes. Flags are reset and then re-marked by id
        // from the confirmed set, and the working list is seeded from that set.
        attributeList.forEach(item -> {
            item.isChoose = false;
        });
        // When the confirmed set is empty, the working list is left as it is; the dismiss listener
        // below empties it on each close.
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(item -> {
                if (attributeResultOKList.stream().filter(s -> s.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
            // It appends rather than replaces, so the working list must be empty on entry; the OK
            // button and the dismiss listener both reset it.
            attributeResultList.addAll(attributeResultOKList);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        // OK copies the working list into a new confirmed list and re-renders the comma-joined
        // names; cancel leaves the confirmed list untouched.
        btnOK.setOnClickListener(v -> {
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();

            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder attributeIds = new StringBuilder();
                for (AttributeInfo ai : attributeResultOKList) {
                    attributeIds.append(ai.name);
                    attributeIds.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(attributeIds.subSequence(0, attributeIds.length() - 1));
            }

            popupAttributeInfo.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupAttributeInfo.dismiss());

        BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<AttributeInfo> list, final AttributeInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(adapter);
        // A tap toggles the row's flag. Unchecking removes every working entry with that id, and
        // checking appends the item, so the working order follows click order.
        listView.setOnItemClickListener((arg0, arg1, position, arg2) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                attributeResultList = attributeResultList.stream()
                        .filter(s -> !s.id.equals(attributeList.get(position).id))
                        .collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });

        popupAttributeInfo = build32Popup(view);
        // Closing the popup in any way discards the working list, so the next open starts from the
        // confirmed set.
        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * 产品属性
     */
    private void buildAttribute2Popup() {
        // This mirrors buildAttributePopup exactly, using the category-2 attribute lists and
        // popupAttribute2.
        attribute2List.forEach(item -> {
            item.isChoose = false;
        });
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(item -> {
                if (attribute2ResultOKList.stream().filter(s -> s.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }


        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();

            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder attributeIds = new StringBuilder();
                for (AttributeInfo ai : attribute2ResultOKList) {
                    attributeIds.append(ai.name);
                    attributeIds.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(attributeIds.subSequence(0, attributeIds.length() - 1));
            }

            popupAttribute2.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupAttribute2.dismiss());

        BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<AttributeInfo> list, final AttributeInfo item) {
                holder.setText(R.id.id_text, item.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(item.isChoose);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((arg0, arg1, position, arg2) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream()
                        .filter(s -> !s.id.equals(attribute2List.get(position).id))
                        .collect(Collectors.toList());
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


    /**
     * A two-level department picker. Both parents and children can be chosen, and a parent counts
     * as chosen when all of its children are. The picks build up in departmentResultList until OK.
     */
    private void buildDepartmentPopup() {
        // Every parent and child flag is cleared first, so marks left by an earlier open or a
        // cancelled edit do not carry over.
        departmentList.forEach(vtInfo -> {
            vtInfo.isChoose = false;
            vtInfo.getChildren().stream().filter(childrenInfo -> childrenInfo.isChoose).forEach(childrenInfo -> {
                childrenInfo.isChoose = false;
            });
        });

        // Parents and children are re-marked by id against the confirmed list, and the working
        // list is replaced with a fresh copy of it.
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(item -> {
                if (departmentResultOKList.stream().filter(s -> s.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream()
                        .filter(childrenInfo -> departmentResultOKList.stream().filter(s -> s.id.equals(childrenInfo.id)).collect(Collectors.toList()).size() > 0)
                        .forEach(childrenInfo -> {
                            childrenInfo.isChoose = true;
                        });
            });
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_layout, null);
        ExpandableListView exList = view.findViewById(R.id.exlistview);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        // OK copies the working list into the confirmed list and shows the joined names of every
        // picked node, parents included.
        btnOK.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);

            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder ids = new StringBuilder();
                for (AreaInfo info : departmentResultOKList) {
                    ids.append(info.name);
                    ids.append(",");
                }
                aq.id(R.id.tv_choose_department).text(ids.subSequence(0, ids.length() - 1));
            }

            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        // Cancel drops the working edits; the dismiss listener then restores a copy of the
        // confirmed list.
        btnCancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });

        MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
        adapter.setData(departmentList);
        exList.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {

            @Override
            public void thirdCallBack(int groupPosition, int childPosition,
                                      int thirdChildPosition) {

            }

            // Toggles one child. Unchecking a child also unchecks its parent and removes both ids.
            // Checking adds the child, and adds the parent too once all siblings are checked.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo parentInfo = departmentList.get(groupPosition);
                List<AreaInfo> childInfo = parentInfo.getChildren();
                AreaInfo childrenInfo = childInfo.get(childPosition);
                if (childrenInfo.isChoose) {
                    if (parentInfo.isChoose) {
                        parentInfo.isChoose = false;
                        departmentResultList = departmentResultList.stream()
                                .filter(s -> !s.id.equals(parentInfo.id))
                                .collect(Collectors.toList());
                    }

                    childrenInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream()
                            .filter(s -> !s.id.equals(childrenInfo.id))
                            .collect(Collectors.toList());
                } else {
                    childrenInfo.isChoose = true;
                    departmentResultList.add(childrenInfo);

                    // For a parent with three children where two are already checked, checking the
                    // third gives a count of 3 equal to the size, so the parent is marked and
                    // added after the child.
                    List<AreaInfo> collect = childInfo.stream().filter(s -> s.isChoose).collect(Collectors.toList());
                    if (collect.size() == childInfo.size()) {
                        parentInfo.isChoose = true;
                        departmentResultList.add(parentInfo);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Toggles a whole group: unchecking removes the parent and each checked child, and
            // checking adds the parent and only the children not yet checked, which avoids
            // duplicate entries.
            @Override
            public void parentCallBack(int groupPosition) {
                AreaInfo parentInfo = departmentList.get(groupPosition);
                List<AreaInfo> childInfo = parentInfo.getChildren();
                if (parentInfo.isChoose) {
                    parentInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream()
                            .filter(s -> !s.id.equals(parentInfo.id))
                            .collect(Collectors.toList());

                    for (AreaInfo info : childInfo) {
                        if (info.isChoose) {
                            info.isChoose = false;
                            departmentResultList = departmentResultList.stream()
                                    .filter(s -> !s.id.equals(info.id))
                                    .collect(Collectors.toList());
                        }
                    }
                } else {
                    parentInfo.isChoose = true;
                    departmentResultList.add(parentInfo);
                    for (AreaInfo info : childInfo) {
                        if (!info.isChoose) {
                            info.isChoose = true;
                            departmentResultList.add(info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        popupdepartment = build32Popup(view);
        // On any close, the working list is reset to a copy of the confirmed list, so the next
        // edit starts from the saved state.
        popupdepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>(departmentResultOKList);
            backgroundAlpha(1f);
        });
    }

    /**
     * A single-choice tree picker for the drug category, where only children are selectable. The
     * confirmed choice is pre-marked by id, and OK confirms the tapped child.
     */
    private void buildCategoryPopup() {
        // Matching children are marked, but the existing flags are not cleared first; the tap
        // handler below clears all flags before marking.
        if (categoryResultUp != null) {
            categoryList.forEach(vtInfo -> vtInfo.getChildren()
                    .stream().filter(childrenInfo -> categoryResultUp.id.equals(childrenInfo.id))
                    .forEach(childrenInfo -> {
                        childrenInfo.isChoose = true;
                    })
            );
        }

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_layout, null);
        ExpandableListView exList = view.findViewById(R.id.exlistview);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        // With no tapped child, OK keeps the existing confirmed category and only closes the
        // popup.
        btnOK.setOnClickListener(v -> {
            if (categoryResult != null) {
                categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupcategory.dismiss());

        MyExpandableOneAdapter adapter = new MyExpandableOneAdapter(mContext);
        adapter.setData(categoryList);
        exList.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {

            @Override
            public void thirdCallBack(int groupPosition, int childPosition,
                                      int thirdChildPosition) {

            }

            // It clears every child's flag across all groups and then marks the tapped child, so
            // only one child is chosen across the whole tree.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                categoryResult = categoryList.get(groupPosition).getChildren().get(childPosition);
                categoryList.forEach(vtInfo -> {
                    vtInfo.getChildren().stream().filter(childItem -> childItem.isChoose).forEach(childItem -> {
                        childItem.isChoose = false;
                    });
                });
                categoryResult = categoryList.get(groupPosition).getChildren().get(childPosition);
                categoryResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void parentCallBack(int groupPosition) {

            }
        });
        // Dismissal only calls backgroundAlpha(1f); the tentative categoryResult is kept for a
        // later open.
        popupcategory = build32Popup(view);
        popupcategory.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * A single-choice tree picker for the dosage form with the same pattern as the category
     * picker. The confirmed form is pre-marked by id, a tap picks exactly one child, and OK
     * confirms it.
     */
    private void buildProductSpecsPopup() {
        if (specsResultUp != null) {
            specsList.forEach(vtInfo -> {
                vtInfo.getChildren()
                        .stream().filter(childrenInfo -> specsResultUp.id.equals(childrenInfo.id))
                        .forEach(childrenInfo -> {
                            childrenInfo.isChoose = true;
                        });
            });
        }

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_layout, null);
        ExpandableListView exList = view.findViewById(R.id.exlistview);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView btnOK = view.findViewById(R.id.btn_ok);
        // The confirmed dosage form changes only when a child was tapped in this or an earlier
        // open.
        btnOK.setOnClickListener(v -> {
            if (specsResult != null) {
                specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        btnCancel.setOnClickListener(v -> popupspecs.dismiss());

        MyExpandableOneSpecsAdapter adapter = new MyExpandableOneSpecsAdapter(mContext);
        adapter.setData(specsList);
        exList.setAdapter(adapter);
        // The first group opens expanded by default, which assumes the loaded tree has at least
        // one group.
        exList.expandGroup(0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {

            @Override
            public void thirdCallBack(int groupPosition, int childPosition,
                                      int thirdChildPosition) {

            }

            // All chosen children are cleared before the tapped one is marked, keeping a single
            // selection across groups.
            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                specsList.forEach(vtInfo -> vtInfo.getChildren().stream().filter(childrenInfo -> childrenInfo.isChoose).forEach(childrenInfo -> {
                    childrenInfo.isChoose = false;
                }));
                specsResult = specsList.get(groupPosition).getChildren().get(childPosition);
                specsResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void parentCallBack(int groupPosition) {

            }
        });
        // The window is stored in popupspecs, the field that the OK and cancel lambdas dismiss.
        popupspecs = build32Popup(view);
        popupspecs.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

}
