/*
 * Fills one requirement-interest row with the cover image, product name, up to two product
 * attribute tags plus a "···" tag when there are more, and the first service category plus a "···"
 * tag when there are more. It then sets the manufacturer, shop name, release time and browse
 * count. Every optional tag is explicitly shown or hidden on each bind, because recycled row views
 * would otherwise keep the state left by an earlier item.
 */
package com.ralvador.app.pairing.old.fragment.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;

public class RequireInterestAdapter extends BaseQuickAdapter<RequireInterestInfo, BaseViewHolder> {
    /**
     * The layout id comes from the caller, and that layout must contain every view id that convert
     * looks up.
     */
    public RequireInterestAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RequireInterestInfo info) {

        ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_item_interest), info.coverImage);
        baseViewHolder.setText(R.id.tv_item_title, info.productName);
        //药品药械
        if (info.productAttributeNames != null && info.productAttributeNames.size() > 0) {
            // Example: with three or more names, tags 1 and 2 show the first two names and tag 3
            // shows "···". With exactly one name, tag 1 shows it and tags 2 and 3 are hidden.
            int medicineSize = info.productAttributeNames.size();
            baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_item_medicine1, info.productAttributeNames.get(0));
            if (medicineSize > 1) {
                baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                baseViewHolder.setText(R.id.tv_item_medicine2, info.productAttributeNames.get(1));
            } else {
                // Tag 3 is hidden here and again by the size check below, so a single name always
                // leaves only tag 1 visible.
                baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
            }
            if (medicineSize > 2) {
                baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                // Tag 3 never shows a third name, only a marker that more names exist.
                baseViewHolder.setText(R.id.tv_item_medicine3, "···");
            } else {
                baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
            }
        } else {
            // A null or empty attribute list hides all three tags.
            baseViewHolder.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
            baseViewHolder.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
            baseViewHolder.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
        }
        //区域种类
        if (info.serviceCategoryNames != null && info.serviceCategoryNames.size() > 0) {
            baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_item_area, info.serviceCategoryNames.get(0));
            // tv_item_type never shows a category name, only the "···" marker that more than one
            // category exists.
            if (info.serviceCategoryNames.size() > 1) {
                baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                baseViewHolder.setText(R.id.tv_item_type, "···");
            } else {
                baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
            }
        } else {
            // A null or empty category list hides both the area tag and the marker.
            baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
            baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
        }
        //厂家
        baseViewHolder.setText(R.id.tv_item_name, info.manufactor);
        //店铺名
        baseViewHolder.setText(R.id.tv_item_manufactor, info.shopName);
        //发布时间
        baseViewHolder.setText(R.id.tv_item_date, info.releaseTime + "发布");
        //count
        baseViewHolder.setText(R.id.tv_count, String.valueOf(info.browseQuantity));
    }
}
