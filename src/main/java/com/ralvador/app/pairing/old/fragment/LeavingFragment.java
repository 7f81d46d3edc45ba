/*
 * Shows a pull-to-refresh list of requirement messages, fetched from the server ten per page with
 * the message type sent as a filter. onRefresh resets page to 1 and onLoadMore advances it, and
 * both call getPageData. Its callback rebuilds the adapter for page 1, appends rows for later
 * pages, and steps page back when a request fails. Tapping a row's message body shows the text in
 * a dialog, and for type 1 it also marks the message read on the server and locally. The type
 * should be set before the first refresh, because it is read when each request is built and when
 * each row is bound.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.RequireDetailActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.LeavingInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 功能：需求留言
 */
public class LeavingFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * Holds the rows of the latest page-1 response; it is the list handed to the adapter and the
     * one that row clicks index into.
     */
    private List<LeavingInfo> dataList;
    /**
     * Recreated on every successful page-1 response; rows from later pages are appended to it with
     * addData.
     */
    private RBaseAdapter<LeavingInfo> rBaseAdapter;

    /**
     * 默认第一页
     */
    private int page = 1;
    /**
     * 留言类型
     */
    private int type;

    /**
     * 初始化view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more stays off until a full first page arrives, because only a successful response
        // turns it back on.
        ptrlList.setCanLoadMore(false);
        //自动刷新
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    /**
     * 留言类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置留言类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取页面数据
     */
    private void getPageData() {
        // Builds the paged query from the current page and type; numPerPage matches the 10 used
        // below to detect the last page, so the two must change together.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        //留言类型
        map.put("leaveMessageType", type);
        // Captures the page this request is for, so the callback can compare it with page when the
        // response arrives.
        final int requestPage = page;

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A response for a page that is no longer current is ignored.
                if (requestPage != page) return;
                // Reached only for the current page; e.g. a page-3 load is in flight, the user
                // refreshes and page becomes 1, and the page-3 response then has requestPage 3,
                // differs from 1 and is dropped before it touches the list.
                ptrlList.finishRefresh();
                // 关闭提示框
                dismissProgressDialog();
                // 请求失败
                if (json == null) {
                    // Undoes the increment made by onLoadMore, so the next load-more asks for the
                    // same page again; e.g. a failed page 2 leaves page at 1, and page 1 itself is
                    // never decremented.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                // 解析json
                BaseJSonResult baseResult =
                        ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<LeavingInfo>>() {
                        }, StringUtils.toString(json));
                // A body that cannot be parsed also rolls page back, but shows no message.
                if (baseResult == null) {
                    if (page > 1) page--;
                    return;
                }

                // Success needs both the SUCCESS result code and the succeed flag; anything else
                // rolls page back and shows the server's info text.
                if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                    List<LeavingInfo> infoList = (List<LeavingInfo>) baseResult.getData();
                    //判断是第几页
                    if (page == 1) {
                        // A first page replaces the data and builds a new adapter rather than
                        // clearing the old one.
                        dataList = infoList;
                        rBaseAdapter = new RBaseAdapter<LeavingInfo>(R.layout.item_require_leaving, dataList) {
                            @Override
                            protected void convert(BaseViewHolder baseViewHolder, LeavingInfo LeavingInfo) {
                                // Binds one row; because the holder's views are reused across
                                // rows, every path below sets the visibility of each optional
                                // view.
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_item_interest), LeavingInfo.coverImage);
                                baseViewHolder.setText(R.id.tv_item_title, LeavingInfo.productName);
                                //药品名称
                                if (LeavingInfo.productAttributeNames != null && LeavingInfo.productAttributeNames.size() > 0) {
                                    // Up to two attribute names are shown, and a third slot shows
                                    // an ellipsis when there are more; e.g. three names put the
                                    // first two in slots 1 and 2 and the ellipsis in slot 3, while
                                    // one name hides slots 2 and 3.
                                    int drugSize = LeavingInfo.productAttributeNames.size();

                                    baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                    baseViewHolder.setText(R.id.tv_item_medicine1,
                                            LeavingInfo.productAttributeNames.get(0));
                                    if (drugSize > 1) {
                                        baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_medicine2,
                                                LeavingInfo.productAttributeNames.get(1));
                                    } else {
                                        baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    if (drugSize > 2) {
                                        baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_medicine3,
                                                "···");
                                    } else {
                                        baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                } else {
                                    baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                    baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                    baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                }
                                //需求范围
                                if (LeavingInfo.serviceCategoryNames != null && LeavingInfo.serviceCategoryNames.size() > 0) {
                                    // Only the first service category is shown, followed by an
                                    // ellipsis view when there is more than one.
                                    baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    baseViewHolder.setText(R.id.tv_item_area,
                                            LeavingInfo.serviceCategoryNames.get(0));
                                    if (LeavingInfo.serviceCategoryNames.size() > 1) {
                                        baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_type,
                                                "···");
                                    } else {
                                        baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                } else {
                                    baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                baseViewHolder.setText(R.id.tv_item_name, LeavingInfo.manufactor);
                                baseViewHolder.setText(R.id.tv_item_manufactor, LeavingInfo.shopName);
                                baseViewHolder.setText(R.id.tv_leaving,
                                        LeavingInfo.messageContent);

                                // For type 1 a tap marks the message read: changeStatus tells the
                                // server, readStatus is set to 1 locally, and the row is rebound
                                // so its status label changes at once. For every type the message
                                // text then opens in a dialog.
                                baseViewHolder.getView(R.id.la_leaving_content).setOnClickListener(view -> {
                                    if (type == 1) {
                                        changeStatus(LeavingInfo.messageId);
                                        LeavingInfo.readStatus = 1;
                                        rBaseAdapter.notifyItemChanged(baseViewHolder.getAdapterPosition());
                                    }
                                    showAudit(LeavingInfo.messageContent);
                                });
                                //留言内容
                                baseViewHolder.setText(R.id.tv_leaving_title, type == 1 ? "留言内容" : "需求留言");
                                baseViewHolder.setText(R.id.tv_date, LeavingInfo.receivedTime);

                                //是否读取：1已读；0未读
                                if (LeavingInfo.readStatus == 0) {
                                    // Status 0 counts as unread and is drawn red, and any other
                                    // value counts as read and is drawn gray; type 1 uses the
                                    // plain labels, while other types use labels about the other
                                    // party's read state.
                                    baseViewHolder.setText(R.id.tv_status, type == 1 ? "未读" : "对方未读");
                                    baseViewHolder.setTextColor(R.id.tv_status, ResUtils.getResColor(mContext, R.color.gallery_red));
                                } else {
                                    baseViewHolder.setText(R.id.tv_status, type == 1 ? "已读" : "对方已读");
                                    baseViewHolder.setTextColor(R.id.tv_status, ResUtils.getResColor(mContext, R.color.text_gray9));
                                }

                                baseViewHolder.getView(R.id.tv_item_close).setOnClickListener(view -> {
                                    doPhone(LeavingInfo.phone);
                                });
                                // Users whose platformRole is 1 get no action buttons and no
                                // divider on the row, and every other role sees both.
                                if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                                    baseViewHolder.getView(R.id.la_btn_line).setVisibility(View.GONE);
                                    baseViewHolder.getView(R.id.la_btn).setVisibility(View.GONE);
                                } else {
                                    baseViewHolder.getView(R.id.la_btn).setVisibility(View.VISIBLE);
                                    baseViewHolder.getView(R.id.la_btn_line).setVisibility(View.VISIBLE);
                                }
                                baseViewHolder.getView(R.id.tv_detail_service).setOnClickListener(view -> {
                                    IntentManager.getInstance().setIntentToShop(mContext, LeavingInfo.shopId);
                                });
                            }
                        };
                        // A row tap opens the requirement by its requirementId, going to
                        // RequireListDetailActivity for platformRole 1 and to
                        // RequireDetailActivity for other roles.
                        rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                            LeavingInfo LeavingInfo = dataList.get(i);
                            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, LeavingInfo.requirementId);
                            } else {
                                IntentManager.getInstance().setIntentTo(mContext, RequireDetailActivity.class, LeavingInfo.requirementId);
                            }
                        });
                        setAdapter(recycleView, rBaseAdapter, 1);
                    } else {
                        // Reached only after a page-1 success, since only a successful response
                        // enables load-more; the new rows are appended to the existing adapter.
                        rBaseAdapter.addData(infoList);
                    }
                    // A short page means there is no more data. E.g. 7 rows turn load-more off and
                    // pass false to getFoot, while exactly 10 keep it on, so a final page of
                    // exactly 10 needs one more empty response to stop.
                    if (infoList.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(baseResult.getInfo());
                }
            }
        };
        // Sends the request through the inherited aq instance, and the callback above runs when
        // the response or a failure comes back.
        HttpHelper.getInstance().httpRequest(aq, Api.leave_message, map, callback);
    }


    /**
     * 修改消息已读状态
     */
    private void changeStatus(Integer messageId) {
        // Tells the server a message has been read; the response is not inspected, so the
        // readStatus of 1 set by the caller stays whatever the outcome.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("messageId", messageId);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.change_leave_message, map, callback);
    }

    /**
     * 展示提示信息
     */
    public void showAudit(String msg) {
        //自定义弹框
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        // Shows the message in a centred custom dialog, and its window attributes are changed
        // after show() has returned the dialog.
        Dialog dialog = DialogUIUtils.showCustomAlert(mContext, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        FragmentActivity activity = getActivity();
        // Throws if the fragment has no activity, before the width is computed from it; the width
        // multiplies before dividing, so a 1085 px window gives 759 rather than the 756 of
        // dividing first.
        Objects.requireNonNull(activity);
        //宽度的70%
        params.width = DensityUtil.getWindowWidth(activity) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) view.findViewById(R.id.tv_title)).setText("留言内容");
        TextView tvMsg = ((TextView) view.findViewById(R.id.tv_msg));
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        tvMsg.setText(StringUtils.isEmpty(msg) ? "" : msg);
        // The single button only closes the dialog.
        btnCommit.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback replace the list and the adapter instead of
        // appending.
        page = 1;
        getPageData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The page advances before the request is sent, and the callback moves it back if the
        // request fails.
        page++;
        getPageData();
    }
}
