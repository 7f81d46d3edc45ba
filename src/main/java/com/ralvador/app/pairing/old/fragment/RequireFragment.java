/*
 * Shows one review-status tab of the user's requirements as a paged pull-to-refresh list, where
 * each row can be opened, edited or closed. Pulling down, or coming back with RESULT_OK from an
 * edit or detail screen, resets page to 1, and getPageData then rebuilds the adapter from the
 * first 10 rows. Pulling up increments page and appends the next 10 rows. A failed load steps page
 * back, so the next load-more retries the same page. Closing a row first asks for confirmation in
 * showTip; close then posts the id and triggers a refresh. The type field is both the reviewStatus
 * filter and the switch for the per-row controls.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.DetailAppointmentActivity;
import com.ralvador.app.pairing.old.activity.EditRequireActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ProductInfo;
import com.ralvador.app.pairing.old.bean.RequireListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Description:需求
 */
public class RequireFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * 1-based page index sent as pageNum. onRefresh resets it to 1 and onLoadMore increments it. A
     * failed load for page 2 or later decrements it again, so it never drops below 1.
     */
    private int page = 1;

    /**
     * Sent as reviewStatus on every list request. During binding, 2 swaps the manufacturer area
     * for a tappable review-comment view and 3 hides the close button. It must be set through
     * setType before the first load runs.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Recreated on every page-1 load and only appended to for later pages. dataList holds the
     * page-1 list given to the adapter, and the row click handler looks rows up in it by position.
     */
    private RBaseAdapter<RequireListInfo> rBaseAdapter;
    private List<RequireListInfo> dataList;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);

        return view;
    }


    /**
     * Requests 10 rows for the current page and type. The callback's first steps end both the
     * refresh and the load-more animations, so no outcome leaves a spinner running.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("reviewStatus", type);


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object == null) {
                    // A failed load-more undoes the increment from onLoadMore. For example, if
                    // page 3 fails, page goes back to 2 and the next pull asks for 3 again.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                    return;
                } else {
                    String resultStr = StringUtils.toString(object);

                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireListInfo>>() {
                        }, resultStr);

                    // An unparseable response gets the same rollback as a network failure, but no
                    // message is shown.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        List<RequireListInfo> dataList = (List<RequireListInfo>) result.getData();

                        // The first page replaces the list with a fresh adapter, which discards
                        // rows from earlier pages; later pages only append to the existing
                        // adapter.
                        if(page == 1){
                            RequireFragment.this.dataList = (List<RequireListInfo>) result.getData();
                            rBaseAdapter = new RBaseAdapter<RequireListInfo>(R.layout.item_require_list,
                                    RequireFragment.this.dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper,
                                                       RequireListInfo item) {
                                    ProductInfo product = item.product;

                                    ImageLoadHelper.getInstance()
                                            .loadImageWithCreateShow(helper.getView(R.id.img_item_interest),
                                                    product.ossCoverImage);

                                    helper.setText(R.id.tv_item_title, product.productName);

                                    // Shows at most two attribute names, plus '···' in the third
                                    // slot when there are more than two. For example, 1 attribute
                                    // fills slot 1 only, 2 fill slots 1 and 2, and 4 give names 1
                                    // and 2 plus '···'. Every branch sets each slot explicitly
                                    // because reused row views keep the previous row's visibility.
                                    if(product.productAttribute != null && product.productAttribute.size() >0){
                                        int size = product.productAttribute.size();
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine1,
                                                product.productAttribute.get(0).name);

                                        if(size > 1){
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine2,
                                                    product.productAttribute.get(1).name);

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

                                    // Only the first service name is shown; any further services
                                    // collapse into a single '···' marker.
                                    if(item.requirementService != null && item.requirementService.size()>0){

                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, item.requirementService.get(0).name);
                                        if(item.requirementService.size() > 1){
                                            helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_type,"···");
                                        }else {
                                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                    }else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }

                                    // For review status 2, the manufacturer area is hidden and the
                                    // message view is shown; tapping it opens a dialog with the
                                    // row's review comments. Other statuses get the reverse.
                                    if(type == 2){
                                        helper.setGone(R.id.la_item_manufactor, true);
                                        helper.setGone(R.id.tv_item_msg, false);
                                        helper.getView(R.id.tv_item_msg).setOnClickListener(v -> showAuditFailed(item.reviewComments));
                                    }else {
                                        helper.setGone(R.id.la_item_manufactor, false);
                                        helper.setGone(R.id.tv_item_msg, true);

                                    }

                                    helper.setText(R.id.tv_item_name, product.manufactor);
                                    // A null sign count is shown as "0" rather than "null".
                                    helper.setText(R.id.tv_item_manufactor,
                                            item.sginNum == null?"0":item.sginNum+"");

                                    // Rows with status 3 get no close button; rows with any other
                                    // status can be closed through the confirmation dialog.
                                    if(type == 3){
                                        helper.setGone(R.id.tv_item_close, true);
                                    }else {
                                        helper.setGone(R.id.tv_item_close, false);
                                    }

                                    helper.getView(R.id.tv_item_close).setOnClickListener(v -> showTip(item.requirementId));

                                    // The 100 passed here matches the request code that
                                    // onActivityResult checks before refreshing.
                                    helper.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                                        IntentManager.getInstance().setIntentTo(mContext, EditRequireActivity.class,
                                            item.requirementId, 100);
                                    });

                                }
                            };
                            // Opens the detail screen with the whole row object, found by position
                            // in dataList, and passes the same 100 code.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                RequireListInfo data = RequireFragment.this.dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, DetailAppointmentActivity.class, data, 100);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);


                        }else {
                            rBaseAdapter.addData(dataList);

                        }

                        // A page shorter than the 10 rows requested is taken as the last one, so
                        // load-more is turned off and getFoot is passed false. A full page of
                        // exactly 10 keeps load-more on, even if no rows follow.
                        if (dataList.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }


                    } else {
                        // On a server-reported failure, page is rolled back and the server's info
                        // text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }

                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.requirement_list, params, cb);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from screens started with code 100 and ending with RESULT_OK trigger a
        // refresh; any other result is ignored.
        if (resultCode == Activity.RESULT_OK  && requestCode == 100) {
            ptrlList.autoRefresh();

        }

    }

    /**
     * Keeps the last confirmation dialog so that a second tap dismisses the old one before a new
     * one is shown.
     */
    private Dialog tipDialog;

    /**
     * Builds a dialog warning that the action cannot be undone. Confirming dismisses it and calls
     * close with the row's id; cancelling only dismisses it.
     */
    private void showTip(Integer id){
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        tv_msg.setText("此操作不可逆，是否继续");

        contentView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                close(id);
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // The dialog is 70% of the window width; for example, 1080 px gives 1080*7/10 = 756.
        // Multiplying before dividing matters, because 7/10 alone would truncate to 0 in integer
        // math.
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Posts the requirement id to the close endpoint while a progress dialog is shown. On success
     * the list is refreshed so the row's new state loads. On a server failure the info text is
     * shown, and an unparseable reply is dropped without a message.
     */
    private void close(Integer requirementId){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("requirementId", requirementId);


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                } else {
                    String resultStr = StringUtils.toString(object);

                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,resultStr);

                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        ptrlList.autoRefresh();

                    } else {
                        showMsg(result.getInfo());
                    }

                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.colse_require, params, cb);

    }




    @Override
    public void onRefresh() {
        // A pull-down always restarts from the first page, which makes getPageData rebuild the
        // adapter.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request and is rolled back if the request fails.
        ++page;
        getPageData();
    }


}
