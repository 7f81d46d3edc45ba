/*
 * Shows the service progress of one order, using an order id taken from the launching intent. init
 * fires two independent requests with that id. One fetches a progress summary and fills four fixed
 * step views. The other fetches the first page of process records and shows them in a list. Each
 * record row can open a dialog with that record's review comments. The fields orderId, info and
 * list are shared state: the summary callback sets info and list before buildData reads them.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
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
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ProcessRecordInfo;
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
 * 服务进度
 */
public class ServiceProgressActivity extends BaseActivity {
    /**
     * Read from the intent extra "int" and sent as "orderId" in both requests.
     */
    private Integer orderId;
    private ServiceProgressInfo info;
    /**
     * The summary's progress steps, stored by the serviceProgress callback for buildData to read.
     */
    private List<ProgressListInfo> list;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_progress);
        setTitleValue("服务进度");
        orderId = (Integer) getIntentFrom("int");

        // Both requests go out one after the other without waiting. Each shows the progress dialog
        // and dismisses it in its own callback, so either response can arrive first.
        serviceProgress();
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        // Only page 1 with at most 20 records is requested, and nothing here loads further pages.
        params.put("pageNum", 1);
        params.put("numPerPage", 20);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // The TypeToken makes the parser build the data as a collection of
                    // ProcessRecordInfo. A null result ends the callback with no message to the
                    // user.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<ProcessRecordInfo>>() {
                            }
                            , StringUtils.toString(object));
                    if (result == null)
                        return;
                    // A non-success result shows the server's info text. A null JSON object falls
                    // to the else branch and shows the generic http message instead.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.process_record, params, callback);
    }

    private void buildListData(List<ProcessRecordInfo> list) {
        // Binds each record to row layout item_record, filling shop name, operation item and time.
        BaseListAdapter adapter = new BaseListAdapter<ProcessRecordInfo>(mContext, list, R.layout.item_record) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProcessRecordInfo> items, final ProcessRecordInfo info) {
                holder.setText(R.id.tv_name, info.shopName);
                holder.setText(R.id.tv_item, info.operateItem);
                holder.setText(R.id.tv_time, info.operateTime);

                // The edit marker appears only for records with non-empty review comments, and
                // tapping it passes those comments to showTip.
                if (StringUtils.isEmpty(info.reviewComments)) {
                    holder.isVisible(R.id.tv_item_edit, false);
                } else {
                    holder.isVisible(R.id.tv_item_edit, true);
                    holder.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                        showTip(info.reviewComments);
                    });
                }

            }

        };
        ListView lv = aq.id(R.id.list).adapter(adapter).getListView();
        // Called after the adapter is attached to the ListView, so the helper works on the view
        // that now holds the record rows.
        setListViewHeightBasedOnChildren(lv);
    }

    /**
     * Builds a centered custom dialog from tip_layout_ok with a fixed title and the given text as
     * its message.
     */
    public void showTip(String content) {
        final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        final Dialog dlg = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();

        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // The dialog takes 70% of the window width, for example 1080 px wide gives 1080 * 7 / 10 =
        // 756 px, while its height follows the content.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dlg.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView commit = (TextView) view.findViewById(R.id.btn_commit);
        title.setText("操作备注");
        msg.setText(content);

        // The commit button only closes the dialog, and nothing else reacts to it.
        commit.setOnClickListener(v -> dlg.dismiss());
    }

    private void serviceProgress() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parses the body into a single ServiceProgressInfo rather than a list.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceProgressInfo.class,
                            StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The summary and its step list are stored in fields so buildData can read
                        // them without parameters.
                        info = (ServiceProgressInfo) result.getData();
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
        HttpHelper.getInstance().httpRequest(aq, Api.service_progress, params, callback);
    }

    private void buildData() {
        // A null or empty step list leaves every step view as laid out.
        if (list == null || list.isEmpty())
            return;

        // Entries 0 to 3 map by index onto the four fixed step views, each showing a title and a
        // shop name.
        aq.id(R.id.tv_pg_1).text(list.get(0).progressTitle);
        aq.id(R.id.tv_pg_2).text(list.get(1).progressTitle);
        aq.id(R.id.tv_pg_3).text(list.get(2).progressTitle);
        aq.id(R.id.tv_pg_4).text(list.get(3).progressTitle);


        aq.id(R.id.tv_time_1).text(list.get(0).shopName);
        aq.id(R.id.tv_time_2).text(list.get(1).shopName);
        aq.id(R.id.tv_time_3).text(list.get(2).shopName);
        aq.id(R.id.tv_time_4).text(list.get(3).shopName);


        // Steps are checked in order. A status above zero sets the step's done icon. A status of
        // exactly 1 also shows that step's marker and stops the walk. For statuses [2, 1, 0, 0],
        // steps 1 and 2 get the done icon, step 2's marker appears, and steps 3 and 4 are never
        // checked. A status of 0 skips the step, but checking still continues with the next one.
        if (list.get(0).progressStatus > 0) {
            aq.id(R.id.img_pg_1).image(R.mipmap.ic_fw_ok);
            if (list.get(0).progressStatus == 1) {
                aq.id(R.id.img_fw_1).visibility(View.VISIBLE);
                return;
            }
        }
        if (list.get(1).progressStatus > 0) {
            aq.id(R.id.img_pg_2).image(R.mipmap.ic_fw_ok);
            if (list.get(1).progressStatus == 1) {
                aq.id(R.id.img_fw_2).visibility(View.VISIBLE);
                return;
            }
        }
        if (list.get(2).progressStatus > 0) {
            aq.id(R.id.img_pg_3).image(R.mipmap.ic_fw_ok);
            if (list.get(2).progressStatus == 1) {
                aq.id(R.id.img_fw_3).visibility(View.VISIBLE);
                return;
            }
        }
        if (list.get(3).progressStatus > 0) {
            aq.id(R.id.img_pg_4).image(R.mipmap.ic_fw_ok);
            if (list.get(3).progressStatus == 1) {
                aq.id(R.id.img_fw_4).visibility(View.VISIBLE);
                return;
            }
        }

        // Reached only when none of the four steps had status 1, for example [2, 2, 2, 2]. In that
        // case the final node gets the done icon and the finished marker is shown.
        aq.id(R.id.img_pg_9).image(R.mipmap.ic_fw_ok);
        aq.id(R.id.img_fw_over).visibility(View.VISIBLE);
    }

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
}
