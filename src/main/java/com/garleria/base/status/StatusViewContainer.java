/*
 * A FrameLayout whose own children are the page content, with loading, empty and error pages
 * created on first use and stacked above it. Each show method builds its page if needed, fills in
 * the current text or image, and calls show(), which makes that page visible and hides the others,
 * while showContent() hides them all. Retry clicks on the error page go to the listener set by
 * setOnRetryListener.
 */
package com.garleria.base.status;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 内容容器：内容之上按需叠加加载中、空数据、错误三种状态页，同一时间最多显示一种
 */
public class StatusViewContainer extends FrameLayout {

    private View loadingView;
    private LinearLayout emptyView;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private TextView errorView;

    /**
     * Applied the next time showEmpty() runs; setEmptyText does not update a page already showing.
     */
    protected String emptyText = "暂无数据";
    /**
     * 0 means no image, and the image view is then hidden.
     */
    private int emptyImgRes;
    private String errorText = "加载数据失败，点击刷新一下";
    private OnClickListener onRetryListener;

    public StatusViewContainer(Context context) {
        this(context, null);
    }

    public StatusViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout layout = new FrameLayout(getContext());
            layout.setBackgroundColor(Color.WHITE);
            // Clickable so taps while loading stop here instead of reaching the content
            // underneath.
            layout.setClickable(true);
            layout.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingView = addStatusView(layout);
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = new LinearLayout(getContext());
            emptyView.setOrientation(LinearLayout.VERTICAL);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setBackgroundColor(Color.WHITE);
            ivEmpty = new ImageView(getContext());
            emptyView.addView(ivEmpty);
            tvEmpty = new TextView(getContext());
            tvEmpty.setTextColor(Color.parseColor("#999999"));
            tvEmpty.setGravity(Gravity.CENTER);
            emptyView.addView(tvEmpty);
            addStatusView(emptyView);
        }
        tvEmpty.setText(emptyText);
        ivEmpty.setVisibility(emptyImgRes == 0 ? GONE : VISIBLE);
        if (emptyImgRes != 0) {
            ivEmpty.setImageResource(emptyImgRes);
        }
        show(emptyView);
    }

    /**
     * 点击错误页时调用 setOnRetryListener 设置的监听
     */
    public void showError() {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setTextColor(Color.parseColor("#999999"));
            errorView.setBackgroundColor(Color.WHITE);
            // The listener is looked up at click time, so setting it after the page exists still
            // works, and a null listener makes the click do nothing.
            errorView.setOnClickListener(v -> {
                if (onRetryListener != null) {
                    onRetryListener.onClick(v);
                }
            });
            addStatusView(errorView);
        }
        errorView.setText(errorText);
        show(errorView);
    }

    public void setErrorText(String text) {
        errorText = text;
        if (errorView != null) {
            // Unlike the empty text, the error text is pushed into an existing page right away.
            errorView.setText(text);
        }
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setEmptyImgRes(int resId) {
        emptyImgRes = resId;
    }

    public void setOnRetryListener(OnClickListener listener) {
        onRetryListener = listener;
    }

    private View addStatusView(View view) {
        view.setVisibility(GONE);
        // Each page fills the container and is added after the content, so FrameLayout draws it on
        // top and its white background hides what lies under it.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 只显示给定的状态页，null 表示只显示内容
     */
    private void show(View statusView) {
        // Pages not yet created are null and skipped; passing null matches none, so all are
        // hidden.
        for (View view : new View[]{loadingView, emptyView, errorView}) {
            if (view != null) {
                view.setVisibility(view == statusView ? VISIBLE : GONE);
            }
        }
    }
}
