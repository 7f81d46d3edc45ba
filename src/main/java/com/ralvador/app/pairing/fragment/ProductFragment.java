/*
 * Shows a paged, pull-to-refresh list of the user's products filtered by the stored type, and lets
 * each row open its detail, an edit or correction screen, a rejection reason or a delete
 * confirmation. onRefresh and onLoadMore set the shared page counter and call getPageData, whose
 * callback either builds a fresh adapter for page 1 or appends later pages. Deleting goes through
 * showTip's dialog into close, which reloads from page 1 on success. Returning OK from the edit
 * screen under request code 100 triggers another refresh.
 */
package com.ralvador.app.pairing.fragment;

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

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.CorrectionActivity;
import com.ralvador.app.pairing.activity.EditProductActivity;
import com.ralvador.app.pairing.activity.ProductDetailActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.ProductInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ProductFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * The list from the latest page-1 response; the item click handler looks up rows in it by
     * position.
     */
    List<ProductInfo> dataList;
    RBaseAdapter<ProductInfo> rBaseAdapter;
    private Dialog tipDialog;

    /**
     * One-based page number sent as pageNum. onRefresh resets it to 1 and onLoadMore raises it
     * before requesting; failed responses step it back so the same page is asked for again.
     */
    int page=1;
    /**
     * Sent as reviewStatus, and read by the row binder to choose labels, click targets and which
     * extra views show.
     */
    private int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // ptrlList and recycleView are inherited fields, so they are only used after the base class
       // has built the view.
       View view= super.onCreateView(inflater, container, savedInstanceState);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }


    public int getType() {
        return type;
    }

    /**
     * getPageData and the row binder read type each time they run, so a change only affects later
     * requests and rows bound afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Requests one page of 10 items for the current page and type; the callback decides between
     * replacing and appending.
     */
    private void getPageData() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pageNum", page);
        paramsMap.put("numPerPage", 10);
        paramsMap.put("reviewStatus", type);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The refresh indicator and progress dialog are cleared before any result check,
                // so they end on every outcome, including the early returns.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                if (json != null) {
                   BaseJSonResult<List<ProductInfo>> homeInfo = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductInfo>>() {
                    }, StringUtils.toString(json));
                    // An unparseable body rolls the page back, e.g. a failed load of page 3 leaves
                    // page at 2, so the next load-more asks for 3 again.
                    if (homeInfo == null) {
                        if (page > 1) page--;
                        return;
                    }
                    // Success needs both the result code and the succeed flag.
                    if (ResultCode.SUCCESS.equals(homeInfo.getResult()) && homeInfo.getSucceed()) {
                        List<ProductInfo> dataLists = homeInfo.getData();
                        // Page 1 replaces the whole list with a new adapter, which drops rows from
                        // an earlier refresh; later pages are appended to the existing adapter.
                        if (page == 1) {
                            dataList = dataLists;
                            rBaseAdapter = new RBaseAdapter<ProductInfo>(R.layout.item_my_product, dataList) {
                                @Override
                                protected void convert(BaseViewHolder baseViewHolder, ProductInfo requriment) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(baseViewHolder.getView(R.id.img_item_interest), requriment.coverImage);

                                    baseViewHolder.setText(R.id.tv_item_title, requriment.productName);
                                    baseViewHolder.setText(R.id.tv_item_name, requriment.manufactor);
                                    baseViewHolder.setText(R.id.tv_item_area, requriment.regNo);
                                    // Type 1 rows get the correction label; every other type gets
                                    // the edit label.
                                    if(type==1){
                                        baseViewHolder.setText(R.id.tv_item_edit, "产品纠错");
                                    }else {
                                        baseViewHolder.setText(R.id.tv_item_edit, "编辑产品");
                                    }

                                    // Type 1 opens CorrectionActivity for the product; other types
                                    // open EditProductActivity with request code 100, which
                                    // onActivityResult waits for.
                                    baseViewHolder.getView(R.id.tv_item_edit).setOnClickListener(v->{
                                        if(type==1){
                                            IntentManager.getInstance().setIntentTo(mContext,
                                                    CorrectionActivity.class, requriment.productId);
                                        }else {
                                            IntentManager.getInstance().setIntentTo(mContext,
                                                    EditProductActivity.class, requriment.productId, 100);
                                        }
                                    });
                                    // Only type 2 shows the reason view, which opens a dialog with
                                    // the product's reviewComments; other types hide it.
                                    if(type==2){
                                        baseViewHolder.setVisible(R.id.tv_item_msg, true);
                                        baseViewHolder.getView(R.id.tv_item_msg).setOnClickListener(v->{
                                            //查看原因
                                            showAuditFailed(requriment.reviewComments);

                                        });
                                    }else {
                                        baseViewHolder.setGone(R.id.tv_item_msg, true);
                                    }
                                    // Type 3 hides the close button, but the delete listener below
                                    // is still attached to it.
                                    if(type==3){
                                        baseViewHolder.setGone(R.id.img_close, true);
                                    }
                                    // The close button opens the delete confirmation for this
                                    // row's product.
                                    baseViewHolder.getView(R.id.img_close).setOnClickListener(v->{
                                        showTip(requriment);


                                    });

                                }
                            };
                            // A row tap opens the product detail screen by productId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ProductInfo productInfo = dataList.get(position);

                                IntentManager.getInstance().setIntentTo(mContext,
                                        ProductDetailActivity.class, productInfo.productId);
                            });

                            setAdapter(recycleView, rBaseAdapter, 1);


                        } else {
                            rBaseAdapter.addData(dataLists);

                        }
                        // Fewer than 10 items marks the last page, e.g. 7 items disables
                        // load-more; exactly 10 keeps it on, even if the next page comes back
                        // empty.
                        if (dataLists.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);

                        }
                    } else {
                        // The server refused the request: roll back the page and show its message.
                        if (page > 1) page--;
                        showMsg(homeInfo.getInfo());
                    }
                } else {
                    // A null body means the request itself failed, so the page is rolled back and
                    // the generic network message is shown.
                    if (page > 1) page--;
                    showMsg( getString(R.string.msg_http));


                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/produact/my-product-list", paramsMap, ajaxCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the edit screen, started with request code 100, returns OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();

        }
    }

    /**
     * Builds and shows a centred confirm dialog for deleting one product; confirming calls close.
     */
    private void showTip(ProductInfo requriment) {

        // Dismisses any earlier dialog first, since the field is overwritten below and only the
        // newest one can be dismissed through it.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
        tv_msg.setText("您确定要删除产品吗？");
        dialogView.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            // The buttons dismiss the dialog through the field, which holds this dialog once it is
            // shown below.
            tipDialog.dismiss();
            close(requriment);
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> tipDialog.dismiss());


        // The window size is changed after show(), which creates the dialog.
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // The dialog takes 70% of the window width, e.g. 1080 px gives 1080 * 7 / 10 = 756 px.
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        // A transparent window background lets the custom layout draw its own edges.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }
    /**
     * Posts the product's id to the close endpoint with a progress dialog; success reloads the
     * list from page 1.
     */
    private void close(ProductInfo requriment) {
        showProgressDialog();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("productId", requriment.productId);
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
                        // Reloading from page 1 rebuilds the adapter, so the deleted product
                        // leaves the list.
                        page=1;
                        getPageData();
                    } else {
                        showMsg(dataLists.getInfo());
                    }
                } else {
                    showMsg( getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/produact/close-product", paramsMap, ajaxCallback);
    }

    @Override
    public void onRefresh() {
        // A pull refresh always restarts at page 1.
        page=1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; the callback steps it back if the request fails.
        page++;
        getPageData();

    }

}
