/*
 * Shows a shop's description as a header above a list of its images, each loaded through
 * ImageLoadHelper. The description and image list must be set through the setters before
 * onCreateView, since buildList reads both once when the view is created.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;

import java.util.List;

public class MyServiceSummaryFragment extends BaseFragment {

    private String shopDesc;
    private List<String> shopImages;
    private AQuery aq;

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public void setShopImages(List<String> shopImages) {
        this.shopImages = shopImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_summary, null);
        aq = new AQuery(inflate);

        buildList();
        return inflate;
    }

    /**
     * Binds the image adapter and then adds the description header; each view creation makes a
     * fresh header for the newly inflated list.
     */
    private void buildList() {
        BaseListAdapter<String> baseListAdapter = new BaseListAdapter<String>(mContext, shopImages, R.layout.image) {

            @Override
            public void getView(BaseViewHolder holder, int i, List<String> list, String item) {
                ImageView imageView = holder.getView(R.id.img);
                ImageLoadHelper.getInstance().loadPreviewImage(imageView, item);
            }
        };
        // The image list is fixed here; setting new images later does not update the adapter.
        aq.id(R.id.list).adapter(baseListAdapter);

        // The header is inflated without a parent and attached to the list through addHeaderView,
        // so it scrolls with the images.
        View summary = LayoutInflater.from(mContext).inflate(R.layout.summary_text, null);
        TextView tv_service_desc = (TextView) summary.findViewById(R.id.tv_service_desc);
        tv_service_desc.setText(shopDesc);
        aq.id(R.id.list).getListView().addHeaderView(summary);
    }
}
