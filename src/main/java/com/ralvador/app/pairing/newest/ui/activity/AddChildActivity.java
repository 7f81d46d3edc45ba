/*
 * Screen for creating a sub-account or editing an existing one, chosen by whether a SubInfo extra
 * arrived through start. initViews fills the form and hides the password rows in edit mode. The
 * confirm tap then routes to editChild or addChild. Each checks its fields in order, stops at the
 * first failure with a toast, and sends one request through HttpService. On success both post a
 * SubUserChangeEvent on the default EventBus and close the screen. The name row can also be filled
 * from the two-level picker built in buildArea.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.SubUserChangeEvent;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddChildActivity extends BaseActivity {

    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.item_account)
    QualificationChooseItemView itemAccount;
    @BindView(R.id.item_name)
    QualificationChooseItemView itemName;
    @BindView(R.id.item_phone)
    QualificationChooseItemView itemPhone;
    @BindView(R.id.item_pwd)
    QualificationChooseItemView itemPwd;
    @BindView(R.id.item_id_card)
    QualificationChooseItemView itemIdCard;
    @BindView(R.id.switch_review)
    SwitchMaterial switchReview;
    /**
     * Null in add mode; non-null in edit mode, where its subUserId identifies the account to
     * change.
     */
    private SubInfo subInfo;

    @Override
    public int getResId() {
        return R.layout.activity_add_child;
    }

    @Override
    protected void initViews() {
        setTitle("添加子账户");
        setActionBarBackgroundColor(Color.TRANSPARENT);
        // Only start puts this extra; launching without it, or with null, leaves the screen in add
        // mode.
        subInfo = (SubInfo) getIntent().getSerializableExtra("subInfo");
        if (subInfo != null) {
            // In edit mode the account cannot be changed and the two password rows are hidden, so
            // editChild never reads them.
            itemAccount.setEnable(false);
            itemPwd.setVisibility(View.GONE);
            itemIdCard.setVisibility(View.GONE);

            itemAccount.setText(subInfo.account);
            itemName.setText(subInfo.nickName);
            itemPhone.setText(subInfo.contactPhone);
            // Only a status of exactly 1 turns the switch on; any other value leaves it off.
            switchReview.setChecked(subInfo.getAcceptSubmitAuthStatus() == 1);
            setTitle("修改子账户");
            tvConfirm.setText("确认修改");
        }
        itemName.setImgVisible(true);
        // Tapping the arrow of the name row opens the role picker as an alternative to typing.
        itemName.getIvArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildArea();
            }
        });
        // Both fields cap input at 20 characters; addChild reads itemIdCard as the repeated
        // password.
        itemPwd.getEtText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        itemIdCard.getEtText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

    }

    /**
     * Builds a two-level picker: the first column holds the two groups in list, and the second
     * column shows list2.get(options1), so each group has its own role list. Selecting writes
     * "group role" into the name row; for example, options1 = 1 and options2 = 0 gives "CBO 财务专员".
     */
    private void buildArea() {
        // list and list2 must stay the same length and in the same order, because the group index
        // selects the second-level list.
        List<String> list = new ArrayList<>(Arrays.asList("MAH", "CBO"));
        List<List<String>> list2 = new ArrayList<>();
        list2.add(new ArrayList<>(Arrays.asList("合规专员", "法务专员", "财务专员", "质量管理专员", "药物警戒专员", "学术专员", "招商专员")));
        list2.add(new ArrayList<>(Arrays.asList("财务专员", "分包管理专员", "学术专员", "直营业务专员", "服务专员")));

        SingleOptionsPicker<String> picker =
                new SingleOptionsPicker<>(this, 0, 0, list, list2, (options1, options2, options3, v) -> {
                    itemName.setText(list.get(options1) + " " + list2.get(options1).get(options2));
                }, new SingleOptionsPicker.OnPickerDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        picker.show();
    }

    /**
     * Passing null opens add mode; passing a SubInfo opens edit mode for that account.
     */
    public static void start(Context context, SubInfo subInfo) {
        Intent intent = new Intent(context, AddChildActivity.class);
        intent.putExtra("subInfo", subInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Chooses by subInfo alone, so the mode is fixed in initViews for the life of the screen.
     */
    @OnClick(R.id.tv_confirm)
    public void onClick() {
        if (subInfo != null) {
            editChild();
        } else {
            addChild();
        }

    }

    /**
     * Checks the name and then the phone; on the first empty one it shows a toast and returns
     * without a request.
     */
    private void editChild() {
        String nickName = itemName.getText();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show("请输入昵称");
            return;
        }
        String phone = itemPhone.getText();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        // The switch maps to 1 when checked and 0 otherwise, the same encoding initViews reads
        // back.
        int authStatus = switchReview.isChecked() ? 1 : 0;
        // Wraps the call with this activity's progress bar and HttpTransformer. Only onSuccess is
        // overridden, so the screen closes only there, and a failed request leaves the form as
        // typed.
        RetrofitManager.getInstance().create(HttpService.class)
                .editChild(subInfo.subUserId, nickName, phone, authStatus)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> data) {
                        ToastUtils.show("修改成功");
                        EventBus.getDefault().post(new SubUserChangeEvent());
                        AddChildActivity.this.finish();
                    }
                });
    }

    /**
     * Validates in order the account, name, phone and password, then checks that the repeated
     * password matches. The first failure shows its toast and stops. TextUtils.equals compares
     * contents, so an empty repeat fails against a non-empty password.
     */
    private void addChild() {
        String account = itemAccount.getText();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show("请输入用户名");
            return;
        }
        String nickName = itemName.getText();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show("请输入昵称");
            return;
        }
        String phone = itemPhone.getText();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        String pwd = itemPwd.getText();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show("请输入密码");
            return;
        }
        String pwd2 = itemIdCard.getText();
        if (!TextUtils.equals(pwd, pwd2)) {
            ToastUtils.show("两次密码不一致");
            return;
        }
        int authStatus = switchReview.isChecked() ? 1 : 0;
        // Sends pwd2, which equals pwd after the check above.
        RetrofitManager.getInstance().create(HttpService.class)
                .addChild(account, pwd2, nickName, phone, authStatus)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> data) {
                        ToastUtils.show("添加成功");
                        // Posts the same event as editChild, so a listener refreshes the same way
                        // after either change.
                        EventBus.getDefault().post(new SubUserChangeEvent());
                        AddChildActivity.this.finish();
                    }
                });
    }
}
