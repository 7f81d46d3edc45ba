/*
 * Connects NewsCenterFragment's annotated fields to views in an inflated layout. The constructor
 * looks up each id in source and assigns the matching field. unbind clears every field, so the
 * fragment holds no view references after its view is gone.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.MainProductView;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.youth.banner.Banner;

public class NewsCenterFragment_ViewBinding implements Unbinder {

    private NewsCenterFragment target;

    /**
     * findRequiredViewAsType throws if the id is missing from source or the view has the wrong
     * type, so the layout must contain all eight ids. viewTabBg is a plain View, so it uses
     * findRequiredView with no type check.
     */
    public NewsCenterFragment_ViewBinding(NewsCenterFragment target, View source) {
        this.target = target;

        target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field \'tabRank\'",
                ScrollIndicatorView.class);
        target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field \'vpRank\'", ViewPager.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field \'banner\'", Banner.class);
        target.etKeywords = Utils.findRequiredViewAsType(source, R.id.et_keywords, "field \'etKeywords\'",
                EditText.class);
        target.mpvNews = Utils.findRequiredViewAsType(source, R.id.mpv_news, "field \'mpvNews\'",
                MainProductView.class);
        target.scrollViewParent = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent,
                "field \'scrollViewParent\'", NestedScrollView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field \'ivAvatar\'", ImageView.class);
        target.viewTabBg = Utils.findRequiredView(source, R.id.view_tab_bg, "field \'viewTabBg\'");
    }

    /**
     * unbind can succeed only once. It clears target first, and a second call throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        NewsCenterFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tabRank = null;
        target.vpRank = null;
        target.banner = null;
        target.etKeywords = null;
        target.mpvNews = null;
        target.scrollViewParent = null;
        target.ivAvatar = null;
        target.viewTabBg = null;
    }
}
