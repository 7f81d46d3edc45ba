/*
 * Collects the details of a new product on a form screen and posts them to the server as a draft
 * or as a release. The user picks dosage form, drug category, management category, attributes and
 * departments from popups. Each popup's list is fetched over HTTP on the first tap, kept in a
 * field, and reused on later taps; the fetch callback opens the popup. Each popup keeps a working
 * selection that only its OK button copies into a confirmed field, and the next build of that
 * popup uses the confirmed field to re-tick rows. The product type (productCategory.val 1 or
 * another value) decides which rows are shown, which checks run on release and which keys go into
 * the request map. Images come back from CoverImageProductActivity under request code 101, and a
 * successful submit finishes with RESULT_OK.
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

public class ReleaseProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Working pick in the dosage-form popup, set by a child tap and turned into specsResultUp only
     * when OK is pressed. It is reset to null each time the popup is built, so pressing OK without
     * a new tap keeps the earlier choice.
     */
    private ProductSpecsInfo specsResult;
    /**
     * Dosage-form groups fetched with productType 1; the children of each group are the selectable
     * rows. An empty list means it has not been fetched yet, so the next tap requests it.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * Working pick in the drug-category popup, handled the same way as specsResult: reset on each
     * build and confirmed only by OK.
     */
    private AreaInfo categoryResult;
    /**
     * Drug-category groups from the server; only their children can be chosen.
     */
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Department tree. Parents and children both carry an isChoose flag, which the department
     * popup keeps in step with the working list.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working department selection while the popup is open, holding parents and children in tap
     * order. OK, cancel and dismissal all reset it to a new empty list.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();  //适用科室
    /**
     * Confirmed departments. Release requires this list to be non-empty, and it is sent as
     * productDepartment.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();  //适用科室
    /**
     * Attribute choices for product type 1, fetched with productType 1.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Working attribute selection for type 1. It is seeded from the confirmed list when the popup
     * is built and emptied whenever the popup is dismissed.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    /**
     * Confirmed attributes for type 1. Release requires them, and they are sent as
     * productAttribute.
     */
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    /**
     * Attribute choices for types other than 1, fetched with productType 2; the next two fields
     * play the same working and confirmed roles as above.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    /**
     * Working pick and fetched list for the management-category popup, which is used by types
     * other than 1 and loaded from the specs endpoint with productType 2.
     */
    private ProductSpecsInfo specs2Result;
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();

    /**
     * Replaced as a whole by the list returned from CoverImageProductActivity. The first entry
     * supplies the cover, and both save and release refuse an empty list.
     */
    private List<ImagesInfo> images = new ArrayList<>(); //产品图片

    /**
     * These three confirmed picks are sent as key–value pairs. Each stays null until OK is pressed
     * with a row selected.
     */
    private KVInfo specsResultUp; //剂型
    private KVInfo categoryResultUp; //药品类别
    private KVInfo specs2ResultUp; //管理类别

    /**
     * Current product type. It starts at the first entry of the application-wide list; val 1
     * selects the drug layout and drug checks, and any other value selects the alternate layout.
     */
    private VTInfo productCategory; //产品类型

    /**
     * These five values are read from their edit fields only when save or release is tapped, so
     * they are not kept in step while the user types.
     */
    private String productName; //产品名称
    private String goodsName; //商品名称
    private String approval; // 批准文号
    private String manufactor; //生产厂家
    private String specifications; //产品规格

    private String intentTag = null;
    /**
     * Each popup field holds the most recently built popup, so the OK and cancel listeners created
     * with it can dismiss it. A new popup is built on every tap.
     */
    private PopupWindow popupspecs;
    private PopupWindow popupcategory; //药品类别
    private PopupWindow popupdepartment; //适用科室
    private PopupWindow popupAttributeInfo;
    private PopupWindow popupAttribute2;
    private PopupWindow popupspecs2;


    /**
     * Product-type options shown by buildEnums. Their order must match the picker's options,
     * because the picked index is read back from this list.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();
    /**
     * Request body built by buildMap and read by commit. It is rebuilt on every save or release.
     */
    private Map<String, Object> apiMap;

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

        // Sizes the cover ImageView with layout parameters shared through the application object.
        aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
    }

    /**
     * Fetches a specs list for the given product type. The same endpoint serves two pickers:
     * productType 1 fills specsList and opens the dosage-form popup, and any other value fills
     * specs2List and opens the management-category popup. The progress dialog is dismissed first
     * thing in the callback, so every path out of it, including a parse failure, clears the
     * dialog.
     */
    private void getProductSpecs(int productType){
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("productType",productType);
        AjaxCallback callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(null != jsonObject){
                    // Parses the whole JSON body into a wrapper whose data is a list of the given
                    // bean type. A null wrapper ends the callback with no message to the user.
                    BaseJSonResult<List<ProductSpecsInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<ProductSpecsInfo>>() {
                            }, StringUtils.toString(jsonObject));
                    if(null == jsonResult){
                        return ;
                    }
                    // The result code and the succeed flag must both pass. Otherwise the server's
                    // info text is shown and the list stays empty, so the next tap fetches it
                    // again.
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()){
                        if(productType==1) {
                            specsList = jsonResult.getData();
                            buildProductSpecsPopup();
                        }else{
                            specs2List = jsonResult.getData();
                            buildSpecs2Popup();
                        }
                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    // A null body means the request produced no JSON; the generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq , Api.product_specs,map,callback);
    }

    /**
     * Fetches the department tree with an empty parameter map and opens the department popup once
     * the tree is stored. Parsing and error handling follow the same path as getProductSpecs.
     */
    private void getDepartment() {
        showProgressDialog();
        HashMap<String,Object> map = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(null != jsonObject){
                    BaseJSonResult<List<AreaInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(jsonObject));
                    if(null == jsonResult){
                        return ;
                    }
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()){
                        departmentList = jsonResult.getData();
                        buildDepartmentPopup();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq , Api.hospital_department,map,callback);
    }
    /**
     * Fetches the drug-category groups with no parameters and opens the category popup on success.
     * A failure leaves categoryList empty, so the next tap retries.
     */
    private void getCategory() {
        showProgressDialog();
        HashMap<String,Object> map = new HashMap<>();
        AjaxCallback callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(null != jsonObject){
                    BaseJSonResult<List<AreaInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(jsonObject));
                    if(null == jsonResult){
                        return ;
                    }
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()){
                        categoryList = jsonResult.getData();
                        buildCategoryPopup();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq , Api.medicine_category,map,callback);
    }
    /**
     * Fetches attributes for a product type. 1 fills attributeList and opens the type-1 popup; any
     * other value fills attribute2List and opens the alternate popup.
     */
    private void getAttribute(int productType) {
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("productType",productType);
        AjaxCallback callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(null != jsonObject){
                    BaseJSonResult<List<AttributeInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AttributeInfo>>() {
                            }, StringUtils.toString(jsonObject));
                    if(null == jsonResult){
                        return ;
                    }
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()){
                        if(productType == 1){
                            attributeList = jsonResult.getData();
                            buildAttributePopup();
                        }else{
                            attribute2List = jsonResult.getData();
                            buildAttribute2Popup();
                        }

                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq , Api.product_attribute,map,callback);
    }

    private void buildEnums(){
        // Picker labels are built from the titles in list order, so a picked index maps straight
        // back to the matching VTInfo.
        List<String> optionsVisitor = productCategoryList.stream().map(vtInfo -> vtInfo.title).collect(Collectors.toList());
        SingleOptionsPicker picker = new SingleOptionsPicker(ReleaseProductActivity.this, 0, optionsVisitor
                , (options1, option2, options3, v) -> {
            // Picking a type updates the label and reshapes the form through buildEnterprise.
            // Selections made in other popups stay as they were.
            productCategory = productCategoryList.get(options1);
            aq.id(R.id.tv_choose_cplx).text(productCategory.title);
            buildEnterprise();
        });
        picker.show();
    }

    //适应不同产品类别
    private void buildEnterprise() {
        // Type 1 shows the trade-name, dosage-form and drug-category rows, hides management
        // category, and labels the approval field as an approval number. Every other type reverses
        // those rows and relabels the field as a registration or filing number. The rows hidden
        // here match the fields that release validation skips for that type.
        if(productCategory.val == 1){
            aq.id(R.id.et_pzwh_title).text("批准文号");
            aq.id(R.id.la_spmc).visibility(View.VISIBLE); //商品名称
            aq.id(R.id.la_spmc_line).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE); //管理类别
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE); //药品剂型
            aq.id(R.id.la_choose_ypyj_line).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE); //药品类别
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
        }else{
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
        } else if(v.getId() == R.id.la_choose_cplx){
            // Refills the type list from the application object if it is empty, before showing the
            // picker.
            if(productCategoryList.isEmpty()){
                productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
            }
            buildEnums();
        } else if(v.getId() == R.id.la_choose_sjks){
            if(departmentList.isEmpty()) {
                getDepartment();
            }else{
                buildDepartmentPopup();
            }
        }else if(v.getId() == R.id.la_choose_ypyj){
            if(specsList.isEmpty()) {
                getProductSpecs(1);
            }else{
                buildProductSpecsPopup();
            }
        }else if(v.getId() == R.id.la_choose_yplb){
            if(categoryList.isEmpty()) {
                getCategory();
            }else{
                buildCategoryPopup();
            }
        }else if(v.getId() == R.id.la_choose_ypsx){
            // The attribute row serves both product types, each with its own list and fetch
            // parameter, so switching type shows a different set.
            if(productCategory.val == 1) {
                if (attributeList.isEmpty()) {
                    getAttribute(1);
                } else {
                    buildAttributePopup();
                }
            }else{
                if (attribute2List.isEmpty()) {
                    getAttribute(2);
                } else {
                    buildAttribute2Popup();
                }
            }
        }else if(v.getId() == R.id.la_choose_gllb){
            if(specs2List.isEmpty()) {
                getProductSpecs(2);
            }else{
                buildSpecs2Popup();
            }
        }else if(v.getId() == R.id.btn_save){
            // A draft needs only a name and at least one image; the other text fields are captured
            // as they are, including empty values.
            productName = aq.id(R.id.et_cpmc).getText().toString();
            if(StringUtils.isEmpty(productName)){
                showMsg("请输入产品名称");
                return;
            }
            if(images.isEmpty()){
                showMsg("请上传产品图片");
                return ;
            }
            goodsName = aq.id(R.id.et_spmc).getText().toString();
            approval = aq.id(R.id.et_pzwh).getText().toString();
            manufactor = aq.id(R.id.et_sccj).getText().toString();
            specifications = aq.id(R.id.et_cpgg).getText().toString();

            //保存草稿
            buildMap(1);
        }else if(v.getId() == R.id.btn_release){
            productName = aq.id(R.id.et_cpmc).getText().toString();
            if(StringUtils.isEmpty(productName)){
                showMsg("请输入产品名称");
                return;
            }
            if(images.isEmpty()){
                showMsg("请上传产品图片");
                return ;
            }
            goodsName = aq.id(R.id.et_spmc).getText().toString();
            // The trade name is required only for type 1, where its row is visible.
            if(productCategory.val == 1 && StringUtils.isEmpty(goodsName)){
                showMsg("请输入商品名称");
                return;
            }
            approval = aq.id(R.id.et_pzwh).getText().toString();
            if(StringUtils.isEmpty(approval)){
                // The message follows the label that buildEnterprise set for the current type.
                showMsg(productCategory.val == 1?"请输入批准文号":"请输入注册号或备案号");
                return ;
            }
            manufactor = aq.id(R.id.et_sccj).getText().toString();
            if(StringUtils.isEmpty(manufactor)){
                showMsg("请输入生产厂家");
                return ;
            }

            // Dosage form is required only for type 1; other types are checked for management
            // category further down.
            if(productCategory.val == 1 && specsResultUp == null){
                showMsg("请选择剂型");
                return ;
            }
            specifications = aq.id(R.id.et_cpgg).getText().toString();
            if(StringUtils.isEmpty(specifications)){
                showMsg("请输入产品规格");
                return ;
            }
            // && binds tighter than ||, so this reads as type 1 with no confirmed attributes, or
            // type 2 with no confirmed attributes. For example, type 2 with attributes confirmed
            // only in the type-1 list still fails here.
            if(  productCategory.val == 1 && attributeResultOKList.isEmpty()
                    || productCategory.val == 2 && attribute2ResultOKList.isEmpty()){
                showMsg("请选择产品属性");
                return ;
            }
            // Drug category and management category are each required only for the type whose row
            // buildEnterprise shows.
            if(productCategory.val == 1 && categoryResultUp == null){
                showMsg("请选择药品类别");
                return ;
            }
            if( productCategory.val == 2 && specs2ResultUp == null){
                showMsg("请选择管理类别");
                return ;
            }
            // Departments apply to every type.
            if(departmentResultOKList.isEmpty()){
                showMsg("请选择产品适用科室");
                return ;
            }
            // 2 marks a release; commit chooses its endpoint from this value.
            buildMap(2);
        }else if(v.getId() == R.id.la_image_fmt){
            // Passes the current images so the cover screen can edit them; its result returns
            // under request code 101.
            IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images,101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK==resultCode) {
            switch (requestCode) {
                case 101:
                    if(data != null) {
                        // The returned list replaces the field rather than being merged with it.
                        images = (List<ImagesInfo>) data.getSerializableExtra("images");
                        if(images.isEmpty()){
                            aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
                        }else{
                            ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(),images.get(0).ossUrl);
                        }
                        buildImages();
                    }
                    break;
                case 102:
                    IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class,"0");
                    break;
            }
        }
    }
    private void buildImages() {
        // Shows the image count against a displayed limit of five; for example, 3 images gives
        // "3/5".
        aq.id(R.id.img_release_count).text(images.size()+"/5");
    }

    /**
     * Builds the request body from the values captured in onClick and from the confirmed popup
     * selections, then hands it to commit. type 1 is a draft and 2 a release. goodsName and
     * medicineCategory are sent only for type 1, and productType carries the dosage form for type
     * 1 or the management category otherwise.
     */
    private void buildMap(int type) {
        showProgressDialog();
        apiMap = new HashMap<>();
        apiMap.put("productName",productName);
        if(! images.isEmpty()) {
            // The cover is the first image's url rather than its ossUrl, and the full list is sent
            // alongside it.
            apiMap.put("coverImage", images.get(0).url);
            apiMap.put("images", images);
        }
        apiMap.put("productCategory",productCategory.val);
        if(productCategory.val == 1) apiMap.put("goodsName",goodsName);
        apiMap.put("regNo",approval);
        apiMap.put("manufactor",manufactor);
        apiMap.put("productSpecsDesc",specifications);

        // productType is a one-element list holding the confirmed pick for the current type. On a
        // draft the pick may be null, because only release checks it.
        List<KVInfo> list = new ArrayList<>();
        if(productCategory.val == 1) {
            list.add(specsResultUp);
        }else{
            list.add(specs2ResultUp);
        }
        apiMap.put("productType",list);
        List<KVInfo> attributeKVList;
        // Confirmed attributes for the current type are reduced to id and name pairs.
        if(productCategory.val == 1) {
            attributeKVList = attributeResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name))
                    .collect(Collectors.toList());
        }else{
            attributeKVList = attribute2ResultOKList.stream()
                    .map(attributeInfo -> new KVInfo(attributeInfo.id, attributeInfo.name))
                    .collect(Collectors.toList());
        }
        apiMap.put("productAttribute",attributeKVList);
        // Parents and children are sent together as one flat list of id and name pairs, in the
        // order they were selected.
        List<KVInfo> departmentKVList = departmentResultOKList.stream()
                    .map(departmentInfo -> new KVInfo(departmentInfo.id, departmentInfo.name))
                    .collect(Collectors.toList());
        apiMap.put("productDepartment",departmentKVList);

        if(productCategory.val == 1) {
            List<KVInfo> categoryKVList = new ArrayList<>();
            categoryKVList.add(categoryResultUp);
            apiMap.put("medicineCategory", categoryKVList);
        }

        // The service description is read here and is not validated.
        String productDesc = aq.id(R.id.et_service_fwjs).getText().toString();
        apiMap.put("productDesc",productDesc);
        commit(type);
    }

    /**
     * Posts apiMap to the release endpoint when type is above 1 and to the draft endpoint
     * otherwise. The progress dialog opened in buildMap is closed in the callback. On success it
     * shows a submitted or saved message, puts "type" into the launching intent, and finishes with
     * RESULT_OK so the caller can tell a draft from a release.
     */
    private void commit(int type){
        String uri;
        if(type > 1){
            uri = Api.create_produact;
        }else{
            uri = Api.create_produact_draft;
        }
        AjaxCallback callback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(null != jsonObject){
                    // The data type is Void because only the result code, the succeed flag and the
                    // info text are read.
                    BaseJSonResult<Void> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(jsonObject));
                    if(null == jsonResult){
                        return ;
                    }
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()){
                        if(type > 1) {
                            showMsg("提交成功");
                        }else{
                            showMsg("保存成功");
                        }
                        Intent intent = getIntent();
                        intent.putExtra("type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq , uri,apiMap,callback);
    }

    /**
     * Builds the single-choice management-category list popup. If a category was confirmed
     * earlier, the working pick is rebuilt from its id and name, so pressing OK without a new tap
     * keeps it.
     */
    private void buildSpecs2Popup() {
        //先回显
        if(specs2ResultUp != null){
            specs2Result = new ProductSpecsInfo();
            specs2Result.id = specs2ResultUp.id;
            specs2Result.name = specs2ResultUp.name;
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView =  layout.findViewById(R.id.list_view);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);
        TextView btnOK = layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v->{
            if(specs2Result != null) {
                this.specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
                aq.id(R.id.tv_choose_gllb).text(this.specs2ResultUp.name);
            }
            popupspecs2.dismiss();
        });
        btnCancel.setOnClickListener(v->{
            popupspecs2.dismiss();
        });
        // Each row shows its name, and its checkbox mirrors the item's isChoose flag.
        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo info) {
                holder.setText(R.id.id_text, info.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(info.isChoose);
            }
        };
        listView.setAdapter(adapter);
        // Clears every flag and then sets the tapped one, so at most one row is ticked; the tapped
        // item becomes the working pick.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            specs2List.forEach(productSpecsInfo -> productSpecsInfo.isChoose=false);
            specs2List.get(position).isChoose = true;
            this.specs2Result = specs2List.get(position);
            adapter.notityAdapter(specs2List);
        });


        // The OK and cancel listeners read popupspecs2 when clicked, which happens after this
        // assignment.
        popupspecs2 = build32Popup(layout);
        // Dismissal by any path restores the background alpha to 1.
        popupspecs2.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Builds the multi-select attribute popup for type 1. Flags are cleared, then rows whose id is
     * in the confirmed list are re-ticked and copied into the working list, so the popup opens in
     * the last confirmed state. Taps toggle items in and out of the working list. OK copies it to
     * the confirmed list and shows the names joined by commas; for example, A and B give "A,B".
     */
    private void buildAttributePopup() {
        attributeList.forEach(attrInfo->attrInfo.isChoose=false);
        if(!attributeResultOKList.isEmpty()){
            attributeList.forEach(attrInfo->{
                // Matching is by id: the matches are collected and their count is tested for being
                // above zero.
                if(attributeResultOKList.stream().filter(s -> s.id.equals(attrInfo.id)).collect(Collectors.toList()).size() > 0){
                    attrInfo.isChoose=true;
                }
            });
            attributeResultList.addAll(attributeResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView =  layout.findViewById(R.id.list_view);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);
        TextView btnOK = layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v->{
            // A new list is built for the confirmed set, so later changes to the working list's
            // membership do not alter it.
            attributeResultOKList = new ArrayList<>();
            attributeResultOKList.addAll(attributeResultList);
            attributeResultList = new ArrayList<>();
            // No selection clears the label, which also lets a user remove every attribute by
            // confirming an empty list.
            if(attributeResultOKList.isEmpty()){
                aq.id(R.id.tv_choose_ypsx).text("");
            }else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo info : attributeResultOKList) {
                    builder.append(info.name);
                    builder.append(",");
                }
                // Drops the trailing comma appended after the last name.
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            popupAttributeInfo.dismiss();
        });
        btnCancel.setOnClickListener(v->{
            popupAttributeInfo.dismiss();
        });
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo info) {
                holder.setText(R.id.id_text, info.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(info.isChoose);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if(attributeList.get(position).isChoose){
                attributeList.get(position).isChoose = false;
                // Unticking removes every working entry with that id; the filter yields a new
                // list, which is assigned back.
                attributeResultList = attributeResultList.stream().filter(attributeInfo -> !attributeInfo.id.equals(attributeList.get(position).id))
                        .collect(Collectors.toList());
            }else{
                attributeList.get(position).isChoose = true;
                attributeResultList.add(attributeList.get(position));
            }
            adapter.notityAdapter(attributeList);
        });
        popupAttributeInfo = build32Popup(layout);
        // This runs after OK as well as after cancel, so the working list always starts empty at
        // the next build, which refills it from the confirmed list.
        popupAttributeInfo.setOnDismissListener(() -> {
            attributeResultList = new ArrayList<>();
            backgroundAlpha(1f);
        });
    }
    /**
     * Same flow as buildAttributePopup, for types other than 1. It uses the attribute2 lists and
     * writes to the same attribute label.
     */
    private void buildAttribute2Popup() {
        attribute2List.forEach(attrInfo->attrInfo.isChoose=false);
        if(!attribute2ResultOKList.isEmpty()){
            attribute2List.forEach(attrInfo->{
                if(attribute2ResultOKList.stream().filter(s -> s.id.equals(attrInfo.id)).collect(Collectors.toList()).size() > 0){
                    attrInfo.isChoose=true;
                }
            });
            attribute2ResultList.addAll(attribute2ResultOKList);
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView =  layout.findViewById(R.id.list_view);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);
        TextView btnOK = layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v->{
            attribute2ResultOKList = new ArrayList<>();
            attribute2ResultOKList.addAll(attribute2ResultList);
            attribute2ResultList = new ArrayList<>();
            if(attribute2ResultOKList.isEmpty()){
                aq.id(R.id.tv_choose_ypsx).text("");
            }else {
                StringBuilder builder = new StringBuilder();
                for (AttributeInfo info : attribute2ResultOKList) {
                    builder.append(info.name);
                    builder.append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
            }
            popupAttribute2.dismiss();
        });
        btnCancel.setOnClickListener(v->{
            popupAttribute2.dismiss();
        });
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo info) {
                holder.setText(R.id.id_text, info.name);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.id_checkbox);
                checkBox.setChecked(info.isChoose);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if(attribute2List.get(position).isChoose){
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(attributeInfo -> !attributeInfo.id.equals(attribute2List.get(position).id))
                        .collect(Collectors.toList());
            }else{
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
 * Builds the two-level multi-select department popup. All parent and child flags are cleared, then
 * any node whose id is confirmed is re-ticked and the working list is seeded with a copy of the
 * confirmed list. Tapping a parent toggles it together with all its children. Tapping a child
 * toggles only that child, unticks its parent on removal, and ticks the parent once every sibling
 * is ticked. OK copies the mixed parent-and-child list into departmentResultOKList and shows the
 * names comma-joined.
 */
private void buildDepartmentPopup() {
    departmentList.forEach(departmentInfo -> {
        departmentInfo.isChoose=false;
        departmentInfo.getChildren().stream().filter(r->r.isChoose).forEach(r->r.isChoose = false);
    });
    if(!departmentResultOKList.isEmpty()){
        departmentList.forEach(departmentInfo -> {
            if(departmentResultOKList.stream().filter(s->s.id.equals(departmentInfo.id)).collect(Collectors.toList()).size()>0){
                departmentInfo.isChoose = true;
            }
            // Children are re-ticked independently of their parent, by matching each child's id
            // against the confirmed list.
            List<AreaInfo> childList = departmentInfo.getChildren().stream().filter(s->departmentResultOKList.stream().filter(r->r.id.equals(s.id)).collect(Collectors.toList()).size()>0).collect(Collectors.toList());
            childList.forEach(areaInfo -> {
                areaInfo.isChoose = true;
            });
        });
        departmentResultList = new ArrayList<>();
        departmentResultList.addAll(departmentResultOKList);
    }

    View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
    ExpandableListView listView = (ExpandableListView) layout.findViewById(R.id.exlistview);
    TextView btnCancel = layout.findViewById(R.id.btn_cancel);
    TextView btnOK = layout.findViewById(R.id.btn_ok);
    btnOK.setOnClickListener(v->{
        departmentResultOKList = new ArrayList<>();
        departmentResultOKList.addAll(departmentResultList);
        if(departmentResultOKList.isEmpty()){
            aq.id(R.id.tv_choose_department).text("");
        }else {
            StringBuilder builder = new StringBuilder();
            for (AreaInfo info : departmentResultOKList) {
                builder.append(info.name);
                builder.append(",");
            }
            aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
        }
        departmentResultList = new ArrayList<>();
        popupdepartment.dismiss();
    });
    btnCancel.setOnClickListener(v->{
        departmentResultList = new ArrayList<>();
        popupdepartment.dismiss();
    });

    // The adapter shares departmentList, so the flag changes made below show up after
    // notifyDataSetChanged.
    MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
    adapter.setData(departmentList);
    listView.setAdapter(adapter);
    adapter.setExpandableListClickListener(new ExpandableListClickListener() {
        @Override
        public void parentCallBack(int position) {
            AreaInfo areaInfo = departmentList.get(position);
            List<AreaInfo> sonEntityList = areaInfo.getChildren();
            if(areaInfo.isChoose ){
                areaInfo.isChoose = false;
                departmentResultList = departmentResultList.stream()
                        .filter(r -> !r.id.equals(areaInfo.id)).collect(Collectors.toList());
                // Unticking a parent also removes its ticked children. For example, a parent with
                // children X and Y both ticked leaves the working list without the parent, X and
                // Y.
                for (AreaInfo sonEntity : sonEntityList) {
                    if(sonEntity.isChoose) {
                        sonEntity.isChoose = false;
                        departmentResultList = departmentResultList.stream()
                                .filter(r -> !r.id.equals(sonEntity.id)).collect(Collectors.toList());
                    }
                }
            }else{
                areaInfo.isChoose = true;
                departmentResultList.add(areaInfo);
                // Ticking a parent adds only the children not already ticked, so no child is added
                // twice.
                for (AreaInfo sonEntity : sonEntityList) {
                    if(!sonEntity.isChoose) {
                        sonEntity.isChoose = true;
                        departmentResultList.add(sonEntity);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void secondCallBack(int position, int secondPosition) {
            AreaInfo areaInfo = departmentList.get(position);  //父
            List<AreaInfo> areaInfoList = areaInfo.getChildren(); //子列表
            AreaInfo sonEntity = areaInfoList.get(secondPosition);  //子
            if(sonEntity.isChoose){  //点击取消
                if(areaInfo.isChoose){  //取消兄弟父
                    areaInfo.isChoose =false;
                    departmentResultList = departmentResultList.stream()
                            .filter(r -> !r.id.equals(areaInfo.id)).collect(Collectors.toList());
                }
                // Removing a child always drops the parent from the working list, because a parent
                // counts as selected only while all its children are.
                sonEntity.isChoose = false;
                departmentResultList = departmentResultList.stream()
                        .filter(r -> !r.id.equals(sonEntity.id)).collect(Collectors.toList());
            }else{
                sonEntity.isChoose = true;
                departmentResultList.add(sonEntity);
                // Counts ticked siblings after adding this child. With three children, the third
                // tick makes the count 3, so the parent is ticked and added as well.
                List<AreaInfo> parentList = areaInfoList.stream().filter(ad -> ad.isChoose).collect(Collectors.toList());
                if(parentList.size() == areaInfoList.size()){
                    areaInfo.isChoose =true;
                    departmentResultList.add(areaInfo);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void thirdCallBack(int position, int secondPosition, int thirdPosition) {

        }
    });
    // Dismissal empties the working list, so cancel or an outside tap discards any pending
    // changes.
    popupdepartment = build32Popup(layout);
    popupdepartment.setOnDismissListener(() -> {
        departmentResultList = new ArrayList<>();
        backgroundAlpha(1f);
    });
}

    /**
     * Builds the single-choice drug-category popup over a two-level list in which only children
     * can be chosen; parent taps do nothing. OK turns the working pick into categoryResultUp and
     * shows its name, and OK with no new tap leaves the earlier choice unchanged.
     */
    private void buildCategoryPopup() {
        // Drops a tap that was cancelled, then re-marks the confirmed child by id so it shows as
        // ticked when the popup reopens.
        categoryResult = null;
        categoryList.forEach(r->r.getChildren().forEach(s->s.isChoose=false));
        if(categoryResultUp != null) {
            categoryList.forEach(areaInfo1 -> {
                areaInfo1.getChildren().stream().filter(r -> categoryResultUp.id.equals(r.id)).forEach(r -> {
                    r.isChoose = true;
                });
            });
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);
        TextView btnOK = layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v->{
            if(categoryResult != null) {
                this.categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
                aq.id(R.id.tv_choose_category).text(this.categoryResultUp.name);
            }
            popupcategory.dismiss();
        });
        btnCancel.setOnClickListener(v->{
            popupcategory.dismiss();
        });
        MyExpandableOneAdapter adapter = new MyExpandableOneAdapter(mContext);
        adapter.setData(categoryList);
        listView.setAdapter(adapter);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {

            }

            @Override
            public void secondCallBack(int position, int secondPosition) {
                // Clears ticked children across all groups, so a single child in the whole tree
                // stays ticked, then marks the tapped one as the working pick.
                categoryResult = categoryList.get(position).getChildren().get(secondPosition);
                categoryList.forEach(r->r.getChildren().stream().filter(s->s.isChoose).forEach(s->s.isChoose=false));
                categoryResult = categoryList.get(position).getChildren().get(secondPosition);
                categoryResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int position, int secondPosition, int thirdPosition) {

            }
        });
        // Unlike the multi-select popups, there is no working list to reset on dismissal; the next
        // build clears categoryResult instead.
        popupcategory = build32Popup(layout);
        popupcategory.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }
    /**
     * Same single-choice flow as buildCategoryPopup, for dosage forms, with its own adapter and
     * label.
     */
    private void buildProductSpecsPopup() {
        // Clearing the working pick means pressing OK without a tap keeps specsResultUp as it was.
        specsResult = null;
        specsList.forEach(r->r.getChildren().forEach(s->s.isChoose=false));
        if(specsResultUp != null) {
            specsList.forEach(productSpecsInfo1 -> {
                // Re-ticks the confirmed dosage form by id across all groups.
                productSpecsInfo1.getChildren().stream().filter(r -> specsResultUp.id.equals(r.id)).forEach(r -> {
                    r.isChoose = true;
                });
            });
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView listView = (ExpandableListView) layout.findViewById(R.id.exlistview);
        TextView btnCancel = layout.findViewById(R.id.btn_cancel);
        TextView btnOK = layout.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v->{
            if(specsResult != null) {
                this.specsResultUp = new KVInfo(specsResult.id, specsResult.name);
                aq.id(R.id.tv_choose_specs).text(this.specsResultUp.name);
            }
            popupspecs.dismiss();
        });
        btnCancel.setOnClickListener(v->{
            popupspecs.dismiss();
        });
        MyExpandableOneSpecsAdapter adapter = new MyExpandableOneSpecsAdapter(mContext);
        adapter.setData(specsList);
        listView.setAdapter(adapter);
        // Opens with the first group expanded, which requires specsList to hold at least one
        // group.
        listView.expandGroup(0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int position) {

            }

            @Override
            public void secondCallBack(int position, int secondPosition) {
                // Unticks every child in every group before ticking the tapped one, keeping the
                // choice single across groups.
                specsList.forEach(r->r.getChildren().stream().filter(s->s.isChoose).forEach(s->s.isChoose=false));
                specsResult = specsList.get(position).getChildren().get(secondPosition);
                specsResult.isChoose = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int position, int secondPosition, int thirdPosition) {

            }
        });
        popupspecs = build32Popup(layout);
        popupspecs.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }
}
