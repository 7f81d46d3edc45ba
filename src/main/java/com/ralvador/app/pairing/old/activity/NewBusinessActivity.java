/*
 * Screen for creating a business entity. It hosts a container that BusinessDetailDelegate fills
 * from shop status fetched on every resume. It routes both back and the confirm button through one
 * check that decides whether leaving needs a warning. The fetched ShopStatusInfo is the state
 * shared between the network callback and clickBack, so clickBack behaves differently before and
 * after the first successful response.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.BusinessDetailDelegate;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;

public class NewBusinessActivity extends BaseActivity {

    /**
     * Launches the screen with no extras; everything it shows comes from the network.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NewBusinessActivity.class));
    }

    @BindView(R.id.ll_container)
    LinearLayoutCompat llContainer;
    private BusinessDetailDelegate businessDetailDelegate;
    private ShopStatusInfo shopStatusInfo;

    @Override
    public int getResId() {
        return R.layout.activity_new_business;
    }

    @Override
    protected void initViews() {
        setTitle("新建经营主体");
        // Created here because every fetch result in onResume is handed straight to it.
        businessDetailDelegate = new BusinessDetailDelegate(llContainer);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        // Fetching on each resume instead of in loadData refreshes the statuses whenever the
        // screen comes back to the foreground, so clickBack sees current values.
        super.onResume();
        RetrofitManager.getInstance().create(HttpService.class)
                .getShopInfo()
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ShopStatusInfo>(true, this) {
                    @Override
                    public void onSuccess(Root<ShopStatusInfo> root) {
                        // A later response replaces the earlier one and rebuilds the views from
                        // it.
                        shopStatusInfo = root.getData();
                        businessDetailDelegate.setUpViews(shopStatusInfo);
                    }
                });
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        clickBack();
    }

    /**
     * Not calling super means the system back action never closes the screen directly; it goes
     * through the same check as confirm.
     */
    @Override
    public void onBackPressed() {
        clickBack();
    }

    private void clickBack() {
        // Until the first fetch succeeds, both back and confirm simply close the screen.
        if (shopStatusInfo == null){
            finish();
            return;
        }
        // Leaving without a prompt needs all six checks to pass: qualification and card statuses
        // must differ from 3, and the other four must differ from 0. For example, a response where
        // only invoiceStatus is 0 makes isBack false and shows the prompt.
        boolean isBack = shopStatusInfo.getQualificationStatus() != 3
                && shopStatusInfo.getCardStatus() != 3
                && shopStatusInfo.getInvoiceStatus() != 0
                && shopStatusInfo.getPayeeAccountStatus() != 0
                && shopStatusInfo.getPayerAccountStatus() != 0
                && shopStatusInfo.getSignStatus() != 0;
        if (isBack) {
            finish();
        } else {
            // "Set later" closes the screen; "complete now" only closes the prompt, so the user
            // stays on this screen, whose items lead to the settings still missing.
            DisplayUtil.showCommonDialog(NewBusinessActivity.this, "温馨提示", "经营主体的其他信息尚未设置，为了不影响您后续开展业务，建议您马上完善！", "稍后设置", "马上完善",
                    (CallBack<Dialog>) one -> {
                        finish();
                    },
                    (CallBack<Dialog>) two -> {
                        two.dismiss();
                    });
        }
    }

}
