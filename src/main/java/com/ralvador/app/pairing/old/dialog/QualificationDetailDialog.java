/*
 * Shows a fixed detail layout as a centred dialog as wide as the screen. The dialog closes on a
 * tap outside it or on the iv_close view. The click handler is wired up by ButterKnife.bind inside
 * onCreate, so it works only once the content view has been set.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.garleria.base.utils.DisplayUtil;

public class QualificationDetailDialog extends Dialog {

    public QualificationDetailDialog(Context context) {
        super(context, R.style.CustomStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_qualification_detail_dialog);
        // Must come after setContentView, because binding looks the views up in the layout that
        // was just set.
        ButterKnife.bind(this);

        // The window attributes are changed after the content is set, and the width is the full
        // screen width in pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);
    }

    @OnClick({R.id.iv_close})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        }
    }
}
