/*
 * Lets the user tick products from a server list and returns the ticked ones to the caller. Ids
 * passed in as "choose" seed participantIds with entries that hold only an id. getPageData
 * requests the list for the "ids" products, with an optional search keyword and an optional
 * agreement id. It marks each returned row ticked when its id is already in participantIds.
 * setTotal then rebuilds participantIds and the count label, and it runs again on every checkbox
 * change. The confirm button puts participantIds on the launching intent as "list" and finishes
 * with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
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

/**
 * 选择产品
 */
public class ChooseProductNewActivity extends BasePullActivity {

    /**
     * Set to 1 before each fetch; getPageData builds a new adapter when it is 1 and otherwise
     * appends the returned rows.
     */
    private int page = 1;
    /**
     * Comma-separated ids of the products already chosen before this screen opened, read from the
     * "choose" extra.
     */
    private String chooseIds;
    /**
     * Sent as productIds with every request, even when it is null.
     */
    private String signupProductIds;//产品IDS
    private String agreementId;//协议ID

    private RBaseAdapter<ProductChooseInfo> rBaseAdapter;
    private List<ProductChooseInfo> msgList;
    /**
     * setTotal replaces this list with a new one instead of editing it, so a reference taken
     * before a checkbox change does not see later changes.
     */
    private List<ProductChooseInfo> participantIds;//最终选择的值
    /**
     * Last text submitted from the search box; a null or empty value means the request carries no
     * keyWords parameter.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("选择产品");

        // All three extras are cast to String, so the caller must pass them as strings or leave
        // them out.
        this.chooseIds = (String) getIntentFrom("choose");
        this.signupProductIds = (String) getIntentFrom("ids");
        this.agreementId = (String) getIntentFrom("agreementId");

        participantIds = new ArrayList<>();

        // Each id becomes an entry holding only productId, so "3,7" gives two entries with ids 3
        // and 7. Integer.valueOf throws NumberFormatException on a part that is not a whole
        // number, such as the empty middle part of "3,,7".
        if (StringUtils.isNotEmpty(chooseIds)) {
            String[] split = chooseIds.split(",");
            for (String s : split) {
                ProductChooseInfo info = new ProductChooseInfo();
                info.productId = Integer.valueOf(s);
                participantIds.add(info);
            }
        }

        aq.id(R.id.la_search).visibility(View.VISIBLE);
        aq.id(R.id.la_choose_require).visibility(View.VISIBLE);

        aq.id(R.id.tv_total_name).text("已选产品：");

        // getIntent returns the intent that started this screen, so the result also carries the
        // extras it was started with. "list" is left off when nothing is ticked.
        aq.id(R.id.btn_require_yes).clicked(v -> {
            Intent intent = getIntent();
            if (participantIds != null && !participantIds.isEmpty()) {
                intent.putExtra("list", (Serializable) participantIds);
            }
            setResult(RESULT_OK, intent);
            finish();
        });

        EditText editText = aq.id(R.id.et_search).getEditText();

        editText.setHint("搜索产品名称/批准文号/生产厂家");
        //获取键盘，处理回车事件
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);

                // Clearing the box and searching again stores an empty keyword, so the next
                // request sends no keyWords and lists everything for the given products.
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        ptrlList.autoRefresh();


    }


    private void initView() {
        // Manual pull to refresh and load more are both turned off. onRefresh resets to the first
        // page before it fetches.
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
            }
        });

    }


    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("productIds", signupProductIds);
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyWords", keyword);
        }

        if (!TextUtils.isEmpty(agreementId)) {
            params.put("agreementId", agreementId);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both indicators are stopped before any check, so they end on success, on a
                // server error and on a null response.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<ProductChooseInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductChooseInfo>>() {
                    }, StringUtils.toString(object));
                    // A body that cannot be parsed is dropped without a message, and the current
                    // list stays as it was.
                    if (baseJSonResult == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must pass; otherwise the server's
                    // info text is shown and the list is left unchanged.
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                        return;
                    }

                    // peek sets isChoose on each returned row when any participantIds entry has
                    // the same productId, so rows chosen earlier come back ticked, including after
                    // a new search.
                    List<ProductChooseInfo> list = baseJSonResult.getData()
                            .stream()
                            .peek(info -> info.isChoose = participantIds
                                    .stream()
                                    .anyMatch(info2 -> info2.productId.equals(info.productId)))
                            .collect(Collectors.toList());

                    if (page == 1) {
                        msgList = list;
                        // This must follow the msgList assignment. setTotal rebuilds the
                        // msgList part of participantIds and keeps choices missing from these
                        // results.
                        setTotal();
                        rBaseAdapter = new RBaseAdapter<ProductChooseInfo>(R.layout.listview_item13, msgList) {
                            @Override
                            protected void convert(BaseViewHolder holder, ProductChooseInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img), item.coverImage);
                                holder.setText(R.id.tv_name, item.productName);
                                holder.setText(R.id.tv_code, item.regNo);


                                holder.setText(R.id.tv_company, item.manufactor);


                                CheckBox checkBox = holder.getView(R.id.id_checkbox);
                                // 复用的条目先解除旧监听，避免改动上一个条目的选中状态
                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(item.isChoose);
                                // Unticking a row drops it from participantIds on the next
                                // setTotal, because its id is in msgList. Ticking a row puts it
                                // among the ticked msgList rows that open the rebuilt list.
                                checkBox.setOnCheckedChangeListener((buttonView, isChoose) -> {
                                    item.isChoose = isChoose;
                                    setTotal();
                                });
                            }


                        };
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {

                        });

                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(list);
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // The callback gets the response as a JSONObject. A null object reaches the else branch
        // and shows the generic network message.
        HttpHelper.getInstance().httpRequest(aq, Api.correlation_product_list, params, cb);
    }

    /**
     * participantIds becomes the ticked rows of msgList followed by its entries absent from msgList,
     * and their count is shown. The confirm button returns this list; callers show the first
     * entry's name, which the entries made from "choose" lack.
     */
    private void setTotal() {
        // Example: participantIds holds 3 and 7, the new results hold 3 and 5, and only 3 is
        // ticked. kept starts as [3] from the results, then 7 is appended because no result has id
        // 7, while 5 stays out, so the label shows 2.
        List<ProductChooseInfo> kept = msgList.stream().filter(info -> info.isChoose).collect(Collectors.toList());
        kept.addAll(participantIds.stream()
                .filter(p -> msgList.stream().noneMatch(info -> info.productId.equals(p.productId)))
                .collect(Collectors.toList()));
        participantIds = kept;

        aq.id(R.id.tv_total_choose).text(participantIds.size() + "");
    }


}
