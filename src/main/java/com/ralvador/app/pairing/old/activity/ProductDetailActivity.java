/*
 * Loads one product by the id passed in the launching intent and fills a read-only detail screen
 * with it. init sets the layout and reads the id, and getData posts that id to the product detail
 * endpoint. The AjaxCallback parses the reply into a ProductDetailInfo and hands it to initView.
 * initView sets the banner images, looks up the category title in the app-wide enum list, and
 * shows one of two field layouts depending on that category. The progress dialog shown before the
 * request is dismissed first thing in the callback, whatever the reply holds.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyBannerAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductDetailInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
    /**
     * Replaced in initView by the category list held in the application's enum info, and used only
     * to find productCategory.
     */
    private List<VTInfo> productCategoryList = new ArrayList<>();
    private VTInfo productCategory;
    /**
     * Read from the intent extra stored under the "int" key; sent as the productId request
     * parameter and passed on to CorrectionActivity.
     */
    private Integer productId;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_detail);
        setTitleValue("产品详情");
        productId = (Integer) getIntentFrom("int");
        // Runs only after productId is read, because the request map is built from it.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Dismissed before any check, so the dialog closes for a missing, unparsable or
                // failed reply alike.
                dismissProgressDialog();
                // A null JSON object leads to the else branch, which shows the generic msg_http
                // string.
                if (null != jsonObject) {
                    // The JSON is turned into a string and parsed into a BaseJSonResult whose data
                    // is typed as ProductDetailInfo; a null result ends the callback without any
                    // message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(jsonObject));
                    if (null == result) return;
                    // The result code must equal ResultCode.SUCCESS and the succeed flag must be
                    // true; if either fails, the server's info text is shown instead of the
                    // product.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ProductDetailInfo data = (ProductDetailInfo) result.getData();
                        initView(data);
                    } else
                        showMsg(result.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        // Nothing is filled in until the callback reaches initView.
        HttpHelper.getInstance().httpRequest(aq, Api.produact_detail, map, callback);
    }

    private void initView(ProductDetailInfo data) {
        // The correction button appears only when reviewStatus is 1 and user info is present; it
        // opens CorrectionActivity for the same productId.
        if(data.reviewStatus==1&& MyApplication.getInstance().getUserInfo()!=null){
            aq.id(R.id.btn_release).visibility(View.VISIBLE).clicked(view-> IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class,productId));
        }
        Banner banner = (Banner) findViewById(R.id.banner);
        // The banner loops by itself with a circle indicator, and its images come from
        // productImageList through MyBannerAdapter.
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        MyBannerAdapter adapter = new MyBannerAdapter(data.productImageList, mContext);
        banner.setAdapter(adapter);

        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Keeps the first category whose val equals data.productCategory; the enum list must hold
        // such an entry, since get(0) on an empty result throws IndexOutOfBoundsException.
        productCategory = productCategoryList.stream().filter(vtInfo -> vtInfo.val.equals(data.productCategory)).collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);
        aq.id(R.id.et_cpmc).text(data.productName);
        // Category value 1 shows the goods name, the ypyj and yplb rows and the specs text, and
        // hides gllb. Every other value hides those rows and writes the first productType name
        // into tv_choose_gllb instead.
        if (productCategory.val == 1) {
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(data.goodsName);
            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
            // Only the first productType entry is shown, so that list must not be empty.
            aq.id(R.id.tv_choose_specs).text(data.productType.get(0).name);
            // Attribute names are joined with commas and the last comma is cut off: [A, B] builds
            // "A,B," and shows "A,B". An empty list shows "" and so never reaches the length minus
            // one cut.
            if(data.productAttribute.isEmpty()){
                aq.id(R.id.tv_choose_ypsx).text("");
            }else{
                StringBuilder sb=new StringBuilder();
                for (KVInfo kv:data.productAttribute
                     ) {
                    sb.append(kv.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0,sb.length()-1));

            }
            aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
            // Only the first medicine category is shown, so medicineCategory must hold at least
            // one entry whenever the category value is 1.
            aq.id(R.id.tv_choose_category).text(data.medicineCategory.get(0).name);
        } else {
            aq.id(R.id.la_spmc).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
            // Uses the same first-entry rule as the specs text, but writes to the gllb field.
            aq.id(R.id.tv_choose_gllb).text(data.productType.get(0).name);
            if(data.productAttribute.isEmpty()){
                aq.id(R.id.tv_choose_ypsx).text("");
            }else{
                StringBuilder sb=new StringBuilder();
                for (KVInfo kv:data.productAttribute
                     ) {
                    sb.append(kv.name).append(",");
                }
                aq.id(R.id.tv_choose_ypsx).text(sb.subSequence(0,sb.length()-1));

            }
            aq.id(R.id.la_choose_yplb).visibility(View.GONE);
            aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
        }

        // The fields from here on are filled the same way for every category.
        aq.id(R.id.et_pzwh).text(data.regNo);
        aq.id(R.id.et_sccj).text(data.manufactor);
        aq.id(R.id.et_cpgg).text(data.productSpecsDesc);
        // Department names use the same comma join, so [X] shows "X" and [X, Y] shows "X,Y".
        if(data.productDepartment.isEmpty()){
            aq.id(R.id.tv_choose_department).text("");
        }else{
            StringBuilder sb=new StringBuilder();
            for (KVInfo kv:data.productDepartment
            ) {
                sb.append(kv.name).append(",");
            }
            aq.id(R.id.tv_choose_department).text(sb.subSequence(0,sb.length()-1));

        }
        aq.id(R.id.et_service_fwjs).text(data.productDesc);
    }
}
