/*
 * A bottom-anchored, full-width dialog with three radio options that reports one choice through a
 * Callback<Integer>. The constructor stores the caller's current position. onCreate uses it to
 * pre-check the matching button. A tap on confirm maps the checked button to an index, passes it
 * to the callback and closes the dialog. The close icon only dismisses, without calling back.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.utils.DisplayUtil;

public class AuditPolicyDialog extends Dialog {

    private Callback<Integer> integerCallback;

    @BindView(R.id.rg_type)
    RadioGroup rgType;
    private int currentPos;

    public AuditPolicyDialog(Context context, int currentPos, Callback<Integer> integerCallback) {
        super(context, R.style.CustomStyle);
        this.integerCallback = integerCallback;
        this.currentPos = currentPos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audit_policy);
        ButterKnife.bind(this);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DisplayUtil.getScreenWidth(getContext());
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);

        // currentPos is 1-based; 0 or less leaves the group unchecked
        if (currentPos > 0) {
            // Example: currentPos 2 becomes case 1 and checks rb_2; a value of 4 or more matches
            // no case and leaves the group unchecked.
            switch (currentPos - 1) {
                case 0:
                    rgType.check(R.id.rb_1);
                    break;
                case 1:
                    rgType.check(R.id.rb_2);
                    break;
                case 2:
                    rgType.check(R.id.rb_3);
                    break;
            }
        }
    }

    @OnClick({R.id.iv_close, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The reported index is zero-based: rb_2 gives 1 and rb_3 gives 2. Both rb_1 and
                // an unchecked group fall to the default of 0, so the callback cannot tell them
                // apart.
                int id = rgType.getCheckedRadioButtonId();
                int pos = 0;
                switch (id) {
                    case R.id.rb_2:
                        pos = 1;
                        break;
                    case R.id.rb_3:
                        pos = 2;
                        break;
                }
                // A null callback is allowed; confirm then simply closes the dialog.
                if (integerCallback != null) {
                    integerCallback.callback(pos);
                }
                dismiss();
                break;
        }
    }
}
