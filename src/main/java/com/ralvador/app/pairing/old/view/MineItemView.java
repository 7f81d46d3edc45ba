/*
 * A row view with icon, title, description and arrow. The constructor reads these from XML
 * attributes, then initViews() inflates the row layout into this view, binds its children and
 * applies the values. setDesc and setDescColor change the description afterward.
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

public class MineItemView extends RelativeLayout {

    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;

    /**
     * Filled only from XML attributes before inflation; the setters below do not update them.
     */
    private String title;
    private String desc;
    private int src;
    private boolean isShowArrow;

    public MineItemView(Context context) {
        this(context, null);
    }

    public MineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineItemView);
        if (typedArray != null) {
            // 按 MineItemView 样式属性的下标读取
            title = typedArray.getString(3);
            desc = typedArray.getString(1);
            // With no attribute, the arrow defaults to shown.
            isShowArrow = typedArray.getBoolean(2, true);
            // Zero means no icon was given, and initViews then leaves the layout's own image
            // unchanged.
            src = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        // Must follow the attribute reads, because initViews applies the values just read.
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.layout_mine_item, this);
        // Binding comes after inflation because the child views it looks up exist only once the
        // layout has been added to this view.
        ButterKnife.bind(this);

        tvTitle.setText(title);
        tvDesc.setText(desc);
        if (src != 0) {
            ivImg.setImageResource(src);
        }
        ivArrow.setVisibility(isShowArrow ? VISIBLE : GONE);
    }

    public void setDesc(CharSequence desc) {
        tvDesc.setText(desc);
    }

    public void setDescColor(int color) {
        tvDesc.setTextColor(color);
    }
}
