/*
 * Shows services for one review status in a pull-to-refresh list, and lets each one be edited or
 * closed. A refresh calls onRefresh, which calls getPageData. Its callback parses the response
 * into MyServer rows and builds a new adapter, whose convert sets each row's views and click
 * actions. The type field is set through setType and read at request time. It is sent as
 * reviewStatus and also decides which row buttons appear. Closing goes through showTip, which asks
 * for confirmation, then close, whose success reloads the list. Editing comes back through
 * onActivityResult with request code 100, which triggers another refresh.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EditServiceActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.MyServer;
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

public class ServerFragment extends BasePullFragment implements OnPullRefreshListener {
    private int page = 1;
    private List<MyServer> dataList;
    private RBaseAdapter<MyServer> rBaseAdapter;
    /**
     * Review status sent as reviewStatus. Rows show the message button only when it is 2, and
     * values above 2 hide the close button. It is read on each request, so it should be set before
     * the first refresh.
     */
    private int type;
    /**
     * The confirmation dialog now showing. It is kept so showTip can dismiss an earlier one and
     * the dialog's own buttons can dismiss this one.
     */
    private Dialog tipDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more is off, so the list shows the rows of a single request and onLoadMore has no
        // body.
        ptrlList.setCanLoadMore(false);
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

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        // Each request asks for the first page of 10, filtered by the type set through setType.
        params.put("pageNum", 1);
        params.put("numPerPage", 10);
        params.put("reviewStatus", type);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The refresh indicator and progress dialog are stopped first, so both end whether
                // the response is missing, unparseable or an error.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyServer>>() {
                    }, StringUtils.toString(object));
                    // An unparseable response returns without a message and leaves the previous
                    // list on screen.
                    if (null == result) return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // A successful load replaces the list and builds a fresh adapter instead
                        // of updating the old one.
                        dataList = (List<MyServer>) result.getData();
                        rBaseAdapter = new RBaseAdapter<MyServer>(R.layout.item_my_server, dataList) {
                            @Override
                            protected void convert(BaseViewHolder helper, MyServer item) {
                                //大图
                                ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.ossCoverImage);
                                helper.setText(R.id.tv_item_title, item.title);
                                // Category ids 1 and 2 are checked separately, so a row can show
                                // both tags, one, or neither.
                                boolean med = item.productCategoryId.contains(1);
                                helper.getView(R.id.tv_item_medicine).setVisibility(med ? View.VISIBLE : View.GONE);
                                boolean app = item.productCategoryId.contains(2);
                                helper.getView(R.id.tv_item_apparatus).setVisibility(app ? View.VISIBLE : View.GONE);
                                String str = "";
                                // Area text is the first name, plus a count when there are
                                // several. Three areas starting with North give North...3, one
                                // area gives just its name, and none hides the view.
                                if (item.serviceArea != null && item.serviceArea.size() > 0) {
                                    if (item.serviceArea.size() > 1) {
                                        str = item.serviceArea.get(0).name + "..." + item.serviceArea.size();
                                    } else {
                                        str = item.serviceArea.get(0).name;
                                    }
                                    helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_area, str);
                                } else {
                                    helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                }
                                // Departments follow the same first-name-plus-count rule. str is
                                // reused, but it is reassigned on every branch that reads it.
                                if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                                    if (item.productDepartmentNames.size() > 1) {
                                        str = item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size();
                                    } else {
                                        str = item.productDepartmentNames.get(0);
                                    }
                                    helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_type, str);
                                } else {
                                    helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                helper.setText(R.id.tv_item_name, item.shopName);
                                helper.setText(R.id.tv_item_count, item.serviceTimes + "");

                                // Only type 2 rows show the message button, which calls
                                // showAuditFailed with that row's reviewComments.
                                if (type == 2) {
                                    helper.setVisible(R.id.tv_item_msg, true);
                                    helper.getView(R.id.tv_item_msg).setOnClickListener(view -> showAuditFailed(item.reviewComments));
                                } else {
                                    helper.setGone(R.id.tv_item_msg, true);
                                }
                                // Close is offered for type 2 and below, and it goes through the
                                // confirmation in showTip instead of closing at once.
                                if (type > 2) {
                                    helper.setGone(R.id.tv_item_close, true);
                                } else {
                                    helper.getView(R.id.tv_item_close).setOnClickListener(view -> showTip(item));
                                    helper.setVisible(R.id.tv_item_close, true);
                                }
                                // Edit opens EditServiceActivity with the service id and request
                                // code 100, which onActivityResult matches to reload the list.
                                helper.getView(R.id.tv_item_edit).setOnClickListener(view -> IntentManager.getInstance().setIntentTo(mContext, EditServiceActivity.class, item.serviceId, 100));
                            }
                        };
                        setNoFootAdapter(recycleView, rBaseAdapter, 1);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.myserver_list, params, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 100 reloads the list; cancels and other requests
        // leave it as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    private void showTip(MyServer item) {
        // Any earlier dialog is dismissed before the field is replaced, so two confirmations never
        // stack.
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
        // The tip layout carries the prompt text and the confirm and cancel buttons wired below.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tvMsg = inflate.findViewById(R.id.tv_msg);
        tvMsg.setText("此操作不可逆，是否继续");
        inflate.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before close runs, so it is gone when close shows its
                // progress dialog.
                tipDialog.dismiss();
                close(item);
            }
        });

        inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });

        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), inflate, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = tipDialog.getWindow().getAttributes();
        // Width is 70% of the window in integer arithmetic: a 1080 px window gives 1080 * 7 / 10 =
        // 756 px. The height wraps the content.
        attributes.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(attributes);
        // With a transparent window background, only the inflated layout's own drawing is visible.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sends the service id to the close endpoint. On success it resets page and reloads the whole
     * list; otherwise it shows the server's info or the network message.
     */
    private void close(MyServer item) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("serviceId", item.serviceId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (null == result) return;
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
        HttpHelper.getInstance().httpRequest(aq, Api.colse_server, params, callback);
    }
}
