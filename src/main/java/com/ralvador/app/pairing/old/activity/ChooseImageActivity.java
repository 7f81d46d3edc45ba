/*
 * Lets the user arrange up to three images. It receives a list under the intent extra "info",
 * shows each entry in one of three fixed slots with delete, up and down controls, and adds new
 * entries through ImagePickManager. Every change edits the shared images list or its sortValue
 * fields, then calls buildServerImages, which re-sorts the list, renumbers sortValue from 0 and
 * redraws every slot. Pressing OK returns the list under "images" with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择图片
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener {
    private PermissionsManager mPermissionsManager;
    private List<ImagesInfo> images = new ArrayList<>();
    /**
     * Counter used only while numbering the incoming images in init.
     */
    private int imageIndex = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_image);
        setTitleValue("设置");
        images = (List<ImagesInfo>) getIntentFrom("info");
        if (images == null) {
            images = new ArrayList<>();
        }

        // Gives the received entries distinct sortValues 0, 1, 2… in the order they arrived,
        // before the first sort.
        images.forEach(imagesInfo -> imagesInfo.sortValue = imageIndex++);

        // Three slots in layout order; slot i always displays images.get(i) after a rebuild.
        imgList = new ArrayList<>();
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.img_add).clicked(this);
        buildServerImages();
    }

    /**
     * Filled in init before the first buildServerImages call, which indexes it by image position.
     */
    private List<ViewUpDownInfo> imgList;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo info) {
                    ImagesInfo info1 = new ImagesInfo();
                    info1.ossUrl = info.fileDownloadPath;
                    info1.url = info.fileStoragePath;
                    info1.sortValue = images.size() - 1;
                    // The picked file is appended with its download path as ossUrl (the address
                    // the slot loads) and its storage path as url; the rebuild then sorts and
                    // renumbers it.
                    images.add(info1);
                    buildServerImages();
                }
            });
        } else if (v.getId() == R.id.btn_ok) {
            Intent o = getIntent();
            // The list goes back under "images", not under the "info" key it arrived with.
            o.putExtra("images", ((Serializable) images));
            setResult(RESULT_OK, o);
            finish();
        }
    }

    /**
     * Redraws from scratch: sorts, shows the count, hides the add button once there are three
     * images, hides all slots, then shows and wires one slot per image. Because sortValue is reset
     * to the list index here, every handler below can treat sortValue as the current position.
     */
    private void buildServerImages() {
        Collections.sort(images);
        aq.id(R.id.tv_img_size).text(images.size() + "");
        aq.id(R.id.img_add).visibility(images.size() > 2 ? View.GONE : View.VISIBLE);
        imgList.forEach(viewUpDownInfo -> viewUpDownInfo.la.setVisibility(View.GONE));
        for (int i = 0; i < images.size(); i++) {
            images.get(i).sortValue = i;
            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);
            ImageView img_close = imgList.get(i).close;
            // The tag records this slot's position at build time; every change triggers a rebuild,
            // so tags stay in step with the list.
            img_close.setTag(i);
            img_close.setOnClickListener((View v) -> {
                int ii = (int) v.getTag();
                images.remove(ii);
                buildServerImages();
            });

            TextView up = imgList.get(i).up;
            // The first slot gets no up control and the last no down control, so ii - 1 and ii + 1
            // below stay within the list.
            up.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            up.setTag(i);
            up.setOnClickListener((View v) -> {
                int ii = (int) v.getTag();
                Integer x = images.get(ii).sortValue;
                // Exchanges positions with the entry above: for ii = 2, this entry's sortValue
                // goes 2 → 1 and the one above goes 1 → 2, and the rebuild re-sorts and renumbers
                // them.
                images.get(ii).sortValue = images.get(ii).sortValue - 1;
                images.get(ii - 1).sortValue = images.get(ii - 1).sortValue + 1;
                buildServerImages();
            });

            TextView down = imgList.get(i).down;
            down.setVisibility(i == images.size() - 1 ? View.GONE : View.VISIBLE);
            down.setTag(i);
            down.setOnClickListener((View v) -> {
                int ii = (int) v.getTag();
                Integer x = images.get(ii).sortValue;
                // Exchanges positions with the entry below: for ii = 0, this entry goes 0 → 1 and
                // the next goes 1 → 0 before the rebuild re-sorts.
                images.get(ii).sortValue = images.get(ii).sortValue + 1;
                images.get(ii + 1).sortValue = images.get(ii + 1).sortValue - 1;
                buildServerImages();
            });
        }
    }
}
