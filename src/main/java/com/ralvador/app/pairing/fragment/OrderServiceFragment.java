/*
 * Shows a paged list of service orders for the order status held in type, optionally narrowed by a
 * keyword typed into the search box, using the pull-to-refresh list from the base fragment.
 * Pull-to-refresh, onResume and the search action all go through onRefresh, which resets page to
 * 1; onLoadMore advances page. Both then call getPageData, whose callback rebuilds the adapter for
 * page 1 and appends for later pages. The page counter, the adapter and dataList are shared
 * between these requests and their callbacks, so a failed request rolls page back to keep the next
 * load-more asking for the same page.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.OrderDetailActivity2;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class OrderServiceFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * Keyword from the search box; sent only when non-empty, and kept across later refreshes until
     * the next search replaces it.
     */
    private String searchKey;
    /**
     * Sent as orderStatus in every request and passed on to the detail screen, so setType has to
     * be called before the first refresh for the filter to apply.
     */
    private int type;
    /**
     * Rows shown by the adapter; replaced on each page-1 response and read by the item click
     * handler to find the clicked order's id.
     */
    List<OrderInfo> dataList;
    RBaseAdapter<OrderInfo> rBaseAdapter;
    /**
     * Page that the next request asks for, 1-based; onRefresh sets it to 1, onLoadMore increments
     * it before requesting.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText et = aq.id(R.id.et_search).getEditText();
        et.setHint("搜需求方名称");
        // Only the keyboard's search action is handled; returning false for other actions leaves
        // them to the default handling.
        et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();

                // Goes through the list's own refresh, which is expected to reach onRefresh, so a
                // new search always starts again from page 1.
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        // Load-more stays off until a first page comes back full, which keeps onLoadMore from
        // firing on an empty list.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(this);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from the detail screen reloads page 1 and drops
        // any further pages already loaded.
        ptrlList.autoRefresh();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds the query from page, type and searchKey with a fixed page size of 10, and sends it
     * through the shared HttpHelper; the callback below is the only place the list, adapter and
     * load-more state change.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("orderSource", 0);
        params.put("orderStatus", type);
        if(StringUtils.isNotEmpty(searchKey)){
            params.put("keyword", searchKey);
        }
        // Captures the page this request asks for, because page may have moved on by the time the
        // callback runs.
        final int reqPage = page;
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both spinners are stopped first, so every outcome below, including the early
                // return, leaves the list idle.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result;
                    result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<OrderInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        // Rolls back only when no newer request has changed page and this was a
                        // load-more; for example, a failed request for page 3 sets page back to 2
                        // so the next load-more asks for 3 again, while a failed page 1 keeps page
                        // at 1.
                        if (page == reqPage && reqPage > 1) page--;
                        return;
                    }
                    // A page counts as successful only when the result code matches SUCCESS and
                    // the succeed flag is set; any other combination falls to the error branch
                    // with the server's message.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<OrderInfo> list = (List<OrderInfo>) result.getData();
                        // Page 1 replaces the whole list with a fresh adapter; later pages append
                        // to the existing one, which relies on a page 1 response having built it
                        // first.
                        if(reqPage == 1){
                            dataList = list;
                            rBaseAdapter = new RBaseAdapter<OrderInfo>(R.layout.item_order_service, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, OrderInfo item) {
                                    helper.setText(R.id.tv_agreement_no,item.orderNo);
                                    helper.setText(R.id.tv_product,item.productName);
                                    helper.setText(R.id.tv_name,item.requirementShopName);
                                    helper.setText(R.id.tv_date,item.createTime);

                                    // The amount string is formatted by StringUtils and rendered
                                    // as HTML, so any markup that formatter adds is shown styled
                                    // rather than as text.
                                    helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                                    // Maps status codes 1 to 10 to a fixed label and text colour;
                                    // any other code leaves the status view as it was when the
                                    // holder was recycled.
                                    switch (item.orderStatus){
                                        case 1:
                                            helper.setText(R.id.tv_status,"待确认");
                                            helper.setTextColorRes(R.id.tv_status,R.color.red);
                                            break;
                                        case 2:
                                            helper.setText(R.id.tv_status,"待接单");
                                            helper.setTextColorRes(R.id.tv_status,R.color.red);
                                            break;
                                        case 3:
                                            helper.setText(R.id.tv_status,"已拒单");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            break;
                                        case 4:
                                            helper.setText(R.id.tv_status,"进行中");
                                            helper.setTextColorRes(R.id.tv_status,R.color.yellow);
                                            break;
                                        case 5:
                                            helper.setText(R.id.tv_status,"未确认通过");
                                            helper.setTextColorRes(R.id.tv_status,R.color.red);
                                            break;
                                        case 6:
                                            helper.setText(R.id.tv_status,"待验收");
                                            helper.setTextColorRes(R.id.tv_status,R.color.color_main_new);
                                            break;
                                        case 7:
                                            helper.setText(R.id.tv_status,"验收未通过");
                                            helper.setTextColorRes(R.id.tv_status,R.color.red);
                                            break;
                                        case 8:
                                            helper.setText(R.id.tv_status,"服务完成");
                                            helper.setTextColorRes(R.id.tv_status,R.color.green_new);
                                            break;
                                        case 9:
                                            helper.setText(R.id.tv_status,"已取消");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            break;
                                        case 10:
                                            helper.setText(R.id.tv_status,"草稿");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            break;
                                    }
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Looks the order up in dataList by position and opens the detail
                                // screen with its orderId and the current type.
                                IntentManager.getInstance().setIntentTo(mContext,OrderDetailActivity2.class,dataList.get(position).orderId,type);
                            });
                            // Binds the new adapter to the recycler view each time page 1 arrives,
                            // so the view never shows rows from an older list.
                            setAdapterOrder(recycleView,rBaseAdapter,1);
                        }else{
                            rBaseAdapter.addData(list);
                        }

                        // A page shorter than 10 rows is taken as the last one: load-more is
                        // turned off and the footer switched; a full page of exactly 10 keeps
                        // load-more on, even when nothing follows.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page == reqPage && reqPage > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null body is treated as a network failure, with the same page rollback as
                    // a server-side error.
                    if (page == reqPage && reqPage > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/list", params, cb);
    }

    /**
     * Shows a fixed title and message in a centred custom alert that the button dismisses.
     */
    private void showTip() {
        View tipView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout_ok, null);
        Dialog lodingDialog = DialogUIUtils.showCustomAlert(getActivity(), tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = lodingDialog.getWindow().getAttributes();
        // Dialog width is 70% of the window width; for a 1080 px window this is 1080 * 7 / 10 =
        // 756 px, with integer division dropping any fraction.
        lp.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lodingDialog.getWindow().setAttributes(lp);
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        lodingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) tipView.findViewById(R.id.tv_title);
        TextView btn_commit = (TextView) tipView.findViewById(R.id.btn_commit);
        tv_title.setText("服务详情");
        tv_msg.setText("请使用电脑版（web.example）查看详情");
        btn_commit.setOnClickListener(v -> {
            lodingDialog.dismiss();
        });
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
