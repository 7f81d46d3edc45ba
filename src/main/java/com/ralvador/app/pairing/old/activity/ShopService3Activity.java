/*
 * Screen for editing a shop's description and a set of at most six images, loaded from the server
 * and sent back to it. init binds six fixed view slots and the photo picker, then getData loads
 * the shop detail into info, which every later action reads and changes; until that load succeeds,
 * commit and the add button return at once. Picked photos are recompressed, uploaded one request
 * per file and added to info.images, and buildServerImages redraws every slot from that list after
 * each add, removal or move. A successful commit opens ShopEditOkActivity and finishes
 * ShopService1Activity, ShopService2QActivity, ShopService2RActivity and this screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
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

public class ShopService3Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew on each add-button tap, so onRequestPermissionsResult forwards to the manager
     * that made the latest camera request.
     */
    private PermissionsManager mPermissionsManager;

    /**
     * Counter for the sortValue given to images as they come from the server; it is never reset,
     * and getData runs once per init.
     */
    private int imagesIndex = 0;

    /**
     * Six preset view slots in layout order; slot i shows info.images element i, so the layout
     * caps the shown images at six.
     */
    private List<ViewUpDownInfo> imgList;

    /**
     * Sent as the "status" field of the detail query.
     */
    private int syncStatus = 0;
    /**
     * Null until the detail request succeeds; the commit and add handlers check it before using
     * it.
     */
    private ShopDetailThreeInfo info;


    @Override
    public void init() {
        setContentView(R.layout.activity_shop_require3);
        setTitleValue("编辑名片");
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);

        imgList = new ArrayList<>();
        // Each slot bundles its container, picture, remove button and move-up and move-down
        // labels.
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView(), aq.id(R.id.up_4).getTextView(), aq.id(R.id.down_4).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView(), aq.id(R.id.up_5).getTextView(), aq.id(R.id.down_5).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView(), aq.id(R.id.up_6).getTextView(), aq.id(R.id.down_6).getTextView()));

        initGallery();


        aq.id(R.id.btn_close).clicked(this);
        aq.id(R.id.btn_ok).clicked(this);

        // The watcher also runs when buildView sets the loaded text, so the counter is right from
        // the start, e.g. a 120-character description shows "120/500".
        aq.id(R.id.tv_qy_summary).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    aq.id(R.id.tv_qy_max).text(s.length() + "/500");
                }
            }
        });
        getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_commit) {
            // Ignores taps before the detail has loaded, because commit reads info.images.
            if (info == null) {
                return;
            }
            // Reads the edited text into info right before sending, so the request carries what is
            // on screen.
            info.shopDesc = aq.id(R.id.tv_qy_summary).getText().toString();
            commit();

        } else if (view.getId() == R.id.btn_prev) {
            finish();
        }
    }

    private void commit() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopDesc", info.shopDesc);
        // The images key is sent only when at least one image is left.
        if (!info.images.isEmpty()) {
            map.put("images", info.images);
        }
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult bc = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (bc == null)
                        return;
                    Integer result = bc.getResult();
                    // Success needs both the SUCCESS result code and the succeed flag; anything
                    // else shows the server's own message.
                    if (ResultCode.SUCCESS.equals(result) && bc.getSucceed()) {

                        IntentManager.getInstance().setIntentTo(mContext, ShopEditOkActivity.class, 1);
                        AppManager.getInstance().finishActivity(ShopService1Activity.class);
                        AppManager.getInstance().finishActivity(ShopService2QActivity.class);
                        AppManager.getInstance().finishActivity(ShopService2RActivity.class);
                        finish();
                    } else {
                        showMsg(bc.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_three, map, cb);

    }


    private void buildServerImages() {
        // Uses ImagesInfo's natural ordering, which the move handlers change through sortValue
        // before calling this method again.
        Collections.sort(info.images);

        aq.id(R.id.tv_img_size).text(info.images.size() + "");
        // The add button hides once six images are present, matching the six slots.
        aq.id(R.id.img_add).visibility(info.images.size() > 5 ? View.GONE : View.VISIBLE);
        // All slots are hidden first, so after a removal the now-unused last slot does not keep
        // showing an old picture.
        imgList.forEach(l -> l.la.setVisibility(View.GONE));
        for (int i = 0; i < info.images.size(); i++) {
            // Resets sortValue to the list position, so values are always 0 to n-1 after a redraw
            // and the move handlers can change them by one.
            info.images.get(i).sortValue = i;
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, info.images.get(i).ossUrl);

            ImageView close = imgList.get(i).close;
            // The tag stores the index at build time; each tap redraws and re-tags every slot, so
            // the index stays matched to the list.
            close.setTag(i);
            close.setOnClickListener(v -> {
                int index = (int) v.getTag();
                info.images.remove(index);
                buildServerImages();
            });
            TextView up = imgList.get(i).up;
            // The first image has no move-up label, so index - 1 in its handler is never below
            // zero.
            up.setVisibility(i < 1 ? View.GONE : View.VISIBLE);

            up.setTag(i);
            // swap sort values with the previous image, then re-sort
            up.setOnClickListener(v -> {
                // Since values are 0 to n-1 here, moving index 2 up turns values 1 and 2 into 2
                // and 1, and the redraw sorts and renumbers them.
                int index = (int) v.getTag();
                ImagesInfo old = info.images.get(index);
                old.sortValue--;

                ImagesInfo young = info.images.get(index - 1);
                young.sortValue++;
                buildServerImages();

            });
            TextView down = imgList.get(i).down;
            // The last image has no move-down label, so index + 1 in its handler always exists.
            down.setVisibility(i == info.images.size() - 1 ? View.GONE : View.VISIBLE);
            down.setTag(i);
            // swap sort values with the next image, then re-sort
            down.setOnClickListener(v -> {
                int index = (int) v.getTag();
                ImagesInfo old = info.images.get(index);
                old.sortValue++;

                ImagesInfo young = info.images.get(index + 1);
                young.sortValue--;
                buildServerImages();
            });

        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Type 3 selects which part of the shop detail the server returns, as parsed into
        // ShopDetailThreeInfo.
        map.put("status", this.syncStatus);
        map.put("type", 3);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {

                    BaseJSonResult bc = ECJSon2BeanUtils.toJSonDataResult(ShopDetailThreeInfo.class, StringUtils.toString(object));
                    if (bc == null)
                        return;
                    Integer result = bc.getResult();
                    if (ResultCode.SUCCESS.equals(result)) {
                        info = (ShopDetailThreeInfo) bc.getData();


                        if (info.images == null || info.images.isEmpty()) {
                            // A missing list becomes an empty one, so the later add, size and
                            // isEmpty calls never meet null.
                            info.images = new ArrayList<>();
                        } else {
                            // peek numbers the images in server order, e.g. three images get 0, 1
                            // and 2, before the first redraw.
                            info.images = info.images.stream().peek((f) -> f.sortValue = imagesIndex++).collect(Collectors.toList());
                        }

                        buildView();
                    } else {
                        showMsg(bc.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, map, cb);

    }

    private void buildView() {
        buildServerImages();
        // Runs after the image redraw; setting this text also fires the length counter's watcher.
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);


    }

    // recompresses the picture in place and returns the same path
    private String save(String path) {
        // If the scaled bitmap is null or writing fails, the exception is swallowed and the
        // original path is still returned, so the upload goes ahead either way.
        try {
            Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
            if (smallBitmap == null) {
                return path;
            }
            try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                // JPEG quality 40 overwrites the same file that the picker returned.
                smallBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.flush();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Built once in initGallery; its maximum selection count is changed before each time the
     * picker opens.
     */
    public GalleryConfig galleryConfig;

    private void initGallery() {


        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Each chosen photo is compressed and then uploaded in its own request, so several
                // photos give several separate server calls.
                photoList.forEach((path) -> {
                    String savePath = save(path);

                    uploadImg(savePath);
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

        // Multi-select starts at six, the most the slots can hold, with camera capture and no
        // cropping.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 6).isShowCamera(true).filePath("/iyxcCache/image/")
                .build();

        aq.id(R.id.img_add).clicked(v -> {

            if (info == null) {
                return;
            }
            if (info.images != null) {
                // Limits picking to the free slots, e.g. with four images held only two more can
                // be chosen.
                galleryConfig.getBuilder().maxSize(6 - info.images.size()).build();
            }
            // The picker opens only after the camera permission check has finished.
            initPermissions();
        });


    }

    private void initPermissions() {


        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                // Both granted and ignored outcomes open the picker; only a refusal shows the
                // settings dialog.
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopService3Activity.this.mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(ShopService3Activity.this.getApplicationContext());
                    }
                });
                AlertDialog am = builder.create();
                am.show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };
        // Request code 100 links this request to the check in onRequestPermissionsResult.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});


    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's camera request is handed back to the manager; other codes go only to
        // the base class.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }


    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        // Type 4 is sent with the file as the upload category field.
        map.put("type", 4);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {

                    BaseJSonResult bc = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));

                    if (bc == null)
                        return;
                    Integer result = bc.getResult();
                    if (ResultCode.SUCCESS.equals(result) && bc.getSucceed()) {
                        // The response is a list of file records, and only the first one is used
                        // for the new image.
                        List<MyFileInfo> myFileInfo = (List<MyFileInfo>) bc.getData();
                        ImagesInfo imagesInfo = new ImagesInfo();
                        imagesInfo.ossUrl = myFileInfo.get(0).fileDownloadPath;
                        imagesInfo.url = myFileInfo.get(0).fileStoragePath;
                        // Set to the current size minus one before adding, e.g. 2 when three
                        // images are held; the redraw then sorts and replaces it with the image's
                        // slot index.
                        imagesInfo.sortValue = info.images.size() - 1;
                        info.images.add(imagesInfo);

                        buildServerImages();
                    } else {
                        showMsg(bc.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Uses the file request variant, so the File value in the map is sent as an upload and not
        // as a plain field.
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, cb);

    }
}
