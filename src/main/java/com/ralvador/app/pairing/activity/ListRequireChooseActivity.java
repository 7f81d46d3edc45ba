/*
 * Shows a searchable list of the requirements tied to one agreement id, ten rows per page from the
 * server. Pull-to-refresh sets the shared page counter to 1 and load-more increments it. Both then
 * call getPageData, whose callback rebuilds the adapter for page 1 or appends rows for later
 * pages. A keyboard search stores the keyword and triggers a refresh, so the keyword is sent with
 * every later request until a new search replaces it. A failed load-more steps the counter back so
 * the next load-more asks for the same page again.
 */
package com.ralvador.app.pairing.activity;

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
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ListRequireChooseActivity extends BasePullActivity implements OnPullRefreshListener {


    /**
     * One-based page number shared by refresh, load-more and the response callback; the callback
     * reads it when the response arrives, not when the request was sent.
     */
    private int page = 1;
    /**
     * Rows of the current first page; item clicks look up the tapped row in this list by adapter
     * position.
     */
    private List<RequireInterestInfo> requireInfoList;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    /**
     * Sent as agreementId with every page request.
     */
    private Integer agreementId;
    /**
     * Null until the first search; it is only sent when non-empty, so searching with an empty box
     * removes the filter.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The agreement id comes from the launching intent's "int" extra and must be read before
        // the first refresh below uses it.
        agreementId = (Integer) getIntentFrom("int");
        setTitleValue("查看签约需求");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        final EditText editText = aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索产品名称");
        // Only the search IME action is handled and consumed; any other action returns false so
        // the default editor behaviour still runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                // autoRefresh goes through onRefresh, which resets page to 1, so a new search
                // always starts from the first page.
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        // The first load uses the same refresh path, with no keyword yet.
        ptrlList.autoRefresh();
    }


    /**
     * Registers the pull listener; onCreate calls it before any autoRefresh so that the refresh
     * reaches getPageData.
     */
    private void initView() {
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // The counter moves before the request is sent; the callback undoes this on
                // failure, e.g. a failed page 3 sets it back to 2 and the next load-more asks for
                // 3 again.
                page +=1;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("agreementId", agreementId);
        // The page size of 10 is matched by the size check in the callback that decides whether
        // more pages exist.
        params.put("numPerPage", 10);
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Both finish calls run because the callback does not track whether a refresh or a
                // load-more started the request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                // A null body means the request itself failed; page 1 is never stepped below 1.
                if (jsonObject == null) {
                    if (page > 1) {
                        page -= 1;
                    }
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                BaseJSonResult<List<RequireInterestInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                }, StringUtils.toString(jsonObject));
                // An unparseable body ends the callback with no message and leaves the page
                // counter unchanged.
                if (baseJSonResult == null) {
                    return;
                }
                // A page is accepted only when the result code is SUCCESS and the succeed flag is
                // also true.
                if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                    List<RequireInterestInfo> data = baseJSonResult.getData();
                    // Page 1 builds a new adapter on the returned list, dropping every row shown
                    // before.
                    if (page == 1) {
                        requireInfoList = data;
                        rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                            @Override
                            protected void convert(BaseViewHolder holder, RequireInterestInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img_item_interest), item.coverImage);
                                holder.setText(R.id.tv_item_title, item.productName);
                                // Every branch sets each tag's visibility because recycled rows
                                // keep the state of the item they last showed. At most two
                                // attribute names are shown, and the third slot shows an ellipsis
                                // when more exist: names [a, b, c] show a, b and "···"; [a] shows
                                // only a.
                                if (item.productAttributeNames!=null&& item.productAttributeNames.size()>0) {
                                    int size = item.productAttributeNames.size();
                                    holder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                    holder.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                    if (size > 1) {
                                        holder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                    } else {
                                        holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    if (size > 2) {
                                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_medicine3, "···");
                                    } else {
                                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                }else{
                                    holder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                    holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                    holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                }
                                // Only the first service category is shown; the second slot shows
                                // an ellipsis when there are two or more categories.
                                if (item.serviceCategoryNames!=null&&item.serviceCategoryNames.size()>0) {
                                    holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    holder.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                                    if (item.serviceCategoryNames.size()>1){
                                        holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_type, "···");
                                    } else {
                                        holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }

                                } else {
                                    holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                holder.setText(R.id.tv_item_name, item.manufactor);
                                holder.setText(R.id.tv_item_manufactor, item.shopName);
                                holder.setText(R.id.tv_item_date, item.releaseTime + "发布");
                            }
                        };
                        // A tap opens the detail screen, passing the row's requirementId, only
                        // when the logged-in user's platformRole is 1; for other roles taps do
                        // nothing.
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                            if (MyApplication.getInstance().userInfo.platformRole == 1) {
                                RequireInterestInfo requireInterestInfo = requireInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, requireInterestInfo.requirementId);
                            }
                        });
                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(data);
                    }
                    // A page shorter than 10 rows is taken as the last one and turns load-more
                    // off: 7 rows ends paging, while exactly 10 keeps it on.
                    if (data.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    // A rejected page is stepped back like a network failure, and the server's
                    // info text is shown to the user.
                    if (page > 1) {
                        page -= 1;
                    }
                    showMsg(baseJSonResult.getInfo());
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/agreement/requirement-list", params, cb);
    }
}
