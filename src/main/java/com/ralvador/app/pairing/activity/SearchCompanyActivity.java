/*
 * Lets the user pick a distribution company from a paged server list and returns the chosen name
 * to the caller in the "string" result extra. onCreate installs the pull listener through
 * initView. Each refresh or load-more then calls getPageData with the shared page counter. Its
 * callback rebuilds the adapter on page 1 and appends on later pages. The keyword set by the
 * keyboard search action is reused by every later request until it changes. The right title button
 * returns whatever text is typed, without needing a match.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.MapInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchCompanyActivity extends BasePullActivity implements View.OnClickListener {
    private List<MapInfo> msgList;
    private RBaseAdapter<MapInfo> rBaseAdapter;
    /**
     * One-based page number: load-more raises it before the request, and a failed request lowers
     * it again so the same page is requested next time.
     */
    private int page = 1;
    /**
     * Last submitted search text; it stays null until the first keyboard search, so the opening
     * load is unfiltered.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleValue("添加配送商业公司");
        setRightText("添加");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText et_search = aq.id(R.id.et_search).getEditText();
      // initView must run before the autoRefresh calls below, since they trigger the listener it
      // installs.
      initView();
        et_search.setHint("搜索配送商业公司");
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                // A refresh resets page to 1, so a new keyword always restarts the list from the
                // top.
                ptrlList.autoRefresh();
            return true;
            }
        return false;
        });
        ptrlList.autoRefresh();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            // Returns the raw typed text, even when empty, without requiring a list selection.
            String keyword=aq.id(R.id.et_search).getText().toString();
            Intent intent = getIntent();
            intent.putExtra("string", keyword);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void  initView()
    {

        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {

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
        });
    }
    private void getPageData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // An empty or null keyword is left out of the request rather than sent blank.
        if (StringUtils.isNotEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        map.put("pageNum", page);
        // The page size of 20 must match the size check in the callback that decides whether more
        // pages exist.
        map.put("numPerPage", 20);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped first, so the list stops spinning whatever the
                // outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult backDataPageInfo = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<MapInfo>>() {
                            }, StringUtils.toString(json));

                    if (backDataPageInfo == null) {
                        // An unparseable response undoes the increment from onLoadMore, for
                        // example page 3 back to 2; page 1 is never lowered.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(backDataPageInfo.getResult()) && backDataPageInfo.getSucceed()) {
                        List<MapInfo> msgList = (List<MapInfo>) backDataPageInfo.getData();
                        if (page == 1) {
                            // The first page replaces the stored list and gets a new adapter,
                            // dropping earlier results.
                            SearchCompanyActivity.this.msgList = msgList;
                            rBaseAdapter = new RBaseAdapter<MapInfo>(R.layout.list_text, SearchCompanyActivity.this.msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, MapInfo item) {
                                    helper.setText(R.id.tv,item.name);
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Tapping a row returns that company's name in the "string" extra
                                // and closes the screen.
                                MapInfo info = SearchCompanyActivity.this.msgList.get(position);
                                Intent intent = getIntent();
                                intent.putExtra("string", info.name);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            });

                            setAdapter(rBaseAdapter, 1);
                        } else {
                            // Later pages append to the existing adapter, which page 1 must
                            // already have created.
                            rBaseAdapter.addData(msgList);
                        }


                        // A short page marks the end: 13 items turns load-more off and shows the
                        // end footer, while exactly 20 keeps it on even if the next page is empty.
                        if (msgList.size() < 20) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        if (page > 1) page--;
                        showMsg(backDataPageInfo.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/distribution-company", map, ajaxCallback);
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
