/*
 * Binds the RecyclerView field of ImagesActivity by view id and clears it again. The one-argument
 * constructor searches the window's decor view.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ImagesActivity_ViewBinding implements Unbinder {
    private ImagesActivity target;

    public ImagesActivity_ViewBinding(ImagesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ImagesActivity_ViewBinding(ImagesActivity target, View source) {
        this.target = target;

        // Fails with an exception if rv_list is missing or is not a RecyclerView.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ImagesActivity target = this.target;
        // A second unbind throws, because the target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
    }
}
