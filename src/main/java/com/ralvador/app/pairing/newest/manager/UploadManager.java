/*
 * Uploads one file from a Uri to Alibaba Cloud OSS and reports where it was stored.
 * upload(Context, ...) first fetches temporary STS credentials and limits for the given bizType
 * and bizId. It then checks the file's type and size against those limits and runs a multipart
 * upload, showing progress in a dialog. On success getUploadResult sends the object name back to
 * the server and hands {display name, object name, storage id} to the caller's callback. The
 * single shared instance keeps context, callback, bizType and bizId from the latest upload call in
 * fields, and the later steps read them from there.
 */
package com.ralvador.app.pairing.newest.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.UploadEntity;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.Utils;
import com.garleria.base.widget.dialog.CustomProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Random;

public class UploadManager {

    private static final String TAG = "UploadManager";
    /**
     * Reused across uploads while the same Context is passed, and rebuilt when a different Context
     * arrives, so the dialog always belongs to the caller's window.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * Receives a three-element array in the order display name, OSS object name, server storage
     * id, built in getUploadResult.
     */
    private Callback<String[]> onSuccessCallback;
    private Context context;
    /**
     * Stored so getUploadResult, which runs after the asynchronous upload, can send the same
     * bizType and bizId that were used to get the credentials.
     */
    private int bizType;
    private int bizId;

    private static class SingletonHolder {
        private static final UploadManager INSTANCE = new UploadManager();
    }

    public static UploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Overwrites the shared fields before any network call, so a second upload started before the
     * first finishes changes the callback and ids the first one will report with.
     */
    public void upload(Context context, int bizType, int bizId, Uri fileUri, Callback<String[]> onSuccessCallback) {
        this.context = context;
        this.onSuccessCallback = onSuccessCallback;
        this.bizType = bizType;
        this.bizId = bizId;
        if (mProgressDialog == null || mProgressDialog.getContext() != context) {
            mProgressDialog = new CustomProgressDialog.Builder(context)
                    .setTheme(R.style.ProgressDialogStyle).cancelTouchOutside(false)
                    .build();
        }
        mProgressDialog.setMessage("上传中...");
        mProgressDialog.show();
        // There is no observeOn here, so onSuccess runs on an io thread; that thread then blocks
        // inside the private upload until the OSS task finishes.
        RetrofitManager
                .getInstance()
                .create(HttpService.class)
                .getUploadSts(bizType, bizId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new HttpObserver<UploadEntity>() {
                    @Override
                    public void onSuccess(Root<UploadEntity> data) {
                        UploadEntity entity = data.getData();
                        // fileType is the MIME type's usual extension (e.g. "image/jpeg" gives "jpg") and
                        // must appear exactly in the server's list.
                        String fileType = getFileType(context, fileUri);
                        List<String> fileTypeList = entity.getFileTypeList();
                        // The type check runs before the size check, so an unsupported file is
                        // rejected without querying its size.
                        if (!fileTypeList.contains(fileType)) {
                            ToastUtils.show("文件格式不支持");
                            mProgressDialog.dismiss();
                            return;
                        }
                        // The size is compared in megabytes: 5,242,880 bytes gives 5.0, which
                        // passes a limit of 5 but fails a limit of 4.
                        double fileSizeInMB = getFileSizeInMBFromUri(context, fileUri);
                        if (fileSizeInMB > entity.getFileSize()) {
                            ToastUtils.show("文件大小超过限制");
                            mProgressDialog.dismiss();
                            return;
                        }
                        String endpoint = entity.getEndpoint();
                        String accessKeyId = entity.getAccessKeyId();
                        String accessKeySecret = entity.getAccessKeySecret();
                        String securityToken = entity.getSecurityToken();
                        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                        // The client is built from the application context returned by
                        // Utils.getContext(), not from the caller's context.
                        OSSClient ossClient = new OSSClient(Utils.getContext(), endpoint, provider);
                        // Only exceptions thrown while starting or waiting on the upload land
                        // here; upload failures reported by OSS go to onFailure instead.
                        try {
                            upload(ossClient, entity, fileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }
                    }

                    // After the base handling of the error, the dialog is closed so it does not
                    // stay on screen when the credential request fails.
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mProgressDialog.dismiss();
                    }
                });
    }


