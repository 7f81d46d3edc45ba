/*
 * Shows a shop's requirements a page at a time from the require_list endpoint, with keyword
 * search, lets the user check several, and returns the checked ones as the activity result.
 * onCreate reads the shop id and the chosen ids from the intent, wires search and the confirm
 * button, and starts a refresh. Refresh and load more set page and call getPageData, whose
 * callback pre-checks items whose ids are in requirementIds, then replaces the list on page 1 or
 * appends to it. Each checkbox change calls setTotal, which rebuilds requirementIds and the shown
 * count. The confirm button turns the checked items plus the chosen ids not loaded yet into the
 * result.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

//选择需求签约
public class RequireContractChooseActivity extends BasePullActivity implements OnPullRefreshListener {

    /**
     * A 1-based pageNum. onRefresh resets it to 1 and onLoadMore raises it before the request; a
     * request that returns no JSON steps it back when above 1, so the next load more asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * Null until the first successful page-1 response, which is why the confirm button checks it.
     * Each page-1 response replaces it.
     */
    private List<RequireInterestInfo> requireInfoList;
    /**
     * Ids of chosen requirements. They start from the "list" extra and are used to pre-check items
     * as pages arrive; setTotal then rebuilds them from the loaded items, keeping the ids of items
     * not loaded yet.
     */
    private List<Integer> requirementIds;
    /**
     * Read from the "id" extra and sent as shopId with every page request.
     */
    private Integer shopId;
    /**
     * Built anew on each page-1 response over requireInfoList; later pages are added to it with
     * addData.
     */
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    /**
     * Set only by the search action and sent as keyWords when not empty. It stays set across
     * refresh and load more, so later pages keep the same filter; searching with an empty field
     * drops the filter.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh listener must be in place before autoRefresh below, or the refresh would not
        // reach getPageData.
        initView();
        shopId = (Integer) getIntentFrom("id");
        setTitleValue("选择签约需求");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        aq.id(R.id.la_choose_require).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索产品名称/厂家");
        // Only the search action is handled. It takes the field text as the keyword and refreshes
        // from page 1; returning false passes any other action on to default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        // Assigned before the first refresh starts, because the page callback and setTotal both
        // read this list.
        requirementIds = (List<Integer>) getIntentFrom("list");
        ptrlList.autoRefresh();
        aq.id(R.id.btn_require_yes).clicked(v -> {
            // The result holds the chosen item objects, not their ids. Chosen ids of items not
            // loaded yet follow the loaded ones as items holding only their id.
            if (requireInfoList == null) {
                showMsg("请选择需求");
                return;
            }
            // Only loaded items that are checked count here, so confirm is refused while none are
            // checked, even if requirementIds still holds ids from pages not loaded yet.
            List<RequireInterestInfo> list = requireInfoList.stream().filter(temp -> temp.isChoose).collect(Collectors.toList());
            if (list.isEmpty()) {
                showMsg("请选择需求");
                return;
            }
            // For example, with items 5 and 7 checked and requirementIds [5, 7, 9] where 9 is not
            // loaded, the result is the full objects for 5 and 7, then a bare object holding only
            // requirementId 9.
            requirementIds.stream().filter(id -> list.stream().noneMatch(t -> t.requirementId.equals(id))).forEach(id -> {
                RequireInterestInfo info = new RequireInterestInfo();
                info.requirementId = id;
                list.add(info);
            });
            // The launching intent is reused, so its other extras go back with the result; the
            // "list" extra is overwritten.
            Intent intent = getIntent();
            // The cast selects the putExtra overload that takes a Serializable.
            intent.putExtra("list", (Serializable) list);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void initView() {
        // Both actions go through getPageData, whose callback checks page to decide between
        // replacing the list and appending to it.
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

    /**
     * Recounts from every loaded item each time a checkbox changes, plus the chosen ids of items
     * not loaded yet. For example, 3 checked out of 12 loaded and 1 chosen on a later page shows
     * "4".
     */
    private void setTotal() {
        List<Integer> kept = requireInfoList.stream().filter(t -> t.isChoose).map(t -> t.requirementId).collect(Collectors.toList());
        // Loaded ids come first, then unloaded ones. Keeping the unloaded ids means unchecking
        // items on screen never drops choices made on pages not fetched yet.
        kept.addAll(requirementIds.stream().filter(id -> requireInfoList.stream().noneMatch(t -> t.requirementId.equals(id))).collect(Collectors.toList()));
        // Ids unchecked here leave the list, so a later refresh no longer pre-checks them.
        requirementIds = kept;
        aq.id(R.id.tv_total_choose).text("" + requirementIds.size());
    }

    private void getPageData() {
        // The page size of 10 must match the check against 10 below that ends load more. The other
        // filters are fixed at 0 and the sort at 1.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("shopId", shopId);
        params.put("numPerPage", 10);
        params.put("productCategory", 0);
        params.put("productId", 0);
        params.put("serviceTypeId", 0);
        params.put("sortValue", 1);
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyWords", keyword);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped whatever the outcome, so neither keeps spinning
                // after a failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json == null) {
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                    return;
                }

                // The JSON is parsed into a result whose data is a collection of
                // RequireInterestInfo. A null result returns silently without a message.
                BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                }, StringUtils.toString(json));
                if (result == null) {
                    return;
                }

                // Items are used only when both the result code equals SUCCESS and the succeed
                // flag is true; otherwise the server's info text is shown.
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                    // mark items that were already chosen before
                    List<RequireInterestInfo> itemList = ((List<RequireInterestInfo>) result.getData()).stream().peek(t -> {
                        if (requirementIds.contains(t.requirementId)) {
                            t.isChoose = true;
                        }
                    }).collect(Collectors.toList());
                    // Page 1 replaces the list, so setTotal counts the items pre-checked on this
                    // page and the chosen ids not on it.
                    if (page == 1) {
                        requireInfoList = itemList;
                        setTotal();
                        rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_choose, requireInfoList) {
                            @Override
                            protected void convert(BaseViewHolder helper, RequireInterestInfo item) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                                helper.setText(R.id.tv_item_title, item.productName);
                                // Up to two attribute names are shown, and the third view shows
                                // "···" when there are more. For example, 3 names show the first
                                // two plus "···", and 1 name shows only the first.
                                if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                    int size = item.productAttributeNames.size();
                                    helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                    if (size > 1) {
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                    } else {
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    if (size > 2) {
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
                                // Only the first service category is shown, with "···" in the type
                                // view when there are more.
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
                                CheckBox cbChoose = helper.getView(R.id.cb_choose);
                                // Views are recycled, so the old listener is removed first.
                                // Otherwise setChecked would fire it and write this row's state
                                // into the previous item, then recount.
                                cbChoose.setOnCheckedChangeListener(null);
                                cbChoose.setChecked(item.isChoose);
                                cbChoose.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                    // The item's flag holds the checked state, so it survives
                                    // scrolling and setTotal can recount from it.
                                    item.isChoose = isChecked;
                                    setTotal();
                                });
                                helper.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
                            }
                        };
                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(itemList);
                    }

                    // Fewer than 10 items marks the last page; for example, 7 items turns load
                    // more off. A final page of exactly 10 leaves it on, and the next request
                    // returns fewer.
                    if (itemList.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        // The request runs asynchronously, and everything above runs later in the callback.
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, params, callback);
    }

}
