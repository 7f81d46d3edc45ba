/*
 * Edits the list of questionnaires linked to one entry and reports the whole list back to the
 * launching screen. The list arrives in the "relationTool" extra; each row can be edited in a
 * RelationDialog or deleted after confirmation, and the add button opens SearchRelationActivity
 * with request code 100. Every change ends in the private setResult, which stores the current list
 * with the index and tabIndex extras as the RESULT_OK reply. With no change, this screen sets no
 * result.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.dialog.RelationDialog;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.manager.CallBack;

import java.io.Serializable;
import java.util.List;

/**
 * 调研-设置关联问卷
 */
public class SetUpRelationActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> baseQuickAdapter;
    private int agreementId;
    private int orderId;
    private String signupProductIds;
    /**
     * Screen mode from the "type" extra; mode 4 changes the delete warning and lets addRelation
     * append duplicates.
     */
    private int type;

    /**
     * Launches without agreement or order id, so both read as 0 and the search screen uses its
     * id-less request; index and tabIndex are only echoed back in the result.
     */
    public static void start(Activity activity, int requestCode, int type, int tabIndex, int index, String signupProductIds, List<OrderQuestionnaireRequiredListDTO> relationTool) {
        Intent intent = new Intent(activity, SetUpRelationActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("signupProductIds", signupProductIds);
        // The cast throws ClassCastException if the passed list is not Serializable.
        intent.putExtra("relationTool", (Serializable) relationTool);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like the first start, plus an agreement id that the search screen prefers over any order id.
     */
    public static void start(Activity activity, int requestCode, int type, int tabIndex, int index, String signupProductIds, List<OrderQuestionnaireRequiredListDTO> relationTool, int agreementId) {
        Intent intent = new Intent(activity, SetUpRelationActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("signupProductIds", signupProductIds);
        intent.putExtra("relationTool", (Serializable) relationTool);
        intent.putExtra("agreementId", agreementId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Carries an order id instead; a separate name is needed because its parameter types match the
     * agreement overload exactly.
     */
    public static void start2(Activity activity, int requestCode, int type, int tabIndex, int index, String signupProductIds, List<OrderQuestionnaireRequiredListDTO> relationTool, int orderId) {
        Intent intent = new Intent(activity, SetUpRelationActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("signupProductIds", signupProductIds);
        intent.putExtra("relationTool", (Serializable) relationTool);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getResId() {
        return R.layout.activity_set_up_relation;
    }

    @Override
    protected void initViews() {
        setTitle("设置关联问卷");
        // A missing type extra reads as 3, which takes every non-4 path below.
        type = getIntent().getIntExtra("type", 3);
        agreementId = getIntent().getIntExtra("agreementId", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        signupProductIds = getIntent().getStringExtra("signupProductIds");
        // Unchecked cast of the list sent by start; the adapter is built directly on it.
        List<OrderQuestionnaireRequiredListDTO> relationTool = (List<OrderQuestionnaireRequiredListDTO>) getIntent().getSerializableExtra("relationTool");

        rvList.setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(R.layout.layout_search_relation_item2, relationTool) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item) {
                helper.setText(R.id.tv_title, item.getQuestionnaireName());
                helper.setText(R.id.tv_ask, String.valueOf(item.getRequiredQuantity()));
                // Fill mode 1 means new, 2 copies the previous entry and 3 is user-chosen; other
                // values set no text.
                if (item.getContinueFillMode() == 1) {
                    helper.setText(R.id.tv_mode, "新建");
                } else if (item.getContinueFillMode() == 2) {
                    helper.setText(R.id.tv_mode, "复制上一次");
                } else if (item.getContinueFillMode() == 3) {
                    helper.setText(R.id.tv_mode, "自选");
                }
            }
        };

        baseQuickAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_edit:
                        // Confirming redraws this row from the same item object and republishes
                        // the list; without a confirm nothing is republished.
                        OrderQuestionnaireRequiredListDTO item = baseQuickAdapter.getItem(position);
                        RelationDialog relationDialog = new RelationDialog(SetUpRelationActivity.this, item);
                        relationDialog.setOnConfirmRunnable(new Runnable() {
                            @Override
                            public void run() {
                                baseQuickAdapter.notifyItemChanged(position);
                                setResult();
                            }
                        });
                        relationDialog.show();

                        break;
                    case R.id.tv_delete:
                        // Mode 4 warns that already filled data cannot be recovered; other modes
                        // ask a plain delete confirmation.
                        String s = type == 4 ? "问卷删除后已填写的数据将不可恢复，确定要删除吗？" : "确定要删除问卷吗？";
                        DisplayUtil.showCommonDialog(SetUpRelationActivity.this, s, new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog obj) {
                                // position is the one captured when the delete icon was tapped.
                                baseQuickAdapter.removeAt(position);
                                setResult();
                            }
                        });
                        break;
                }
            }
        });
        rvList.setAdapter(baseQuickAdapter);
    }

    /**
     * Nothing is fetched: the list comes only from the launch intent and edits made here.
     */
    @Override
    protected void loadData() {

    }

    @OnClick(R.id.ll_add)
    public void onClick() {
        // 100 is the request code onActivityResult checks; each start method sets at most one of
        // the two ids.
        SearchRelationActivity.start(this, signupProductIds, 100, agreementId, orderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is handled; a back press on the search screen returns
        // RESULT_CANCELED and is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            OrderQuestionnaireRequiredListDTO resultBean = (OrderQuestionnaireRequiredListDTO) data.getSerializableExtra("data");
            addRelation(resultBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds a picked questionnaire, or outside mode 4 merges it into a row with the same
     * questionnaireId. Example: with rows for ids 7 and 9, picking id 9 with quantity 3 copies
     * that quantity and its fill mode into row 1 and redraws it, while picking id 12 appends a
     * third row; in mode 4, picking id 9 appends a second row for it.
     */
    private void addRelation(OrderQuestionnaireRequiredListDTO data) {
        if (data == null) {
            return;
        }
        // The flag is set on the incoming object, so in the merge case it is not copied to the
        // existing row.
        data.setIsNewWriteRequired(1);

        if (type == 4) {
            baseQuickAdapter.addData(data);
            setResult();
            return;
        }

        List<OrderQuestionnaireRequiredListDTO> list = baseQuickAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            OrderQuestionnaireRequiredListDTO orderQuestionnaireRequiredListDTO = list.get(i);
            if (orderQuestionnaireRequiredListDTO.getQuestionnaireId() == data.getQuestionnaireId()) {
                orderQuestionnaireRequiredListDTO.setRequiredQuantity(data.getRequiredQuantity());
                orderQuestionnaireRequiredListDTO.setContinueFillMode(data.getContinueFillMode());
                baseQuickAdapter.notifyItemChanged(i);
                setResult();
                return;
            }
        }

        baseQuickAdapter.addData(data);
        setResult();
    }

    /**
     * Rebuilds the reply each time: index and tabIndex default to 0 and are echoed unchanged
     * beside the adapter's current list.
     */
    private void setResult() {
        Integer index = getIntent().getIntExtra("index", 0);
        int tabIndex = getIntent().getIntExtra("tabIndex", 0);
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("list", (Serializable) baseQuickAdapter.getData());
        setResult(RESULT_OK, intent);
    }
}
