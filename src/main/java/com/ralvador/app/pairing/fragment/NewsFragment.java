/*
 * Loads the list of industry-news categories and builds one tab page per category, with a
 * SlidingTabLayout on a ViewPager. The search box feeds its text to every category page: on each
 * text change, and again on the search key. Until the category request succeeds, fragments is null
 * and searches do nothing. A spacer view at the top is sized to the status bar height.
 */
package com.ralvador.app.pairing.fragment;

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
import com.ralvador.app.pairing.adapter.NewsPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
    private List<String> mTab;
    /**
     * One NewsListFragment per category, in the same order as the tab titles in mTab; null until
     * buildData runs.
     */
    private ArrayList<NewsListFragment> fragments;
    private NewsPageAdapter mAdapter;
    private AQuery aq;
    protected ViewPager vp;
    protected SlidingTabLayout tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_news, null);
        aq = new AQuery(inflate);
        // The spacer's height is set to the status bar height, so the content below starts beneath
        // the status bar.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView tv_status = (TextView) inflate.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams wl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wl.height = statusHeight;
        tv_status.setLayoutParams(wl);

        tab = (SlidingTabLayout) inflate.findViewById(R.id.tab);
        vp = (ViewPager) inflate.findViewById(R.id.vp);

        getData();
        EditText editText = aq.id(R.id.et_search).getEditText();
        // The search key hides the keyboard, sends the current text to every tab and consumes the
        // event; other editor actions return false so they are handled as usual.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);

                String key = aq.id(R.id.et_search).getText().toString();

                // tabs are built only after the category request succeeds
                if (fragments != null) {
                    fragments.forEach(fragment -> {
                        fragment.setKeyAndRefresh(key);
                    });
                }
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every edit refreshes all tabs with the new text, so typing "abc" refreshes each page
            // three times.
            @Override
            public void afterTextChanged(Editable s) {
                if (fragments != null) {
                    fragments.forEach(fragment -> {
                        fragment.setKeyAndRefresh(s.toString());
                    });
                }
            }
        });
        return inflate;
    }

    private void getData() {
        // The progress dialog is dismissed first in the callback, so it closes even when parsing
        // fails.
        showProgressDialog();

        HashMap<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    TypeToken<Collection<KVInfo>> type = new TypeToken<Collection<KVInfo>>() {
                    };

                    BaseJSonResult<List<KVInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(type, StringUtils.toString(json));
                    // A reply that cannot be parsed leaves the tabs unbuilt and shows no message.
                    if (result == null)
                        return;

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<KVInfo> data = result.getData();
                        buildData(data);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/industry-category", params, callback);
    }

    /**
     * Each category supplies one tab title (name) and one page fragment whose type is the category
     * id; only the first page is flagged with setShow(true).
     */
    private void buildData(List<KVInfo> list) {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            KVInfo kvInfo = list.get(i);
            mTab.add(kvInfo.name);
            NewsListFragment newsListFragment = new NewsListFragment();
            newsListFragment.setType(kvInfo.id);
            if (i == 0) {
                newsListFragment.setShow(true);
            }
            fragments.add(newsListFragment);
        }
        // Child fragment manager, because the pages belong to this fragment rather than to the
        // activity.
        mAdapter = new NewsPageAdapter(getChildFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // Keeping every page off-screen alive means a search refresh reaches all tabs, not only
        // the ones next to the current page.
        vp.setOffscreenPageLimit(list.size());
    }
}
