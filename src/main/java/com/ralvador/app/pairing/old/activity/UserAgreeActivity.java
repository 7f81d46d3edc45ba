/*
 * Fills a FlowLayout with one TextView per entry in the lawyerType string array, in array order.
 * Each label is centred, gray on the title background colour, padded, and has a down-arrow
 * drawable on its right.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAgreeActivity extends BaseActivity {

    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;
    protected ViewPager vp;
    protected SlidingTabLayout tab;
    private List<String> mTab;

    @Override
    public void init() {
        setContentView(R.layout.test);
        setTitleValue("协议");
        String[] lawyerType = getResources().getStringArray(R.array.lawyerType);
        List<String> strings = Arrays.asList(lawyerType);
        FlowLayout flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
        int len = lawyerType.length;
        // One label is added per array entry, so an empty array leaves the layout empty.
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            tv.setBackgroundColor(ResUtils.getResColor(mContext , R.color.title_bg));
            Drawable drawable = getResources().getDrawable(R.mipmap.down);   //获取到Drawable对象
            // setCompoundDrawables draws nothing without bounds, so the drawable's bounds are set
            // to its own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());   //对Drawable进行一些列设置
            tv.setCompoundDrawables(null, null, drawable, null); //设置到控件中
            int paddingLR = DensityUtil.dip2px(mContext, 10);
            int paddingTB = DensityUtil.dip2px(mContext, 5);
            // The gap between the text and the arrow equals the horizontal padding.
            tv.setCompoundDrawablePadding(paddingLR);
            tv.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
            tv.setText(lawyerType[i]);
            flowLayout.addView(tv);
        }
    }

    /**
     * The result is truncated toward zero, not rounded. For example, 5 dp at density 1.5 gives
     * 7.5, which becomes 7.
     */
    public int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }
}
