/*
 * Callback that lets a caller add its own binding for each adapter row.
 */
package com.ralvador.app.pairing.newest.ui;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public interface OnAdapterCoverBack<T> {
    void convert(BaseViewHolder helper, T item);
}
