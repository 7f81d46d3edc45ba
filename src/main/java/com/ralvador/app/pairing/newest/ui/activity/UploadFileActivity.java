/*
 * Lets the user view or pick attachments of one file type and return them to the calling activity.
 * It is started for a result with a type, a title, an edit flag and, optionally, a subtitle and
 * existing attachments. initViews turns the incoming AttachmentListInfo entries into MyFileInfo
 * entries in the TakePicContainer and configures it. Confirm converts the container's files back
 * and returns them under "list" with RESULT_OK.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 上传文件
 */
public class UploadFileActivity extends BaseActivity {
    private int type;
    private String title;
    private boolean isEditAble;
    @BindView(R.id.picker_file)
    TakePicContainer pickerFile;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_subtitle)
    TextView tvSubtitle;

    /**
     * This overload sends no subtitle or list, so the container starts empty and the layout's
     * subtitle text stays.
     */
    public static void start(Activity context, int requestCode, int type, String title, boolean isEditAble) {
        Intent intent = new Intent(context, UploadFileActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("isEditAble", isEditAble);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, int requestCode, int type, String title, String subTitle, boolean isEditAble, ArrayList<AttachmentListInfo> attachmentListInfos) {
        Intent intent = new Intent(context, UploadFileActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("isEditAble", isEditAble);
        intent.putExtra("subText", subTitle);
        // Passed as a Serializable ArrayList and read back with getSerializableExtra in initViews.
        intent.putExtra("list", attachmentListInfos);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        setActionBarBackgroundColor(Color.TRANSPARENT);
        title = getIntent().getStringExtra("title");
        // Null when the shorter start was used; then no files are added.
        ArrayList<AttachmentListInfo> attachmentListInfos = (ArrayList<AttachmentListInfo>) getIntent().getSerializableExtra("list");
        if (attachmentListInfos != null && !attachmentListInfos.isEmpty()) {
            for (int i = 0; i < attachmentListInfos.size(); i++) {
                AttachmentListInfo attachmentListInfo = attachmentListInfos.get(i);
                MyFileInfo myFileInfo = new MyFileInfo();
                myFileInfo.setFileName(attachmentListInfo.getAttachmentName());
                myFileInfo.setFileDownloadPath(attachmentListInfo.getAttachmentDownloadPath());
                myFileInfo.setFileStoragePath(attachmentListInfo.getAttachmentPath());
                // Existing files are added before setFileType and setEditAble are applied below.
                pickerFile.addView(myFileInfo);
            }
        }
        setTitle(title);
        String subText = getIntent().getStringExtra("subText");
        // A missing or empty subtitle keeps the layout's default text.
        if (!TextUtils.isEmpty(subText)) {
            tvSubtitle.setText(subText);
        }
        // Defaults are type 0 and isEditAble false, which hides the confirm button.
        type = getIntent().getIntExtra("type", 0);
        isEditAble = getIntent().getBooleanExtra("isEditAble", false);
        pickerFile.setFileType(type);
        pickerFile.setEditAble(isEditAble);
        tvConfirm.setVisibility(isEditAble ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public int getResId() {
        return R.layout.activity_upload_file;
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        MyFileInfo[] myfiles = pickerFile.getPicUrl();
        // With no files, a toast shows "请" followed by the title, and the screen stays open.
        if (myfiles.length == 0) {
            ToastUtils.show("请" + title);
            return;
        }
        ArrayList<AttachmentListInfo> filePaths = new ArrayList<>();
        for (int i = 0; i < myfiles.length; i++) {
            MyFileInfo item = myfiles[i];
            AttachmentListInfo info = new AttachmentListInfo();
            // Every returned entry gets attachment id 0; name, storage path and download path come
            // from the container.
            info.setAttachmentId(0);
            info.setAttachmentName(item.getFileName());
            info.setAttachmentPath(item.getFileStoragePath());
            info.setAttachmentDownloadPath(item.getFileDownloadPath());
            filePaths.add(info);
        }
        Intent intent = new Intent();
        // Uses the same "list" key that start sends, so a caller can pass a result straight back
        // in.
        intent.putExtra("list", filePaths);
        setResult(RESULT_OK, intent);
        finish();
    }
}
