// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: a
// scroll bar painted with a drawable resource.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class DrawableBar implements ScrollBar {

    private final Drawable drawable;
    private final Gravity gravity;

    public DrawableBar(Context context, int drawableRes, Gravity gravity) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        this.gravity = gravity;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    /**
     * The drawable's own height, or the tab's when it has none.
     */
    @Override
    public int getHeight(int tabHeight) {
        int height = drawable.getIntrinsicHeight();
        return height > 0 ? height : tabHeight;
    }

    /**
     * The drawable's own width, or the tab's when it has none.
     */
    @Override
    public int getWidth(int tabWidth) {
        int width = drawable.getIntrinsicWidth();
        return width > 0 ? width : tabWidth;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
