/*
 * Shows a provider's description as a header above a list of its images. The description and the
 * image list must be set before the view is created, because buildList reads them only once, from
 * onCreateView, and setter calls after that do not change the screen.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;

import java.util.List;

/**
 * 功能：服务商摘要
 */
public class MyServiceSummaryFragment extends BaseFragment {

    private AQuery aq;

    /**
     * 服务商描述
     */
    private String shopDesc;

    /**
     * 服务商图片列表
     */
    private List<String> shopImages;

    /**
     * 设置服务商描述
     *
     * @param shopDesc 服务商描述
     */
    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    /**
     * 设置服务商图片列表
     *
     * @param shopImages 服务商图片列表
     */
    public void setShopImages(List<String> shopImages) {
        this.shopImages = shopImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_summary, null);
        aq = new AQuery(view);
        buildList();

        return view;
    }

    /**
     * 构造服务商图片列表
     */
    private void buildList() {
        // Each row loads one image URL string into the image view of the row layout.
        BaseListAdapter adapter = new BaseListAdapter<String>(mContext, shopImages, R.layout.image) {
            @Override
            public void getView(BaseViewHolder holder, int pos, List<String> parent, String item) {
                ImageLoadHelper.getInstance().loadPreviewImage((ImageView) holder.getView(R.id.img), item);
            }
        };

        aq.id(R.id.list).adapter(adapter);

        // 构造服务商描述布局
        View v = LayoutInflater.from(mContext).inflate(R.layout.summary_text, null);
        ((TextView) v.findViewById(R.id.tv_service_desc)).setText(shopDesc);
        // The description is attached as a list header, so it scrolls with the images and sits
        // above them.
        aq.id(R.id.list).getListView().addHeaderView(v);
    }

}
