/*
 * A title bar view that inflates layout_actionbar into itself and binds its children with
 * ButterKnife: back and close icons, title, right-side text and image, a bottom line, and start
 * and end containers. Callers reach each child through getters and set it up themselves.
 * setTitleWidth waits until after layout, then gives the title equal left and right margins the
 * width of the wider side container, so a centered title cannot run under either side.
 */
package com.garleria.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garleria.base.R;
import com.garleria.base.R2;

public class Actionbar extends RelativeLayout {
    @BindView(R2.id.iv_back)
    ImageView ivBack;
    @BindView(R2.id.iv_close)
    ImageView ivClose;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_right)
    TextView tvRight;
    /**
     * Holds an ImageView, even though both its id and its field name begin with tv.
     */
    @BindView(R2.id.tv_right2)
    ImageView tvRighImg;
    @BindView(R2.id.tv_right_other)
    TextView tvRightOther;
    @BindView(R2.id.actionBar_bottom_line)
    View actionBarBottomLine;
    @BindView(R2.id.ll_start_view)
    LinearLayout mLlStartView;
    @BindView(R2.id.ll_end_view)
    LinearLayout mLlEndView;

    /**
     * Every constructor chains into the three-argument one, so init runs exactly once however the
     * view is created.
     */
    public Actionbar(Context context) {
        this(context, null);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Actionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this RelativeLayout makes the layout's views direct children, and binding
        // must come after this because ButterKnife finds the ids among those children.
        LayoutInflater.from(context).inflate(R.layout.layout_actionbar, this, true);
        ButterKnife.bind(this);
    }

    /**
     * 动态设置title的宽度, 防止遮挡其他view
     */
    public void setTitleWidth() {
        // Posting defers the work until after the pending layout pass; run at once, before layout,
        // both container widths would read 0.
        getTvTitle().post(() -> {
            // With a start container 120 px wide and an end container 80 px wide, both margins
            // become 120, so the title keeps its center.
            int max = Math.max(getLlStartView().getWidth(), getLlEndView().getWidth());
            ((RelativeLayout.LayoutParams)getTvTitle().getLayoutParams()).setMargins(max, 0, max, 0);
            getTvTitle().requestLayout();
        });
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public ImageView getIvClose() {
        return ivClose;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public TextView getTvRightOther() {return tvRightOther;}

    public ImageView getTvRighImg() {
        return tvRighImg;
    }

    public View getActionBarBottomLine() {
        return actionBarBottomLine;
    }

    public LinearLayout getLlStartView() {
        return mLlStartView;
    }

    public LinearLayout getLlEndView() {
        return mLlEndView;
    }
}
