/*
 * Binds RelationOrderActivity's three annotated view fields to the views with ids tv_count,
 * tv_money and rv_list, and clears them again on unbind. The one-argument constructor searches the
 * window's decor view. The two-argument form searches a given root view.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class RelationOrderActivity_ViewBinding implements Unbinder {
    private RelationOrderActivity target;

    public RelationOrderActivity_ViewBinding(RelationOrderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RelationOrderActivity_ViewBinding(RelationOrderActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with this id is missing or has the wrong type,
        // so the layout must contain all three.
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    }

    @Override
    public void unbind() {
        RelationOrderActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCount = null;
        target.tvMoney = null;
        target.rvList = null;
    }
}
