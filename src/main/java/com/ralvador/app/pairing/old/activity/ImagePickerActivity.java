/*
 * Lets the user pick an image, a video or any openable file, optionally crops a picked item first,
 * uploads the chosen file and passes the result to the listener held in ImagePickManager.
 * initViews reads the intent extras and asks for camera and storage-read permission. Once both are
 * granted, it opens a picker chosen by fileType, and every picker uses the same request code.
 * onActivityResult sends the pick either into the cropper, whose result returns under the crop
 * request code, or straight to onPicCallBack, which uploads and then finishes. The listener is
 * read only after a successful upload and is cleared in onDestroy.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.FileUtils;
import com.ralvador.app.pairing.old.tools.HttpUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * 上传图片
 */
public class ImagePickerActivity extends BaseActivity {

    private static final String TAG = "ImagePickerActivity";

    private boolean isCrop;

    private boolean isUpload;

    /**
     * Picks the chooser: 1 opens the image gallery, 2 the video gallery, and any other value a
     * generic file chooser. The value stays 1 when the extra is absent.
     */
    private int fileType = 1;//1图片 2视频 其他 文件

    @Override
    public int getResId() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        // A missing isCrop extra means the picked item is uploaded without cropping.
        isCrop = getIntent().getBooleanExtra("isCrop", false);

        isUpload = getIntent().getBooleanExtra("isUpload", true);

        fileType = getIntent().getIntExtra("fileType", 1);

        // Picking starts as soon as the views are set up; nothing else starts the flow.
        requestPermissionForPic();
    }

    private void requestPermissionForPic() {
        RxPermissions rxPermissions = new RxPermissions(this);
        arePermissionsGranted(this, Manifest.permission.CAMERA);
        arePermissionsGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        arePermissionsGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Asking for both permissions together gives a single Boolean that is true only if both
        // are granted. A denial only shows a toast and leaves the activity open.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (!granted) {
                            ToastUtils.show("获取相机权限失败");
                        } else {
                            if (fileType == 2) {
                                getVideoFromAlbm();
                            } else if (fileType == 1) { //图片
                                getPicFromAlbm();
                            } else {//文件
                                getFile();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns false at the first listed permission that is not held, and true when all of them are
     * held; with no arguments it returns true.
     */
    public static boolean arePermissionsGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * All three pickers share this code, so onActivityResult handles image, video and file picks
     * in one branch.
     */
    private static final int REQUEST_CODE_CHOOSE = 1100;

    private void getPicFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    private void getVideoFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    private void getFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result, from either a picker or the cropper, closes the activity
        // without calling the listener.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP: //裁剪图片返回值检测/
                    handlerCropResult(UCrop.getOutput(data));
                    break;
                case REQUEST_CODE_CHOOSE://调用相册返回值检测
                    // An OK result with no data carries no Uri, so the activity simply closes.
                    if (data == null) {
                        finish();
                        return;
                    }
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        if (isCrop) {
                            // The crop output goes to a new file in the app cache named by the
                            // current time in milliseconds, so each crop gets its own file.
                            File imgFile =
                                    new File(getCacheDir(),
                                            System.currentTimeMillis() + ".jpg");
                            Uri destinationUri = Uri.fromFile(imgFile);
                            // The cropper reports back through onActivityResult with
                            // UCrop.REQUEST_CROP, and that branch uploads the cropped file.
                            UCrop.of(uri, destinationUri).start(this);
                        } else {
                            // Without cropping, the content Uri is converted to a filesystem path
                            // before the upload.
                            onPicCallBack(FileUtils.getPathFromUri(this, uri));
                        }
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * 裁剪返回图片处理
     */
    private void handlerCropResult(final Uri resultUri) {
        // The crop output is a file Uri, so its path is the local path of the cropped image.
        onPicCallBack(resultUri.getPath());
    }

    /**
     * Uploads the file at the given local path. On success, the returned file info is tagged with
     * that path and passed to the listener, followed by the raw path. The activity finishes on
     * both success and error, so each launch makes at most one upload.
     */
    private void onPicCallBack(final String resultUri) {
        {
            HttpUtils.uploadImage(this, resultUri, new HttpObserver<MyFileInfo>() {
                @Override
                public void onSuccess(Root<MyFileInfo> o) {
                    MyFileInfo pictureInfoModel = o.getData();
                    if (ImagePickManager.getOnPicResult() != null) {
                        pictureInfoModel.setFileLocalPath(resultUri);
                        ImagePickManager.getOnPicResult().onPicResult(pictureInfoModel);
                        ImagePickManager.getOnPicResult().onPicLocalResult(resultUri);
                    }
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener here stops it from holding the caller after this screen is
        // gone and from receiving a later pick.
        ImagePickManager.setOnPicResult(null);
    }
}
