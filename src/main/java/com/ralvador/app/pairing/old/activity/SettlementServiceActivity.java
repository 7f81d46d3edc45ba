/*
 * Shows a settlement summary for one shop: money totals, order counts, and three collapsible lists
 * of orders and payments, all fetched from the server. A bottom popup loads a paged list of
 * contracted parties. Clicking a party stores it, switches shopId to it, reloads the summary and
 * allows the payment-application button to proceed. The summary path is getData then buildView.
 * The popup path is buildPopup, then pull-to-refresh calling onRefresh or onLoadMore, then
 * getChooseData; these share the page counter, msgList and the list adapter.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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

//结算统计
public class SettlementServiceActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {
	/**
	 * Shop whose summary getData requests. init sets it from the intent, and a click on a popup
	 * item replaces it with that entry's shopId.
	 */
	private Integer shopId = 0;
	/**
	 * 1-based page of the party list. onRefresh resets it, onLoadMore raises it, and a failed
	 * request on a later page steps it back.
	 */
	private int page = 1;
	private SettlementInfo info;
	
	/**
	 * Expansion state of the three summary lists. buildView reapplies it after rebuilding the
	 * adapters, so a reload keeps what the user had open.
	 */
	private boolean unacceptListExpanded = false, acceptListExpanded = false, paymentListExpanded = false;

	/**
	 * popup, ptrlList and recyclerView are only assigned in buildPopup. Until then they are null.
	 */
	private PopupWindow popup;
	private List<ShopAmountInfo> msgList;
	private PullToRefreshLayout ptrlList;
	private RecyclerView recyclerView;
	private RBaseAdapter<ShopAmountInfo> rBaseAdapter;
	/**
	 * Party chosen in the popup. It stays null until an item is clicked, and btn_release refuses
	 * to continue while it is null.
	 */
	private ShopAmountInfo shopAmountInfo;
	@Override
	public void init() {
		setContentView(R.layout.activity_settlement);
		setTitleValue("结算统计");
		aq.id(R.id.tv_summary).text("剩余待收款合计:");
		this.shopId = (Integer) getIntentFrom("int");
		aq.id(R.id.tv_download).clicked(this);
		aq.id(R.id.tv_title).text("签约需求方");
		aq.id(R.id.btn_release).text("立即申请付款").clicked(this);
		aq.id(R.id.la_1).clicked(this);
		aq.id(R.id.la_2).clicked(this);
		aq.id(R.id.la_3).clicked(this);


		// At this point the popup has not been built and ptrlList is null, so this request's
		// callback returns at its first check. The list really loads when the popup's autoRefresh
		// triggers onRefresh.
		getChooseData();
		// The summary is fetched at start only when the intent carried 0. Otherwise it waits until
		// a party is picked in the popup.
		if (shopId==0) getData();
		
	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_download) {
			// Each click inflates a fresh popup, so the party list reloads from page 1 every time
			// it opens.
			buildPopup();
		} else if (v.getId() == R.id.la_1) {
			// Each header toggles its flag, arrow icon and list visibility together. This keeps
			// the flag in step with what buildView will restore.
			if (unacceptListExpanded) {
				unacceptListExpanded = false;
				aq.id(R.id.img1).image(R.mipmap.ic_arrow_down1);
				aq.id(R.id.list1).visibility(View.GONE);
			} else {
				unacceptListExpanded = true;
				aq.id(R.id.img1).image(R.mipmap.ic_arrow_up1);
				aq.id(R.id.list1).visibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.la_2) {
			if (acceptListExpanded) {
				acceptListExpanded = false;
				aq.id(R.id.img2).image(R.mipmap.ic_arrow_down1);
				aq.id(R.id.list2).visibility(View.GONE);
			} else {
				acceptListExpanded = true;
				aq.id(R.id.img2).image(R.mipmap.ic_arrow_up1);
				aq.id(R.id.list2).visibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.la_3) {
			if (paymentListExpanded) {
				paymentListExpanded = false;
				aq.id(R.id.img3).image(R.mipmap.ic_arrow_down1);
				aq.id(R.id.list3).visibility(View.GONE);
			} else {
				paymentListExpanded = true;
				aq.id(R.id.img3).image(R.mipmap.ic_arrow_up1);
				aq.id(R.id.list3).visibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.btn_release) {

			if (shopAmountInfo==null){
				this.showMsg("请选择签约需求方");
				return;
			}
			// Hands the chosen ShopAmountInfo object to the apply screen.
			IntentManager.getInstance().setIntentTo(mContext, SettlementApplyActivity.class,shopAmountInfo);
		}
	}
	
	private void getData() {
		this.showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", this.shopId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// The progress dialog is dismissed before any check, so it closes on success,
				// server error and network failure alike.
				dismissProgressDialog();
				if (jsonObject != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
							SettlementInfo.class, StringUtils.toString(jsonObject));
					// A reply that cannot be parsed ends here silently, with no message shown.
					if (result == null)
						return;
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						// The cast holds because the parser was given SettlementInfo.class.
						info = (SettlementInfo) result.getData();
						buildView();
					} else {
						showMsg(result.getInfo());
					}

				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.settlement_summary, params, cb);
	}

	private void buildView() {
		aq.id(R.id.tv_money).text(StringUtils.divisionDecimalTwo(info.unpaidAmount));
		aq.id(R.id.tv_money1).text(StringUtils.divisionDecimalTwo(info.confirmAmount));
		aq.id(R.id.tv_money2).text(StringUtils.divisionDecimalTwo(info.unacceptAmount));
		aq.id(R.id.tv_money3).text(StringUtils.divisionDecimalTwo(info.unacceptInvoiceAmount));
		aq.id(R.id.tv_money4).text(StringUtils.divisionDecimalTwo(info.acceptAmount));
		aq.id(R.id.tv_money5).text(StringUtils.divisionDecimalTwo(info.acceptInvoiceAmount));
		aq.id(R.id.tv_money6).text(StringUtils.divisionDecimalTwo(info.paymentAmount));
		
		// Counts are shown with the unit suffix 单 appended.
		aq.id(R.id.tv1).text(info.confirmQuantity + "单");
		aq.id(R.id.tv2).text(info.unacceptQuantity + "单");
		aq.id(R.id.tv3).text(info.unacceptInvoiceQuantity + "单");
		aq.id(R.id.tv4).text(info.acceptQuantity + "单");
		aq.id(R.id.tv5).text(info.acceptInvoiceQuantity + "单");
		aq.id(R.id.tv6).text(info.paymentQuantity + "单");


		// Adapters are rebuilt on every reload. The click handler below reads the activity's info
		// field at click time, so it indexes the latest summary's list.
		BaseListAdapter<OrderAmountInfo> adapter1 = new BaseListAdapter<OrderAmountInfo>(mContext, info.unacceptList, R.layout.item_settlement) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<OrderAmountInfo> list, OrderAmountInfo info) {
				holder.setText(R.id.tv_id, "订单ID：" + info.orderId);
				holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(info.orderAmount));
				holder.setText(R.id.tv_date, info.orderTime);
				holder.setText(R.id.tv_summary, info.orderStatus + "");
	
			}
		};
		aq.id(R.id.list1).adapter(adapter1)
				.itemClicked((parent, view, position, id) -> {
					OrderAmountInfo orderInfo = info.unacceptList.get(position);
					IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class, orderInfo.orderId);
				});
		// The list is sized after its adapter is set, so its measurement sees the new rows.
		setListViewHeightBasedOnChildren(aq.id(R.id.list1).getListView());

		BaseListAdapter<OrderAmountInfo> adapter2 = new BaseListAdapter<OrderAmountInfo>(mContext, info.acceptList, R.layout.item_settlement) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<OrderAmountInfo> list, OrderAmountInfo info) {
				holder.setText(R.id.tv_id, "订单ID：" + info.orderId);
				holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(info.orderAmount));
				holder.setText(R.id.tv_date, info.orderTime);
				holder.setText(R.id.tv_summary, info.orderStatus + "");
	
			}
		};
		aq.id(R.id.list2).adapter(adapter2)
				.itemClicked((parent, view, position, id) -> {
					OrderAmountInfo orderInfo = info.acceptList.get(position);
					IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class, orderInfo.orderId);
				});
		setListViewHeightBasedOnChildren(aq.id(R.id.list2).getListView());

		// Payment rows use another layout and have no row click. Only the edit view opens the
		// detail screen, keyed by paymentLogId.
		BaseListAdapter<PaymentInfo> adapter3 = new BaseListAdapter<PaymentInfo>(mContext, info.paymentList, R.layout.item_settlement1) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<PaymentInfo> list, PaymentInfo info) {
				holder.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(info.paymentAmount));
				holder.setText(R.id.tv_date, info.paymentTime);
				holder.getView(R.id.tv_item_edit)
						.setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext,
								SettlementDetailActivity.class, info.paymentLogId));
			}
		};
		aq.id(R.id.list3).adapter(adapter3);
		setListViewHeightBasedOnChildren(aq.id(R.id.list3).getListView());

		// Rebuilding the adapters does not change visibility, so the remembered expansion state is
		// applied here.
		aq.id(R.id.list1).visibility(unacceptListExpanded ? View.VISIBLE : View.GONE);
		aq.id(R.id.list2).visibility(acceptListExpanded ? View.VISIBLE : View.GONE);
		aq.id(R.id.list3).visibility(paymentListExpanded ? View.VISIBLE : View.GONE);
	}

	private void getChooseData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Pages hold 10 entries. The same 10 is the threshold below for detecting the last page.
		params.put("pageNum", page);
		params.put("numPerPage", 10);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// Replies that arrive before the popup exists are dropped, including the one fired
				// from init.
				if (ptrlList == null) return;
				// Both indicators are stopped because this callback serves both refresh and
				// load-more.
				ptrlList.finishRefresh();
				ptrlList.finishLoadMore();
				if (jsonObject != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(
							new TypeToken<Collection<ShopAmountInfo>>() {
							}, StringUtils.toString(jsonObject));
					if (result == null)
						return;
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						List<ShopAmountInfo> infos = (List<ShopAmountInfo>) result.getData();
						// Page 1 replaces msgList and builds a new adapter. Later pages append
						// through addData to the same list.
						if (page == 1) {
							msgList = infos;
							rBaseAdapter = new RBaseAdapter<ShopAmountInfo>(R.layout.listview_item7,msgList) {
								@Override
								protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, ShopAmountInfo item) {
									helper.setText(R.id.tv_title,"剩余待收");
									helper.setText(R.id.id_text, item.shopName);
									helper.setText(R.id.tv_money, StringUtils.divisionDecimalTwo(item.unpaidAmount));
									CheckBox id_checkbox = ((CheckBox) helper.getView(R.id.id_checkbox));
									id_checkbox.setChecked(item.isChoose);

								}
							};
							
							// Single selection works by clearing isChoose on every loaded entry
							// and then marking the clicked one, which the checkbox in convert
							// reflects. The click also switches shopId, labels tv_download with
							// the shop name, reloads the summary and closes the popup.
							rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
								shopAmountInfo = msgList.get(position);
								msgList.forEach(value -> {
									value.isChoose = false;
								});
								msgList.get(position).isChoose = true;
								shopId=msgList.get(position).shopId;
								aq.id(R.id.tv_download).text(msgList.get(position).shopName);
								getData();
								popup.dismiss();
							});
							
							setAdapter(recyclerView, rBaseAdapter, 1);
						} else {
							rBaseAdapter.addData(infos);
						}

						// A short page marks the end. For example, 7 entries disable load-more.
						// Exactly 10 keep it enabled, so the next page may come back empty and
						// disable it then.
						if (infos.size() < 10) {
							ptrlList.setCanLoadMore(false);
							getFoot(false);
						} else {
							ptrlList.setCanLoadMore(true);
							getFoot(true);
						}
					} else {
						// A server-side failure leaves page unchanged. Only a missing reply steps
						// it back.
						showMsg(result.getInfo());
					}

				} else {
					// Stepping back after a failed load-more makes the next pull request the same
					// page again.
					if (page > 1) page--;
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.get_settlement_account, params, cb);
	}
	
	private void buildPopup() {
		View popView = LayoutInflater.from(this.mContext).inflate(R.layout.popup_layout1, null);
		((TextView) popView.findViewById(R.id.tv_popup_title)).setText("选择签约需求方");
		ImageView btnClose = (ImageView) popView.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(v -> {
			popup.dismiss();
		});
		// These views belong to the new popup, and the list callback uses them from now on.
		ptrlList = (PullToRefreshLayout) popView.findViewById(R.id.ptrl_list);
		recyclerView = (RecyclerView) popView.findViewById(R.id.recycle_view);
		ptrlList.setOnPullRefreshListener(this);
		// Triggers the first page load through onRefresh, before the window is shown below.
		ptrlList.autoRefresh();

		popup = build2Popup(popView);
		// Dismissal by the close button, an outside touch or an item click all restore the 0.5 dim
		// applied in build2Popup.
		popup.setOnDismissListener(() -> {
			backgroundAlpha(1f);
		});
		
	}

	// Shows the view as a bottom popup of half the window height and dims the background
	private PopupWindow build2Popup(View view) {
		// The width fills the screen, and the height is half the window height from DensityUtil.
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) / 2);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the focusable window.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.AnimBottom);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		return window;
	}
	
	@Override
	public void onRefresh() {
		// Resetting to page 1 makes getChooseData rebuild the adapter instead of appending.
		page = 1;
		getChooseData();
	}

	@Override
	public void onLoadMore() {
		// Advances before requesting. A network failure undoes this in the callback.
		page++;
		getChooseData();
	}
}
