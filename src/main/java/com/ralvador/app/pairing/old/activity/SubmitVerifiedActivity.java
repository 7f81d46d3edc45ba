/*
 * Shows and submits the user's real-name verification, a name and an ID number. start passes a
 * phone number and a status in the intent. loadData fetches the saved record and fills the fields.
 * Status 1 masks the number, locks the fields and relabels the confirm button; a sub-user type of
 * 2 locks the fields and hides the button. onClick either unlocks the fields for new input or
 * checks them and submits, then finishes the activity on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.VerifiedEntity;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

public class SubmitVerifiedActivity extends BaseActivity {
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_name)
    AppCompatEditText etName;
    @BindView(R.id.et_code)
    AppCompatEditText etCode;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Record loaded by loadData; onClick reads it again when unlocking the fields.
     */
    private VerifiedEntity info;
    /**
     * Taken from the intent, default 0; only the value 1 changes behaviour.
     */
    private int status;

    public static void start(Context context, String phone,int status) {
        Intent starter = new Intent(context, SubmitVerifiedActivity.class);
        starter.putExtra("phone", phone);
        starter.putExtra("status", status);
        context.startActivity(starter);
    }

    @Override
    public int getResId() {
        return R.layout.activity_submit_verified;
    }

    @Override
    protected void initViews() {
        setTitle("实名认证");
        setActionBarBackgroundColor(Color.WHITE);
        String phone = getIntent().getStringExtra("phone");
        status = getIntent().getIntExtra("status", 0);
        tvPhone.setText(phone);
    }

    @Override
    protected void loadData() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getRealName()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<VerifiedEntity>(this) {
                    @Override
                    public void onSuccess(Root<VerifiedEntity> root) {
                        info = root.getData();
                        etName.setText(info.getIdCardName());
                        etCode.setText(info.getIdCardNo());

                        // Masking applies only to an 18-character number with status 1. It keeps
                        // the first 4 characters and the last 3 (from index 15), giving 4 + 4
                        // stars + 3 = 11 characters.
                        if (info.getIdCardNo().length() == 18 && status == 1) {
                            etCode.setText(info.getIdCardNo().substring(0, 4) + "****" + info.getIdCardNo().substring(15));
                        } else {
                            etCode.setText(info.getIdCardNo());
                        }
                        // Sub-user type 2 gets read-only fields and no confirm button. The status
                        // check below still runs and relabels the hidden button.
                        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
                            etName.setEnabled(false);
                            etCode.setEnabled(false);
                            tvConfirm.setVisibility(View.GONE);
                        }
                        if (status == 1) {
                            etName.setEnabled(false);
                            etCode.setEnabled(false);
                            tvConfirm.setText("重新认证");
                        }
                    }
                });
    }


    @OnClick(R.id.tv_confirm)
    public void onClick() {
        // The first tap on the relabelled button only unlocks and refills the fields; the next
        // tap, now on the submit label, reaches the checks below.
        if (TextUtils.equals(tvConfirm.getText(), "重新认证")) {
            tvConfirm.setText("提交");
            etName.setEnabled(true);
            etCode.setEnabled(true);
            etName.setText(info.getIdCardName());
            // Puts back the full number, since the field may hold the masked form, which would
            // otherwise be submitted.
            etCode.setText(info.getIdCardNo());
            return;
        }

        String name = etName.getText().toString();
        // Both fields must be non-empty; the first empty one shows its own toast and stops the
        // submit.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入您的真实姓名");
            return;
        }
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入您真实身份证号码");
            return;
        }
        // Sends the name and number as typed; on success it shows a toast and closes the activity.
        RetrofitManager.getInstance().create(HttpService.class)
                .verified(name, code)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("提交成功");
                        finish();
                    }
                });
    }
}
