/*
 * Shared base for fragments: it caches the host activity as mContext in onCreate and offers
 * helpers that subclasses call for version lookup, time formatting, toasts, dialogs, popups and
 * storage permission checks. The RecyclerView setup methods attach a newly inflated footer, kept
 * in foot, and an empty-state view to an RBaseAdapter. getFoot(boolean) later rewrites that same
 * footer's text, so it relies on a footer-adding setup call having run first. Progress dialogs go
 * to the host activity when it implements IDialogMan. Messages sent to the handler from
 * getMessageHandler are routed to RunHander, which does nothing until a subclass overrides it.
 */
package com.ralvador.app.pairing.old.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.ToastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class BaseFragment extends Fragment {
    /**
     * Set to the host activity in onCreate and null before then; doPhone, showAuditFailed and the
     * permission dialog use it.
     */
    protected Context mContext;
    /**
     * Created on the first call to getMessageHandler and reused afterwards.
     */
    private Handler baseHandler = null;
    private View view;
    private boolean isloading, ismore;
    private static int ACTIVITY_CODE;


    /**
     * Looks up this package's versionCode; any failure is printed and 0 is returned.
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode but for versionName; on failure the initial value is returned
     * instead of throwing.
     */
    public static String getVersionName(Context mContext) {
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so helpers can reach the activity without calling getActivity(); the field is not
        // cleared later in this class.
        mContext = getActivity();
    }

    /**
     * Formats the current local time using type as a SimpleDateFormat pattern; a malformed pattern
     * makes the constructor throw IllegalArgumentException.
     */
    public String getTimeNow(String type) {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type);
        String currentDate = simpleDateFormat.format(ca.getTime());
        return currentDate;
    }

    /**
     * Sizes the LinearLayout with the given id inside v as a square whose side is half of the
     * screen width minus 100 pixels; the cast throws if that view is not a LinearLayout.
     */
    public void setWidth(int id, View v) {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Example: on a 1080-pixel-wide display, (1080 - 100) / 2 = 490, so the layout becomes 490
        // by 490.
        int w = (width - 100) / 2;
        LinearLayout img = (LinearLayout) v.findViewById(id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = w;
        layoutParams.height = w;
        img.setLayoutParams(layoutParams);
    }


    public void doPhone(String val) {
        AndroidUtil.callPhone(val, mContext);
    }

    /**
     * Lazily builds one Handler and returns it on every later call. The no-argument Handler
     * constructor binds to the calling thread's Looper, so the first call must come from a thread
     * that has one, such as the main thread.
     */
    public Handler getMessageHandler() {

        if (baseHandler == null) {

            baseHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    RunHander(msg);
                }
            };
        }
        return baseHandler;
    }

    /**
     * Receives every message sent to the handler from getMessageHandler; it is empty here, so a
     * subclass overrides it to act on those messages.
     */
    public void RunHander(Message msg) {

    }

    public void showMsg(String text) {
        ToastManager.getInstance().show(text);
    }

    /**
     * The footer most recently inflated by getFoot(); getFoot(boolean) changes the text of this
     * view only.
     */
    View foot;

    /**
     * Does nothing when the fragment is detached or when the host activity does not implement
     * IDialogMan.
     */
    protected void dismissProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof IDialogMan) {
            ((IDialogMan) activity).dismissProgressDialog();
        }
    }

    /**
     * Mirror of dismissProgressDialog, with the same no-op cases.
     */
    protected void showProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof IDialogMan) {
            ((IDialogMan) activity).showProgressDialog();
        }
    }

    /**
     * Makes the status bar transparent and lets content extend beneath it. On Lollipop and later
     * this clears the translucent flags and draws a transparent status bar; on KitKat only the
     * translucent status flag is set; earlier versions are left unchanged.
     */
    protected void setImgTransparent(Activity activity) {
        //5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These flags lay the content out behind the status and navigation bars and keep the
            // layout stable when the bars show or hide.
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
     * Same as the three-argument setAdapter, except that the empty view is built with the order
     * label, so getEmpeyViews shows its two extra tip views.
     */
    public void setAdapterOrder(RecyclerView recycleView, RBaseAdapter adapter, int spanCount) {
        if (getActivity() == null) {
            return;
        }
        adapter.addFooterView(getFoot());
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        if (adapter != null) {
            adapter.setEmptyView(getEmpeyViews("订单"));
            adapter.setHeaderWithEmptyEnable(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Adds a new footer, a grid with spanCount columns and an empty view whose tip views are
     * hidden; returns early if the fragment is detached.
     */
    public void setAdapter(RecyclerView recycleView, RBaseAdapter adapter, int spanCount) {
        if (getActivity() == null) {
            return;
        }
        adapter.addFooterView(getFoot());
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        if (adapter != null) {
            adapter.setEmptyView(getEmpeyViews("暂无内容哦~"));
            adapter.setHeaderWithEmptyEnable(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Single-column variant that uses the alternate empty layout from getEmpeyViews().
     */
    public void setAdapter(RecyclerView recycleView, RBaseAdapter adapter) {
        if (getActivity() == null) {
            return;
        }
        adapter.addFooterView(getFoot());
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        if (adapter != null) {
            adapter.setEmptyView(getEmpeyViews());
            adapter.setHeaderWithEmptyEnable(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Like setAdapter with a span count, but it adds no footer and leaves foot as it was.
     */
    public void setNoFootAdapter(RecyclerView recycleView, RBaseAdapter adapter, int spanCount) {
        if (getActivity() == null) {
            return;
        }
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        if (adapter != null) {
            adapter.setEmptyView(getEmpeyViews("暂无内容哦~"));
            adapter.setHeaderWithEmptyEnable(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Each call inflates a new footer with no parent and replaces foot.
     */
    public View getFoot() {
        foot = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout, null);
        return foot;
    }

    /**
     * Sets the footer tip to the pull-up-to-load-more text when ismore is true and to the no-more
     * text otherwise. Returns early when detached, and expects foot to have been set by getFoot().
     */
    public void getFoot(boolean ismore) {
        if (getActivity() == null) {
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
     * Inflates the standard empty layout. type only controls tip_name and tip_name1, which are
     * visible only when type equals the order label; its text is never placed in the view. A null
     * type throws on equals.
     */
    public View getEmpeyViews(String type) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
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
     * Inflates the alternate empty layout with no further setup.
     */
    public View getEmpeyViews() {
        return LayoutInflater.from(getContext()).inflate(R.layout.empty_layout1, null);
    }

    /**
     * Sets the alpha of the whole activity window, for example 0.5f to dim it behind a popup and
     * 1f to restore it. requireNonNull throws NullPointerException when the fragment is detached.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = Objects.requireNonNull(getActivity()).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Shows a centered custom alert built from notice_layout with the given message. A message
     * that StringUtils.isEmpty judges empty is shown as blank text, and the button only dismisses
     * the dialog.
     */
    public void showAuditFailed(String failTipsText) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.notice_layout, null);
        Dialog alertDialog = DialogUIUtils.showCustomAlert(mContext, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The width is 70% of the window width, using integer math: a 1080-pixel window gives 7 *
        // 1080 / 10 = 756.
        params.width = (7 * DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity()))) / 10;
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
     * Shows popView as a focusable, full-width popup anchored to the bottom, two thirds of the
     * window tall, and dims the activity to half opacity. The dim stays until backgroundAlpha is
     * called again.
     */
    public PopupWindow build32Popup(View popView) {
        int windowHeight = DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity()));
        // Example: a 1920-pixel window gives 1920 * 2 / 3 = 1280 pixels.
        windowHeight = windowHeight * 2 / 3;
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch so that a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return popupWindow;
    }

    /**
     * Requests storage read and write with request code 100. The authorized and ignore callbacks
     * both run setInitFileData; a refusal shows a dialog that either opens the app settings or
     * records the refusal.
     */
    public void checkPermissions() {
        new PermissionsManager(getActivity()) {
            @Override
            public void authorized(int requestCode) {
                setInitFileData();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                //创建AlertDialog
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseFragment.this.mContext);
                //设置标题
                alertDialog.setTitle("提示");
                //设置描述
                alertDialog.setMessage("缺少权限！应用部分功能将无法正常运行");
                //设置积极按钮
                alertDialog.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //转到设置的界面
                        startAppSettings(BaseFragment.this.mContext);
                    }
                });
                //设置消极按钮
                alertDialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the refusal in the application-wide isEmpower flag;
                        // setInitFileData sets it back to 0.
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                //创建Dialog并显示
                alertDialog.create().show();
            }

            @Override
            public void ignore() {
                setInitFileData();
            }
        }.checkPermissions(100,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
    }

    /**
     * Clears isEmpower to 0 and then initializes the file paths; only the authorized and ignore
     * callbacks call it.
     */
    private void setInitFileData() {
        MyApplication.getInstance().isEmpower = 0;
        MyApplication.getInstance().initFilePath();
    }
}
