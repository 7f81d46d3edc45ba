/*
 * Lets the user search distribution companies page by page and hand one name back to the caller.
 * Pressing the keyboard search key stores the keyword and triggers a refresh. Refresh resets page
 * to 1 and load-more advances it; both call getPageData, whose callback replaces or appends the
 * list data and rolls page back on failure. The chosen name, or the raw search text from the
 * right-hand action, returns under the "string" extra with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.MapInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchCompanyActivity extends BasePullActivity implements View.OnClickListener {

    /**
     * Rows of the first page; the item click listener reads names from this list by position.
     */
    private List<MapInfo> msgList;
    private RBaseAdapter<MapInfo> rBaseAdapter;
    /**
     * Next page to request, counted from 1; it moves before each request and is undone if the
     * request fails.
     */
    private int page = 1;
    /**
     * Set only by the keyboard search action, so text that is typed but not submitted does not
     * reach requests.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleValue("添加配送商业公司");
        setRightText("添加");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search).getEditText();
        initView();
        editText.setHint("搜索配送商业公司");
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        // Loads the first page with no keyword as soon as the screen opens.
        ptrlList.autoRefresh();
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        // The right-hand action returns whatever is in the search box, even if it matches no
        // listed company.
        if (view.getId() == R.id.content_right_img) {

            String keyword = aq.id(R.id.et_search).getText().toString();
            // The result reuses the launching intent, so any extras it carried go back along with
            // "string".
            Intent intent = getIntent();
            intent.putExtra("string", keyword);
            setResult(RESULT_OK, intent); // RESULT_OK是返回码,data为返回的数据,如有多个返回值,可使用intent添加.
            finish();
        }
    }

    private void initView() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * Requests the page numbered by page, with 20 rows per page; an empty keyword is left out of
     * the query entirely.
     */
    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(keyword)) {
            map.put("keyword", keyword);
        }

        map.put("pageNum", page);
        map.put("numPerPage", 20);


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both pull states are ended first, so every outcome below, including the early
                // return, stops the spinner.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<MapInfo>>() {
                    }, StringUtils.toString(json));
                    // A failed load-more gives back its page number so the next attempt asks for
                    // the same page again; page 1 stays at 1.
                    if (baseJsonResult == null) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
                        List<MapInfo> tempList = (List<MapInfo>) baseJsonResult.getData();
                        // Page 1 rebuilds the adapter and its click listener around the new list;
                        // later pages append to the existing adapter.
                        if (page == 1) {
                            msgList = tempList;
                            rBaseAdapter = new RBaseAdapter<MapInfo>(R.layout.list_text, msgList) {

                                @Override
                                protected void convert(BaseViewHolder helper, MapInfo item) {
                                    helper.setText(R.id.tv, item.name);
                                }

                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                MapInfo info = msgList.get(position);
                                // As in onAction, the launching intent goes back with the company
                                // name under "string".
                                Intent intent = getIntent();
                                intent.putExtra("string", info.name);
                                setResult(RESULT_OK, intent); // RESULT_OK是返回码,data为返回的数据,如有多个返回值,可使用intent添加.
                                finish();
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(tempList);
                        }
                        // A short page marks the end. With 20 per page, 45 matches arrive as 20,
                        // 20 and 5, and the third load turns load-more off and shows the end
                        // footer.
                        if (tempList.size() < 20) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        if (page > 1) page--;
                        // Shows the server's own info message when it answers without success.
                        showMsg(baseJsonResult.getInfo());
                    }


                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };


        HttpHelper
                .getInstance()
                .httpRequest(aq,
                        Api.distribution_company,
                        map,
                        cb);


    }
}
