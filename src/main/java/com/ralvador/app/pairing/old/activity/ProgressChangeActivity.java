/*
 * Shows the change record of one order. init reads the order id from the intent and sends two
 * requests one after the other, without waiting between them. The progress request fills two
 * progress steps and a final step through buildData. The list request fills a list of change
 * records, and any record's comment can be opened in a dialog through showTip. The requests fill
 * different views, so their responses may arrive in either order; each callback dismisses the
 * progress dialog its request showed.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ProcessChangeInfo;
import com.ralvador.app.pairing.old.bean.ProgressListInfo;
import com.ralvador.app.pairing.old.bean.ServiceProgressInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单变更
 */
public class ProgressChangeActivity extends BaseActivity {
    /**
     * The intent value is cast to Integer and sent as the orderId parameter of both requests.
     */
    private Integer orderId;
    /**
     * Set only by a successful serviceProgress response; list is taken from its progressList.
     */
    private ServiceProgressInfo info;
    private List<ProgressListInfo> list;

    @Override
    public void init() {
        setContentView(R.layout.activity_progress_change);
        setTitleValue("订单变更记录");
        orderId = (Integer) getIntentFrom("int");

        serviceProgress();
        getData();
    }

    /**
     * Requests only the first page of 20 change records; no later page is requested.
     */
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("pageNum", 1);
        params.put("numPerPage", 20);
        AjaxCallback<JSONObject> listCb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before anything else so the dialog closes on every outcome, including
                // the silent return when parsing yields null.
                dismissProgressDialog();
                if (null != object) {
                    // A null parse result returns without any message, unlike a failed result code
                    // or a missing body.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ProcessChangeInfo>>(){},StringUtils.toString(object));
                    if(result == null) return;
                    if(ResultCode.SUCCESS.equals(result.getResult())) {
                        List<ProcessChangeInfo> data = (List<ProcessChangeInfo>) result.getData();
                        buildListData(data);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null object means no JSON body came back, so the generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_change_list, params, listCb);
    }

    /**
     * The adapter is attached to the list view first, so the children that
     * setListViewHeightBasedOnChildren works with come from this data.
     */
    private void buildListData(List<ProcessChangeInfo> data) {
        BaseListAdapter<ProcessChangeInfo> adapter = new BaseListAdapter<ProcessChangeInfo>(mContext,data, R.layout.item_record) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProcessChangeInfo> datas, ProcessChangeInfo data) {
                // changeStatus 1 shows "确认变更"; any other value, 0 included, shows "提交变更".
                holder.setText(R.id.tv_name,data.changeStatus==1?"确认变更":"提交变更");
                holder.setText(R.id.tv_time,data.time);
                // Visibility is set in both branches, so each row's edit view depends only on its
                // own changeComments; the click listener reads that same row's comment.
                if(StringUtils.isEmpty(data.changeComments)){
                    holder.isVisible(R.id.tv_item_edit,false);
                } else {
                    holder.isVisible(R.id.tv_item_edit,true);
                    holder.getView(R.id.tv_item_edit).setOnClickListener(v -> showTip(data.changeComments));
                }
            }
        };
        setListViewHeightBasedOnChildren(aq.id(R.id.list).adapter(adapter).getListView());
    }

    /**
     * Shows msg in a centered custom alert titled "操作备注", resized to 70% of the window width with
     * a height that wraps its content.
     */
    public void showTip(String msg) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The multiplication comes first so integer division keeps precision: a 1080 px wide
        // window gives 1080 * 7 / 10 = 756 px, whereas 7 / 10 alone would be 0.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置window背景
        TextView tvMsg = dialogView.findViewById(R.id.tv_msg);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        tvTitle.setText("操作备注");
        tvMsg.setText(msg);
        // The only button just closes the dialog; the dialog reference is captured by the lambda.
        btnCommit.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
    }

    /**
     * 订单变更进度
     */
    private void serviceProgress() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> payCb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    // Parsed as a single ServiceProgressInfo, unlike the collection parse used for
                    // the change list.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceProgressInfo.class, StringUtils.toString(object));
                    if(result == null) return;
                    if(ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ServiceProgressInfo) result.getData();
                        list = info.progressList;
                        // buildData itself guards against a null or short list.
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_change_progress, params, payCb);
    }

    /**
     * Needs at least two progress entries, because indexes 0 and 1 are read directly. A null
     * list or one with fewer than two entries leaves the defaults in place.
     */
    private void buildData(){
        if(list==null || list.size() < 2){
            return ;
        }
        aq.id(R.id.tv_pg_1).text(list.get(0).progressTitle);
        aq.id(R.id.tv_pg_2).text(list.get(1).progressTitle);

        aq.id(R.id.tv_time_1).text(list.get(0).shopName);
        aq.id(R.id.tv_time_2).text(list.get(1).shopName);
        // A status above 0 marks step 1 done; exactly 1 also shows its marker and stops, so later
        // steps keep their defaults. Statuses (1, 2) mark only step 1, with its marker.
        if(list.get(0).progressStatus>0){
            aq.id(R.id.img_pg_1).image(R.mipmap.ic_fw_ok);
            if(list.get(0).progressStatus == 1){
                aq.id(R.id.img_fw_1).visibility(View.VISIBLE);
                return ;
            }
        }
        // Reached when step 1 is above 1 or not above 0. Statuses (2, 1) mark both steps and show
        // marker 2; statuses (0, 2) leave step 1 unmarked but still mark step 2.
        if(list.get(1).progressStatus>0){
            aq.id(R.id.img_pg_2).image(R.mipmap.ic_fw_ok);
            if(list.get(1).progressStatus == 1){
                aq.id(R.id.img_fw_2).visibility(View.VISIBLE);
                return ;
            }
        }
        // Reached only when neither step has status exactly 1. Statuses (2, 2) mark both steps,
        // the final icon and the finished marker.
        aq.id(R.id.img_pg_9).image(R.mipmap.ic_fw_ok);
        aq.id(R.id.img_fw_over).visibility(View.VISIBLE);
    }
}
