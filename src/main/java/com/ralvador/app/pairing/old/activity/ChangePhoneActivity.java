/*
 * Screen for changing the account's bound phone number, with three modes read from the "type"
 * extra. Mode 1 verifies the current number with an SMS code. Mode 2 binds a new number. Mode 3
 * also binds a new number but flags the request as the forgot path. Mode 1 shows the first form
 * and modes 2 and 3 show the second. A successful verify restarts this activity in mode 2 and
 * finishes. A successful change deletes the push alias, clears the stored session and sends the
 * user to login. Both get-code buttons share one 60-second countdown kept in countDownDisposable,
 * which onDestroy disposes.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ChangePhoneActivity extends BaseActivity {
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.cl_1)
    ConstraintLayout cl1;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code_2)
    EditText etCode2;
    @BindView(R.id.cl_2)
    ConstraintLayout cl2;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.ll_forget)
    LinearLayoutCompat llForget;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_get_code_2)
    TextView tvGetCode2;
    private UserInfo userInfo;
    /**
     * Holds the running countdown so that a new countdown or onDestroy can stop it.
     */
    private Disposable countDownDisposable;
    private int type = 1;//1 验证旧手机号码 2 绑定新手机号码 3 忘记手机号码
    /**
     * Seconds left before a new code can be requested; countDown resets it to 60 and each tick
     * decrements it.
     */
    private int count = 60;


    /**
     * Passes the mode as the int extra "type"; initViews falls back to 1 when the extra is absent.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initViews() {
        setTitle("修改绑定手机号");
        type = getIntent().getIntExtra("type", 1);
        // Mode 1 shows cl1, which is built around the current number, and labels the submit button
        // for a next step. Modes 2 and 3 show cl2 for the new number.
        cl1.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        cl2.setVisibility(type != 1 ? View.VISIBLE : View.GONE);
        tvSubmit.setText(type == 1 ? "下一步" : "确定");
        llForget.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // The forgot link keeps the visibility set on the line above only when the application's
        // taxesType equals 3. Otherwise it is hidden whatever the mode.
        llForget.setVisibility(MyApplication.getInstance().taxesType == 3 ? llForget.getVisibility() : View.GONE);

        userInfo = MyApplication.getInstance().getUserInfo();
        tvPhone.setText(StringUtils.showPhone(userInfo.phone));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        // Stops the interval so its callbacks no longer update this activity's views after it is
        // destroyed.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick({R.id.tv_get_code, R.id.tv_get_code_2, R.id.tv_submit, R.id.ll_forget})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both get-code buttons take the same path; getPhoneCode chooses the phone number and
            // code type from the mode, not from which button was tapped.
            case R.id.tv_get_code:
            case R.id.tv_get_code_2:
                getPhoneCode();
                break;
            case R.id.tv_submit:
                next();
                break;
            case R.id.ll_forget:
                // Opens a new mode-3 instance and finishes this one instead of switching mode in
                // place, so initViews lays out the second form.
                start(this, 3);
                finish();
                break;
        }
    }

    private void next() {
        // Mode 1 goes to verification; modes 2 and 3 both submit the change through modifyPhone.
        if (type == 1) {
            phoneVerify();
        } else {
            modifyPhone();
        }
    }

    private void modifyPhone() {
        if (userInfo == null) return;
        String phone2 = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone2)) {
            ToastUtils.show("请输入新手机号");
            return;
        }
        String code2 = etCode2.getText().toString();
        if (TextUtils.isEmpty(code2)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        int forget = 0;
        // forget is 1 only in mode 3; mode 2 sends 0.
        if (type == 3) {
            forget = 1;
        }
        // Sends the old number from userInfo together with the new number, the code and the forget
        // flag. ProgressTransformer shows a progress bar while the request runs. Only onSuccess is
        // overridden here, so any other outcome is left to HttpObserver.
        RetrofitManager.getInstance().create(HttpService.class).modifyPhone(this.userInfo.phone, phone2, code2, forget)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("手机号修改成功");

                        // The alias is platformRole and userCode joined by an underscore, with
                        // alias type "user"; for example, role 2 and code 1001 give "2_1001". Both
                        // values are read here, before setUserInfo(null) below clears them.
                        PushAgent.getInstance(ChangePhoneActivity.this)
                                .deleteAlias(MyApplication.getInstance().getUserInfo().platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode,
                                        "user", (UTrack.ICallBack) (isSuccess, message) -> {
                                            Log.i("umadd", message);
                                            if (!isSuccess) {
                                                ToastUtils.show(message);
                                            }
                                        });
                        // Clears the session (user info, park progress and the stored
                        // refreshToken) and opens login. Finishing this screen leaves it off the
                        // back stack.
                        MyApplication.getInstance().setUserInfo(null);
                        MyApplication.getInstance().parkProgressInfo = null;
                        IntentManager.getInstance().setIntentTo(ChangePhoneActivity.this, LoginActivity.class);
                        ResUtils.simpleSetSP(ChangePhoneActivity.this.getApplicationContext(), "refreshToken", "");
                        ChangePhoneActivity.this.finish();
                    }
                });
    }

    private void phoneVerify() {
        if (userInfo == null) return;
        String code1 = etCode.getText().toString();
        if (TextUtils.isEmpty(code1)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        // On success this screen is replaced by a mode-2 instance, which reloads userInfo in its
        // own initViews.
        RetrofitManager.getInstance().create(HttpService.class).verifyPhone(userInfo.phone, code1)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        start(ChangePhoneActivity.this, 2);
                        ChangePhoneActivity.this.finish();
                    }
                });
    }

    private void getPhoneCode() {
        if (userInfo == null) return;
        // Mode 1 requests code type 3 for the current number from userInfo. Modes 2 and 3 request
        // code type 4 for the number typed into etPhone, which must not be empty.
        int codeType = type == 1 ? 3 : 4;
        String phone = userInfo.phone;
        if (type != 1) {
            phone = this.etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号");
                return;
            }
        }
        RetrofitManager.getInstance().create(HttpService.class).getCode(phone, codeType)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // The countdown starts only after the server accepts the code request, so
                        // a failed request leaves the buttons clickable.
                        countDown();
                    }
                });
    }

    private void countDown() {
        // Disposes any earlier countdown so two intervals never decrement count at the same time.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        count = 60;
        tvGetCode.setText(count + "s");
        // Both buttons are disabled and marked selected together, because either one may be the
        // visible button depending on the mode.
        tvGetCode.setClickable(false);
        tvGetCode.setSelected(true);

        tvGetCode2.setText(count + "s");
        tvGetCode2.setClickable(false);
        tvGetCode2.setSelected(true);
        // interval first emits after 1000 ms, and take(60) stops it after 60 ticks. count
        // therefore shows 59s down to 0s, and then onComplete fires. Ticks are observed on the
        // main thread because they update views.
        Observable.interval(1000, TimeUnit.MILLISECONDS).take(60L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The disposable is stored when the subscription starts, so the countdown can be
                // cancelled even before its first tick.
                countDownDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                count--;
                tvGetCode.setText(count + "s");
                tvGetCode2.setText(count + "s");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Restores both buttons to their clickable, unselected get-code state so a new
                // code can be requested.
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                tvGetCode.setSelected(false);
                tvGetCode2.setText("获取验证码");
                tvGetCode2.setClickable(true);
                tvGetCode2.setSelected(false);
            }
        });
    }
}
