/*
 * Starts the shared picker screen for images, videos or files and keeps the caller's OnPicResult
 * in one static field, which getOnPicResult reads back; each new request overwrites the earlier
 * callback. orc uploads an image file to Api.image_orc through HttpHelper and shows a progress
 * dialog while it waits. It hands the parsed CardEntity to the CallBack only when the server
 * reports success and, for ID card sides, a normal image status.
 */
package com.ralvador.app.pairing.old.manager;

import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ImagePickerActivity;
import com.ralvador.app.pairing.old.bean.CardEntity;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DialogUtils;
import com.garleria.base.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ImagePickManager {
    /**
     * Static, so it outlives the calling screen and holds only the most recent callback.
     */
    private static OnPicResult on_Pic_Result;

    /**
     * Both methods are empty by default, so callers override only the result they need.
     */
    public static abstract class OnPicResult {

        public void onPicResult(MyFileInfo result) {
        }

        public void onPicLocalResult(String path) {
        }
    }

    /**
     * Defaults to cropping and uploading.
     */
    public static void getPic(Context context, OnPicResult result) {
        getPic(context, true, result);
    }

    /**
     * Defaults to uploading.
     */
    public static void getPic(Context context, boolean isCrop, OnPicResult on_Pic_Result) {
        getPic(context, isCrop, true, on_Pic_Result);
    }

    // 打开图片选择页，结果通过 on_Pic_Result 回调
    public static void getPic(Context context, boolean isCrop, boolean isUpload, OnPicResult on_Pic_Result) {
        Intent it = new Intent(context, ImagePickerActivity.class);
        it.putExtra("isCrop", isCrop);
        it.putExtra("isUpload", isUpload);
        context.startActivity(it);
        // The callback is stored after startActivity returns and replaces any earlier one.
        ImagePickManager.on_Pic_Result = on_Pic_Result;
    }

    public static void getVideo(Context context, OnPicResult on_Pic_Result) {
        Intent it = new Intent(context, ImagePickerActivity.class);
        // Unlike getPic, this and getFile put a fileType extra (2 here, 3 in getFile) and no crop
        // or upload flags.
        it.putExtra("fileType", 2);
        context.startActivity(it);
        ImagePickManager.on_Pic_Result = on_Pic_Result;
    }

    public static void getFile(Context context, OnPicResult on_Pic_Result) {
        Intent it = new Intent(context, ImagePickerActivity.class);
        it.putExtra("fileType", 3);
        context.startActivity(it);
        ImagePickManager.on_Pic_Result = on_Pic_Result;
    }

    //orc图片识别
    public static void orc(Context context, int type, String filePath, CallBack<CardEntity> callBack) {

        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        DialogUtils dialogUtils = new DialogUtils();
        dialogUtils.showProgress(context);
        Map<String, Object> params = new HashMap<>();
        // The request is built from this params map, which carries the File itself under "file"
        // and the type as an integer.
        params.put("file", new File(filePath));
        params.put("type", type);//1代表正面，2代表反面,3银行卡

        // Runs when the request finishes; the progress dialog is dismissed first, so every
        // outcome, including an unparseable result, closes it.
        AjaxCallback<JSONObject> ajax_callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialogUtils.dismissProgress();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(CardEntity.class, StringUtils.toString(json));
                    // A result that cannot be parsed returns silently with no message.
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        CardEntity data = (CardEntity) result.getData();
                        //这里加个判断, 必须提示错误才行.
                        if (type != 3) {
                            // For ID card sides only an imageStatus of "normal" reaches the
                            // callback; for example, type 2 with another status shows the
                            // reverse-side message instead. Any type other than 1 gets that second
                            // message.
                            if ("normal".equals(data.getImageStatus())) {
                                callBack.onCallBack(data);
                            } else {
                                String str = type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面";
                                ToastUtils.show(str);
                            }
                        } else {
                            callBack.onCallBack(data);
                        }
                    } else {
                        ToastUtils.show(result.getInfo());
                    }
                } else {
                    // A null JSON response shows the generic network error string.
                    ToastUtils.show(R.string.msg_http);
                }
            }
        };

        AQuery aq = new AQuery(context);
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, ajax_callback);
    }

    public static OnPicResult getOnPicResult() {
        return on_Pic_Result;
    }

    public static void setOnPicResult(OnPicResult on_Pic_Result) {
        ImagePickManager.on_Pic_Result = on_Pic_Result;
    }
}
