/*
 * Shows a settlement summary for one shop, chosen by shopId, and lets the user pick another shop
 * from a paged list in a bottom popup. getData posts shopId to the summary endpoint, and buildView
 * then fills in the totals, the order counts and three collapsible lists. getChooseData fetches
 * pages of ShopAmountInfo into the popup's RecyclerView, and the page field is shared between
 * onRefresh, onLoadMore, the popup's dismiss listener and the request callback. Choosing a shop in
 * the popup stores it in shopAmountInfo and shopId, reloads the summary and closes the popup. The
 * release button needs a chosen shop and opens SettlementConfirmActivity with request code 100,
 * whose OK result reloads the summary.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.OrderAmountInfo;
import com.ralvador.app.pairing.old.bean.PaymentInfo;
import com.ralvador.app.pairing.old.bean.SettlementInfo;
import com.ralvador.app.pairing.old.bean.ShopAmountInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 结算统计页面
 */
public class SettlementActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {
    /**
     * Latest summary returned by getData; buildView and the list click handlers read its lists,
     * and it is replaced only on a successful response.
     */
    private SettlementInfo info;
    /**
     * Current shop-picker popup; it is reassigned on every buildPopup call, and the close button
     * and item clicks dismiss whatever popup this field holds at that moment.
     */
    private PopupWindow popup;
    /**
     * Shop sent to the summary request; it starts at 0 and changes only when a shop is picked in
     * the popup.
     */
    private Integer shopId = 0;
    /**
     * Shop chosen in the popup; it stays null until a choice is made, and while it is null the
     * release button only shows a message.
     */
    private ShopAmountInfo shopAmountInfo;
    /**
     * Expanded state of list1, list2 and list3; onClick toggles each one and buildView sets all
     * three back to false.
     */
    private boolean list1Expanded = false, list2Expanded = false, list3Expanded = false;
    /**
     * Pull-to-refresh container inside the popup; it is null until buildPopup first runs, and
     * getChooseData's callback ignores responses while it is null.
     */
    private PullToRefreshLayout ptrlList;
    private RecyclerView recyclerView;
    private RBaseAdapter<ShopAmountInfo> rBaseAdapter;
    /**
     * Backing list of the popup adapter, set from page 1; later pages are appended through
     * rBaseAdapter.addData, and item clicks index into this list.
     */
    private List<ShopAmountInfo> msgList;
    /**
     * One-based page requested by getChooseData; onRefresh and the popup's dismiss listener reset
     * it to 1, and onLoadMore raises it.
     */
    private int page = 1;

