/*
 * Manages a list of uploaded images shown in three fixed slots. The user can remove or reorder
 * them, add new ones by picking, compressing and uploading a photo, and return the list on
 * confirm. images holds the current list, and buildServerImages redraws every slot from it after
 * each change. Adding runs initPermissions, then the gallery picker, then save and uploadImg,
 * whose response appends an ImagesInfo and redraws. OK puts the list into the launching intent as
 * "images" and finishes with RESULT_OK.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片压缩选择
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current images in display order; after every redraw each entry's sortValue equals its
     * position.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * The three slot view groups in order; slot i shows images.get(i).
     */
    private List<ViewUpDownInfo> imgList;
    /**
     * Counter used only in init to number incoming images 0, 1, 2 and so on.
     */
    private int imageIndex = 0;
    private GalleryConfig galleryConfig;
    /**
     * Kept in a field because onRequestPermissionsResult forwards the result to it.
     */
    private PermissionsManager mPermissionsManager;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_image);
        setTitleValue("设置");
        images = (List<ImagesInfo>) getIntentFrom("info");
        if (images == null) {
            images = new ArrayList<>();
        }
        // Numbers the incoming images in their received order before the first sort.
        images.forEach(i -> i.sortValue = imageIndex++);
        imgList = new ArrayList<>();
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        // The gallery config must exist before the add button can open the picker.
        initGallery();
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.img_add).clicked(this);
        buildServerImages();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            initPermissions();
        } else if (v.getId() == R.id.btn_ok) {
            Intent intent = this.getIntent();
            // The list goes back in the intent that started this activity, so the caller receives
            // it under "images" with the result.
            intent.putExtra("images", (Serializable) images);
            //设置返回数据
            this.setResult(RESULT_OK, intent);
            //关闭Activity
            this.finish();
        }
    }

    /***
     * 加载界面
     */
    private void buildServerImages() {
        // Sorts by ImagesInfo's own ordering; the close, up and down handlers change the list or
        // sortValue and then call this method again.
        Collections.sort(images);
        aq.id(R.id.tv_img_size).text(images.size() + "");
        // The add button hides once there are three or more images, matching the three slots.
        if (images.size() > 2) {
            aq.id(R.id.img_add).visibility(View.GONE);
        } else {
            aq.id(R.id.img_add).visibility(View.VISIBLE);
        }
        // All slots are hidden first, so a slot freed by a removal stays hidden.
        imgList.forEach(i -> i.la.setVisibility(View.GONE));
        for (int i = 0; i < images.size(); i++) {
            // Renumbers to 0..n-1 after sorting, so each swap below works on adjacent values.
            images.get(i).sortValue = i;
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);

            ImageView imgClose = imgList.get(i).close;
            // The slot's current index is kept in the tag and read at click time; every redraw
            // rewrites both the tag and the listener.
            imgClose.setTag(i);
            imgClose.setOnClickListener(v -> {
                int p = (int) v.getTag();
                images.remove(p);
                buildServerImages();
            });
            TextView up = imgList.get(i).up;
            // The first image has no up button and the last has no down button, which keeps p - 1
            // and p + 1 within range.
            if (i < 1) {
                up.setVisibility(View.GONE);
            } else {
                up.setVisibility(View.VISIBLE);
            }
            up.setTag(i);
            up.setOnClickListener(v -> {
                int p = (int) v.getTag();
                // Swaps with the previous image: with positions 0, 1, 2, pressing up on 2 gives it
                // sortValue 1 and the image at 1 gets 2, before the redraw sorts again.
                images.get(p).sortValue--;
                images.get(p - 1).sortValue++;
                buildServerImages();
            });
            TextView down = imgList.get(i).down;
            if (i == images.size() - 1) {
                down.setVisibility(View.GONE);
            } else {
                down.setVisibility(View.VISIBLE);
            }
            down.setTag(i);
            down.setOnClickListener(v -> {
                int p = (int) v.getTag();
                // Mirror of the up button: this image gains one and the next one loses one.
                images.get(p).sortValue++;
                images.get(p + 1).sortValue--;
                buildServerImages();
            });
        }
    }

    /***
     * 压缩保存图片
     * @param path
     */
    private String save(String path) {
        // Compresses the picture as JPEG at quality 40 into a new file in the cache directory.
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            // 要保存的文件路径
            File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            // 文件输出流
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // If compress returns false, execution leaves the try and the original path is
                // returned; try-with-resources closes the stream either way.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos)) {
                    return file.getPath();
                }
            }

        } catch (Exception e) {
        }
        // If compression fails, the untouched original path is returned.
        return path;
    }

    /***
     * 初始化相片选择框
     */
    private void initGallery() {
        // Only onSuccess does anything; the other callbacks are left empty.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first picked path is used; the compressed file's path, or the original
                // path on failure, is uploaded.
                String url = save(photoList.get(0));
                uploadImg(url);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        };

        // The picker does no cropping and shows a camera button; filePath sets where picked images
        // are stored.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)                            // 不裁剪
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();
    }

    /***
     * 申请权限
     */
    private void initPermissions() {
        // Opens the picker when the camera permission is authorized or the manager reports ignore;
        // otherwise a dialog offers to open the app's settings.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseImageActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        // Request code 100 must match the check in onRequestPermissionsResult.
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    // 接收permission授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the camera request's result to the manager that initPermissions created before
        // making the request.
        if (requestCode == 100) {
            // recheck camera permission
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the file at url with type 6 through HttpHelper.httpFileRequest; on success, the first
     * returned file becomes a new image.
     */
    public void uploadImg(String url) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(url));
        map.put("type", 6);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branch, so every outcome hides the progress dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        // A response that cannot be parsed is dropped without a message.
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> data = (List<MyFileInfo>) result.getData();
                        ImagesInfo info = new ImagesInfo();
                        // ossUrl is what buildServerImages loads into the slot; url keeps the
                        // storage path.
                        info.ossUrl = data.get(0).fileDownloadPath;
                        info.url = data.get(0).fileStoragePath;
                        // Set to the current last index, e.g. 1 with two images; buildServerImages
                        // renumbers all sortValues after sorting.
                        info.sortValue = images.size() - 1;
                        images.add(info);
                        buildServerImages();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://pairing-api.service.example/pairing/common/file/upload", map, callback);
    }
}
