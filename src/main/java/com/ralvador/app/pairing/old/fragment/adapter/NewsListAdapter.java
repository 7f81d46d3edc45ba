/*
 * Binds news items to one of two row layouts chosen by each item's type. Type 1 uses the normal
 * layout with a rounded cover image, and type 2 uses the video layout with a plain cover image.
 * Both show the title and a line made of the category name and the browse count.
 */
package com.ralvador.app.pairing.old.fragment.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.NewsInfo;
import com.garleria.base.utils.glide.GlideUtils;

public class NewsListAdapter extends BaseMultiItemQuickAdapter<NewsInfo, BaseViewHolder> {

    public NewsListAdapter() {
        addItemType(1, R.layout.layout_news_normal);
        addItemType(2, R.layout.layout_news_video);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NewsInfo newsInfo) {
        // Types other than 1 and 2 load no cover image, but their title and description are still
        // set below.
        switch (newsInfo.getItemType()) {
            case 2:
                GlideUtils.showImageView(getContext(), newsInfo.getCoverImage(), (ImageView) baseViewHolder.getView(R.id.iv_img));
                break;
            case 1:
                GlideUtils.showImageViewToRound(getContext(), 0, newsInfo.getCoverImage(), (ImageView) baseViewHolder.getView(R.id.iv_img), 10);
                break;
        }

        baseViewHolder.setText(R.id.tv_title, newsInfo.getTitle());
        // Example: a category name "Policy" and 120 views are shown as "Policy • 120人浏览".
        baseViewHolder.setText(R.id.tv_desc, newsInfo.getInformationTypeName() + " • " + newsInfo.getBrowseQuantity() + "人浏览");

    }

}
