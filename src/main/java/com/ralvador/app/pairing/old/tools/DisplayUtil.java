/*
 * Converts between dp and pixels, reads the status-bar height, and shows the app's standard
 * AlertDialogs. The showCommonDialog overloads funnel into the seven-argument form, filling in
 * default texts and a null cancel callback. showEditCommonDialog does the same for a dialog with a
 * text field. showSignOk builds on the confirm dialog and opens the e-signature page through
 * IntentManager.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.garleria.base.manager.CallBack;
import com.ralvador.app.pairing.old.activity.SignatureActivity;

/**
 * 屏幕尺寸换算与通用提示框
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dip2px with the same rounding. For example, 45 px at density 3
        // gives 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 状态栏高度（px）
     */
    public static int getBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and the height is then
        // reported as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 只有内容的确认框，按钮为"取消"、"确定"
     */
    public static void showCommonDialog(Context context, String content, CallBack<Dialog> callBack) {
        // The title is null, so the dialog shows only the message above the two buttons.
        showCommonDialog(context, null, content, "取消", "确定", callBack);
    }

    /**
     * 确认框：点确定时关闭并回调，点取消只关闭
     */
    public static void showCommonDialog(Context context, String title, String content, String cancelText,
                                        String confirmText, CallBack<Dialog> callBack) {
        // The cancel callback is null, so cancelling only dismisses the dialog.
        showCommonDialog(context, title, content, cancelText, confirmText, null, callBack);
    }

    /**
     * 确认框，取消和确定各有回调；两个按钮都会关闭对话框
     */
    public static void showCommonDialog(Context context, String title, String content, String cancelText,
                                        String confirmText, CallBack<Dialog> cancelCallBack,
                                        CallBack<Dialog> confirmCallBack) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(cancelText, (d, which) -> {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // another dialog or page does not stack on top of this one.
                    d.dismiss();
                    if (cancelCallBack != null) {
                        // The DialogInterface given to the listener is the AlertDialog itself,
                        // which makes the cast to Dialog valid.
                        cancelCallBack.onCallBack((Dialog) d);
                    }
                })
                .setPositiveButton(confirmText, (d, which) -> {
                    d.dismiss();
                    if (confirmCallBack != null) {
                        confirmCallBack.onCallBack((Dialog) d);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 带输入框的确认框，确定时回调输入的文字
     */
    public static void showEditCommonDialog(Context context, String title, String hint, String cancelText,
                                            String confirmText, CallBack<String> callBack) {
        // Plain text input is the default; the other overload takes a custom input type.
        showEditCommonDialog(context, title, hint, cancelText, confirmText, InputType.TYPE_CLASS_TEXT, callBack);
    }

    /**
     * @param inputType 输入框的 {@link InputType}，如 InputType.TYPE_CLASS_NUMBER（2）只能输数字
     */
    public static void showEditCommonDialog(Context context, String title, String hint, String cancelText,
                                            String confirmText, int inputType, CallBack<String> callBack) {
        // The field is built in code and used as the dialog's whole content view, so no layout
        // resource is needed.
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        // 16 dp of padding on every side, converted to pixels for this screen.
        int padding = dip2px(context, 16);
        editText.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(cancelText, (d, which) -> d.dismiss())
                .setPositiveButton(confirmText, (d, which) -> {
                    d.dismiss();
                    if (callBack != null) {
                        // The text is read when the confirm button is pressed, so the callback
                        // gets whatever was typed at that moment, possibly an empty string.
                        callBack.onCallBack(editText.getText().toString());
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 只有一个"我知道了"按钮的提示框
     */
    public static void showSingleBtnDialog(Context context, String title, String content) {
        // The button only dismisses the dialog; no callback is run.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("我知道了", (d, which) -> d.dismiss())
                .create()
                .show();
    }

    /**
     * 接口返回 108003（未完成电子签名）时提示，去认证打开电子签名页
     */
    public static void showSignOk(Context context) {
        // Only "去认证" (confirm) has an action; cancel just dismisses the dialog.
        showCommonDialog(context, "温馨提示", "您还未完成电子签名认证，请先完成认证", "取消", "去认证", new CallBack<Dialog>() {
            @Override
            public void onCallBack(Dialog dialog) {
                // This needs IntentManager.init() to have run earlier, because getInstance throws
                // otherwise.
                IntentManager.getInstance().setIntentTo(context, SignatureActivity.class);
            }
        });
    }
}
