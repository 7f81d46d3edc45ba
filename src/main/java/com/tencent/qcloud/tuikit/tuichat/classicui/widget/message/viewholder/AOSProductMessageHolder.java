/*
 * Binds an AOSProductMessageBean to a product card inside a chat message. The constructor looks up
 * the card's views by id once. layoutVariableViews fills them on each bind: the cover image
 * through Glide, the title, up to three attribute tags, up to two category tags, then the
 * manufacturer, shop and release time. Tapping the content frame reports the requirement id
 * through BaseIMManager's callback under a fixed key. A message of any other type is skipped, and
 * the views stay as they were.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tuikit.timcommon.BaseIMManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AOSProductMessageBean;

import java.util.List;

public class AOSProductMessageHolder extends MessageContentHolder {

    private ImageView img_item_interest;
    private TextView tv_item_title;
    /**
     * Three tag slots: the first two show attribute names, and the third only ever shows an
     * overflow marker.
     */
    private TextView tv_item_medicine1;
    private TextView tv_item_medicine2;
    private TextView tv_item_medicine3;
    /**
     * Shows the first service category, while tv_item_type beside it shows only the overflow
     * marker.
     */
    private TextView tv_item_area;
    private TextView tv_item_type;
    /**
     * Receives the manufacturer, and tv_item_manufactor below receives the shop name.
     */
    private TextView tv_item_name;
    private TextView tv_item_manufactor;
    private TextView tv_item_date;

    public AOSProductMessageHolder(View itemView) {
        super(itemView);
        img_item_interest = itemView.findViewById(R.id.img_item_interest);
        tv_item_title = itemView.findViewById(R.id.tv_item_title);
        tv_item_medicine1 = itemView.findViewById(R.id.tv_item_medicine1);
        tv_item_medicine2 = itemView.findViewById(R.id.tv_item_medicine2);
        tv_item_medicine3 = itemView.findViewById(R.id.tv_item_medicine3);
        tv_item_area = itemView.findViewById(R.id.tv_item_area);
        tv_item_type = itemView.findViewById(R.id.tv_item_type);
        tv_item_name = itemView.findViewById(R.id.tv_item_name);
        tv_item_manufactor = itemView.findViewById(R.id.tv_item_manufactor);
        tv_item_date = itemView.findViewById(R.id.tv_item_date);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_aos_product_chat_item;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        if (msg instanceof AOSProductMessageBean) {
            AOSProductMessageBean item = (AOSProductMessageBean) msg;

            // The corner radius of 10 is in pixels. DiskCacheStrategy.ALL keeps both the
            // downloaded image and the rounded result on disk.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(img_item_interest.getContext()).load(item.getCoverImage())
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_item_interest);
            tv_item_title.setText(item.getProductName());
            // All three tags are hidden first, so a null or empty list leaves none of them visible
            // from an earlier bind of this holder.
            tv_item_medicine1.setVisibility(View.GONE);
            tv_item_medicine2.setVisibility(View.GONE);
            tv_item_medicine3.setVisibility(View.GONE);
            List<String> productAttributeNames = item.getProductAttributeNames();
            // One name shows only tag 1. Two names show tags 1 and 2. Three or more show tags 1
            // and 2, with tag 3 as the "···" marker, so names after the second are never listed.
            if (productAttributeNames != null && productAttributeNames.size() > 0) {
                int size = productAttributeNames.size();
                tv_item_medicine1.setVisibility(View.VISIBLE);
                tv_item_medicine1.setText(productAttributeNames.get(0));
                if (size > 1) {
                    tv_item_medicine2.setVisibility(View.VISIBLE);
                    tv_item_medicine2.setText(productAttributeNames.get(1));
                } else {
                    tv_item_medicine2.setVisibility(View.GONE);
                    tv_item_medicine3.setVisibility(View.GONE);
                }
                if (size > 2) {
                    tv_item_medicine3.setVisibility(View.VISIBLE);
                    tv_item_medicine3.setText("···");
                } else {
                    tv_item_medicine3.setVisibility(View.GONE);
                }
            }

            // The category slots are reset the same way. ["A"] shows only "A", while ["A","B"] or
            // longer shows "A" plus the "···" marker in tv_item_type.
            tv_item_area.setVisibility(View.GONE);
            tv_item_type.setVisibility(View.GONE);
            List<String> serviceCategoryNames = item.getServiceCategoryNames();
            if (serviceCategoryNames != null && serviceCategoryNames.size() > 0) {
                tv_item_area.setText(serviceCategoryNames.get(0));
                tv_item_area.setVisibility(View.VISIBLE);
                if (serviceCategoryNames.size() > 1) {
                    tv_item_type.setVisibility(View.VISIBLE);
                    tv_item_type.setText("···");
                } else {
                    tv_item_type.setVisibility(View.GONE);
                }
            }
            tv_item_name.setText(item.getManufactor());
            tv_item_manufactor.setText(item.getShopName());
            // The release time is shown as received, with a fixed suffix appended.
            tv_item_date.setText(item.getReleaseTime() + "发布");

            // setOnClickListener replaces the listener set by any earlier bind, so a tap always
            // reports the bean bound last, which the listener captures.
            msgContentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receiver gets the requirement id as a String. It is null when the
                    // payload had no such key.
                    BaseIMManager.getInstance().onCallBack("KEY_PRODUCT_MESSAGE", item.getRequirementId());
                }
            });
        }
    }
}
