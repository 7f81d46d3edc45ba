/*
 * A read-only view of an appraisal already submitted for an order. init reads the order id from
 * the intent and calls getData, which requests the appraisal detail for that order. On a
 * successful reply it stores the AppraiseInfo and calls buildData, which fills the three rating
 * bars and their score texts, adds a highlighted chip for each label, and shows the written
 * comment.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.Gravity;
import android.widget.RatingBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.AppraiseInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppraiseShowActivity extends BaseActivity {

    private Integer orderId;

    /**
     * Null until the detail request succeeds, and buildData reads it only after it is set.
     */
    private AppraiseInfo appraiseInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_appraise_show);
        setTitleValue("服务评价");

        orderId = (Integer) getIntentFrom("int");

        getData();

    }



    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId" , orderId);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if(json != null){
                    BaseJSonResult<AppraiseInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AppraiseInfo.class,
                            StringUtils.toString(json));
                    if(jsonResult == null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag. Otherwise
                    // the server's info text is shown and nothing is built.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        appraiseInfo = jsonResult.getData();
                        buildData();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }

                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.appraise_detail , params , ajaxCallback);
    }


    private void buildData(){

        // 服务
        RatingBar ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
        // 专业
        RatingBar ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
        // 质量
        RatingBar ratingBar3 = (RatingBar)findViewById(R.id.ratingBar3);

        // The bar gets the score cut to a whole number, while the text next to it shows the full
        // value. A fractional score such as 4.5 shows 4 stars next to "4.5分".
        ratingBar1.setRating(appraiseInfo.attitudeScore.intValue());
        aq.id(R.id.tv_point1).text(appraiseInfo.attitudeScore + "分");
        ratingBar2.setRating(appraiseInfo.abilityScore.intValue());
        aq.id(R.id.tv_point2).text(appraiseInfo.abilityScore + "分");
        ratingBar3.setRating(appraiseInfo.qualityScore.intValue());
        aq.id(R.id.tv_point3).text(appraiseInfo.qualityScore + "分");

        FlowLayout mFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        // Labels are plain strings here. Each chip is drawn in the chosen style (white on the main
        // color) with no click listener, since nothing can be changed.
        appraiseInfo.appraiseLabel.forEach(it -> {
            RoundTextView tvChoice = new RoundTextView(mContext);
            RoundViewDelegate delegate = tvChoice.getDelegate();
            tvChoice.setGravity(Gravity.CENTER);
            tvChoice.setTextSize(13);
            tvChoice.setTextColor(ResUtils.getResColor(mContext, R.color.white));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.color_main));
            delegate.setCornerRadius(16);
            int p = DensityUtil.dip2px(mContext,15);
            int p2 = DensityUtil.dip2px(mContext,10);
            tvChoice.setCompoundDrawablePadding(p);
            tvChoice.setPadding(p,p2,p,p2);
            tvChoice.setText(it);
            mFlowLayout.addView(tvChoice);
        });

        aq.id(R.id.tv_qy_range).text(appraiseInfo.appraiseContent);
    }




}
