/*
 * Shows a bottom dialog listing the account's sub users with checkboxes and reports the ticked
 * ones on confirm. Users whose ids were passed in start out ticked. onCreate sets up the list and
 * requests page 1, 20 per page, from HttpService.getSubUser. The received records get their tick
 * flags from userIds before the observer takes them. Ticks live in the SubInfo objects held by the
 * adapter, and confirm reads them back from the adapter's data.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.AddChildActivity;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SubUserDialog extends Dialog {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    private BaseQuickAdapter<SubInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * Page number sent with the request; onCreate's single call uses page 1.
     */
    private int page = 1;
    private BaseActivity baseActivity;
    /**
     * Ids of sub users to show as ticked; when null, the received flags are left as they are.
     */
    private List<Integer> userIds;
    private CallBack<List<SubInfo>> onSubUserChangedCallback;

    public void setOnSubUserChangedCallback(CallBack<List<SubInfo>> onSubUserChangedCallback) {
        this.onSubUserChangedCallback = onSubUserChangedCallback;
    }

    public SubUserDialog(BaseActivity baseActivity, List<Integer> userIds) {
        super(baseActivity, R.style.CustomStyle);
        this.baseActivity = baseActivity;
        this.userIds = userIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sub_user);
        ButterKnife.bind(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);

        // The layout manager and adapter are set on the RecyclerView held inside the
        // SwipeRecyclerView.
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<SubInfo, BaseViewHolder>(R.layout.layout_sub_user_item) {
            @Override
            protected void convert(BaseViewHolder helper, SubInfo item) {
                helper.setText(R.id.tv_title, item.getNickName() + "  " + item.getAccount());
                ((CheckBox) helper.getView(R.id.checkbox)).setChecked(item.isCheck());
                ((CheckBox) helper.getView(R.id.checkbox)).setClickable(false);
            }
        };
        // The row checkbox is not clickable, so ticking happens only through this row click, which
        // flips the flag and redraws just that row.
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                SubInfo item = baseQuickAdapter.getItem(position);
                item.setCheck(!item.isCheck());
                baseQuickAdapter.notifyItemChanged(position);
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        requestData(true);
    }

    private void requestData(boolean isClear) {
        // The request is tied to baseActivity through HttpTransformer. The observer is given
        // isClear, the page, the list view and the adapter together with the records getList
        // returns.
        RetrofitManager.getInstance().create(HttpService.class)
                .getSubUser(page, 20)
                .compose(new HttpTransformer<>(baseActivity))
                .subscribe(new HttpObserver<ListRoot<SubInfo>>(isClear, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<SubInfo>> root) throws Exception {
                        // Records are marked in place before being returned. For example, userIds
                        // [3, 7] ticks the users whose subUserId is 3 or 7 and unticks the rest.
                        List<SubInfo> list = root.getData().getRecords();
                        if (userIds != null && list != null) {
                            for (SubInfo info : list) {
                                info.setCheck(userIds.contains(info.subUserId));
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Close dismisses without a callback. Add opens AddChildActivity and dismisses, which discards
     * the ticks. Confirm gathers the ticked items in list order, passes them, possibly an empty
     * list, to the callback if one is set, then dismisses.
     */
    @OnClick({R.id.iv_close, R.id.tv_add, R.id.tv_confirm})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_add) {
            AddChildActivity.start(getContext(), null);
            dismiss();
        } else if (id == R.id.tv_confirm) {
            List<SubInfo> userList = new ArrayList<>();
            // Only the items already loaded into the adapter are considered.
            for (SubInfo item : baseQuickAdapter.getData()) {
                if (item.isCheck()) {
                    userList.add(item);
                }
            }
            if (onSubUserChangedCallback != null) {
                onSubUserChangedCallback.onCallBack(userList);
            }
            dismiss();
        }
    }
}