    /**
     * Registers the click handlers, then starts both requests: the shop list and the summary for
     * the current shopId, which is 0 at this point.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_settlement);
        setTitleValue("结算统计");
        aq.id(R.id.tv_summary).text("剩余待付款合计:");
        aq.id(R.id.tv_download).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.la_1).clicked(this);
        aq.id(R.id.la_2).clicked(this);
        aq.id(R.id.la_3).clicked(this);
        // Issued before any popup exists, so ptrlList is still null and the callback returns
        // early, unless the popup is opened before the response arrives.
        getChooseData();
        getData();
    }

    /**
     * Each of la_1, la_2 and la_3 flips its own flag, swaps its arrow icon and shows or hides its
     * list; tv_download opens the shop picker and btn_release moves on to confirmation.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download) {
            buildPopup();
        } else if (v.getId() == R.id.la_1) {
            if (list1Expanded) {
                list1Expanded = false;
                aq.id(R.id.img1).image(R.mipmap.ic_arrow_down1);
                aq.id(R.id.list1).visibility(View.GONE);
            } else {
                list1Expanded = true;
                aq.id(R.id.img1).image(R.mipmap.ic_arrow_up1);
                aq.id(R.id.list1).visibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.la_2) {
            if (list2Expanded) {
                list2Expanded = false;
                aq.id(R.id.img2).image(R.mipmap.ic_arrow_down1);
                aq.id(R.id.list2).visibility(View.GONE);
            } else {
                list2Expanded = true;
                aq.id(R.id.img2).image(R.mipmap.ic_arrow_up1);
                aq.id(R.id.list2).visibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.la_3) {
            if (list3Expanded) {
                list3Expanded = false;
                aq.id(R.id.img3).image(R.mipmap.ic_arrow_down1);
                aq.id(R.id.list3).visibility(View.GONE);
            } else {
                list3Expanded = true;
                aq.id(R.id.img3).image(R.mipmap.ic_arrow_up1);
                aq.id(R.id.list3).visibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btn_release) {
            // Release needs a shop picked in the popup; without one, only a message is shown.
            if (shopAmountInfo == null) {
                showMsg("请选择签约服务商");
                return;
            }
            // Request code 100 is the one onActivityResult checks, so the summary reloads when the
            // confirm screen returns RESULT_OK.
            IntentManager.getInstance().setIntentTo(mContext, SettlementConfirmActivity.class, shopAmountInfo, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 triggers a reload; cancels and other request codes
        // leave the page as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                getData();
            }
        }
    }

    /**
     * Loads the summary for the current shopId behind a progress dialog; on success the result
     * replaces info and buildView redraws everything, otherwise the server message or the generic
     * network message is shown.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> m = new HashMap<>();
        m.put("shopId", shopId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first so the dialog closes on every path, including a null or
                // unconvertible response.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<SettlementInfo> bf = ECJSon2BeanUtils.toJsonBaseJSonResult(SettlementInfo.class, StringUtils.toString(object));
                    // A response that cannot be converted into a BaseJSonResult is dropped without
                    // any message.
                    if (bf == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bf.getResult())) {
                        info = bf.getData();
                        buildView();
                    } else {
                        showMsg(bf.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.settlement_summary, m, cb);
    }

    /**
     * Fills seven amount fields and six order counts from info, binds the three lists, and then
     * collapses them all; for example, a confirmQuantity of 3 is shown as "3单".
     */
    private void buildView() {
        aq.id(R.id.tv_money).text(StringUtils.divisionDecimalTwo(info.unpaidAmount));//剩余待付款
        aq.id(R.id.tv_money1).text(StringUtils.divisionDecimalTwo(info.confirmAmount));//服务确认
        aq.id(R.id.tv_money2).text(StringUtils.divisionDecimalTwo(info.unacceptAmount));//未受理
        aq.id(R.id.tv_money3).text(StringUtils.divisionDecimalTwo(info.unacceptInvoiceAmount));//未受理已开票
        aq.id(R.id.tv_money4).text(StringUtils.divisionDecimalTwo(info.acceptAmount));//已受理
        aq.id(R.id.tv_money5).text(StringUtils.divisionDecimalTwo(info.acceptInvoiceAmount));//已受理已开票
        aq.id(R.id.tv_money6).text(StringUtils.divisionDecimalTwo(info.paymentAmount));//已付款
        aq.id(R.id.tv1).text(info.confirmQuantity + "单");
        aq.id(R.id.tv2).text(info.unacceptQuantity + "单");
        aq.id(R.id.tv3).text(info.unacceptInvoiceQuantity + "单");
        aq.id(R.id.tv4).text(info.acceptQuantity + "单");
        aq.id(R.id.tv5).text(info.acceptInvoiceQuantity + "单");
        aq.id(R.id.tv6).text(info.paymentQuantity + "单");

        // Each row of the unaccepted list shows the order id, formatted amount, order time and
        // status; the accepted list below reuses the same row layout.
        BaseListAdapter<OrderAmountInfo> adapter = new BaseListAdapter<OrderAmountInfo>(mContext, info.unacceptList, R.layout.item_settlement) {

            @Override
            public void getView(BaseViewHolder holder, int position, List list, OrderAmountInfo data) {
                holder.setText(R.id.tv_id, "订单ID：" + data.orderId);
                holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(data.orderAmount));
                holder.setText(R.id.tv_date, data.orderTime);
                holder.setText(R.id.tv_summary, data.orderStatus + "");
            }
        };
        //未受理
        aq.id(R.id.list1).adapter(adapter).itemClicked((parent, view, position, id) -> {
            // position indexes info.unacceptList, the same list the adapter was built from, so
            // each row maps to its own order.
            OrderAmountInfo orderInfo = info.unacceptList.get(position);
            IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class,orderInfo.orderId);
        });

        // Runs after the adapter is set so that the height is measured from the bound rows.
        setListViewHeightBasedOnChildren(aq.id(R.id.list1).getListView());
        BaseListAdapter<OrderAmountInfo> adapter1 = new BaseListAdapter<OrderAmountInfo>(mContext, info.acceptList, R.layout.item_settlement) {
            @Override
            public void getView(BaseViewHolder holder, int position, List list, OrderAmountInfo data) {
                holder.setText(R.id.tv_id, "订单ID：" + data.orderId);
                holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(data.orderAmount));
                holder.setText(R.id.tv_date, data.orderTime);
                holder.setText(R.id.tv_summary, data.orderStatus + "");
            }
        };
        //已受理
        aq.id(R.id.list2).adapter(adapter1).itemClicked((parent, view, position, id) -> {
            OrderAmountInfo orderInfo = info.acceptList.get(position);
            IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class,orderInfo.orderId);
        });
        setListViewHeightBasedOnChildren(aq.id(R.id.list2).getListView());
        // Payment rows have no item-click handler; only the tv_item_edit view in each row opens
        // SettlementDetailActivity with that payment's paymentLogId.
        BaseListAdapter<PaymentInfo> adapter2 = new BaseListAdapter<PaymentInfo>(mContext, info.paymentList, R.layout.item_settlement1) {
            @Override
            public void getView(BaseViewHolder holder, int position, List list, PaymentInfo data) {
                holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(data.paymentAmount));
                holder.setText(R.id.tv_date, data.paymentTime);
                holder.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                    IntentManager.getInstance().setIntentTo(mContext,SettlementDetailActivity.class,data.paymentLogId);
                });
            }
        };
        //已付款
        setListViewHeightBasedOnChildren(aq.id(R.id.list3).adapter(adapter2).getListView());
        // Each reload collapses all three lists and resets the expanded flags and arrows.
        list1Expanded = list2Expanded = list3Expanded = false;
        aq.id(R.id.img1).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.list1).visibility(View.GONE);
        aq.id(R.id.list2).visibility(View.GONE);
        aq.id(R.id.list3).visibility(View.GONE);
    }

    /**
     * Requests one page of 10 shops for the picker. Page 1 builds a new adapter over the result,
     * and later pages are appended to it. A page shorter than 10 turns load-more off: pages of 10
     * then 4 leave it on after the first and off after the second, while a full last page is
     * followed by one empty request before it turns off.
     */
    private void getChooseData() {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNum", page);
        m.put("numPerPage", 10);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // ptrlList is null until buildPopup runs, and in that case the response is
                // dropped.
                if (ptrlList == null) {
                    return;
                }
                // Both indicators are stopped whatever the outcome, so the pull UI does not keep
                // spinning.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<ShopAmountInfo>> bf = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ShopAmountInfo>>() {
                    }, StringUtils.toString(object));
                    if (bf == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bf.getResult())) {
                        List<ShopAmountInfo> list = bf.getData();
                        // Page 1 rebuilds the adapter and replaces msgList, so a refresh discards
                        // any pages loaded earlier.
                        if (page == 1) {
                            msgList = list;
                            rBaseAdapter = new RBaseAdapter<ShopAmountInfo>(R.layout.listview_item7, msgList) {

                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, ShopAmountInfo item) {
                                    holder.setText(R.id.id_text, item.shopName);
                                    holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(item.unpaidAmount));
                                    CheckBox checkBox = holder.getView(R.id.id_checkbox);
                                    checkBox.setChecked(item.isChoose);
                                }
                            };
                            // A click marks only the tapped shop as chosen, records it as
                            // shopAmountInfo and shopId, shows its name on tv_download, reloads
                            // the summary and closes the popup; the dismiss listener then resets
                            // page to 1.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                shopAmountInfo = msgList.get(position);
                                // The lambda parameter shadows the shopAmountInfo field, so this
                                // loop only clears the isChoose flags and leaves the field as set
                                // above.
                                msgList.forEach(shopAmountInfo -> shopAmountInfo.isChoose = false);
                                msgList.get(position).isChoose = true;
                                shopId = msgList.get(position).shopId;
                                aq.id(R.id.tv_download).text(msgList.get(position).shopName);
                                getData();
                                popup.dismiss();
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }

                        // 10 matches numPerPage in the request map above, so the two values must
                        // change together.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        showMsg(bf.getInfo());
                    }
                } else {
                    // Page 1 is never lowered, so the value stays one-based; for example, a failed
                    // load of page 3 leaves page at 2, and the next load-more asks for page 3
                    // again.
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.get_settlement_account, m, cb);
    }

    /**
     * Builds a fresh picker on each tv_download click: a new view, new ptrlList and recyclerView
     * fields, this activity as the pull listener, and then an automatic refresh.
     */
    private void buildPopup() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.popup_layout1, null);
        ImageView btn_close = v.findViewById(R.id.btn_close);
        // Reads the popup field at click time, when it already holds the popup created below.
        btn_close.setOnClickListener(v1 -> popup.dismiss());
        ptrlList = v.findViewById(R.id.ptrl_list);
        recyclerView = v.findViewById(R.id.recycle_view);
        ptrlList.setOnPullRefreshListener(this);
        ptrlList.autoRefresh();
        popup = build2Popup(v);
        // Closing by any route resets paging for the next opening and removes the 0.5 dimming
        // applied in build2Popup.
        popup.setOnDismissListener(() -> {
            page = 1;
            backgroundAlpha(1);
        });
    }

    /**
     * Creates a full-width popup half the window height, shows it at the bottom of the decor view
     * and dims the activity; the local popup shadows the field and is returned for buildPopup to
     * store.
     */
    private PopupWindow build2Popup(View v) {
        PopupWindow popup = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) / 2);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A background drawable is set so that, together with the outside-touchable and focus
        // settings, a tap outside the popup dismisses it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.AnimBottom);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);//显示在父窗口底部
        backgroundAlpha(0.5f);
        return popup;
    }

    /**
     * Starts over from page 1, so the callback rebuilds the adapter instead of appending to it.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getChooseData();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request and is rolled back if the request
        // fails on a network error.
        page++;
        getChooseData();
    }
}
