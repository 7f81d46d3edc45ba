/*
 * Shows one tab of the user's products, filtered by the review status held in type, as a
 * pull-to-refresh list of 10 per page. onRefresh and onLoadMore set the shared page counter and
 * call getPageData. Its callback builds a new adapter on page 1, appends on later pages, and steps
 * the counter back when a load fails. Row controls depend on type, and a delete is confirmed in a
 * dialog before close posts it and reloads page 1. Each request and each row bind reads type, so
 * setType belongs before the view is created.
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
import com.ralvador.app.pairing.old.activity.CorrectionActivity;
import com.ralvador.app.pairing.old.activity.EditProductActivity;
import com.ralvador.app.pairing.old.activity.ProductDetailActivity;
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

public class ProductFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * 1-based page number, reset by refresh and advanced by load-more before each request. Failed
     * loads step it back, but never below 1.
     */
    private int page = 1;
    /**
     * Sent as reviewStatus and checked on every bind. A value of 1 makes the row button open
     * correction, while other values open editing. A value of 2 shows the comment link, and 3
     * hides the close icon. The default is 0 until setType is called.
     */
    private int type;
    private List<ProductInfo> dataList;
    private RBaseAdapter<ProductInfo> rBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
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
     * 获取产品分页列表
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap();
        params.put("pageNum", page);
        // A fixed page size of 10 matches the size < 10 end-of-list check in the callback.
        params.put("numPerPage", 10);
        params.put("reviewStatus", type);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Clearing both indicators first means they stop on every path, including the
                // early return.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                List<ProductInfo> returnlist;
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        // Stepping back lets the next load-more ask for the same page again: if
                        // page 3 fails, the counter becomes 2 and the next onLoadMore requests 3
                        // again. On page 1 it stays at 1.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        returnlist = (List) result.getData();
                        // Page 1 builds and attaches a fresh adapter over the returned list. Later
                        // pages append through addData, which requires an earlier successful
                        // page-1 load.
                        if (page == 1) {
                            dataList = returnlist;
                            rBaseAdapter = new RBaseAdapter<ProductInfo>(R.layout.item_my_product, dataList) {
                                @Override
                                protected void convert(BaseViewHolder vh, ProductInfo o) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) vh.getView(R.id.img_item_interest), o.coverImage);
                                    vh.setText(R.id.tv_item_title, o.productName);
                                    vh.setText(R.id.tv_item_name, o.manufactor);
                                    vh.setText(R.id.tv_item_area, o.regNo);
                                    if (type == 1) {
                                        vh.setText(R.id.tv_item_edit, "产品纠错");
                                    } else {
                                        vh.setText(R.id.tv_item_edit, "编辑产品");
                                    }
                                    // Editing is started with request code 100 so that a RESULT_OK
                                    // return refreshes the list in onActivityResult. The
                                    // correction screen is opened without a request code.
                                    vh.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                                        if (type == 1) {
                                            IntentManager.getInstance().setIntentTo(mContext, CorrectionActivity.class, o.productId);
                                        } else {
                                            IntentManager.getInstance().setIntentTo(mContext, EditProductActivity.class, o.productId, 100);
                                        }
                                    });
                                    // Only type 2 shows the comment link, wired to this row's
                                    // reviewComments. Every other type removes the link from the
                                    // layout.
                                    if (type == 2) {
                                        vh.setVisible(R.id.tv_item_msg, true);
                                        vh.getView(R.id.tv_item_msg).setOnClickListener(v -> {
                                            showAuditFailed(o.reviewComments);
                                        });
                                    } else {
                                        vh.setGone(R.id.tv_item_msg, true);
                                    }
                                    // Type 3 rows lose the close icon, so deletion cannot be
                                    // started from them.
                                    if (type == 3) {
                                        vh.setGone(R.id.img_close, true);
                                    }
                                    // The close icon only opens the confirmation dialog; nothing
                                    // is sent until the user confirms.
                                    vh.getView(R.id.img_close).setOnClickListener(v -> {
                                        showTip(o);
                                    });
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ProductInfo productInfo = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ProductDetailActivity.class, productInfo.productId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(returnlist);
                        }
                        // Fewer than 10 rows ends paging: 7 rows turns load-more off, while
                        // exactly 10 leaves it on for another request.
                        if (returnlist.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A server-reported failure also rolls the counter back before the
                        // server's info text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null body counts as a network failure: the counter is rolled back and the
                    // generic HTTP message is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_list, params, cb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // A RESULT_OK return from editing with request code 100 asks the pull layout
                    // to refresh again.
                    ptrlList.autoRefresh();
                    break;
            }
        }
    }

    /**
     * Holds the confirmation dialog currently shown, so a second showTip can dismiss the old one
     * and the button lambdas can close it.
     */
    private Dialog tipDialog;

    /**
     * 弹窗
     */
    private void showTip(ProductInfo productInfo) {
        if (tipDialog != null) tipDialog.dismiss();
        View loginView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tv_msg = loginView.findViewById(R.id.tv_msg);
        tv_msg.setText("您确定要删除产品吗？");
        // These lambdas read the tipDialog field when clicked, which is after the show call below
        // has assigned it.
        loginView.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            tipDialog.dismiss();
            close(productInfo);
        });
        loginView.findViewById(R.id.btn_cancel).setOnClickListener(v -> tipDialog.dismiss());
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), loginView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // The width is 70% of the window width, for example 1080*7/10 = 756 px. requireNonNull
        // throws if the fragment is detached.
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 关闭产品
     */
    private void close(ProductInfo productInfo) {
        // The progress dialog stays up until the close request answers, and the callback dismisses
        // it first on every path.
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
                    // On success the list is reloaded from page 1, which rebuilds the adapter from
                    // the server's current data.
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
        // Resetting to page 1 makes the callback replace the list rather than append to it.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The counter is advanced before the request. If the request fails, the callback steps it
        // back so the same page can be retried.
        page++;
        getPageData();
    }
}
