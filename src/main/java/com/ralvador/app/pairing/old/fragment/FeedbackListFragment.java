/*
 * Shows the user's past feedback entries as a list and reloads them from the feedback endpoint on
 * every resume. getData fetches the entries and stores them in list, then buildList switches
 * between the list and the empty placeholder and binds a new adapter. Entries whose resultStatus
 * is not 0 get an edit row that opens showAudit with the handling result.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.FeedbackInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackListFragment extends BaseFragment {
    private AQuery aq;

    /**
     * Null until the first successful fetch; buildList treats null and empty the same way.
     */
    private List<FeedbackInfo> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, null);
        aq = new AQuery(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means a return from another screen shows the current statuses.
        getData();
    }

    private void getData() {
        showProgressDialog();
        // The map stays empty, so the request carries no parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb;
        cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ojb = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<FeedbackInfo>>() {
                    }, StringUtils.toString(json));
                    // A body that does not parse ends here without a message, and the previous
                    // list stays on screen.
                    if (ojb == null) return;
                    if (ResultCode.SUCCESS.equals(ojb.getResult())) {
                        list = (List<FeedbackInfo>) ojb.getData();
                        buildList();
                    } else {
                        showMsg(ojb.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.feedback,
                params, cb);
    }

    private void buildList() {
        // Null or empty shows the placeholder instead of the list; the adapter below is created
        // and set in both cases.
        if (list == null || list.isEmpty()) {
            aq.id(R.id.list_view).visibility(View.GONE);
            aq.id(R.id.la_no_news1).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_no_news1).visibility(View.GONE);
            aq.id(R.id.list_view).visibility(View.VISIBLE);
        }
        // 设置Adapter
        BaseListAdapter<FeedbackInfo> orderListAdapter = new BaseListAdapter<FeedbackInfo>(
                mContext, list, R.layout.item_feedback) {

            @Override
            public void getView(BaseViewHolder holder, int position, final List<FeedbackInfo> list, FeedbackInfo data) {
                holder.setText(R.id.tv_title, data.feedbackTypeTitle);
                holder.setText(R.id.tv_content, data.feedbackContent);
                holder.setText(R.id.tv_date, data.gmtCreate);
                // resultStatus 0 means pending, shown as a red 待处理 label with the edit row hidden;
                // any other value counts as handled. Each branch sets text, color and visibility
                // explicitly because holders are reused across positions.
                if (data.resultStatus == 0) {
                    holder.setText(R.id.tv_status, "待处理");
                    TextView textView = holder.getView(R.id.tv_status);
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.gallery_red));
                    holder.isVisible(R.id.la_item_edit_line, false);
                    holder.isVisible(R.id.la_item_edit, false);
                    return;
                }
                holder.setText(R.id.tv_status, "已处理");
                TextView textView = holder.getView(R.id.tv_status);
                textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                holder.isVisible(R.id.la_item_edit_line, true);
                holder.isVisible(R.id.la_item_edit, true);
                // Rebound on each bind so the click shows this row's feedbackResult, not one from
                // an earlier position.
                holder.getView(R.id.la_item_edit).setOnClickListener(v -> {
                   showAudit(data.feedbackResult);
                });
            }
        };
        aq.id(R.id.list_view).adapter(orderListAdapter);
    }

    public void showAudit(String feedbackResult) {
        View qrCodeView = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(mContext, qrCodeView, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // The dialog is 70% of the window width; multiplying before dividing keeps integer
        // precision, so a 1080 px window gives 7560 / 10 = 756 px.
        lp.width = (DensityUtil.getWindowWidth(activity) * 7 / 10); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvCanClose = qrCodeView.findViewById(R.id.tv_title);
        tvCanClose.setText("反馈结果");
        TextView tvMsg = qrCodeView.findViewById(R.id.tv_msg);
        TextView btnCommit = qrCodeView.findViewById(R.id.btn_commit);
        // When StringUtils.isEmpty reports the result as empty, 无 is shown in its place.
        tvMsg.setText(StringUtils.isEmpty(feedbackResult) ? "无" : feedbackResult);
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
