/*
 * Shows the review records of one order item as a paged list, fetched ten per page from the
 * acceptance-record endpoint. onCreate builds the view and loads page 1; pulling down resets page
 * to 1, and loading more advances it before fetching again. The callback replaces the adapter on
 * page 1 and appends on later pages, and a page shorter than ten rows turns off further loading.
 * When a load fails, page is stepped back so the next load-more asks for the same page again.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.CheckRecordInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审核记录
 *
 */
public class OrderCheckRecordActivity extends BasePullActivity {

	/**
	 * Rows of the first page; later pages are handed straight to the adapter.
	 */
	private List<CheckRecordInfo> msgList;
	/**
	 * 1-based page number sent as pageNum; the pull listener and the failure paths in the callback
	 * change it.
	 */
	private int page = 1;
	/**
	 * Created again on each page-1 result, so a refresh always starts from a fresh list.
	 */
	private RBaseAdapter<CheckRecordInfo> rBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setTitleValue("审核记录");
		getPageData();

	}

	private void initView() {
		ptrlList.setBackgroundColor(getResources().getColor(R.color.white));
		aq.id(R.id.tv_news_line).visibility(View.GONE);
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
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("pageNum", page);
		paramMap.put("numPerPage", 10);
		// Both ids come from the launching intent, and the casts expect them to have been stored
		// as Integer.
		Integer orderId = (Integer) getIntentFrom("orderId");
		Integer orderDetailItemId = (Integer) getIntentFrom("orderDetailItemId");
		paramMap.put("orderId", orderId);
		paramMap.put("orderDetailItemId", orderDetailItemId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// The callback is shared by refresh and load-more, so both indicators are stopped
				// whichever one started the request.
				ptrlList.finishRefresh();
				ptrlList.finishLoadMore();
				if (object != null) {
					BaseJSonResult baseJSonResult = ECJSon2BeanUtils
							.toJsonListBaseJSonResult(new TypeToken<Collection<CheckRecordInfo>>() {
							}, StringUtils.toString(object));
					if (baseJSonResult == null) {
						// Undoes the page++ from load-more, so a failed page 3 leaves page at 2
						// and the next load-more asks for 3 again; page 1 is never lowered.
						if (page > 1) page--;
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
						List<CheckRecordInfo> list = (List<CheckRecordInfo>) baseJSonResult.getData();
						if (page == 1) {
							msgList = list;
							rBaseAdapter = new RBaseAdapter<CheckRecordInfo>(R.layout.item_check_record, msgList) {
								@Override
								protected void convert(BaseViewHolder helper, CheckRecordInfo item) {
									helper.setText(R.id.msg_date, item.operateTime);
									// Only acceptStatus 1 counts as passed; 4 shows as cancelled
									// and every other value as not passed.
									helper.setText(R.id.msg_title, item.acceptStatus == 1 ? "验收通过":item.acceptStatus == 4 ? "已取消":"验收不通过");
									// reviewComments may hold HTML markup, which is rendered; an
									// empty value shows an empty string.
									helper.setText(R.id.msg_content, StringUtils.isEmpty(item.reviewComments)?"":Html.fromHtml(item.reviewComments));
								}
							};
							setAdapter(rBaseAdapter, 1);
						} else rBaseAdapter.addData(list);
						// Pages are ten rows, so nine or fewer rows means the server has no more
						// and load-more is switched off.
						if (list.size() < 10) {
							// 最后一页
							ptrlList.setCanLoadMore(false);
							getFoot(false);
						} else {
							ptrlList.setCanLoadMore(true);
							getFoot(true);
						}
					} else {
						if (page > 1) page--;
						showMsg(baseJSonResult.getInfo());
					}
				} else {
					// A null JSON object is taken as a network failure and shows the generic HTTP
					// message.
					if (page > 1) page--;
					showMsg(getString(R.string.msg_http));
				}
			}

		};
		HttpHelper.getInstance().httpRequest(aq, "https://api.example/service/order/service-result-accept-record", paramMap, cb);
	}

}
