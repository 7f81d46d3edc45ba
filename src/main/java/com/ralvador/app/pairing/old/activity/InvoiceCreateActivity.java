/*
 * Records that an invoice has been issued for one order. init takes the order id, pulls the
 * taxable-service names from the app's cached enums, fetches the order's invoice details into info
 * and wires six fixed image slots. The user picks a service name, an issue month and up to six
 * invoice photos. Photos accumulate in images, and buildServerImages redraws the slots from that
 * list after every add or remove. Confirming checks the month and photos, then submitInvoice posts
 * everything and, on success, returns RESULT_OK to the caller and closes.
 */
package com.ralvador.app.pairing.old.activity;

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

public class InvoiceCreateActivity extends BaseActivity implements View.OnClickListener {
    private InvoiceDetailInfo info;
    /**
     * Holds the single order id from the intent, because the server calls take a list.
     */
    private List<Integer> orderIds;
    private List<VTInfo> enumsList;
    private String invoiceTime;
    /**
     * Six slot views, built once in init, that buildServerImages maps onto images by index.
     */
    private List<ViewInfo> imgList;
    public GalleryConfig galleryConfig;
    /**
     * Attachment records in the order they were added. Its size also decides which slots show and
     * whether the add button stays visible.
     */
    List<AttachmentListInfo> images = new ArrayList<>();
    private PermissionsManager mPermissionsManager;
    /**
     * Index of the last service name chosen, so reopening the picker starts on it. The first time,
     * 0 selects the first entry.
     */
    private int choosePosition = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_create);
        setTitleValue("开票记录");
        Integer orderId = (Integer)getIntentFrom("int");
        orderIds = new ArrayList<>();
        orderIds.add(orderId);

        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        getData();
        aq.id(R.id.la_img_enum).clicked(this);
        aq.id(R.id.tv_invoice_time).clicked(this);
        aq.id(R.id.btn_ok).text("确认已开票").clicked(this);

        imgList = new ArrayList<>();
        imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));
        imgList.add(new ViewInfo(aq.id(R.id.la_add6).getView(), aq.id(R.id.img_add6).getImageView(), aq.id(R.id.img_close6).getImageView()));
        aq.id(R.id.img_add).clicked( v -> {
            // Each picked file becomes an attachment record carrying the name, storage path and
            // download path from the pick result. Only the download path is used to draw the
            // thumbnail.
            ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo myFileInfo) {
                    AttachmentListInfo info = new AttachmentListInfo();
                    info.attachmentName = myFileInfo.fileName;
                    info.attachmentPath = myFileInfo.fileStoragePath;
                    info.attachmentDownloadPath = myFileInfo.fileDownloadPath;
                    images.add(info);
                    buildServerImages();
                }
            });

        });
    }

    private void buildView() {
        aq.id(R.id.tv_account_money).text(StringUtils.divideDecimalStrings(info.invoiceAmount) + "元");
        // An invoiceType of 1 is shown as an ordinary VAT invoice; any other value is shown as a
        // special VAT invoice.
        aq.id(R.id.tv_account_type).text(info.invoiceType == 1 ? "增值税普通发票" : "增值税专用发票");
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);

        // A month already stored on the server is copied into invoiceTime, so the confirm check
        // passes without picking a date again.
        if (StringUtils.isNotEmpty(info.invoiceTime)) {
            invoiceTime = info.invoiceTime;
            aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        }

    }

    private void buildEnums() {

        // The picker shows titles only. The chosen index is used to look the title back up in
        // enumsList and write it into et_edit, whose text is what submitInvoice later sends.
        List<String> strings = enumsList.stream().map(s -> s.title).collect(Collectors.toList());
        new SingleOptionsPicker<>(this, choosePosition, strings, (options1, option2, options3, v) -> {
            choosePosition = options1;
            aq.id(R.id.et_edit).text(enumsList.get(options1).title);

        }).show();


    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Queries the details for orderIds. The response is handled as in submitInvoice, except
        // that success stores the detail in info and fills the form.
        map.put("orderIds", orderIds);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceDetailInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        info = (InvoiceDetailInfo) baseJSonResult.getData();
                        buildView();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_invoice_information, map, ajaxCallback);
    }

    private void submitInvoice(String num) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderIds", orderIds);
        map.put("taxServiceName", num);
        map.put("invoiceTime", invoiceTime);
        // invoiceType is added only once getData has filled info, so a confirm made before the
        // details load sends no type.
        if (info != null) {
            map.put("invoiceType", info.invoiceType);
        }
        map.put("attachmentList", images);


        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        showMsg("开票成功");
                        // RESULT_OK lets the screen that opened this one tell a completed
                        // submission from a back press.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.submit_invoice, map, ajaxCallback);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_img_enum) {
            buildEnums();
        } else if (v.getId() == R.id.tv_invoice_time) {
            chooseDate();
        } else if (v.getId() == R.id.btn_ok) {
            // The service name is read from the et_edit text at confirm time and is not itself
            // validated. Only the month and at least one photo are required, and they are checked
            // in that order.
            String num = aq.id(R.id.et_edit).getText().toString();
            if (StringUtils.isEmpty(invoiceTime)) {
                showMsg("请选择开票时间");
                return;
            }
            if (StringUtils.isEmpty(images)) {
                showMsg("请上传发票照片");
                return;
            }
            submitInvoice(num);
        }
    }


    private void chooseDate() {
        DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
            @Override
            public void start(Date date) {
                // Only year and month are kept, so invoiceTime has month precision.
                invoiceTime = AndroidUtil.formatDate(date, "yyyy-MM");
                aq.id(R.id.tv_invoice_time).text(invoiceTime);
            }

            @Override
            public void end(Date date) {

            }
        });
        // The current month, or null before any is chosen, is handed to the picker. Only the start
        // callback updates the screen.
        dataPickerUtil.checkMonth(invoiceTime);
    }

    final void buildServerImages() {
        // The add button hides once six images exist, which matches the six slots in imgList. At
        // five images it stays visible for one more.
        aq.id(R.id.img_add).visibility(images.size() > 5 ? View.GONE : View.VISIBLE);
        // All slots are hidden first so that a slot left over after a removal does not keep
        // showing an old picture.
        imgList.forEach(info -> info.la.setVisibility(View.GONE));

        for (int i = 0; i < images.size(); i++) {


            imgList.get(i).la.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(imgList.get(i).img, images.get(i).attachmentDownloadPath);
            ImageView imageView = imgList.get(i).close;
            // The tag stores the slot index for the click handler. Each redraw tags again, so
            // indices keep matching images after shifts. For example, removing index 1 of three
            // moves the old third image into slot 1 and hides slot 2.
            imageView.setTag(i);
            imageView.setOnClickListener((v) -> {
                Integer tag = (Integer) v.getTag();
                // intValue selects List.remove(int), which removes by position. Passing the
                // Integer itself would call remove(Object), which matches no attachment record and
                // removes nothing.
                images.remove(tag.intValue());
                buildServerImages();
            });
        }

    }

}
