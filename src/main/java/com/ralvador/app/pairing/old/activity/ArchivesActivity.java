/*
 * A shop's archive page. init reads the shop id, starts the archive request, hooks the two info
 * icons to tip dialogs, and sets up a list adapter for periodic exams. When the reply succeeds,
 * getData stores the ArchivesInfo and buildData fills the statistics, the exam list, the
 * qualification chips and one of two detail blocks. Which block appears depends on taxesType: one
 * shows only the region, the other shows company details. onClick and showTip explain two of the
 * statistics in a small centered dialog.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ArchivesInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ArchivesActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Sent as the "shopId" request parameter.
     */
    private Integer shopId;

    /**
     * Set only on a successful archive response and then read throughout buildData.
     */
    private ArchivesInfo info;

    /**
     * Created in init; buildData later replaces its data with the exam list from the response.
     */
    private BaseQuickAdapter<ArchivesInfo.PeriodicalExam , BaseViewHolder> baseQuickAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_archives);
        setTitleValue("档案");

        shopId = (Integer) getIntentFrom("int");

        getData();

        aq.id(R.id.img1).clicked(this);
        aq.id(R.id.img2).clicked(this);

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the exam title and a status icon chosen from scoreGrade.
        baseQuickAdapter  = new BaseQuickAdapter<ArchivesInfo.PeriodicalExam, BaseViewHolder>(R.layout.layout_periodical_item) {

            @Override
            protected void convert(BaseViewHolder helper, ArchivesInfo.PeriodicalExam item) {

                helper.setText(R.id.tv_title,item.periodicalTitle);
                // Only grades 1 to 4 map to an icon, from icon_cha at 1 up to icon_you at 4. Any
                // other value clears the image in this bind.
                switch (item.scoreGrade){
                    case 1:
                        helper.setImageResource(R.id.iv_status,R.drawable.icon_cha);
                        break;
                    case 2:
                        helper.setImageResource(R.id.iv_status,R.drawable.icon_zhong);
                        break;
                    case 3:
                        helper.setImageResource(R.id.iv_status,R.drawable.icon_liang);
                        break;
                    case 4:
                        helper.setImageResource(R.id.iv_status,R.drawable.icon_you);
                        break;
                    default:
                        helper.setImageDrawable(R.id.iv_status,(Drawable) null);
                        break;
                }

            }
        };
        rvList.setAdapter(baseQuickAdapter);


    }

    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // The id is sent as text, e.g. 42 becomes "42".
        params.put("shopId",shopId + "");
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if(json != null){
                    BaseJSonResult<ArchivesInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ArchivesInfo.class,
                            StringUtils.toString(json));
                    if(jsonResult == null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag. Otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        info = jsonResult.getData();
                        buildData();
                    }else{
                        showMsg(jsonResult.getInfo());
                    }
                }else{
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.shop_archive , params , ajaxCallback);
    }

    private void buildData(){

        // The training section is hidden when the exam list is null or empty and shown otherwise.
        aq.id(R.id.ll_peixun).visibility(info.periodicalExamListVoList == null || info.periodicalExamListVoList.isEmpty() ? View.GONE : View.VISIBLE);
        baseQuickAdapter.setNewInstance(info.periodicalExamListVoList);

        // Numbers are turned into text by concatenation. The praise rate gets a percent sign, so
        // 95 shows as "95%".
        aq.id(R.id.tv1_1).text(info.serviceTimes + "");
        aq.id(R.id.tv1_2).text(info.signupTimes + "");
        aq.id(R.id.tv1_3).text(info.praiseRate + "%");
        aq.id(R.id.tv1_4).text(info.shopScore + "");
        aq.id(R.id.tv1_5).text(info.gmtCreate);

        // The qualification block stays hidden unless StringUtils.isEmpty reports the list as
        // non-empty, and only then are chips added.
        if(!StringUtils.isEmpty(info.serviceQualificationType)){
            aq.id(R.id.la_service).visibility(View.VISIBLE);
            FlowLayout mFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
            info.serviceQualificationType.forEach(it -> {
                RoundTextView tvChoice = new RoundTextView(mContext);
                RoundViewDelegate delegate = tvChoice.getDelegate();
                tvChoice.setGravity(Gravity.CENTER);
                tvChoice.setTextSize(14);
                tvChoice.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                delegate.setCornerRadius(4);
                // The qualification with id 1 gets a help icon on its right and opens the
                // job-training screen on tap. Other qualifications are plain chips.
                if(it.id.intValue() == 1) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_help);
                    Objects.requireNonNull(drawable);
                    // setCompoundDrawables draws only within the drawable's bounds, so the bounds
                    // are set to the icon's own minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvChoice.setCompoundDrawables(null, null, drawable, null);
                    tvChoice.setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class));
                }
                // Chips here use 10dp horizontal and 5dp vertical padding, with 10dp between the
                // text and the help icon.
                int p = DensityUtil.dip2px(mContext,10);
                int p2 = DensityUtil.dip2px(mContext,5);
                tvChoice.setCompoundDrawablePadding(p);
                tvChoice.setPadding(p,p2,p,p2);
                tvChoice.setText(it.name);
                mFlowLayout.addView(tvChoice);
            });

        }

        // A taxesType of 3 shows the region-only block. Any other value shows the company block
        // with name, type, tax type, staff size, founding time, region and business scope.
        if(info.taxesType.intValue() == 3){
            aq.id(R.id.la_people).visibility(View.VISIBLE);
            aq.id(R.id.tv_address).text(info.provinceName + "/" + info.cityName);
        }else {
            aq.id(R.id.la_company).visibility(View.VISIBLE);
            aq.id(R.id.tv2).text(info.enterpriseName);
            aq.id(R.id.tv3_1).text(info.enterpriseTypeName);
            aq.id(R.id.tv3_2).text(info.taxesTypeName);
            aq.id(R.id.tv3_3).text(info.staffSizeName);
            aq.id(R.id.tv3_4).text(info.establishTime);
            aq.id(R.id.tv3_5).text(info.provinceName + "/" + info.cityName);
            aq.id(R.id.tv4).text(info.businessScope);
        }


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.img1){
            // The tips explain two of the statistics: praise rate is reviews of 4 stars or more
            // divided by all reviews, and the combined score is the average of attitude, ability
            // and quality.
            showTip("好评率","4星及4星以上评价数÷总评价数");
        }else if(id == R.id.img2){
            showTip("综合评分","服务态度，专业能力，服务质量的平均分");
        }
    }

    /**
     * Opens a centered custom alert with the given title and text, and its OK button closes it.
     */
    public void showTip(String title , String content){
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        final Dialog tipDialog  = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams p;
        p = tipDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Multiplying before dividing keeps the integer math from rounding 7/10 down to 0. For
        // example, a 1080px window gives a 756px dialog.
        p.width = (DensityUtil.getWindowWidth(this)*7)/10 ;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(p);  //设置生效
        // The window background is cleared to transparent so that only the inflated layout's own
        // background is visible.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_commit);
        tv_title.setText(title);
        tv_content.setText(content);
        btn_ok.setOnClickListener(v -> tipDialog.dismiss());

    }

}
