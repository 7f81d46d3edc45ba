/*
 * Two-row sort selector bound to a caller-supplied ServiceCentreRequest. setRequest records the
 * request and schedules a redraw marking the row whose number matches the request's sort value.
 * onClick writes 1 or 2 into that same request, redraws through setRequest and reports a label to
 * the optional change callback. setRequest has to be called before any row is tapped, since
 * onClick writes into the stored request.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ServiceCentreRequest;
import com.ralvador.app.pairing.old.tools.Callback;

public class OrderTypeView extends LinearLayout {

    @BindView(R.id.iv_1)
    ImageView iv1;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.iv_2)
    ImageView iv2;
    @BindView(R.id.ll_2)
    LinearLayout ll2;

    private ServiceCentreRequest request;
    /**
     * Optional; if it is left null, clicks still update the request and the rows but notify
     * nobody.
     */
    private Callback<String> onChangeRunnable;

    public void setOnChangeRunnable(Callback<String> onChangeRunnable) {
        this.onChangeRunnable = onChangeRunnable;
    }

    public OrderTypeView(Context context) {
        this(context, null);
    }

    public OrderTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_order_type, this);
        ButterKnife.bind(this);
    }

    public void setRequest(final ServiceCentreRequest request) {
        this.request = request;
        // The runnable reads the sort value when it runs, not now. A value outside 1 and 2 leaves
        // both rows unselected and both check images gone.
        post(new Runnable() {
            @Override
            public void run() {
                ll1.setSelected(request.getSortValue().intValue() == 1);
                iv1.setVisibility(request.getSortValue().intValue() == 1 ? VISIBLE : GONE);

                ll2.setSelected(request.getSortValue().intValue()  == 2);
                iv2.setVisibility(request.getSortValue().intValue()  == 2 ? VISIBLE : GONE);
            }
        });
    }

    @OnClick({R.id.ll_1, R.id.ll_2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                // The caller's request object is changed in place, so its owner sees the new sort
                // value even without the callback.
                request.setSortValue(1);
                break;
            case R.id.ll_2:
                request.setSortValue(2);
                break;
        }
        setRequest(request);
        if (onChangeRunnable != null){
            // Value 1 sends the first label, and any other value, here only 2, sends the second.
            onChangeRunnable.callback(request.getSortValue().intValue() == 1 ? "综合排序" : "最新发布");
        }
    }
}
