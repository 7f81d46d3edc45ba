/*
 * Dialog that applies the app's custom_dialog theme and adds no behaviour of its own.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;

import com.ralvador.app.pairing.R;

public class SelectDialog extends Dialog {
    public SelectDialog(Context context) {
        super(context, R.style.custom_dialog);
    }
}
