/*
 * Builds a list of attachments for the calling screen and returns the chosen ones. The list starts
 * from the "list" extra, or empty, and is shown with a checkbox and a remove control per row. The
 * add button opens the system file picker with request code 100; the picked file's path is
 * uploaded, and the server's first returned entry is appended to the list. Saving returns only
 * checked rows, together with the incoming "index" and "tabIndex", in a bundle "b" with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 添加附件
 */
public class FileListActivity extends BaseActivity {
    private List<AttachmentListInfo> list;
    private BaseListAdapter<AttachmentListInfo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.list_view_file);
        setTitleValue("添加附件");
        setRightText("保存");
        aq.id(R.id.tv_file_msg).text("您也可以通过电脑版（pc.portal.example）添加附件");
        list = (List<AttachmentListInfo>) getIntentFrom("list");
        // Without the extra, an empty list is used so adding and filtering still work.
        if (list == null) list = new ArrayList<>();
        dicAdapter = new BaseListAdapter<AttachmentListInfo>(mContext, list, R.layout.item_file) {

            @Override
            public void getView(BaseViewHolder helper, int position, List<AttachmentListInfo> arrayList, AttachmentListInfo mydic) {
                helper.setText(R.id.tv_name, mydic.attachmentName);
                CheckBox cbChoose = (CheckBox) helper.getView(R.id.cb_choose);
                // The old listener is cleared first, so setChecked on a reused view does not write
                // this row's state into the item the view was previously bound to.
                cbChoose.setOnCheckedChangeListener(null);
                cbChoose.setChecked(mydic.isChoose);
                cbChoose.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mydic.isChoose = isChecked;
                });
                helper.getView(R.id.la_close).setOnClickListener(v -> {
                    // Removes by the position captured when this row was bound, from the same list
                    // the adapter displays.
                    list.remove(position);
                    dicAdapter.notityAdapter(list);
                });
            }
        };
        aq.id(R.id.list_view).adapter(dicAdapter);
        aq.id(R.id.btn_ok).clicked(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//任意类型文件都可以
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 100);
        });
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            // Only rows whose checkbox is set are returned; unchecked uploads stay out of the
            // result.
            List<AttachmentListInfo> tempList = list.stream().filter(mydic -> mydic.isChoose).collect(Collectors.toList());
            if (tempList.isEmpty()) {
                showMsg("请选择要上传的附件");
                return;
            }
            // Reusing the launching intent sends its original extras back along with the new
            // bundle.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            Integer index = (Integer) getIntentFrom("index");
            Integer tabIndex = (Integer) getIntentFrom("tabIndex");
            // putInt unboxes these values, so the caller must have supplied both "index" and
            // "tabIndex" extras.
            bundle.putInt("index", index);
            bundle.putInt("tabIndex", tabIndex);
            bundle.putSerializable("list", (Serializable) tempList);
            intent.putExtra("b", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the file picker was launched.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                try {
                    // Path resolution and the upload call share this try block, so an exception
                    // from either shows the same "unrecognised file" message.
                    String path = GetFilePathFromUri.getFileAbsolutePath(mContext, data.getData());
                    upload(path);
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            }
        }
    }

    /**
     * 上传附件
     */
    public void upload(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 7);
        AjaxCallback<JSONObject> jsonCb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<List<MyFileInfo>> result =
                            ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success; only the
                    // first returned file is used.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> list = result.getData();
                        AttachmentListInfo info = new AttachmentListInfo();
                        info.attachmentName = list.get(0).fileName;
                        info.attachmentPath = list.get(0).fileStoragePath;
                        info.attachmentDownloadPath = list.get(0).fileDownloadPath;
                        // The qualified name is needed because the local variable list shadows the
                        // field.
                        FileListActivity.this.list.add(info);
                        dicAdapter.notityAdapter(FileListActivity.this.list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, jsonCb);
    }
}
