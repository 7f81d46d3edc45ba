/*
 * Shows a paged, pull-to-refresh list of the user's product corrections, each row with its review
 * state, and opens a detail screen when a row is tapped. Creating the view starts an automatic
 * refresh. onRefresh and onLoadMore set the shared page counter and call getPageData, whose
 * callback either builds a new adapter for page 1 or appends rows for later pages. A row's edit
 * link shows the reviewer's comments in a centred dialog. A RESULT_OK return with request code 100
 * reloads from page 1.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ProductErrorDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ProductInfo;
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

public class ProductCorrectionListFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * 1-based page number sent as pageNum. onRefresh resets it to 1 and onLoadMore advances it
     * before each request, and the callback reads it to choose between replacing the list and
     * appending to it.
     */
    private int page = 1;
    /**
     * The list the adapter was created over on the last successful page-1 load; item clicks index
     * into it by position.
     */
    private List<ProductInfo> dataList;
    private RBaseAdapter<ProductInfo> rBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The first load is requested as soon as the view exists, and the next line registers this
        // fragment for the refresh and load-more callbacks.
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;

    }

    /**
     * 获取产品分页列表
     */
    private void getPageData() {
        // Only the page number is sent, so the page size is left to the server, while the callback
        // treats fewer than 10 rows as the final page.
        Map<String, Object> params = new HashMap();
        params.put("pageNum", page);

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The refresh indicator and progress dialog are cleared first, so they stop on
                // every path below, including the silent early return and the error messages.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                List<ProductInfo> returnlist;
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductInfo>>() {
                    }, StringUtils.toString(json));
                    // An unparsable body ends the callback without a message, and the list keeps
                    // what it already showed.
                    if (result == null) {
                        return;
                    }
                    // The data is used only when both the result code matches SUCCESS and the
                    // succeed flag is set; otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        returnlist = (List) result.getData();
                        // Page 1 replaces everything: a fresh adapter is built over the returned
                        // list and attached, so a refresh drops previously appended pages. Later
                        // pages go to addData on the existing adapter, which requires a page-1
                        // load to have succeeded first.
                        if (page == 1) {
                            dataList = returnlist;
                            rBaseAdapter = new RBaseAdapter<ProductInfo>(R.layout.item_error_product, dataList) {
                                @Override
                                protected void convert(BaseViewHolder vh, ProductInfo o) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) vh.getView(R.id.img_item_interest), o.coverImage);
                                    vh.setText(R.id.tv_item_title, o.productName);
                                    vh.setText(R.id.tv_item_name, o.manufactor);
                                    vh.setText(R.id.tv_item_area, o.regNo);
                                    // reviewStatus 0 hides the edit area and shows a red pending
                                    // label. A value of 1 shows the area with a grey label. Any
                                    // other value shows the area with a red not-passed label.
                                    if (o.reviewStatus == 0) {
                                        vh.setGone(R.id.la_item_edit, true);
                                        vh.setText(R.id.tv_status, "待处理");
                                        vh.setTextColorRes(R.id.tv_status, R.color.gallery_red);
                                    } else {
                                        vh.setGone(R.id.la_item_edit, false);
                                        if (o.reviewStatus == 1) {
                                            vh.setText(R.id.tv_status, "纠错通过");
                                            vh.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                        }else {
                                            vh.setText(R.id.tv_status, "审核未通过");
                                            vh.setTextColorRes(R.id.tv_status, R.color.gallery_red);
                                        }
                                    }
                                    // The listener is reset on every bind, so a recycled row opens
                                    // the comments of the product it currently displays.
                                    vh.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                                        showAudit(o.reviewComments);
                                    });
                                }
                            };
                            // Tapping a row opens the error-detail screen with that product's id,
                            // looked up by position in dataList.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ProductInfo productInfo = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ProductErrorDetailActivity.class, productInfo.productId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(returnlist);
                        }
                        // Fewer than 10 rows is taken as the end of the list. For example, 7 rows
                        // turns load-more off, while exactly 10 keeps it on, so a final full page
                        // costs one more request that returns fewer rows.
                        if (returnlist.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body is treated as a network failure and shows the generic HTTP
                    // message.
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.error_list, params, cb);
    }

    private Dialog tipDialog;

    /**
     * 审核意见
     */
    public void showAudit(String info) {
        // Inflates the notice layout and shows it as a centred custom alert, then resizes the
        // window once the dialog exists.
        View loginView = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        Dialog pDialog = DialogUIUtils.showCustomAlert(mContext, loginView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = pDialog.getWindow().getAttributes();
        // The width is 70% of the window width, and multiplying before dividing keeps integer
        // precision: 1080 px gives 1080*7/10 = 756. requireNonNull throws if the fragment has no
        // activity.
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        pDialog.getWindow().setAttributes(params);
        // A transparent window background removes the default dialog frame behind the inflated
        // layout.
        pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) loginView.findViewById(R.id.tv_title)).setText("反馈结果");
        TextView tv_msg = loginView.findViewById(R.id.tv_msg);
        TextView btn_commit = loginView.findViewById(R.id.btn_commit);
        // A null or empty comment is shown as blank text.
        tv_msg.setText(StringUtils.isEmpty(info) ? "" : info);
        btn_commit.setOnClickListener(v -> {
            pDialog.dismiss();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 100 reloads, restarting from page 1. Other codes and
        // cancelled results leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    page = 1;
                    getPageData();
                    break;
            }
        }
    }

    /**
     * 弹窗
     */
    private void showTip(ProductInfo productInfo) {
        if (tipDialog != null) tipDialog.dismiss();
        View loginView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tv_msg = loginView.findViewById(R.id.tv_msg);
        tv_msg.setText("您确定要删除产品吗？");
        loginView.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            tipDialog.dismiss();
            close(productInfo);
        });
        loginView.findViewById(R.id.btn_cancel).setOnClickListener(v -> tipDialog.dismiss());
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), loginView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 关闭产品
     */
    private void close(ProductInfo productInfo) {
        showProgressDialog();
        Map<String, Object> params = new HashMap();
        params.put("productId", productInfo.productId);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        page = 1;
                        getPageData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.colse_product, params, cb);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the callback rebuild the adapter instead of appending.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The counter is advanced before the request, so the callback sees a page above 1 and
        // appends the rows.
        page++;
        getPageData();
    }
}
