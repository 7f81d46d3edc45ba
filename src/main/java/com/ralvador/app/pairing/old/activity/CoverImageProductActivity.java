/*
 * Lets the user add, remove and reorder up to five images on the product layout, starting from the
 * list in the "info" extra and returning the edited list as the "images" extra with RESULT_OK.
 * init binds five fixed slots into imgList and calls buildServerImages, which sorts the shared
 * images list, sets each sortValue to its position, shows one slot per image and rebinds that
 * slot's controls. Picking, removing and moving an image each change the list and then rebuild the
 * screen from it. The close button finishes without setting a result.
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

public class CoverImageProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in init by the incoming list; every handler edits this same list before rebuilding.
     */
    private List<ImagesInfo> images = new ArrayList<>();


    @Override
    public void init() {
        setContentView(R.layout.activity_image_product);
        setTitleValue("选择服务图片");

        images = (List<ImagesInfo>) getIntentFrom("info");

        // Built before the first buildServerImages call, which looks up slots by image index, so
        // image k after sorting appears in slot k.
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
            // The chosen file comes back through the callback; the entry gets the download path as
            // ossUrl, which the slots display, and the storage path as url.
            ImagePickManager.getPic(CoverImageProductActivity.this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo fileInfo) {
                    ImagesInfo info = new ImagesInfo();
                    info.ossUrl = fileInfo.fileDownloadPath;
                    info.url = fileInfo.fileStoragePath;
                    // Read before the add: with two images (sortValues 0 and 1) the new one gets
                    // 1, and the rebuild renumbers the list to 0, 1, 2.
                    info.sortValue = images.size() - 1;
                    images.add(info);
                    buildServerImages();
                }

            });

        } else if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_ok) {
            // The list goes back on the intent that launched this screen, together with whatever
            // extras it already carries.
            Intent intent = getIntent();
            intent.putExtra("images", (Serializable) images);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    private void buildServerImages() {
        // The sort sets the display order from the ImagesInfo comparison before sortValue is reset
        // to each entry's position below.
        Collections.sort(images);
        aq.id(R.id.tv_img_size).text(images.size() + "");
        // With five images every slot is used, so the add button is hidden.
        aq.id(R.id.img_add).visibility(images.size() > 4 ? View.GONE : View.VISIBLE);

        // Resetting all slots to hidden clears one left over after a removal; the loop re-shows
        // the slots that hold images.
        imgList.forEach(info -> info.la.setVisibility(View.GONE));

        for (int i = 0; i < images.size(); i++) {
            images.get(i).sortValue = i;

            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).ossUrl);

            ImageView img = imgList.get(i).close;
            // The position is stored on the view and read at click time; each rebuild sets fresh
            // tags and listeners to match the new order.
            img.setTag(i);
            img.setOnClickListener(v -> {
                int j = (int) v.getTag();
                // Removes by index, because j is a primitive int, then redraws so the remaining
                // images shift up one slot.
                images.remove(j);
                buildServerImages();
            });

            TextView up1 = imgList.get(i).up;
            // The first image has no predecessor, so its up control is hidden and j - 1 is at
            // least 0.
            up1.setVisibility(i < 1 ? View.GONE : View.VISIBLE);
            up1.setTag(i);
            up1.setOnClickListener(v -> {
                int j = (int) v.getTag();

                // swap sort order with the previous image
                ImagesInfo ii = images.get(j);
                // Lowering this entry by one and raising the previous one by one swaps their
                // sortValues, e.g. 3 and 2 become 2 and 3, before the rebuild re-sorts.
                ii.sortValue--;
                ii = images.get(j - 1);
                ii.sortValue++;
                buildServerImages();

            });

            TextView down = imgList.get(i).down;
            // The last image has no successor, so hiding its down control keeps j + 1 within the
            // list.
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
