/*
 * Builds a page from a shared frame: a status-bar spacer, a title bar and a status container into
 * which the subclass layout from getResId() is inflated. onCreate sets up the window so content
 * draws under a transparent status bar, wires the back, right-text and retry clicks, binds views,
 * optionally registers with EventBus, and then calls initViews() followed by loadData(). The other
 * public methods let subclasses restyle or hide the bars after creation, and onDestroy undoes the
 * EventBus registration.
 */
package com.garleria.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.garleria.base.status.IStatusViewContainer;
import com.garleria.base.status.StatusViewContainer;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.widget.Actionbar;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面基类：布局为状态栏占位 + 标题栏 + 内容（getResId() 的布局，外面套一层状态页容器），
 * 绑定控件后依次调用 initViews()、loadData()。内容延伸到透明状态栏下。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IStatusViewContainer {

    protected AQuery aq;
    private View statusBarView;
    private Actionbar actionbar;
    private StatusViewContainer statusViewContainer;

    public abstract int getResId();

    protected abstract void initViews();

    protected abstract void loadData();

    /**
     * 返回 true 时在创建时注册、销毁时注销 EventBus
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the translucent flag and drawing system bar backgrounds is what lets
        // setStatusBarColor take effect; transparent lets the spacer view below show through.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // 标题栏默认白色，状态栏用深色图标
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.layout_base);
        statusBarView = findViewById(R.id.v_base_status_bar);
        // Since LAYOUT_FULLSCREEN lets the layout start under the status bar, the spacer takes the
        // status bar height (0 if the system dimension is not found) to push the title bar below
        // it.
        statusBarView.getLayoutParams().height = DisplayUtil.getBarHeight(this);
        actionbar = findViewById(R.id.base_action_bar);
        actionbar.getIvBack().setOnClickListener(v -> onBackPressed());
        actionbar.getTvRight().setOnClickListener(this::clickRightText);
        actionbar.getTvTitle().setText(getTitle());
        statusViewContainer = findViewById(R.id.base_content);
        // A retry click on the error page reruns loadData().
        statusViewContainer.setOnRetryListener(v -> loadData());
        // Attached to the container; it becomes the container's first child because status pages
        // are only added later.
        LayoutInflater.from(this).inflate(getResId(), statusViewContainer, true);

        aq = new AQuery(this);
        // Binding must follow inflation so views from getResId() can be found.
        ButterKnife.bind(this);
        // Registering before initViews() and loadData() means subscriber methods are live for
        // anything those calls post.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        initViews();
        loadData();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // actionbar is still null if the title changes before onCreate has looked it up.
        if (actionbar != null) {
            actionbar.getTvTitle().setText(title);
        }
    }

    @Override
    public StatusViewContainer getStatusViewContainer() {
        return statusViewContainer;
    }

    public Actionbar getActionBarView() {
        return actionbar;
    }

    /**
     * 隐藏标题栏和状态栏占位，内容占满屏幕
     */
    public void hideActionBar() {
        actionbar.setVisibility(View.GONE);
        statusBarView.setVisibility(View.GONE);
    }

    public void showStatusBar() {
        statusBarView.setVisibility(View.VISIBLE);
    }

    public void setStatusBarBackgroundColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    /**
     * 标题栏和状态栏占位一起改色
     */
    public void setActionBarBackgroundColor(int color) {
        actionbar.setBackgroundColor(color);
        statusBarView.setBackgroundColor(color);
    }

    /**
     * 状态栏改用浅色图标，用于深色背景
     */
    public void restoreStatusBarMode() {
        View decorView = getWindow().getDecorView();
        // Clears only the light-status-bar bit, keeping the fullscreen and stable layout flags set
        // in onCreate.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void showRightText() {
        actionbar.getTvRight().setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        actionbar.getTvRight().setText(text);
        showRightText();
    }

    /**
     * 标题栏右侧文字的点击
     */
    public void clickRightText(View view) {
    }

    /**
     * Empty so subclasses can pass this as a click listener and override only what they need.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 打开下一个页面并关闭当前页面
     */
    public void startNext(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
        finish();
    }

    @Override
    protected void onDestroy() {
        // isRegisterEventBus() must return the same value here as in onCreate so register and
        // unregister pair up.
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
