/*
 * Lets the user set a new password for the sub-account passed in through the intent. The two
 * entries must match. Once they do, a key pair is fetched from the server and the new password is
 * AES-encrypted with its value. The ciphertext and the key's id are then sent to changeSubPwd. On
 * success a toast is shown and the screen closes.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.encrypt.AesUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class EditPwdActivity extends BaseActivity {

    /**
     * Stores the SubInfo under the "subInfo" extra, the same key initViews reads back with
     * getSerializableExtra, so the two keys must stay in step and SubInfo must be Serializable.
     */
    public static void start(Context context, SubInfo subInfo) {
        Intent intent = new Intent(context, EditPwdActivity.class);
        intent.putExtra("subInfo", subInfo);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_name)
    AppCompatEditText etName;
    @BindView(R.id.et_code)
    AppCompatEditText etCode;

    /**
     * Set only in initViews from the intent; the confirm handler reads subUserId from it when
     * building the change request.
     */
    private SubInfo subInfo;

    @Override
    protected void initViews() {
        setTitle("修改密码");
        subInfo = (SubInfo) getIntent().getSerializableExtra("subInfo");
        // Launched without the extra, the screen closes at once instead of showing an empty
        // account row.
        if (subInfo == null) {
            finish();
            return;
        }
        tvPhone.setText(subInfo.account);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getResId() {
        return R.layout.activity_edit_pwd;
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        // etName holds the new password and etCode its repeat. Only the first entry is checked for
        // emptiness; the equality test then also rejects an empty repeat, e.g. "abc" against ""
        // shows the mismatch toast.
        String s = etName.getText().toString();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show("请输入新密码");
            return;
        }
        String confirm = etCode.getText().toString();
        if (!TextUtils.equals(confirm, s)) {
            ToastUtils.show("两次密码输入不一致");
            return;
        }
        // flatMap chains the two requests so changeSubPwd starts only after getPwdkey has
        // returned. Both compose steps wrap the whole chain, so one progress bar and one error
        // handler cover both calls.
        RetrofitManager.getInstance().create(HttpService.class).getPwdkey().flatMap(new Function<Root<PassWordKeyInfo>, ObservableSource<Root<String>>>() {
            @Override
            public ObservableSource<Root<String>> apply(Root<PassWordKeyInfo> passWordKeyInfoRoot) throws Exception {
                PassWordKeyInfo data = passWordKeyInfoRoot.getData();
                // data.value is the AES key material, and data.key goes out with the ciphertext.
                // confirm equals s at this point, so either could be encrypted.
                String encrypt = AesUtil.encryptStrWithAes(confirm, data.value);
                return RetrofitManager.getInstance()
                        .create(HttpService.class)
                        .changeSubPwd(subInfo.subUserId, encrypt, data.key);
            }
        }).compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> response) {
                        // Reached only when the second request succeeds; a failure in either call
                        // never gets here, so the screen stays open for a retry.
                        ToastUtils.show("修改成功");
                        EditPwdActivity.this.finish();
                    }
                });
    }
}
