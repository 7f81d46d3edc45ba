/*
 * Shows a paged, searchable list of agreements filtered by the status code in `type`, and lets the
 * user act on each agreement according to its state. `getPageData` posts the page number, page
 * size, status filter and optional keyword. Its callback either builds a fresh adapter for page 1
 * or appends rows for later pages, and rolls `page` back when a request fails. Row buttons open
 * the edit or order screens, or show a confirmation dialog whose commit calls `agreementStatus`.
 * After a successful status change, or an OK result from the edit screen, the list refreshes
 * through `ptrlList.autoRefresh()`.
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
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.AgreementDetailActivity;
import com.ralvador.app.pairing.activity.EditContractActivity;
import com.ralvador.app.pairing.activity.OrderCreateActivity;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AgreementChooseInfo;
import com.ralvador.app.pairing.bean.AgreementListInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AgreementFragment extends BasePullFragment implements OnPullRefreshListener{
    /**
     * Stays null until the first search from the keyboard. A null or empty value leaves the
     * keyword parameter out, so clearing the box and searching again lists everything.
     */
    private String searchKey;
    RBaseAdapter<AgreementListInfo> rBaseAdapter;
    List<AgreementListInfo> dataList;
    /**
     * Status filter sent as the "status" parameter. It is read at each request, so a change made
     * with `setType` takes effect on the next load; it defaults to 0 if never set.
     */
    private int type;
    /**
     * One-based page number shared by `onRefresh`, `onLoadMore` and the response callback, which
     * may step it back on failure.
     */
    int page=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        aq.id(R.id.et_search).getEditText().setHint("搜索服务产品名/签约合作方");
        // Reacts only to the keyboard's search action. It stores the typed text and triggers a
        // refresh, so the search starts again from page 1. Returning true consumes the action;
        // other actions fall through to default handling.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                searchKey=aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        // Load-more stays off until a response returns a full page of 10 rows.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return layout;
    }
    @Override
    public void onResume() {
        // Resets to the first page and reloads each time the fragment resumes, so returning from
        // the detail, edit or order screens shows fresh data.
        super.onResume();        page=1;
        getPageData();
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
        params.put("status",type);
        if (StringUtils.isNotEmpty(searchKey)){
            params.put("keyword",searchKey);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The refresh and load-more indicators and the progress dialog are stopped before
                // the result is inspected, so they end on success and failure alike.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {
                    // The `TypeToken` gives Gson the generic element type, which erasure would
                    // otherwise drop.
                    BaseJSonResult<List<AgreementListInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AgreementListInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        // Steps the page back after a failed load-more, so the next pull asks for
                        // the same page again; for example a failed page 3 leaves `page` at 2, and
                        // the next `onLoadMore` requests 3. Page 1 is never decremented.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<AgreementListInfo> rows=baseJSonResult.getData();
                        // The first page replaces the list and builds a new adapter and click
                        // listener. Later pages only append to the existing adapter, which
                        // therefore must already exist from an earlier page-1 response.
                        if(page==1){
                            dataList=rows;
                            rBaseAdapter= new RBaseAdapter<AgreementListInfo>(R.layout.item_agreement,dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, AgreementListInfo item) {
                                    // With platform role 1 the row label changes to the
                                    // demand-side caption; other roles keep the layout's default
                                    // text.
                                    if (MyApplication.getInstance().userInfo.platformRole==1){
                                        helper.setText(R.id.tv_title,"需求方：");
                                    }
                                    helper.setText(R.id.tv_agreement_no,item.agreementNo);
                                    helper.setText(R.id.tv_product,item.productName);
                                    helper.setText(R.id.tv_name,item.shopName);
                                    helper.setText(R.id.tv_date,item.agreementTime);
                                    // Each status from 1 to 7 sets the status text, its colour and
                                    // the two buttons. Statuses 4 and 5 hide both buttons, 6 and 7
                                    // show only the left one, and 1 to 3 show both. A status
                                    // outside 1 to 7 changes none of these views.
                                    switch (item.agreementStatus){
                                        case 1:
                                            helper.setText(R.id.tv_status,"待确认");
                                            helper.setTextColorRes(R.id.tv_status,R.color.gallery_red);
                                            helper.setText(R.id.tv_item_edit,"拒绝签约");
                                            helper.setGone(R.id.tv_item_edit,false);
                                            helper.setText(R.id.tv_ok,"同意签约");
                                            helper.setGone(R.id.tv_ok,false);
                                            break;
                                        case 2:
                                            helper.setText(R.id.tv_status,"待对方确认");
                                            helper.setTextColorRes(R.id.tv_status,R.color.gallery_red);
                                            helper.setText(R.id.tv_item_edit,"撤销申请");
                                            helper.setGone(R.id.tv_item_edit,false);
                                            helper.setText(R.id.tv_ok,"修改协议");
                                            helper.setGone(R.id.tv_ok,false);
                                            break;
                                        case 3:
                                            helper.setText(R.id.tv_status,"履约中");
                                            helper.setTextColorRes(R.id.tv_status,R.color.color_main);
                                            helper.setText(R.id.tv_item_edit,"提前解约");
                                            helper.setGone(R.id.tv_item_edit,false);
                                            if (MyApplication.getInstance().userInfo.platformRole==1){
                                                helper.setText(R.id.tv_ok,"代建订单");
                                            }else {
                                                helper.setText(R.id.tv_ok,"创建订单");
                                            }

                                            helper.setGone(R.id.tv_ok,false);
                                            break;
                                        case 4:
                                            helper.setText(R.id.tv_status,"已撤销");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            helper.setGone(R.id.tv_item_edit,true);
                                            helper.setGone(R.id.tv_ok,true);
                                            break;
                                        case 5:
                                            helper.setText(R.id.tv_status,"已拒绝");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            helper.setGone(R.id.tv_item_edit,true);
                                            helper.setGone(R.id.tv_ok,true);
                                            break;
                                        case 6:
                                            helper.setText(R.id.tv_status,"已到期");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            helper.setText(R.id.tv_item_edit,"继续签约");
                                            helper.setGone(R.id.tv_item_edit,false);
                                            helper.setGone(R.id.tv_ok,true);
                                            break;
                                        case 7:
                                            helper.setText(R.id.tv_status,"提前解约");
                                            helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                                            helper.setText(R.id.tv_item_edit,"继续签约");
                                            helper.setGone(R.id.tv_item_edit,false);
                                            helper.setGone(R.id.tv_ok,true);
                                            break;
                                    }
                                    helper.getView(R.id.tv_item_edit).setOnClickListener(v -> {
                                        // Statuses above 5 (6 and 7) make the left button a
                                        // "continue signing" action, which opens the contract
                                        // editor with tag 2. Request code 100 lets
                                        // `onActivityResult` refresh the list when the editor
                                        // returns OK. Statuses 1 to 3 instead ask for confirmation
                                        // with dialog type 1.
                                        if (item.agreementStatus>5) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("agreementId",item.agreementId);
                                            bundle.putInt("tag",2);
                                            IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class,bundle,100);
                                        }else {
                                            showTip(item, 1,item.agreementStatus);
                                        }
                                    });
                                    helper.getView(R.id.tv_ok).setOnClickListener(v -> {
                                        // Status 2 shows "modify agreement" on the right button
                                        // and opens the editor with tag 1. Status 3 starts order
                                        // creation from this agreement. Any other status that
                                        // reaches here (status 1, the agree action) goes through
                                        // the confirmation dialog as type 2.
                                        if (item.agreementStatus==2){
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("agreementId",item.agreementId);
                                            bundle.putInt("tag",1);
                                            IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class,bundle,100);
                                        }else if(item.agreementStatus==3){
                                            // Copies the agreement's identifiers, signed-up
                                            // services, product and shop name into the object
                                            // handed to the order-creation screen.
                                            AgreementChooseInfo agreementChooseInfo = new AgreementChooseInfo();
                                            agreementChooseInfo.agreementId=item.agreementId;
                                            agreementChooseInfo.agreementNo=item.agreementNo;
                                            agreementChooseInfo.signupServiceIds=item.signupServiceIds;
                                            agreementChooseInfo.signupServiceNames=item.signupServiceNames;
                                            agreementChooseInfo.productName=item.productName;
                                            agreementChooseInfo.requirementShopName=item.shopName;
                                            agreementChooseInfo.serviceShopName=item.shopName;
                                            IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class,agreementChooseInfo);
                                        }else {
                                            showTip(item, 2,item.agreementStatus);
                                        }
                                    });
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Looks up the tapped row in `dataList`, the list given to the
                                // adapter when page 1 loaded, and opens the detail screen with its
                                // agreement id.
                                AgreementListInfo item = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, AgreementDetailActivity.class,item.agreementId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        }else {
                            rBaseAdapter.addData(rows);
                        }
                        // A page shorter than the requested 10 rows means no more data, so
                        // load-more and the footer are switched off. For example, 7 rows on page 2
                        // ends paging, while exactly 10 keeps it on and allows one more request,
                        // which may come back empty.
                        if (rows.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A server-side failure gets the same page rollback as a parse failure,
                        // and also shows the server's message.
                        if (page > 1) page--;
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    // A null JSON body is treated as a network failure and shows the generic HTTP
                    // message.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.pairing.example/pairing/agreement/list", params, cb);
    }

    private Dialog tipDialog;

    /**
     *
     * @param item
     * @param type 1 拒绝/撤销/提前解约 2 同意签约
     * @param agreementStatus 当前的状态
     */
    private void showTip(AgreementListInfo item, int type,int agreementStatus) {
        // Dismisses any dialog still showing before building a new one, because the `tipDialog`
        // field is shared with the button handlers and must point at the visible dialog.
        if (tipDialog != null) tipDialog.dismiss();
        final View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        TextView tv_title = dialogContent.findViewById(R.id.tv_title);
        TextView tv_msg = dialogContent.findViewById(R.id.tv_msg);
        TextView btn_commit = dialogContent.findViewById(R.id.btn_commit);
        TextView btn_cancle = dialogContent.findViewById(R.id.btn_cancel);
        String title = "",msg="",commit="确定",cancel="我再想想";
        // The dialog type chooses the texts. Type 1 uses the current status (1 reject, 2 revoke, 3
        // early termination) and falls back to an empty message for any other status. Type 2
        // always shows the agree texts.
        if (type==1){
            switch (agreementStatus){
                case 1:
                    title="拒绝签约";
                    msg="确定拒绝与对方签约吗？";
                    cancel="取消";
                    break;
                case 2:
                    title="撤销申请";
                    msg="确定撤销签约申请吗？";
                    commit="撤销签约申请";
                    break;
                case 3:
                    title="提前解约";
                    msg="确定提前与对方解约吗？";
                    commit="确定提前解约";
                    break;
                default:
                    msg="";
                    cancel="取消";
                    break;
            }
        }else {
            title="同意签约";
            msg="确定同意与对方签约吗？";
            cancel="取消";
        }

        tv_title.setText(title);
        tv_msg.setText(msg);
        btn_commit.setText(commit);
        btn_cancle.setText(cancel);
        int finalType = type;
        // Works out the requested status before calling the server. For type 1 it is the current
        // status plus one, so a current status of 2 sends 3. For type 2 it is always 1. The dialog
        // closes right after the request is queued, and the list refreshes only from that
        // request's callback.
        btn_commit.setOnClickListener(v -> {
            int status;
            if (finalType ==1){
                status=agreementStatus+1;
            }else {
                status=1;
            }
            agreementStatus(item.agreementId, status);
            tipDialog.dismiss();
        });
        btn_cancle.setOnClickListener(v -> tipDialog.dismiss());

        // The dialog is shown first and its window resized afterwards. The width is 70% of the
        // screen by integer arithmetic, so a 1080-pixel screen gives 756 pixels, and the height
        // wraps the content.
        tipDialog = DialogUIUtils.showCustomAlert(getActivity(), dialogContent, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = tipDialog.getWindow().getAttributes();
        attributes.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(attributes);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }      @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with an OK result refreshes. Both editor launches use 100; the
        // order and detail screens are started without it, and returning from them reloads only
        // through `onResume`.
        if (resultCode ==Activity.RESULT_OK&&requestCode ==100) {
            ptrlList.autoRefresh();
        }
    }





    //         1 待确认（同意签约操作）  2 待对方确认 （修改协议操作） 3 履约中（创建新的订单，提前解约）4 已撤销 5 已拒绝 6 已到期  7提前解约
    private void agreementStatus(Integer agreementId , int status) {
        // Shows a progress dialog that the callback dismisses on every path, including a null or
        // unparsable response.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("agreementId", agreementId);
        params.put("status", status);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // An unparsable response ends silently, with no message and no refresh.
                    if (baseJSonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // On success the whole list reloads from page 1, so the row shows the
                        // status the server now holds.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.pairing.example/pairing/agreement/modify-status", params, cb);
    }      @Override
    public void onRefresh() {
        // A pull-down always restarts from page 1, which rebuilds the adapter in the callback.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the callback undoes this if the request fails.
        page++;
        getPageData();
    }
}
