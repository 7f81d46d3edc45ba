/*
 * Gives fragments the same frame as the activity base: a status-bar spacer and title bar, both
 * hidden until shown, above a status container holding the subclass layout. onCreateView builds
 * and binds the views; onViewCreated registers with EventBus if asked, runs initViews() then
 * loadData() and fires any waiting completion listener; onDestroyView undoes the registration and
 * resets the completion flag so each new view goes through the same steps.
 */
package com.garleria.base.http.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.garleria.base.R;
import com.garleria.base.status.IStatusViewContainer;
import com.garleria.base.status.StatusViewContainer;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.widget.Actionbar;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment 基类：布局同 BaseActivity（状态栏占位 + 标题栏 + 内容），两者默认隐藏；
 * 绑定控件后依次调用 initViews()、loadData()。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, IStatusViewContainer {

    protected AQuery aq;
    /**
     * 状态栏占位和标题栏的外层
     */
    protected LinearLayout mLlTittleBar;
    private View statusBarView;
    private Actionbar actionbar;
    private StatusViewContainer statusViewContainer;
    private View contentView;
    /**
     * True from the end of onViewCreated until onDestroyView; decides whether doOnInitFinish calls
     * back now or waits.
     */
    private boolean initFinished;
    /**
     * At most one pending listener, cleared once called.
     */
    private CreateCompleteListener createCompleteListener;

    public abstract int getResId();

    protected abstract void initViews();

    protected abstract void loadData();

    /**
     * 返回 true 时在视图创建后注册、视图销毁时注销 EventBus
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view itself.
        View root = inflater.inflate(R.layout.layout_base, container, false);
        mLlTittleBar = root.findViewById(R.id.ll_base_title_bar);
        statusBarView = root.findViewById(R.id.v_base_status_bar);
        // Sized to the status bar height as in the activity, but hidden until shown.
        statusBarView.getLayoutParams().height = DisplayUtil.getBarHeight(inflater.getContext());
        statusBarView.setVisibility(View.GONE);
        actionbar = root.findViewById(R.id.base_action_bar);
        actionbar.setVisibility(View.GONE);
        // The back arrow goes through clickBack so subclasses can override it.
        actionbar.getIvBack().setOnClickListener(this::clickBack);
        actionbar.getTvRight().setOnClickListener(this::clickRightText);
        statusViewContainer = root.findViewById(R.id.base_content);
        statusViewContainer.setOnRetryListener(v -> loadData());
        // Inflating with the container as parent gives matching layout params; adding at index 0
        // keeps the content beneath status pages and makes it the first child, which
        // SwipeStatusViewContainer checks for scrolling.
        contentView = inflater.inflate(getResId(), statusViewContainer, false);
        statusViewContainer.addView(contentView, 0);
        aq = new AQuery(root);
        // The root must be passed because getView() is still null inside onCreateView.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        initViews();
        loadData();
        // Set only after loadData(), so a listener never runs before subclass setup.
        initFinished = true;
        if (createCompleteListener != null) {
            createCompleteListener.onCreateComplete();
            createCompleteListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Reset so a listener registered while the view is gone waits for the next onViewCreated.
        initFinished = false;
        super.onDestroyView();
    }

    /**
     * 视图创建完成（initViews、loadData 之后）时回调；已完成时立即回调
     */
    public void doOnInitFinish(CreateCompleteListener listener) {
        // A second call before setup finishes replaces the first listener, which is then never
        // called.
        if (initFinished) {
            listener.onCreateComplete();
        } else {
            createCompleteListener = listener;
        }
    }

    /**
     * getResId() 的布局
     */
    public View getContentView() {
        return contentView;
    }

    @Override
    public StatusViewContainer getStatusViewContainer() {
        return statusViewContainer;
    }

    public Actionbar getActionBar() {
        return actionbar;
    }

    /**
     * 显示标题栏，连同其上的状态栏占位
     */
    public void showActionBar() {
        statusBarView.setVisibility(View.VISIBLE);
        actionbar.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        actionbar.getTvTitle().setText(title);
    }

    public void setRightText(String text) {
        actionbar.getTvRight().setText(text);
        actionbar.getTvRight().setVisibility(View.VISIBLE);
    }

    public void showStatusBar() {
        statusBarView.setVisibility(View.VISIBLE);
    }

    public void setStatusBarBackgroundColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    /**
     * 状态栏深色图标，用于浅色背景
     */
    public void setStatusBarDarkMode() {
        View decorView = requireActivity().getWindow().getDecorView();
        // Sets the flag on the host activity's window, so it affects the whole screen, not just
        // this fragment.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 状态栏改用浅色图标，用于深色背景
     */
    public void restoreStatusBarMode() {
        View decorView = requireActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 标题栏返回键的点击，默认同系统返回
     */
    public void clickBack(View view) {
        // requireActivity() throws if the fragment is not attached.
        requireActivity().onBackPressed();
    }

    /**
     * 标题栏右侧文字的点击
     */
    public void clickRightText(View view) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 视图创建完成的回调
     */
    public interface CreateCompleteListener {
        void onCreateComplete();
    }
}
