/*
 * Looks up the RecyclerView with id rv_list in the dialog's view tree and stores it in the
 * dialog's rvList field. Unbind clears that field again, and a binding can be unbound only once.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ListChooseDialog_ViewBinding implements Unbinder {
    private ListChooseDialog target;

    /**
     * With no root given, the search starts at the window's decor view, so the dialog's content
     * view must already be set.
     */
    public ListChooseDialog_ViewBinding(ListChooseDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public ListChooseDialog_ViewBinding(ListChooseDialog target, View source) {
        this.target = target;

        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ListChooseDialog target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
    }
}
