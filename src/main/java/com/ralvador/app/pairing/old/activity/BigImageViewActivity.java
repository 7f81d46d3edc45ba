/*
 * Shows one or more images full screen in a ViewPager, one BigImageViewFragment per entry of a
 * comma-separated URL string passed through start. The fragments are built once in initViews and
 * served by position from a FragmentPagerAdapter. With a null or empty string no adapter is set
 * and the pager stays blank. The back icon closes the screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.fragment.BigImageViewFragment;
import com.garleria.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BigImageViewActivity extends BaseActivity {

    @BindView(R.id.vp_home)
    ViewPager vpHome;

    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, BigImageViewActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_big_image_view;
    }

    @Override
    protected void initViews() {
        hideActionBar();
        setStatusBarBackgroundColor(Color.parseColor("#30353d"));
        showStatusBar();
        // For example "a.jpg,b.jpg" gives two pages, and a trailing comma adds no empty page
        // because split drops trailing empty strings.
        String url = getIntent().getStringExtra("imgUrl");
        if (!TextUtils.isEmpty(url)) {
            String[] urls = url.split(",");
            final List<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                fragments.add(BigImageViewFragment.newInstance(urls[i]));
            }
            // The fragment list is filled before the adapter is created and never changes
            // afterwards, so getCount stays fixed.
            vpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            });
        }
    }

    /**
     * Nothing is fetched here because all content comes from the intent.
     */
    @Override
    protected void loadData() {
    }

    @OnClick(R.id.iv_child_back)
    public void onClick() {
        finish();
    }
}
