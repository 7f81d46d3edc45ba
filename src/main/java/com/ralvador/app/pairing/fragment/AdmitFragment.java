/*
 * Shows a paged, searchable list of agreements and lets the user act on each one by its status.
 * getPageData posts the page number, the page size, the type field, the contract-status filter and
 * an optional keyword, then either rebuilds the adapter for page 1 or appends later pages. Row
 * buttons open a confirm dialog built by showTip, whose confirm button calls agreementStatus; a
 * success there refreshes the list. Edits go to EditContractActivity under request code 100, and
 * onActivityResult refreshes when that request returns RESULT_OK.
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
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.activity.EditContractActivity;
import com.ralvador.app.pairing.activity.OrderCreateActivity;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.bean.AdmitListInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AdmitFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * One-based page to request next; onLoadMore raises it before fetching, and the response
     * callback lowers it again when a later page fails.
     */
    int page = 1;
    /**
     * Rows of the current first page, set when page 1 arrives; the item click handler reads rows
     * from it by position.
     */
    List<AdmitListInfo> dataList;
    /**
     * Rebuilt for every page-1 response, so later pages append to the adapter of the most recent
     * refresh.
     */
    RBaseAdapter<AdmitListInfo> rBaseAdapter;

    /**
     * Keyword from the search box, sent only when it is non-empty, so searching with a cleared box
     * lists everything.
     */
    private String searchKey;

    /**
     * Shows the search bar, wires search and filter input, and starts the first load with
     * load-more off until a full page arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        aq.id(R.id.la_search_zr).visibility(View.VISIBLE);
        // Only the keyboard's search action is handled and consumed; returning false lets every
        // other editor action keep its default behaviour.
        aq.id(R.id.et_search_zr).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                // The text is read when the search is submitted, not as the user types, so one
                // request goes out per search.
                searchKey = aq.id(R.id.et_search_zr).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }

            return false;
        });

        // Opens the contract-status picker built in buildEnums.
        aq.id(R.id.la_zr_choose).clicked(v -> {
            buildEnums();
        });

        // Load-more stays off until a page with 10 rows arrives.
        ptrlList.setCanLoadMore(false);

        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    /**
     * Reloads page 1 each time the fragment resumes, so the list reflects changes made on other
     * screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        getPageData();
    }


    /**
     * Sent to the server as the status parameter of the list request; defaults to 0 unless setType
     * is called first.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Picker index from buildEnums, sent as contractStatus; 0 is the first entry, and 1 to 3 match
     * the badge codes drawn on each row.
     */
    private int contractStatus = 0;

    /**
     * Loads one page of 10 agreements for the current page, type, filter and keyword, then fills
     * or extends the list.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("status", type);
        params.put("contractStatus", contractStatus);

        if (StringUtils.isNotEmpty(searchKey))
            params.put("keyword", searchKey);

        // Stops both pull indicators and the progress dialog first, so the list never stays stuck
        // loading, whatever the response.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<AdmitListInfo>>() {
                            }, StringUtils.toString(json));
                    // When the response cannot be parsed, the page number rolls back, so the next
                    // load-more asks for the same page again.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<AdmitListInfo> list = (List<AdmitListInfo>) result.getData();
                        // Page 1 replaces the list and builds a new adapter; later pages go
                        // through addData on the existing one.
                        if (page == 1) {
                            dataList = list;
                            rBaseAdapter = new RBaseAdapter<AdmitListInfo>(R.layout.item_admit, dataList) {
                                @Override
                                protected void convert(BaseViewHolder holder, AdmitListInfo info) {
                                    holder.setText(R.id.tv_agreement_no, info.agreementNo);
                                    holder.setText(R.id.tv_product, info.productName);
                                    holder.setText(R.id.tv_name, info.shopName);
                                    holder.setText(R.id.tv_date, info.agreementTime);

                                    // Contract badge: codes 1 to 3 show their image and label,
                                    // while null or any other code hides the badge.
                                    if (info.contractStatus != null) {
                                        holder.setGone(R.id.la_bg_stat, false);
                                        switch (info.contractStatus) {
                                            case 1:
                                                holder.setBackgroundResource(R.id.la_bg_stat, R.mipmap.ic_stat_wqy);
                                                holder.setText(R.id.tv_stat_type, "未签约");
                                                break;
                                            case 2:
                                                holder.setBackgroundResource(R.id.la_bg_stat, R.mipmap.ic_stat_yqy);
                                                holder.setText(R.id.tv_stat_type, "已签约");
                                                break;
                                            case 3:
                                                holder.setBackgroundResource(R.id.la_bg_stat, R.mipmap.ic_stat_qydq);
                                                holder.setText(R.id.tv_stat_type, "签约到期");
                                                break;
                                            default:
                                                holder.setGone(R.id.la_bg_stat, true);
                                                break;
                                        }
                                    } else {
                                        holder.setGone(R.id.la_bg_stat, true);
                                    }
                                    // Row state and actions by agreementStatus: 1 shows reject and
                                    // agree, 2 shows revoke and edit, 3 shows cancel and, for
                                    // platformRole 2, create order, and 4, 5 and 7 offer one
                                    // re-invite or re-apply button; other codes, 6 among them,
                                    // hide both buttons.
                                    switch (info.agreementStatus) {
                                        case 1:
                                            holder.setText(R.id.tv_status, "待我确认");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_dwqr);
                                            holder.setText(R.id.tv_item_edit, "拒绝");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            holder.setText(R.id.tv_ok, "同意");
                                            holder.setGone(R.id.tv_ok, false);
                                            // Reject and agree open the dialog with codes 2 and 1,
                                            // which agreementStatus later sends as the new status.
                                            holder.getView(R.id.tv_item_edit).setOnClickListener(v -> showTip(info, 2));
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> showTip(info, 1));
                                            break;

                                        case 2:
                                            holder.setText(R.id.tv_status, "待对方确认");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ddfqr);
                                            holder.setText(R.id.tv_item_edit, "撤销");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            holder.setText(R.id.tv_ok, "编辑");
                                            holder.setGone(R.id.tv_ok, false);
                                            holder.getView(R.id.tv_item_edit).setOnClickListener(v -> showTip(info, 3));
                                            // Edit opens the contract editor with title 1.
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> intentToEdit(info, 1));
                                            break;

                                        case 3:
                                            holder.setText(R.id.tv_status, "准入完成");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_zrwc);
                                            holder.setText(R.id.tv_item_edit, "取消准入");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            if (MyApplication.getInstance().userInfo.platformRole == 2) {
                                                holder.setText(R.id.tv_ok, "创建订单");
                                                holder.setGone(R.id.tv_ok, false);
                                            } else {
                                                // For other roles the create-order button is hidden,
                                                // although its click handler below is still
                                                // attached.
                                                holder.setGone(R.id.tv_ok, true);
                                            }

                                            holder.getView(R.id.tv_item_edit).setOnClickListener(v -> showTip(info, 4));
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> {
                                                // Builds the order-creation payload from the row,
                                                // filling both the requirement and the service shop
                                                // names from the row's single shopName.
                                                AdmitChooseInfo admitChooseInfo = new AdmitChooseInfo();
                                                admitChooseInfo.agreementId = info.agreementId;
                                                admitChooseInfo.agreementNo = info.agreementNo;
                                                admitChooseInfo.signupServiceIds = info.signupServiceIds;
                                                admitChooseInfo.signupServiceNames = info.signupServiceNames;
                                                admitChooseInfo.productName = info.productName;
                                                admitChooseInfo.requirementShopName = info.shopName;
                                                admitChooseInfo.serviceShopName = info.shopName;

                                                IntentManager.getInstance().setIntentTo(AdmitFragment.this.mContext, OrderCreateActivity.class, admitChooseInfo);
                                            });
                                            break;
                                        case 4:
                                            holder.setText(R.id.tv_status, "已撤销");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            // The button text depends on the role: platformRole 2
                                            // sees re-invite and any other role sees re-apply.
                                            if (MyApplication.getInstance().userInfo.platformRole == 2) {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);
                                            // Re-invite and re-apply both open the contract editor
                                            // with title 2, unlike the plain edit in case 2.
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> intentToEdit(info, 2));
                                            break;
                                        case 5:
                                            holder.setText(R.id.tv_status, "已拒绝");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            // Unlike cases 4 and 7, this case shows re-invite for
                                            // platformRole 1 and re-apply for any other role.
                                            if (MyApplication.getInstance().userInfo.platformRole == 1) {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> intentToEdit(info, 2));
                                            break;
                                        case 7:
                                            holder.setText(R.id.tv_status, "准入取消");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            if (MyApplication.getInstance().userInfo.platformRole == 2) {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);
                                            holder.getView(R.id.tv_ok).setOnClickListener(v -> intentToEdit(info, 2));
                                            break;
                                        default:
                                            holder.setText(R.id.tv_status, "");
                                            holder.setGone(R.id.tv_item_edit, true);
                                            holder.setGone(R.id.tv_ok, true);
                                            break;
                                    }
                                }
                            };
                            // Opens the detail screen for the tapped row, found by its position in
                            // dataList.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                AdmitListInfo info = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);

                            });
                            setAdapter(recycleView, rBaseAdapter, 1);

                        } else {
                            rBaseAdapter.addData(list);
                        }

                        // A page of fewer than 10 rows is taken as the last one: 10 rows keep
                        // load-more on, and 7 turn it off. getFoot is told whether more may
                        // follow.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // When the server reports failure, the page rolls back as for a parse
                        // failure, and the server's message is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body is treated as a network error: the page rolls back and the
                    // generic HTTP message is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/agreement/list", params, callback);
    }

    /**
     * Only one confirm dialog is kept; showTip dismisses the previous one before building another,
     * and a successful agreementStatus dismisses it.
     */
    private Dialog tipDialog;

    /**
     * Builds the confirm dialog for action code type (1 agree, 2 reject, 3 revoke, 4 cancel) and
     * wires one button to send that code for the row's agreement.
     */
    private void showTip(AdmitListInfo itemData, int type) {
        if (tipDialog != null) tipDialog.dismiss();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tip_new_layout, null);
        TextView commit, cancel;
        TextView tv_title, tv_msg_title, tv_msg;
        tv_title = view.findViewById(R.id.tv_title);
        ImageView tv_img = view.findViewById(R.id.tv_img);
        tv_msg_title = view.findViewById(R.id.tv_msg_title);
        tv_msg = view.findViewById(R.id.tv_msg);

        // The local named cancel holds the btn_commit view and commit holds btn_cancel, so cases 1
        // and 2 send the request from cancel, while cases 3 and 4 send it from commit.
        cancel = view.findViewById(R.id.btn_commit);
        commit = view.findViewById(R.id.btn_cancel);
        ImageView imageView = view.findViewById(R.id.img_close);
        imageView.setOnClickListener(v -> tipDialog.dismiss());
        switch (type) {
            case 1://同意准入
                tv_img.setImageResource(R.mipmap.tip_jszr);
                tv_msg_title.setText("确认同意对方的准入申请");
                cancel.setText("确认同意");

                // The extra message line is hidden here only for platformRole 2; the other cases
                // always hide it.
                if (MyApplication.getInstance().userInfo.platformRole == 2) {
                    tv_msg.setVisibility(View.INVISIBLE);
                }
                commit.setOnClickListener(v -> tipDialog.dismiss());
                cancel.setOnClickListener(v -> agreementStatus(itemData.agreementId, type));
                break;
            case 2://拒绝准入
                tv_img.setImageResource(R.mipmap.tip_qxzr);
                tv_msg_title.setText("确认拒绝对方的准入邀请/申请？");
                tv_msg.setVisibility(View.INVISIBLE);
                cancel.setText("确认拒绝");

                commit.setOnClickListener(v -> tipDialog.dismiss());
                cancel.setOnClickListener(v -> agreementStatus(itemData.agreementId, type));
                break;

            case 3://撤销
                tv_img.setImageResource(R.mipmap.tip_cxzr);
                // Only cases 3 and 4 set the dialog title; cases 1 and 2 keep whatever the layout
                // defines.
                tv_title.setText("撤销邀请/申请");
                tv_msg_title.setText("确定撤销准入邀请/申请吗？");
                tv_msg.setVisibility(View.INVISIBLE);
                commit.setText("确定撤销");
                cancel.setText("我再想想");
                commit.setOnClickListener(v -> agreementStatus(itemData.agreementId, type));
                cancel.setOnClickListener(v -> tipDialog.dismiss());
                break;

            case 4://取消准入
                tv_img.setImageResource(R.mipmap.tip_qxzr);
                tv_title.setText("取消准入");
                tv_msg_title.setText("确定取消准入吗？");
                tv_msg.setVisibility(View.INVISIBLE);
                commit.setText("确定取消");
                cancel.setText("我再想想");
                commit.setOnClickListener(v -> agreementStatus(itemData.agreementId, type));
                cancel.setOnClickListener(v -> tipDialog.dismiss());
                break;
        }
        // The dialog is shown before its window attributes are changed, then resized to a share of
        // the window width.
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), view, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        // Width is 82 percent of the window in integer math, multiplied before dividing: a
        // 1080-pixel window gives 1080 × 82 / 100 = 885.
        lp.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 82 / 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Opens the contract editor for the row's agreement with tag 1 and the given title (1 from
     * edit, 2 from re-invite or re-apply), under request code 100.
     */
    private void intentToEdit(AdmitListInfo item, int title) {
        Bundle bundle = new Bundle();
        bundle.putInt("agreementId", item.agreementId);
        bundle.putInt("tag", 1);
        bundle.putInt("title", title);

        IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from request 100, the contract editor, refreshes the list;
        // cancelled edits leave it as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                ptrlList.autoRefresh();
            }
        }
    }

    /**
     * Posts the new status code for one agreement; on success it closes the confirm dialog and
     * refreshes the list.
     */
    private void agreementStatus(Integer itemId, int type) {
        // The progress dialog is dismissed first thing in the callback, whatever the outcome.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("agreementId", itemId);
        map.put("status", type);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    // If the body cannot be parsed, the method returns with no message and the
                    // confirm dialog stays open.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        tipDialog.dismiss();
                        ptrlList.autoRefresh();
                    } else {
                        // On a server-side failure the dialog stays open with the server's
                        // message, so the user can retry or close it.
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/agreement/modify-status", map, callback);

    }

    /**
     * A pull-down resets to page 1; the callback then replaces the list and its adapter.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * Moves to the next page before fetching; a failed fetch rolls this back in the callback.
     */
    @Override
    public void onLoadMore() {

        page++;
        getPageData();
    }

    /**
     * Shows a single-choice picker of four contract filters, starting at the current selection;
     * the chosen index becomes contractStatus.
     */
    private void buildEnums() {
        List<String> list = new ArrayList<>();
        list.add("全部签约");
        list.add("未签约");
        list.add("已签约");
        list.add("签约到期");
        // The picker's first index is the chosen option; the other two arguments are ignored for a
        // one-column list.
        SingleOptionsPicker<String> single = new SingleOptionsPicker<>(getActivity(), contractStatus, list, (options, options2, options3, v) -> {
            contractStatus = options;
            // The filter button shows the chosen label, and the refresh reloads page 1 with the
            // new filter.
            aq.id(R.id.la_zr_choose).text(list.get(options));
            ptrlList.autoRefresh();
        });
        single.show();
    }
}
