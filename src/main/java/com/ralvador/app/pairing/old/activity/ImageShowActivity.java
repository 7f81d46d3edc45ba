/*
 * Shows one image with a title, both read from a WebInfo passed under the intent key "info".
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

public class ImageShowActivity extends BaseActivity {

    private WebInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_image_show);

        info = (WebInfo) getIntentFrom("info");
        setTitleValue(info.title);
        // With no URL, the progress bar is hidden and a no-image message is shown; otherwise the
        // loader fills the image view.
        if (StringUtils.isEmpty(info.url)) {
            aq.id(R.id.ProgressBar).visibility(View.GONE);
            aq.id(R.id.tv_no_img).visibility(View.VISIBLE);
        } else {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image).getImageView(), info.url);
        }
    }

}
