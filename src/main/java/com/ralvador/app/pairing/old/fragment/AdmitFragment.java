/*
 * Shows a paged, filterable list of agreements from Api.agreement_list and lets the user act on
 * each row. getPageData builds each request from the shared fields page, type, contractStatus and
 * searchKey. Its callback replaces the adapter on page 1, appends on later pages, and rolls page
 * back when a load fails. The search box, the contract-status picker, pull-to-refresh, load-more,
 * onResume and visibility changes all reach the list either through getPageData or through a list
 * refresh. Row buttons open a confirmation dialog (showTip) that calls agreementStatus, or they
 * open EditContractActivity with request code 100, whose OK result refreshes the list.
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
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.EditContractActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.AdmitListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 资源准入tab fragment
 */
public class AdmitFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * Value sent as "status" in every list request; defaults to 0 until setType is called.
     */
    private int type;
    /**
     * Text last submitted from the search box; it is sent as "keyword" only when non-empty, so
     * submitting an empty box drops the filter.
     */
    private String searchKey;
    /**
     * 1-based page number. It is reset to 1 on refresh and resume, and incremented on load-more. A
     * failed load-more decrements it, so the next attempt asks for the same page again: if page 3
     * fails, page goes back to 2 and the next load-more requests 3.
     */
    private int page = 1;
    /**
     * Index chosen in the contract-status picker, sent unchanged as the "contractStatus" request
     * value; 0 is the picker's first option.
     */
    private int contractStatus = 0;

    /**
     * List from the last successful page-1 response; the adapter is built on it, and item clicks
     * look up rows in it by position.
     */
    private List<AdmitListInfo> dataList;
    /**
     * Rebuilt on every successful page-1 response; later pages are appended to the existing
     * instance.
     */
    private RBaseAdapter<AdmitListInfo> rBaseAdapter;

    /**
     * Asks the list to refresh whenever the fragment becomes visible. The null check covers calls
     * made before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && this.ptrlList != null) {
            this.ptrlList.autoRefresh();
        }
    }

    /**
     * Wires up the search box and the filter picker, keeps load-more off, and starts the first
     * refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        aq.id(R.id.la_search_zr).visibility(View.VISIBLE);
        // Only the keyboard's search action stores the typed text and refreshes. Any other action
        // returns false, so the default handling still runs.
        aq.id(R.id.et_search_zr).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                searchKey = aq.id(R.id.et_search_zr).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        aq.id(R.id.la_zr_choose).clicked(v -> buildEnums());
        // Load-more stays off until a response returns a full page of 10 rows (see the check in
        // the list callback).
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    /**
     * Reloads page 1 directly every time the fragment resumes, so changes made on other screens
     * show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        getPageData();
    }

    public int getType() {
        return type;
    }

    /**
     * Takes effect on the next list request, because getPageData reads type each time it runs.
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * Sends one list request for the current page, with the filters read from the fields at call
     * time.
     */
    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        // Page size 10 must match the size check in the callback, which decides whether more pages
        // exist.
        map.put("numPerPage", 10);
        map.put("status", type);
        map.put("contractStatus", contractStatus);
        if (StringUtils.isNotEmpty(searchKey)) {
            map.put("keyword", searchKey);
        }

        AjaxCallback listCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // The refresh indicator, the load-more indicator and the progress dialog are
                // cleared first, whatever the outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult<List<AdmitListInfo>> dataBaseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AdmitListInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    // An unparseable body counts as a failure: page rolls back without any
                    // message.
                    if (dataBaseJSonResult == null) {
                        // Rollback only happens above page 1, so page never drops below 1.
                        if (page > 1) page--;
                        return;
                    }
                    // Success needs both the SUCCESS result code and the succeed flag.
                    if (ResultCode.SUCCESS.equals(dataBaseJSonResult.getResult()) && dataBaseJSonResult.getSucceed()) {
                        List<AdmitListInfo> datas = dataBaseJSonResult.getData();
                        // Page 1 replaces both the data and the adapter, so a refresh discards any
                        // previously appended pages.
                        if (page == 1) {
                            dataList = datas;

                            rBaseAdapter = new RBaseAdapter<AdmitListInfo>(R.layout.item_admit, dataList) {

                                @Override
                                protected void convert(BaseViewHolder holder, AdmitListInfo info) {
                                    holder.setText(R.id.tv_agreement_no, info.agreementNo);
                                    holder.setText(R.id.tv_product, info.productName);
                                    holder.setText(R.id.tv_name, info.shopName);
                                    holder.setText(R.id.tv_date, info.agreementTime);
                                    // contractStatus is nullable. Only 1, 2 and 3 show a badge;
                                    // null or any other value hides it.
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
                                    // Each agreementStatus case sets the status label and decides
                                    // which of the two buttons show and what they do. Buttons are
                                    // shown or hidden explicitly in every case because row views
                                    // are reused.
                                    switch (info.agreementStatus) {
                                        // Awaiting my confirmation: the left button opens the
                                        // reject dialog (type 2) and the right button opens the
                                        // agree dialog (type 1).
                                        case 1:
                                            holder.setText(R.id.tv_status, "待我确认");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_dwqr);
                                            holder.setText(R.id.tv_item_edit, "拒绝");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            holder.setText(R.id.tv_ok, "同意");
                                            holder.setGone(R.id.tv_ok, false);

                                            holder.getView(R.id.tv_item_edit).setOnClickListener(view -> showTip(info, 2));
                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> showTip(info, 1));
                                            break;
                                        // Awaiting the other party: the left button opens the
                                        // revoke dialog (type 3) and the right button opens the
                                        // editor with title 1.
                                        case 2:
                                            holder.setText(R.id.tv_status, "待对方确认");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ddfqr);
                                            holder.setText(R.id.tv_item_edit, "撤销");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            holder.setText(R.id.tv_ok, "编辑");
                                            holder.setGone(R.id.tv_ok, false);

                                            holder.getView(R.id.tv_item_edit).setOnClickListener(view -> showTip(info, 3));
                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> intentToEdit(info, 1));
                                            break;
                                        // Admission complete: the left button opens the cancel
                                        // dialog (type 4). The create-order button is shown only
                                        // when platformRole is 2, although its click listener is
                                        // attached in either case.
                                        case 3:
                                            holder.setText(R.id.tv_status, "准入完成");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_zrwc);
                                            holder.setText(R.id.tv_item_edit, "取消准入");
                                            holder.setGone(R.id.tv_item_edit, false);
                                            if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
                                                holder.setText(R.id.tv_ok, "创建订单");
                                                holder.setGone(R.id.tv_ok, false);
                                            } else {
                                                holder.setGone(R.id.tv_ok, true);
                                            }
                                            holder.getView(R.id.tv_item_edit).setOnClickListener(view -> showTip(info, 4));
                                            // Copies the agreement fields into an AdmitChooseInfo
                                            // for the order screen; requirementShopName and
                                            // serviceShopName both take the row's shopName.
                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> {
                                                    //跳转到新建订单页面
                                                    AdmitChooseInfo choose = new AdmitChooseInfo();
                                                    choose.agreementId = info.agreementId;
                                                    choose.agreementNo = info.agreementNo;
                                                    choose.signupServiceIds = info.signupServiceIds;
                                                    choose.signupServiceNames = info.signupServiceNames;
                                                    choose.productName = info.productName;
                                                    choose.requirementShopName = info.shopName;
                                                    choose.serviceShopName = info.shopName;
                                                    choose.signupProductIds = info.signupProductIds;
                                                    choose.serviceTaxType = info.serviceTaxType;
                                                    choose.serviceShopId = info.serviceShopId;
                                                    OrderDetailActivity.start(getActivity(), choose);

                                            });
                                            break;
                                        // Revoked: only the right button shows. It reads 重新申请 for
                                        // platformRole 2 and 重新邀请 otherwise, and opens the editor
                                        // with title 2.
                                        case 4:
                                            holder.setText(R.id.tv_status, "已撤销");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);

                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> intentToEdit(info, 2));
                                            break;
                                        // Rejected: same button as the revoked case, but the 重新申请
                                        // label goes to platformRole 1 here.
                                        case 5:
                                            holder.setText(R.id.tv_status, "已拒绝");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);

                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> intentToEdit(info, 2));
                                            break;
                                        // Statuses 6 and 8 clear the label and hide both buttons;
                                        // the background is left as the view already had it.
                                        case 6:
                                            holder.setText(R.id.tv_status, "");
                                            holder.setGone(R.id.tv_item_edit, true);
                                            holder.setGone(R.id.tv_ok, true);
                                            break;
                                        case 7:
                                            holder.setText(R.id.tv_status, "准入取消");
                                            holder.setBackgroundResource(R.id.la_bg_type, R.mipmap.ic_type_ycx);
                                            holder.setGone(R.id.tv_item_edit, true);
                                            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                                                holder.setText(R.id.tv_ok, "重新申请");
                                            } else {
                                                holder.setText(R.id.tv_ok, "重新邀请");
                                            }
                                            holder.setGone(R.id.tv_ok, false);

                                            holder.getView(R.id.tv_ok).setOnClickListener(view -> intentToEdit(info, 2));
                                            break;
                                        case 8:
                                            holder.setText(R.id.tv_status, "");
                                            holder.setGone(R.id.tv_item_edit, true);
                                            holder.setGone(R.id.tv_ok, true);
                                            break;
                                    }
                                }
                            };
                            // Opens the detail screen with the agreementId of the row at the
                            // clicked position in dataList.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                AdmitListInfo info = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(datas);
                        }

                        // Fewer than 10 rows means this was the last page. For example, 10 rows
                        // leaves load-more on, while 7 rows turns it off; getFoot gets the same
                        // flag.
                        if (datas.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // The server answered but reported a failure: page rolls back and the
                        // server's info message is shown.
                        if (page > 1) page--;
                        showMsg(dataBaseJSonResult.getInfo());
                    }
                } else {
                    // A null body is treated as an HTTP failure and shows the generic msg_http
                    // text.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_list, map, listCallback);
    }

    /**
     * The one confirmation dialog currently open; agreementStatus dismisses it on success.
     */
    private Dialog tipDialog;

    /**
     * @param type 1 同意  2 拒绝  3 撤销申请  4 取消准入
     */
    private void showTip(AdmitListInfo info, int type) {
        // Dismissing any earlier dialog first keeps repeated taps from stacking dialogs.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tip_new_layout, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView tvImg = view.findViewById(R.id.tv_img);
        TextView tvMsgTitle = view.findViewById(R.id.tv_msg_title);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        // The close icon only dismisses the dialog, for every type.
        view.findViewById(R.id.img_close).setOnClickListener(it -> tipDialog.dismiss());

        // Types 1 and 2 put the action on the commit button. Types 3 and 4 swap the roles: the
        // cancel button carries the action (确定撤销 or 确定取消) and commit becomes a "think again"
        // dismiss.
        switch (type) {
            case 1:
                tvImg.setImageResource(R.mipmap.tip_jszr);
                // The wording depends on role: platformRole 1 is answering an invitation, any
                // other role an application.
                if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                    tvMsgTitle.setText("确认同意对方的准入邀请");
                } else {
                    tvMsgTitle.setText("确认同意对方的准入申请");
                }
                btnCommit.setText("确认同意");
                // On agree, the extra message line is hidden only for platformRole 2; types 2 to 4
                // always hide it.
                if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
                    tvMsg.setVisibility(View.INVISIBLE);
                }
                btnCancel.setOnClickListener(it -> tipDialog.dismiss());
                btnCommit.setOnClickListener(it -> {
                    // type 1 同意
                    agreementStatus(info.agreementId, type);
                });
                break;
            case 2:
                tvImg.setImageResource(R.mipmap.tip_qxzr);
                if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                    tvMsgTitle.setText("确认拒绝对方的准入邀请");
                } else {
                    tvMsgTitle.setText("确认拒绝对方的准入申请");
                }
                tvMsg.setVisibility(View.INVISIBLE);
                btnCommit.setText("确认拒绝");
                btnCancel.setOnClickListener(it -> tipDialog.dismiss());
                btnCommit.setOnClickListener(it -> {
                    agreementStatus(info.agreementId, type);
                });
                break;
            case 3:
                tvImg.setImageResource(R.mipmap.tip_cxzr);
                tvTitle.setText("撤销申请");
                tvMsgTitle.setText("确定撤销准入申请吗？");
                tvMsg.setVisibility(View.INVISIBLE);
                btnCancel.setText("确定撤销");
                btnCommit.setText("我再想想");
                btnCancel.setOnClickListener(it -> {
                    agreementStatus(info.agreementId, type);
                });
                btnCommit.setOnClickListener(it -> tipDialog.dismiss());
                break;
            case 4:
                tvImg.setImageResource(R.mipmap.tip_qxzr);
                tvTitle.setText("取消准入");
                tvMsgTitle.setText("确定取消准入吗？");
                tvMsg.setVisibility(View.INVISIBLE);
                btnCancel.setText("确定取消");
                btnCommit.setText("我再想想");
                btnCancel.setOnClickListener(it -> {
                    agreementStatus(info.agreementId, type);
                });
                btnCommit.setOnClickListener(it -> tipDialog.dismiss());
                break;
        }

        // The dialog is shown before it is resized, so getWindow can return the live window. Its
        // width is 82% of the window width with integer division (a 1080 px window gives 1080 * 82
        // / 100 = 885 px); height wraps content, and the background is transparent so the layout's
        // own shape shows.
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 82 / 100;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Opens the contract editor for one agreement with tag 1 and the given title. Title is 1 from
     * the edit button and 2 from the reapply/reinvite buttons. Request code 100 is the one
     * onActivityResult checks.
     */
    private void intentToEdit(AdmitListInfo list, int title) {
        Bundle bundle = new Bundle();
        bundle.putInt("agreementId", list.agreementId);
        bundle.putInt("tag", 1);
        bundle.putInt("title", title);
        IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100 refreshes the list; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();
        }
    }

    /**
     * @param status 1 同意  2 拒绝  3 撤销申请  4 取消准入
     */
    private void agreementStatus(Integer agreementId, int status) {
        // Posts agreementId and the same 1 to 4 code that showTip received to
        // Api.agreement_status, with a progress dialog up while it runs.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("agreementId", agreementId);
        map.put("status", status);
        AjaxCallback statusCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // The progress dialog is cleared before the result is checked, so it never
                // outlives the request.
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult<Void> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    // An unparseable body returns silently, leaving the confirmation dialog open.
                    if (baseJSonResult == null) {
                        return;
                    }
                    // On success the dialog closes and the list refreshes to show the new status;
                    // on failure the dialog stays open beside the server's message.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        tipDialog.dismiss();
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_status, map, statusCallback);
    }

    /**
     * Pull-to-refresh always restarts from page 1.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // page is bumped before the fetch; the callback undoes it if the load fails.
        page++;
        getPageData();
    }


    /**
     * Picker indices are used directly as contractStatus values, so the option order must match
     * the server codes. The picker opens with the current contractStatus preselected.
     */
    private void buildEnums() {
        List<String> types = new ArrayList<>();
        types.add("全部签约");
        types.add("未签约");
        types.add("已签约");
        types.add("签约到期");
//                    0:全部 1:未签约 2:已签约 3:签约到期
        new SingleOptionsPicker<>(getActivity(), contractStatus, types, (options1, option2, options3, v) -> {
            // Stores the chosen index, shows its label on the filter button, then refreshes so the
            // new filter applies from page 1.
            contractStatus = options1;
            aq.id(R.id.la_zr_choose).text(types.get(options1));
            ptrlList.autoRefresh();
        }).show();

    }

}
