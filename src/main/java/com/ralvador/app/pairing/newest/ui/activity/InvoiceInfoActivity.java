/*
 * Shows the invoice details of one order and records that it was issued, with type selecting the
 * mode. loadData fetches the details and setUpViews fills the rows. setUpViews also splits the
 * attachments into an invoice picker and a red-offset picker, and makes everything read-only when
 * type is 3. The date pickers and the options picker write their choices into mInfo and the edit
 * field. submit later reads those back, builds an InvoiceInfoRequest with every attachment, and
 * sends it to submitInvoice for type 1 or modifyInvoice for any other type. In type 3 the confirm
 * button sends nothing and reopens the screen for the same order with type 2.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.InvoiceInfoRequest;
import com.ralvador.app.pairing.newest.widget.SimpleHorizontalItemView;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.InvoiceDetailInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class InvoiceInfoActivity extends BaseActivity {


    /**
     * Defaults the mode to 1, the type that loads through getInvoiceInformation and sends through
     * submitInvoice.
     */
    public static void start(Context ctx, int orderId) {
        start(ctx, orderId, 1);
    }

    public static void start(Context ctx, int orderId, int type) {
        Intent starter = new Intent(ctx, InvoiceInfoActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("type", type);
        ctx.startActivity(starter);
    }

    @BindView(R.id.item_price)
    SimpleHorizontalItemView itemPrice;
    @BindView(R.id.item_type)
    SimpleHorizontalItemView itemType;
    @BindView(R.id.item_head_up)
    SimpleHorizontalItemView itemHeadUp;
    @BindView(R.id.item_num)
    SimpleHorizontalItemView itemNum;
    @BindView(R.id.item_address)
    SimpleHorizontalItemView itemAddress;
    @BindView(R.id.item_phone)
    SimpleHorizontalItemView itemPhone;
    @BindView(R.id.item_bank)
    SimpleHorizontalItemView itemBank;
    @BindView(R.id.item_bank_num)
    SimpleHorizontalItemView itemBankNum;
    @BindView(R.id.et_edit)
    EditText etEdit;
    @BindView(R.id.iv_invoice_time)
    ImageView ivInvoiceTime;
    @BindView(R.id.tv_invoice_time)
    TextView tvInvoiceTime;
    @BindView(R.id.picker_invoice)
    TakePicContainer pickerInvoice;
    @BindView(R.id.item_ems_name)
    SimpleHorizontalItemView itemEmsName;
    @BindView(R.id.item_ems_address)
    SimpleHorizontalItemView itemEmsAddress;
    @BindView(R.id.item_ems_phone)
    SimpleHorizontalItemView itemEmsPhone;
    @BindView(R.id.ll_red_edit)
    LinearLayoutCompat llRedEdit;
    @BindView(R.id.tv_invoice_red_time)
    TextView tvInvoiceRedTime;
    @BindView(R.id.iv_invoice_red_time)
    ImageView ivInvoiceRedTime;
    @BindView(R.id.picker_invoice_red)
    TakePicContainer pickerInvoiceRed;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.ll_red_container)
    LinearLayoutCompat llRedContainer;
    @BindView(R.id.iv_img_enum)
    ImageView ivImgEnum;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_red_invoice_time)
    TextView tvRedInvoiceTime;
    @BindView(R.id.iv_red_invoice_time)
    ImageView ivRedInvoiceTime;

    /**
     * Null until the first load succeeds; the date handlers and submit return early while it is
     * null. The date pickers write their formatted results back into it, so submit sends the
     * edited values rather than the loaded ones.
     */
    private InvoiceDetailInfo mInfo;

    private int orderId;
    private int type;

    private List<VTInfo> enumsList;

    /**
     * Last date picked for the red offset date (ll_red_invoice_time), used only to seed that
     * picker on the next open.
     */
    private Date invoiceTime;
    /**
     * Last date picked for the red invoice date (ll_invoice_red_time); when null, the picker opens
     * on the current date instead.
     */
    private Date redTime;
    /**
     * Set by tapping cl_red and cleared by tv_cancel; toggleRed reads it to show the red edit
     * block and the cancel button.
     */
    private boolean isEditRed;

    /**
     * Index pre-selected in the options picker; it starts at 0 and is not derived from the
     * taxServiceName loaded from the server.
     */
    private int choosePosition = 0;

    @Override
    protected void initViews() {
        setTitle("开票信息");
        setActionBarBackgroundColor(0);
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        // Missing extras give 0, and a type of 0 takes every non-1 path, using the per-order
        // endpoint and modifyInvoice.
        orderId = getIntent().getIntExtra("orderId", 0);
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initViews reads only the first intent, so a new intent re-reads the id and mode here and
        // reloads, keeping the views in step with the latest order.
        orderId = intent.getIntExtra("orderId", 0);
        type = intent.getIntExtra("type", 0);
        loadData();
    }

    @Override
    protected void loadData() {
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        Observable<Root<InvoiceDetailInfo>> observable;
        // Type 1 goes through the batch-style request, wrapping the single order id in a
        // one-element array.
        if (type == 1) {
            Integer[] ids = {orderId};
            observable = httpService.getInvoiceInformation(new InvoiceInfoRequest(ids));
        } else {
            observable = httpService.getOrderInvoiceInformation(orderId);
        }
        observable.compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<InvoiceDetailInfo>(true, this) {
                    @Override
                    public void onSuccess(Root<InvoiceDetailInfo> response) {
                        setUpViews(response.getData());
                    }
                });
    }

    public void setUpViews(InvoiceDetailInfo info) {
        this.mInfo = info;
        itemPrice.setDesc("￥" + StringUtils.divideDecimalStrings(info.invoiceAmount));
        // An invoiceType of 1 shows the ordinary VAT invoice label; any other value shows the
        // special VAT invoice label.
        itemType.setDesc(info.invoiceType == 1 ? "增值税普通发票" : "增值税专用发票");
        itemHeadUp.setDesc(info.invoiceTitle);
        itemNum.setDesc(info.taxNo);
        itemAddress.setDesc(info.address);
        itemPhone.setDesc(info.telephone);
        itemBank.setDesc(info.depositBank);
        itemBankNum.setDesc(info.accountNumber);
        itemEmsAddress.setDesc(info.mailAddress);
        itemEmsName.setDesc(info.mailContact);
        itemEmsPhone.setDesc(info.mailContactPhone);

        etEdit.setText(info.taxServiceName);

        // Cleared first so that a reload after onNewIntent does not append the same attachments a
        // second time.
        pickerInvoice.removeAllViews();
        pickerInvoiceRed.removeAllViews();

        List<AttachmentListInfo> files = info.attachmentList;
        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                AttachmentListInfo attachmentListInfo = files.get(i);
                // Attachments with property 2 go to the red picker and every other value goes to
                // the invoice picker; submit writes back 1 and 2 to match this split.
                if (attachmentListInfo.getInvoiceProperty() == 2) {
                    pickerInvoiceRed.addView(transform(attachmentListInfo));

                } else {
                    pickerInvoice.addView(transform(attachmentListInfo));
                }
            }
        }

        pickerInvoice.setEditAble(type != 3);
        pickerInvoiceRed.setEditAble(type != 3);
        tvCancel.setVisibility(type == 3 ? View.GONE : View.VISIBLE);

        // && binds tighter than ||, so this reads (no red images && type 3) || type 1. The red
        // section is always hidden for type 1 and hidden for type 3 only when it has no red
        // images. For type 2 it is always shown, e.g. even with zero red images.
        if (pickerInvoiceRed.getPicUrl().length == 0 && type == 3 || (type == 1)) {
            llRedContainer.setVisibility(View.GONE);
        } else {
            llRedContainer.setVisibility(View.VISIBLE);
        }
        tvInvoiceTime.setText(info.invoiceTime);
        etEdit.setEnabled(type != 3);
        ivImgEnum.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        ivInvoiceTime.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        ivInvoiceRedTime.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        ivRedInvoiceTime.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        tvConfirm.setText(type == 3 ? "修改开票记录" : "确认已开票");
        tvRedInvoiceTime.setText(info.redInvoiceOffsetDate);
        tvInvoiceRedTime.setText(info.redInvoiceDate);

        // Called last because it reads the red picker filled above and overrides the tvCancel
        // visibility set a few lines earlier.
        toggleRed();
    }

    /**
     * Copies only the name and paths; the invoice property is not carried over, which is why the
     * caller picks the target picker before converting.
     */
    private MyFileInfo transform(AttachmentListInfo in) {
        MyFileInfo ret = new MyFileInfo();
        ret.setFileDownloadPath(in.attachmentDownloadPath);
        ret.setFileName(in.attachmentName);
        ret.setFileStoragePath(in.attachmentPath);
        return ret;
    }


    /**
     * Lists the titles of enumsList in a single-choice picker. A pick stores its index and writes
     * that title into etEdit, which stays editable by hand outside type 3.
     */
    private void buildEnums() {
        List<String> strings = enumsList.stream().map(vtInfo -> vtInfo.title).collect(Collectors.toList());
        new SingleOptionsPicker<>(InvoiceInfoActivity.this, choosePosition, strings, (integer, o, o2, args) -> {
            choosePosition = integer;
            etEdit.setText(enumsList.get(choosePosition).title);
        }).show();
    }

    @Override
    @OnClick({R.id.ll_invoice_time, R.id.ll_invoice_red_time, R.id.cl_red, R.id.iv_img_enum, R.id.tv_confirm, R.id.tv_cancel, R.id.ll_red_invoice_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_invoice_time:
                // Returns rather than breaks so that read-only mode and a not-yet-loaded screen
                // ignore the tap.
                if (type == 3 || mInfo == null) {
                    return;
                }
                new DataPickerUtil(InvoiceInfoActivity.this, new DataPickerUtil.DataCall() {
                    @Override
                    public void start(Date date) {
                        // Month-only format. checkMonth is seeded with the current invoiceTime
                        // string, so the picker opens on the loaded or last chosen month.
                        String time = AndroidUtil.formatDate(date, "yyyy-MM");
                        mInfo.invoiceTime = time;
                        tvInvoiceTime.setText(time);
                    }

                    @Override
                    public void end(Date date) {

                    }
                }).checkMonth(mInfo.invoiceTime);
                break;
            case R.id.iv_img_enum:
                buildEnums();
                break;
            case R.id.ll_invoice_red_time:
                if (type == 3 || mInfo == null) {
                    return;
                }
                DataPickerUtil dataPickerUtil = new DataPickerUtil(InvoiceInfoActivity.this, new DataPickerUtil.DataCall() {
                    @Override
                    public void start(Date date) {
                        redTime = date;
                        String time = AndroidUtil.formatDate(date, null);
                        mInfo.redInvoiceDate = time;
                        tvInvoiceRedTime.setText(time);
                    }

                    @Override
                    public void end(Date date) {

                    }
                });
                // Reopens on the previous choice when there is one, otherwise on today.
                if (redTime == null) {
                    dataPickerUtil.checkData(Calendar.getInstance().getTime());
                } else {
                    dataPickerUtil.checkData(redTime);
                }
                break;
            case R.id.cl_red:
                if (type == 3) {
                    return;
                }
                // Opens the red edit area in editable modes; toggleRed then also shows the cancel
                // button that closes it again.
                isEditRed = true;
                toggleRed();
                break;
            case R.id.ll_red_invoice_time:
                if (type == 3 || mInfo == null) {
                    return;
                }
                DataPickerUtil dataPickerUtil2 = new DataPickerUtil(InvoiceInfoActivity.this, new DataPickerUtil.DataCall() {
                    @Override
                    public void start(Date date) {
                        invoiceTime = date;
                        String time = AndroidUtil.formatDate(date, null);
                        mInfo.redInvoiceOffsetDate = time;
                        tvRedInvoiceTime.setText(time);
                    }

                    @Override
                    public void end(Date date) {

                    }
                });

                if (invoiceTime == null) {
                    dataPickerUtil2.checkData(Calendar.getInstance().getTime());
                } else {
                    dataPickerUtil2.checkData(invoiceTime);
                }
                break;
            case R.id.tv_confirm:
                submit();
                break;
            case R.id.tv_cancel:
                if (type == 3) {
                    return;
                }
                isEditRed = false;
                toggleRed();
                break;
        }
    }

    /**
     * In type 3 the red edit block is always shown, read-only and without cancel. Otherwise it
     * shows while editing or whenever red images exist, and cancel shows only while editing. For
     * example, with isEditRed false and one red image, the block is visible and cancel is hidden.
     */
    private void toggleRed() {
        if (type == 3) {
            llRedEdit.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            return;
        }
        llRedEdit.setVisibility(isEditRed || pickerInvoiceRed.getPicUrl().length > 0 ? View.VISIBLE : View.GONE);
        tvCancel.setVisibility(isEditRed ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        if (mInfo == null) {
            return;
        }
        // In type 3 the confirm button is labelled as modifying the record, and tapping it opens
        // this screen again for the same order in type 2 instead of sending anything.
        if (type == 3) {
            InvoiceInfoActivity.start(this, orderId, 2);
            return;
        }
        // Checks run in this order: tax service name, then invoice photos, then red dates. The
        // first failure shows a toast and stops before any request is built.
        String taxServiceName = etEdit.getText().toString();
        if (TextUtils.isEmpty(taxServiceName)) {
            ToastUtils.show("应税服务名称不能为空");
            return;
        }
        // The request carries both the id array and orderId; one of them is nulled below depending
        // on which endpoint receives it.
        InvoiceInfoRequest request = new InvoiceInfoRequest(new Integer[]{orderId});
        request.setOrderId(orderId);
        request.setTaxServiceName(taxServiceName);
        request.setInvoiceTime(mInfo.invoiceTime);
        request.setInvoiceType(mInfo.invoiceType);
        MyFileInfo[] picInvoiceUrl = pickerInvoice.getPicUrl();
        if (picInvoiceUrl == null || picInvoiceUrl.length == 0) {
            ToastUtils.show("请上传发票照片");
            return;
        }
        List<AttachmentListInfo> attachmentLists = new ArrayList<>();
        for (int i = 0; i < picInvoiceUrl.length; i++) {
            AttachmentListInfo info = new AttachmentListInfo();
            info.setAttachmentName(picInvoiceUrl[i].getFileName());
            info.setAttachmentPath(picInvoiceUrl[i].fileStoragePath);
            // Property 1 marks ordinary invoice images, matching the split done in setUpViews.
            info.setInvoiceProperty(1);
            info.isChoose = null;
            attachmentLists.add(info);
        }

        // Type 1 never sends red images or red dates, consistent with its red section always being
        // hidden.
        if (type != 1) {
            MyFileInfo[] picRedUrl = pickerInvoiceRed.getPicUrl();
            if (picRedUrl.length != 0) {
                for (int i = 0; i < picRedUrl.length; i++) {
                    AttachmentListInfo info = new AttachmentListInfo();
                    info.setAttachmentName(picRedUrl[i].getFileName());
                    info.setAttachmentPath(picRedUrl[i].fileStoragePath);
                    info.setInvoiceProperty(2);
                    info.isChoose = null;
                    attachmentLists.add(info);
                }
            }
            // Both red dates are required only when red images exist. For example, one red image
            // with an empty redInvoiceDate shows the toast and sends nothing. The attachment list
            // built so far is then discarded.
            if (picRedUrl.length != 0 && (TextUtils.isEmpty(mInfo.redInvoiceOffsetDate) || TextUtils.isEmpty(mInfo.redInvoiceDate))) {
                ToastUtils.show("发票冲红开票日期或冲红日期不能为空");
                return;
            }
            request.setRedInvoiceOffsetDate(mInfo.redInvoiceOffsetDate);
            request.setRedInvoiceDate(mInfo.redInvoiceDate);
        }
        request.setAttachmentList(attachmentLists);
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        Observable<Root<String>> observable;
        // submitInvoice takes the id array, so orderId is cleared. modifyInvoice takes the single
        // orderId, so the array is cleared, along with the type and tax service name.
        if (type == 1) {
            request.setOrderId(null);
            observable = httpService.submitInvoice(request);
        } else {
            request.setOrderIds(null);
            request.setInvoiceType(null);
            request.setTaxServiceName(null);
            observable = httpService.modifyInvoice(request);
        }
        observable.compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> response) {
                        // Reports success to any caller that waits for a result, then closes the
                        // screen.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

    }

    @Override
    public int getResId() {
        return R.layout.activity_invoice_info;
    }
}
