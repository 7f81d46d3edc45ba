/*
 * Shows an older news screen that uses AQuery. onCreateView inflates frag_news, sizes a status-bar
 * spacer and starts the category request through getData. buildData then fills a SlidingTabLayout
 * and ViewPager with one NewsListFragment2 per category. The search box pushes its text to every
 * page on each edit and again on the search action. fragments stays null until categories load,
 * and keyword changes before that are dropped.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.NewsPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @des 资讯 -- 底层Fragment
 */
public class NewsFragment extends BaseFragment {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private NewsPageAdapter mAdapter;
    private ArrayList<NewsListFragment2> fragments;
    private List<String> mTab;
    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The AQuery instance is rooted at this inflated view, so aq.id lookups here find only
        // views inside frag_news.
        View view = inflater.inflate(R.layout.frag_news, null);
        aq = new AQuery(view);

        int statusHeight = ScreenUtils.getStatusHeight(mContext);

        // tv_status acts as a spacer. Its height is set to the status bar height and its width
        // fills the parent, which pushes the content below the status bar.
        TextView tvstatus = view.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = statusHeight;
        tvstatus.setLayoutParams(layoutParams);

        tab = view.findViewById(R.id.tab);
        vp = view.findViewById(R.id.vp);
        getData();
        EditText etSearch = aq.id(R.id.et_search).getEditText();
        // Returning true consumes only the search action. The text is read through aq again rather
        // than from v.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) getActivity()).delKeyboard(2);
                String s = aq.id(R.id.et_search).getText().toString();
                if (fragments != null) {
                    fragments.forEach(n -> n.setKeyAndRefresh(s));
                }
                return true;
            }
            return false;
        });
        // afterTextChanged fires on every edit, so each keystroke makes every page call
        // setKeyAndRefresh. Clearing the box passes "".
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fragments != null) {
                    fragments.forEach(n -> n.setKeyAndRefresh(s.toString()));
                }
            }
        });

        return view;
    }

    /**
     * The progress dialog is dismissed as soon as any response arrives. A null JSON body shows the
     * generic msg_http text, and a body that fails to parse returns silently. Tabs are built only
     * when the result code equals SUCCESS and getSucceed() is true. Any other case shows the
     * server's info message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<KVInfo>> result1 = ECJSon2BeanUtils
                            .toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                            }, StringUtils.toString(object));
                    if (result1 == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result1.getResult()) && result1.getSucceed()) {
                        List<KVInfo> tabs = result1.getData();
                        buildData(tabs);
                    } else {
                        showMsg(result1.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // params is sent empty, so the category request has no filters.
        HttpHelper.getInstance().httpRequest(aq, Api.industry_category, params, callback);
    }

    /**
     * Builds the parallel lists mTab and fragments from the categories. For example,
     * [{7,"X"},{9,"Y"}] gives titles ["X","Y"] and pages of type 7 and 9. Only index 0 gets
     * setShow(true).
     */
    private void buildData(List<KVInfo> tabs) {

        mTab = new ArrayList<>();
        fragments = new ArrayList<>();

        for (int i = 0; i < tabs.size(); i++) {
            KVInfo tab = tabs.get(i);
            mTab.add(tab.name);
            NewsListFragment2 newsListFragment = new NewsListFragment2();
            newsListFragment.setType(tab.id);
            if (i==0) {
                newsListFragment.setShow(true);
            }
            fragments.add(newsListFragment);
        }
        mAdapter = new NewsPageAdapter(getChildFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // The offscreen limit equals the category count, so every page stays alive to receive
        // setKeyAndRefresh calls.
        vp.setOffscreenPageLimit(tabs.size());
    }

}
