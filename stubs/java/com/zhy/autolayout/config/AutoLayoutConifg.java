// Stand-in for AutoLayout (com.zhy:autolayout), which no registry serves: the start-up configuration.
// This stand-in does not rescale layouts (see AutoLayoutActivity), so there is nothing to measure.
package com.zhy.autolayout.config;

import android.content.Context;

public class AutoLayoutConifg {

    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public AutoLayoutConifg useDeviceSize() {
        return this;
    }

    public void init(Context context) {
    }
}
