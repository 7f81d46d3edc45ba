/*
 * A bottom-anchored dialog that lists sub-users page by page and lets the user tick any number of
 * them. onCreate sets up a SwipeRecyclerView whose adapter draws each SubInfo with a checkbox that
 * mirrors its check flag. The first page is then requested. Refresh, re-request and load-more
 * listeners move the shared page counter before each request. Each response's records are
 * pre-checked against the userIds text before the observer receives them. Confirm gathers every
 * checked item the adapter holds and passes them to an optional callback.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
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
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChooseReviewPersonDialog extends Dialog {
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    /**
     * The 1-based page number is shared by all three load listeners and read by requestData, so it
     * must be set before each request is made.
     */
    private int page = 1;
    private BaseQuickAdapter<SubInfo, BaseViewHolder> baseQuickAdapter;
    private BaseActivity baseActivity;
    private CallBack<List<SubInfo>> onSubUserChangedCallback;

    public void setOnSubUserChangedCallback(CallBack<List<SubInfo>> onSubUserChangedCallback) {
        this.onSubUserChangedCallback = onSubUserChangedCallback;
    }

    /**
     * Matched as text: a record is pre-checked when userIds contains its id's string form as a
     * whole token, not inside a longer id. Null or
     * empty means nothing starts checked.
     */
    private String userIds;

    public ChooseReviewPersonDialog(BaseActivity baseActivity, String userIds) {
        super(baseActivity, R.style.CustomStyle);
        this.baseActivity = baseActivity;
        this.userIds = userIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choose_review_person);
        ButterKnife.bind(this);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DisplayUtil.getScreenWidth(getContext());
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);

        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        (baseQuickAdapter = new BaseQuickAdapter<SubInfo, BaseViewHolder>(R.layout.layout_sub_user_item2) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SubInfo item) {
                helper.setText(R.id.tv_title, item.getNickName());
                helper.setText(R.id.tv_nick, item.getAccount());
                CheckBox checkBox = helper.getView(R.id.checkbox);
                checkBox.setChecked(item.isCheck());
                // Because the checkbox is not clickable, taps fall through to the row, and the
                // item click listener is the only thing that changes the check state.
                checkBox.setClickable(false);
            }
        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The flag lives on the SubInfo itself; only this row is redrawn, and convert then
                // copies the flag to the checkbox.
                SubInfo item = baseQuickAdapter.getItem(position);
                item.setCheck(!item.isCheck());
                baseQuickAdapter.notifyItemChanged(position);
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh and re-request both restart from page 1; they differ only in the flag
                // passed on to the observer.
                page = 1;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                page = 1;
                requestData(true);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so load more asks for the page after the last
                // one loaded.
                page++;
                requestData(false);
            }
        });
        // The first load uses the same flag as a re-request.
        requestData(true);
    }

    private void requestData(boolean isTransform) {
        // Pages hold 20 records. page, rvList and the adapter are passed to the observer, and
        // getList supplies that observer with the records of each response.
        RetrofitManager.getInstance().create(HttpService.class)
                .getSubUser(page, 20)
                .compose(new HttpTransformer<>(baseActivity))
                .subscribe(new HttpObserver<ListRoot<SubInfo>>(isTransform, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<SubInfo>> o) throws Exception {
                        List<SubInfo> records = o.getData().getRecords();
                        // pre-check users already contained in userIds
                        if (records != null && !records.isEmpty() && !TextUtils.isEmpty(userIds)) {
                            for (SubInfo record : records) {
                                // The id is quoted, so any regex characters in it stay literal,
                                // and the lookarounds reject a letter or digit on either side.
                                // Example: with userIds "12,345", id 12 matches, but id 34 does
                                // not, because the following 5 fails the lookahead.
                                if (Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(String.valueOf(record.getSubUserId()))
                                        + "(?![0-9A-Za-z])").matcher(userIds).find()) {
                                    record.setCheck(true);
                                }
                            }
                        }
                        return records;
                    }
                });
    }

    @OnClick({R.id.iv_close, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                List<SubInfo> subInfos = new ArrayList<>();
                // Scans everything the adapter currently holds, so ticks on any loaded page are
                // returned.
                for (SubInfo datum : baseQuickAdapter.getData()) {
                    if (datum.isCheck()) {
                        subInfos.add(datum);
                    }
                }
                // When nothing is ticked, the callback gets an empty list rather than null.
                if (onSubUserChangedCallback != null) {
                    onSubUserChangedCallback.onCallBack(subInfos);
                }
                dismiss();
                break;
        }
    }
}
