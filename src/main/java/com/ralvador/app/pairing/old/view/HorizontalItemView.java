/*
 * Inflates a fixed row layout into itself and keeps four of its children: a star, a title, a
 * status text and an arrow. The constructor fills them from XML attributes, and the public setters
 * change them afterwards. The one- and two-argument constructors chain to the three-argument one,
 * so every way of creating the view runs the same inflate and attribute read.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.app.pairing.R;

/**
 * 横向条目：左侧标题（可带必填星号），右侧状态文字和箭头。
 * XML attributes: itemTitle, itemStatus (initial status text), desc (status hint), isShowArrow,
 * isShowXing.
 */
public class HorizontalItemView extends FrameLayout {
    private final TextView tvStar;
    private final TextView tvTitle;
    private final TextView tvStatus;
    private final ImageView ivArrow;

    public HorizontalItemView(Context context) {
        this(context, null);
    }

    public HorizontalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating must come first, because the four lookups below search the children this call
        // adds.
        inflate(context, R.layout.layout_horizontal_item, this);
        tvStar = findViewById(R.id.tv_start);
        tvTitle = findViewById(R.id.tv_title);
        tvStatus = findViewById(R.id.tv_status);
        ivArrow = findViewById(R.id.iv_arrow);
        // With attrs null, as from the one-argument constructor, nothing is defined. The title,
        // status and hint then get null, and the defaults below apply: arrow shown, star hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemView);
        tvTitle.setText(a.getString(R.styleable.HorizontalItemView_itemTitle));
        tvStatus.setText(a.getString(R.styleable.HorizontalItemView_itemStatus));
        tvStatus.setHint(a.getString(R.styleable.HorizontalItemView_desc));
        setArrowVisible(a.getBoolean(R.styleable.HorizontalItemView_isShowArrow, true));
        setStarVisible(a.getBoolean(R.styleable.HorizontalItemView_isShowXing, false));
        // The TypedArray is released here, so no attribute reads may follow this line.
        a.recycle();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    public void setStatus(CharSequence status) {
        tvStatus.setText(status);
    }

    /**
     * The colour stays after this call, and later one-argument setStatus calls change only the
     * text.
     */
    public void setStatus(CharSequence status, int color) {
        tvStatus.setText(status);
        tvStatus.setTextColor(color);
    }

    /** 必填星号 */
    public void setStarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden star takes no space in the row's layout.
        tvStar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        ivArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 同 setArrowVisible：箭头表示可点进下一页（如查看审核意见） */
    public void setImgVisible(boolean visible) {
        setArrowVisible(visible);
    }
}
