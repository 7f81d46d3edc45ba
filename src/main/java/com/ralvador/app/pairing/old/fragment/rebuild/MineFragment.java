/*
 * Shows the "mine" screen, a header view above a list whose adapter depends on the user's platform
 * role: role 1 gets the requirement-interest adapter and any other role gets the service-interest
 * adapter. loadData and changeChannel rebuild that adapter and reattach the header. reloadingData
 * fires five independent requests that refresh the unread marker, business list, shop info, user
 * info and shop status. switchMode asks the server for the other role, then updates the stored
 * role and push alias and reloads both paths. Scrolling fades in the header background and flips
 * the toolbar and status bar styling once the scroll passes three header heights.
 */
package com.ralvador.app.pairing.old.fragment.rebuild;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.ModeSwitchEvent;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.old.activity.MessageActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.BusinessEntity;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.dialog.BusinessListDialog;
import com.ralvador.app.pairing.old.event.ServiceEvent;
import com.ralvador.app.pairing.old.fragment.adapter.RequireInterestAdapter;
import com.ralvador.app.pairing.old.fragment.adapter.ServerInterestAdapter;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.BusinessManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ServiceUtils;
import com.ralvador.app.pairing.old.view.FloatView;
import com.ralvador.app.pairing.old.view.MineHeaderView;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.umeng.message.PushAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements BusinessManager.OnBusinessChanged {


    private static final String TAG = "MineFragment";
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.ll_header_bg)
    LinearLayoutCompat llHeaderBg;
    @BindView(R.id.child_status_bar)
    View childStatusBar;
    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.iv_settings)
    ImageView ivSettings;
    @BindView(R.id.tv_change_channel)
    TextView tvChangeChannel;
    @BindView(R.id.iv_new)
    ImageView ivNew;

    /**
     * Running sum of the list's vertical scroll deltas, which drives the header fade.
     * changeChannel resets it to 0 because a new adapter starts at the top.
     */
    private int mScrollY;


    private BaseQuickAdapter baseQuickAdapter;
    /**
     * Remembers whether the dark status bar style is applied, so the status bar mode changes only
     * when the threshold is crossed, not on every scroll event.
     */
    private boolean isDarkModel = false;
    private MineHeaderView mineHeaderView;

    /**
     * Page counter, reset to 1 on refresh and in loadData and incremented on load more.
     */
    private int page = 1;

    /**
     * The arguments Bundle is empty, so the fragment takes no creation parameters.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        //沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The placeholder view is sized to the status bar height so the content below it is
            // not drawn under the status bar.
            childStatusBar.getLayoutParams().height = DisplayUtil.getBarHeight(getContext());
            childStatusBar.requestLayout();
        } else {
            childStatusBar.setVisibility(View.GONE);
        }
        FloatView fvService = getContentView().findViewById(R.id.fv_service);
        fvService.setOnClickViewListener(new FloatView.OnClickViewListener() {
            @Override
            public void onClickViewListener() {
                startServiceChat();
            }
        });
        // The header is created once and reused, and changeChannel attaches this same instance to
        // each new adapter.
        mineHeaderView = new MineHeaderView(getContext());
        mineHeaderView.setFragment(this);
        // After another business is chosen, the push alias is registered again, a ModeSwitchEvent
        // is posted, and both the list and the header data are reloaded.
        mineHeaderView.setOnBusinessChangedListener(new BusinessListDialog.OnBusinessChangedListener() {
            @Override
            public void onBusinessChanged() {
                // Assumes a logged-in user, because getUserInfo() is dereferenced without a null
                // check.
                Integer type = MyApplication.getInstance().getUserInfo().platformRole;
                PushAgent mPushAgent = PushAgent.getInstance(getContext());
                // The alias is role and user code joined by "_", so role 2 with user code 1001
                // gives "2_1001".
                mPushAgent.setAlias(type + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (isSuccess, message) -> {
                    Log.i("umadd", message);
                    if (!isSuccess) {
                        ToastUtils.show(message);
                    }
                });
                EventBus.getDefault().post(new ModeSwitchEvent());
                loadData();
                reloadingData();
            }
        });
        mineHeaderView.setOnSwitchModelListener(new Runnable() {
            @Override
            public void run() {
                switchMode();
            }
        });
        mineHeaderView.setOnClickSaas(new Runnable() {
            @Override
            public void run() {
                clickSaas();
            }
        });
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setDisableLoadMore();
        rvList.setDisableRefresh();
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(false);
            }

            // Re-requesting calls loadData, which rebuilds the whole adapter rather than
            // requesting only one page.
            @Override
            protected void onReRequest() {
                loadData();
            }
        });
        rvList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollY += dy;
                setUpHeader();
            }
        });

        // Registered here and unregistered in onDestroy, and the callback it receives,
        // onDefaultBusinessChanged, does nothing.
        BusinessManager.getInstance().registerOnBusinessChangedListener(this);
    }

    private void setUpHeader() {
        // Example: a header 100 px tall gives maxHeight 300, so 150 px of scroll gives alpha 0.5,
        // and past 300 px alpha exceeds 1 and the dark styling switches on.
        int maxHeight = llHeaderBg.getHeight() * 3;
        float alpha = mScrollY / (maxHeight * 1.0f);
        // Before layout the header height is 0, so a zero scroll gives 0/0 = NaN, which is treated
        // as transparent. A positive scroll over a zero height gives Infinity, which counts as
        // past the threshold.
        if (Float.isNaN(alpha)) alpha = 0;
        // Only the view's alpha is clamped to 1. The style checks below use the unclamped value,
        // so dark styling starts only strictly beyond the threshold.
        llHeaderBg.setAlpha(alpha > 1 ? 1 : alpha);
        ivSettings.setSelected(alpha > 1);
        ivMessage.setSelected(alpha > 1);
        tvChangeChannel.setTextColor(alpha > 1 ? Color.parseColor("#333333") : Color.parseColor("#ffffff"));
        tvChangeChannel.setSelected(alpha > 1);
        tvChangeChannel.setBackgroundResource(alpha > 1 ? R.drawable.shape_radius100_7d7d7d_a10 : R.drawable.shape_radius100_ffffff_a10);
        if (alpha > 1 && !isDarkModel) {
            isDarkModel = true;
            setStatusBarDarkMode();
        } else if (alpha <= 1 && isDarkModel) {
            isDarkModel = false;
            restoreStatusBarMode();
        }

    }

    private void changeChannel() {//1代理商 2供应商
        // The shared header is detached from the old adapter first, because it is added to the new
        // adapter below and a view can have only one parent.
        if (baseQuickAdapter != null) baseQuickAdapter.removeAllHeaderView();
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // Without a user the method stops here, leaving the old adapter in place with no header.
        if (userInfo == null) {
            return;
        }
        // Role 1 selects the requirement list, and any other value selects the service list.
        boolean isProxy = MyApplication.getInstance().getUserInfo().platformRole == 1;
        if (isProxy) {
            baseQuickAdapter = new RequireInterestAdapter(R.layout.item_require_interest);
        } else baseQuickAdapter = new ServerInterestAdapter(R.layout.item_server_interest);
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int i) {
                // isProxy is captured when the adapter is built, so each item cast matches the
                // adapter type chosen above.
                if (isProxy) {
                    RequireInterestInfo requireInterestInfo = (RequireInterestInfo) adapter.getItem(i);
                    IntentManager.getInstance().setIntentTo(getContext(), RequireListDetailActivity.class, requireInterestInfo.requirementId);
                } else {
                    ServerInterestInfo serverInterestInfo = (ServerInterestInfo) adapter.getItem(i);
                    IntentManager.getInstance().setIntentTo(getContext(), ServerDetailActivity.class, serverInterestInfo.serviceId);
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        // The header is added after the new adapter is attached, and then it refreshes its own
        // role-dependent content.
        baseQuickAdapter.addHeaderView(mineHeaderView);
        mineHeaderView.changeChannel();
        tvChangeChannel.setText(isProxy ? "当前为代理模式" : "当前为招商模式");
        // The new list starts at the top, so the scroll sum and header styling are reset to match.
        mScrollY = 0;
        setUpHeader();
    }


    /**
     * Fetches the URL with a progress bar and opens it in a web page titled "Saas订阅".
     */
    private void clickSaas() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getSaasUrl()
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .compose(new HttpTransformer<String>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> httpBaseBean) {
                        WebAllActivity.start(getContext(), "Saas订阅", httpBaseBean.getData());
                    }
                });

    }

    private void requestData(boolean isLoading) {
    }


    /**
     * Does nothing until a user exists. Otherwise it rebuilds the adapter for the current role and
     * restarts paging at page 1.
     */
    @Override
    protected void loadData() {
        if (MyApplication.getInstance().getUserInfo() == null) {
            return;
        }
        changeChannel();
        page = 1;
        requestData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getInstance().getUserInfo() == null) {
            return;
        }
        // An adapter is built only if none exists yet, but the header data is reloaded on every
        // resume.
        if (baseQuickAdapter == null) {
            changeChannel();
        }
        reloadingData();
    }

    /**
     * The five requests run independently, and their responses may arrive in any order, each
     * updating only its own part of the screen.
     */
    private void reloadingData() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getReadStatus()
                .compose(new HttpTransformer<ReadStatusInfo>(this))
                .subscribe(new HttpObserver<ReadStatusInfo>(this) {
                    @Override
                    public void onSuccess(Root<ReadStatusInfo> httpBaseBean) {
                        // A readStatus of 0 shows the "new" marker, and any other value hides it.
                        MineFragment.this.ivNew.setVisibility(httpBaseBean.getData().readStatus.intValue() == 0 ? View.VISIBLE : View.GONE);
                    }
                });

        RetrofitManager.getInstance().create(HttpService.class)
                .getBusinessList()
                .compose(new HttpTransformer<List<BusinessEntity>>(this))
                .subscribe(new HttpObserver<List<BusinessEntity>>(this) {
                    @Override
                    public void onSuccess(Root<List<BusinessEntity>> httpBaseBean) {
                        BusinessManager.getInstance().setBusiness(httpBaseBean.getData());
                    }
                });

        RetrofitManager.getInstance().create(HttpService.class)
                .getBusinessInfo()
                .compose(new HttpTransformer<ShopInfo>(this))
                .subscribe(new HttpObserver<ShopInfo>(this) {
                    @Override
                    public void onSuccess(Root<ShopInfo> httpBaseBean) {
                        // Stored for startServiceChat, which passes null until this response has
                        // arrived.
                        MineFragment.this.shopInfo = httpBaseBean.getData();
                        mineHeaderView.setShopInfo(shopInfo);
                        // The mode switch is shown only for userType 1. INVISIBLE rather than GONE
                        // keeps its space in the layout.
                        boolean isAuthembainfo = MineFragment.this.shopInfo.userType.intValue() == 1;
                        MineFragment.this.tvChangeChannel.setVisibility(isAuthembainfo ? View.VISIBLE : View.INVISIBLE);
                        // The tax type is kept on the application object for use outside this
                        // screen.
                        MyApplication.getInstance().taxesType = shopInfo.getTaxesType();
                    }
                });

        RetrofitManager.getInstance().create(HttpService.class)
                .getUserInfo()
                .compose(new HttpTransformer<UserInfo>(this))
                .subscribe(new HttpObserver<UserInfo>(this) {
                    @Override
                    public void onSuccess(Root<UserInfo> httpBaseBean) {
                        mineHeaderView.setCurrentUserInfo(httpBaseBean.getData());
                    }
                });

        RetrofitManager.getInstance().create(HttpService.class)
                .getShopInfo()
                .compose(new HttpTransformer<ShopStatusInfo>(this))
                .subscribe(new HttpObserver<ShopStatusInfo>(this) {
                    @Override
                    public void onSuccess(Root<ShopStatusInfo> httpBaseBean) {
                        mineHeaderView.setPeixunStatus(httpBaseBean.getData());
                    }
                });
    }

    /**
     * Requests the opposite role from the server and changes local state only after it succeeds.
     */
    public void switchMode() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Example: role 1 requests 2, while role 2 or any other value requests 1.
        int platformRole = userInfo.platformRole == 1 ? 2 : 1;
        RetrofitManager.getInstance().create(HttpService.class)
                .switchMode(platformRole)
                .compose(ProgressTransformer.applyProgressBar(getActivity()))
                .compose(new HttpTransformer<String>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> httpBaseBean) {
                        // Updates the userInfo object read at the start of the call, then the
                        // application's stored role.
                        userInfo.platformRole = platformRole;
                        MyApplication.getInstance().setPlatformRole(platformRole);
                        PushAgent mPushAgent = PushAgent.getInstance(getContext());
                        mPushAgent.setAlias(platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (isSuccess, message) -> {
                            Log.i("umadd", message);
                            if (!isSuccess) {
                                ToastUtils.show(message);
                            }
                        });
                        // loadData rebuilds the list for the new role, reloadingData refreshes the
                        // header, and refreshUserInfo pulls the full user record.
                        loadData();
                        reloadingData();
                        refreshUserInfo();
                    }
                });
    }

    /**
     * Copies the returned fields into the existing stored user object instead of replacing it,
     * then logs in to IM again and posts a ModeSwitchEvent.
     */
    private void refreshUserInfo() {
        RetrofitManager.getInstance().create(HttpService.class).subUserInformation()
                .compose(new HttpTransformer<UserInfo>(this))
                .subscribe(new HttpObserver<UserInfo>(this) {
                    @Override
                    public void onSuccess(Root<UserInfo> root) {
                        UserInfo info = root.getData();
                        MyApplication.getInstance().setPlatformRole(info.platformRole);

                        MyApplication.getInstance().getUserInfo().platformRole = info.platformRole;
                        MyApplication.getInstance().getUserInfo().userType = info.userType;
                        MyApplication.getInstance().getUserInfo().phone = info.phone;
                        MyApplication.getInstance().getUserInfo().headImage = info.headImage;
                        MyApplication.getInstance().getUserInfo().draftStatus = info.draftStatus;
                        MyApplication.getInstance().getUserInfo().subUserType = info.subUserType;
                        MyApplication.getInstance().getUserInfo().userCode = info.userCode;
                        MyApplication.getInstance().getUserInfo().setUserCodeStr(info.getUserCodeStr());


                        IMManger.getInstance().reLogin(getContext());
                        EventBus.getDefault().post(new ModeSwitchEvent());
                        IMManger.getInstance().reLogin(getContext());
                    }
                });
    }

    @OnClick({R.id.iv_message, R.id.iv_settings, R.id.tv_change_channel})
    @Override
    public void onClick(View view) {
        // Clicks are ignored while no user is loaded.
        if (MyApplication.getInstance().getUserInfo() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_message:
                IntentManager.getInstance().setIntentTo(getContext(), MessageActivity.class);
                break;
            case R.id.iv_settings:
                IntentManager.getInstance().setIntentTo(getContext(), SettingActivity.class);
                break;
            case R.id.tv_change_channel:
                switchMode();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the chat can be opened directly from this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serviceEvent(ServiceEvent event) {
        startServiceChat();
    }

    /**
     * Required by BusinessManager.OnBusinessChanged but empty. Business changes made from the
     * header are handled by the listener set in initViews.
     */
    @Override
    public void onDefaultBusinessChanged(BusinessEntity business) {

    }


    private ShopInfo shopInfo;

    /**
     * Uses the most recently loaded shopInfo, which is null before the business info request
     * succeeds.
     */
    private void startServiceChat() {
        ServiceUtils.startServiceChat(getContext(), shopInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews so the manager does not keep notifying a destroyed
        // fragment.
        BusinessManager.getInstance().unRegisterOnBusinessChangedListener(this);
    }
}
