/*
 * Fills a header view with shop counts, role-dependent items and status labels, and routes taps on
 * it to other screens. Callers push data in through setShopInfo, setPeixunStatus and
 * changeChannel, while BusinessManager pushes the default business through
 * onDefaultBusinessChanged. Each of these updates bound views from a model object or from the user
 * held in MyApplication. The onClick method dispatches taps on the listed views by id, either
 * straight to a screen or, for the entity-related views, through a runnable that needs
 * currentUserInfo and fetches it over HTTP when it is missing. mShopInfo, currentUserInfo and
 * MyApplication's flexWorkStatus are shared between the setters and the click handlers, so what a
 * tap does depends on which setters ran before it.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.SubUserListActivity;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.BusinessDetailActivity;
import com.ralvador.app.pairing.old.activity.CollectRequireActivity;
import com.ralvador.app.pairing.old.activity.CollectServiceActivity;
import com.ralvador.app.pairing.old.activity.ContractSignActivity;
import com.ralvador.app.pairing.old.activity.DownLoadActivity;
import com.ralvador.app.pairing.old.activity.EditorQualificationActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderListActivity;
import com.ralvador.app.pairing.old.activity.FollowRequireActivity;
import com.ralvador.app.pairing.old.activity.FollowServiceActivity;
import com.ralvador.app.pairing.old.activity.PlatformServiceActivity;
import com.ralvador.app.pairing.old.activity.ProxyActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;
import com.ralvador.app.pairing.old.activity.ServerListActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.ServicePersonalChannelActivity;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.SubmitVerifiedActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.BusinessEntity;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.dialog.BusinessListDialog;
import com.ralvador.app.pairing.old.fragment.rebuild.MineFragment;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.BusinessManager;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.SpanUtils;
import com.garleria.base.utils.glide.GlideUtils;

/**
 * Implements OnBusinessChanged so BusinessManager can call onDefaultBusinessChanged; it registers
 * in initViews and onAttachedToWindow and unregisters in onDetachedFromWindow.
 */
