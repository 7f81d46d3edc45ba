/*
 * Shows a paged list of platform service orders, filtered by the orderStatus passed to
 * newInstance. initViews sets up the adapter and the swipe callbacks. loadData, pull-to-refresh
 * and load-more all go through requestData, whose observer returns each page's records and records
 * which page was last loaded. notifyDataChanged runs on order-status events and on onRefreshed,
 * and reloads every row loaded so far in one request. For the status-0 list, each response's total
 * is passed to onDataListChanged.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.PlatformServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.PlatformServiceInfo;
import com.ralvador.app.pairing.old.delegate.PlatformOrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.event.OnRefreshData;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.manager.CallBack;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlatformServiceListFragment extends BaseFragment implements OnRefreshData {
   @BindView(R.id.rv_list)
   SwipeRecyclerView rvList;
   private BaseQuickAdapter<PlatformServiceInfo, BaseViewHolder> baseQuickAdapter;
   /**
    * Filter sent with every request; read from the arguments in initViews and left at 0 if there
    * are none.
    */
   private int orderStatus;
   private PlatformOrderDelegate platformOrderDelegate;
   /**
    * Last page successfully loaded; load-more asks for the next one, and only the response handler
    * advances it.
    */
   private int page = 1;
   /**
    * Optional listener set by the host; it may be null and is checked before each call.
    */
   private CallBack<Integer> onDataListChanged;

   /**
    * The status travels in the arguments Bundle and is read back in initViews.
    */
   public static PlatformServiceListFragment newInstance(int orderStatus) {
      PlatformServiceListFragment fragment = new PlatformServiceListFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("orderStatus", orderStatus);
      fragment.setArguments(bundle);
      return fragment;
   }


   public void setOnDataListChanged(CallBack<Integer> onDataListChanged) {
      this.onDataListChanged = onDataListChanged;
   }

   @Override
   public int getResId() {
      return R.layout.fragment_platform_service_list;
   }

   @Override
   protected boolean isRegisterEventBus() {
      // Returning true is what lets onPaySuccess receive posted events.
      return true;
   }

   @Override
   protected void initViews() {
      // Created before the adapter because convert uses it for the status labels and buttons of
      // every row.
      platformOrderDelegate= new PlatformOrderDelegate(false);
      if (getArguments() != null) {
         orderStatus = getArguments().getInt("orderStatus");
      }
      rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
      (baseQuickAdapter = new BaseQuickAdapter<PlatformServiceInfo, BaseViewHolder>(R.layout.layout_enable_order_list) {
         @Override
         protected void convert(BaseViewHolder helper, PlatformServiceInfo item) {
            helper.setText(R.id.tv_order_num, item.getOrderNo())
                    .setText(R.id.tv_title, item.getProjectName())
                    .setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(item.getServiceFee())))
                    .setText(R.id.tv_service, item.getServiceName())
                    .setText(R.id.tv_time, StringUtils.formatDate1(item.getGmtCreate()))
                    .setText(R.id.tv_service_name, "服务提供方");
            platformOrderDelegate.setPlatformOrderStatus(item.getOrderStatus(), helper.getView(R.id.tv_order_Status));
            platformOrderDelegate.setPlatformPayStatus(item.getPaymentStatus(), helper.getView(R.id.tv_pay_Status));
            platformOrderDelegate.setUpPlatformOrderButton(helper.getView(R.id.ll_container), item, false);
         }
      }).setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
            // A click opens the details screen for that row's order id.
            PlatformServiceInfo item = baseQuickAdapter.getItem(position);
            PlatformServiceOrderDetailsActivity.start(getContext(), item.getOrderId());
         }
      });
      rvList.getRecyclerView().setAdapter(baseQuickAdapter);
      rvList.setOnLoadListener(new OnSimpleLoadListener() {
         @Override
         public void onRefresh() {
            // Refresh resets to the first page of 20 rows.
            page = 1;
            requestData(page, 20, false);
         }

         @Override
         public void onLoadMore() {
            // page is advanced once the response arrives.
            requestData(page + 1, 20, false);
         }

         @Override
         protected void onReRequest() {
            // Re-request repeats the first load, passing isFirst as true.
            loadData();
         }

      });
   }

   @Override
   protected void loadData() {
      page = 1;
      requestData(page, 20, true);
   }

   /**
    * isFirst, page, rvList and the adapter are handed to HttpObserver, which receives the records
    * returned by getList.
    */
   private void requestData(int page, int pageSize, boolean isFirst) {
      RetrofitManager.getInstance().create(HttpService.class)
              .getPlatformList(0, orderStatus, page, pageSize)
              .compose(new HttpTransformer<>(this))
              .subscribe(new HttpObserver<ListRoot<PlatformServiceInfo>>(isFirst, page, rvList, baseQuickAdapter) {
                 @Override
                 public List getList(Root<ListRoot<PlatformServiceInfo>> result) throws Exception {
                    // The total is reported only for the list whose status is 0, on every
                    // successful response.
                    if (orderStatus == 0 && onDataListChanged != null) {
                       onDataListChanged.onCallBack(result.getData().getTotal());
                    }
                    List records = result.getData().getRecords();
                    // Only normal 20-row pages update the field, so a full reload must not reset
                    // the count. Example: after 3 pages, notifyDataChanged requests page 1 with 60
                    // rows, page stays 3, and the next load-more asks for page 4.
                    if (pageSize == 20) PlatformServiceListFragment.this.page = page;
                    return records;
                 }
              });
   }

   public void notifyDataChanged() {
      // Fetches all loaded rows at once: with 2 pages loaded this is one request for page 1 with
      // 40 rows.
      requestData(1, page * 20, true);
   }


   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onPaySuccess(OnOrderStatusChangedEvent event) {
      notifyDataChanged();
   }

   @Override
   public void onRefreshed() {
      notifyDataChanged();
   }
}
