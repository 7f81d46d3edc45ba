/*
 * A screenless activity that reads the shared GalleryConfig, launches the system content picker,
 * and reports to the config's callback before finishing. onActivityResult can run twice: once for
 * the picker, whose images collect copies into app storage, and once for UCrop, when cropping is
 * on and exactly one image came back. done is the exit for normal results and always calls
 * onFinish then finish. Exceptions go to onError instead. Files go under the app's external files
 * directory, or its internal one when that is unavailable.
 */
package com.ralvador.app.pairing.old.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图页（无界面）：打开系统相册（按配置可多选、可拍照），把选中的图片复制到配置的
 * 目录里，需要时先裁剪，再把本地路径交给 IHandlerCallBack。Each image gets its own file named
 * by time, so a later pick never overwrites an earlier one.
 */
public class GalleryPickActivity extends Activity {
    private static final int REQUEST_PICK = 1101;
    private GalleryConfig config;
    private IHandlerCallBack callBack;
    private File cropOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config must be set on GalleryPick before this activity starts. Without the config or
        // its callback, the activity closes and reports nothing.
        config = GalleryPick.getInstance().getGalleryConfig();
        if (config == null || config.getIHandlerCallBack() == null) {
            finish();
            return;
        }
        callBack = config.getIHandlerCallBack();
        // The picker opens only on a fresh start, so a recreated activity does not launch a second
        // one.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Multiple selection is requested only when getMaxSize exceeds 1, which never happens
            // while multiSelect is off.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getMaxSize() > 1);
            Intent intent = pick;
            if (config.isShowCamera()) {
                // With the camera enabled, the picker is wrapped in a chooser that adds image
                // capture as an extra entry.
                intent = Intent.createChooser(pick, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            }
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, from the picker or from the crop screen, is reported as
        // onCancel.
        if (resultCode != RESULT_OK) {
            done(null);
            return;
        }
        try {
            // This is the second round. The cropped file's path is returned instead of the picked
            // copy's path.
            if (requestCode == UCrop.REQUEST_CROP) {
                List<String> paths = new ArrayList<>();
                paths.add(UCrop.getOutput(data).getPath());
                done(paths);
                return;
            }
            List<String> paths = collect(data);
            // Cropping applies to a single image only; a multi-image result skips it and returns
            // uncropped copies.
            if (config.isCrop() && paths.size() == 1) {
                startCrop(paths.get(0));
                return;
            }
            done(paths);
        } catch (Exception e) {
            callBack.onError();
            callBack.onFinish();
            finish();
        }
    }

    /** 取出选中的图片（至多 maxSize 张）或相机拍的照片，各存成一个文件 */
    private List<String> collect(Intent data) throws Exception {
        List<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            // ClipData is checked first because multiple selection returns it. Items beyond
            // maxSize are dropped: with maxSize 3 and five chosen, the first three are kept.
            for (int i = 0; i < clip.getItemCount() && paths.size() < config.getMaxSize(); i++) {
                paths.add(copy(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(copy(data.getData()));
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = newFile();
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private String copy(Uri uri) throws Exception {
        File file = newFile();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newFile() {
        // getExternalFilesDir can return null when shared storage is unavailable; internal files
        // are the fallback.
        File root = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        File dir = new File(root, config.getFilePath());
        dir.mkdirs();
        // Names come from System.nanoTime with a .jpg suffix, whatever the source format.
        return new File(dir, System.nanoTime() + ".jpg");
    }

    private void startCrop(String path) {
        // The crop writes to a new file of its own, leaving the copied original in place.
        cropOutput = newFile();
        UCrop crop = UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(cropOutput));
        // The ratio and the max size each apply only when both of their values are positive. The
        // zeros set by crop(boolean) leave them unset.
        if (config.getAspectRatioX() > 0 && config.getAspectRatioY() > 0) {
            crop = crop.withAspectRatio(config.getAspectRatioX(), config.getAspectRatioY());
        }
        if (config.getMaxWidth() > 0 && config.getMaxHeight() > 0) {
            crop = crop.withMaxResultSize(config.getMaxWidth(), config.getMaxHeight());
        }
        crop.start(this);
    }

    /**
     * A null list and an empty list both count as a cancel.
     */
    private void done(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            callBack.onCancel();
        } else {
            callBack.onSuccess(paths);
        }
        callBack.onFinish();
        finish();
    }
}
