/*
 * Shows a paged, searchable list of participants from the server and returns exactly one of them.
 * Tapping the tv_word view on a row ends the screen, returning that row's item in the "info" extra
 * with RESULT_OK. No rows are marked as chosen beforehand, and there is no confirm step. Paging
 * works the same way as in the multi-select screen: a refresh loads page 1 into a new adapter,
 * load-more appends, and keyword filters every request once a search is submitted.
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
import com.ralvador.app.pairing.old.bean.AgreementQualificationInfo;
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

public class ParticipantOneActivity extends BasePullActivity {


    /**
     * One-based page number sent as pageNum. It is reset to 1 on refresh, incremented on
     * load-more, and stepped back after a failed request past page 1, so the same page is asked
     * for again.
     */
    private int page = 1;


    private List<AgreementQualificationInfo> msgList;
    private RBaseAdapter<AgreementQualificationInfo> rBaseAdapter;
    /**
     * Set only when a search is submitted; it then applies to every later page until the next
     * search.
     */
    private String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("选择参与方");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText etSearch = aq.id(R.id.et_search).getEditText();
        etSearch.setHint("搜索企业名称/姓名/电话");
        // Only the keyboard's search action is consumed here; any other action returns false and
        // keeps the EditText's usual handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        ptrlList.autoRefresh();
    }

    private void initView() {
        // Load-more stays off until a response brings a full page of 10 rows.
        ptrlList.setCanLoadMore(false);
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
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        // The keyword goes out only when StringUtils.isNotEmpty accepts it, so an empty search
        // fetches the unfiltered list.
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both indicators are stopped before any branch is taken, so a failed request does
                // not leave the list spinning.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<AgreementQualificationInfo>> result = (BaseJSonResult<List<AgreementQualificationInfo>>) ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<AgreementQualificationInfo>>() {}, StringUtils.toString(object));
                    // A response that cannot be converted is treated as a failure: the page is
                    // stepped back without a message.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }
                    // The page is used only when the result code is SUCCESS and the succeed flag
                    // is set as well.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<AgreementQualificationInfo> list = result.getData();
                        // Page 1 swaps in a new adapter over the fresh rows, and later pages
                        // append to it. Appending therefore relies on a page-1 response having
                        // succeeded earlier.
                        if (page == 1) {
                            msgList = list;
                            rBaseAdapter = new RBaseAdapter<AgreementQualificationInfo>(R.layout.listview_item11, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, AgreementQualificationInfo item) {
                                    helper.setText(R.id.tv_name, item.enterpriseName);
                                    helper.setText(R.id.tv_phone, item.phone);
                                    // Selection is bound to the tv_word view, not the whole row.
                                    // Returning getIntent sends back the caller's own extras plus
                                    // "info".
                                    helper.getView(R.id.tv_word).setOnClickListener(view -> {
                                        Intent intent = getIntent();
                                        intent.putExtra("info", item);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    });
                                }
                            };
                            // 设置点击事件
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {

                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 10 rows ends paging. For example, 4 rows turn load-more off
                        // and hide the footer, while exactly 10 keep it on.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // The server refused the request, so the page is stepped back and its info
                        // text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // No JSON arrived, so the page is stepped back and the generic network message
                    // is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_qualification_list, params, callback);
    }
}
