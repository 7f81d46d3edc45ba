/*
 * Runs a feedback form in which the user picks one of three feedback types, types a description,
 * attaches up to six images and submits it all to the server. Images come from the gallery picker
 * behind a camera permission check; each picked file is downscaled by save and then uploaded on
 * its own by uploadImg, and each successful upload appends its server paths to images.
 * buildServerImages redraws the six preview slots from images after every upload or removal, and
 * pendingUploads together with images limits how many more files the picker may return. A
 * successful submit opens the result screen and resets images, type and text.
 */
package com.ralvador.app.pairing.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.FeedbackResultActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ViewInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//意见反馈
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private AQuery aq;
    private RoundTextView btn1, btn2, btn3;
    /**
     * These are resource ids, not color values; each use resolves them through ResUtils against
     * mContext.
     */
    private final int colorMain = R.color.color_main;
    private final int colorWhite = R.color.white;
    private final int colorTitleBg = R.color.title_bg_c;
    private final int colorTextGray = R.color.text_gray9;
    /**
     * The six preview slots in layout order; buildServerImages shows images.get(i) in slot i, so
     * it relies on images holding at most six entries.
     */
    private List<ViewInfo> imgList;
    public GalleryConfig galleryConfig;

    /**
     * Server paths of uploaded images in upload order. This same list is sent as feedbackImg, and
     * a successful submit replaces it with a new empty list.
     */
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Type value sent with the feedback, set to 1, 2 or 3 by the three buttons; it starts at 1,
     * the value the reset after a successful submit restores.
     */
    private int feedbackType = 1;
    /**
     * Uploads started by uploadImg whose responses have not arrived yet.
     */
    private int pendingUploads = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.frag_feedback, null);
        aq = new AQuery(itemView);
        btn1 = (RoundTextView) itemView.findViewById(R.id.btn_1);
        btn2 = (RoundTextView) itemView.findViewById(R.id.btn_2);
        btn3 = (RoundTextView) itemView.findViewById(R.id.btn_3);
        aq.id(R.id.btn_1).clicked(this);
        aq.id(R.id.btn_2).clicked(this);
        aq.id(R.id.btn_3).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        imgList = new ArrayList<>();
        // Each slot pairs a container, a preview image and a close button; buildServerImages shows
        // or hides only the container.
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView()));
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over 200, e.g. 37 typed characters show
                // 37/200; clearing the text after a submit sets it back to 0/200.
                if (s != null) {
                    aq.id(R.id.tv_qy_max).text(s.length() + "/200");
                }
            }
        });
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the gallery config and the add-button listener are created
        // again each time the fragment comes back.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Submitting needs a non-empty description; images are optional, and whatever has finished
        // uploading so far is sent.
        if (v.getId() == R.id.btn_release) {
            String content = aq.id(R.id.tv_qy_range).getText().toString();
            if (StringUtils.isEmpty(content)) {
                showMsg("请输入问题描述");
                return;
            }
            commit(content);
        } else if (v.getId() == R.id.btn_1) {
            // Each type button stores its value and paints itself selected (main color fill and
            // stroke, white text), while the other two get a white fill, title-background stroke
            // and gray text.
            feedbackType = 1;
            btn1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorMain));
            btn1.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorMain));
            btn1.setTextColor(ResUtils.getResColor(mContext, colorWhite));
            btn2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn2.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn2.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
            btn3.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn3.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn3.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
        } else if (v.getId() == R.id.btn_2) {
            feedbackType = 2;
            btn1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn1.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn1.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
            btn2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorMain));
            btn2.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorMain));
            btn2.setTextColor(ResUtils.getResColor(mContext, colorWhite));
            btn3.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn3.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn3.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
        } else if (v.getId() == R.id.btn_3) {
            feedbackType = 3;
            btn1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn1.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn1.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
            btn2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
            btn2.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
            btn2.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
            btn3.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorMain));
            btn3.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorMain));
            btn3.setTextColor(ResUtils.getResColor(mContext, colorWhite));
        }
    }

    /**
     * Posts the description, the images list and feedbackType; success here depends only on the
     * result code.
     */
    private void commit(String content) {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("feedbackContent", content);
        param.put("feedbackImg", images);
        param.put("feedbackType", feedbackType);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (obj == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(obj.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext, FeedbackResultActivity.class);
                        // A new empty list drops all attached images, and buildServerImages then
                        // hides every slot and shows the add button again.
                        images = new ArrayList<>();
                        buildServerImages();
                        // Restores type 1 and its button styling, the same as a tap on btn_1.
                        feedbackType = 1;
                        btn1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorMain));
                        btn1.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorMain));
                        btn1.setTextColor(ResUtils.getResColor(mContext, colorWhite));
                        btn2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
                        btn2.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
                        btn2.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
                        btn3.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, colorWhite));
                        btn3.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, colorTitleBg));
                        btn3.setTextColor(ResUtils.getResColor(mContext, colorTextGray));
                        aq.id(R.id.tv_qy_range).text("");
                    } else {
                        showMsg(obj.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/feedback", param, ajaxCallback);
    }

    /**
     * Writes a downscaled JPEG at quality 40 to a new file in the cache directory and returns its
     * path. On any exception it returns the original path, and the file is uploaded as it is.
     */
    private String save(String filePath) {
        try {
            Bitmap photoBitmap = PictureUtil.getSmallBitmap(filePath);
            File outFile = File.createTempFile("feedback", ".jpg", mContext.getCacheDir());
            // The stream is closed before the path is returned, even if compress throws.
            try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            }
            return outFile.getPath();
        } catch (Exception e) {
        }
        return filePath;
    }

    private void initGallery() {
        IHandlerCallBack cb = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Each picked path is downscaled and sent in its own request, so several uploads
                // may be in flight at once and finish in any order.
                photoList.forEach(path -> {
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
        // Multi-select starts with a limit of six, with the camera shown and no cropping; the
        // click handler below lowers the limit before each open.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(cb)
                .crop(false)
                .multiSelect(true, 6)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
        aq.id(R.id.img_add).clicked(viewClick -> {
            // The remaining room is recomputed before each open. For example, 2 uploaded and 1
            // still uploading leaves 3 more to pick.
            int room = 6 - images.size() - pendingUploads;
            // Nothing opens when all six places are taken or still uploading.
            if (room <= 0) {
                return;
            }
            // Sets the remaining room as the limit on the existing builder before the picker
            // opens.
            galleryConfig.getBuilder()
                    .maxSize(room)
                    .build();
            // The picker opens only after the camera permission check, from authorized or ignore.
            initPermissions();
        });
    }

    private PermissionsManager mPermissionsManager;

    private void initPermissions() {
        // Both authorized and ignore open the picker; a missing permission instead shows a dialog
        // whose button leads to the app settings.
        mPermissionsManager = new PermissionsManager(getActivity()) {
            @Override
            public void authorized(int requestCode) { //已经授权
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(mContext);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        //请求权限方法
        int requestCode = 100; //权限请求码
        String[] permissions = {Manifest.permission.CAMERA}; //权限参数
        // The code 100 must match the case in onRequestPermissionsResult, which hands the result
        // back to this manager.
        mPermissionsManager.checkPermissions(requestCode, permissions);
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(getActivity());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 100 are forwarded, and mPermissionsManager must already
        // have been set by initPermissions.
        switch (requestCode) {
            case 100:
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
                break;
        }
    }

    public void uploadImg(String file) {
        // Counted before the request, so a picker opened during the upload already leaves room for
        // this file; the callback lowers it on every response, including failed ones.
        pendingUploads++;
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("file", new File(file));
        param.put("type", 3);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                pendingUploads--;
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (obj == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(obj.getResult()) && obj.getSucceed()) {
                        List<MyFileInfo> data = (List<MyFileInfo>) obj.getData();
                        ImagesInfo imagesInfo = new ImagesInfo();
                        // Only the first returned file is used: its download path is shown in the
                        // preview, and its storage path is kept alongside it.
                        imagesInfo.ossUrl = data.get(0).fileDownloadPath;
                        imagesInfo.url = data.get(0).fileStoragePath;
                        images.add(imagesInfo);
                        buildServerImages();
                    } else {
                        showMsg(obj.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", param, ajaxCallback);
    }

    private void buildServerImages() {
        // The add button hides once six images are attached: size 6 > 5 gives GONE, while size 5
        // keeps it visible.
        aq.id(R.id.img_add).visibility(images.size() > 5 ? View.GONE : View.VISIBLE);
        // All slots are hidden first, then one is shown per image, so a removed image leaves no
        // stale preview behind.
        imgList.forEach(viewInfo -> viewInfo.la.setVisibility(View.GONE));
        for (int i = 0; i < images.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);
            ImageView imageView = imgList.get(i).close;
            // The tag holds the slot index. Every rebuild reassigns the tags, so after removing
            // image 0 of three, the remaining two move to slots 0 and 1 with tags 0 and 1.
            imageView.setTag(i);
            imageView.setOnClickListener(closeView -> {
                int index = (int) closeView.getTag();
                // The tag is unboxed to a primitive int, so List.remove(int) removes by position
                // rather than by object.
                images.remove(index);
                buildServerImages();
            });

        }
    }
}
