/*
 * Builds the news screen, with a search box, an image carousel and a tab bar over a pager of
 * NewsListFragment pages. loadData fires two independent requests. The category list goes to
 * initTabs, which creates one list page per category and sizes the pager. The carousel items go to
 * initBanner. Pressing the keyboard search action hides the keyboard and hands the typed text to
 * every list page through setKeyWords, which makes each page reload from page one. Before the
 * categories arrive, fragments is null and a search does nothing.
 */
package com.ralvador.app.pairing.old.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.MainProductView;
import com.ralvador.app.pairing.old.bean.BannerInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.PageIndicatorAdapter;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.glide.GlideUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 资讯
 */
public class NewsCenterFragment extends BaseFragment {
    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.et_keywords)
    EditText etKeywords;
    @BindView(R.id.mpv_news)
    MainProductView mpvNews;
    @BindView(R.id.scroll_view_parent)
    NestedScrollView scrollViewParent;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.view_tab_bg)
    View viewTabBg;

    /**
     * Holds one NewsListFragment per category, in tab order. It is null until the category request
     * succeeds, and each call to initTabs replaces it.
     */
    private List<Fragment> fragments;

    /**
     * Attaches an empty Bundle so that getArguments() is non-null for this fragment.
     */
    public static NewsCenterFragment newInstance() {
        NewsCenterFragment fragment = new NewsCenterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        showStatusBar();
        setStatusBarBackgroundColor(Color.WHITE);
        // Only IME_ACTION_SEARCH is consumed by returning true. Any other editor action returns
        // false so the EditText keeps its default handling.
        etKeywords.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                // The same keyword string goes to every page, so all categories are filtered
                // together rather than only the visible one.
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof NewsListFragment) {
                            ((NewsListFragment) fragment).setKeyWords(etKeywords.getText().toString());
                        }
                    }
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Turns the category list into pages. Entry i becomes tab i, with its name as the title and
     * its id passed to NewsListFragment.newInstance. For example, the categories [{1,"A"},{2,"B"}]
     * give two pages filtered by ids 1 and 2. An empty list produces no pages.
     */
    private void initTabs(List<KVInfo> tabs) {
        setUpColorBar();

        fragments = new ArrayList<>();
        String[] names = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            fragments.add(NewsListFragment.newInstance(tabs.get(i).id));
            names[i] = tabs.get(i).name;
        }
        // Keeps every category page alive instead of letting the pager destroy off-screen ones.
        // For 0 categories, ViewPager raises the limit to its minimum of 1.
        vpRank.setOffscreenPageLimit(tabs.size());

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getChildFragmentManager(), fragments, names));

        // The pager gets a fixed height. A navigation-bar height is subtracted only when
        // DisplayUtil reports that bar as shown. For example, a real height of 2400 px, a status
        // bar of 80 px, 148 dp of 444 px at 3x density and a hidden nav bar give 2400 - 80 - 444 -
        // 0 = 1876 px.
        int navBarHeight = 0;
        if (DisplayUtil.isShowNav(getActivity())) {
            //底部导航可见
            navBarHeight = DisplayUtil.getNavigationBarHeight(getContext());
        }
        //屏幕高度减去状态栏、上方控件和底部导航的高度
        vpRank.getLayoutParams().height =
                DisplayUtil.getScreenRealHeight(getContext())
                        - DisplayUtil.getBarHeight(getContext())
                        - DisplayUtil.dip2px(getContext(), 148)
                        - navBarHeight;
        // Changing the LayoutParams height alone does not re-measure the pager, so a layout pass
        // is requested.
        vpRank.requestLayout();
    }

    /**
     * Sets the tab styling. The selected tab text uses the first colour at size 18 and unselected
     * tabs use the second colour at size 15. A 21 dp by 3 dp drawable bar sits under the current
     * tab, whatever the tab's width.
     */
    private void setUpColorBar() {
        int selectColor = Color.parseColor("#333333");
        int unSelectColor = Color.parseColor("#666666");
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int position, float selectPercent) {
                super.onTransition(view, position, selectPercent);
            }
        }.setColor(selectColor, unSelectColor)
                .setSize(18, 15));
        tabRank.setScrollBar(new DrawableBar(getContext(), R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabWidth) {
                return DisplayUtil.dip2px(getContext(), 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(getContext(), 21);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes mpvNews each time the fragment comes back to the foreground, not only on first
        // load.
        mpvNews.refreshViews();
    }

    /**
     * The two requests run in parallel and neither waits for the other, so the tabs and the
     * carousel may fill in either order.
     */
    @Override
    protected void loadData() {
        //资讯分类
        RetrofitManager.getInstance().create(HttpService.class)
                .getIndustryInformation()
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<KVInfo>>(true, this) {
                    @Override
                    public void onSuccess(Root<List<KVInfo>> response) {
                        initTabs(response.getData());
                    }
                });

        //轮播
        RetrofitManager.getInstance().create(HttpService.class)
                .getIndustryRotationPage()
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<BannerInfo>>(this) {
                    @Override
                    public void onSuccess(Root<List<BannerInfo>> response) {
                        initBanner(response.getData());
                    }
                });
    }

    /**
     * Each carousel item loads coverImage with rounded corners of radius 10. A tap passes the
     * item's url to IntentManager to open it.
     */
    private void initBanner(List<BannerInfo> data) {
        BannerImageAdapter<BannerInfo> bannerImageAdapter =
                new BannerImageAdapter<BannerInfo>(data) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerInfo data, int position, int size) {
                        GlideUtils.showImageViewToRound(getContext(), 0, data.coverImage, holder.imageView, 10);
                    }
                };
        // The carousel is registered against this fragment's lifecycle, and a circle indicator
        // marks the current item.
        banner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator(getContext()));
        bannerImageAdapter.setOnBannerListener(new OnBannerListener<BannerInfo>() {
            @Override
            public void OnBannerClick(BannerInfo data, int position) {
                IntentManager.getInstance().buildInIntent(getContext(), data.url);
            }
        });
    }

    /**
     * Acts only for type 2, and every other value is ignored. It toggles the soft input when the
     * input method is active or the window's soft input mode is STATE_VISIBLE.
     */
    public void delKeyboard(int type) {
        if (type == 2) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() || getActivity().getWindow().getAttributes().softInputMode ==
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                //隐藏软键盘
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    @Override
    public int getResId() {
        return R.layout.fragment_news_center;
    }
}
