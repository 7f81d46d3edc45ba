/*
 * A tab cell with icon, title and count badge. The constructor reads title and icon from XML
 * attributes, initViews() inflates the cell layout into this view, binds its children and applies
 * them, and setCount() later updates the badge.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvador.app.pairing.R;

public class MineTabItemView extends RelativeLayout {

    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_count)
    TextView tvCount;

    private String title;
    private int src;

    public MineTabItemView(Context context) {
        this(context, null);
    }

    public MineTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineTabItemView);
        if (typedArray != null) {
            // 按 MineTabItemView 样式属性的下标读取
            title = typedArray.getString(2);
            // Zero means no icon was given, and initViews then keeps the layout's own image.
            src = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        // Runs after the attribute reads, so the values are set before they are applied.
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.layout_mine_tab_item, this);
        ButterKnife.bind(this);

        tvTitle.setText(title);
        if (src != 0) {
            ivImg.setImageResource(src);
        }
    }

    /**
     * Zero hides the badge with INVISIBLE, which keeps its space so the layout does not shift. The
     * text is set either way: setCount(0) leaves "0" hidden, and setCount(3) shows "3".
     */
    public void setCount(int count) {
        tvCount.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
        tvCount.setText(String.valueOf(count));
    }
}
