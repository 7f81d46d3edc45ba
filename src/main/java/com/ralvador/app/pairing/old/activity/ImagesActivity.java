/*
 * Shows a vertical list of images given as strings, loading each into its row through GlideUtils.
 * start packs the list into the intent as a Serializable ArrayList, and initViews reads it back
 * under the same "imgs" key.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends BaseActivity {

    public static void start(Context context, ArrayList<String> imgs) {
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putExtra("imgs", imgs);
        context.startActivity(intent);
    }

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    List<String> imgs;

    @Override
    protected void initViews() {

        // A missing extra closes the screen, while an empty list just shows an empty RecyclerView.
        imgs = (List<String>) getIntent().getSerializableExtra("imgs");
        if (imgs == null) {
            finish();
            return;
        }

        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter uses the list directly, so each string becomes one row built from the image
        // layout.
        rvList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.image, imgs) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                GlideUtils.showImageView(ImagesActivity.this, item, (ImageView) helper.getView(R.id.img));
            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.activity_images;
    }

    @Override
    protected void loadData() {

    }


}
