/*
 * Uploads tax payment voucher images for a single order. On start it reads the order id, fetches
 * the attachments already saved for that order, and adds them to `images`. Picking a picture
 * appends to `images`, and a close button removes one by index. After each change,
 * buildServerImages redraws the six fixed slots from `images`. The ok button posts the order id
 * list and the current attachments, then returns RESULT_OK to the caller on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.TaxDetailInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 完税凭证
 */
public class TaxCreateActivity extends BaseActivity implements View.OnClickListener {

    public GalleryConfig galleryConfig;
    /**
     * Holds one id. Submit sends the whole list, while getData reads only the first entry.
     */
    private List<Integer> orderIds;
    private TaxDetailInfo info;
    /**
     * Six slot view groups whose index matches the index in images.
     */
    private List<ViewInfo> list;
    private PermissionsManager mPermissionsManager;

    /**
     * Drives both what is drawn and what is submitted.
     */
    List<AttachmentListInfo> images = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_tax_create);
        setTitleValue("上传完税凭证");

        orderIds = new ArrayList<>();
        Integer orderId = (Integer) getIntentFrom("int");
        orderIds.add(orderId);

        aq.id(R.id.btn_ok).clicked(this);

        list = new ArrayList<>();
        // The fixed slots are filled in layout order, so slot 1 maps to index 0.
        list.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        list.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        list.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        list.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        list.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));
        list.add(new ViewInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView()));

        getData();

        // Each picked file becomes an attachment with its name, storage path and download path.
        // The download path is what the slot thumbnail loads.
        aq.id(R.id.img_add).clicked(v -> {
            ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo fileInfo) {
                    AttachmentListInfo info = new AttachmentListInfo();
                    info.attachmentName = fileInfo.fileName;
                    info.attachmentPath = fileInfo.fileStoragePath;
                    info.attachmentDownloadPath = fileInfo.fileDownloadPath;
                    images.add(info);
                    buildServerImages();
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 获取完税凭证信息
     */
    private void getData() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderIds.get(0));

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress dialog is closed before any result check, so every outcome closes
                // it.
                dismissProgressDialog();
                if (json != null) {
                    // A null result means the response could not be parsed. The screen stays
                    // empty, and no message is shown.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(TaxDetailInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // A non-success result also leaves the slots empty without a message.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (TaxDetailInfo) result.getData();
                        buildView();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.order_tax_payment_get, params, cb);
    }

    private void buildView() {
        if (info.attachmentList == null || info.attachmentList.isEmpty()) {
            return;
        }
        // Appended after any images picked before the response arrived.
        images.addAll(info.attachmentList);
        buildServerImages();
    }

    private void submitInvoice() {

        showProgressDialog();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderIds", orderIds);
        // The attachmentList key is left out when there are no images, so only the order ids are
        // sent.
        if (!images.isEmpty()) {
            params.put("attachmentList", images);
        }

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("上传成功");
                        // On success the caller gets RESULT_OK and the screen closes. Otherwise
                        // the server's info text is shown, and the screen stays open.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.order_tax_payment, params, cb);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                submitInvoice();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws all slots from images. The add button hides once six images are present (size > 5).
     * Only the first six images are drawn, because list has only six slots.
     */
    final void buildServerImages() {
        aq.id(R.id.img_add).visibility(images.size() > 5 ? View.GONE : View.VISIBLE);
        // Every slot is hidden first, so after a removal the last slot no longer shows a stale
        // image.
        list.forEach(info -> {
            info.la.setVisibility(View.GONE);
        });
        for (int i = 0; i < images.size() && i < list.size(); i++) {
            list.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(list.get(i).img, images.get(i).attachmentDownloadPath);
            // The tag stores the index at draw time. The redraw after a removal re-tags each slot,
            // so the indexes shift down with the list.
            list.get(i).close.setTag(i);
            list.get(i).close.setOnClickListener(v -> {
                // Unboxing to a primitive int makes the call remove by index, not by object. For
                // example, with three images, closing slot 0 removes the first one, and the redraw
                // shows the other two in slots 0 and 1.
                int posi = (int) v.getTag();
                images.remove(posi);
                buildServerImages();
            });
        }
    }
}
