/*
 * Title-and-description row configured from XML attributes and changeable later through setters.
 * The constructor reads the title, description and description color from the styled attributes.
 * initViews then inflates the row layout, binds the two text views and applies those values.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvador.app.pairing.R;

public class SimpleHorizontalItemView extends RelativeLayout {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    private String title;
    private String desc;
    /**
     * Holds #333333 when the descColor attribute is absent.
     */
    private int descColor;

    public SimpleHorizontalItemView(Context context) {
        this(context, null);
    }

    public SimpleHorizontalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleHorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleHorizontalItemView);
        if (typedArray != null) {
            title = typedArray.getString(R.styleable.SimpleHorizontalItemView_itemTitle);
            desc = typedArray.getString(R.styleable.SimpleHorizontalItemView_desc);
            descColor = typedArray.getColor(R.styleable.SimpleHorizontalItemView_descColor, Color.parseColor("#333333"));
            // The TypedArray is recycled here and not read afterwards, since its values were
            // copied to fields first.
            typedArray.recycle();
        }
        // initViews comes after the attributes are read because it applies title, desc and
        // descColor to the freshly bound views.
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.layout_simple_horizental_item, this);
        ButterKnife.bind(this);

        tvTitle.setText(title);
        setDesc(desc, descColor);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }
    public void setTitleColor(int color){
        tvTitle.setTextColor(color);
    }

    /**
     * Keeps the current description color, while the two-argument form also replaces it.
     */
    public void setDesc(CharSequence desc) {
        tvDesc.setText(desc);
    }

    public void setDesc(CharSequence desc, int descColor) {
        tvDesc.setText(desc);
        tvDesc.setTextColor(descColor);
    }
}
