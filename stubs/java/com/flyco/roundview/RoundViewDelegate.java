// Stand-in for FlycoRoundView (com.flyco.roundview:FlycoRoundView_Lib), which no registry serves:
// builds the background of a round view (corner radius, stroke, normal and pressed colours) from the
// rv_* attributes (res/values/attrs_roundview.xml) and the setters.
package com.flyco.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvador.app.pairing.R;

/**
 * Reads the rv_* attributes once in the constructor, then rebuilds the whole background through
 * setBgSelector after each change. A pressed state is added only when a background or stroke press
 * colour was given, and it uses the normal colour for whichever was not given. With ripple enabled
 * and a background press colour, a RippleDrawable replaces the state list. Any per-corner radius
 * above zero overrides cornerRadius for all four corners, so a TL of 8 with the others at 0 gives
 * only one rounded corner.
 */
public class RoundViewDelegate {

    /**
     * Marks a pressed colour that was not given.
     */
    private static final int UNSET = Integer.MAX_VALUE;

    private final View view;
    private int backgroundColor;
    private int backgroundPressColor;
    private int cornerRadius;
    private int cornerRadiusTL;
    private int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;
    private int textPressColor;
    private boolean isRadiusHalfHeight;
    private boolean isWidthHeightEqual;
    private boolean isRippleEnable;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        // RoundTextView, RoundLinearLayout and RoundRelativeLayout declare the same attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = ta.getColor(R.styleable.RoundTextView_rv_backgroundColor, Color.TRANSPARENT);
        backgroundPressColor = ta.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, UNSET);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        cornerRadiusTL = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        cornerRadiusTR = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        cornerRadiusBL = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        cornerRadiusBR = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundTextView_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = ta.getColor(R.styleable.RoundTextView_rv_strokePressColor, UNSET);
        textPressColor = ta.getColor(R.styleable.RoundTextView_rv_textPressColor, UNSET);
        isRadiusHalfHeight = ta.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        isWidthHeightEqual = ta.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
        isRippleEnable = ta.getBoolean(R.styleable.RoundTextView_rv_isRippleEnable, false);
        ta.recycle();
        setBgSelector();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    /**
     * Radius in dp.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = Math.round(cornerRadius * view.getResources().getDisplayMetrics().density);
        setBgSelector();
    }

    boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }

    /**
     * With rv_isRadiusHalfHeight the corners follow the view's height.
     */
    void onSizeChanged(int height) {
        if (isRadiusHalfHeight) {
            cornerRadius = height / 2;
            setBgSelector();
        }
    }

    private void setBgSelector() {
        GradientDrawable normal = shape(backgroundColor, strokeColor);
        boolean hasPress = backgroundPressColor != UNSET || strokePressColor != UNSET;
        Drawable background;
        if (isRippleEnable && backgroundPressColor != UNSET) {
            background = new RippleDrawable(ColorStateList.valueOf(backgroundPressColor), normal, null);
        } else if (hasPress) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    shape(backgroundPressColor != UNSET ? backgroundPressColor : backgroundColor,
                            strokePressColor != UNSET ? strokePressColor : strokeColor));
            states.addState(new int[]{}, normal);
            background = states;
        } else {
            background = normal;
        }
        view.setBackground(background);
        if (view instanceof TextView && textPressColor != UNSET) {
            TextView textView = (TextView) view;
            int textColor = textView.getTextColors().getDefaultColor();
            textView.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{textPressColor, textColor}));
        }
    }

    private GradientDrawable shape(int color, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            drawable.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
                    cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setStroke(strokeWidth, stroke);
        return drawable;
    }
}
