// Stand-in for DialogUI (com.dou361.dialogui:jjdxm-dialogui), which no registry serves: only the
// custom-view alert the app uses.
package com.dou361.dialogui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogUIUtils {

    /**
     * A dialog that shows the given view at the given gravity; it can be cancelled, also by a touch
     * outside.
     */
    public static CustomAlert showCustomAlert(Context context, View contentView, int gravity) {
        return new CustomAlert(context, contentView, gravity, true, true);
    }

    public static CustomAlert showCustomAlert(Context context, View contentView, int gravity,
                                              boolean cancelable, boolean outsideTouchable) {
        return new CustomAlert(context, contentView, gravity, cancelable, outsideTouchable);
    }

    /**
     * Holds the settings until show() builds and shows the dialog.
     */
    public static class CustomAlert {
        private final Context context;
        private final View contentView;
        private final int gravity;
        private final boolean cancelable;
        private final boolean outsideTouchable;

        CustomAlert(Context context, View contentView, int gravity, boolean cancelable, boolean outsideTouchable) {
            this.context = context;
            this.contentView = contentView;
            this.gravity = gravity;
            this.cancelable = cancelable;
            this.outsideTouchable = outsideTouchable;
        }

        public Dialog show() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && outsideTouchable);
            dialog.getWindow().setGravity(gravity);
            dialog.show();
            return dialog;
        }
    }
}
