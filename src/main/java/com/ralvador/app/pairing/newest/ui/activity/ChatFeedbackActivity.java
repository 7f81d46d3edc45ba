/*
 * Complaint form tied to a chat group whose id arrives through start. The user picks a complaint
 * type from a fixed list, writes content while a counter tracks its length, and attaches pictures.
 * Tapping confirm validates the type, the content and at least one picture in that order. It then
 * sends a FeedbackRequest through HttpService and closes on success. choosePosition carries the
 * last selected type between picker openings.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.FeedbackRequest;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.TakePicContainer;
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

public class ChatFeedbackActivity extends BaseActivity {


    @BindView(R.id.take_pic)
    TakePicContainer takePic;
    @BindView(R.id.et_type)
    EditText etType;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    /**
     * May be null if the activity is started without the extra; it is copied into the request
     * unchanged.
     */
    private String groupId;
    /**
     * Index into the options list of the last pick; it starts at 0 and is handed to the picker
     * each time it opens.
     */
    private int choosePosition;

    @Override
    public int getResId() {
        return R.layout.activity_aoschat;
    }

    @Override
    protected void initViews() {
        setTitle("投诉反馈");
        groupId = getIntent().getStringExtra("groupId");
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    tvCount.setText("0/200");
                } else {
                    tvCount.setText(text.length() + "/200");
                }
            }
        });
    }

    /**
     * Stores groupId as an extra for initViews to read.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, ChatFeedbackActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {

    }

    @Override
    @OnClick({R.id.iv_more, R.id.tv_confirm})
    public void onClick(View view) {
        // Both the picker icon and the confirm button reach here through the binding; the view id
        // selects the branch.
        switch (view.getId()) {
            case R.id.iv_more:
                // The list is rebuilt on each tap, and choosePosition refers to its order, so
                // reordering the list changes which type a saved index means.
                List<String> options = new ArrayList<>(Arrays.asList("发布不适当内容", "存在欺骗行为", "发布仿冒信息",
                        "不诚信经营", "未按约定提供服务", "未按约定付款", "其他"));
                SingleOptionsPicker<String> picker = new SingleOptionsPicker<>(this,
                        choosePosition, options, new SingleOptionsPicker.OnPickerOptionsClickListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Saving the index lets the next opening pass this choice back in; the
                        // chosen text is what confirm reads from etType.
                        choosePosition = options1;
                        etType.setText(options.get(options1));
                    }
                });
                picker.show();
                break;
            case R.id.tv_confirm:
                // Fields are set only after each check passes; an early return discards the partly
                // filled request.
                FeedbackRequest request = new FeedbackRequest();

                String type = this.etType.getText().toString();

                if (TextUtils.isEmpty(type)) {
                    ToastUtils.show("意见种类不能为空");
                    return;
                }
                request.setComplaintType(type);

                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("详细问题不能为空");
                    return;
                }
                request.setComplaintContent(content);
                request.setExtGroupId(groupId);

                // Collects each picture's fileStoragePath in container order. The type and content
                // checks run first, so an empty list is reported only when both are filled.
                MyFileInfo[] photoUrl = takePic.getPicUrl();
                List<String> list = new ArrayList<>();
                for (int i = 0; i < photoUrl.length; i++) {
                    list.add(photoUrl[i].fileStoragePath);
                }

                if (list.isEmpty()) {
                    ToastUtils.show("请至少提供1张图片");
                    return;
                }
                request.setAttachmentPathList(list);


                // Only onSuccess is handled here, so on failure the screen stays open with the
                // form intact.
                RetrofitManager.getInstance().create(HttpService.class)
                        .feedback(request)
                        .compose(ProgressTransformer.applyProgressBar(this))
                        .compose(new HttpTransformer<>(this))
                        .subscribe(new HttpObserver<String>(this) {
                            @Override
                            public void onSuccess(Root<String> data) {
                                ToastUtils.show("提交成功");
                                ChatFeedbackActivity.this.finish();
                            }
                        });
                break;
        }

    }
}
