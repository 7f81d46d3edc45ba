/*
 * Shows a full-width dialog anchored to the bottom of the screen, where the user edits a piece of
 * text and passes the result to a callback. The constructor takes the initial text and the
 * callback. onCreate prefills the field, and confirm checks the text and delivers it before
 * closing.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ToastUtils;

//填写服务内容并提交的窗口
public class OrderServiceContentAskDialog extends Dialog {

    @BindView(R.id.et_content)
    EditText etContent;

    private String text;
    private Callback<String> stringCallback;

    public OrderServiceContentAskDialog(Context context, String text, Callback<String> stringCallback) {
        super(context, R.style.CustomStyle);
        this.stringCallback = stringCallback;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置显示的视图
        setContentView(R.layout.dialog_order_service_content_ask);
        ButterKnife.bind(this);
        // 设置窗口的大小及位置
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DisplayUtil.getScreenWidth(getContext());
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
        //点击外部区域关闭对话框
        setCanceledOnTouchOutside(true);
        // Null or empty initial text leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(text)) {
            etContent.setText(text);
        }
    }

    @OnClick({R.id.iv_close, R.id.tv_confirm})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_confirm) {
            String content = etContent.getText().toString();
            // Only a zero-length input is rejected, with a toast, and the dialog stays open. A
            // string of spaces passes and reaches the callback unchanged.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("输入框不能为空");
                return;
            }
            // With no callback set, a non-empty entry still closes the dialog.
            if (stringCallback != null) {
                stringCallback.callback(content);
            }
            dismiss();
        }
    }

}
