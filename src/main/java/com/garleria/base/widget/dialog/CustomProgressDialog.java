/*
 * A progress dialog assembled through a nested Builder. The Builder inflates the content view as
 * soon as it is created, so its setMessage writes straight into that view before any dialog
 * exists. build hands the view and the cancel flag to one of two constructors, depending on
 * whether a theme was set. onCreate installs the view and applies the flag. The instance
 * setMessage can then change the text from any thread, because it moves the update onto the main
 * thread.
 */
package com.garleria.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garleria.base.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CustomProgressDialog extends Dialog {
    private static final String TAG = "CustomProgressDialog";
    private View mDialogView;
    private boolean cancelTouchOutside;
    private AnimationDrawable animationDrawable;

    public static final class Builder {
        /**
         * -1 marks "no theme chosen", and build uses it to pick the constructor.
         */
        private int resStyle = -1;
        private View mDialogView;
        private boolean cancelTouchOutside;
        Context context;

        public Builder(Context context) {
            this.context = context;
            // Inflated with no parent so the view exists before the dialog does and the message
            // can be written into it early.
            mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_progress, null);
        }

        /**
         * 设置风格
         */
        public Builder setTheme(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        /**
         * 设置内容
         */
        public Builder setMessage(String message) {
            TextView tvText = (TextView) mDialogView.findViewById(R.id.tv_content);
            if (tvText != null) {
                // A null or empty message leaves the layout's default text in place.
                if (!TextUtils.isEmpty(message)) {
                    tvText.setText(message);
                }
            }
            return this;
        }

        public Builder cancelTouchOutside(boolean cancelTouchOutside) {
            this.cancelTouchOutside = cancelTouchOutside;
            return this;
        }

        public CustomProgressDialog build() {
            if (resStyle != -1) {
                return new CustomProgressDialog(this, resStyle);
            } else {
                return new CustomProgressDialog(this);
            }
        }

    }


    /**
     * Uses the platform's default dialog theme.
     */
    public CustomProgressDialog(Builder builder) {
        super(builder.context);
        this.mDialogView = builder.mDialogView;
        this.cancelTouchOutside = builder.cancelTouchOutside;
    }


    /**
     * Reachable only through build, after setTheme has given a value other than -1.
     */
    private CustomProgressDialog(Builder builder, int resStyle) {
        super(builder.context, resStyle);
        this.mDialogView = builder.mDialogView;
        this.cancelTouchOutside = builder.cancelTouchOutside;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mDialogView);
        // The same flag drives both calls: true lets the user dismiss with an outside tap or back,
        // false blocks both.
        setCanceledOnTouchOutside(cancelTouchOutside);
        setCancelable(cancelTouchOutside);

    }

    public void setMessage(String message) {
        // observeOn moves the view update to the main thread whatever thread calls this. A null
        // message throws here, because RxJava 2 rejects null items. Unlike the Builder version, an
        // empty string is applied and clears the text.
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Logs at error level on every update, including the thread it ran on.
                Log.e(TAG, "setMessage:" + s + "," + Thread.currentThread().getName());
                TextView tvText = (TextView) mDialogView.findViewById(R.id.tv_content);
                if (tvText != null) {
                    tvText.setText(s);
                }
            }
        });

    }
}
