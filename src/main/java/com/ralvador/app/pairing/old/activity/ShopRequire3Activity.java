/*
 * Loads the shop's description and an ordered list of images from the server, lets the user edit
 * them, and submits them back. getData fills the shared info object, and buildView then calls
 * buildServerImages, which draws the six fixed image slots from info.images. The close, up and
 * down buttons on each slot, and each finished upload, change info.images and call
 * buildServerImages again to redraw. Adding images goes through the add button, a camera
 * permission check and the gallery picker, whose callback compresses and uploads each file. Commit
 * sends info.shopDesc and info.images and, on success, closes the earlier step screens.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailThreeInfo;
import com.ralvador.app.pairing.old.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopRequire3Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until getData succeeds; commit and the add button return early while it is null. After
     * a load, info.images is never null.
     */
    private ShopDetailThreeInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_require3);
        setTitleValue("编辑名片");

        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);

        //图片index
        imgList = new ArrayList<>();
        // Each slot bundles its container, image, close button and up/down arrows; after each
        // redraw, slot i shows info.images.get(i).
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView(), aq.id(R.id.up_4).getTextView(), aq.id(R.id.down_4).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView(), aq.id(R.id.up_5).getTextView(), aq.id(R.id.down_5).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView(), aq.id(R.id.up_6).getTextView(), aq.id(R.id.down_6).getTextView()));

        // Sets up the picker and the add button's handler, which does nothing until info is
        // loaded.
        initGallery();

        aq.id(R.id.btn_close).clicked(this);
        aq.id(R.id.btn_ok).clicked(this);

        aq.id(R.id.tv_qy_summary).getEditText()
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            // Shows the typed length out of 500, e.g. 120 characters reads
                            // 120/500.
                            aq.id(R.id.tv_qy_max).text((s.length() + "/500"));
                        }
                    }
                });

        // Loading runs last, so the slots and listeners already exist when the response fills
        // them.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            if (info == null) {
                return;
            }
            // Copies the edited text into info just before sending, so anything typed since
            // loading is submitted.
            info.shopDesc = aq.id(R.id.tv_qy_summary).getText().toString();
            commit();
        } else if (v.getId() == R.id.btn_prev) {
            finish();
        }
    }


    private void commit() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();

        param.put("shopDesc", info.shopDesc);
        // The images key is left out when the list is empty, so the request then carries only
        // shopDesc.
        if (!info.images.isEmpty()) {
            param.put("images", this.info.images);
        }


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    // An unparsable response ends here with no message; the progress dialog has
                    // already been dismissed.
                    if (result == null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        //提交成功跳转提交成功页面
                        IntentManager.getInstance().setIntentTo(mContext, ShopEditOkActivity.class, 2);
                        //清除以前的界面
                        AppManager.getInstance().finishActivity(ShopRequire1Activity.class);
                        AppManager.getInstance().finishActivity(ShopRequire2QActivity.class);
                        AppManager.getInstance().finishActivity(ShopRequire2RActivity.class);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_three, param, cb);
    }

    /**
     * Counter that getData uses to number loaded images 0, 1, 2 and so on in server order; nothing
     * in this class resets it.
     */
    private int imagesIndex = 0;

    private void buildServerImages() {

        // Sorts with ImagesInfo's natural ordering on every redraw, after any handler or upload
        // has changed sortValue.
        Collections.sort(info.images);

        aq.id(R.id.tv_img_size).text(info.images.size() + "");

        // Hides the add button once there are six images, matching the six slots; with 5 images it
        // stays visible.
        aq.id(R.id.img_add).visibility(info.images.size() > 5 ? View.GONE : View.VISIBLE);

        // All slots are hidden first, so slots past the new count stay hidden, e.g. the fourth
        // slot after one of four images is removed.
        imgList.forEach(v -> v.la.setVisibility(View.GONE));
        for (int i = 0; i < this.info.images.size(); i++) {
            // Renumbers sortValue by position after sorting, so the values stay 0 to n-1 whatever
            // the handlers or upload set.
            this.info.images.get(i).sortValue = i;
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, this.info.images.get(i).ossUrl);
            ImageView close = imgList.get(i).close;
            // Tags carry the slot index and are set again on each redraw, so after a removal
            // shifts items the tags still match list positions.
            close.setTag(i);
            close.setOnClickListener(v -> {
                int index = (int) v.getTag();
                // Removes by position in info.images, then redraws so the remaining images move up
                // one slot.
                this.info.images.remove(index);
                buildServerImages();
            });

            TextView up = imgList.get(i).up;
            // Up is hidden on the first slot, so a click can never make the handler's index - 1
            // become -1.
            up.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            up.setTag(i);
            up.setOnClickListener(v -> {

                int index = (int) v.getTag();

                ImagesInfo item = this.info.images.get(index);
                Integer oldSortValue = item.sortValue;

                ImagesInfo nextItem = this.info.images.get(index - 1);
                Integer nextSortValue = nextItem.sortValue;

                // Trades positions through sortValue: at index 2 the item gets 1 and the one above
                // gets 2, then the redraw re-sorts and renumbers.
                item.sortValue = item.sortValue - 1;
                nextItem.sortValue = nextItem.sortValue + 1;

                buildServerImages();

            });

            TextView down = imgList.get(i).down;
            // Down is hidden on the last slot, so a click can never make index + 1 run past the
            // end of the list.
            down.setVisibility(i == this.info.images.size() - 1 ? View.GONE : View.VISIBLE);
            down.setTag(i);
            down.setOnClickListener(v -> {

                int index = (int) v.getTag();

                ImagesInfo item = this.info.images.get(index);
                Integer oldSortValue = item.sortValue;

                ImagesInfo nextItem = this.info.images.get(index + 1);
                Integer nextSortValue = nextItem.sortValue;

                // At index 0 the item gets 1 and the one below gets 0; the redraw then re-sorts
                // and renumbers.
                item.sortValue = item.sortValue + 1;
                nextItem.sortValue = nextItem.sortValue - 1;

                buildServerImages();

            });
        }
    }

    /**
     * Sent as the status parameter of the detail request; this class never changes it from 0.
     */
    private int syncStatus = 0;

    private void getData() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("status", this.syncStatus);
        param.put("type", 3);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ShopDetailThreeInfo> result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailThreeInfo.class,
                            StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();

                        // A missing or empty list becomes an empty ArrayList, so later code can
                        // call size, add and sort on info.images without a null check.
                        if (info.images != null && !info.images.isEmpty()) {
                            // peek gives each loaded image a sortValue from imagesIndex in server
                            // order, before the first sort.
                            info.images = info.images.stream().peek(t -> t.sortValue = imagesIndex++).collect(Collectors.toList());
                        } else {
                            info.images = new ArrayList<>();
                        }
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, param, cb);
    }

    private void buildView() {
        buildServerImages();
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);
    }

    public GalleryConfig galleryConfig;

    private PermissionsManager mPermissionsManager;

    /**
     * Overwrites the picked file with a downscaled JPEG at quality 40. A file that cannot be
     * decoded is left as it is. Any failure is swallowed and the same path is returned, so the
     * upload still goes ahead.
     */
    private String save(String path) {
        try {
            Bitmap bp = PictureUtil.getSmallBitmap(path);
            if (bp == null) {
                return path;
            }
            // try-with-resources closes the stream even if compress throws; the outer catch then
            // returns the unchanged path.
            try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                // 以JPEG格式、质量40压缩后写回原文件
                bp.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            }

        } catch (Exception ignored) {
        }
        return path;
    }

    private void initGallery() {
        // 选择图片数据返回
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Each picked path is compressed in place and then uploaded in its own request;
                // each successful reply appends one image.
                photoList.forEach(photoPath -> {
                    String path = ShopRequire3Activity.this.save(photoPath);
                    ShopRequire3Activity.this.uploadImg(path);
                });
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

        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)             // 不开启裁剪
                .multiSelect(true, 6)   // 多选，最多6张
                .isShowCamera(true)     // 显示相机按钮
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();

        aq.id(R.id.img_add).clicked(view -> {
            if (this.info == null) {
                return;
            }
            if (this.info.images != null) {
                // Passes 6 minus the current image count to the config's builder as the max size,
                // e.g. 2 when 4 images are present.
                galleryConfig.getBuilder().maxSize(6 - this.info.images.size()).build();
            }
            // The permission check comes last; the gallery is opened only from its callbacks.
            initPermissions();
        });
    }

    private void initPermissions() {
        // A new manager is made on each tap and kept in the field so onRequestPermissionsResult
        // can reach it.
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                // When the permission is denied, only this dialog with a shortcut to the app
                // settings appears; the gallery is not opened.
                AlertDialog.Builder builer = new AlertDialog.Builder(ShopRequire3Activity.this.mContext);
                builer.setTitle("提示");
                builer.setMessage("缺少相机权限");
                builer.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(ShopRequire3Activity.this.getApplicationContext());

                    }
                });
                AlertDialog dialog = builer.create();
                dialog.show();

            }

            @Override
            public void ignore() {
                // Opens the gallery just as authorized does.
                setCamera();
            }
        };
        mPermissionsManager.checkPermissions(100,
                new String[]{Manifest.permission.CAMERA});
    }

    private void setCamera() {
        GalleryPick.getInstance()
                .setGalleryConfig(galleryConfig)
                .open(ShopRequire3Activity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the request code passed to checkPermissions, so other permission results are
        // not sent to the manager.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("file", new File(path));
        param.put("type", 4);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult<Collection<MyFileInfo>> result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult
                            (new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Casts the parsed collection to List and uses only its first entry: the
                        // download path becomes ossUrl for display, and the storage path becomes
                        // url.
                        List<MyFileInfo> rst = (List<MyFileInfo>) result.getData();
                        ImagesInfo item = new ImagesInfo();
                        item.ossUrl = rst.get(0).fileDownloadPath;
                        item.url = rst.get(0).fileStoragePath;
                        item.sortValue = ShopRequire3Activity.this.info.images.size() - 1;
                        ShopRequire3Activity.this.info.images.add(item);
                        // The redraw sorts the list and renumbers every sortValue by position,
                        // including the new item's.
                        buildServerImages();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, param, cb);
    }

    /**
     * Six slot views built in init; index i matches info.images index i after each redraw.
     */
    private List<ViewUpDownInfo> imgList;
}
