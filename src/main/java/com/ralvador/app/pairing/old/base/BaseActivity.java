/*
 * Base screen for the AQuery-driven pages. onCreate registers the activity with AppManager, builds
 * aq and calls the subclass's init(), which must set the content view before the title-bar clicks
 * are wired. onDestroy closes the progress dialog and unregisters the activity. Subclasses also
 * reuse helpers for the title bar's right-hand area, the progress dialog, status bar and window
 * styling, RecyclerView and ListView setup, bottom popups, an audit-failure dialog and a
 * server-driven WeChat share. foot and progressDialog are kept as fields so that later calls reach
 * the same instance.
 */
package com.ralvador.app.pairing.old.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.garleria.base.widget.dialog.CustomProgressDialog;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ShareInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.ToastManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for the AQuery screens: gives subclasses aq and mContext, then calls init(), where each
 * screen sets its layout. The title bar (layout_title, included by the screen layout) is
 * driven by setTitleValue and the setRight* methods, and its clicks go to onAction.
 */
public abstract class BaseActivity extends AppCompatActivity implements IDialogMan {
    protected AQuery aq;
    protected Context mContext;
    /**
     * Built lazily by the first showProgressDialog call and reused until the activity is
     * destroyed.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Holds the last footer made by getFoot(); getFoot(boolean) edits this footer, so a second
     * setAdapter call moves the text changes to the newer list.
     */
    private View foot;

