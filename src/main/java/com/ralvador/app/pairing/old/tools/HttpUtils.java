/*
 * Uploads an image file as a multipart request and reshapes the list response into one file result
 * for the caller's observer.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;

import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 网络请求工具
 */
public class HttpUtils {

    /**
     * 上传一张图片（/pairing/common/file/upload，type 4），接口返回的列表只取第一个文件给 observer
     */
    public static void uploadImage(Context context, String path, HttpObserver<MyFileInfo> observer) {
        File file = new File(path);
        // The whole file is sent as the request body; no resizing or compression is done here.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part multipartFile = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        // The upload type is sent as the plain-text form part "4".
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "4");
        RetrofitManager.getInstance().create(HttpService.class)
                .uploadPic(multipartFile, type)
                .flatMap(listRoot -> {
                    Root<MyFileInfo> res = new Root<>();
                    res.setStatusCode(listRoot.getStatusCode());
                    res.setMessage(listRoot.getMessage());
                    res.setSucceed(listRoot.isSucceed());
                    List<MyFileInfo> files = listRoot.getData();
                    // An empty or null list leaves data null; the observer must handle a
                    // successful response with no file.
                    if (files != null && !files.isEmpty()) {
                        res.setData(files.get(0));
                    }
                    return Observable.just(res);
                })
                .compose(ProgressTransformer.applyProgressBar(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
