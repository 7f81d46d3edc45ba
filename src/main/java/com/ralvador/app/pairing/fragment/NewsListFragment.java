/*
 * Shows a pull-to-refresh list of news articles, with an optional banner carousel above it.
 * onCreateView fetches the banner only if setShow(true) was called before the view was built, then
 * starts a list refresh. onRefresh and onLoadMore set the page number and call getPageData, which
 * posts the page, a page size of 10, the keywords and the type. Its callback builds a new adapter
 * for page 1 or appends to the existing one for later pages. A failed load steps the page back so
 * the next load-more asks for the same page again.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.adapter.MyBannerNewsAdapter;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.BannerInfo;
import com.ralvador.app.pairing.bean.NewsInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.youth.banner.Banner;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsListFragment extends BasePullFragment implements OnPullRefreshListener {

    private Banner<BannerInfo, MyBannerNewsAdapter> banner;
    private TextView tvTitle;
    /**
     * Page number, starting at 1: onRefresh resets it to 1, onLoadMore increments it, and failed
     * callbacks decrement it while it is above 1.
     */
    int page = 1;
    /**
     * Must be set before onCreateView for the banner to be fetched; after each successful page
     * load it also decides, together with keyWords, whether the banner is visible.
     */
    private boolean isShow = false;
    /**
     * Sent as the search filter; a non-empty value hides the banner after the next successful
     * load.
     */
    private String keyWords = "";
    RBaseAdapter<NewsInfo> rBaseAdapter;
    /**
     * The list from the last page-1 response; the item click listener looks up the tapped position
     * in this list.
     */
    List<NewsInfo> dataList;
    /**
     * Sent as informationType; it stays null if setType is never called.
     */
    private Integer type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        banner = view.findViewById(R.id.banner);

        TextView tv_news_line = view.findViewById(R.id.tv_news_line);

        tv_news_line.setVisibility(View.VISIBLE);
        if (isShow) {
            banner.setVisibility(View.VISIBLE);
            getBanner();
        } else {
            banner.setVisibility(View.GONE);
        }
        ptrlList.autoRefresh();
        // Registering this fragment routes pull-down gestures to onRefresh and load-more gestures
        // to onLoadMore.
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    /**
     * 获取轮播
     */
    private void getBanner() {
        // The callback dismisses this dialog first, so it closes whether or not the response can
        // be used.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> addrListCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parses the response as an array of BannerInfo; if parsing yields null, the
                    // method returns without a message.
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<BannerInfo>>() {
                    }, StringUtils.toString(json));
                    if (data == null) {
                        return;
                    }
                    // Success needs both a matching result code and a true succeed flag; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        List<BannerInfo> dataList = (List<BannerInfo>) data.getData();
                        banner.isAutoLoop(true);
                        banner.setAdapter(new MyBannerNewsAdapter(dataList, mContext));
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Sends an empty parameter map, so the banner request carries no filters.
        HttpHelper.getInstance().httpRequest(aq, "https://api.matchapp.example/pairing/IndustryInformation/rotationPage", map, addrListCallback);
    }

    public void setShow(boolean show) {
        this.isShow = show;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * Relies on ptrlList, so it only works after onCreateView has run.
     */
    public void setKeyAndRefresh(String keyWords) {
        this.keyWords = keyWords;
        ptrlList.autoRefresh();

    }

    public void setType(Integer type) {
        this.type = type;
    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        // The page size of 10 is also the threshold used below to detect the last page.
        map.put("numPerPage", 10);
        map.put("keyWords", keyWords);
        map.put("informationType", type);
        AjaxCallback<JSONObject> addrListCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Stops both the refresh and load-more indicators before the result is checked, so
                // the spinner also stops on failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult data = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<NewsInfo>>() {
                    }, StringUtils.toString(json));
                    if (data == null) {
                        // Undoes the increment from onLoadMore, e.g. a failed load of page 3
                        // leaves page at 2 so the next load-more asks for 3 again.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        // Shows the banner only in non-search mode: with isShow true and keyWords
                        // "abc", it is hidden.
                        if (isShow && StringUtils.isEmpty(keyWords)) {
                            banner.setVisibility(View.VISIBLE);
                        } else {
                            banner.setVisibility(View.GONE);
                        }
                        List<NewsInfo> dataList = (List<NewsInfo>) data.getData();
                        // Page 1 replaces the adapter entirely, which drops any rows from an
                        // earlier query.
                        if (page == 1) {
                            NewsListFragment.this.dataList = dataList;
                            rBaseAdapter = new RBaseAdapter<NewsInfo>(R.layout.item_articles, dataList) {

                                @Override
                                protected void convert(BaseViewHolder helper, NewsInfo item) {
                                    ImageView imageView = helper.getView(R.id.img_articles);
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(imageView, item.coverImage);
                                    helper.setText(R.id.tv_title, item.title);
                                    helper.setText(R.id.tv_type, item.informationTypeName);
                                }
                            };
                            // Opens the article detail screen with the tapped item's
                            // informationId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                NewsInfo newsInfo = NewsListFragment.this.dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ArticlesDetailActivity.class, newsInfo.informationId);
                            });
                            setAdapter(recycleView, rBaseAdapter);
                        } else {
                            // Later pages are appended to the adapter built for page 1.
                            rBaseAdapter.addData(dataList);
                        }
                        // A short page marks the end of the list: 7 items disables load-more and
                        // sets the footer to its finished state, while 10 items keeps load-more
                        // enabled.
                        if (dataList.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        if (page > 1) page--;
                        showMsg(data.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.matchapp.example/pairing/IndustryInformation/industry-page", map, addrListCallback);
    }

    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
