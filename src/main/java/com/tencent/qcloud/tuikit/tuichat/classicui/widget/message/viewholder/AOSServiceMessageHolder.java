/*
 * Binds an AOSServiceMessageBean to a service card inside a chat message. layoutVariableViews
 * loads the cover with Glide, sets the title, and turns two fixed tags on or off according to the
 * category names. It then summarises the area and department lists and shows the shop name and the
 * service count. Tapping the content frame reports the service id through BaseIMManager's
 * callback, under the same key the product card uses. A message of another type is skipped.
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
import com.tencent.qcloud.tuikit.tuichat.bean.message.AOSServiceMessageBean;

public class AOSServiceMessageHolder extends MessageContentHolder {

    private ImageView img_item_interest;
    private TextView tv_item_title;
    private TextView tv_item_area;
    private TextView tv_item_type;
    /**
     * Receives the shop name.
     */
    private TextView tv_item_name;
    /**
     * tv_item_apparatus and tv_item_medicine are shown or hidden by whether a fixed category name
     * appears in productCategoryNames.
     */
    private TextView tv_item_apparatus;
    private TextView tv_item_medicine;
    private TextView tv_item_count;

    public AOSServiceMessageHolder(View itemView) {
        super(itemView);
        img_item_interest = itemView.findViewById(R.id.img_item_interest);
        tv_item_title = itemView.findViewById(R.id.tv_item_title);
        tv_item_area = itemView.findViewById(R.id.tv_item_area);
        tv_item_type = itemView.findViewById(R.id.tv_item_type);
        tv_item_name = itemView.findViewById(R.id.tv_item_name);
        tv_item_apparatus = itemView.findViewById(R.id.tv_item_apparatus);
        tv_item_medicine = itemView.findViewById(R.id.tv_item_medicine);
        tv_item_count = itemView.findViewById(R.id.tv_item_count);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_aos_service_chat_item;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        if (msg instanceof AOSServiceMessageBean) {
            AOSServiceMessageBean item = (AOSServiceMessageBean) msg;

            // Same rounded-corner and disk-cache settings as the product card.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(img_item_interest.getContext()).load(item.getCoverImage())
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_item_interest);
            tv_item_title.setText(item.getServiceName());
            // Each tag shows only when the list holds that exact string. A null list hides both
            // tags, and both can show at once.
            tv_item_medicine.setVisibility(item.productCategoryNames != null && item.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
            tv_item_apparatus.setVisibility(item.productCategoryNames != null && item.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
            if (item.areaNames != null && item.areaNames.size() > 0) {
                // A single entry shows only its name. Longer lists show the first name, then
                // "...", then the total, so ["A","B","C"] becomes "A...3".
                String area = item.areaNames.size() > 1 ? item.areaNames.get(0) + "..." + item.areaNames.size() : item.areaNames.get(0);
                tv_item_area.setVisibility(View.VISIBLE);
                tv_item_area.setText(area);
            } else {
                tv_item_area.setVisibility(View.GONE);
            }
            if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                // Departments are summarised the same way, so ["X","Y"] becomes "X...2". A null or
                // empty list hides the slot.
                String dept = item.productDepartmentNames.size() > 1 ? item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size() : item.productDepartmentNames.get(0);
                tv_item_type.setVisibility(View.VISIBLE);
                tv_item_type.setText(dept);
            } else {
                tv_item_type.setVisibility(View.GONE);
            }
            tv_item_name.setText(item.shopName);
            // The count is shown as a plain number, so 0 appears as "0".
            tv_item_count.setText(String.valueOf(item.serviceTimes));

            msgContentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The int service id goes where the product card passes its String requirement
                    // id, so a receiver of this key can get either type.
                    BaseIMManager.getInstance().onCallBack("KEY_PRODUCT_MESSAGE", item.getServiceId());
                }
            });
        }
    }
}
