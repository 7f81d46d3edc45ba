/*
 * Shows one labelled form row whose title, hint, status, marker, arrow icon, colours and
 * editability come from XML attributes. The constructor reads the attributes and then initViews
 * inflates the layout and binds the child views, so the bound fields are usable only after
 * construction. The row shows either an editable EditText or a read-only TextView, and a watcher
 * copies every edit into the TextView, which is what getText reads. setEnable can later force the
 * read-only form.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvador.app.pairing.R;

/**
 * 认证选项条目控件
 */
public class QualificationChooseItemView extends RelativeLayout {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.et_text)
    EditText etText;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.tv_start)
    TextView tvStart;

    private String title;
    private String desc;
    private String itemStatus;

    /**
     * Read once from the attributes; setEnable and initViews both use it to decide whether
     * tvDetail shows.
     */
    private boolean isShowDetail;

    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.tv_status)
    TextView tvStatus;

    private boolean isShowArrow;
    private boolean isShowXing;
    private int itemTextColor;
    private int src;

    /**
     * Chooses editable or read-only display at inflation, and setEnable(true) falls back to this
     * choice.
     */
    private boolean editAble;
    private OnAfterTextChangedListener onAfterTextChangedListener;

    public interface OnAfterTextChangedListener {
        public void afterTextChanged(EditText editText, Editable editable);
    }

    public QualificationChooseItemView(Context context) {
        this(context, null);
    }

    public QualificationChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QualificationChooseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes below are read by index, so each index must match its position in the
        // QualificationChooseItemView styleable declaration.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QualificationChooseItemView);
        if (typedArray != null) {
            title = typedArray.getString(6);
            desc = typedArray.getString(5);
            itemStatus = typedArray.getString(4);
            isShowDetail = typedArray.getBoolean(8, false);
            isShowArrow = typedArray.getBoolean(2, true);
            isShowXing = typedArray.getBoolean(3, false);
            // The title colour falls back to #999999 when the attribute is not set.
            itemTextColor = typedArray.getColor(7,
                    Color.parseColor("#999999"));
            // Zero means no custom icon, and initViews then keeps the layout's own arrow image.
            src = typedArray.getResourceId(0, 0);
            editAble = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        initViews();
    }

    //初始化视图：inflate 布局、描述、查看详情是否显示等
    public void initViews() {
        // The layout is attached to this view, and binding must follow inflation because it looks
        // the child views up by id.
        inflate(getContext(), R.layout.layout_qualification_choose_item, this);
        ButterKnife.bind(this);
        tvTitle.setText(title);
        // Exactly one of the edit field and the plain text shows, and both get the same hint.
        etText.setVisibility(editAble ? View.VISIBLE : View.GONE);
        tvText.setVisibility(editAble ? View.GONE: View.VISIBLE);
        etText.setHint(desc);
        tvText.setHint(desc);
        tvDetail.setVisibility(isShowDetail ? View.VISIBLE : View.GONE);
        tvTitle.setTextColor(itemTextColor);
        ivArrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
        tvStatus.setText(itemStatus);
        if (src != 0) {
            ivArrow.setImageResource(src);
        }
        tvStart.setVisibility(isShowXing ? View.VISIBLE : View.GONE);

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The external listener runs before the text is copied, so during its callback
                // tvText still holds the old value.
                if (onAfterTextChangedListener != null) {
                    onAfterTextChangedListener.afterTextChanged(etText, s);
                }
                tvText.setText( s.toString());
            }
        });
    }

    /**
     * Disabling shows the read-only text and hides the detail link; enabling restores the
     * visibility chosen from the attributes.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            etText.setVisibility(editAble ? View.VISIBLE : View.GONE);
            tvText.setVisibility(editAble ? View.GONE: View.VISIBLE);
            tvDetail.setVisibility(isShowDetail ? View.VISIBLE : View.GONE);
        } else {
            etText.setVisibility(View.GONE);
            tvText.setVisibility(View.VISIBLE);
            tvDetail.setVisibility(View.GONE);
        }
        // The arrow shows only when enabled and isShowArrow is set.
        ivArrow.setVisibility(enable ? isShowArrow ? View.VISIBLE : View.GONE : View.GONE);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void setOnDetailClickListener(OnClickListener onClickListener) {
        tvDetail.setOnClickListener(onClickListener);
    }

    //强制文本为单行显示，末尾省略
    public void setSingleLine() {
        tvText.setSingleLine();
        tvText.setEllipsize(TextUtils.TruncateAt.END);
        etText.setSingleLine();
        etText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Overrides isShowArrow directly, and a later setEnable call resets it.
     */
    public void setImgVisible(boolean visible) {
        ivArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getIvArrow() {
        return ivArrow;
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void addTextChangedListener(OnAfterTextChangedListener onAfterTextChangedListener) {
        this.onAfterTextChangedListener = onAfterTextChangedListener;
    }

    public EditText getEtText() {
        return etText;
    }

    /**
     * Setting the edit field also triggers the watcher, so the listener fires and tvText is
     * written a second time.
     */
    public void setText(String text) {
        etText.setText(text);
        tvText.setText(text);
    }

    /**
     * Reads tvText, which the watcher keeps equal to the edit field, so the result is correct in
     * both modes.
     */
    public String getText() {
        return tvText.getText().toString();
    }
}
