/*
 * Shows acceptance records for an order item and lets the user submit a new acceptance decision.
 * When started with a CheckRecordInfo, it works in detail mode: it shows that one record and
 * fetches its full detail. When started with order ids, it fetches the record list and, for type
 * 2, moves the first record into the detail section. loadData relies on the fields and adapter
 * that initViews sets, so it has to run after it. submit posts the form and, on success, returns
 * the caller's index and tabIndex with the chosen status through setResult.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ServiceResultRequest;
import com.ralvador.app.pairing.newest.widget.SimpleHorizontalItemView;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.CheckRecordInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 验收结果
 */
public class AcceptanceResultsActivity extends BaseActivity {


    /**
     * Lists earlier records; tapping one reopens this activity in detail mode for that record.
     */
    private BaseQuickAdapter<CheckRecordInfo, BaseViewHolder> baseQuickAdapter;
    private int orderDetailItemId;
    private int orderId;
    /**
     * Only read outside detail mode. A value of 1 hides llInfo, 2 also fills the detail section
     * with the first fetched record, and any value other than 1 hides llInfo2.
     */
    private int type;
    /**
     * Non-null only when started through start(Context, CheckRecordInfo); it switches both
     * initViews and loadData to detail mode.
     */
    private CheckRecordInfo info;

    @BindView(R.id.item_time)
    SimpleHorizontalItemView itemTime;
    @BindView(R.id.item_caozuo)
    SimpleHorizontalItemView itemCaozuo;
    @BindView(R.id.item_suggest)
    SimpleHorizontalItemView itemSuggest;
    @BindView(R.id.picker_fujian2)
    TakePicContainer pickerFujian2;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @BindView(R.id.et_suggest)
    EditText etSuggest;
    @BindView(R.id.picker_fujian)
    TakePicContainer pickerFujian;
    @BindView(R.id.ll_record)
    LinearLayout llRecord;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;
    @BindView(R.id.ll_btn)
    LinearLayout llBtn;
    @BindView(R.id.ll_info2)
    LinearLayout llInfo2;

    /**
     * index and tabIndex are not used for display; submit reads them back and returns them to the
     * caller in its result.
     */
    public static void start(Context context, int type, int orderId, int orderDetailItemId, int index, int tabIndex){
        Intent intent = new Intent(context, AcceptanceResultsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderDetailItemId",orderDetailItemId);
        intent.putExtra("index",index);
        intent.putExtra("tabIndex", tabIndex);
        context.startActivity(intent);
    }

    /**
     * Opens detail mode. The record is read back with getSerializableExtra, and orderId,
     * orderDetailItemId and type then default to 0.
     */
    public static void start(Context context, CheckRecordInfo info){
        Intent intent = new Intent(context, AcceptanceResultsActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitle("验收结果");
        setActionBarBackgroundColor(Color.TRANSPARENT);

        orderId = getIntent().getIntExtra("orderId", 0);
        orderDetailItemId = getIntent().getIntExtra("orderDetailItemId", 0);
        type = getIntent().getIntExtra("type", 0);
        info  = (CheckRecordInfo) getIntent().getSerializableExtra("info");

        rvList.setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<CheckRecordInfo, BaseViewHolder>(R.layout.layout_acceptance_item) {
            @Override
            protected void convert(@NotNull BaseViewHolder holder, CheckRecordInfo info) {
                holder.setText(R.id.tv_time, info.operateTime);
                // acceptStatus values 1 and 2 get their own labels, and every other value, such as
                // the 4 sent by the cancel button, shows the third label.
                holder.setText(R.id.tv_status,
                        info.acceptStatus == 1 ? "验收通过" : (info.acceptStatus == 2 ? "验收不通过" : "取消"));
                // Comments are rendered as HTML; empty ones show as an empty string.
                holder.setText(R.id.tv_desc, StringUtils.isEmpty(info.reviewComments) ? "" : Html.fromHtml(info.reviewComments));
                List<AttachmentListInfo> attachmentList = info.getAttachmentList();
                // A null attachment list is counted as zero attachments.
                if (attachmentList == null || attachmentList.isEmpty()) {
                    holder.setText(R.id.tv_count, "0个附件");
                } else {
                    holder.setText(R.id.tv_count, attachmentList.size() + "个附件");
                }
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position) {
                AcceptanceResultsActivity.start(AcceptanceResultsActivity.this, baseQuickAdapter.getItem(position));
            }
        });
        rvList.setAdapter(baseQuickAdapter);

        // Detail mode shows only llInfo. Otherwise, type 1 hides llInfo, every other type hides
        // llInfo2, and llRecord keeps its layout visibility.
        if (info != null) {
            llInfo.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.GONE);
            llInfo2.setVisibility(View.GONE);
            setAcceptanceInfo(info);
        } else if (type == 1) {
            llInfo.setVisibility(View.GONE);
        }else {
            llInfo2.setVisibility(View.GONE);
        }
    }

