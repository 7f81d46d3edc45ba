/*
 * Runs a form that creates a product. The user fills text fields, picks cover images, and chooses
 * specs, attributes, a medicine category and departments through popups. The form is then posted
 * either as a draft or as a release. Each picker follows one pattern: the click handler fetches
 * its options from the server only while the cached list is empty, and the callback caches the
 * list and builds a popup. The popup edits a working selection, which is copied into a committed
 * field (a *ResultUp KVInfo or a *ResultOKList) only when its OK button is pressed.
 * productCategory.val decides which rows are visible, which spec and attribute lists are used,
 * what release requires and which keys buildMap sends. On success commit finishes the activity
 * with RESULT_OK and a "type" extra.
 */
package com.ralvador.app.pairing.activity;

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
 * aq, mContext, the progress dialog, showMsg, build32Popup and backgroundAlpha are not declared
 * here, so they come from BaseActivity. The activity itself is the click listener for every row
 * and button registered in init.
 */
public class ReleaseProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request body, created fresh by buildMap on every save or release and read by commit. It is
     * null until buildMap has run once.
     */
    private Map<String, Object> apiMap;

    /**
     * Text values copied from the EditTexts in onClick just before buildMap. The save path checks
     * only productName, so the others may be empty strings there.
     */
    private String productName;
    private String goodsName;
    private String approval;
    private String manufactor;
    private String specifications;

    /**
     * Two-level options requested with productType 1. Only the children of each element are
     * selectable, and their isChoose flags mark the highlighted row.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    private PopupWindow popupspecs;
    /**
     * Leaf tapped in the open productType-1 popup. It is reset to null each time that popup is
     * built, so pressing OK without a tap keeps the earlier committed choice.
     */
    private ProductSpecsInfo specsResult;
    /**
     * Committed productType-1 choice. It is sent under productType when productCategory.val is 1,
     * and release requires it in that case.
     */
    private KVInfo specsResultUp;
    /**
     * Department tree. Both parents and children are selectable, and both can end up in the
     * working and committed lists below.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    private PopupWindow popupdepartment;
    // 科室选择前
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    // 科室选择成功后
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    /**
     * Medicine category tree, used only when productCategory.val is 1. Only children can be
     * chosen.
     */
    private List<AreaInfo> categoryList = new ArrayList<>();
    private PopupWindow popupcategory;
    /**
     * Working and committed category choice, following the same scheme as specsResult and
     * specsResultUp.
     */
    private AreaInfo categoryResult;
    private KVInfo categoryResultUp;

    /**
     * Attribute options used when productCategory.val is 1. The list is flat, with isChoose flags
     * for the checkboxes.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    private PopupWindow popupAttributeInfo;
    /**
     * Working selection while the popup is open, and the committed selection copied from it on OK.
     * Dismissing the popup clears the working list, so cancel discards the edits.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();

    /**
     * The same multi-select scheme, used when productCategory.val is not 1.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private PopupWindow popupAttribute2;
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();

    /**
     * Flat options requested with productType 2, shown when productCategory.val is not 1.
     */
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private PopupWindow popupspecs2;
    /**
     * specs2Result is prefilled from specs2ResultUp when the popup is built, so pressing OK
     * without a tap commits the same value again.
     */
    private ProductSpecsInfo specs2Result;
    private KVInfo specs2ResultUp;

    /**
     * Images returned by CoverImageProductActivity. The first one is the cover: its ossUrl is
     * displayed and its url is sent as coverImage.
     */
    private List<ImagesInfo> images = new ArrayList<>();

    private String intentTag = null;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_release);
        setTitleValue("新增产品");
        intentTag = (String) getIntentFrom("string");
        aq.id(R.id.la_choose_cplx).clicked(this);
        aq.id(R.id.la_choose_ypyj).clicked(this);
        aq.id(R.id.la_choose_ypsx).clicked(this);
        aq.id(R.id.la_choose_yplb).clicked(this);
        aq.id(R.id.la_choose_sjks).clicked(this);
        aq.id(R.id.la_choose_gllb).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_image_fmt).clicked(this);

        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        productCategory = productCategoryList.get(0);

        // The cover ImageView takes its layout size from the application's shared reParams.
        aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
    }

    /**
     * Fetches spec options for productType. The callback stores type 1 in specsList and builds the
     * two-level popup; any other value goes into specs2List and builds the flat popup. A null
     * response shows the network message, a failed result shows the server info, and an unparsable
     * body returns silently.
     */
    private void getProductSpecs(final int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is dismissed before any branch, so it closes on every outcome,
                // including a parse failure.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ProductSpecsInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must pass. Otherwise the cache
                    // stays empty, so the next click on the row sends the request again.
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-specs", map, ajaxCallback);
    }

    /**
     * Sends no parameters. On success the list is cached in departmentList and the popup is built
     * at once, so later clicks reuse the cache without a request.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/hospital/department", map, ajaxCallback);
    }

    /**
     * Same flow as getDepartment, filling categoryList and building the category popup.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/medicine-category", map, ajaxCallback);
    }

    /**
     * Same flow as getProductSpecs: productType 1 fills attributeList and builds its popup, and
     * any other value fills attribute2List.
     */
    private void getAttribute(final int productType) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-attribute", map, ajaxCallback);
    }

    /**
     * Category choices from the application enums. A val of 1 selects one form layout and any
     * other value selects the other.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();
    private VTInfo productCategory;

    /**
     * Shows a single-column picker over the category titles, starting at index 0. The chosen index
     * maps back into productCategoryList, and then the label is updated and buildEnterprise
     * switches the form. Committed picks made under the other category are kept; buildMap just
     * ignores those that do not match the current val.
     */
    private void buildEnums() {
        List<String> optionsItems = productCategoryList.stream().map(value -> value.title).collect(Collectors.toList());
        SingleOptionsPicker singleOptionsPicker = new SingleOptionsPicker(this, 0, optionsItems, (options1, option2, options3, v) -> {
            productCategory = productCategoryList.get(options1);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            buildEnterprise();
        });
        singleOptionsPicker.show();
    }

    /**
     * Switches the form between its two layouts. For val 1 it shows the goods name, spec and
     * medicine category rows, hides the management row and sets one title text. Any other value
     * inverts every row. The visible rows line up with the fields release demands for that val.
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
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            showMsg("服务介绍");
        } else if (v.getId() == R.id.la_choose_cplx) {
            // Refills the list from the application enums if it is empty, because buildEnums
            // indexes into it.
            if (productCategoryList.isEmpty()) {
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            }
            buildEnums();
        } else if (v.getId() == R.id.la_choose_sjks) {
            // The first click requests the data and the callback builds the popup. Later clicks
            // rebuild the popup from the cached list without a request.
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
            // The attribute row serves both categories. It picks the list and popup by the current
            // productCategory.val, fetching with productType 1 or 2.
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
            // Saving as a draft requires only a product name and at least one image. Picker fields
            // are not checked, so buildMap may put a null KVInfo into productType or
            // medicineCategory.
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
            // The release checks run in order, and the first failure shows its message and
            // returns, so the user sees one problem at a time.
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
            // The goods name is required only for val 1, matching the row that buildEnterprise
            // shows only for val 1.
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
            // For val 1 release also needs specsResultUp, attributeResultOKList and
            // categoryResultUp. For val 2 it needs attribute2ResultOKList and specs2ResultUp.
            // Every category needs at least one department.
            if (productCategory.val == 1 && specsResultUp == null) {
                showMsg("请选择剂型");
                return;
            }
            specifications = aq.id(R.id.et_cpgg).getText().toString();
            if (StringUtils.isEmpty(specifications)) {
                showMsg("请输入产品规格");
                return;
            }
            if ((productCategory.val == 1 && attributeResultOKList.isEmpty()) ||
                    (productCategory.val == 2 && attribute2ResultOKList.isEmpty())) {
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
            // Opens the image screen with the current list under request code 101. The returned
            // list is handled in onActivityResult.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        images = (List<ImagesInfo>) data.getSerializableExtra("images");
                        // An empty returned list clears the cover bitmap, so removing every image
                        // also removes the preview.
                        if (images.isEmpty()) {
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
     * Shows the image count over five, for example "3/5" for three images. The number is only
     * displayed here and is not checked against any limit.
     */
    private void buildImages() {
        aq.id(R.id.img_release_count).text(images.size() + "/5");
    }

    /**
     * Copies the committed fields into apiMap and posts it. For val 1 with spec S and category C
     * it sends productType=[S], medicineCategory=[C] and goodsName. For any other val it sends
     * productType=[specs2ResultUp] and neither of those two keys. Attributes and departments are
     * sent as KVInfo(id, name) lists. The dialog shown here is dismissed in commit's callback.
     */
    private void buildMap(int type) {
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("productName", productName);
        // Both calling paths reject an empty image list first, so this branch always runs from
        // onClick.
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
        List<KVInfo> productTypeList = new ArrayList<>();
        if (productCategory.val == 1) {
            productTypeList.add(specsResultUp);
        } else {
            productTypeList.add(specs2ResultUp);
        }
        apiMap.put("productType", productTypeList);
        // Which attribute list is sent follows val in the same way as productType: 1 sends
        // attributeResultOKList, and anything else sends attribute2ResultOKList.
        List<KVInfo> attributeKVList = productCategory.val == 1 ?
                attributeResultOKList.stream().map(value -> new KVInfo(value.id, value.name)).collect(Collectors.toList())
                : attribute2ResultOKList.stream().map(value -> new KVInfo(value.id, value.name)).collect(Collectors.toList());
        apiMap.put("productAttribute", attributeKVList);
        // Parent and child departments are sent together, exactly as they were collected in the
        // popup.
        List<KVInfo> departmentKVList = departmentResultOKList.stream().map(value -> new KVInfo(value.id, value.name)).collect(Collectors.toList());
        apiMap.put("productDepartment", departmentKVList);
        if (productCategory.val == 1) {
            List<KVInfo> categoryKVList = new ArrayList<>();
            categoryKVList.add(categoryResultUp);
            apiMap.put("medicineCategory", categoryKVList);
        }
        String desc = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc", desc);
        commit(type);
    }

    /**
     * Type 1 posts to the draft URL, and any greater type posts to the edit URL. On success it
     * finishes with RESULT_OK, reusing the launching intent plus a "type" extra so the caller can
     * tell a draft from a release. On failure the activity stays open with the form intact.
     */
    private void commit(final int type) {
        String url = type > 1 ? "https://api.example/pairing/produact/edit"
                : "https://api.example/pairing/produact/draft";
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (type > 1) {
                            showMsg("提交成功");
                        } else {
                            showMsg("保存成功");
                        }
                        Intent intent = getIntent();
                        intent.putExtra("type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, apiMap, ajaxCallback);
    }

    /**
     * Flat single-choice popup, rebuilt on every call. A tap clears isChoose on every row, marks
     * the tapped one and stores it as the working choice. OK commits it to specs2ResultUp and its
     * label.
     */
    private void buildSpecs2Popup() {
        if (specs2ResultUp != null) {
            specs2Result = new ProductSpecsInfo();
            specs2Result.id = specs2ResultUp.id;
            specs2Result.name = specs2ResultUp.name;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        // Without a working choice OK only closes the popup, leaving the committed value and label
        // unchanged.
        save.setOnClickListener(v -> {
            if (specs2Result != null) {
                specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupspecs2.dismiss();
        });
        BaseListAdapter<ProductSpecsInfo> baseListAdapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<ProductSpecsInfo> dataList, ProductSpecsInfo data) {
                viewHolder.setText(R.id.id_text, data.name);
                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                checkBox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            specs2List.forEach(value -> value.isChoose = false);
            specs2List.get(position).isChoose = true;
            specs2Result = specs2List.get(position);
            baseListAdapter.notityAdapter(specs2List);
        });
        popupspecs2 = build32Popup(view);
        // The dismiss listener restores the background alpha to 1 whichever way the popup closes.
        popupspecs2.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * Multi-select popup. It clears every checkbox, re-marks those whose id is in the committed
     * list, and seeds the working list from it. Example: committed [A]; tap B gives working [A,B];
     * tap A gives [B]; OK commits [B] and the label reads B.
     */
    private void buildAttributePopup() {
        attributeList.forEach(value -> value.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(value -> {
                if (attributeResultOKList.stream().filter(value2 -> value2.id.equals(value.id)).collect(Collectors.toList()).size() > 0) {
                    value.isChoose = true;
                }
            });
            // Seeding the working list lets OK without taps keep the committed selection instead
            // of clearing it.
            attributeResultList.addAll(attributeResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        save.setOnClickListener(v -> {
            // The committed list becomes a new copy, so later edits to the working list do not
            // reach it.
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            if (attributeResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (AttributeInfo attributeInfo : attributeResultOKList) {
                    stringBuilder.append(attributeInfo.name);
                    stringBuilder.append(",");
                }
                // Every name is appended with a trailing comma and the last character is dropped,
                // so names A and B give "A,B," and then "A,B".
                aq.id(R.id.tv_choose_ypsx).text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupAttributeInfo.dismiss();
        });
        BaseListAdapter<AttributeInfo> baseListAdapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<AttributeInfo> dataList, AttributeInfo data) {
                viewHolder.setText(R.id.id_text, data.name);
                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                checkBox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (attributeList.get(position).isChoose) {
                attributeList.get(position).isChoose = false;
                // Unticking rebuilds the working list without any entry whose id matches the
                // tapped row.
                attributeResultList = attributeResultList.stream().filter(info -> !info.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
            } else {
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            baseListAdapter.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(view);
        popupAttributeInfo.setOnDismissListener(() -> {
            // Runs after OK as well. By then the committed list already holds its own copy, so
            // clearing only discards the working state.
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Same multi-select flow for the options used when productCategory.val is not 1. It writes the
     * same tv_choose_ypsx label.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(value -> value.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(value -> {
                if (attribute2ResultOKList.stream().filter(value2 -> value2.id.equals(value.id)).collect(Collectors.toList()).size() > 0) {
                    value.isChoose = true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        save.setOnClickListener(v -> {
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if (attribute2ResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_ypsx).text("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (AttributeInfo attributeInfo : attribute2ResultOKList) {
                    stringBuilder.append(attributeInfo.name);
                    stringBuilder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupAttribute2.dismiss();
        });
        BaseListAdapter<AttributeInfo> baseListAdapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<AttributeInfo> dataList, AttributeInfo data) {
                viewHolder.setText(R.id.id_text, data.name);
                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.id_checkbox);
                checkBox.setChecked(data.isChoose);
            }
        };
        listView.setAdapter(baseListAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(info -> !info.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            baseListAdapter.notityAdapter(attribute2List);
        });
        popupAttribute2 = build32Popup(view);
        popupAttribute2.setOnDismissListener(() -> {
            attribute2ResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Two-level multi-select where parents and children are linked. Every flag is cleared, then
     * parents and children whose id appears in the committed list are re-marked and the working
     * list is seeded from it. The committed list therefore holds both kinds of entry.
     */
    private void buildDepartmentPopup() {
        departmentList.forEach(value -> {
            value.isChoose = false;
            value.children.stream().filter(value1 -> value1.isChoose).forEach(value1 -> value1.isChoose = false);
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(value -> {
                if (departmentResultOKList.stream().filter(value2 -> value2.id.equals(value.id)).collect(Collectors.toList()).size() > 0) {
                    value.isChoose = true;
                }
                // 每个子分类判断是否有选中的
                value.children.stream()
                        .filter(value1 -> departmentResultOKList.stream().filter(value3 -> value3.id.equals(value1.id)).collect(Collectors.toList()).size() > 0)
                        .forEach(value1 -> value1.isChoose = true);
            });
            departmentResultList = new ArrayList<>();
            departmentResultList.addAll(departmentResultOKList);
        }
        // Unlike the attribute popup, save and cancel also reset the working list themselves,
        // besides the dismiss listener.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        save.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>();
            departmentResultOKList.addAll(departmentResultList);
            if (departmentResultOKList.isEmpty()) {
                aq.id(R.id.tv_choose_department).text("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (AreaInfo areaInfo : departmentResultOKList) {
                    stringBuilder.append(areaInfo.name);
                    stringBuilder.append(",");
                }
                aq.id(R.id.tv_choose_department).text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
            }
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        cancel.setOnClickListener(v -> {
            departmentResultList = new ArrayList<>();
            popupdepartment.dismiss();
        });
        MyExpandableAreaAdapter myExpandableListViewAdapter = new MyExpandableAreaAdapter(mContext);
        myExpandableListViewAdapter.setData(departmentList);
        listView.setAdapter(myExpandableListViewAdapter);
        myExpandableListViewAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            // Toggles a group together with its children. Selecting it adds the parent and every
            // child not yet chosen. Deselecting removes the parent and each chosen child from the
            // working list by id.
            public void parentCallBack(int groupPosition) {
                AreaInfo areaInfo = departmentList.get(groupPosition);
                List<AreaInfo> cityInfoList = areaInfo.children;
                if (areaInfo.isChoose) {
                    areaInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(info -> !info.id.equals(areaInfo.id)).collect(Collectors.toList());
                    for (AreaInfo cityInfo : cityInfoList) {
                        if (cityInfo.isChoose) {
                            cityInfo.isChoose = false;
                            departmentResultList = departmentResultList.stream().filter(info -> !info.id.equals(cityInfo.id)).collect(Collectors.toList());
                        }
                    }
                } else {
                    areaInfo.isChoose = true;
                    departmentResultList.add(areaInfo);
                    for (AreaInfo cityInfo : cityInfoList) {
                        if (!cityInfo.isChoose) {
                            cityInfo.isChoose = true;
                            departmentResultList.add(cityInfo);
                        }

                    }
                }
                myExpandableListViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void secondCallBack(int position, int secondPosition) {
                AreaInfo areaInfo = departmentList.get(position);
                List<AreaInfo> cityInfoList = areaInfo.children;
                AreaInfo cityInfo = cityInfoList.get(secondPosition);
                if (cityInfo.isChoose) {
                    if (areaInfo.isChoose) {
                        areaInfo.isChoose = false;
                        departmentResultList = departmentResultList.stream().filter(info -> !info.id.equals(areaInfo.id)).collect(Collectors.toList());
                    }
                    cityInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(info -> !info.id.equals(cityInfo.id)).collect(Collectors.toList());
                } else {
                    cityInfo.isChoose = true;
                    departmentResultList.add(cityInfo);
                    // The parent is added only when the count of chosen children equals the child
                    // count.
                    if (cityInfoList.stream().filter(info -> info.isChoose).collect(Collectors.toList()).size() == cityInfoList.size()) {
                        areaInfo.isChoose = true;
                        departmentResultList.add(areaInfo);
                    }
                }
                myExpandableListViewAdapter.notifyDataSetChanged();
            }

            public void thirdCallBack(int groupPosition, int secondPosition, int thirdPosition) {

            }
        });
        popupdepartment = build32Popup(view);
        popupdepartment.setOnDismissListener(() -> {
            departmentResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }

    /**
     * Single choice among children across all groups. The working choice is reset, every child
     * flag is cleared, and the child whose id equals the committed id is re-marked.
     */
    private void buildCategoryPopup() {
        categoryResult = null;
        categoryList.forEach(value -> value.children.forEach(value1 -> value1.isChoose = false));
        if (categoryResultUp != null) {
            categoryList.forEach(value -> {
                value.children.stream().filter(value1 -> categoryResultUp.id.equals(value1.id)).forEach(info -> info.isChoose = true);
            });
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        save.setOnClickListener(v -> {
            if (categoryResult != null) {
                categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupcategory.dismiss();
        });
        MyExpandableOneAdapter myExpandableListViewAdapter = new MyExpandableOneAdapter(mContext);
        myExpandableListViewAdapter.setData(categoryList);
        listView.setAdapter(myExpandableListViewAdapter);
        myExpandableListViewAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            public void parentCallBack(int groupPosition) {
            }

            @Override
            public void secondCallBack(int position, int secondPosition) {
                // Clears the chosen child in every group before marking the tapped one, so only
                // one leaf is chosen across the whole tree.
                categoryResult = categoryList.get(position).children.get(secondPosition);
                categoryList.forEach(value -> {
                    value.children.stream().filter(value1 -> value1.isChoose).forEach(info -> info.isChoose = false);
                });
                categoryResult = categoryList.get(position).children.get(secondPosition);
                categoryResult.isChoose = true;
                myExpandableListViewAdapter.notifyDataSetChanged();
            }

            public void thirdCallBack(int groupPosition, int secondPosition, int thirdPosition) {

            }
        });
        popupcategory = build32Popup(view);
        popupcategory.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * Same single-choice tree as the category popup, over specsList. The first group is expanded
     * when the popup opens.
     */
    private void buildProductSpecsPopup() {
        specsResult = null;
        specsList.forEach(value -> value.children.forEach(value1 -> value1.isChoose = false));
        if (specsResultUp != null) {
            specsList.forEach(value -> {
                value.children.stream().filter(value1 -> specsResultUp.id.equals(value1.id)).forEach(info -> info.isChoose = true);
            });
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView save = (TextView) view.findViewById(R.id.btn_ok);
        save.setOnClickListener(v -> {
            if (specsResult != null) {
                specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        cancel.setOnClickListener(v -> {
            popupspecs.dismiss();
        });
        MyExpandableOneSpecsAdapter myExpandableListViewAdapter = new MyExpandableOneSpecsAdapter(mContext);
        myExpandableListViewAdapter.setData(specsList);
        listView.setAdapter(myExpandableListViewAdapter);
        //默认展开
        listView.expandGroup(0);
        myExpandableListViewAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {
            }

            @Override
            public void secondCallBack(int position, int pposition) {
                // Unmarks the chosen leaves in every group first, so a tap in one group also
                // clears a choice made in another group.
                specsList.forEach(value -> {
                    value.children.stream().filter(value1 -> value1.isChoose).forEach(info -> info.isChoose = false);
                });
                specsResult = specsList.get(position).children.get(pposition);
                specsResult.isChoose = true;
                myExpandableListViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int pposition, int cposition) {

            }
        });
        popupspecs = build32Popup(view);
        popupspecs.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

}
