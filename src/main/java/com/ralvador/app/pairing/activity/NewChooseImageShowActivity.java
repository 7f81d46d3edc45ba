/*
 * Shows a read-only set of up to three images passed in under "list", with the screen title taken
 * from the "title" extra. It reuses the card layout of the editing screen but binds only the card
 * container and the image, so the remove and reorder controls get no listeners. Each image's
 * sortValue is overwritten with its list position; the list is not sorted, so cards follow the
 * order received.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ViewUpDownInfo;
import com.ralvador.app.pairing.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class NewChooseImageShowActivity extends BaseActivity {
    private List<IdentityImagesPo> images = new ArrayList<>();
    private List<ViewUpDownInfo> imgList;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_image_show);
        this.setTitleValue(this.<String>getIntentFrom("title"));
        this.images = this.getIntentFrom("list");
        // Without a "list" extra the activity closes at once and nothing is drawn.
        if (null == this.images) {
            this.finish();
            return;
        }
        int imageIndex = this.images.size();
        this.imgList = new ArrayList<>();
        // Cards are added in layout order 1 to 3; card i shows images.get(i).
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add1).getView(), this.aq.id(R.id.img_add1).getImageView(), this.aq.id(R.id.img_close1).getImageView(), this.aq.id(R.id.up_1).getTextView(), this.aq.id(R.id.down_1).getTextView()));
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add2).getView(), this.aq.id(R.id.img_add2).getImageView(), this.aq.id(R.id.img_close2).getImageView(), this.aq.id(R.id.up_2).getTextView(), this.aq.id(R.id.down_2).getTextView()));
        this.imgList.add(new ViewUpDownInfo(this.aq.id(R.id.la_add3).getView(), this.aq.id(R.id.img_add3).getImageView(), this.aq.id(R.id.img_close3).getImageView(), this.aq.id(R.id.up_3).getTextView(), this.aq.id(R.id.down_3).getTextView()));
        this.buildServerImages();
    }

    /**
     * 绑定服务器图片
     * 放置sortValue逻辑。在这里做了。
     */
    private void buildServerImages() {
        // 显示图片数量。
        this.aq.id(R.id.tv_img_size).text("" + this.images.size());
        // All cards are hidden first, so for two images the third card stays hidden.
        this.imgList.forEach(item -> {
            item.la.setVisibility(View.GONE);
        });
        for (int i = 0; i < this.images.size(); i++) {
            IdentityImagesPo identityImagesPo = this.images.get(i);
            identityImagesPo.sortValue = i;
            this.imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(this.imgList.get(i).img, this.images.get(i).imageUrl);
        }
    }
}
