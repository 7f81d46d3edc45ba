/*
 * Shows the user's sub-accounts in a pull-to-refresh list, 10 per page, and lets each one be
 * stopped or re-enabled. getPageData requests the page held in the page field. On page 1 its
 * callback builds a new adapter; on later pages it appends rows. The row count decides whether
 * load-more stays on. A row's toggle button goes through showTip's confirm dialog to subEnable,
 * and a successful toggle, or a RESULT_OK return for request 100, calls ptrlList.autoRefresh().
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralvador.app.pairing.newest.ui.activity.AddChildActivity;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubListActivity extends BasePullActivity {

    /**
     * Page counter starting at 1. Refresh resets it to 1 and load-more raises it. When a request
     * for a later page fails, the callback steps it back by one, so the next load-more asks for
     * the same page again.
     */
    private int page=1;
    /**
     * List from the latest page-1 response; the adapter is built over it.
     */
    private List<SubInfo> msgList;
    /**
     * Replaced on each successful page-1 response; later pages add to it with addData.
     */
    private RBaseAdapter<SubInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("我的子账户");
        btn_add.setVisibility(View.VISIBLE);
        // Opens AddChildActivity with no SubInfo; the row message button passes an existing one
        // instead.
        btn_add.setOnClickListener(v -> {
            AddChildActivity.start(mContext,null);
        });
        // First load, for page 1.
        getPageData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the top only for request code 100 with RESULT_OK; any other result leaves
        // the list as it is.
        if (resultCode==RESULT_OK&&requestCode==100){
            ptrlList.autoRefresh();
        }
    }

    private void initView() {
        // Load-more starts off and is switched on only after a full page of 10 rows arrives.
        this.ptrlList.setCanLoadMore(false);
        this.ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            public void onRefresh() {
                // Going back to page 1 makes the callback rebuild the adapter instead of appending
                // duplicate rows.
                page = 1;
                getPageData();
            }

            public void onLoadMore() {
                // Example: after page 1 returns 10 rows, load-more asks for page 2; if that fails,
                // the callback sets page back to 1.
                page++;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request, so a spinner never stays up after an error.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                String requestResult = null;
                if (json != null) {

                    requestResult = StringUtils.toString(json);
                    BaseJSonResult<List<SubInfo>> result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<SubInfo>>() {
                    }, requestResult);
                    // An unparseable body only reverts the page; no message is shown.
                    if (result == null) {
                        if (page > 1) page--;
                        return;
                    }

                    // Success needs the result code to equal ResultCode.SUCCESS and the succeed
                    // flag to be true; if either fails, the else branch runs.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed().booleanValue()) {

                        List<SubInfo> data = result.getData();

                        if (page == 1) {
                            msgList = data;
                            rBaseAdapter = new RBaseAdapter<SubInfo>(R.layout.item_sub_my, msgList) {
                                @Override
                                protected void convert(BaseViewHolder holder, SubInfo subInfo) {
                                    holder.setText(R.id.tv_name,subInfo.getAccount()+"  "+subInfo.getNickName());
                                    holder.setText(R.id.tv_phone,subInfo.contactPhone);
                                    // enableStatus 0 shows the row as stopped, and its button
                                    // offers enabling. Any other value shows it as active. Both
                                    // branches set the same views, so a reused row keeps none of
                                    // its earlier state.
                                    if (subInfo.enableStatus == 0){
                                        holder.setVisible(R.id.img_stop,true);
                                        holder.setText(R.id.tv_item_close,"启用账号");
                                        holder.setText(R.id.tv_status,"已停用");
                                        holder.setTextColor(R.id.tv_status, Color.parseColor("#F31F1F"));
                                    }else {
                                        holder.setGone(R.id.img_stop,true);
                                        holder.setText(R.id.tv_item_close,"停用账号");
                                        holder.setText(R.id.tv_status,"启用中");
                                        holder.setTextColor(R.id.tv_status, Color.parseColor("#0B9E0B"));
                                    }
                                    holder.getView(R.id.tv_item_close).setOnClickListener(v -> {
                                        // Sends the opposite state: enableStatus 0 asks for 1, any
                                        // other value asks for 0.
                                        showTip(subInfo.subUserId,subInfo.enableStatus==0?1:0);
                                    });
                                    holder.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                                        IntentManager.getInstance().setIntentTo(mContext, UpdateSubPwdActivity.class,subInfo.subUserId);
                                    });
                                    holder.getView(R.id.tv_item_msg).setOnClickListener(v -> {
                                        AddChildActivity.start(mContext,subInfo);
                                    });
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter1, view1, position) -> {

                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(data);
                        }

                        // Fewer rows than the 10 requested marks the last page. For example, 7
                        // rows turn load-more off and call getFoot(false). Exactly 10 rows keep it
                        // on, so the next load-more may come back empty.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        // Server-reported failure: revert the page and show the server's info
                        // text.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null json means the request itself failed, so the generic msg_http string
                    // is shown.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.sub_user, params, callBack);
    }

    /**
     * isEnable is the state to request: 0 asks the user to confirm stopping, anything else to
     * confirm enabling. Nothing is sent until the user confirms.
     */
    public void showTip(int subUserId, int isEnable) {

        View viewDialog = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);

       Dialog dialog= DialogUIUtils.showCustomAlert(this,viewDialog, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes 70% of the window width, multiplied before dividing; a 1080 px window
        // gives 756 px.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;//宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//注意不要覆盖这个属性

        TextView tv_msg = viewDialog.findViewById(R.id.tv_msg);
        TextView btn_commit = viewDialog.findViewById(R.id.btn_commit);
        TextView btn_cancel = viewDialog.findViewById(R.id.btn_cancel);
        if (isEnable==0){
            tv_msg.setText("是否继续停用该账户");
        }else {
            tv_msg.setText("是否继续启用该账户");

        }
        // The tip dialog is dismissed before the request, so it doesn't stay open under the
        // progress dialog that subEnable shows.
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            subEnable(subUserId, isEnable);
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    /**
     * The progress dialog shown here is dismissed first in every callback path, including a null
     * or unparseable response.
     */
    private void subEnable(int subUserId, int isEnable) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("subUserId", subUserId);
        params.put("isEnable", isEnable);
        AjaxCallback<JSONObject> submitCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                String requestResult = null;
                if (json != null) {

                    requestResult = StringUtils.toString(json);
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, requestResult);
                    // An unparseable body returns with no message; the progress dialog was already
                    // dismissed above.
                    if (result == null) return;

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed().booleanValue()) {
                        showMsg("操作成功");
                        // Reloads the list so the row shows the new status from the server rather
                        // than being changed in place.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.sub_user_enable, params, submitCallback);
    }
}
