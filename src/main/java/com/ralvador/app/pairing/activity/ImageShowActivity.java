/*
 * Shows a single image whose title and URL come from a WebInfo passed in the intent under "info".
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.StringUtils;

public class ImageShowActivity extends BaseActivity {

    private WebInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_image_show);
        // The intent must carry a WebInfo under "info", because its title is read on the next
        // line.
        info = (WebInfo) getIntentFrom("info");
        setTitleValue(info.title);
        // With an empty URL, the spinner is hidden and a no-image message is shown instead of
        // loading.
        if (StringUtils.isEmpty(info.url)) {
            aq.id(R.id.ProgressBar).visibility(View.GONE);
            aq.id(R.id.tv_no_img).visibility(View.VISIBLE);
        } else {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image).getImageView(), info.url);
        }
    }
}
