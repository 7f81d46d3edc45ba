/*
 * Collects a feedback report made of a required text description, one of three feedback types
 * picked with three toggle buttons, and up to six pictures. Pictures chosen in the gallery are
 * shrunk by save and sent one by one through uploadImg. Each successful upload adds the returned
 * paths to images, and buildServerImages redraws the six preview slots from that list. images,
 * pendingUploads and feedbackType are the state shared by the gallery callback, the upload
 * callbacks and commit, which posts all three to the feedback endpoint and resets the form on
 * success.
 */
package com.ralvador.app.pairing.old.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.FeedbackResultActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the inflated root view, so every aq.id(...) lookup in this fragment resolves inside
     * this layout.
     */
    private AQuery aq;
    private PermissionsManager mPermissionsManager;
    /**
     * Rebuilt on every onResume; before each gallery open, the add button sets its maxSize through
     * its builder.
     */
    public GalleryConfig galleryConfig;
    /**
     * The six fixed preview slots in layout order; slot i shows images.get(i), so images is
     * expected to hold at most six entries for buildServerImages to index it.
     */
    private List<ViewInfo> imgList;
    /**
     * Uploaded pictures, appended as their upload responses succeed; sent as feedbackImg by commit
     * and replaced with a new empty list after a successful submit.
     */
    private List<ImagesInfo> images = new ArrayList<ImagesInfo>();
    /**
     * 1, 2 or 3, matching btn_1, btn_2 and btn_3; reset to 1 after a successful submit.
     */
    private int feedbackType = 1;
    /**
     * Uploads started by uploadImg whose responses have not arrived yet.
     */
    private int pendingUploads = 0;
    /**
     * Kept as RoundTextView so their delegate background and stroke colors can be changed. The
     * selected button gets main color fill and stroke with white text; the others get white fill,
     * title_bg stroke and gray text.
     */
    private RoundTextView btnP, btnC, btnA;
    private final int mainColorRes = R.color.color_main;
    private final int whiteColorRes = R.color.white;
    private final int titleBgColorRes = R.color.title_bg_c;
    private final int textGray9ColorRes = R.color.text_gray9;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.frag_feedback, null);
        aq = new AQuery(view);
        btnP = view.findViewById(R.id.btn_1);
        btnC = view.findViewById(R.id.btn_2);
        btnA = view.findViewById(R.id.btn_3);
        aq.id(R.id.btn_1).clicked(this);
        aq.id(R.id.btn_2).clicked(this);
        aq.id(R.id.btn_3).clicked(this);
        aq.id(R.id.btn_release).clicked(this);

        // The order of these adds defines which images index each slot shows: la is the wrapper
        // that is shown or hidden, img the preview and close the remove button.
        imgList = new ArrayList<ViewInfo>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(),
                aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1)
                .getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(),
                aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2)
                .getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(),
                aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3)
                .getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(),
                aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4)
                .getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(),
                aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5)
                .getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add6).getView(),
                aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6)
                .getImageView()));

        // Keeps the counter in step with the description length; for example, 37 characters shows
        // "37/200". This watcher only displays the figure 200 and does not cut the text.
        aq.id(R.id.tv_qy_range).getEditText()
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        if (arg0 != null) {
                            aq.id(R.id.tv_qy_max).text(arg0.length() + "/200");
                        }
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gallery config and the add button listener are rebuilt on each resume, including
        // after returning from the picker or the settings screen.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Only the description is checked before sending; an empty text per StringUtils.isEmpty
        // stops here with a message, while images and type need no check.
        if (v.getId() == R.id.btn_release) {
            String str = aq.id(R.id.tv_qy_range).getText().toString();
            if (StringUtils.isEmpty(str)) {
                showMsg("请输入问题描述");
                return;
            }
            commit(str);
        } else if (v.getId() == R.id.btn_1) {
            feedbackType = 1;
            btnP.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, mainColorRes));
            btnP.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, mainColorRes));
            btnP.setTextColor(ResUtils.getResColor(mContext, whiteColorRes));

            btnC.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnC.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnC.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));

            btnA.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnA.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnA.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));
        } else if (v.getId() == R.id.btn_2) {
            feedbackType = 2;
            btnP.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnP.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnP.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));

            btnC.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, mainColorRes));
            btnC.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, mainColorRes));
            btnC.setTextColor(ResUtils.getResColor(mContext, whiteColorRes));

            btnA.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnA.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnA.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));
        } else if (v.getId() == R.id.btn_3) {
            feedbackType = 3;
            btnP.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnP.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnP.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));

            btnC.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
            btnC.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
            btnC.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));

            btnA.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, mainColorRes));
            btnA.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, mainColorRes));
            btnA.setTextColor(ResUtils.getResColor(mContext, whiteColorRes));
        }
    }

    private void commit(String str) {
        // The callback closes this dialog first, whatever the response.
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedbackContent", str);
        // The ImagesInfo list as it stands now, each entry carrying the ossUrl and url returned by
        // its upload.
        params.put("feedbackImg", images);
        params.put("feedbackType", feedbackType);
        AjaxCallback<JSONObject> cb;
        cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ojb = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // A body that does not parse ends here without any message.
                    if (ojb == null) return;
                    if (ResultCode.SUCCESS.equals(ojb.getResult())) {
                        // On success the result screen opens and the form returns to its start
                        // state: no images, type 1 selected and an empty description.
                        IntentManager.getInstance().setIntentTo(mContext, FeedbackResultActivity.class);
                        // A fresh list is assigned, and buildServerImages then hides all six slots
                        // and shows the add button again.
                        images = new ArrayList<ImagesInfo>();
                        buildServerImages();
                        feedbackType = 1;
                        btnP.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, mainColorRes));
                        btnP.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, mainColorRes));
                        btnP.setTextColor(ResUtils.getResColor(mContext, whiteColorRes));

                        btnC.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
                        btnC.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
                        btnC.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));

                        btnA.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, whiteColorRes));
                        btnA.getDelegate().setStrokeColor(ResUtils.getResColor(mContext, titleBgColorRes));
                        btnA.setTextColor(ResUtils.getResColor(mContext, textGray9ColorRes));
                        aq.id(R.id.tv_qy_range).text("");
                    } else {
                        showMsg(ojb.getInfo());
                    }
                } else {
                    // With no JSON body, the generic network message is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.feedback,
                params, cb);
    }

    /**
     * Downscales the picture into a new JPEG at quality 40 in the cache directory and returns its
     * path. Any exception is swallowed and the original path is returned, so the caller cannot
     * tell whether compression happened.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            // createTempFile makes a unique name each time, so several pictures from one pick do
            // not overwrite each other in the cache directory.
            File outFile = File.createTempFile("feedback", ".jpg", mContext.getCacheDir());
            try (FileOutputStream baos_middle = new FileOutputStream(outFile)) {
                // The stream closes through try-with-resources before the path is returned, so the
                // file is complete when it is uploaded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos_middle);
            }
            return outFile.getPath();
        } catch (Exception e) {
        }
        return path;
    }

    private void initGallery() {
        // Only onSuccess acts; the other callbacks are empty, so a cancel or error leaves images
        // and pendingUploads unchanged.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Each picked path is compressed and then handed to its own upload call, so images
                // fills in the order the responses come back.
                photoList.forEach(e -> {
                    String path = save(e);
                    uploadImg(path);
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

        // Allows multi-select of up to 6 pictures, no crop and a camera tile; the add button later
        // lowers the limit to the number of free slots.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .multiSelect(true, 6)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        aq.id(R.id.img_add).clicked(v -> {
            // Only the free slots can be picked, e.g. with 2 images uploaded and 1 still uploading,
            // 3 more are allowed.
            int room = 6 - images.size() - pendingUploads;
            if (room <= 0) {
                return;
            }
            // The limit is set through the config's builder before the permission check, and the
            // picker opened by setCamera uses galleryConfig.
            galleryConfig.getBuilder().maxSize(room).build();
            initPermissions();
        });
    }

    // 检查相机权限，通过后打开图库
    private void initPermissions() {
        // A new manager is created on every add tap. Both authorized and ignore open the picker,
        // while a denial shows a dialog whose button opens the app settings instead.
        mPermissionsManager = new PermissionsManager(getActivity()) {
            @Override
            public void authorized(int requestCode) {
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
                builder.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        // Request code 100 must match the case in onRequestPermissionsResult, which passes the
        // system result back to this manager.
        mPermissionsManager.checkPermissions(100,
                new String[]{Manifest.permission.CAMERA});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // mPermissionsManager is set by initPermissions before any request with code 100
                // is made.
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Counts the upload as pending at once, so a tap on the add button before the response arrives
     * already counts its slot as taken; type 3 is sent along with the file.
     */
    public void uploadImg(String filePath) {
        pendingUploads++;
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", new File(filePath));
        params.put("type", 3);
        AjaxCallback<JSONObject> cb;
        cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Decremented before any check, so every response, including failed, empty or
                // unparsed ones, frees its slot.
                pendingUploads--;
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult ojb = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (ojb == null) return;
                    // Needs both the success code and getSucceed. Only the first returned file is
                    // used: its download path feeds the preview as ossUrl and its storage path
                    // becomes url.
                    if (ResultCode.SUCCESS.equals(ojb.getResult()) && ojb.getSucceed()) {
                        List<MyFileInfo> objs = (List<MyFileInfo>) ojb.getData();
                        ImagesInfo imagesInfo=new ImagesInfo();
                        imagesInfo.ossUrl=objs.get(0).fileDownloadPath;
                        imagesInfo.url=objs.get(0).fileStoragePath;
                        images.add(imagesInfo);
                        buildServerImages();
                    } else {
                        showMsg(ojb.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload,
                params, cb);
    }

    private void buildServerImages() {
        // The add button hides once six images are present: with 5 it stays visible, with 6 it is
        // gone.
        aq.id(R.id.img_add).visibility(images.size() > 5 ? View.GONE : View.VISIBLE);
        // All slots are hidden first so a removed picture leaves no stale slot showing; then slots
        // 0 to size-1 are shown in order.
        imgList.forEach(l -> {
            l.la.setVisibility(View.GONE);
        });
        for (int i = 0; i < images.size(); i++) {
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);
            ImageView imageView = imgList.get(i).close;
            // The index is stored in the tag and every listener is rebound on each rebuild, so
            // indices stay aligned with images after a removal. For example, removing index 1 of 3
            // moves the old index 2 into slot 1 with tag 1.
            imageView.setTag(i);
            imageView.setOnClickListener(v -> {
                int id = (int) v.getTag();
                images.remove(id);
                buildServerImages();
            });
        }
    }

}
