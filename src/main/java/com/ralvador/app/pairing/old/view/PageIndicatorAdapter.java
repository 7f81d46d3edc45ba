/*
 * Builds the tabs and pages for a pager indicator from a fixed array of tab titles and a parallel
 * list of fragments. Each tab is an inflated TextView whose width is measured from its text and
 * then padded. setTabString rewrites the number inside the "(...)" of one title and refreshes the
 * adapter, and getItemPosition makes every page rebuild on that refresh.
 */
package com.ralvador.app.pairing.old.view;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvador.app.pairing.R;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.Utils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * @ClassName PageIndicatorAdapter
 * @Description ViewPage页面指示器，适配器
 **/
public class PageIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] strings;
    /**
     * Padding in dp added to each side of a tab; the three-argument constructor keeps the default
     * of 10.
     */
    private int textPadding = 10;

    public PageIndicatorAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] strings) {
        super(fragmentManager);
        this.fragments = fragments;
        this.strings = strings;
    }

    public PageIndicatorAdapter(FragmentManager fragmentManager, List<Fragment> fragments,
                                String[] strings, int textPadding){
        super(fragmentManager);
        this.fragments = fragments;
        this.strings = strings;
        this.textPadding = textPadding;
    }

    @Override
    public int getCount() {
        // The tab count comes from the titles, so fragments must hold at least this many entries
        // or getFragmentForPage fails with an index error.
        return strings.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // A recycled view is reused as is; only a missing one is inflated, and the cast below
            // assumes the layout's root is a TextView.
            convertView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.layout_tab_item, container, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(strings[position]);
        // The final width is text width times 1.2 plus the converted padding on both sides; with
        // text 100 px and padding converting to 20 px that is 120 + 40 = 160 px.
        int width = getTextWidth((TextView) convertView);
        // Pager查询文字宽度,得到合适的宽度
        textView.setWidth(((int) (width * 1.2f + DisplayUtil.dip2px(Utils.getContext(), textPadding) * 2)));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }

    /**
     * 测量字符串的宽度
     */
    private int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Adding left to width gives the right edge of the glyph bounds, so any offset before the
        // first glyph is also counted.
        return bounds.left + bounds.width();
    }

    public void setTabString(int position, int value) {
        String string = strings[position];
        // The prefix keeps everything up to and including the first "(", so "Orders(3)" with value
        // 5 becomes "Orders(5)"; without a "(" the prefix is empty and the title becomes just
        // "5)".
        String prefix = string.substring(0, string.indexOf("(")+1);
        strings[position] = prefix + value + ")";
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt on notifyDataSetChanged
        return -2;
    }
}
