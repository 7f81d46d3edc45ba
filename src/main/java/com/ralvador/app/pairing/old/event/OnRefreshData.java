/*
 * One-method callback interface whose onRefreshed takes no arguments and returns nothing.
 */
package com.ralvador.app.pairing.old.event;

public interface OnRefreshData {
    public void onRefreshed();
}
