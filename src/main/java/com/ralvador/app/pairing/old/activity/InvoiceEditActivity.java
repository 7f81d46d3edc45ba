/*
 * Confirms the invoice for one order. It loads the same invoice detail as the detail screen and
 * pre-fills the fields. The user then picks a taxable service name from the app-wide enum list,
 * picks a month, and manages up to six attachment images before submitting. The images list is
 * state shared by the server load, the image picker and the close buttons, and buildServerImages
 * redraws every slot from it after each change. Submitting needs a loaded info and a non-empty
 * invoiceTime. On success the screen returns RESULT_OK to its caller and finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.InvoiceDetailInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * @discription  开票信息
 */

public class InvoiceEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent under the key "int". It is used both for loading the detail and,
     * wrapped in a one-element list, for submitting.
     */
    private Integer orderId;
    /**
     * Stays null until getData succeeds. submitInvoice returns early while it is null, so nothing
     * is sent before the detail loads.
     */
    private InvoiceDetailInfo info;
    private List<ViewInfo> imgList;
    public GalleryConfig galleryConfig;
    /**
     * Ordered attachments; entry j is drawn in slot j. It holds server attachments first, then
     * picked ones in the order they were added. It is sent as attachmentList only when non-empty.
     */
    List<AttachmentListInfo> images = new ArrayList<>();
    private PermissionsManager mPermissionsManager;
    /**
     * Taken from the application-wide enums. buildEnums maps it to titles in the same order, so a
     * picker index addresses this list directly.
     */
    private List<VTInfo> enumsList;
    /**
     * Index of the last picked service name, given to the picker as its initial selection. It
     * starts at 0 and is not derived from the loaded taxServiceName.
     */
    private int choosePosition = 0;
    /**
     * Either the server's value copied in buildView or a "yyyy-MM" string from chooseDate. The
     * submit button refuses to proceed while it is empty.
     */
    private String invoiceTime;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_create);
        setTitleValue("开票记录");
        orderId = (Integer) getIntentFrom("int");
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        getData();
        aq.id(R.id.la_img_enum).clicked(this);
        aq.id(R.id.tv_invoice_time).clicked(this);
        aq.id(R.id.btn_ok).text("确认已开票").clicked(this);
        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(((R.id.la_add1))).getView(),
                aq.id(((R.id.img_add1))).getImageView(),
                aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add2))).getView(),
                aq.id(((R.id.img_add2))).getImageView(),
                aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add3))).getView(),
                aq.id(((R.id.img_add3))).getImageView(),
                aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add4))).getView(),
                aq.id(((R.id.img_add4))).getImageView(),
                aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add5))).getView(),
                aq.id(((R.id.img_add5))).getImageView(),
                aq.id(R.id.img_close5).getImageView()));
        imgList.add(new ViewInfo(aq.id(((R.id.la_add6))).getView(),
                aq.id(((R.id.img_add6))).getImageView(),
                aq.id(R.id.img_close6).getImageView()));
        // Each picked file becomes a new entry at the end of images, and the slots are then
        // redrawn. Once a sixth image is added the size exceeds 5 and buildServerImages hides this
        // add button.
        aq.id(R.id.img_add).clicked(view -> {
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

    /**
     * The amount is formatted with divideDecimalStrings on orderAmount as it arrives, not through
     * longValue as on the detail screen. Copying invoiceTime lets a time already on record pass
     * the submit check without re-picking. Server attachments are appended to images, so they are
     * sent again unless the user removes them.
     */
    private void buildView() {
        aq.id(R.id.tv_account_money).text(StringUtils.divideDecimalStrings(info.orderAmount)+"元");
        aq.id(R.id.tv_account_type).text(info.invoiceType==1?"增值税普通发票":"增值税专用发票");
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
        aq.id(R.id.et_edit).text(info.taxServiceName);
        invoiceTime = info.invoiceTime;
        aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        if (info.attachmentList != null && !info.attachmentList.isEmpty()) {
            images.addAll(info.attachmentList);
            buildServerImages();
        }

    }
    /**
     * The selected title is written into et_edit, and onClick reads that text at submit time. The
     * picker's own index is only kept for reopening.
     */
    private void buildEnums() {
        List<String> list = enumsList.stream().map(s -> s.title).collect(Collectors.toList());

        SingleOptionsPicker optionsPicker = new SingleOptionsPicker<>(this, choosePosition, list, (options1, option2, options3, v) -> {
            choosePosition = options1;
            aq.id(R.id.et_edit).text(enumsList.get(options1).title);
        });
        optionsPicker.show();
    }


    /**
     * Same request and result handling as the detail screen. The only difference is that success
     * fills the editable form through buildView.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        AjaxCallback<JSONObject> dataCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult entity = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceDetailInfo.class,
                            StringUtils.toString(object));
                    if (entity == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(entity.getResult())) {
                        info = (InvoiceDetailInfo) entity.getData();
                        buildView();
                    } else {
                        showMsg(entity.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_invoice, map, dataCallback);
    }
    /**
     * A single order id is sent as a list under "orderIds". taxServiceName is whatever text
     * et_edit holds, which may be the loaded value or a picked title.
     */
    private void submitInvoice(String taxName) {
        if (info == null) {
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        List<Integer> orderIds = new ArrayList<>();
        orderIds.add(orderId);
        map.put("orderIds", orderIds);
        map.put("taxServiceName", taxName);
        map.put("invoiceTime", invoiceTime);
        // info is there from a successful load; the type is sent back unchanged.
        map.put("invoiceType", info.invoiceType);
        if (!images.isEmpty())
            map.put("attachmentList",images);

        AjaxCallback<JSONObject> dataCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult entity = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(object));
                    if (entity == null) {
                        return;
                    }
                    // RESULT_OK tells the calling screen the invoice was confirmed before this one
                    // closes.
                    if (ResultCode.SUCCESS.equals(entity.getResult())) {
                        showMsg("开票成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showMsg(entity.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.submit_invoice, map, dataCallback);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_img_enum) {
            buildEnums();
        }
        else if (v.getId() == R.id.tv_invoice_time) {
            chooseDate();

        }else if (v.getId() == R.id.btn_ok) {
           // The text is read before validation, but it is only sent when invoiceTime is
           // non-empty.
           String taxName = aq.id(R.id.et_edit).getText().toString();
           if (StringUtils.isEmpty(invoiceTime)){
               showMsg("请选择开票时间");
               return;
           }
           submitInvoice(taxName);

        }
    }

    /**
     * checkMonth opens the picker with the current invoiceTime. Only the start callback is used:
     * it keeps year and month via the "yyyy-MM" pattern, drops the day, and mirrors the result
     * into the time view.
     */
    private void chooseDate() {
        new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
            @Override
            public void start(Date startDate) {
                invoiceTime =  AndroidUtil.formatDate(startDate, "yyyy-MM");
                aq.id(R.id.tv_invoice_time).text(invoiceTime);
            }

            @Override
            public void end(Date endDate) {

            }
        }).checkMonth(invoiceTime);
    }
    /**
     * All slots are hidden, then one slot is shown per image, capped at the six slots. Each close
     * button is tagged with its current index. Removing an entry shifts later images down, so the
     * redraw retags them. For example, with three images, closing slot 1 moves the old third image
     * into slot 1 with tag 1.
     */
    final void   buildServerImages() {
        aq.id(R.id.img_add).visibility(images.size() > 5 ? View.GONE : View.VISIBLE);
        imgList.forEach(viewInfo -> viewInfo.la.setVisibility(View.GONE));
        for (int j = 0; j < images.size() && j < imgList.size(); j++) {
            imgList.get(j).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(j).img,
                    images.get(j).attachmentDownloadPath);
            ImageView close = imgList.get(j).close;
            close.setTag(j);
            close.setOnClickListener(view -> {
                int position = (int) view.getTag();
                images.remove(position);
                buildServerImages();
            });
        }
    }
}
