/*
 * Shows the record returned by the error detail endpoint on the same layout the product detail
 * screen uses. init reads an Integer id from the intent, and getData posts it to that endpoint.
 * The callback turns the JSON reply into a ProductDetailInfo for initView. Unlike the plain detail
 * screen, the bottom button appears for every loaded record, with no review-status or user check,
 * and opens EditProductErrorActivity for the same id. The fields are then filled by category:
 * value 1 shows the goods-name, ypyj and yplb rows, and any other value shows the gllb row.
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

public class ProductErrorDetailActivity extends BaseActivity {
    private List<VTInfo> productCategoryList = new ArrayList<>();
    private VTInfo productCategory;
    /**
     * Taken from the "int" intent extra; it is both the request parameter and the id handed to the
     * edit screen.
     */
    private Integer productId;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_detail);
        setTitleValue("产品详情");
        productId = (Integer) getIntentFrom("int");
        // Must follow the id read, because the request map copies productId when it is built.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Closed first, so the dialog goes away even if parsing later fails or returns
                // null.
                dismissProgressDialog();
                if (null != jsonObject) {
                    // Parses the reply into a ProductDetailInfo-typed BaseJSonResult; a null
                    // result leaves the screen blank with no message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(jsonObject));
                    if (null == result) return;
                    // Success needs both a SUCCESS result code and a true succeed flag; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ProductDetailInfo data = (ProductDetailInfo) result.getData();
                        initView(data);
                    } else
                        showMsg(result.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        // Unlike the detail screen, the request goes to Api.error_detail while the parsing stays
        // the same.
        HttpHelper.getInstance().httpRequest(aq, Api.error_detail, map, callback);
    }

    private void initView(ProductDetailInfo data) {

        // Shown without any condition; clicking passes productId to EditProductErrorActivity.
        aq.id(R.id.btn_release).visibility(View.VISIBLE).clicked(view-> IntentManager.getInstance().setIntentTo(mContext, EditProductErrorActivity.class,productId));
        Banner banner = (Banner) findViewById(R.id.banner);
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        MyBannerAdapter adapter = new MyBannerAdapter(data.productImageList, mContext);
        banner.setAdapter(adapter);
        productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
        // Takes the first enum entry whose val matches data.productCategory; if nothing matches,
        // get(0) throws, so the enum list must cover every category the server returns.
        productCategory = productCategoryList.stream().filter(vtInfo -> vtInfo.val.equals(data.productCategory)).collect(Collectors.toList()).get(0);
        aq.id(R.id.tv_choose_cplx).text(productCategory.title);
        aq.id(R.id.et_cpmc).text(data.productName);
        // A category value of 1 selects the rows tied to the goods name and medicine category. Any
        // other value hides them and shows the gllb row.
        if (productCategory.val == 1) {
            aq.id(R.id.la_spmc).visibility(View.VISIBLE);
            aq.id(R.id.et_spmc).text(data.goodsName);
            aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
            // Reads index 0, so productType must hold at least one item.
            aq.id(R.id.tv_choose_specs).text(data.productType.get(0).name);
            // Joins the names with commas and drops the trailing one: [A, B, C] gives "A,B,C". An
            // empty list shows "".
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
            // medicineCategory must not be empty when the category value is 1, because its first
            // name is read here.
            aq.id(R.id.tv_choose_category).text(data.medicineCategory.get(0).name);
        } else {
            aq.id(R.id.la_spmc).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
            aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
            aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
            aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
            // Same single-entry rule as the specs text, written to tv_choose_gllb for categories
            // other than 1.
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

        // Registration, manufacturer and specs text are shown for every category.
        aq.id(R.id.et_pzwh).text(data.regNo);
        aq.id(R.id.et_sccj).text(data.manufactor);
        aq.id(R.id.et_cpgg).text(data.productSpecsDesc);
        // Departments use the same comma join; an empty list shows "" so the substring end never
        // becomes negative.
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
