/*
 * Supplies tab labels to an Indicator, one TextView per string in the array, each sized to fit its
 * text plus padding. getCount reports the array length; getView inflates or reuses the item view,
 * sets its label, then sets its width from getTextWidth plus padding.
 */
package com.ralvador.app.pairing.newest.ui.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.Utils;
import com.shizhefei.view.indicator.Indicator;

public class TextIndicatorAdapter extends Indicator.IndicatorAdapter {

    /**
     * Labels in position order; the array reference is kept as passed, so getCount follows its
     * length.
     */
    private final String[] strings;
    /**
     * Padding in dp on each side of a label; getView converts it to pixels and applies it twice.
     */
    private int textPadding = 10;

    public TextIndicatorAdapter(String[] strings) {
        this.strings = strings;
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) parent.getContext()).getLayoutInflater().inflate(R.layout.layout_indicator_item, parent, false);
        }
        Log.e("sampleuser111", "textView111:" + convertView.getWidth());
        // The cast requires the root of layout_indicator_item to be a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(strings[position]);
        // The text must be set first because getTextWidth measures the current text; for example,
        // 60 px of text with padding converting to 30 px gives 60 + 30 * 2 = 120 px.
        textView.setWidth(getTextWidth(textView) + DisplayUtil.dip2px(Utils.getContext(), textPadding) * 2);
        Log.e("sampleuser111", "textView222:" + textView.getWidth());
        return convertView;
    }

    private int getTextWidth(TextView textView) {
        // With no view there is nothing to measure, so the width is 0.
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        TextPaint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // getTextBounds gives the tight box around the glyphs, so left plus width measures from
        // the text origin to the right edge; for example, left 2 and width 58 give 60.
        return bounds.left + bounds.width();
    }
}
