/*
 * Shows a paged list of messages of one type. newInstance stores the type in the arguments, and
 * initViews reads it, builds an adapter showing each message's time and title, and wires a tap to
 * open the message's url through IntentManager. loadData and the swipe listener both go through
 * requestData, with page reset to 1 or advanced by one.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

public class SystemMessageFragment extends BaseFragment {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    private int messageType;
    /**
     * Holds both the item layout and the click lookup; requestData hands it to HttpObserver to
     * receive each page.
     */
    private BaseQuickAdapter<MsgInfo, BaseViewHolder> baseQuickAdapter;
    private int page = 1;

    public static SystemMessageFragment newInstance(int messageType) {
        SystemMessageFragment fragment = new SystemMessageFragment();
        Bundle args = new Bundle();
        args.putInt("messageType", messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // getArguments is non-null only for fragments built through newInstance; otherwise this
        // line throws NullPointerException.
        messageType = getArguments().getInt("messageType");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<MsgInfo, BaseViewHolder>(R.layout.layout_system_msg_item) {
            @Override
            protected void convert(BaseViewHolder helper, MsgInfo item) {
                helper.setText(R.id.tv_time, item.gmtCreate);
                helper.setText(R.id.tv_title, item.messageTitle);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Reads the item from the fragment's own typed adapter, which avoids casting the
                // adapter passed to the listener.
                MsgInfo info = baseQuickAdapter.getItem(position);
                IntentManager.getInstance().buildInIntent(getContext(), info.url);
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The next page is requested with the new page number; requestData always asks for
                // 20 items of the stored messageType.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        page = 1;
        // Unlike onRefresh, this passes true, so the observer receives the refresh flag only for
        // the initial or re-requested load.
        requestData(true);
    }

    private void requestData(boolean isRefresh) {
        RetrofitManager.getInstance().create(HttpService.class)
                .getNotificationList(page, 20, messageType)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<MsgInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<MsgInfo>> response) throws Exception {
                        return response.getData().getRecords();
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.fragment_system_message;
    }
}
