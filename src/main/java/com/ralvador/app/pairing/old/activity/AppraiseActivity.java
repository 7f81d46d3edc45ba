/*
 * A rating form for one order. init reads the order id, asks the server for the label list, and
 * hooks the submit button and three rating bars to the score fields. When the labels arrive,
 * buildData adds a toggle chip for each one, and each tap flips that label's isChoose flag. On
 * submit, onClick checks that all three scores were given before commit posts the scores, the free
 * text and the chosen labels. On success commit returns RESULT_OK and closes the screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AppraiseActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read once from the launching intent in init and sent back as "orderId" in commit.
     */
    private Integer orderId;

    /**
     * Stays null until the label request succeeds. buildData's chips change the isChoose flags of
     * these same objects, and commit later filters on them.
     */
    private List<KVInfo> labelList;

    /**
     * Zero means the bar has not been rated. onClick treats zero in any of the three as missing
     * input and blocks submit.
     */
    private float score1 = 0;
    private float score2 = 0;
    private float score3 = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_appraise);
        setTitleValue("服务评价");

        orderId = (Integer) getIntentFrom("int");

        getData();

        aq.id(R.id.btn_next).clicked(this);

        // 服务
        RatingBar ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
        // 专业
        RatingBar ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
        // 质量
        RatingBar ratingBar3 = (RatingBar)findViewById(R.id.ratingBar3);

        // The listener copies every change into the field, whether or not it came from the user,
        // so the field always matches the bar's current value.
        ratingBar1.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> score1 = rating);

        ratingBar2.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> score2 = rating);

        ratingBar3.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> score3 = rating);

    }

    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if(json != null){
                    // The JSON is turned back into text and parsed as a list of KVInfo through the
                    // Collection TypeToken.
                    BaseJSonResult<List<KVInfo>> jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {},
                            StringUtils.toString(json));
                    // If the parse fails, the method returns with no message, even though the
                    // progress dialog is already gone.
                    if(jsonResult == null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag. Any other
                    // reply shows the server's info text.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        labelList = jsonResult.getData();
                        buildData();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }

                }else{
                    // A null JSON means no usable response came back, so a generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.appraise_label , params , ajaxCallback);
    }

    private void buildData(){
        FlowLayout mFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        // One chip per label, styled unselected (gray text on a light background), with 15dp
        // horizontal and 10dp vertical padding.
        labelList.forEach(it -> {
            RoundTextView tvChoice = new RoundTextView(mContext);
            RoundViewDelegate delegate = tvChoice.getDelegate();
            tvChoice.setGravity(Gravity.CENTER);
            tvChoice.setTextSize(13);
            tvChoice.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray6));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg_f2));
            delegate.setCornerRadius(16);
            int p = DensityUtil.dip2px(mContext,15);
            int p2 = DensityUtil.dip2px(mContext,10);
            tvChoice.setCompoundDrawablePadding(p);
            tvChoice.setPadding(p,p2,p,p2);
            tvChoice.setText(it.name);
            // The lambda captures this label and its chip, so a tap flips only that label's flag
            // and swaps its colors, e.g. gray to white on the main color when chosen.
            tvChoice.setOnClickListener(v -> {
                it.isChoose = !it.isChoose;
                if(it.isChoose) {
                    tvChoice.setTextColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.color_main));
                }else{
                    tvChoice.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray6));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg_f2));
                }
            });
            mFlowLayout.addView(tvChoice);

        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            // Checks run in order service, then ability, then quality, and only the first missing
            // one is reported.
            if (score1 == 0) {
                showMsg("请选择服务态度");
                return;
            } else if (score2 == 0) {
                showMsg("请选择专业能力");
                return;
            } else if (score3 == 0) {
                showMsg("请选择服务质量");
                return;
            }
            commit();
        }

    }

    private void commit(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId" , orderId);
        // The bars map to keys by position: bar 3 to qualityScore, bar 2 to abilityScore, bar 1 to
        // attitudeScore.
        params.put("qualityScore" , score3);
        params.put("abilityScore" , score2);
        params.put("attitudeScore" , score1);
        params.put("content",aq.id(R.id.tv_qy_range).getText().toString());
        // 标签
        if (labelList != null) {
            // Only chosen labels are sent. For example, 5 labels with 2 toggled on send a list of
            // 2, and with none chosen the "appraiseLabel" key is left out.
            List<KVInfo> labels = labelList.stream().filter(it -> it.isChoose).collect(Collectors.toList());
            if(!labels.isEmpty())
                params.put("appraiseLabel", labels);
        }


        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if(json != null){
                    BaseJSonResult<Void> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if(jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        showMsg("评价成功");
                        // RESULT_OK tells the launching screen the appraisal was saved before this
                        // one finishes.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }

                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.submit_appraise , params , ajaxCallback);

    }


}
