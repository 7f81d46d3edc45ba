/*
 * Shows a paged, pull-to-refresh list of transaction flow records with a keyword search and a
 * filter panel for trade type and payment channel. Fixed criteria (status, order id, order type,
 * search visibility) come in through newInstance arguments and are read in initViews; the
 * changeable criteria live in keywords, tradeType and tradeChannel. Every change of criteria goes
 * through loadData, which restarts at page 1 and calls requestData, while refresh and load-more
 * call requestData directly with the page adjusted. The filter panel edits only tempTradeType and
 * tempTradeChannel until the confirm button copies them into the live fields.
 */
package com.ralvador.app.pairing.old.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.TransactionFlowDetailsActivity;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.TransactionFlowInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

public class TransactionFlowFragment extends BaseFragment {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.ll_trade_type)
    LinearLayoutCompat llTradeType;
    @BindView(R.id.ll_pay_type)
    LinearLayoutCompat llPayType;
    @BindView(R.id.ll_filter)
    LinearLayoutCompat llFilter;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_search)
    LinearLayoutCompat llSearch;

    private BaseQuickAdapter<TransactionFlowInfo, BaseViewHolder> baseQuickAdapter;

    private String keywords;
    /**
     * Live filter values sent with each request: 0 means no choice, otherwise the 1-based position
     * of the chosen child in its filter row.
     */
    private int tradeType;
    private int tradeChannel;
    private int tradeStatus;

    /**
     * Panel-only copies edited while the filter panel is open; they reach the request only through
     * the confirm button, so closing the panel can discard them.
     */
    private int tempTradeType;
    private int tempTradeChannel;

    private int orderType;

    /**
     * 0 selects the listing without order context in requestData; any other value lists the flows
     * for that order.
     */
    private int orderId;
    /**
     * 1-based page number sent with each request.
     */
    private int page = 1;
    private boolean isShowSearch;

    /**
     * Packs the fixed criteria into the arguments bundle, which initViews reads back.
     */
    public static TransactionFlowFragment newInstance(int tradeStatus, int orderId, int orderType, boolean isShowSearch) {

        Bundle args = new Bundle();
        args.putInt("tradeStatus", tradeStatus);
        args.putInt("orderId", orderId);
        args.putInt("orderType", orderType);
        args.putBoolean("isShowSearch", isShowSearch);
        TransactionFlowFragment fragment = new TransactionFlowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_transaction_flow;
    }

    @Override
    protected void initViews() {
        // Without arguments all four keep their defaults: status, order id and order type 0, and
        // the search bar hidden.
        if (getArguments() != null) {
            tradeStatus = getArguments().getInt("tradeStatus");
            orderId = getArguments().getInt("orderId");
            orderType = getArguments().getInt("orderType");
            isShowSearch = getArguments().getBoolean("isShowSearch");
        }
        llSearch.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
        // Walks the payment row's children and uses the same index for the trade type row, so the
        // trade type row needs at least as many children as the payment row.
        for (int i = 0; i < llPayType.getChildCount(); i++) {
            llPayType.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clickPayType(view);
                }
            });
            llTradeType.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTradeType(view);
                }
            });
        }
        // 交易流水列表数据适配控件
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row shows the trade kind (type 1 as a payment in green, anything else as a refund
        // in red), the channel (1 as offline remittance, anything else the other channel label),
        // the payee, amount, order count, time and status name.
        baseQuickAdapter = new BaseQuickAdapter<TransactionFlowInfo, BaseViewHolder>(
                R.layout.layout_transaction_item) {
            @Override
            protected void convert(BaseViewHolder helper, TransactionFlowInfo item) {

                int tType = item.getTradeType();
                TextView tvTips = helper.getView(R.id.tv_tips);
                tvTips.setText(tType == 1 ? "付款" : "退款");
                tvTips.setBackgroundResource(tType == 1 ? R.drawable.shape_pay_type2 : R.drawable.shape_pay_type);
                tvTips.setTextColor(Color.parseColor(tType == 1 ? "#3C9D3F" : "#F32424"));
                helper.setText(R.id.tv_tips2, item.getTradeChannel() == 1 ? "线下汇款" : "银企付");
                helper.setText(R.id.tv_title, "收款方：" + item.getShopName());
                // StringUtils formats the amount into markup, so it is passed through
                // Html.fromHtml instead of being shown as plain text.
                helper.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(item.getTradeAmount())));
                helper.setText(R.id.tv_order_num, "" + item.getOrderCount() + "个");
                helper.setText(R.id.tv_service, item.getFlowTime());
                helper.setText(R.id.tv_status, item.getTradeStatusName());
                // Statuses 3, 4, 8 and 9 are green, 1 and 2 blue, and 6 and 7 red. Other statuses
                // get the layout's original colour.
                switch (item.getTradeStatus()) {
                    case 4:
                    case 3:
                    case 8:
                    case 9:
                        helper.setTextColor(R.id.tv_status, Color.parseColor("#3C9D3F"));
                        break;
                    case 1:
                    case 2:
                        helper.setTextColor(R.id.tv_status, Color.parseColor("#406CF5"));
                        break;
                    case 6:
                    case 7:
                        helper.setTextColor(R.id.tv_status, Color.parseColor("#F32424"));
                        break;
                    default:
                        helper.setTextColor(R.id.tv_status, Color.parseColor("#333333"));
                        break;
                }

            }
        };

        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                // Opens the details screen for the tapped record's flow id.
                TransactionFlowInfo o = baseQuickAdapter.getItem(position);
                TransactionFlowDetailsActivity.start(getContext(), o.getFlowId());
            }
        });

        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        // 设置刷新监听事件
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more pass false as the first-load flag to HttpObserver, whereas
                // loadData passes true.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before requesting, so after pages 1 and 2 have loaded the next
                // load-more asks for page 3.
                page++;
                requestData(false);

            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing the field, reloads from page 1 with the new text;
                // an empty field sends an empty keyword.
                keywords = editable.toString();
                loadData();
            }
        });

    }

    private void clickTradeType(View view) {
        // Stores the 1-based position: tapping the third child gives 3, and setUpTradeTypeViews
        // then selects only child index 2.
        tempTradeType = llTradeType.indexOfChild(view) + 1;
        setUpTradeTypeViews();
    }

    private void setUpTradeTypeViews() {
        for (int i = 0; i < llTradeType.getChildCount(); i++) {
            // Only the child at tempTradeType - 1 is selected; with 0 the target index is -1, so
            // every child is deselected. setUpPayTypeViews follows the same rule for the channel
            // row.
            llTradeType.getChildAt(i).setSelected(i == tempTradeType - 1);
        }
    }

    private void clickPayType(View view) {
        tempTradeChannel = llPayType.indexOfChild(view) + 1;
        setUpPayTypeViews();
    }

    private void setUpPayTypeViews() {
        for (int i = 0; i < llPayType.getChildCount(); i++) {
            llPayType.getChildAt(i).setSelected(i == tempTradeChannel - 1);
        }
    }

    /**
     * 检索
     */
    public void filter(int tradeType, int tradeChannel) {
        this.tradeType = tradeType;
        this.tradeChannel = tradeChannel;
        loadData();
    }

    @Override
    protected void loadData() {

        // Any change of criteria restarts paging; otherwise the new results would start at
        // whatever page was last loaded.
        page = 1;
        requestData(true);
    }

    private void requestData(boolean isFirst) {
        // Both endpoints take the same keyword, type, channel and status filters and a page size
        // of 20; the longer form adds the order id and order type.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (orderId == 0
                ? httpService.getTradeList(keywords, tradeType, tradeChannel, tradeStatus, page, 20)
                : httpService.getTradeList(keywords, orderId, orderType, tradeType, tradeChannel, tradeStatus, page, 20))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<TransactionFlowInfo>>(isFirst, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<TransactionFlowInfo>> root) throws Exception {
                        // The adapter's list is the records field of the paged data.
                        return root.getData().getRecords();
                    }
                });


    }

    @OnClick({R.id.tv_reset, R.id.tv_sure, R.id.iv_filter_close, R.id.tv_filter})
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Opening the panel copies the live values into the temp values so the highlighted
            // choices match what is applied.
            case R.id.tv_filter:
                llFilter.setVisibility(View.VISIBLE);
                tempTradeChannel = tradeChannel;
                tempTradeType = tradeType;
                setUpPayTypeViews();
                setUpTradeTypeViews();
                break;
            // Reset clears only the panel's choices; nothing is reloaded until confirm.
            case R.id.tv_reset:
                tempTradeChannel = 0;
                tempTradeType = 0;
                setUpPayTypeViews();
                setUpTradeTypeViews();
                break;
            // Confirm is the only path here that copies the panel choices into the live filters;
            // it then hides the panel and reloads from page 1.
            case R.id.tv_sure:
                tradeChannel = tempTradeChannel;
                tradeType = tempTradeType;
                llFilter.setVisibility(View.GONE);
                loadData();
                break;
            // Closing discards panel edits by restoring the temp values from the live ones,
            // without reloading; the row highlights are refreshed the next time the panel opens.
            case R.id.iv_filter_close:

                llFilter.setVisibility(View.GONE);
                tempTradeChannel = tradeChannel;
                tempTradeType = tradeType;
                break;
            default:
                break;
        }
    }
}
