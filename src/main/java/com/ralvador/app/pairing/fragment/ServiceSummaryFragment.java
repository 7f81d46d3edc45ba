/*
 * Shows a shop's description text above a vertical list of its images. The caller sets the
 * description and image list through the setters before the view is created. onCreateView then
 * calls buildList. buildList attaches an image adapter and adds an inflated text header that holds
 * the description.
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
import com.ralvador.app.pairing.bean.ImageListInfo;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;

import java.util.List;

public class ServiceSummaryFragment extends BaseFragment {

    private AQuery aq;
    /**
     * Read only once, inside buildList during onCreateView; setting it after the view exists does
     * not update the header.
     */
    private String shopDesc;
    private List<ImageListInfo> shopImages;

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public void setShopImages(List<ImageListInfo> shopImages) {
        this.shopImages = shopImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_summary, null);
        aq = new AQuery(view);
        buildList();
        return view;
    }

    private void buildList() {
        // Each row loads its image's ossUrl into the single ImageView of the row layout.
        BaseListAdapter<ImageListInfo> adapter = new BaseListAdapter<ImageListInfo>(mContext, shopImages, R.layout.image) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ImageListInfo> dataList, ImageListInfo info) {
                ImageLoadHelper.getInstance().loadPreviewImage((ImageView) holder.getView(R.id.img), info.ossUrl);
            }
        };
        aq.id(R.id.list).adapter(adapter);

        // The description header is inflated separately and added to the list's header, so it
        // scrolls with the images and sits before position 0.
        View parent=LayoutInflater.from(mContext).inflate(R.layout.summary_text, null);
        TextView textView=parent.findViewById(R.id.tv_service_desc);
        textView.setText(shopDesc);
        aq.id(R.id.list).getListView().addHeaderView(parent);

    }
}
