/*
 * Shows a paged, searchable list of signed requirements for one agreement. onCreate reads the
 * agreement id from the intent, wires up the search box and triggers a refresh. The pull listener
 * installed by initView turns refresh and load-more into calls to getPageData, and both share the
 * page counter. getPageData posts the page number, agreement id, page size and optional keyword.
 * Its callback either builds a fresh adapter for page 1 or appends to the existing one, then uses
 * the size of the page to decide whether more pages can be loaded.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签约需求
 */
public class ListRequireChooseActivity extends BasePullActivity implements
        OnPullRefreshListener {

	/**
	 * Created anew on each page-1 response and reused for appends on later pages.
	 */
	private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    private List<RequireInterestInfo> requireInfoList;
	/**
	 * 1-based page number sent as pageNum; a refresh resets it to 1 and load-more raises it by
	 * one.
	 */
	private int page=1;
	/**
	 * The agreement whose requirements are listed. It is read from the intent's integer extra and
	 * sent with every page request.
	 */
	private Integer agreementId;
	/**
	 * Search text from the last search action; null until the user searches.
	 */
	private String keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pull listener is installed before the first autoRefresh below, so that refresh
        // reaches getPageData.
        initView();
        agreementId=(Integer)getIntentFrom("int");
        setTitleValue("查看签约需求");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
       EditText editText= aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索产品名称");
		editText.setOnEditorActionListener(
				(v,actionId,event)->{
					// Only the keyboard's search action is consumed; returning false for other
					// actions leaves them to default handling.
					if(actionId==EditorInfo.IME_ACTION_SEARCH){
						delKeyboard(2);
						keyword=aq.id(R.id.et_search).getText().toString();
						// The new keyword takes effect through this refresh, which reissues the
						// request with it.
						ptrlList.autoRefresh();
						return true;
					}
					return false;
		});
		ptrlList.autoRefresh();
	}

	private void initView() {
		ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getPageData();

			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request and goes back on a network or server
				// failure.
				page++;
				getPageData();
			}
		});
	}
    
	private void getPageData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// numPerPage is fixed at 10, and the same 10 is the threshold the callback uses to decide
		// whether more pages exist.
		map.put("pageNum", page);
		map.put("agreementId", agreementId);
		map.put("numPerPage", 10);
		// An empty keyword is left out of the request rather than sent as blank, so clearing the
		// box and searching again sends no keyword filter.
		if(StringUtils.isNotEmpty(keyword)){
		    map.put("keyword", keyword);
        }

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// Both pull indicators are stopped first, so neither stays spinning whatever the
				// outcome.
				ptrlList.finishRefresh();
				ptrlList.finishLoadMore();
				if (jsonObject == null) {
					// On page 1 there is nothing to roll back, so page never drops below 1.
					if (page > 1) {
						page -= 1;
					}
					showMsg(getString(R.string.msg_http));
					return;
				}
				BaseJSonResult rs = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {},
						StringUtils.toString(jsonObject));
				// An unparseable body returns without touching the page counter or the list.
				if (rs == null) {
					return;
				}
				// Both the result code and the succeed flag must show success; otherwise the
				// server's message is shown.
				if (ResultCode.SUCCESS.equals(rs.getResult())&&(rs.getSucceed())) {
					List<RequireInterestInfo> infos = (List<RequireInterestInfo>) rs.getData();
					// Page 1 replaces the whole list with a new adapter and drops any earlier
					// rows; later pages append to the adapter already in place.
					if (page == 1) {
                        requireInfoList = infos;
                        rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest,
                                requireInfoList) {
                            @Override
                            protected void convert(BaseViewHolder helper,
                                                   RequireInterestInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.coverImage);
                                helper.setText(R.id.tv_item_title, item.productName);
                                // Up to two attribute names are shown, and a third slot shows an
                                // ellipsis when there are more than two. For example, four names
                                // show the first two plus "···".
                                if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                    int len = item.productAttributeNames.size();
                                    // Each slot is made visible or gone explicitly on every bind,
                                    // because row views are recycled and would otherwise keep the
                                    // previous item's state.
                                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                    if (len > 1) {
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                    } else {
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    if (len > 2) {
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine3, "···");
                                    } else {
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                } else {
                                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                    helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                    helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                }
                                // Only the first service category is shown, with an ellipsis slot
                                // when there is more than one.
                                if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                                    helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                                    if (item.serviceCategoryNames.size() > 1) {
                                        helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_type, "···");
                                    } else {
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                } else {
                                    helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                helper.setText(R.id.tv_item_name, item.manufactor);
                                helper.setText(R.id.tv_item_manufactor, item.shopName);
                                helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                            }
                        };
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                            // Only users whose platformRole is 1 can open the requirement detail;
                            // for anyone else a tap does nothing.
                            if(MyApplication.getInstance().getUserInfo().platformRole==1){
                                // The tapped row's requirementId is handed to
                                // RequireListDetailActivity.
                                RequireInterestInfo requireInterestInfo = requireInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class,requireInterestInfo.requirementId);
                            }
                        });
						setAdapter(rBaseAdapter, 1);
					}
					else {
                        rBaseAdapter.addData(infos);
					}
					// A short page means the last page. With 23 matches, pages 1 and 2 return 10
					// rows and keep load-more on, and page 3 returns 3 rows and turns it off.
					if (infos.size() < 10) {
						ptrlList.setCanLoadMore(false);
						getFoot(false);
                    } else {
						ptrlList.setCanLoadMore(true);
						getFoot(true);
					}
				} else {
					if (page > 1) {
						page -= 1;
					}
					showMsg(rs.getInfo());
				}
			}
		};
		// The callback above runs when the asynchronous request completes.
		HttpHelper.getInstance().httpRequest(aq, Api.agreement_requirement_list, map, callback);
	}
}
