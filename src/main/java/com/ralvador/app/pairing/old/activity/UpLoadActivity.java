/*
 * Lets the user collect service images and videos in two picker containers and returns them to the
 * calling activity as one list. It can start empty or with a previous list, which loadData splits
 * between the pickers by urlType. Confirming rebuilds the list from what both pickers now hold,
 * images first, and returns it with RESULT_OK; cancelling just finishes. The two mapping helpers
 * convert between ImagesInfo and the pickers' MyFileInfo.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 上传服务图片/视频
 */
public class UpLoadActivity extends BaseActivity {

    @BindView(R.id.picker_img)
    TakePicContainer pickerImg;
    @BindView(R.id.picker_video)
    TakePicContainer pickerVideo;

    /**
     * Holds the list passed in by the caller, or null when started without one; confirm reuses it
     * as the result list.
     */
    private ArrayList<ImagesInfo> images;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UpLoadActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, ArrayList<ImagesInfo> images, int requestCode) {
        Intent intent = new Intent(activity, UpLoadActivity.class);
        intent.putExtra("images", images);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getResId() {
        return R.layout.activity_up_load;
    }

    @Override
    protected void initViews() {
        setTitle("上传服务图片/视频");
        images = (ArrayList<ImagesInfo>) getIntent().getSerializableExtra("images");
    }

    @Override
    protected void loadData() {
        if(images != null && images.size() > 0) {
            for(int i = 0;i < images.size();i++) {
                ImagesInfo info = images.get(i);
                // urlType 1 goes to the image picker and every other value to the video picker.
                if(info.urlType == 1) {
                    pickerImg.addView(imageToFileInfo(info));
                } else {
                    pickerVideo.addView(imageToFileInfo(info));
                }
            }
        }
    }

    /**
     * ossUrl maps to the download path and url to the storage path; fileInfoToImages reverses
     * exactly these three fields.
     */
    private MyFileInfo imageToFileInfo(ImagesInfo info) {
        MyFileInfo file = new MyFileInfo();
        file.setFileDownloadPath(info.ossUrl);
        file.setUrlType(info.urlType);
        file.setFileStoragePath(info.url);
        return file;
    }

    private ImagesInfo fileInfoToImages(MyFileInfo info) {
        ImagesInfo imagesInfo = new ImagesInfo();
        imagesInfo.url = info.getFileStoragePath();
        imagesInfo.ossUrl = info.getFileDownloadPath();
        imagesInfo.urlType = info.getUrlType();
        return imagesInfo;
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        MyFileInfo[] imagesUrl = pickerImg.getPicUrl();
        MyFileInfo[] videoUrl = pickerVideo.getPicUrl();
        // At least one image or video is required before anything is returned.
        if(imagesUrl.length == 0 && videoUrl.length == 0) {
            ToastUtils.show("请上传服务图片或视频");
            return;
        }
        if(images == null) {
            images = new ArrayList<>();
        }
        // Clearing drops the entries passed in, so the result holds only what the pickers show
        // now; for example, two images and one video give a list of three, with the images at
        // indexes 0 and 1.
        images.clear();
        for (int i = 0; i < imagesUrl.length; i++) {
            images.add(fileInfoToImages(imagesUrl[i]));
        }
        for (int i = 0; i < videoUrl.length; i++) {
            images.add(fileInfoToImages(videoUrl[i]));
        }
        Intent intent = new Intent();
        // Returned under the same key the activity reads on start, so a caller can pass the result
        // straight back in.
        intent.putExtra("images", images);
        setResult(RESULT_OK, intent);
        finish();
    }
}
