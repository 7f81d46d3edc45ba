/*
 * Lets the user keep an ordered set of up to three images. Images passed in under "info" appear in
 * three fixed cards, each with remove, move-up and move-down controls. New images are picked from
 * the gallery or camera, compressed in place, uploaded and appended. buildServerImages is the
 * single redraw step: every edit changes the images list or its sortValue fields and then calls
 * it, and it sorts, renumbers sortValue to list position and rebinds all cards and their
 * listeners. Adding goes img_add click, camera permission check, gallery open, gallery callback,
 * save, uploadImg, then the upload callback, and the OK button returns the current list as the
 * "images" extra with RESULT_OK.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.Activity;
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
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.bean.po.IdentityImagesPo;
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

public class NewChooseImageActivity extends BaseActivity implements View.OnClickListener {
    private PermissionsManager mPermissionsManager;
    private GalleryConfig galleryConfig;
    /**
     * Working list of chosen images; each redraw resets its order and each sortValue, so between
     * edits sortValue equals list position.
     */
    private List<IdentityImagesPo> images = new ArrayList<>();
    /**
     * The three card view groups in screen order; card i always shows images.get(i).
     */
    private List<ViewUpDownInfo> imgList;
    /**
     * Counter used only in init, to number the incoming images 0, 1, 2 in the order received
     * before the first sort.
     */
    private int imageIndex = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_image);
        setTitleValue("设置");
        //拿到传递过来的 image 列表，并按顺序设置 sortValue。
        this.images = getIntentFrom("info");
        // A missing "info" extra starts an empty list, so the screen still opens with no cards and
        // the add button visible.
        if (null == this.images) {
            this.images = new ArrayList<>();
        }
        this.images.forEach(po -> po.sortValue = imageIndex++);
        this.imgList = new ArrayList<>();

        // Cards are added in the order of their layout ids 1 to 3, which buildServerImages relies
        // on to map a list index to a card.
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add1).getView(), this.aq.id(R.id.img_add1).getImageView(), this.aq.id(R.id.img_close1).getImageView(), this.aq.id(R.id.up_1).getTextView(), this.aq.id(R.id.down_1).getTextView()));
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add2).getView(), this.aq.id(R.id.img_add2).getImageView(), this.aq.id(R.id.img_close2).getImageView(), this.aq.id(R.id.up_2).getTextView(), this.aq.id(R.id.down_2).getTextView()));
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add3).getView(), this.aq.id(R.id.img_add3).getImageView(), this.aq.id(R.id.img_close3).getImageView(), this.aq.id(R.id.up_3).getTextView(), this.aq.id(R.id.down_3).getTextView()));
        // initGallery must run before any tap on img_add, because setCamera hands the stored
        // galleryConfig to the picker.
        this.initGallery();

        this.aq.id(R.id.btn_ok).clicked(this);

        this.aq.id(R.id.img_add).clicked(this);
        this.buildServerImages();
    }

    /**
     * 统一点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            // Permission is checked on every add tap; the gallery opens from the manager's
            // callbacks, not from here.
            this.initPermissions();
        } else if (v.getId() == R.id.btn_ok) {
            Intent i = this.getIntent();
            // Every edit ends in buildServerImages, so the list sent back is already sorted and
            // its sortValue fields match positions 0, 1, 2.
            i.putExtra("images", (Serializable) this.images);
            this.setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * 绑定服务器图片
     * 放置sortValue逻辑。在这里做了。
     */
    private void buildServerImages() {
        // IdentityImagesPo 实现了 Comparable 接口，所以才可以排序。
        Collections.sort(this.images);
        // 显示图片数量。
        this.aq.id(R.id.tv_img_size).text("" + this.images.size());
        // 图片数量大于 2 时隐藏加号按钮。
        // 先隐藏全部卡片。
        this.aq.id(R.id.img_add).visibility(this.images.size() > 2 ? View.GONE : View.VISIBLE);
        // Hiding every card first clears cards left over after a removal; going from three images
        // to two leaves the third card hidden.
        this.imgList.forEach(item -> {
            item.la.setVisibility(View.GONE);
        });
        for (int i = 0; i < this.images.size(); i++) {
            IdentityImagesPo identityImagesPo = this.images.get(i);
            // Renumbering to position keeps the up/down swap valid, because neighbours always
            // differ by exactly 1 before a move.
            identityImagesPo.sortValue = i;
            this.imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(this.imgList.get(i).img, this.images.get(i).imageUrl);

            ImageView close = this.imgList.get(i).close;
            // The card index is kept in the tag, and the listener is replaced on each redraw, so a
            // tap always acts on the position from the latest redraw.
            close.setTag(i);
            close.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // index is an int, so List.remove(int) removes by position rather than by object.
                this.images.remove(index);
                this.buildServerImages();
            });

            TextView up = this.imgList.get(i).up;
            // The first card hides up and the last shown card hides down, which keeps index - 1
            // and index + 1 inside the list.
            up.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            up.setTag(i);
            up.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // With sortValues 0 and 1 at positions 0 and 1, pressing up on position 1 gives it
                // 0 and its neighbour 1; the sort in the redraw then swaps them.
                this.images.get(index).sortValue--;
                this.images.get(index - 1).sortValue++;
                this.buildServerImages();
            });

            TextView down = this.imgList.get(i).down;
            down.setVisibility(i == this.images.size() - 1 ? View.GONE : View.VISIBLE);
            down.setTag(i);
            down.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // Mirror of up: pressing down on position 0 of sortValues 0 and 1 gives 1 and 0,
                // and the redraw swaps the two images.
                this.images.get(index).sortValue++;
                this.images.get(index + 1).sortValue--;
                this.buildServerImages();
            });
        }
    }

    /**
     * 压缩图片并覆盖保存到原路径。
     *
     * @param filePath 图片路径
     * @return 图片路径，压缩失败时也原样返回
     */
    private String save(String filePath) {
        try {
            Bitmap bt = PictureUtil.getSmallBitmap(filePath);// 压缩图片
            // If the bitmap can't be decoded, the file is left untouched and its path is still
            // used.
            if (bt == null) {
                return filePath;
            }
            // Writing to the same path replaces the picked file on disk with the compressed JPEG;
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
                bt.compress(Bitmap.CompressFormat.JPEG, 40, out); //压缩保存到本地 参数二：压缩质量40 共100
            }
            return filePath;
        } catch (Exception e) {
            // Any failure still returns the original path, so the caller uploads whatever is at
            // that path and can't tell whether compression happened.
            return filePath;
        }
    }

    /**
     * 初始化相册配置
     */
    private void initGallery() {
        // 相册回调
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onSuccess(final List<String> photoList) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // 压缩后上传
                String filePath = NewChooseImageActivity.this.save(photoList.get(0));
                uploadImg(filePath);
            }

            // Cancel, error and the lifecycle events need no action; the screen stays as it is.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {

            }
        };
        // 创建相册配置
        this.galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader()).iHandlerCallBack(iHandlerCallBack).crop(false)
                .isShowCamera(true).filePath("/iyxcCache/image/")
                .build();
    }

    /**
     * 检查相机权限，通过后打开相册。
     */
    private void initPermissions() {
        this.mPermissionsManager = new PermissionsManager(NewChooseImageActivity.this) {
            @Override
            public void authorized(int requestCode) {
                // Both authorized and ignore lead to setCamera, so only a denied permission keeps
                // the gallery closed.
                NewChooseImageActivity.this.setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                // On denial the user gets a dialog whose button opens the app settings page; the
                // gallery does not open.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewChooseImageActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PermissionsManager.startAppSettings(NewChooseImageActivity.this.getApplicationContext());
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void ignore() {
                NewChooseImageActivity.this.setCamera();
            }
        };
        //100 为相机权限的请求码，在 onRequestPermissionsResult 中核对。
        this.mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    /**
     * 打开相册，可拍照或选择图片。
     */
    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(this.galleryConfig).open(NewChooseImageActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // recheckPermissions then calls back into the manager built in initPermissions;
            // mPermissionsManager is only set there, so this path assumes img_add was tapped
            // first.
            this.mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    public void uploadImg(String url) {
        // The callback dismisses the progress dialog before anything else, whatever the outcome.
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // The file is sent under "file", with the fixed type value 6 beside it.
        params.put("file", new File(url));
        params.put("type", 6);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jresult, AjaxStatus status) {
                dismissProgressDialog();
                if (null != jresult) {
                    //Need to check result in JSON.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(jresult));
                    // A response that can't be parsed leaves the screen unchanged and shows no
                    // message.
                    if (null == result) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The reply is read as a list of file records and only the first is used:
                        // its download path is shown in the card and its storage path is kept as
                        // imagePath.
                        List<MyFileInfo> mf = (List<MyFileInfo>) result.getData();
                        IdentityImagesPo identityImagesPo = new IdentityImagesPo();
                        identityImagesPo.imageUrl = mf.get(0).fileDownloadPath;
                        identityImagesPo.imagePath = mf.get(0).fileStoragePath;
                        // The new entry is appended and buildServerImages then re-sorts and
                        // renumbers, so its final position is settled there.
                        identityImagesPo.sortValue = images.size() - 1;
                        images.add(identityImagesPo);
                        buildServerImages();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body shows the generic network message and adds nothing.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(this.aq, "https://pairing-api.example/pairing/common/file/upload", params, cb);
    }
}
