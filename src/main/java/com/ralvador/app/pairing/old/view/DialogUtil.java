/*
 * Wraps a Dialog over widget_dialog_normal with title, content and phone texts and two buttons.
 * The constructor looks up every view, sizes the window, and wires both buttons. The setters then
 * change texts or the listener at any time after construction, before or after show.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.ScreenSizeUtils;

/**
 * 弹窗
 */
public class DialogUtil {

    private Dialog mDialog;
    private View mDialogView;
    private TextView mTitle;
    private TextView mLine;

    private TextView mContent;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mPhone;
    OnDialogUtilsListener listener;
    float height=0.23f;
    /**
     * Fraction of the screen width used for the dialog; for example, 1080 px gives 702 px.
     */
    float width=0.65f;

    /**
     * Writes to the title view found in the constructor.
     */
    public void setmTitle(String mTitle) {
        this.mTitle.setText(mTitle);
    }

    public void setmPhone(String mPhone) {
        this.mPhone.setText(mPhone);
    }


    /**
     * 初始化弹窗
     */
    public DialogUtil(Activity activity) {
        mDialog = new Dialog(activity, R.style.NormalDialogStyle);
        mDialogView = View.inflate(activity, R.layout.widget_dialog_normal, null);

        mTitle = mDialogView.findViewById(R.id.dialog_normal_title);
        mContent = mDialogView.findViewById(R.id.dialog_normal_content);
        mPhone = mDialogView.findViewById(R.id.tv_phone);
        mLeftBtn = mDialogView.findViewById(R.id.dialog_normal_leftbtn);
        mRightBtn = mDialogView.findViewById(R.id.dialog_normal_rightbtn);
        mLine = mDialogView.findViewById(R.id.dialog_normal_line);

        mDialog.setContentView(mDialogView);
        Window dialogWindow = mDialog.getWindow();
        // The dialog closes only through the buttons or dismiss, not through an outside touch.
        mDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (ScreenSizeUtils.getInstance(activity).getScreenWidth() * width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // The right button does nothing until a listener is set. With a listener, the dialog
        // closes first and then the callback runs.
        mRightBtn.setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
                listener.OnRigthBtnClick();
            }
        });
        // The left button always closes the dialog and calls no listener.
        mLeftBtn.setOnClickListener(view -> mDialog.dismiss());

    }



    /**
     * 显示弹窗
     */
    public void show() {
        mDialog.show();
    }

    /**
     * 取消弹窗
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * 接口监听
     */
    public interface OnDialogUtilsListener {
        void OnRigthBtnClick();
    }

    /**
     * Can be set after show, because the right button reads the field at click time.
     */
    public void setOnDialogUtilsListener(OnDialogUtilsListener listener) {
        this.listener = listener;
    }

}
