/*
 * Builds a header panel for a main screen. setUpViews stores the host activity, and initViews then
 * inflates the layout, binds the views, sets up a horizontal card list and loads counts from one
 * of two endpoints chosen by AOSUtils.isDaiLi(). The same flag decides which container and titles
 * refreshViews shows, and which screen each tile opens in onClick. A one-second RxJava interval
 * scrolls the card list one item at a time; it starts after setup and on attach, and is disposed
 * on detach. setNotices fills a marquee of notice titles, and tapping a title opens a dialog.
 */
package com.ralvador.app.pairing.old.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.PlatformNoticeEntity;
import com.ralvador.app.pairing.newest.widget.MainProductView;
import com.ralvador.app.pairing.newest.widget.dialog.PlatformAnnouncementDialog;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.BusinessDetailActivity;
import com.ralvador.app.pairing.old.activity.RecommendActivity;
import com.ralvador.app.pairing.old.activity.RecommendRequireActivity;
import com.ralvador.app.pairing.old.activity.ReleaseRequireActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.DemanderIndexInfo;
import com.ralvador.app.pairing.old.bean.EnterpriseInfo;
import com.ralvador.app.pairing.old.bean.ProviderIndexInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.glide.GlideUtils;
import com.sunfusheng.marqueeview.MarqueeView;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainHeaderView extends RelativeLayout {

    /**
     * Host activity set by setUpViews. It is the context for the list layout manager, image
     * loading, HTTP observers, dialogs and most navigation, so it must be set before initViews
     * runs.
     */
    private BaseActivity activity;

    public MainHeaderView(Context context) {
        this(context, null);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this once before any other method. The bound fields, the adapter and activity are null
     * until then. A second call would inflate the layout again.
     */
    public void setUpViews(BaseActivity activity) {
        // Assigned before initViews because that method, and the refreshViews and loadData calls
        // it makes, read the activity.
        this.activity = activity;
        initViews();
    }

    @BindView(R.id.mpv_main)
    MainProductView mpvMain;

    @BindView(R.id.cl_zhaoshang)
    LinearLayout clZhaoshang;

    @BindView(R.id.cl_daili)
    ConstraintLayout clDaili;

    @BindView(R.id.tv_fuwushang)
    TextView tvFuwushang;

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Card list adapter. It stays null until initViews, which is how onAttachedToWindow tells
     * whether setup has happened.
     */
    private BaseQuickAdapter<EnterpriseInfo, BaseViewHolder> baseQuickAdapter;

    @BindView(R.id.tv_zhunru)
    TextView tvZhunru;

    @BindView(R.id.tv_daiqianyue)
    TextView tvDaiqianyue;

    @BindView(R.id.tv_yanshou)
    TextView tvYanshou;

    @BindView(R.id.tv_yanshou_title)
    TextView tvYanshouTitle;

    @BindView(R.id.tv_daipingjia)
    TextView tvDaipingjia;

    @BindView(R.id.tv_daipingjia_title)
    TextView tvDaipingjiaTitle;


    @SuppressLint("NewApi")
    public void initViews() {
        // Inflation must come before binding, since the bind step looks up each annotated id among
        // the children just added to this view.
        View.inflate(getContext(), R.layout.layout_main_header, this);

        ButterKnife.bind(this);

        // The activity, not getContext(), is the layout manager's context here, so activity must
        // be non-null at this point.
        rvList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        baseQuickAdapter = new BaseQuickAdapter<EnterpriseInfo, BaseViewHolder>(R.layout.layout_provider_item) {
            @Override
            protected void convert(@NotNull BaseViewHolder baseViewHolder, EnterpriseInfo enterpriseInfo) {
                // Each card shows only its coverImage, loaded rounded into iv_img with 14 as the
                // rounding value; no other field of the item is drawn.
                GlideUtils.showImageViewToRound(activity, 0, enterpriseInfo.coverImage, baseViewHolder.getView(R.id.iv_img), 14);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View v, int i) {
                // Reads the tapped item's url from the adapter's current list and hands it to
                // IntentManager to open; position i indexes the list last set by loadData.
                IntentManager.getInstance().buildInIntent(getContext(), baseQuickAdapter.getItem(i).url);
            }
        });
        rvList.setAdapter(baseQuickAdapter);

        // Applies the mode-dependent visibility and titles and starts the first network load.
        refreshViews();


        // Starts the timer even before attach; the later onAttachedToWindow call then finds a live
        // disposable and does nothing.
        startAutoScroll();
    }

    /**
     * Handle of the running auto-scroll timer. It is null before the first start, disposed on
     * detach, and replaced by the next start.
     */
    private Disposable autoScrollDisposable;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts scrolling after a detach and reattach. It is skipped before initViews because
        // each tick reads baseQuickAdapter and rvList.
        if (baseQuickAdapter != null) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so no ticks reach a detached RecyclerView. count is kept, so scrolling
        // resumes at the same position.
        if (autoScrollDisposable != null) autoScrollDisposable.dispose();
    }

    private void startAutoScroll() {
        // Guard so that calls from both initViews and onAttachedToWindow never leave two timers
        // running.
        if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) return;
        // 每秒自动滚动到下一项，到末尾后从头开始
        autoScrollDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> {
                    // An empty list skips the tick without changing count.
                    if (0 == baseQuickAdapter.getItemCount()) return;
                    // Wraps after the last item. With 3 items the targets run 0, 1, 2; then count
                    // reaches 3 and is reset, so the next target is 0. This also catches a shorter
                    // list replacing a longer one.
                    if (count >= baseQuickAdapter.getItemCount()) {
                        count = 0;
                    }
                    smoothTo();
                    // Incremented after scrolling, so count always holds the next position to
                    // scroll to.
                    count++;
                });
    }


    /**
     * Index the next auto-scroll tick will target. The timer observes on the main thread, so count
     * is only read and written there.
     */
    int count = 0;

    /**
     * Smooth-scrolls rvList to position count, using a scroller whose speed depends on screen
     * density.
     */
    public void smoothTo() {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(rvList.getContext()) {
            // 每滑过1英寸所用的时间(ms)
            private static final float MILLISECONDS_PER_INCH = 100f;

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Converts the per-inch time into per-pixel time. At 480 dpi this is 100/480,
                // about 0.21 ms per pixel, so the same physical distance takes the same time on
                // any density.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            // 滚动时间最长1000ms
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Long jumps, such as the wrap from the last item back to 0, would otherwise take
                // time proportional to distance. The cap keeps every scroll no longer than the
                // one-second tick interval.
                return Math.min(super.calculateTimeForScrolling(dx), 1000);
            }
        };
        smoothScroller.setTargetPosition(count);
        // The layout manager set in initViews performs the scroll, so this must not run before
        // initViews.
        rvList.getLayoutManager().startSmoothScroll(smoothScroller);
    }


    /**
     * Re-reads the mode flag on each call, so calling this after the flag changes switches the
     * visible container and titles and reloads matching data. It also refreshes the embedded
     * product view.
     */
    public void refreshViews() {
        mpvMain.refreshViews();
        final boolean isDaiLi = AOSUtils.isDaiLi();
        clZhaoshang.setVisibility(isDaiLi ? GONE : VISIBLE);
        clDaili.setVisibility(isDaiLi ? VISIBLE : GONE);
        // These two titles match the strings onClick passes to ServiceOrderActivity for the same
        // tiles, so a tile's label and the list it opens agree.
        tvYanshouTitle.setText(isDaiLi ? "待接单" : "待验收");
        tvDaipingjiaTitle.setText(isDaiLi ? "进行中" : "待评价");
        loadData();
    }

    private void loadData() {
        // Reads the flag again rather than taking it from refreshViews; the two reads agree as
        // long as the flag does not change in between.
        if (AOSUtils.isDaiLi()) {
            RetrofitManager
                    .getInstance()
                    .create(HttpService.class)
                    .getProviderIndex()
                    .compose(new HttpTransformer<>(activity))
                    .subscribe(new HttpObserver<ProviderIndexInfo>(activity) {
                        @Override
                        public void onSuccess(Root<ProviderIndexInfo> root) {
                            ProviderIndexInfo data = root.getData();
                            // A response without data leaves the cards and counters as they were.
                            if (data == null) return;
                            // Only the provider response carries cards. The adapter's list is
                            // replaced wholesale, and the next auto-scroll tick wraps count if the
                            // new list is shorter.
                            baseQuickAdapter.setNewInstance(data.getList());
                            // The four counters are shared by both modes; here they show the
                            // signed, contract, received and progress numbers, in that order.
                            tvZhunru.setText(String.valueOf(data.getSignedNum()));
                            tvDaiqianyue.setText(String.valueOf(data.getContractNum()));
                            tvYanshou.setText(String.valueOf(data.getReceivedNum()));
                            tvDaipingjia.setText(String.valueOf(data.getProgressNum()));
                        }
                    });
        } else {
            RetrofitManager
                    .getInstance()
                    .create(HttpService.class)
                    .getDemanderIndex()
                    .compose(new HttpTransformer<>(activity))
                    .subscribe(new HttpObserver<DemanderIndexInfo>(activity) {
                        @Override
                        public void onSuccess(Root<DemanderIndexInfo> root) {
                            DemanderIndexInfo data = root.getData();
                            if (data == null) return;
                            // The demander response fills the same four counters from the signed,
                            // contract, check and appraise numbers, and leaves the card list
                            // untouched.
                            tvZhunru.setText(String.valueOf(data.getSignedNum()));
                            tvDaiqianyue.setText(String.valueOf(data.getContractNum()));
                            tvYanshou.setText(String.valueOf(data.getCheckNum()));
                            tvDaipingjia.setText(String.valueOf(data.getAppraiseNum()));
                        }
                    });
        }
    }


    /**
     * One handler serves eight ids. The mode flag is read once per click and picks the target for
     * the two tiles whose titles change.
     */
    @OnClick({R.id.cl_zhaoshang_fabu, R.id.ll_daipingjia, R.id.ll_daiqianyue, R.id.tv_fuwushang, R.id.ll_daiyanshou, R.id.ll_zhunru, R.id.tv_more, R.id.tv_remark})
    public void onClick(View view) {
        final boolean isDaiLi = AOSUtils.isDaiLi();
        switch (view.getId()) {
            case R.id.cl_zhaoshang_fabu:
                // A draftStatus of null or 3 shows a confirm dialog instead, and the return below
                // keeps ReleaseRequireActivity from opening.
                if (MyApplication.getInstance().getUserInfo().draftStatus == null ||
                        MyApplication.getInstance().getUserInfo().draftStatus == 3) {
                    DisplayUtil.showCommonDialog(activity, "温馨提示", "还未完善名片信息，是否立即完善", "取消", "立即完善", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(@NonNull Dialog dialog) {
                            dialog.dismiss();
                            // After the dialog is dismissed, a positive isEmpower routes to the
                            // permission check and any other value to BusinessDetailActivity.
                            if (MyApplication.getInstance().isEmpower > 0) {
                                AOSUtils.checkPermissions(activity);
                            } else {
                                BusinessDetailActivity.start(getContext());
                            }
                        }
                    });
                    return;
                }
                IntentManager.getInstance().setIntentTo(getContext(), ReleaseRequireActivity.class);
                break;
            case R.id.ll_daiqianyue:
                // Opens the agreement list with the fixed extras tag 0 and status 1.
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                bundle.putInt("status", 1);
                IntentManager.getInstance().setIntentTo(activity, AgreementListActivity.class, bundle);
                break;
            case R.id.ll_daiyanshou:
                if (isDaiLi) {
                    ServiceOrderActivity.start(getContext(), "待接单");
                } else {
                    ServiceOrderActivity.start(getContext(), "待验收");
                }
                break;
            case R.id.ll_zhunru:
                // Opens AdmitListActivity with the fixed extra 1.
                IntentManager.getInstance().setIntentTo(activity, AdmitListActivity.class, 1);
                break;
            case R.id.ll_daipingjia:
                if (isDaiLi) {
                    ServiceOrderActivity.start(getContext(), "进行中");
                } else {
                    // This mode passes the integer 0 rather than a title string.
                    ServiceOrderActivity.start(getContext(), 0);
                }
                break;
            case R.id.tv_fuwushang:
                // The popup is built inside the Runnable given to getServiceTypeList, and only
                // once; later taps reuse the same instance with its earlier selection.
                AOSUtils.getServiceTypeList(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null) {
                            popupWindow.show();
                        } else {
                            popupWindow = new ServiceTypePopupWindow(activity);
                            popupWindow.setOnConfirmCallback(new Callback<CharSequence>() {
                                @Override
                                public void callback(CharSequence content) {
                                    // The confirmed selection text is written into tvFuwushang.
                                    // The tv_remark branch later treats non-empty text there as a
                                    // sign that a choice exists.
                                    tvFuwushang.setText(content);
                                }
                            });
                            popupWindow.show();
                        }
                    }
                });
                break;
            case R.id.tv_more:
                IntentManager.getInstance().setIntentTo(activity, RecommendRequireActivity.class);
                break;
            case R.id.tv_remark:
                // Two checks must pass before recommending: the label must show a selection, and
                // the popup must return a non-empty result list. Either failure shows the same
                // toast.
                if (TextUtils.isEmpty(tvFuwushang.getText())) {
                    ToastUtils.show("请选择服务类型");
                    return;
                }
                List<ChildrenInfo> list = popupWindow.getResultOKList();
                if (list == null || list.isEmpty()) {
                    ToastUtils.show("请选择服务类型");
                    return;
                }
                // Marks every returned item as chosen before passing the list to
                // RecommendActivity.
                list.forEach(info -> info.isChoose = true);
                IntentManager.getInstance().setIntentTo(activity, RecommendActivity.class, list);
                break;
        }
    }

    /**
     * Created lazily on the first tv_fuwushang tap and reused afterwards.
     */
    private ServiceTypePopupWindow popupWindow;

    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.ll_order_message)
    LinearLayoutCompat ll_order_message;

    /**
     * A null or empty list hides the message row. A non-empty list shows it.
     */
    public void setNotices(List<PlatformNoticeEntity> list){
        if (null == list || list.isEmpty()) {
            ll_order_message.setVisibility(GONE);
            return;
        }
        ll_order_message.setVisibility(VISIBLE);
        // Titles are added in list order, so a marquee position equals the index into list.
        List<String> title = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            title.add(list.get(index).getChatTitle());
        }
        marqueeView.startWithList(title);
        // The listener is replaced on each call and captures that call's list, so clicks always
        // resolve against the list passed last.
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                // Shows the tapped notice's title and content in an announcement dialog.
                PlatformNoticeEntity info = list.get(position);
                PlatformAnnouncementDialog dialog = new PlatformAnnouncementDialog(getContext(), info.getChatTitle(), info.getChatContent());
                dialog.show();
            }
        });
    }
}