public class MineHeaderView extends RelativeLayout implements BusinessManager.OnBusinessChanged {
    /**
     * These fields are filled by ButterKnife.bind in initViews, after the layout is inflated into
     * this view; until then every bound field is null.
     */
    @BindView(R.id.iv_model_change)
    ImageView ivModelChange;
    @BindView(R.id.tv_saas)
    TextView tvSaas;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_mine_msg)
    TextView tvMineMsg;

    @BindView(R.id.la_mine_sub)
    LinearLayout laMineSub;
    @BindView(R.id.tv_mine_sub)
    TextView tvMineSub;

    @BindView(R.id.tv_mine_follow)
    TextView tvMineFollow;

    @BindView(R.id.la_mine_follow)
    LinearLayout laMineFollow;

    @BindView(R.id.tv_mine_collection)
    TextView tvMineCollection;

    @BindView(R.id.la_mine_collection)
    LinearLayout laMineCollection;

    @BindView(R.id.tv_1)
    TextView tv1;

    @BindView(R.id.tv_recommend)
    TextView tvRecommend;

    @BindView(R.id.tv_mine_type)
    TextView tvMineType;

    @BindView(R.id.miv_my_service)
    MineItemView mivMyService;
    @BindView(R.id.miv_my_ruzhu)
    MineItemView mivMyRuzhu;
    @BindView(R.id.miv_my_zhaoshang)
    MineItemView mivMyZhaoshang;
    @BindView(R.id.miv_my_zhuti)
    MineItemView mivMyZhuti;
    @BindView(R.id.miv_my_peixun)
    MineItemView mivMyPeixun;
    @BindView(R.id.cl_header_container)
    View clHeaderContainer;
    @BindView(R.id.item_daifu)
    MineTabItemView itemDaifu;
    @BindView(R.id.item_funeng)
    MineTabItemView itemFuneng;
    @BindView(R.id.item_chuohe)
    MineTabItemView itemChuohe;
    @BindView(R.id.item_service_order)
    MineTabItemView itemServiceOrder;
    @BindView(R.id.mti_signed)
    MineTabItemView mtiSigned;
    @BindView(R.id.mti_confirmed)
    MineTabItemView mtiConfirmed;
    @BindView(R.id.mti_check_all)
    MineTabItemView mtiCheckAll;
    @BindView(R.id.mti_all_agreement)
    MineTabItemView mtiAllAgreement;

    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.ll_tips)
    LinearLayoutCompat llTips;
    private ShopInfo mShopInfo;
    /**
     * Last value delivered by onDefaultBusinessChanged; null until the manager reports one, or
     * whenever it reports null.
     */
    BusinessEntity mDefaultBusiness;
    /**
     * Run by the iv_model_change tap; while unset, that tap does nothing.
     */
    private Runnable onSwitchModelListener;
    /**
     * Supplies the context and the HTTP transformer and observer owner; clickPeixun calls
     * mineFragment.getContext(), so setFragment must run before the peixun item is tapped.
     */
    private MineFragment mineFragment;
    /**
     * Shared by the tv_saas and la_mine_msg taps, which both run it when set.
     */
    private Runnable onClickSaas;
    /**
     * Handed to each BusinessListDialog that the tv_company tap opens, so a dialog opened later
     * picks up the latest value set here.
     */
    private BusinessListDialog.OnBusinessChangedListener onBusinessChangedListener;
    /**
     * Cache for the entity branches of onClick, filled by setCurrentUserInfo or by
     * getCurrentUserInfo on first need; once filled, taps run their runnable at once without a
     * request.
     */
    private UserInfo currentUserInfo;

    /**
     * Each constructor funnels into the three-argument one, so inflation, binding and registration
     * happen in one place however the view is created.
     */
    public MineHeaderView(Context context) {
        this(context, null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    public void initViews() {
        // Inflating into this view must come before ButterKnife.bind, which looks the annotated
        // ids up among the inflated children.
        inflate(getContext(), R.layout.layout_mine_header, this);
        ButterKnife.bind(this);
        // Registering here means changes reach the view even before it is first attached;
        // onAttachedToWindow registers again on each attach.
        BusinessManager.getInstance().registerOnBusinessChangedListener(this);
    }

    /**
     * The manager outlives the screen, so the header leaves it while off the window and joins it
     * again when re-attached (e.g. when a new adapter takes the header).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusinessManager.getInstance().registerOnBusinessChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusinessManager.getInstance().unRegisterOnBusinessChangedListener(this);
    }

    public void setOnSwitchModelListener(Runnable onSwitchModelListener) {
        this.onSwitchModelListener = onSwitchModelListener;
    }

    /**
     * Pre-filling the user here lets the avatar, zhuti and company taps skip the user fetch.
     */
    public void setCurrentUserInfo(UserInfo currentUserInfo) {
        this.currentUserInfo = currentUserInfo;
    }

    public void setOnClickSaas(Runnable onClickSaas) {
        this.onClickSaas = onClickSaas;
    }

    public void setOnBusinessChangedListener(BusinessListDialog.OnBusinessChangedListener onBusinessChangedListener) {
        this.onBusinessChangedListener = onBusinessChangedListener;
    }

    public void changeChannel() {
        // The header background and mode icon follow the globally stored user's platformRole: 1
        // picks the daili resources, any other value the zhaoshang ones.
        boolean isModelDaili = MyApplication.getInstance().getUserInfo().platformRole == 1;
        clHeaderContainer.setBackgroundResource(isModelDaili ? R.drawable.bg_mine_header_daili : R.drawable.bg_mine_header_zhaoshang);
        ivModelChange.setImageResource(isModelDaili ? R.drawable.icon_model_daili : R.drawable.icon_model_zhaoshang);
        // INVISIBLE rather than GONE keeps the icon's layout space when AOSUtils.isMAH() holds, so
        // the surrounding header does not shift.
        ivModelChange.setVisibility(AOSUtils.isMAH() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDefaultBusinessChanged(BusinessEntity rs) {
        mDefaultBusiness = rs;
        // A null business or any review status other than 1 shows the unverified label; for
        // example status 0 gives "未认证" and status 1 gives "已认证".
        mivMyZhuti.setDesc(rs != null && rs.getReviewStatus() == 1 ? "已认证" : "未认证");
    }

    public void setTextViewDrawable(boolean isHas) {
        // Passing true puts the small down arrow at the end of tvCompany; passing false gives null
        // for all four slots, which clears any compound drawable.
        Drawable drawable = null;
        if (isHas) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_arrow_down_small);
        }
        tvCompany.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Stores the shop for onClick, whose avatar, zhuti and company branches read mShopInfo; taps
     * on those views before this call do nothing. It also copies flexWorkStatus into
     * MyApplication, which the ruzhu click reads, so that click follows the last shop passed here.
     */
    public void setShopInfo(ShopInfo shopInfo) {
        this.mShopInfo = shopInfo;
        MyApplication.getInstance().flexWorkStatus = shopInfo.flexWorkStatus;
        tvRecommend.setText(shopInfo.getFilingsNo());
        // The user is read from MyApplication on each call, so the sub-user and role checks below
        // follow the global user, not currentUserInfo.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // Counts are turned into text with + "" because setText with a bare int would be taken as
        // a string resource id.
        tvMineFollow.setText(shopInfo.focusOnStoreNum + "");
        tvMineCollection.setText(shopInfo.collectionServiceNum + "");
        tvMineMsg.setText(shopInfo.getSubscriptionQuantity() + "");
        // The new-message dot shows only for a positive count; zero or a negative count hides it
        // with GONE.
        findViewById(R.id.point_msg_new1).setVisibility(shopInfo.receiveLeaveMessageNum > 0 ? View.VISIBLE : View.GONE);
        // The sub-user row is hidden only for subUserType 2; any other type shows it.
        laMineSub.setVisibility(userInfo.subUserType == 2 ? View.GONE : View.VISIBLE);
        tvMineSub.setText(shopInfo.subUserNum + "");
        boolean isModelDaili = userInfo.platformRole == 1;
        itemServiceOrder.setCount(shopInfo.getOrderNum());
        itemFuneng.setCount(shopInfo.getEmpowerOrderNum());
        itemChuohe.setCount(shopInfo.getServiceOrderNum());
        itemDaifu.setCount(shopInfo.getTaxOrderNum());
        // 协议
        mtiConfirmed.setCount(shopInfo.getConfirmedAgreementNum());
        // The check-all and all-agreement tabs are reset to 0 on each call instead of taking a
        // count from the shop.
        mtiCheckAll.setCount(0);
        mtiSigned.setCount(shopInfo.getConfirmedContractNum());
        mtiAllAgreement.setCount(0);

        // These visibilities are set before the flexWorkStatus switch so that case 9 can still
        // hide ruzhu afterwards, even when platformRole 1 made it visible.
        mivMyService.setVisibility(isModelDaili ? VISIBLE : GONE);
        mivMyRuzhu.setVisibility(isModelDaili ? VISIBLE : GONE);
        mivMyZhaoshang.setVisibility(isModelDaili ? GONE : VISIBLE);
        // Both items read the same serviceNum and differ only in label and colour; for example
        // serviceNum 3 renders the label, a space, then 3.
        mivMyService.setDesc(getDesc("能力设置", shopInfo.serviceNum, Color.parseColor("#FC6F43")));
        mivMyZhaoshang.setDesc(getDesc("已发布", shopInfo.serviceNum, Color.parseColor("#7D66F7")));
        // Status 1 gets the gray colour, while 0 and 2 get the red one; values other than 0, 1, 2
        // and 9 change nothing, so the ruzhu label keeps whatever an earlier call set.
        switch (shopInfo.flexWorkStatus) {
            case 1:
                mivMyRuzhu.setDesc("已签约");
                mivMyRuzhu.setDescColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
                break;
            case 0:
                mivMyRuzhu.setDesc("未签约");
                mivMyRuzhu.setDescColor(ContextCompat.getColor(getContext(), R.color.gallery_red_fc));
                break;
            case 2:
                mivMyRuzhu.setDesc("未完成");
                mivMyRuzhu.setDescColor(ContextCompat.getColor(getContext(), R.color.gallery_red_fc));
                break;
            case 9:
                mivMyRuzhu.setVisibility(GONE);
                break;
        }

        boolean isSetZhuti = shopInfo.getIsSetEntity() == 1;
        // The arrow shows only when the user is subUserType 1 and the entity is set, the same pair
        // of conditions under which a tv_company tap opens the business list dialog.
        setTextViewDrawable(userInfo.subUserType == 1 && shopInfo.getIsSetEntity() == 1);
        // Without an entity, the company line shows the prompt text instead of a name, and the
        // tips block at the end is hidden.
        tvCompany.setText(!isSetZhuti ? "设置经营主体" : shopInfo.getEnterpriseName());
        boolean isCBO = shopInfo.userType == 1;
        // userType 1 gives "CBO"; any other value, including 0, gives "MAH".
        tvMineType.setText(isCBO ? "CBO" : "MAH");
        GlideUtils.showImageViewToCircle(getContext(), R.drawable.icon_default_avatar2, shopInfo.getCoverImage(), ivAvatar);
        llTips.setVisibility(isSetZhuti ? VISIBLE : GONE);
    }

    public void setPeixunStatus(ShopStatusInfo shopStatusInfo) {
        // Only result statuses 0, 1 and 2 are mapped; any other value leaves the previous label
        // and colour in place.
        switch (shopStatusInfo.getResultStatus()) {
            case 0:
                mivMyPeixun.setDesc("进行中");
                mivMyPeixun.setDescColor(Color.parseColor("#406CF5"));
                break;
            case 1:
                mivMyPeixun.setDesc("已完成");
                mivMyPeixun.setDescColor(Color.parseColor("#21C16B"));
                break;
            case 2:
                mivMyPeixun.setDesc("暂无培训");
                mivMyPeixun.setDescColor(Color.parseColor("#999999"));
                break;
        }
    }

    @OnClick({R.id.tv_saas, R.id.iv_avatar, R.id.la_mine_msg, R.id.iv_model_change,
            R.id.la_mine_follow, R.id.la_mine_collection, R.id.tv_download, R.id.la_mine_sub,
            R.id.item_funeng, R.id.item_daifu, R.id.item_chuohe, R.id.item_service_order,
            R.id.miv_my_setting, R.id.miv_my_service, R.id.miv_my_ruzhu,
            R.id.miv_my_zhaoshang, R.id.miv_my_zhuti, R.id.cl_service, R.id.tv_company,
            R.id.mti_confirmed, R.id.mti_all_agreement, R.id.mti_check_all, R.id.mti_signed,
            R.id.miv_my_peixun})
    public void onClick(View v) {
        // Read once per tap and captured by the tv_company runnable, so that runnable checks the
        // global user as it was at tap time, even when it runs later after a fetch.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        switch (v.getId()) {
            case R.id.miv_my_service:
                IntentManager.getInstance().setIntentTo(getContext(), ServerListActivity.class);
                break;
            case R.id.miv_my_ruzhu:
                // Reads the copy made in setShopInfo; if the last shop passed there had any status
                // other than 1, the tap opens the contract screen.
                if (MyApplication.getInstance().flexWorkStatus == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), ServicePersonalChannelActivity.class);
                } else {
                    IntentManager.getInstance().setIntentTo(getContext(), ContractSignActivity.class);
                }
                break;
            case R.id.miv_my_zhaoshang:
                IntentManager.getInstance().setIntentTo(getContext(), RequireListActivity.class);
                break;

            // Avatar and zhuti share one path: an entity that is already set opens its detail,
            // otherwise creating one is gated on the real-name status in currentUserInfo.
            case R.id.iv_avatar:
            case R.id.miv_my_zhuti:
                // Until the shop has loaded there is nothing to open yet.
                if (mShopInfo == null) {
                    return;
                }
                if (mShopInfo.getIsSetEntity() == 1) {
                    BusinessDetailActivity.start(getContext());
                    return;
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 goes straight to the qualification editor; any other value
                        // shows a dialog whose confirm button opens verification with the phone
                        // and current status, then dismisses the dialog.
                        if (currentUserInfo.isRealNameStatus == 1) {
                            EditorQualificationActivity.start(getContext());
                        } else {
                            DisplayUtil.showCommonDialog((Activity) getContext(), "温馨提示",
                                    "您尚未完成实名认证，认证通过后才能创建经营主体。", "取消", "去认证", new CallBack<Dialog>() {
                                        @Override
                                        public void onCallBack(Dialog dialog) {
                                            SubmitVerifiedActivity.start(getContext(), currentUserInfo.phone, currentUserInfo.isRealNameStatus);
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                };
                // The runnable needs currentUserInfo, so when it is missing it is fetched first
                // and the runnable runs from the success callback.
                if (currentUserInfo != null) {
                    runnable.run();
                } else {
                    getCurrentUserInfo(runnable);
                }
                break;
            case R.id.miv_my_peixun:
                clickPeixun();
                break;
            case R.id.tv_company:
                if (mShopInfo == null) {
                    return;
                }
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // Only subUserType 1 gets an action; for other types the runnable still
                        // runs, possibly after a fetch, but does nothing.
                        if (userInfo.subUserType == 1) {
                            if (mShopInfo.getIsSetEntity() == 1) {
                                // The dialog receives the listener stored by
                                // setOnBusinessChangedListener; if none was stored, null is handed
                                // on.
                                BusinessListDialog dialog = new BusinessListDialog((Activity) getContext(), currentUserInfo);
                                dialog.setOnBusinessChangedListener(onBusinessChangedListener);
                                dialog.show();
                            } else {
                                if (currentUserInfo.isRealNameStatus == 1) {
                                    EditorQualificationActivity.start(getContext());
                                } else {
                                    DisplayUtil.showCommonDialog((Activity) getContext(), "温馨提示",
                                            "您尚未完成实名认证，认证通过后才能创建经营主体。", "取消", "去认证", new CallBack<Dialog>() {
                                                @Override
                                                public void onCallBack(Dialog dialog) {
                                                    SubmitVerifiedActivity.start(getContext(), currentUserInfo.phone, currentUserInfo.isRealNameStatus);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            }
                        }
                    }
                };
                if (currentUserInfo != null) {
                    runnable1.run();
                } else {
                    getCurrentUserInfo(runnable1);
                }
                break;
            case R.id.miv_my_setting:
                IntentManager.getInstance().setIntentTo(getContext(), SettingActivity.class);
                break;
            case R.id.iv_model_change:
                if (onSwitchModelListener != null) {
                    onSwitchModelListener.run();
                }
                break;
            case R.id.la_mine_msg:
                if (onClickSaas != null) {
                    onClickSaas.run();
                }
                break;
            case R.id.tv_download:
                IntentManager.getInstance().setIntentTo(getContext(), DownLoadActivity.class, 2);
                break;
            case R.id.la_mine_sub:
                SubUserListActivity.start(getContext());
                break;
            case R.id.la_mine_follow:
                // Follow and collection choose their target by platformRole: 1 opens the require
                // lists, any other value opens the service lists.
                if (userInfo.platformRole == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), FollowRequireActivity.class);
                } else {
                    IntentManager.getInstance().setIntentTo(getContext(), FollowServiceActivity.class);
                }
                break;
            case R.id.la_mine_collection:
                if (userInfo.platformRole == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), CollectRequireActivity.class);
                } else {
                    IntentManager.getInstance().setIntentTo(getContext(), CollectServiceActivity.class);
                }
                break;
            case R.id.tv_saas:
                if (onClickSaas != null) {
                    onClickSaas.run();
                }
                break;
            case R.id.item_funeng:
                EnableServiceOrderListActivity.start(getContext(), 0);
                break;
            case R.id.item_daifu:
                ProxyActivity.start(getContext(), 0);
                break;
            case R.id.item_chuohe:
                PlatformServiceActivity.start(getContext(), 0);
                break;
            case R.id.item_service_order:
                ServiceOrderActivity.start(getContext(), 0);
                break;
            case R.id.cl_service:
                IntentManager.getInstance().setIntentTo(getContext(), EnableServiceActivity.class);
                break;
            // Signed and all-agreement open the same list with tag 0; signed also puts status 1 in
            // the bundle, while all-agreement leaves status out.
            case R.id.mti_signed: {
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                bundle.putInt("status", 1);
                IntentManager.getInstance().setIntentTo(getContext(), AgreementListActivity.class, bundle);
                break;
            }
            case R.id.mti_confirmed:
                // Confirmed and check-all open the same admit list, passing 1 and 0 respectively.
                IntentManager.getInstance().setIntentTo(getContext(), AdmitListActivity.class, 1);
                break;
            case R.id.mti_check_all:
                IntentManager.getInstance().setIntentTo(getContext(), AdmitListActivity.class, 0);
                break;
            case R.id.mti_all_agreement: {
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                IntentManager.getInstance().setIntentTo(getContext(), AgreementListActivity.class, bundle);
                break;
            }
        }
    }

    private void getCurrentUserInfo(Runnable runnable) {
        // Shows a progress bar, stores the fetched user in currentUserInfo and only then runs the
        // runnable, so the runnable is invoked from onSuccess alone; later taps find the cache
        // filled and skip the request.
        RetrofitManager.getInstance().create(HttpService.class)
                .getUserInfo()
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .compose(new HttpTransformer<UserInfo>(mineFragment))
                .subscribe(new HttpObserver<UserInfo>(mineFragment) {
                    @Override
                    public void onSuccess(Root<UserInfo> rs) {
                        currentUserInfo = rs.getData();
                        runnable.run();
                    }
                });
    }

    private CharSequence getDesc(String desc, int count, int color) {
        // Builds desc, a space, then count; for example desc "能力设置" with count 4 gives "能力设置 4".
        // The colour and the click span are attached after the count is appended, and the span's
        // updateDrawState paints with the link colour and drops the underline, while its onClick
        // does nothing.
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(desc + " ")
                .append(String.valueOf(count))
                .setForegroundColor(color)
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                });
        return spanUtils.create();
    }

    private void clickPeixun() {
        // Fetches a string from getPeriodical and opens WebAllActivity with it under the "培训考核"
        // title; mineFragment supplies the context for the progress bar and the web screen, so it
        // must be non-null here.
        RetrofitManager.getInstance().create(HttpService.class)
                .getPeriodical()
                .compose(ProgressTransformer.applyProgressBar(mineFragment.getContext()))
                .compose(new HttpTransformer<String>(mineFragment))
                .subscribe(new HttpObserver<String>(mineFragment) {
                    @Override
                    public void onSuccess(Root<String> rs) {
                        WebAllActivity.start(mineFragment.getContext(), "培训考核", rs.getData());
                    }
                });
    }

    /**
     * Must be called before clickPeixun or getCurrentUserInfo run, since both hand this fragment
     * to the HTTP transformer and observer.
     */
    public void setFragment(MineFragment mineFragment) {
        this.mineFragment = mineFragment;
    }
}
