/*
 * Shows a paged, keyword-filtered news list in a pull-to-refresh list, with an optional rotating
 * banner above it. A refresh resets page to 1 and getPageData requests that page, while load-more
 * advances page and requests the next one. The callback replaces the list and builds a fresh
 * adapter for page 1, appends later pages, and turns load-more off once a page returns fewer than
 * ten items. The page, keyword and type fields are shared between the setters and the request
 * builder, so a setter takes effect on the next request.
 */
package com.ralvador.app.pairing.old.fragment;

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
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.adapter.MyBannerNewsAdapter;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.BannerInfo;
import com.ralvador.app.pairing.old.bean.NewsInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.youth.banner.Banner;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsListFragment2 extends BasePullFragment implements OnPullRefreshListener {
    /**
     * 1-based page that getPageData requests. It is rolled back by one after a failed request for
     * any page beyond the first.
     */
    private int page = 1;
    private List<NewsInfo> dataList;
    private RBaseAdapter<NewsInfo> rBaseAdapter;
    private TextView tvTitle;
    private Banner<BannerInfo, MyBannerNewsAdapter> banner;
    /**
     * Read when the view is created, so setShow must be called before then for the banner to be
     * fetched at all. After that it only decides the banner's visibility.
     */
    private boolean isShow = false;
    private String keyWords = "";
    private Integer type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        banner = view.findViewById(R.id.banner);
        TextView line = view.findViewById(R.id.tv_news_line);
        line.setVisibility(View.VISIBLE);
        // The banner request runs alongside the list request started by autoRefresh below.
        if (isShow) {
            banner.setVisibility(View.VISIBLE);
            getBanner();
        } else {
            banner.setVisibility(View.GONE);
        }
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    /**
     * Fetches banner entries with no parameters and installs them in an auto-looping banner. A
     * response that cannot be parsed is dropped silently, while an error result or a missing
     * response shows a message. The callback closes the progress dialog opened here on every path.
     */
    private void getBanner() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<BannerInfo>> bean = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<BannerInfo>>() {
                    }, StringUtils.toString(object));
                    if (bean == null){
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bean.getResult()) && bean.getSucceed()) {
                        List<BannerInfo> bannerList = bean.getData();
                        banner.isAutoLoop(true);
                        //创建适配器
                        banner.setAdapter(new MyBannerNewsAdapter(bannerList, mContext));
                    } else {
                        showMsg(bean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.rotation_page, params, cb);
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * This drives ptrlList directly, so it needs the view to exist. Before the view is created,
     * use setKeyWords instead.
     */
    public void setKeyAndRefresh(String key) {
        this.keyWords = key;
        ptrlList.autoRefresh();
    }

    /**
     * Left null, this puts a null informationType entry into the request parameters.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Builds the request from the current page, keyword and type. The page size of 10 sent here
     * must match the size check in the callback that decides whether more pages exist.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("keyWords", keyWords);
        params.put("informationType",type);

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both pull states are ended first, so neither a refresh nor a load-more stays
                // spinning whatever the outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<NewsInfo>> bean = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<NewsInfo>>() {
                    }, StringUtils.toString(object));
                    if (bean == null) {
                        // Undoing the increment made by onLoadMore makes the next load-more ask
                        // for the same page again. For example, if page 3 fails, page drops back
                        // to 2 and the next load-more requests 3 again.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bean.getResult()) && bean.getSucceed()) {
                        // The banner is hidden while a keyword search is active, even if
                        // setShow(true) was called.
                        if (isShow && StringUtils.isEmpty(keyWords)) {
                            banner.setVisibility(View.VISIBLE);
                        } else {
                            banner.setVisibility(View.GONE);
                        }
                        List<NewsInfo> dataBean = bean.getData();
                        // Page 1 replaces both the data and the adapter, so a refresh discards
                        // earlier pages instead of appending to them.
                        if (page == 1) {
                            dataList = dataBean;
                            rBaseAdapter = new RBaseAdapter<NewsInfo>(R.layout.item_articles,dataList) {
                                @Override
                                protected void convert(BaseViewHolder holder, NewsInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img_articles),item.coverImage);
                                    holder.setText(R.id.tv_title, item.title);
                                    holder.setText(R.id.tv_type, item.informationTypeName);
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // The tapped row is looked up in dataList by its adapter position,
                                // and its informationId is passed to the detail screen.
                                NewsInfo model = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ArticlesDetailActivity.class,model.informationId);
                            });
                            setAdapter(recycleView, rBaseAdapter);
                        } else {
                            rBaseAdapter.addData(dataBean);
                        }
                        // A short page means there is nothing more to load. A full page of 10
                        // keeps load-more on, while 7 turns it off and switches the footer.
                        if (dataBean.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(bean.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.industry_page, params, cb);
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
