/*
 * Lets the user add, remove and reorder up to five images from the list passed in the "info"
 * extra, and hands the edited list back as the "images" extra with RESULT_OK. init binds five
 * fixed layout slots into imgList and calls buildServerImages, which sorts the shared images list,
 * renumbers sortValue to list positions, shows one slot per image and rebinds that slot's remove,
 * up and down controls. Each change (a picked file, a removal or a move) edits images and then
 * calls buildServerImages again, so the screen is redrawn from the list. The close button finishes
 * without setting a result.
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
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by every handler; init replaces it with the incoming list, and each rebuild rewrites
     * its order and sortValue fields.
     */
    private List<ImagesInfo> images = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_image);
        setTitleValue("选择服务图片");

        images = (List<ImagesInfo>) getIntentFrom("info");
        // Without an incoming list there is nothing to edit, so the screen closes, and the return
        // skips the slot setup and the first rebuild.
        if (images == null) {
            finish();
            return;
        }
        // The slots must exist before buildServerImages runs, since it indexes imgList by image
        // position: after sorting, image k is shown in slot k.
        imgList = new ArrayList<>();
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView(), aq.id(R.id.up_1).getTextView(), aq.id(R.id.down_1).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView(), aq.id(R.id.up_2).getTextView(), aq.id(R.id.down_2).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView(), aq.id(R.id.up_3).getTextView(), aq.id(R.id.down_3).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView(), aq.id(R.id.up_4).getTextView(), aq.id(R.id.down_4).getTextView()));
        imgList.add(new ViewUpDownInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView(), aq.id(R.id.up_5).getTextView(), aq.id(R.id.down_5).getTextView()));

        aq.id(R.id.btn_close).clicked(this);
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.img_add).clicked(this);

        buildServerImages();
    }


    private List<ViewUpDownInfo> imgList;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            // The picked file arrives through this callback; the new entry is appended, and the
            // rebuild then sorts and renumbers it with the rest.
            ImagePickManager.getPic(CoverImageActivity.this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo fileInfo) {
                    ImagesInfo info = new ImagesInfo();
                    info.ossUrl = fileInfo.fileDownloadPath;
                    info.url = fileInfo.fileStoragePath;
                    // Read before the add, so with three images (sortValues 0, 1, 2) the new entry
                    // gets 2; buildServerImages then reassigns 0 to 3 by position.
                    info.sortValue = images.size() - 1;
                    images.add(info);
                    buildServerImages();
                }

            });

        } else if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_ok) {
            // The list is put on the intent that started this screen, so any extras that intent
            // already carries go back with it.
            Intent intent = getIntent();
            intent.putExtra("images", (Serializable) images);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    private void buildServerImages() {
        // Sorting first makes list position follow the ImagesInfo comparison, which the up and
        // down handlers steer through sortValue; the loop below then overwrites sortValue with the
        // position.
        Collections.sort(images);
        aq.id(R.id.tv_img_size).text(images.size() + "");
        // Hidden once five images are present, one for each layout slot.
        aq.id(R.id.img_add).visibility(images.size() > 4 ? View.GONE : View.VISIBLE);

        // Hide every slot first so a slot freed by a removal disappears; the loop shows one slot
        // again for each image.
        imgList.forEach(info -> info.la.setVisibility(View.GONE));

        for (int i = 0; i < images.size(); i++) {
            images.get(i).sortValue = i;

            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);

            ImageView img = imgList.get(i).close;
            // The tag holds this rebuild's position, and every rebuild sets new tags and
            // listeners, so a click reads the index of the current order.
            img.setTag(i);
            img.setOnClickListener(v -> {
                int j = (int) v.getTag();
                // j is a primitive int, so this is List.remove(int), which drops the entry at that
                // position.
                images.remove(j);
                buildServerImages();
            });

            TextView up1 = imgList.get(i).up;
            // Hidden on the first slot, so the handler's j - 1 never goes below zero.
            up1.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            up1.setTag(i);
            up1.setOnClickListener(v -> {
                int j = (int) v.getTag();

                // swap sort order with the previous image
                ImagesInfo ii = images.get(j);
                // The neighbours trade sortValue: positions 2 and 1 become 1 and 2, and the
                // rebuild then re-sorts the list on the changed values.
                ii.sortValue--;
                ii = images.get(j - 1);
                ii.sortValue++;
                buildServerImages();

            });

            TextView down = imgList.get(i).down;
            // Hidden on the last slot, so the handler's j + 1 stays inside the list.
            down.setVisibility(i == images.size() - 1 ? View.GONE : View.VISIBLE);
            down.setTag(i);
            down.setOnClickListener(v -> {
                int j = (int) v.getTag();
                // swap sort order with the next image
                ImagesInfo ii = images.get(j);
                ii.sortValue++;
                ii = images.get(j + 1);
                ii.sortValue--;
                buildServerImages();
            });
        }

    }


    public GalleryConfig galleryConfig;
    private PermissionsManager mPermissionsManager;
}