    /**
     * Object name is "<prefix>/<millis><6 random chars>.<ext>". The extension is the file type that
     * upload() checked against the server's list, from getFileType(Context, Uri).
     */
    private void upload(OSSClient ossClient, UploadEntity entity, Uri fileUri) throws Exception {
        //bucket名
        String bucketName = entity.getBucketName();
        //文件名
        String objectName = entity.getObjectNamePrefix() + "/" + System.currentTimeMillis() + generateRandomString() + "." + getFileType(context, fileUri);
        // 构造上传请求。
        MultipartUploadRequest request = new MultipartUploadRequest<>(bucketName, objectName, fileUri);

        // Percent text replaces the dialog message on each progress report, for example 512 of
        // 2048 bytes shows "25.00%".
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize
                        + "," + Thread.currentThread().getName(), false);
                mProgressDialog.setMessage(calculatePercentage(currentSize, totalSize));
            }
        });
        // 异步上传时可以设置回调。
        OSSAsyncTask<CompleteMultipartUploadResult> task = ossClient.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                OSSLog.logInfo(String.valueOf(result.getServerCallbackReturnBody()));
                // The generated object name is what the server receives as the storage path, and
                // the display name from the resolver goes only to the caller's callback.
                getUploadResult(objectName, getFileNameFromUri(context, fileUri));
                mProgressDialog.dismiss();
            }

            // Both exceptions are passed in, and only the service exception is logged; either way
            // a failure toast is shown and the dialog closed.
            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // 客户端异常时 serviceException 为空
                if (serviceException != null) {
                    OSSLog.logError(serviceException.getRawMessage());
                }
                ToastUtils.show("上传失败");
                mProgressDialog.dismiss();
            }
        });

        OSSLog.logDebug("[waitUntilFinished start] - " + Thread.currentThread().getName());
        // Blocks the calling thread until the upload ends, so the credential observer's thread is
        // held for the whole transfer.
        task.waitUntilFinished();
        OSSLog.logDebug("[waitUntilFinished] - " + Thread.currentThread().getName());
    }

    /**
     * Runs the server request on io and delivers onSuccess on the main thread, so
     * onSuccessCallback is invoked on the UI thread.
     */
    public void getUploadResult(String fileStoragePath, String fileName) {
        RetrofitManager
                .getInstance()
                .create(HttpService.class)
                .getUploadResult(bizType, bizId, fileStoragePath)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onSuccess(Root<String> data) {
                        String fileStorageId = data.getData();
                        // The array order (name, path, id) is the contract with the callback
                        // declared in upload.
                        String[] fileInfo = new String[]{fileName, fileStoragePath, fileStorageId};
                        if (onSuccessCallback != null) {
                            onSuccessCallback.callback(fileInfo);
                        }
                    }
                });
    }

    /**
     * Returns the DISPLAY_NAME column of the first row, or null when the query yields no cursor,
     * no rows or no such column; the cursor is always closed in finally.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String fileName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    fileName = cursor.getString(nameIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    public String calculatePercentage(long currentSize, long totalSize) {
        // Guards against division by zero when the total is unknown or zero.
        if (totalSize <= 0) {
            return "0%";
        }
        double percentage = ((double) currentSize / (double) totalSize) * 100;
        // Two decimals followed by a literal percent sign, e.g. 1 of 3 gives "33.33%".
        return String.format("%.2f%%", percentage);
    }

    public static String generateRandomString() {
        // Draws six times from 62 characters (10 digits plus 26 lowercase plus 26 uppercase
        // letters), so the suffix is random per call and not guaranteed unique.
        String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder randomString = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 6; i++) {
            char randomChar = characters.charAt(random.nextInt(characters.length()));
            randomString.append(randomChar);
        }

        return randomString.toString();
    }

    public static double getFileSizeInMBFromUri(Context context, Uri uri) {
        long sizeInBytes = getFileSizeFromUri(context, uri);
        // Divides by 1,048,576 (1024 × 1024), so 1,572,864 bytes gives 1.5.
        return sizeInBytes / (1024.0 * 1024.0);
    }

    /**
     * content URIs ask the resolver. Other schemes map the URL's extension through MimeTypeMap.
     * Returns the MIME type's usual extension, e.g. "application/pdf" gives "pdf", or null when no
     * MIME type or extension is found.
     */
    public static String getFileType(Context context, Uri uri) {
        String mimeType;
        String scheme = uri.getScheme();
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The extension is lowercased before lookup so an upper-case extension such as "JPG"
            // maps the same way as "jpg".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // The extension comes back from the MIME type rather than from the file name, so a file
        // named "a.jpeg" yields "jpg".
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Tries the resolver's SIZE column first, then the length of the file at the MediaStore DATA
     * path; returns 0 when neither is available, and a 0 passes the size check in upload for any
     * limit of zero or more.
     */
    public static long getFileSizeFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex != -1) {
                    return cursor.getLong(sizeIndex);
                } else {
                    // Opens a second query on the same Uri while this cursor is still open; both
                    // are closed by their own finally blocks.
                    String filePath = getFilePathFromUri(context, uri);
                    if (filePath != null) {
                        File file = new File(filePath);
                        return file.length();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Reads the MediaStore DATA column from the first row; null when there is no row or no such
     * column.
     */
    private static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex != -1) {
                    filePath = cursor.getString(columnIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }
}