    /**
     * 设置布局、初始化页面
     */
    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init() so subclasses can use mContext from the first line of init().
        mContext = this;
        // 页面栈：供 AppManager 按类关闭页面或关闭当前页
        AppManager.getInstance().addActivity(this);
        // AQuery looks ids up in the current content view on each call, so it works with the
        // layout that init() sets.
        aq = new AQuery(this);
        // init() must set the content view first, because the click wiring below looks its ids up
        // in that layout.
        init();
        // The title bar's back icon and right-hand area report to onAction also where a subclass
        // (BasePullActivity) shows the bar with its own setTitleValue.
        aq.id(R.id.content_back_img).clicked(this::onAction);
        aq.id(R.id.content_right_img).clicked(this::onAction);
    }

    /**
     * Shows the title bar with the given title; the back icon and the right-hand area report their
     * clicks to onAction.
     */
    public void setTitleValue(String title) {
        aq.id(R.id.title_bar).visibility(View.VISIBLE);
        aq.id(R.id.tv_title_bar).text(title);
        // Wiring the listeners again does no harm, since clicked() replaces any listener set
        // earlier on the same view.
        aq.id(R.id.content_back_img).clicked(this::onAction);
        aq.id(R.id.content_right_img).clicked(this::onAction);
    }

    /**
     * 标题栏点击：返回键关闭页面，右侧由子类处理
     */
    public void onAction(View v) {
        // Only the back icon is handled here; subclasses that override onAction for the right-hand
        // area must call super to keep the back icon working.
        if (v.getId() == R.id.content_back_img) {
            finish();
        }
    }

    /**
     * 标题栏右侧显示更多图标
     */
    public void setRightImg() {
        showRightIcon(R.drawable.ic_title_more);
    }

    /**
     * 标题栏右侧显示分享图标
     */
    public void setRightShare() {
        showRightIcon(R.drawable.ic_title_share);
    }

    /**
     * 标题栏右侧显示筛选图标
     */
    public void setRightChoose() {
        showRightIcon(R.drawable.ic_title_choose);
    }

    public void setRightText(String text) {
        TextView textView = showRightTextView(text);
        // Clears any border left by an earlier setRightBgText call, since both methods use
        // tv_right.
        textView.setBackground(null);
        textView.setTextColor(ContextCompat.getColor(this, R.color.title_right_text));
    }

    /**
     * 带边框背景的右侧文字
     */
    public void setRightBgText(String text) {
        TextView textView = showRightTextView(text);
        textView.setBackgroundResource(R.drawable.bg_title_right_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.title_right_text));
    }

    /**
     * 右侧"筛选"文字，total 为已选条件数，大于 0 时带上数量并用主色显示
     */
    public void setRightColorText(long total) {
        // Example: total 3 shows "筛选(3)" in the main colour; a total of 0 or less shows plain "筛选"
        // in the normal colour.
        TextView textView = showRightTextView(total > 0 ? "筛选(" + total + ")" : "筛选");
        textView.setBackground(null);
        textView.setTextColor(ContextCompat.getColor(this, total > 0 ? R.color.color_main : R.color.title_right_text));
    }

    private void showRightIcon(int resId) {
        aq.id(R.id.content_right_img).visibility(View.VISIBLE);
        // The icon and the text share the right-hand area, so showing one hides the other.
        aq.id(R.id.tv_right).gone();
        aq.id(R.id.btn_right_ico).visibility(View.VISIBLE).image(resId);
    }

    private TextView showRightTextView(String text) {
        aq.id(R.id.content_right_img).visibility(View.VISIBLE);
        aq.id(R.id.btn_right_ico).gone();
        aq.id(R.id.tv_right).visibility(View.VISIBLE).text(text);
        // The view is read back through aq so that callers can style the same view that received
        // the text.
        return aq.id(R.id.tv_right).getTextView();
    }

    /**
     * 取启动时 IntentManager 放入的参数（"string"、"int"、"info" 等），没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getIntentFrom(String key) {
        Bundle extras = getIntent().getExtras();
        // The cast is unchecked: a wrong T fails with ClassCastException only where the caller
        // uses the value.
        return extras == null ? null : (T) extras.get(key);
    }

    @Override
    public void showProgressDialog() {
        // Showing a dialog on a finishing activity can throw a window-token error, so the call is
        // dropped.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog.Builder(this).cancelTouchOutside(false).build();
        }
        // Repeated calls while the dialog is shown do nothing, so overlapping requests share one
        // dialog, and the first dismiss closes it for all of them.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMsg(String text) {
        ToastManager.getInstance().show(text);
    }

    /**
     * Hides the soft keyboard of the focused view; flags go to
     * InputMethodManager.hideSoftInputFromWindow (2 is HIDE_NOT_ALWAYS).
     */
    public void delKeyboard(int flags) {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard without conditions, unlike delKeyboard, which takes the
        // caller's flags.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Colours the status bar with a colour resource; mode 1 gives light icons for dark colours,
     * mode 2 dark icons for light colours.
     */
    public void setStatusBarColor(int colorRes, int mode) {
        Window window = getWindow();
        // A translucent status bar would lay its own tint over the colour, so that flag is cleared
        // before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (mode == 2) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Any mode other than 2, not only 1, clears the light-status flag and gives light
            // icons.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * From API 21 the content is laid out under a transparent status bar; on API 19 and 20 a
     * translucent status bar is used.
     */
    protected void setImgTransparent(Activity activity) {
        //5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These layout flags let content extend behind the status and navigation bars; views
            // that must stay clear of the bars need their own padding.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 按屏宽（左右各留 15dp）计算 5:3 的封面图尺寸，存入 MyApplication 的 leParams/reParams
     */
    public void buildLayoutParams() {
        int width = DensityUtil.getWindowWidth(this) - DensityUtil.dip2px(mContext, 30);
        // Example: a 1080 px window at density 3 loses about 90 px for the 30 dp, which gives
        // width 990 and height 594.
        int height = width * 3 / 5;
        // Both a LinearLayout and a RelativeLayout version are stored because a LayoutParams
        // object must match the type of its parent layout.
        MyApplication.getInstance().leParams = new LinearLayout.LayoutParams(width, height);
        MyApplication.getInstance().reParams = new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * Returns an empty string when package info cannot be read.
     */
    public static String getVersionName(Context mContext) {
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void doPhone(String val) {
        AndroidUtil.callPhone(val, mContext);
    }

    /**
     * spanCount 1 gives a plain vertical list; larger values give a grid.
     */
    public void setAdapter(RecyclerView recycleView, RBaseAdapter adapter, int spanCount) {
        // Each call inflates a new footer and stores it in foot, so getFoot(boolean) afterwards
        // updates this list's footer.
        adapter.addFooterView(getFoot());
        recycleView.setLayoutManager(new GridLayoutManager(this, spanCount));
        adapter.setEmptyView(getEmpeyViews("暂无内容哦~"));
        adapter.setHeaderWithEmptyEnable(true);
        recycleView.setAdapter(adapter);
    }

    /**
     * 单列列表，不设空页面和底部
     */
    public void setNoEmptyAdapter(RecyclerView recycleView, RBaseAdapter adapter) {
        recycleView.setLayoutManager(new GridLayoutManager(this, 1));
        recycleView.setAdapter(adapter);
    }

    public View getFoot() {
        // Inflated with a null parent, so the layout params of the XML root are not applied until
        // the adapter adds the view.
        foot = LayoutInflater.from(this).inflate(R.layout.more_layout, null);
        return foot;
    }

    /**
     * foot must already be created by setAdapter; ismore picks the load-more text, otherwise the
     * no-more text.
     */
    public void getFoot(boolean ismore) {
        // While no footer exists, the call is ignored instead of failing.
        if (foot == null) {
            return;
        }
        TextView textView = foot.findViewById(R.id.tv_tips);
        if (ismore) {
            textView.setText("上拉加载更多数据...");
        } else {
            textView.setText("没有更多了~");
        }
    }

    /**
     * Only the exact text "订单" shows the two tip lines; any other text hides them.
     */
    public View getEmpeyViews(String type) {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
        // A null type throws NullPointerException here.
        if (type.equals("订单")) {
            emptyView.findViewById(R.id.tip_name).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.tip_name1).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.tip_name).setVisibility(View.GONE);
            emptyView.findViewById(R.id.tip_name1).setVisibility(View.GONE);
        }
        return emptyView;
    }

    /**
     * Sets the window alpha: 1.0 is opaque, 0.5 is half transparent.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The attributes are read, changed and written back; the change takes effect only through
        // setAttributes.
        getWindow().setAttributes(lp);
    }

    /**
     * Full-width popup at the bottom, two thirds of the window high; the window stays dimmed until
     * the caller restores it with backgroundAlpha(1f).
     */
    public PopupWindow build32Popup(View popView) {
        // Example: a 1920 px window gives a 1280 px popup.
        int windowHeight = DensityUtil.getWindowHeight(this) * 2 / 3;
        return showBottomPopup(new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight));
    }

    /**
     * Like build32Popup, but as high as its content.
     */
    public PopupWindow buildWrapPopup(View popView) {
        return showBottomPopup(new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private PopupWindow showBottomPopup(PopupWindow popupWindow) {
        View popView = popupWindow.getContentView();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable is what lets outside touches and the back key dismiss the
        // popup on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return popupWindow;
    }

    public void showAuditFailed(String failTipsText) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        // Sizing comes after show(), so the dialog's window already exists when its attributes are
        // overwritten.
        Dialog alertDialog = DialogUIUtils.showCustomAlert(mContext, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Dialog width is 70% of the window width.
        params.width = (7 * DensityUtil.getWindowWidth(this)) / 10;
        // Example: a 1080 px window gives a 756 px dialog; the height wraps the content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView failTipTopImg = dialogView.findViewById(R.id.img_tip_top);
        TextView failTipTv = dialogView.findViewById(R.id.tv_msg);
        TextView failTipBtn = (TextView) dialogView.findViewById(R.id.btn_commit);
        failTipTopImg.setBackgroundResource(R.mipmap.bg_dialog_shsb);
        failTipTv.setText(StringUtils.isEmpty(failTipsText) ? "" : failTipsText);
        failTipBtn.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Sums the measured heights of all rows and dividers, in dp.
     */
    public int getListViewHeight(ListView listView) {
        int height = measureListHeight(listView);
        // Example: 600 px at density 2.0 gives 300 dp; adding 0.5 before truncating rounds to the
        // nearest value.
        return (int) (height / getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives the list the height of all its rows, so it can sit inside a scroll view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no list or no adapter, the height is left unchanged.
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list must already have layout params, which holds once it sits in a layout.
        params.height = measureListHeight(listView);
        listView.setLayoutParams(params);
    }

    private static int measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a convertView, so this costs a full inflate per row
            // and suits short lists.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so rows whose height depends on
            // their width, such as wrapped text, measure as if unconstrained.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        // Example: 4 rows of 100 px with 2 px dividers give 400 + 2 * 3 = 406; an empty list gives
        // 0.
        return totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    /**
     * Fetches the share card for the node (and the target, when given) from the server and opens
     * the WeChat share panel with it.
     */
    public void getShare(int shareNode, String shareTargetName, Integer shareTargetId) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shareNode", shareNode);
        // Optional keys are left out rather than sent as null.
        if (shareTargetName != null) {
            params.put("shareTargetName", shareTargetName);
        }
        if (shareTargetId != null) {
            params.put("shareTargetId", shareTargetId);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed first, whatever the reply turns out to be.
                dismissProgressDialog();
                if (json != null) {
                    // The raw JSON text is parsed into a BaseJSonResult that carries a ShareInfo.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShareInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        // A reply that cannot be parsed is dropped without a message; the dialog
                        // is already closed.
                        return;
                    }
                    // All three checks must pass before anything is shared; otherwise the server's
                    // info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed() && result.getData() != null) {
                        doShare((ShareInfo) result.getData());
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null json means no usable reply arrived, and the generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The callback runs when the reply arrives, after this method has already returned.
        HttpHelper.getInstance().httpRequest(aq, Api.share_content, params, callback);
    }

    private void doShare(ShareInfo shareInfo) {
        // Builds a web-link share: url is the link, img the thumbnail, and title and content the
        // text of the card.
        UMWeb web = new UMWeb(shareInfo.url);
        web.setTitle(shareInfo.title);
        web.setThumb(new UMImage(this, shareInfo.img));
        web.setDescription(shareInfo.content);
        // The panel offers only WeChat chat, Moments and favourites.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .setCallback(shareListener)
                .withMedia(web)
                .open();
    }

    /**
     * Only errors reach the user; start, success and cancel are ignored.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showMsg("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity.
        dismissProgressDialog();
        // Balances the addActivity call in onCreate.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
