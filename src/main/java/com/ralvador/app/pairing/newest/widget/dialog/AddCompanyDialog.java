/*
 * A centred, full-width dialog that collects a company name and a number and submits them with the
 * addEnterprise request. After onCreate inflates the layout and binds the fields, a tap on the
 * commit button reads both EditTexts and subscribes to the request through a progress-bar
 * transformer and the HttpTransformer. On success the dialog shows a toast, runs the caller's
 * optional Runnable and then closes. The cancel button only dismisses.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

public class AddCompanyDialog extends Dialog {
    @BindView(R.id.et_company)
    EditText etCompany;
    @BindView(R.id.et_num)
    EditText etNum;
    private Runnable runnable;
    private BaseActivity context;

    public AddCompanyDialog(BaseActivity context, Runnable runnable) {
        super(context, R.style.CustomStyle);
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_company);
        // Binding must follow setContentView, because the lookups search the window's decor view
        // and would not find the ids before the layout is set.
        ButterKnife.bind(this);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width is set to the full screen width, so the dialog spans the display whatever the
        // style's default width is.
        attributes.width = DisplayUtil.getScreenWidth(getContext());
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);
    }

    @OnClick({R.id.btn_cancel, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_commit:
                // The text is sent exactly as typed; empty fields go out as empty strings, because
                // nothing here checks them.
                String comp = etCompany.getText().toString();
                String num = etNum.getText().toString();
                RetrofitManager.getInstance().create(HttpService.class)
                        .addEnterprise(comp, num)
                        .compose(ProgressTransformer.applyProgressBar(context))
                        .compose(new HttpTransformer<>(context))
                        .subscribe(new HttpObserver<String>(context) {
                            @Override
                            public void onSuccess(Root<String> root) {
                                ToastUtils.show("新增成功");
                                // The Runnable runs before dismiss and only in onSuccess, so on a
                                // failed request the dialog stays open with its input intact.
                                if (runnable != null) {
                                    runnable.run();
                                }
                                dismiss();
                            }
                        });
                break;
        }
    }
}