    /**
     * In detail mode this can run twice, first with the intent's record and again with the fetched
     * detail, so the attachment container is cleared before views are added.
     */
    private void setAcceptanceInfo(CheckRecordInfo info) {
        itemTime.setDesc(info.operateTime);
        itemCaozuo.setDesc(info.acceptStatus == 1 ? "验收通过" : (info.acceptStatus == 2 ? "验收不通过" : "取消"));
        itemSuggest.setDesc(info.reviewComments);
        pickerFujian2.removeAllViews();
        List<AttachmentListInfo> attachmentList = info.getAttachmentList();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (int i = 0; i < attachmentList.size(); i++) {
                AttachmentListInfo listInfo = attachmentList.get(i);
                pickerFujian2.addView(transform(listInfo));
            }
        }
    }

    /**
     * Only the download path is copied; the attachment name is not carried over.
     */
    private MyFileInfo transform(AttachmentListInfo listInfo) {
        MyFileInfo fileInfo = new MyFileInfo();
        fileInfo.setFileDownloadPath(listInfo.getAttachmentPath());
        return fileInfo;
    }

    @Override
    protected void loadData() {
        if (info != null) {
            // Detail mode refetches the record by its acceptLogId and redraws the detail section
            // with the response.
            RetrofitManager.getInstance().create(HttpService.class)
                    .serviceResultAcceptRecordDetail(info.getAcceptLogId())
                    .compose(ProgressTransformer.<Root<CheckRecordInfo>>applyProgressBar(this))
                    .compose(new HttpTransformer<CheckRecordInfo>(this))
                    .subscribe(new HttpObserver<CheckRecordInfo>(this) {
                        @Override
                        public void onSuccess(Root<CheckRecordInfo> result) {

                            setAcceptanceInfo(result.getData());
                        }
                    });
        } else {
            RetrofitManager.getInstance().create(HttpService.class)
                    .serviceResultAcceptRecord(1, 500, orderId, orderDetailItemId)
                    .compose(ProgressTransformer.<Root<ListRoot<CheckRecordInfo>>>applyProgressBar(this))
                    .compose(new HttpTransformer<ListRoot<CheckRecordInfo>>(this))
                    .subscribe(new HttpObserver<ListRoot<CheckRecordInfo>>(this) {
                        @Override
                        public void onSuccess(Root<ListRoot<CheckRecordInfo>> result) {
                            // An empty or missing record list leaves the adapter as it was.
                            List<CheckRecordInfo> records = result.getData().getRecords();
                            if (records != null && !records.isEmpty()) {
                                // For type 2 the first record is removed before the list goes to
                                // the adapter, so it shows in the detail section and does not
                                // appear twice.
                                if (type == 2) {
                                    setAcceptanceInfo(records.remove(0));
                                }
                                baseQuickAdapter.setNewInstance(records);
                            }

                        }
                    });

        }

    }

    @Override
    public int getResId() {
        return R.layout.activity_acceptance_results;
    }


    @OnClick({R.id.btn_cancel, R.id.btn_yes, R.id.btn_no})
    @Override
    public void onClick(View view) {
        // Button ids map to the acceptStatus sent: yes sends 1, no sends 2 and cancel sends 4.
        switch (view.getId()) {
            case R.id.btn_yes:
                submit(1);
                break;
            case R.id.btn_no:
                submit(2);
                break;
            case R.id.btn_cancel:
                submit(4);
                break;
        }
    }

    public void submit(int acceptStatus) {
        String content = etSuggest.getText().toString();
        // An empty opinion shows a toast and sends nothing; attachments are optional.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请填写验收意见");
            return;
        }
        ServiceResultRequest request = new ServiceResultRequest();
        request.setOrderId(orderId);
        request.setAcceptStatus(acceptStatus);
        request.setOrderDetailItemId(orderDetailItemId);
        request.setContent(content);
        // Attachments come from the editable picker, not from pickerFujian2, which
        // setAcceptanceInfo fills. Each attachment keeps its file name and storage path.
        MyFileInfo[] picUrl = pickerFujian.getPicUrl();
        List<AttachmentListInfo> list = new ArrayList<>();
        for (int i = 0; i < picUrl.length; i++) {
            AttachmentListInfo listInfo = new AttachmentListInfo();
            listInfo.setAttachmentName(picUrl[i].getFileName());
            listInfo.setAttachmentPath(picUrl[i].fileStoragePath);
            listInfo.isChoose = null;
            list.add(listInfo);
        }
        request.setAttachmentList(list);
        RetrofitManager.getInstance().create(HttpService.class)
                .acceptResultAcceptRecord(request)
                .compose(ProgressTransformer.<Root<String>>applyProgressBar(this))
                .compose(new HttpTransformer<String>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> result) {
                        // The result reuses the launching intent, so it carries the original
                        // extras plus bundle "b" holding index, acceptStatus and tabIndex.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        // The int casts need index and tabIndex to be present in the extras, which
                        // only the id-based start method puts there.
                        bundle.putInt("index",(int)getIntentFrom("index"));
                        bundle.putInt("acceptStatus",acceptStatus);
                        bundle.putInt("tabIndex",(int)getIntentFrom("tabIndex"));
                        intent.putExtra("b",bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * Returns the raw extra cast unchecked to T, or null when there are no extras or the key is
     * absent. A wrong T only fails where the caller uses the value.
     */
    public <T> T getIntentFrom(String key) {
        T result = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            result = (T) extras.get(key);

        return result;
    }
}
