/*
 * Shows the service progress of one order, taken from the launching intent, as four numbered steps
 * plus invoice and appraisal status, with a list of operation records below. init starts two
 * independent requests. The progress response fills the info and list fields and drives buildData.
 * The records response goes straight into a list adapter. The invoice and appraisal labels use the
 * loaded info and the user's platformRole to pick the next screen. A RESULT_OK return from any
 * child screen reloads only the progress data, so the labels reflect a new invoice or appraisal.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ProcessRecordInfo;
import com.ralvador.app.pairing.bean.ProgressListInfo;
import com.ralvador.app.pairing.bean.ServiceProgressInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order id taken from the intent extra under the "int" key; it is sent as the "orderId"
     * parameter by both requests and passed on to every child screen opened from onClick.
     */
    private Integer orderId;
    /**
     * Progress steps from the last progress response, in display order; buildData reads them by
     * index 0 to 3.
     */
    private List<ProgressListInfo> list;
    /**
     * Last successful progress response; stays null until one arrives, which is what onClick
     * checks before acting.
     */
    private ServiceProgressInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_progress);
        setTitleValue("服务进度");
        orderId = (Integer) getIntentFrom("int");

        // Both status labels share this activity's onClick, which tells them apart by view id.
        aq.id(R.id.tv_no).clicked(this);
        aq.id(R.id.tv_date).clicked(this);

        // The two requests are independent, and their callbacks may run in either order.
        serviceProgress();
        getData();
    }

    /**
     * Requests the first page of operation records, at most 20 of them, and hands them to
     * buildListData; later pages are never requested here.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("pageNum", 1);
        param.put("numPerPage", 20);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<ProcessRecordInfo>>() {
                            },
                            StringUtils.toString(json));
                    // A null parse result ends the callback silently, with no message shown.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // This local list shadows the field of the same name: it holds the
                        // operation records and leaves the progress steps untouched.
                        List<ProcessRecordInfo> list = (List<ProcessRecordInfo>) result.getData();
                        buildListData(list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq,
                "https://api.host.example/pairing/service/order/process-record", param, callback);
    }

    /**
     * Builds a new adapter on every call, so a repeat call replaces the displayed rows instead of
     * appending to them.
     */
    private void buildListData(List<ProcessRecordInfo> lst) {
        // 设置列表数据
        BaseListAdapter adapter = new BaseListAdapter<ProcessRecordInfo>(mContext, lst, R.layout.item_record) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<ProcessRecordInfo> items,
                                ProcessRecordInfo info) {
                viewHolder.setText(R.id.tv_name, info.shopName);
                viewHolder.setText(R.id.tv_item, info.operateItem);
                viewHolder.setText(R.id.tv_time, info.operateTime);
                // The edit row and its divider line appear only when the record has review
                // comments; tapping it opens them in showTip.
                if (StringUtils.isEmpty(info.reviewComments)) {
                    viewHolder.isVisible(R.id.la_item_edit, false);
                    viewHolder.isVisible(R.id.la_item_edit_line, false);
                } else {
                    viewHolder.isVisible(R.id.la_item_edit, true);
                    viewHolder.isVisible(R.id.la_item_edit_line, true);
                    viewHolder.getView(R.id.tv_item_edit).setOnClickListener(view -> {
                        showTip(info.reviewComments);
                    });
                }
            }
        };
        ListView listView = aq.id(R.id.list).adapter(adapter).getListView();
        // Resizes the list to fit all of its rows after the adapter is set, so its height matches
        // the loaded records.
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Shows the text in a centred dialog with a single confirm button that closes it.
     */
    public void showTip(String strMessage) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);

        final Dialog myDialog = DialogUIUtils.showCustomAlert(this, inflate, Gravity.CENTER).show();
        WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
        // Dialog width is 70% of the window width, using integer maths; a 1080 px window gives
        // 1080 * 7 / 10 = 756 px.
        params.width = (DensityUtil.getWindowWidth(this)) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        myDialog.getWindow().setAttributes(params);

        // Clears the window background so only the inflated layout's own shape is visible.
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = inflate.findViewById(R.id.tv_msg);
        TextView tvTitle = inflate.findViewById(R.id.tv_title);
        TextView tvCommit = inflate.findViewById(R.id.btn_commit);
        tvTitle.setText("操作备注");
        tvMsg.setText(strMessage);
        tvCommit.setOnClickListener(v -> {
            myDialog.dismiss();
        });
    }

    /**
     * Loads invoice status, appraisal status and the step list into info and list, then renders
     * them; onActivityResult calls it again after a child screen returns RESULT_OK.
     */
    private void serviceProgress() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("orderId", orderId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceProgressInfo.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ServiceProgressInfo) result.getData();
                        // This replaces the field with the new response's steps before buildData
                        // reads it.
                        list = info.progressList;
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq,
                "https://api.host.example/pairing/service/order/progress", param, callback);
    }

    /**
     * Sets the invoice and appraisal labels from info, where 0 means not yet done (red text) and
     * any other value means done (black text). It then walks the steps: step 1 always gets its
     * shop name. Each later step with progressStatus 1 becomes the current step, and the walk
     * stops there. Any other status marks it complete, shows its time text and moves to the next.
     * For example, statuses [2, 2, 1, x] mark step 2 complete and step 3 current, and leave step 4
     * as laid out.
     */
    private void buildData() {
        if (info.invoiceStatus == 0) {
            aq.id(R.id.tv_no).text("未开票").textColorId(R.color.gallery_red);
        } else {
            aq.id(R.id.tv_no).text("已开票").textColorId(R.color.text_black);
        }
        if (info.appraiseStatus == 0) {
            aq.id(R.id.tv_date).text("未评价").textColorId(R.color.gallery_red);
        } else {
            aq.id(R.id.tv_date).text("已评价").textColorId(R.color.text_black);
        }

        // Without steps, only the two status labels are updated.
        if (list == null || list.isEmpty()) {
            return;
        }

        aq.id(R.id.tv_pg_1).text(list.get(0).progressTitle);
        aq.id(R.id.tv_pg_2).text(list.get(1).progressTitle);
        aq.id(R.id.tv_pg_3).text(list.get(2).progressTitle);
        aq.id(R.id.tv_pg_4).text(list.get(3).progressTitle);
        aq.id(R.id.tv_time_1).text(list.get(0).shopName);

        if (list.get(1).progressStatus == 1) {
            buildImg(aq.id(R.id.img_pg_2).getImageView(), aq.id(R.id.img_line_2).getImageView(), 1);
            return;
        }
        buildImg(aq.id(R.id.img_pg_2).getImageView(), aq.id(R.id.img_line_2).getImageView(), 2);
        aq.id(R.id.tv_time_2).visibility(View.VISIBLE).text(list.get(1).shopName);
        aq.id(R.id.tv_pg_2).text(list.get(1).progressTitle);

        if (list.get(2).progressStatus == 1) {
            buildImg(aq.id(R.id.img_pg_3).getImageView(), aq.id(R.id.img_line_3).getImageView(), 1);
            return;
        }
        buildImg(aq.id(R.id.img_pg_3).getImageView(), aq.id(R.id.img_line_3).getImageView(), 2);
        aq.id(R.id.tv_img_mc).visibility(View.VISIBLE);
        aq.id(R.id.tv_time_3).visibility(View.VISIBLE).text(list.get(2).shopName);
        aq.id(R.id.tv_pg_3).text(list.get(2).progressTitle);

        if (list.get(3).progressStatus == 1) {
            buildImg(aq.id(R.id.img_pg_4).getImageView(), aq.id(R.id.img_line_4).getImageView(), 1);
            return;
        }
        // All of steps 2 to 4 are finished at this point, so the final marker switches to the done
        // icon and the closing text replaces its label.
        buildImg(aq.id(R.id.img_pg_4).getImageView(), aq.id(R.id.img_line_4).getImageView(), 2);
        aq.id(R.id.tv_time_4).visibility(View.VISIBLE).text(list.get(3).shopName);
        aq.id(R.id.tv_pg_4).text(list.get(3).progressTitle);
        aq.id(R.id.img_pg_9).image(R.mipmap.ic_pg_ok);
        aq.id(R.id.tv_pg_9).visibility(View.GONE);
        aq.id(R.id.tv_pg_over).visibility(View.VISIBLE);
    }

    // 0：未完成 1：当前执行 2：已完成
    private void buildImg(ImageView imgPg, ImageView imgLine, int state) {
        switch (state) {
            case 0:
                imgPg.setImageResource(R.mipmap.ic_pg_wait);
                imgLine.setImageResource(R.drawable.shape_line_v);
                break;
            case 1:
                imgPg.setImageResource(R.mipmap.ic_pg_ing);
                imgLine.setImageResource(R.drawable.shape_line_v);
                break;
            case 2:
                imgPg.setImageResource(R.mipmap.ic_pg_ok);
                imgLine.setImageResource(R.drawable.shape_line_v_red);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before the first progress response arrives are ignored, since the branch choice
        // depends on info.
        if (info == null) {
            return;
        }
        if (view.getId() == R.id.tv_no) {// 发票
            if (info.invoiceStatus == 0) {// 未开票
                // Only platformRole 1 can create or edit an invoice; other roles get a read-only
                // detail screen, and only once one exists.
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceCreateActivity.class, orderId, 100);
                }
            } else {// 已开票
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceEditActivity.class, orderId, 100);
                } else {
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceDetailActivity.class, orderId);
                }
            }
        } else if (view.getId() == R.id.tv_date) {// 评价
            if (info.appraiseStatus == 0) {//未评价
                // Only platformRole 2 may write an appraisal; once one exists, every role sees the
                // read-only screen.
                if (MyApplication.getInstance().userInfo.platformRole == 2) {
                    IntentManager.getInstance().setIntentTo(mContext, AppraiseActivity.class, orderId, 200);
                }
            } else {
                IntentManager.getInstance().setIntentTo(mContext, AppraiseShowActivity.class, orderId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only the result code, not requestCode 100 or 200, so any child screen returning
        // RESULT_OK reloads the progress data.
        if (resultCode == Activity.RESULT_OK) {
            serviceProgress();
        }
    }
}
