/*
 * Shows the user's collected requirements as a paged, pull-to-refresh list, with a cancel button
 * on each row. onRefresh and onLoadMore set the page counter and call getPageData, whose callback
 * builds a fresh adapter for page 1 or appends later pages, then enables load-more only after a
 * full page of 10. Each row sums up the requirement's attribute names and service categories as up
 * to two text chips plus an ellipsis chip. The cancel button posts collectStatus 1 through
 * collectRequirement and refreshes the list on success.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.RequireCollectInfo;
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

public class RequireCollectFragment extends BasePullFragment implements OnPullRefreshListener{

    /**
     * The list from the latest page-1 response; the item click handler looks up rows in it by
     * position.
     */
    List<RequireCollectInfo> dataList;
    RBaseAdapter<RequireCollectInfo> rBaseAdapter;

    /**
     * One-based page number sent as pageNum. onRefresh resets it to 1 and onLoadMore raises it
     * first; server and network failures step it back.
     */
    int page=1;
    /**
     * Stored through the setter; getPageData does not send it.
     */
    private int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view= super.onCreateView(inflater, container, savedInstanceState);
        // Load-more stays off until a response shows whether a full page arrived.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Requests one page of 10 collected requirements; the callback replaces the list on page 1 and
     * appends otherwise.
     */
    private void getPageData() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pageNum", page);
        paramsMap.put("numPerPage", 10);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are cleared first, since either a refresh or a load-more may
                // have started this request, and this runs on every outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();

                dismissProgressDialog();
                if (json != null) {
                   BaseJSonResult<List<RequireCollectInfo>> homeInfo = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireCollectInfo>>() {
                    }, StringUtils.toString(json));
                    // An unparseable body returns early, leaving the list and the page counter as
                    // they are.
                    if (homeInfo == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(homeInfo.getResult()) && homeInfo.getSucceed()) {
                        List<RequireCollectInfo> dataLists = homeInfo.getData();
                        // Page 1 swaps in a new adapter over the response list, dropping the rows
                        // from an earlier refresh.
                        if (page == 1) {
                            dataList = dataLists;
                            rBaseAdapter = new RBaseAdapter<RequireCollectInfo>(R.layout.item_require_collect, dataList) {
                                @Override
                                protected void convert(BaseViewHolder baseViewHolder, RequireCollectInfo requriment) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(baseViewHolder.getView(R.id.img_item_interest), requriment.coverImage);


                                    baseViewHolder.setText(R.id.tv_item_title, requriment.productName);
                                    // Shows at most two attribute names, plus an ellipsis chip
                                    // when there are more. With 3 names: chip 1 gets name 0, chip
                                    // 2 gets name 1, chip 3 shows the ellipsis. With 1 name, chips
                                    // 2 and 3 are hidden.
                                    if(requriment.productAttributeNames!=null&&requriment.productAttributeNames.size()>0){
                                        int size=requriment.productAttributeNames.size();
                                        baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_medicine1, requriment.productAttributeNames.get(0));
                                        if(size>1){
                                            baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            baseViewHolder.setText(R.id.tv_item_medicine2, requriment.productAttributeNames.get(1));
                                        }else {
                                            // Every visibility is set explicitly on each bind, so
                                            // a recycled holder keeps no chips from the previous
                                            // row.
                                            baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }

                                        // The ellipsis chip appears only when more than two names
                                        // exist.
                                        if(size>2){
                                            baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                            baseViewHolder.setText(R.id.tv_item_medicine3, "···");
                                        }else {
                                            baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);

                                        }

                                    }else {
                                        // A null or empty name list hides all three chips.
                                        baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    // Shows the first service category, and an ellipsis in
                                    // tv_item_type when there is more than one; with none, both
                                    // views are hidden.
                                    if(requriment.serviceCategoryNames!=null&&requriment.serviceCategoryNames.size()>0){

                                        baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_area, requriment.serviceCategoryNames.get(0));
                                        if(requriment.serviceCategoryNames.size()>1) {
                                            baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            baseViewHolder.setText(R.id.tv_item_type,"···");

                                        }else {
                                            baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                    }else {

                                        baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }

                                   baseViewHolder.setText(R.id.tv_item_name, requriment.manufactor);


                                    baseViewHolder.setText(R.id.tv_item_manufactor, requriment.shopName);
                                    // The review time is shown as received, followed by a fixed
                                    // suffix.
                                    baseViewHolder.setText(R.id.tv_item_date, requriment.reviewTime+"发布");
                                   // The cancel button passes this row's requirementId to
                                   // collectRequirement.
                                   baseViewHolder.getView(R.id.tv_cancel).setOnClickListener(v->{
                                       collectRequirement(requriment.requirementId);
                                   });
                                }
                            };
                            // A row tap opens the requirement detail screen by requirementId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                RequireCollectInfo requirement = dataList.get(position);

                                IntentManager.getInstance().setIntentTo(mContext,
                                        RequireListDetailActivity.class, requirement.requirementId);
                            });

                            setAdapter(recycleView, rBaseAdapter, 1);


                        } else {
                            rBaseAdapter.addData(dataLists);

                        }
                        // A short page (fewer than 10) ends paging; a full page of 10 keeps
                        // load-more on, even if the next page is empty.
                        if (dataLists.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);

                        }
                    } else {
                        // Rolls the page back so the next load-more retries the same page; page 1
                        // is never lowered.
                        if (page > 1) page--;
                        showMsg(homeInfo.getInfo());
                    }
                } else {
                    // A null body means the request failed, so the page is rolled back and the
                    // generic network message is shown.
                    if (page > 1) page--;
                    showMsg( getString(R.string.msg_http));

                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/requirement/collection-require", paramsMap, ajaxCallback);
    }


    /**
     * Posts the requirement id with collectStatus 1 under a progress dialog. On success it shows a
     * message and asks the pull list to refresh, so the list reloads from the server instead of
     * removing the row locally.
     */
    private void collectRequirement(int requirementId) {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("requirementId", requirementId);
        paramsMap.put("collectStatus", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The response carries no data, so only the result code, succeed flag and info
                    // are used.
                    BaseJSonResult<Void> dataLists = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));

                    // An unparseable body returns without a message; the progress dialog is
                    // already hidden.
                    if (dataLists == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(dataLists.getResult()) && dataLists.getSucceed()) {
                        showMsg("取消收藏");
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(dataLists.getInfo());
                    }
                } else {
                    showMsg( getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/requirement/cancel-or-collect-requirement", paramsMap, ajaxCallback);
    }
    @Override
    public void onRefresh() {
        // A pull refresh always restarts at page 1.
        page=1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; server and network failures in the callback step
        // it back.
        page++;
        getPageData();

    }

}
