/*
 * Shows the fulfilment details of one requirement passed in by the launching screen, lists the
 * agreements signed against it page by page, and lets the user view, edit, share or close that
 * requirement. init wires the buttons and starts the list through the pull-to-refresh listener,
 * whose onRefresh and onLoadMore set the shared page counter before getPageData sends it. The
 * response callback fills the header once through buildView, then replaces or extends the
 * adapter's rows. Editing, viewing the requirement and closing it can each end with RESULT_OK, a
 * "type" extra and finish, so the caller can react.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AgreementInfo;
import com.ralvador.app.pairing.old.bean.ProductInfo;
import com.ralvador.app.pairing.old.bean.RequireListInfo;
import com.ralvador.app.pairing.old.bean.RequirementAgreementInfo;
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
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailAppointmentActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {

    private RecyclerView recycleView;
    private PullToRefreshLayout ptrlList;
    /**
     * One-based page number sent as pageNum; onRefresh resets it to 1, onLoadMore raises it, and a
     * failed load lowers it again but never below 1.
     */
    private int page = 1;
    private Dialog tipDialog;
    private RequireListInfo requireListInfo;
    private RBaseAdapter rBaseAdapter;
    /**
     * Rows of the first page, handed to the adapter; later pages are appended through the adapter
     * instead.
     */
    private List<AgreementInfo> dataList;
    /**
     * Data of the most recent successful response; each page load overwrites it.
     */
    private RequirementAgreementInfo info;
    /**
     * Stays true until buildView has run once, so the header is filled only from the first
     * successful response.
     */
    private boolean isShow = true;

    @Override
    public void init() {
        setContentView(R.layout.activity_detail_appointment);
        setTitleValue("履约详情");
        // The caller must pass the requirement under the key "info"; every later step reads from
        // it.
        requireListInfo = (RequireListInfo) getIntentFrom("info");
        aq.id(R.id.la_req_detail).clicked(this);
        aq.id(R.id.tv_share).clicked(this);
        aq.id(R.id.tv_edit).clicked(this);
        aq.id(R.id.tv_close).clicked(this);
        recycleView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        ptrlList.autoRefresh();
        // With no signed agreements the count row and list start hidden; getPageData shows them
        // again if a page reports size greater than 0.
        if (requireListInfo.sginNum == null || requireListInfo.sginNum == 0) {
            aq.id(R.id.la_count).visibility(View.GONE);
            aq.id(R.id.ptrl_list).visibility(View.GONE);
        } else {
            aq.id(R.id.tv_count).text(requireListInfo.sginNum + "");
        }
        String status = "";
        // Status 0 means not reviewed and 1 published; 2 (rejected) and any other value (closed)
        // also hide the close button and its divider, since closing only applies while reviewing
        // or published.
        if (requireListInfo.reviewStatus == 0) {
            status = "未审核！";
        } else if (requireListInfo.reviewStatus == 1) {
            status = "已发布！";
        } else if (requireListInfo.reviewStatus == 2) {
            aq.id(R.id.tv_close).visibility(View.GONE);
            aq.id(R.id.tv_close_line).visibility(View.GONE);
            status = "审核未通过！";
        } else {
            aq.id(R.id.tv_close).visibility(View.GONE);
            aq.id(R.id.tv_close_line).visibility(View.GONE);
            status = "已关闭！";
        }
        aq.id(R.id.tv_appointment_status).text(status);
        // Dismissed in getPageData's callback, whatever the outcome.
        showProgressDialog();
    }

    /**
     * Posts productId, requirementId, pageNum and a fixed page size of 10 to the agreement list
     * endpoint, then merges the result into the list.
     */
    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", requireListInfo.productId);
        map.put("requirementId", requireListInfo.requirementId);
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // Both the refresh and load-more indicators are ended on every response, so
                // neither spins after a failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<RequirementAgreementInfo> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(RequirementAgreementInfo.class, StringUtils.toString(object));
                    // A response that cannot be parsed returns here without rolling back page.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        info = result.getData();
                        if (isShow) buildView();
                        List<AgreementInfo> list = info.ipage.records;
                        // Reverses the hiding done in init when sginNum was empty.
                        if (info.ipage.size > 0) {
                            aq.id(R.id.la_count).visibility(View.VISIBLE);
                            aq.id(R.id.ptrl_list).visibility(View.VISIBLE);
                        }
                        // Page 1, from refresh, builds a new adapter over the fresh list; any
                        // later page appends to the existing adapter, which must already exist.
                        if (page == 1) {
                            dataList = list;
                            rBaseAdapter = new RBaseAdapter<AgreementInfo>(R.layout.item_appointment, dataList) {
                                @Override
                                protected void convert(BaseViewHolder holder, AgreementInfo startChatResult) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) holder.getView(R.id.img_item_interest), startChatResult.coverImage);
                                    holder.setText(R.id.tv_item_title, startChatResult.shopName);
                                    // Each row opens the agreement detail by agreementId, and the
                                    // service button opens the shop by shopId.
                                    holder.getView(R.id.tv_item_close).setOnClickListener(v -> {
                                        IntentManager.getInstance().setIntentTo(DetailAppointmentActivity.this.mContext, AdmitDetailActivity.class, startChatResult.agreementId);
                                    });
                                    holder.getView(R.id.tv_detail_service).setOnClickListener(v -> {
                                        IntentManager.getInstance().setIntentToShop(DetailAppointmentActivity.this.mContext, startChatResult.shopId);
                                    });
                                }
                            };
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // A page shorter than 10 marks the end; for 23 agreements pages 1 and 2
                        // return 10 rows each, page 3 returns 3 and load-more is switched off.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Steps the counter back so the next load-more asks for the same page
                        // again; onLoadMore moved 2 to 3, failure returns it to 2, and the retry
                        // requests 3.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.requirement_agreement, map, cb);
    }

    /**
     * Fills the header from info.product and info.requirementService.
     */
    private void buildView() {
        isShow = false;
        ProductInfo product = info.product;
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_interest).getImageView(), product.ossCoverImage);
        aq.id(R.id.tv_item_title).text(product.productName);
        // Shows at most two attribute names, using the third slot as an ellipsis when there are
        // more; with three attributes it shows name 0, name 1 and "···".
        if (product.productAttribute != null && product.productAttribute.size() > 0) {
            int size = product.productAttribute.size();
            aq.id(R.id.tv_item_medicine1).visibility(View.VISIBLE);
            aq.id(R.id.tv_item_medicine1).text(product.productAttribute.get(0).name);
            if (size > 1) {
                aq.id(R.id.tv_item_medicine2).visibility(View.VISIBLE);
                aq.id(R.id.tv_item_medicine2).text(product.productAttribute.get(1).name);
            } else {
                aq.id(R.id.tv_item_medicine2).visibility(View.GONE);
                aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
            }
            if (size > 2) {
                aq.id(R.id.tv_item_medicine3).visibility(View.VISIBLE);
                aq.id(R.id.tv_item_medicine3).text("···");
            } else {
                aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
            }

        } else {
            aq.id(R.id.tv_item_medicine1).visibility(View.GONE);
            aq.id(R.id.tv_item_medicine2).visibility(View.GONE);
            aq.id(R.id.tv_item_medicine3).visibility(View.GONE);
        }

        // Shows the first service name and puts an ellipsis in the second slot when there is more
        // than one.
        if (info.requirementService != null && info.requirementService.size() > 0) {
            aq.id(R.id.tv_item_area).visibility(View.VISIBLE);
            aq.id(R.id.tv_item_area).text(info.requirementService.get(0).name);
            if (info.requirementService.size() > 1) {
                aq.id(R.id.tv_item_type).visibility(View.VISIBLE);
                aq.id(R.id.tv_item_type).text("···");
            } else {
                aq.id(R.id.tv_item_type).visibility(View.GONE);
            }
        } else {
            aq.id(R.id.tv_item_area).visibility(View.GONE);
            aq.id(R.id.tv_item_type).visibility(View.GONE);
        }
        aq.id(R.id.tv_item_name).text(product.manufactor);
    }

    @Override
    public void onClick(View v) {
        // Requirement detail and edit are opened with request code 100 so their results reach
        // onActivityResult.
        if (v.getId() == R.id.la_req_detail) {
            IntentManager.getInstance().setIntentTo(mContext, RequireDetailActivity.class, requireListInfo.requirementId, 100);
        } else if (v.getId() == R.id.tv_share) {
            // Shares the requirement using its product name and requirementId.
            getShare(7, requireListInfo.product.productName, requireListInfo.requirementId);
        } else if (v.getId() == R.id.tv_edit) {
            IntentManager.getInstance().setIntentTo(mContext, EditRequireActivity.class, requireListInfo.requirementId, 100);
        } else if (v.getId() == R.id.tv_close) {
            // Closing is irreversible, so it goes through a confirmation dialog first.
            showTip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 is handled: the child's "type" extra, or 0 when no data
        // came back, is copied onto this activity's intent and returned to the caller before
        // finishing.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Intent intent = getIntent();
            int type = 0;
            if (data != null) {
                type = data.getIntExtra("type", 0);
            }
            intent.putExtra("type", type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showTip() {
        // Dismisses any earlier dialog so only one confirmation is open at a time.
        if (tipDialog != null) tipDialog.dismiss();
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        ((TextView) view.findViewById(R.id.tv_msg)).setText("此操作不可逆，是否继续");
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses the dialog before starting the close request.
                tipDialog.dismiss();
                close();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // The dialog takes 70% of the window width, so a 1080-pixel-wide window gives 756 pixels.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        // A transparent window background lets the inflated layout's own shape show.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Posts requirementId to the close endpoint; on success it returns RESULT_OK with type 3 to
     * the caller and finishes.
     */
    private void close() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requireListInfo.requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");
                        // Reuses the launching intent to carry type 3 back, matching how
                        // onActivityResult forwards child results.
                        Intent intent = getIntent();
                        int type = 3;
                        intent.putExtra("type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.colse_require, map, cb);
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads from the first page, which rebuilds the adapter.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request; getPageData lowers it again if the request
        // fails.
        page++;
        getPageData();
    }
}
