/*
 * Fills one service-interest row with the cover image and service name, then two fixed tags shown
 * when the product category list contains "药品" or "医械". An area label and a department label each
 * show the first entry, followed by "..." and the total count when there are several. The row ends
 * with the shop name, service count and browse count. Each optional view is set to visible or gone
 * on every bind, so recycled rows do not keep an earlier item's tags.
 */
package com.ralvador.app.pairing.old.fragment.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;

public class ServerInterestAdapter extends BaseQuickAdapter<ServerInterestInfo, BaseViewHolder> {

    /**
     * The caller supplies the layout id, and that layout must contain every view id used in
     * convert.
     */
    public ServerInterestAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ServerInterestInfo info) {
        ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_item_interest), info.coverImage);
        baseViewHolder.setText(R.id.tv_item_title, info.serviceName);

        // productCategoryNames must be non-null here, and the tags appear only on an exact match
        // of a whole list entry.
        baseViewHolder.getView(R.id.tv_item_medicine).setVisibility(info.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
        baseViewHolder.getView(R.id.tv_item_apparatus).setVisibility(info.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);

        if (info.areaNames != null && info.areaNames.size() > 0) {
            String area = "";
            // Example: areas [A, B, C] give "A...3", and a single area gives "A". The number is
            // the full list size, not the count of extra entries.
            if (info.areaNames.size() > 1) {
                area = info.areaNames.get(0) + "..." + info.areaNames.size();
            } else {
                area = info.areaNames.get(0);
            }
            baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_item_area, area);
        } else {
            // A null or empty area list hides the label.
            baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
        }
        //商品种类
        if (info.productDepartmentNames != null && info.productDepartmentNames.size() > 0) {
            String type = "";
            if (info.productDepartmentNames.size() > 1) {
                // Departments use the same format as areas, so [X, Y] becomes "X...2".
                type = info.productDepartmentNames.get(0) + "..." + info.productDepartmentNames.size();
            } else {
                type = info.productDepartmentNames.get(0);
            }
            baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_item_type, type);
        } else {
            baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
        }
        //店铺名
        baseViewHolder.setText(R.id.tv_item_name, info.shopName);
        //服务次数
        baseViewHolder.setText(R.id.tv_item_count, String.valueOf(info.serviceTimes));
        //浏览量
        baseViewHolder.setText(R.id.tv_count, String.valueOf(info.browseQuantity));

    }
}
