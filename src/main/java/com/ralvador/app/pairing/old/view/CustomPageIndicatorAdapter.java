/*
 * Supplies an IndicatorViewPager with one text tab per title and one fragment per page. Each tab
 * view sizes itself to its measured text plus padding. Each tab's count badge is kept in a map, so
 * setCount can update it later without rebuilding tabs. setTabString rewrites the number inside a
 * title and notifies the pager. Because getItemPosition returns POSITION_NONE, that notification
 * rebuilds the pages.
 */
package com.ralvador.app.pairing.old.view;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.ralvador.app.pairing.R;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.Utils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPageIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * Indexed by the same positions as strings, so it needs at least as many entries as there are
     * titles.
     */
    private List<Fragment> fragments;
    private String[] strings;
    /**
     * Horizontal padding per side, in dp.
     */
    private int textPadding = 10;
    /**
     * Filled by getViewForTab, so it stays empty until the tabs are first built.
     */
    private Map<Integer, TextView> integerTextViewMap = new HashMap<>();

    public CustomPageIndicatorAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] strings) {
        super(fragmentManager);
        this.fragments = fragments;
        this.strings = strings;
    }

    public CustomPageIndicatorAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] strings, int textPadding) {
        super(fragmentManager);
        this.fragments = fragments;
        this.strings = strings;
        this.textPadding = textPadding;
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, not from the fragment list.
        return strings.length;
    }

    @Override
    public View getViewForTab(int i, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.layout_custom_tab_item, container, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
        textView.setText(strings[i]);
        // Width = text width * 1.2 + two paddings in px. For example, 100 px of text with 10 dp at
        // density 3 gives 120 + 60 = 180 px.
        textView.setWidth((int) (getTextWidth(textView) * 1.2f + DisplayUtil.dip2px(Utils.getContext(), textPadding) * 2));
        integerTextViewMap.put(i, convertView.findViewById(R.id.tv_count));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int i) {
        return fragments.get(i);
    }

    /**
     * Returns the right edge of the text's pixel bounds, or 0 for a null view.
     */
    private int getTextWidth(TextView mAdapterTextView) {
        if (mAdapterTextView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String str = mAdapterTextView.getText().toString();
        mAdapterTextView.getPaint().getTextBounds(str, 0, str.length(), bounds);
        return bounds.left + bounds.width();
    }

    public void setTabString(int position, int count) {
        String str = strings[position];
        // Keeps everything up to and including the first "(". For example, "Orders(3)" with count
        // 5 becomes "Orders(5)". With no "(", indexOf gives -1, the prefix is empty and the title
        // becomes "5)".
        String prefix = str.substring(0, str.indexOf("(") + 1);
        strings[position] = prefix + count + ")";
        notifyDataSetChanged();
    }

    public void setCount(int position, int count) {
        TextView textView = integerTextViewMap.get(position);
        // Positions whose tab has not been built yet are ignored.
        if (textView == null) {
            return;
        }
        // A zero count hides the badge entirely.
        textView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        textView.setText(String.valueOf(count));
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
