/*
 * Loads one shop detail record from the server and shows its description and up to six images in a
 * fixed layout. onCreateView inflates the layout, starts the request through getData and collects
 * the six image slots. The AQuery callback parses the JSON into a ShopDetailThreeInfo, stores it
 * in info and calls buildView, which fills the image slots and the summary text. A null response
 * or a non-success result code only shows a message and leaves the view as inflated.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.bean.ShopDetailThreeInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopService3Fragment extends BaseFragment {
    private AQuery aq;
    /**
     * Set only by a successful response; buildView and buildServerImages read it and are only
     * called after it has been assigned.
     */
    private ShopDetailThreeInfo info;
    /**
     * Holds the six image slots in layout order, so server image i goes into slot i.
     */
    private final List<ImageView> imgList = new ArrayList<>();

    private int syncStatus = 0;

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_shop_service3, null);
        aq = new AQuery(view);
        getData();
        // Cleared before refilling because onCreateView may run again on the same fragment
        // instance, and views kept from an earlier inflation would otherwise shift the slot
        // indexes.
        imgList.clear();
        imgList.add(aq.id(R.id.img_add1).getImageView());
        imgList.add(aq.id(R.id.img_add2).getImageView());
        imgList.add(aq.id(R.id.img_add3).getImageView());
        imgList.add(aq.id(R.id.img_add4).getImageView());
        imgList.add(aq.id(R.id.img_add5).getImageView());
        imgList.add(aq.id(R.id.img_add6).getImageView());
        return view;
    }

    /**
     * Reveals one slot per server image, in order: with three images, slots one to three become
     * visible and the rest keep their layout visibility. The image list must hold at most six
     * entries, the number of slots.
     */
    private void buildServerImages() {
        if (info.images == null) {
            return;
        }

        for (int i = 0; i < info.images.size(); i++) {
            imgList.get(i).setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i), info.images.get(i).ossUrl);
        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Fixed values sent with every request to Api.shop_detail: status 0 and type 3.
        params.put("status", 0);
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult jsonResult = ECJSon2BeanUtils
                            .toJSonDataResult(ShopDetailThreeInfo.class, StringUtils.toString(json));
                    // A body that cannot be parsed is dropped without a message, and the progress
                    // dialog has already been closed.
                    if (jsonResult == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        // 加载信息数据
                        info = (ShopDetailThreeInfo) jsonResult.getData();
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, cb);
    }

    private void buildView() {
        // 加载图片
        buildServerImages();
        aq.id(R.id.tv_qy_summary).text(info.shopDesc);
    }
}
