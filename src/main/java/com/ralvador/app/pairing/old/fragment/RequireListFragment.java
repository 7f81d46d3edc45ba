/*
 * Lists the requirements of one shop in a plain ListView, loading up to 99 matches in a single
 * request with an optional keyword. onCreateView starts the first load, so the host must call
 * setShopId before the view is created. A search action on the keyboard stores the typed text and
 * reloads. Each successful load records the first row's requirementId for getRequirementId and
 * rebuilds the adapter through buildList. setClick can turn off opening the detail screen from a
 * row.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequireListFragment extends BaseFragment {


    private List<RequireInterestInfo> dataList;
    private AQuery aq;
    /**
     * Sent as shopId and read on every load, so it must be set before onCreateView.
     */
    private Integer shopId;
    /**
     * Id of the first row from the latest non-empty load. It stays 0 until such a load arrives,
     * and an empty result leaves the previous value in place.
     */
    private Integer requirementId = 0;

    /**
     * When false, row taps do nothing. It is checked at tap time, so it can be changed after the
     * list is built.
     */
    private boolean isClick = true;

    /**
     * Keyword sent with every load. It is empty until the first search, so the initial load sends
     * an empty string.
     */
    private String searchKey = "";

    public Integer getRequirementId(){
        return requirementId;
    }

    public void setShopId(Integer shopId){
        this.shopId = shopId;
    }

    public void setClick(boolean click){
        isClick = click;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_view_pa1, null);
        aq = new AQuery(rootView);

        getPageData();

        // Only the IME search action is handled and consumed by returning true; other actions
        // return false and get their default handling.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
              ((BaseActivity)mContext).delKeyboard(2);
              // The new text replaces the old keyword; an empty box sends an empty string again.
              searchKey = aq.id(R.id.et_search).getText().toString();
              getPageData();
              return true;
            }
            return false;
        });
        return rootView;
    }

    /**
     * Fetches a single page of up to 99 rows with no paging, so any rows past 99 are never shown.
     * The category, product and service filters are fixed at 0, and sortValue is fixed at 2.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", 1);
        params.put("numPerPage", 99);
        params.put("keyWords", searchKey);
        params.put("productCategory", 0);
        params.put("productId", 0);
        params.put("serviceTypeId", 0);
        params.put("sortValue", 2);
        params.put("shopId", shopId);


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                } else {
                    String resultStr = StringUtils.toString(object);

                    BaseJSonResult res = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<RequireInterestInfo>>() {
                            }, resultStr);

                    if (res == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(res.getResult())
                            && res.getSucceed()) {
                        // Each load replaces the list rather than appending to it.
                        dataList = (List<RequireInterestInfo>) res.getData();
                        if(dataList != null && !dataList.isEmpty()){
                            requirementId = dataList.get(0).requirementId;
                        }
                       // Runs even when the list is null or empty, so the empty placeholder is
                       // shown.
                       buildList();

                    } else {
                        showMsg(res.getInfo());
                    }

                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, params, cb);

    }

    /**
     * Toggles the empty placeholder and sets a new adapter over the current dataList on every
     * call, so the list shows the latest load.
     */
    private void buildList() {
        if (dataList == null || dataList.isEmpty()) {
            aq.id(R.id.la_empty).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_empty).visibility(View.GONE);
        }

        BaseListAdapter<RequireInterestInfo> adapter = new BaseListAdapter<RequireInterestInfo>(mContext, dataList, R.layout.item_require_interest) {

            @Override
            public void getView(BaseViewHolder helper, int position,
                                List<RequireInterestInfo> dataList, RequireInterestInfo item) {
                // tv_line is passed true only for the last row; with 5 rows, that is position 4.
                helper.isVisible(R.id.tv_line, position == RequireListFragment.this.dataList.size()-1);
                ImageLoadHelper.getInstance()
                        .loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest),
                                item.coverImage);
                helper.setText(R.id.tv_item_title, item.productName);

                // Same rule as the review list: up to two attribute names, then '···' when there
                // are more than two. Each slot's visibility is set explicitly because row views
                // may be reused.
                if(item.productAttributeNames != null && item.productAttributeNames.size() >0){
                    int size = item.productAttributeNames.size();
                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_item_medicine1,
                            item.productAttributeNames.get(0));

                    if(size > 1){
                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_medicine2,
                                item.productAttributeNames.get(1));

                    }else {
                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }

                    if(size > 2){
                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_medicine3, "···");
                    }else {
                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                    }


                }else {
                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                    helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                    helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                }

                // Only the first service category is shown, with '···' added when more exist.
                if(item.serviceCategoryNames != null && item.serviceCategoryNames.size()>0){

                    helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                    if(item.serviceCategoryNames.size() > 1){
                        helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_item_type,"···");
                    }else {
                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                    }
                }else {
                    helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                    helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                }

                helper.setText(R.id.tv_item_name, item.manufactor);
                helper.setText(R.id.tv_item_manufactor, item.shopName);
                helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                helper.setText(R.id.tv_count, String.valueOf(item.browseQuantity));

            }
        };
        // A row tap looks up the item by position in dataList and opens the detail screen with its
        // requirementId, but only while isClick is true.
        aq.id(R.id.list_view).adapter(adapter).itemClicked(
                (parent, view, position, id) -> {
                    if (isClick) {
                        RequireInterestInfo info = dataList.get(position);
                        IntentManager.getInstance().setIntentTo(mContext,
                                RequireListDetailActivity.class, info.requirementId);
                    }
                });
    }


}
