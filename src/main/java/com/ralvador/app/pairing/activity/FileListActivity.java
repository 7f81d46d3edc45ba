/*
 * Lets the user build a list of attachments. Existing ones arrive in the intent; new ones are
 * picked with the system file chooser, uploaded, and appended to the shared list that the adapter
 * renders. Each row has a checkbox and a remove button. Saving returns only the checked rows to
 * the calling screen, together with the id and index the screen was launched with.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.tools.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class FileListActivity extends BaseActivity {


    /**
     * Backs the adapter directly: uploads append to it and row removal deletes from it, and each
     * change is followed by an adapter refresh.
     */
    private List<PaymentBillAttachmentInfo> list;
    private BaseListAdapter<PaymentBillAttachmentInfo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.list_view_file);
        setTitleValue("添加附件");
        setRightText("保存");

        aq.id(R.id.tv_file_msg).text("您也可以通过电脑版（web.example）添加附件");

        // Falls back to an empty list when the caller passes none, so the later add, remove and
        // stream calls need no null checks.
        list = (List<PaymentBillAttachmentInfo>) getIntentFrom("list");
        if(list == null){
            list = new ArrayList<>();
        }
        dicAdapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext,list, R.layout.item_file) {
            @Override
            public void getView(BaseViewHolder vh, int i, List<PaymentBillAttachmentInfo> data, PaymentBillAttachmentInfo info) {
                vh.setText(R.id.tv_name,info.attachmentName);

                CheckBox cbChoose = (CheckBox) vh.getView(R.id.cb_choose);
                // Clearing the listener before setChecked stops a recycled row's old listener from
                // writing this checked state into a different item.
                cbChoose.setOnCheckedChangeListener(null);
                cbChoose.setChecked(info.isChoose);
                cbChoose.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    info.isChoose = isChecked;
                });

                vh.getView(R.id.la_close).setOnClickListener(v -> {
                    // Removes the item at the position bound to this row, then refreshes the
                    // adapter with the same list.
                    FileListActivity.this.list.remove(i);
                    dicAdapter.notityAdapter(FileListActivity.this.list);
                });
            }
        };
        aq.id(R.id.list_view).adapter(dicAdapter);

        aq.id(R.id.btn_ok).clicked(view -> {
            // Opens the system chooser for any openable file; the pick comes back to
            // onActivityResult under request code 100.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 100);
        });

    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        if(v.getId() == R.id.content_right_img){
            Stream<PaymentBillAttachmentInfo> stream = list.stream();
            // Only checked rows are returned; with none checked the screen stays open and shows a
            // prompt.
            List<PaymentBillAttachmentInfo> careList = stream.filter(info -> info.isChoose).collect(Collectors.toList());
            if(careList.isEmpty()){
                showMsg("请选择要上传的附件");
                return;
            }
            // The result rides on the launching intent. id and index are copied back from the
            // launch extras, and the checked rows go as a Serializable list in a bundle under the
            // key b.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            Integer id = (Integer) getIntentFrom("id");
            Integer index = (Integer) getIntentFrom("index");
            bundle.putInt("id",id);
            bundle.putInt("index",index);
            bundle.putSerializable("list", (Serializable) careList);
            intent.putExtra("b",bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                //可以得到文件的路径
                try {
                    // Resolving the picked URI to a file path can throw; any exception shows an
                    // unrecognized-file message and skips the upload.
                    upload(GetFilePathFromUri.getFileAbsolutePath(mContext,data.getData()));
                }catch (Exception e){
                    showMsg("无法识别该文件");
                }
            }
        }
    }


    /**
     * Sends the file as a multipart request with its name and a type of 7; the callback dismisses
     * the progress dialog first, whatever the outcome.
     */
    public void upload(String filePath){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(filePath);
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 7);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Parses the reply as a collection of MyFileInfo; an unparseable reply ends
                    // the callback silently.
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                                    },
                                    StringUtils.toString(object));

                    if (baseJSonResult == null) {
                        return;
                    } else {
                        // Both the result code and the succeed flag must pass. Only the first
                        // returned record is used, and it becomes a new row appended at the end of
                        // the list.
                        if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                            List<MyFileInfo> myFileInfos = (List<MyFileInfo>) baseJSonResult
                                    .getData();
                            PaymentBillAttachmentInfo info = new PaymentBillAttachmentInfo();
                            info.attachmentName = myFileInfos.get(0).fileName;
                            info.attachmentPath = myFileInfos.get(0).fileStoragePath;
                            info.attachmentDownloadPath = myFileInfos.get(0).fileDownloadPath;
                            list.add(info);
                            dicAdapter.notityAdapter(list);
                        } else {
                            showMsg(baseJSonResult.getInfo());
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq,
                "https://backend.example/pairing/common/file/upload", params, callback);
    }
}
