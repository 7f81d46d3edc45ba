/*
 * Detail page for the user's business entity. Data is requested again on every onResume, so
 * returning from any opened screen refreshes the header, the training status and the rows drawn by
 * BusinessDetailDelegate. The right-hand action asks for confirmation before sending a
 * deregistration request. Row clicks either fetch a URL and open it in WebAllActivity, or start
 * another screen. The delegate is created in initViews and must exist before the first shop-info
 * response reaches setUpViews.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.SystemSettingActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.BusinessDetailDelegate;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.glide.GlideUtils;

/**
 * 经营主体详情
 */
public class BusinessDetailActivity extends BaseActivity {
    /**
     * Takes no extras; all content comes from the shop-info request.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,BusinessDetailActivity.class);
        context.startActivity(intent);
    }
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.iv_saas)
    ImageView ivSaas;
    @BindView(R.id.ll_container)
    LinearLayoutCompat llContainer;
    @BindView(R.id.item_kaipian)
    HorizontalItemView itemKaipian;
    @BindView(R.id.item_shoukuan)
    HorizontalItemView itemShoukuan;
    @BindView(R.id.item_peixun)
    HorizontalItemView itemPeixun;
    @BindView(R.id.item_fukuan)
    HorizontalItemView itemFukuan;
    @BindView(R.id.item_zizi)
    HorizontalItemView itemZizi;
    @BindView(R.id.item_mingpian)
    HorizontalItemView itemMingpian;
    @BindView(R.id.item_sign)
    HorizontalItemView itemSign;
    @BindView(R.id.item_trade_record)
    HorizontalItemView itemTradeRecord;
    @BindView(R.id.item_system_setting)
    HorizontalItemView itemSystemSetting;
    @BindView(R.id.item_record_order)
    HorizontalItemView itemRecordOrder;

    @Override
    protected void initViews() {
        setTitle("经营主体详情");
        setRightText("注销");
        setActionBarBackgroundColor(Color.WHITE);
        // The delegate receives the container and fills in its rows on each setUpViews call.
        businessDetailDelegate = new BusinessDetailDelegate(llContainer);
    }

    BusinessDetailDelegate businessDetailDelegate;
    @Override
    public void clickRightText(View v) {
        DisplayUtil.showCommonDialog(this, "确认注销经营主体吗？", new CallBack<Dialog>() {
            @Override
            public void onCallBack(Dialog dialog) {
                cancel();
            }
        });
    }

    /**
     * On success only a toast is shown. The screen stays open and is not reloaded, so the
     * displayed status does not change.
     */
    private void cancel() {
        RetrofitManager.getInstance().create(HttpService.class)
                .cancelBusiness(2)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("申请已提交，请耐心等待平台处理");
                    }
                });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Fetching here instead of in loadData makes every return to this screen refresh the data.
     * This call does not attach the progress-bar transformer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RetrofitManager.getInstance().create(HttpService.class)
                .getShopInfo()
                .compose((new HttpTransformer<>(this)))
                .subscribe(new HttpObserver<ShopStatusInfo>(true,this) {
                    @Override
                    public void onSuccess(Root<ShopStatusInfo> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    private void setUpViews(ShopStatusInfo data) {
        // The cover image is shown cropped to a circle in the avatar view.
        String coverImage = data.getCoverImage();
        GlideUtils.showImageViewToCircle(this, 0, coverImage, ivAvatar);
        tvTitle.setText(data.getEnterpriseName());
        // An entity type of 2 shows "MAH" in blue with its badge; any other value, for example 1,
        // shows "CBO" in orange.
        boolean isMah = data.getEntityType()==2;
        tvType.setText(isMah?"MAH":"CBO");
        tvType.setTextColor(Color.parseColor(isMah?"#3862E5":"#F4572D"));
        tvType.setBackgroundResource(isMah?R.drawable.shape_mah:R.drawable.shape_cbo);
        businessDetailDelegate.setUpViews(data);


        // Result status 0, 1 and 2 map to in progress, completed and no training. Any other value
        // leaves the training row's status as it was.
        switch (data.getResultStatus()){
            case 0:
                //显示进行中
                itemPeixun.setStatus("进行中",Color.parseColor("#406CF5"));
                break;
            case 1:
                //显示已完成
                itemPeixun.setStatus("已完成",Color.parseColor("#21C16B"));
                break;
            case 2:
                //显示暂无培训 并置灰色
                itemPeixun.setStatus("暂无培训",Color.parseColor("#999999"));
                break;
        }

        // These three rows always show a grey "查看" label, whatever the data.
        itemTradeRecord.setStatus("查看",Color.parseColor("#999999"));
        itemSystemSetting.setStatus("查看",Color.parseColor("#999999"));
        itemRecordOrder.setStatus("查看",Color.parseColor("#999999"));
        // The bookkeeping-order row is shown only when the flag equals 1; any other value hides
        // it.
        itemRecordOrder.setVisibility(data.getIsShowBookkeepingOrder()==1?View.VISIBLE:View.GONE);
    }

    /**
     * tv_confirm is not a bound field here; it is handled only by id.
     */
    @OnClick({R.id.iv_saas,R.id.item_peixun,R.id.tv_confirm,R.id.item_trade_record,R.id.item_system_setting,R.id.item_record_order})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_saas:
                clickSaas();
                break;
            case R.id.item_peixun:
                clickPeixun();
                break;
            case R.id.tv_confirm:
                // platformRole 1 opens the service detail screen; every other role opens the
                // requirement detail screen.
                if(MyApplication.getInstance().getUserInfo().platformRole==1)
                    IntentManager.getInstance().setIntentTo(this, MyShopServiceDetailActivity.class);
                else
                    IntentManager.getInstance().setIntentTo(this, MyShopRequireDetailActivity.class);
                break;
            case R.id.item_trade_record:
                TransactionFlowMainActivity.start(this,0,0);
                break;
            case R.id.item_system_setting:
                SystemSettingActivity.start(this);
                break;
            case R.id.item_record_order:
                ServiceOrderActivity.start(this,true);

                break;
        }
    }

    /**
     * The SaaS address is fetched on each tap rather than cached, and the web screen opens only
     * after a successful response.
     */
    private void clickSaas() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getSaasUrl()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        WebAllActivity.start(BusinessDetailActivity.this,"Saas订阅",root.getData());
                    }
                });
    }

    /**
     * Same flow as clickSaas, opening the returned address under the training title.
     */
    private void clickPeixun() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getPeriodical()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        WebAllActivity.start(BusinessDetailActivity.this,"培训考核",root.getData());
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_business_detail;
    }
}
