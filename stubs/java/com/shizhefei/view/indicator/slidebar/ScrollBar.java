// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: the
// bar an indicator draws under (or over) the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.drawable.Drawable;

public interface ScrollBar {

    enum Gravity {
        TOP, BOTTOM
    }

    Gravity getGravity();

    int getHeight(int tabHeight);

    int getWidth(int tabWidth);

    Drawable getDrawable();
}
