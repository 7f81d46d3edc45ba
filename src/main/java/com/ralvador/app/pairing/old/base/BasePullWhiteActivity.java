package com.ralvador.app.pairing.old.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.roundview.RoundLinearLayout;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

/**
 * Same pull-to-refresh list base as BasePullActivity but built on pull_white_layout. init sets
 * that layout, then finds the RecyclerView, the refresh layout and btn_add, and registers this
 * activity for pull events. Subclasses override the empty onRefresh and onLoadMore hooks and
 * attach their adapter through one of the setAdapter variants.
 */
public class BasePullWhiteActivity extends BaseActivity implements OnPullRefreshListener {
    protected PullToRefreshLayout ptrlList;
    protected RoundLinearLayout btn;
    protected ImageView btnIv;
    protected TextView tvBtn,btn_add;
    protected RecyclerView recycleView;

    /**
     * initView must follow setContentView, because its lookups depend on pull_white_layout
     * containing these ids.
     */
    @Override
    public void init() {
        setContentView(R.layout.pull_white_layout);
        initView();
    }

    @Override
    public void setTitleValue(String title) {
        aq.id(R.id.title_bar).visibility(View.VISIBLE);
        aq.id(R.id.tv_title_bar).text(title);
    }

    private void initView() {
        recycleView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        btn_add = (TextView) findViewById(R.id.btn_add);

        // Pull gestures arrive at onRefresh and onLoadMore below.
        ptrlList.setOnPullRefreshListener(this);
        recycleView.setLayoutManager(new GridLayoutManager(this ,1));
    }

    /**
     * Disables both refresh and load-more gestures.
     */
    public void setNoPull(){
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }
    /**
     * One-column grid with no empty view; passing null only replaces the layout manager.
     */
    public void setAdapter(RBaseAdapter adapter) {
        recycleView.setLayoutManager(new GridLayoutManager(this ,1));
        if (adapter != null) {
            recycleView.setAdapter(adapter);
        }

    }
    /**
     * Grid with size columns whose adapter shows the no-data empty view when it has no items.
     */
    public void setAdapter(RBaseAdapter adapter, int size) {
        recycleView.setLayoutManager(new GridLayoutManager(this ,size));
        if (adapter != null) {
            adapter.setEmptyView(getEmpeyViews("暂无数据"));
            adapter.setHeaderWithEmptyEnable(true);
            recycleView.setAdapter(adapter);
        }
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
