/*
 * Edits the list of service-result attachments handed in under "list" and returns the ticked ones
 * to the caller. Items come from three places: the incoming extra, a local file picked with
 * request code 100 and uploaded before it is appended, and entries imported from
 * AchievementActivity under request code 200, which arrive already ticked. list and dicAdapter are
 * shared state, so every addition or removal is followed by notityAdapter. The right-hand title
 * action packs the ticked items, with the caller's id and index, into bundle "b" on the result.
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
import com.ralvador.app.pairing.bean.AchievementInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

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
 * 添加服务成果
 */
public class FileAchievementActivity extends BaseActivity {
    /**
     * Backing list for dicAdapter; each row's isChoose flag records whether that item will be
     * returned on save.
     */
    private List<PaymentBillAttachmentInfo> list;
    private BaseListAdapter<PaymentBillAttachmentInfo> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.list_achievement_file);
        setTitleValue("添加服务成果");
        setRightText("保存");
        aq.id(R.id.tv_file_msg).text("您也可以通过电脑版（web.service.example）添加附件");
        list = (List<PaymentBillAttachmentInfo>) getIntentFrom("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        dicAdapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext, list, R.layout.item_file) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<PaymentBillAttachmentInfo> all, PaymentBillAttachmentInfo bean) {
                helper.setText(R.id.tv_name, bean.attachmentName);
                CheckBox cb_choose = (CheckBox) helper.getView(R.id.cb_choose);
                // The listener is cleared before setChecked so that a recycled row doesn't fire
                // the previous bean's listener and overwrite that bean's isChoose.
                cb_choose.setOnCheckedChangeListener(null);
                cb_choose.setChecked(bean.isChoose);
                cb_choose.setOnCheckedChangeListener((buttonView, isChecked) -> bean.isChoose = isChecked);
                helper.getView(R.id.la_close).setOnClickListener(v -> {
                    // Removes by the position captured when the row was bound, then refreshes so
                    // the later rows are rebound with their new positions.
                    FileAchievementActivity.this.list.remove(position);
                    dicAdapter.notityAdapter(FileAchievementActivity.this.list);
                });
            }
        };
        aq.id(R.id.list_view).adapter(dicAdapter);
        aq.id(R.id.btn_ok).clicked(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any type is allowed, while CATEGORY_OPENABLE limits the picker to content that can
            // be opened as a stream.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 100);
        });
        aq.id(R.id.tv_park_apply).clicked(v -> {
            // The chosen achievements come back through onActivityResult with request code 200.
            IntentManager.getInstance().setIntentTo(mContext, AchievementActivity.class, null, 200);
        });
    }

    @Override
    public void onAction(View mView) {
        super.onAction(mView);
        int i = mView.getId();
        if (i == R.id.content_right_img) {
            List<PaymentBillAttachmentInfo> l = list
                    .stream()
                    .filter(info -> info.isChoose)
                    .collect(Collectors.toList());
            // An empty selection keeps the screen open and sets no result.
            if (l.isEmpty()) {
                showMsg("请选择要上传的附件");
                return;
            }
            // The launching intent is reused as the result, so its original extras go back along
            // with bundle "b".
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            // putInt unboxes id and index, so the caller must supply both extras; a missing one
            // throws NullPointerException.
            Integer id = (Integer) getIntentFrom("id");
            Integer index = (Integer) getIntentFrom("index");
            bundle.putInt("id", id);
            bundle.putInt("index", index);
            bundle.putSerializable("list", (Serializable) l);
            intent.putExtra("b", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored for both request codes.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                try {
                    // Resolving the content URI to a path can fail for some providers; any
                    // exception there or while upload sets up the request is reported as an
                    // unrecognised file.
                    String filepath = GetFilePathFromUri.getFileAbsolutePath(mContext, data.getData());
                    upload(filepath);
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            } else if(requestCode == 200){
                //获取服务成果界面的文件
                List<AchievementInfo> achievements = (List<AchievementInfo>) data.getSerializableExtra("info");
                List<PaymentBillAttachmentInfo> attachments = new ArrayList<>();
                // Each imported achievement is copied field by field and marked chosen, so it is
                // returned on save unless the user unticks it.
                achievements.forEach(a -> {
                    PaymentBillAttachmentInfo info = new PaymentBillAttachmentInfo();
                    info.attachmentName = a.attachmentName;
                    info.attachmentPath = a.attachmentPath;
                    info.attachmentDownloadPath = a.attachmentDownloadPath;
                    info.isChoose = true;
                    attachments.add(info);
                });
                list.addAll(attachments);
                dicAdapter.notityAdapter(list);
            }
        }
    }

    // 上传材料
    public void upload(String filepath) {
        // Sends the file with its name and a type code; on success, the first entry of the
        // returned file list becomes a new attachment row.
        showProgressDialog();
        String httpUrl = "https://api.service.example/pairing/common/file/upload";
        Map<String, Object> params = new HashMap<>();
        File file = new File(filepath);
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 7);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult responseJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (responseJson == null)
                        return;
                    if (ResultCode.SUCCESS.equals(responseJson.getResult()) && responseJson.getSucceed()) {
                        List<MyFileInfo> myFileInfos = (List<MyFileInfo>) responseJson.getData();
                        PaymentBillAttachmentInfo l = new PaymentBillAttachmentInfo();
                        // Only the first returned file is used, and unlike imported items, the new
                        // row's isChoose isn't set here.
                        l.attachmentName = myFileInfos.get(0).fileName;
                        l.attachmentPath = myFileInfos.get(0).fileStoragePath;
                        l.attachmentDownloadPath = myFileInfos.get(0).fileDownloadPath;
                        list.add(l);
                        dicAdapter.notityAdapter(list);
                    } else {
                        showMsg(responseJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, httpUrl, params, ajaxCallback);
    }
}
