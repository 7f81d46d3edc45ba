/*
 * Connects an OrderTypeView to its layout by filling the two image fields and the two row fields
 * and sending clicks on either row to the view's onClick through a debouncing listener. unbind
 * clears those fields and listeners and throws IllegalStateException when called a second time.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderTypeView_ViewBinding implements Unbinder {

    private OrderTypeView target;

    private View ll1View;

    private View ll2View;

    public OrderTypeView_ViewBinding(OrderTypeView target) {
        this(target, target);
    }

    public OrderTypeView_ViewBinding(final OrderTypeView target, View source) {
        this.target = target;

        target.iv1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'iv1'", ImageView.class);
        // One lookup serves both the field and the click listener. castView then checks the type
        // and throws with the quoted description if the view is not a LinearLayout.
        ll1View = Utils.findRequiredView(source, R.id.ll_1, "field 'll1' and method 'onClick'");
        target.ll1 = Utils.castView(ll1View, R.id.ll_1, "field 'll1'", LinearLayout.class);
        ll1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.iv2 = Utils.findRequiredViewAsType(source, R.id.iv_2, "field 'iv2'", ImageView.class);
        ll2View = Utils.findRequiredView(source, R.id.ll_2, "field 'll2' and method 'onClick'");
        target.ll2 = Utils.castView(ll2View, R.id.ll_2, "field 'll2'", LinearLayout.class);
        ll2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        OrderTypeView target = this.target;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulling target first makes any later unbind hit the check above.
        this.target = null;


        target.iv1 = null;
        target.ll1 = null;
        target.iv2 = null;
        target.ll2 = null;

        ll1View.setOnClickListener(null);
        ll1View = null;

        ll2View.setOnClickListener(null);
        ll2View = null;

    }

}
