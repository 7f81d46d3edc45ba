// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here: an entry of the session's function bar, either a
// kit function given by type and code, or an app function with its own icon and name.
package com.tinet.oskit.model;

import android.graphics.drawable.Drawable;

public class Function {

    private final int type;
    private final int code;
    private final Drawable icon;
    private final String name;

    public Function(int type, int code) {
        this.type = type;
        this.code = code;
        this.icon = null;
        this.name = null;
    }

    public Function(int code, Drawable icon, String name) {
        this.type = 0;
        this.code = code;
        this.icon = icon;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
