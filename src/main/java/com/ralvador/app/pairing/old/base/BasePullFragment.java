/*
 * Fragment base for pull-to-refresh lists. onCreateView inflates pull_layout, wraps it in an
 * AQuery and finds the RecyclerView and the refresh layout, giving the list a single-column grid.
 * No pull listener is registered here.
 */
package com.ralvador.app.pairing.old.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePullFragment extends BaseFragment {
    protected AQuery aq;
    public PullToRefreshLayout ptrlList;
    protected RecyclerView recycleView;
    Map<String, String> prames = new HashMap<>();
    View rootView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the XML root element are not applied.
        rootView = inflater.inflate(R.layout.pull_layout, null);
        aq = new AQuery(rootView);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView) {
        recycleView = rootView.findViewById(R.id.recycle_view);
        ptrlList = rootView.findViewById(R.id.ptrl_list);
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    /**
     * Uses ptrlList, so call it only after onCreateView has run.
     */
    public void setNoPull() {
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }
}
