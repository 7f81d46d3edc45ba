/*
 * Shows one image in a BigImageView, using the URL that newInstance stores in the fragment's
 * arguments under "imgUrl".
 */
package com.ralvador.app.pairing.old.fragment;

import android.net.Uri;
import android.os.Bundle;

import butterknife.BindView;

import com.github.piasy.biv.view.BigImageView;
import com.ralvador.app.pairing.R;
import com.garleria.base.http.fragment.BaseFragment;

public class BigImageViewFragment extends BaseFragment {
    @BindView(R.id.big_iv)
    BigImageView bigIv;

    public static BigImageViewFragment newInstance(String imgUrl) {
        BigImageViewFragment fragment = new BigImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        String urlString = getArguments().getString("imgUrl");
        bigIv.showImage(Uri.parse(urlString));
    }

    /**
     * Nothing is fetched here; the image starts loading in initViews.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public int getResId() {
        return R.layout.fragment_big_image_view;
    }
}
