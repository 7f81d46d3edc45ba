/*
 * Lets the user pick several participants from a paged, searchable server list and hands the picks
 * back to the caller. The starting picks arrive in the "list" extra and are held in
 * participantIds. Each page fetched by getPageData marks its rows as checked when their shopId is
 * already picked. Every checkbox change runs setTotal, which rebuilds participantIds and its count
 * label. Confirming returns participantIds under the same "list" extra with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ParticipantMoreActivity extends BasePullActivity {

    /**
     * One-based page number sent as pageNum. onRefresh resets it to 1 and onLoadMore increments
     * it; the response handler steps it back after a failure past page 1, so the next load-more
     * asks for the same page again.
     */
    private int page = 1;

    private List<AgreementQualificationInfo> msgList;

    private RBaseAdapter<AgreementQualificationInfo> rBaseAdapter;
    /**
     * The current picks, matched to rows by shopId alone. It is never null after onCreate, because
     * a missing extra is replaced with an empty list.
     */
    private List<AgreementQualificationInfo> participantIds;
    private String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("选择参与方");
        participantIds = (List<AgreementQualificationInfo>) getIntentFrom("list");
        if (participantIds == null) {
            participantIds = new ArrayList<>();
        }
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        aq.id(R.id.la_choose_require).visibility(View.VISIBLE);
        aq.id(R.id.tv_total_name).text("已选参与方：");
        // Confirm shows a message and stays open when nothing is picked; otherwise the picks go
        // back on the intent that launched this screen.
        aq.id(R.id.btn_require_yes).clicked(view -> {
            if (participantIds == null || participantIds.isEmpty()) {
                showMsg("请选择参与方");
                return;
            }
            Intent intent = getIntent();
            intent.putExtra("list", (Serializable) participantIds);
            setResult(RESULT_OK, intent);
            finish();
        });
        EditText etSearch = aq.id(R.id.et_search).getEditText();
        etSearch.setHint("搜索企业名称/姓名/电话");
        // Only the keyboard's search action is consumed; any other action returns false, so the
        // EditText handles it as usual.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                // The text is read once, when the search is submitted, and stays in keyword for
                // every later page request until the next search replaces it.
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
        // The keyword parameter is added only when StringUtils.isNotEmpty accepts it, so an empty
        // search asks for the unfiltered list.
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both finish calls run whichever gesture started the request, so the indicator
                // stops on every outcome, including the failure branches below.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<AgreementQualificationInfo>> result = (BaseJSonResult<List<AgreementQualificationInfo>>) ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<AgreementQualificationInfo>>() {}, StringUtils.toString(object));
                    // A response that cannot be converted counts as a failure: the page is stepped
                    // back and no message is shown.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }
                    // Success needs both the SUCCESS result code and the succeed flag.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // peek sets isChoose on each fetched row from the current picks. For
                        // example, picks {A} and rows {A, C} leave A checked and C unchecked.
                        List<AgreementQualificationInfo> list = result.getData().stream()
                                .peek(item -> {
                                    boolean choose = participantIds.stream().anyMatch(info -> info.shopId.equals(item.shopId));
                                    item.isChoose = choose;
                                })
                                .collect(Collectors.toList());
                        // Page 1 replaces msgList and builds a fresh adapter, while later pages
                        // append to the existing one. rBaseAdapter is created only here, so an
                        // append relies on an earlier successful page-1 response.
                        if (page == 1) {
                            msgList = list;
                            // Runs only after msgList holds the restored flags, so the recount
                            // sees those rows as checked.
                            setTotal();
                            rBaseAdapter = new RBaseAdapter<AgreementQualificationInfo>(R.layout.listview_item12, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, AgreementQualificationInfo item) {
                                    helper.setText(R.id.tv_name, item.enterpriseName);
                                    helper.setText(R.id.tv_phone, item.phone);
                                    CheckBox checkBox = helper.getView(R.id.id_checkbox);
                                    // The listener is cleared before setChecked because a recycled
                                    // view still carries the listener bound to an earlier row.
                                    // setChecked would fire it and flip that other row's flag.
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(item.isChoose);
                                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        // Each toggle writes the row's own flag, then recomputes
                                        // the whole selection and its count.
                                        item.isChoose = isChecked;
                                        setTotal();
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
                        // A short page marks the end. For example, 7 rows turn load-more off;
                        // exactly 10 keep it on, and it turns off only when the next page comes
                        // back short or empty.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // The server rejected the request, so the page is stepped back and the
                        // server's info text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // No JSON came back, so the page is stepped back and the generic network
                    // message is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_qualification_list, params, callback);
    }

    /**
     * Worked case: picks {A, B} and msgList {B, C}, with B checked and C unchecked. A is kept
     * because it is not loaded, and B returns through the checked rows, giving {A, B} and a count
     * of 2. Checking C then gives {A, B, C}, and unchecking B instead gives {A}.
     */
    private void setTotal() {
        // The selection keeps picks that are not among the loaded rows and takes the checked
        // rows of msgList for the rest.
        List<AgreementQualificationInfo> kept = participantIds.stream()
                .filter(p -> msgList.stream().noneMatch(info -> info.shopId.equals(p.shopId)))
                .collect(Collectors.toCollection(ArrayList::new));
        kept.addAll(msgList.stream().filter(info -> info.isChoose).collect(Collectors.toList()));
        // A new list replaces the field, so confirm always hands back the latest rebuild.
        participantIds = kept;
        // The count includes picks that are not among the loaded rows.
        aq.id(R.id.tv_total_choose).text(participantIds.size()+"");
    }
}
