/*
 * Shows a pull-to-refresh list of leave messages of one kind, selected by type and sent as
 * leaveMessageType, fetched 10 at a time. Pulling down sets page to 1, and pulling up advances it;
 * both then call getPageData. The response callback either builds a new adapter (page 1) or
 * appends to the current one (later pages), then turns load-more on or off from the page size.
 * Tapping a message opens it in a dialog and, for type 1, marks it read both on the server and in
 * the local item. The user's platformRole decides which buttons appear and which detail screen an
 * item click opens.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.RequireDetailActivity;
import com.ralvador.app.pairing.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.LeavingInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LeavingFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * Sent as leaveMessageType and also switches the row labels and the mark-as-read behaviour;
     * set it before the view is created, because the first refresh starts in onCreateView.
     */
    private int type;
    /**
     * One-based number of the page being requested; callbacks compare against it to drop stale
     * replies.
     */
    int page=1;
    List<LeavingInfo> dataList;
    RBaseAdapter<LeavingInfo> rBaseAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more stays off until a first page comes back with a full 10 items.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return inflate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum",page);
        params.put("numPerPage",10);
        params.put("leaveMessageType",type);
        // Captured so the callback can tell whether page has moved since this request was sent,
        // for example when a refresh resets it to 1 while a page-3 load is still in flight.
        final int requestPage = page;
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A response for a page that is no longer current is ignored.
                if (requestPage != page) return;
                ptrlList.finishRefresh();
                dismissProgressDialog();
                if (json != null) {
                    TypeToken<Collection<LeavingInfo>> typeToken = new TypeToken<Collection<LeavingInfo>>(){};
                    BaseJSonResult<List<LeavingInfo>> result = ECJSon2BeanUtils.toJsonListBaseJSonResult(typeToken, StringUtils.toString(json));
                    // An unparseable reply returns silently, with no message. Load-more state
                    // stays as it was, apart from the page number stepping back.
                    if (result == null) {
                        // Stepping back lets the next pull-up ask for the same page again: a
                        // failed page 3 leaves page at 2, and onLoadMore raises it back to 3.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<LeavingInfo> list = result.getData();
                        // Page 1 replaces the whole adapter, so a refresh drops everything loaded
                        // before and attaches new click listeners.
                        if (page==1){
                            dataList=list;
                            rBaseAdapter=new RBaseAdapter<LeavingInfo>(R.layout.item_require_leaving,dataList) {
                                @Override
                                protected void convert(BaseViewHolder holder, LeavingInfo item) {
                                    ImageView imgItemInterest = holder.getView(R.id.img_item_interest);
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(imgItemInterest, item.coverImage);

                                    holder.setText(R.id.tv_item_title, item.productName);

                                    // At most two attribute names are shown, and a third view
                                    // shows "···" when there are more: with 3 names, medicine1 and
                                    // medicine2 hold the first two and medicine3 shows the dots;
                                    // with 1 name, medicine2 and medicine3 are hidden.
                                    if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                        int size = item.productAttributeNames.size();
                                        holder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                        // Every branch sets visibility explicitly, because
                                        // recycled row views keep whatever state the previous item
                                        // left on them.
                                        if (size > 1) {
                                            holder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            holder.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));

                                        } else {
                                            holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                        if (size > 2) {
                                            holder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                            holder.setText(R.id.tv_item_medicine3, "···");
                                        } else {
                                            holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        holder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }

                                    // Only the first service category is written out; any further
                                    // ones collapse into a single "···" marker.
                                    if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                                        holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                                        if (item.serviceCategoryNames.size() > 1) {
                                            holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            holder.setText(R.id.tv_item_type, "···");
                                        } else {
                                            holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                    } else {
                                        holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    holder.setText(R.id.tv_item_name, item.manufactor);
                                    holder.setText(R.id.tv_item_manufactor, item.shopName);
                                    holder.setText(R.id.tv_leaving, item.messageContent);
                                    // For type 1 the item is marked read locally right away and
                                    // the row is redrawn, without waiting for the status request
                                    // to return; the dialog opens for every type.
                                    holder.getView(R.id.la_leaving_content).setOnClickListener(view -> {
                                        if (type==1){
                                            changeStatus(item.messageId);
                                            item.readStatus=1;
                                            rBaseAdapter.notifyItemChanged(holder.getAdapterPosition());
                                        }
                                        showAudit(item.messageContent);
                                    });
                                    // Type 1 rows label the text as received message content and
                                    // show the reader's own read state; other types show a
                                    // requirement message and whether the other party has read it.
                                    holder.setText(R.id.tv_leaving_title,type==1?"留言内容":"需求留言");
                                    holder.setText(R.id.tv_date,item.receivedTime);
                                    if (item.readStatus==0){
                                        holder.setText(R.id.tv_status,type==1?"未读":"对方未读");
                                        holder.setTextColor(R.id.tv_status, ResUtils.getResColor(mContext,R.color.gallery_red));
                                    }else {
                                        holder.setText(R.id.tv_status,type==1?"已读":"对方已读");
                                        holder.setTextColor(R.id.tv_status, ResUtils.getResColor(mContext,R.color.text_gray9));

                                    }

                                    holder.getView(R.id.tv_item_close).setOnClickListener(view -> doPhone(item.phone));

                                    // Users with platformRole 1 get no button row, so the contact
                                    // and shop buttons below only work for other roles.
                                    if (MyApplication.getInstance().userInfo.platformRole==1){
                                        holder.getView(R.id.la_btn_line).setVisibility(View.GONE);
                                        holder.getView(R.id.la_btn).setVisibility(View.GONE);
                                    }else {
                                        holder.getView(R.id.la_btn).setVisibility(View.VISIBLE);
                                        holder.getView(R.id.la_btn_line).setVisibility(View.VISIBLE);
                                    }

                                    holder.getView(R.id.tv_detail_service).setOnClickListener(view -> {
                                        IntentManager.getInstance().setIntentToShop(mContext, item.shopId);
                                    });
                                }
                            };
                            // The detail screen depends on role: role 1 opens
                            // RequireListDetailActivity and other roles open
                            // RequireDetailActivity, each given the item's requirementId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                LeavingInfo info = dataList.get(position);
                                if (MyApplication.getInstance().userInfo.platformRole==1){
                                    IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
                                }else {
                                    IntentManager.getInstance().setIntentTo(mContext, RequireDetailActivity.class, info.requirementId);
                                }

                            });
                            setAdapter(recycleView,rBaseAdapter,1);
                        }else {
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 10 items is taken as the last page: load-more is disabled and
                        // the footer switches to its end state. Exactly 10 keeps load-more on,
                        // even if the next page turns out empty.
                        if (list.size()<10){
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        }else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Server-side failure: the page number steps back as for a parse failure,
                        // and the server's info text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON is treated as a network failure and shows the generic HTTP
                    // message.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/leaveMessage/leave-message-receive-list", params, callback);
    }

    /**
     * Sends the read-status change and ignores the reply, so the local readStatus set by the
     * caller stays at 1 even if this request fails.
     */
    private void changeStatus(Integer messageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("messageId",messageId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) { }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/leaveMessage/change-leave-message-status", params, callback);
    }

    /**
     * Opens a centred dialog showing the full message text, closed by its commit button.
     */
    public void showAudit(String content) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        Dialog alertDialog = DialogUIUtils.showCustomAlert(mContext, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        // Width is 70% of the window: a 1080-pixel-wide window gives 1080 * 7 / 10 = 756 pixels;
        // the height follows the content.
        p.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(p);//设置生效
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText("留言内容");//title
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) dialogView.findViewById(R.id.btn_commit);


        // A null or empty message shows as a blank body rather than the text "null".
        tvMsg.setText(StringUtils.isEmpty(content) ? "" : content);
        btnCommit.setOnClickListener(view -> alertDialog.dismiss());
    }
    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, which rebuilds the adapter in the
        // callback.
        page=1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; the callback lowers it again if the request
        // fails.
        page++;
        getPageData();
    }
}
