/*
 * Shows a pull-to-refresh, paged list of tax-source companies for the service shop and invoice
 * time taken from the intent, ten per page, with single selection by checkbox. The page counter is
 * shared by refresh, load-more and the response callback, and the callback steps it back when a
 * later page fails. A company whose id matches the incoming taxSourceCompanyId starts ticked.
 * Confirming returns the ticked company in the extra "info" with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ChooseCompanyInfo;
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

public class ChooseCompanyActivity extends BasePullActivity {
    private String invoiceTime;
    private Integer serviceShopId,taxSourceCompanyId;
    private ChooseCompanyInfo taxSourceCompanyInfo;
    private List<ChooseCompanyInfo> msgList;// 数据集合
    private int page = 1;// 首次加载的页数

    private RBaseAdapter<ChooseCompanyInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("区域分包服务商");
        taxSourceCompanyId = (Integer) getIntentFrom("taxSourceCompanyId");
        serviceShopId = (Integer) getIntentFrom("serviceShopId");
        invoiceTime = (String) getIntentFrom("invoiceTime");
        aq.id(R.id.la_choose_btn).visibility(View.VISIBLE);
        aq.id(R.id.btn_right).text("确认选择").clicked(view -> {
            // taxSourceCompanyInfo is set only by a tick made on this screen. If only a
            // preselected id exists, the screen closes without setting a result.
            if(taxSourceCompanyInfo == null){
                if(taxSourceCompanyId != null){
                    finish();
                }else{
                    showMsg("请选择一个公司");
                }
                return;
            }
            // Reuses the launching intent as the result, with the chosen company added under
            // "info".
            Intent intent = getIntent();
            intent.putExtra("info",taxSourceCompanyInfo);
            setResult(RESULT_OK,intent);
            finish();
        });
        ptrlList.autoRefresh();
    }

    private void initView() {
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, which makes the callback rebuild the adapter.
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and the callback lowers it again on
                // failure, so the next load-more asks for the same page (e.g. 2 → 3 fails → back
                // to 2).
                page++;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> pmap = new HashMap<>();
        pmap.put("serviceShopId", serviceShopId);
        pmap.put("invoiceTime", invoiceTime);
        pmap.put("pageNum", page);
        pmap.put("numPerPage", 10);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject json, AjaxStatus status) {
                // Both indicators are stopped whichever one started the request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    // The page > 1 check keeps the counter from dropping below 1.
                    if (page > 1) page--;
                    return;
                }
                BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ChooseCompanyInfo>>() {
                }, StringUtils.toString(json));
                if(result == null) {
                    if (page > 1) page--;
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                    List<ChooseCompanyInfo> list = (List<ChooseCompanyInfo>) result.getData();
                    // Page 1 replaces the list and adapter and applies the preselection. Later
                    // pages are appended to the existing adapter.
                    if (page == 1) {
                        list.forEach(v -> {
                            // Integer.equals compares values, so a matching id marks that company
                            // as chosen.
                            if(taxSourceCompanyId != null && taxSourceCompanyId.equals(v.taxSourceCompanyId)){
                                v.isChoose = true;
                            }
                        });
                        msgList = list;
                        rBaseAdapter = new RBaseAdapter<ChooseCompanyInfo>(R.layout.listview_item14, msgList) {
                            @Override
                            protected void convert(BaseViewHolder helper, ChooseCompanyInfo item) {
                                helper.setText(R.id.tv_name, item.taxSourceCompanyName);
                                helper.setText(R.id.tv_money1, StringUtils.num2thousand(item.taxSourceCompanySurplusAmount));
                                helper.setText(R.id.tv_money2, StringUtils.num2thousand(item.prePersonAmount));
                                helper.setText(R.id.tv_money3, StringUtils.num2thousand(item.usedAmount));
                                helper.setText(R.id.tv_money4, StringUtils.num2thousand(item.surplusAmount));
                                CheckBox checkBox = helper.getView(R.id.id_checkbox);
                                // Removes the old listener before setChecked, so binding a reused
                                // row does not fire the listener of the item it showed before.
                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(item.isChoose);
                                // Any change, even an untick, selects this item: every item is
                                // cleared and this one set, then the rebind shows it ticked again.
                                // This keeps exactly one company chosen among the items in
                                // msgList.
                                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                    msgList.forEach(v -> v.isChoose = false);
                                    item.isChoose = true;
                                    taxSourceCompanyId = item.taxSourceCompanyId;
                                    taxSourceCompanyInfo = item;
                                    // Rebinding every row brings all checkboxes in line with the
                                    // isChoose flags.
                                    rBaseAdapter.notifyDataSetChanged();
                                });
                            }
                        };
                        rBaseAdapter.setOnItemClickListener((adapter1, view, position) -> {

                        });
                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(list);
                    }
                    // The request asks for 10 per page, so fewer than 10 results means this was
                    // the last page (e.g. 7 items turns load-more off).
                    if (list.size() < 10) {
                        // 不满一页时，没有更多
                        ptrlList.setCanLoadMore(false);
                        ChooseCompanyActivity.this.getFoot(false);
                    } else {
                        // 还有更多
                        ptrlList.setCanLoadMore(true);
                        ChooseCompanyActivity.this.getFoot(true);
                    }
                } else {
                    // Shows the server's message and steps the page back as for a network failure.
                    showMsg(result.getInfo());
                    if (page > 1) page--;
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.source_company_list, pmap, cb);
    }

}
