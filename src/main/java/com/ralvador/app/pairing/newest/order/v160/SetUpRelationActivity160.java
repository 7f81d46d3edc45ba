/*
 * Lets the user review, add and delete the questionnaires linked to one order item, then returns
 * the edited list to the caller. start packs the caller's index and tabIndex, a type code and the
 * current list into the intent, and initViews reads them back. Adding goes through
 * SearchRelationActivity160 with request code 100, and addRelation merges the picked
 * questionnaire. After each add, update or delete, setResult publishes the whole list again with
 * the original indexes, so leaving without any change sets no result.
 */
package com.ralvador.app.pairing.newest.order.v160;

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
import com.ralvador.app.pairing.old.activity.SearchRelationActivity160;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.manager.CallBack;

import java.io.Serializable;
import java.util.List;

/**
 * 设置关联问卷
 */
public class SetUpRelationActivity160 extends BaseActivity {


    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Passed on unchanged to the search screen when adding.
     */
    private String signupProductIds;
    /**
     * Read from the intent with a default of 3. The value 4 switches deletion to a stronger
     * warning and makes adding a plain append with no duplicate check.
     */
    private int type;
    private BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder> baseQuickAdapter;

    public static void start(Activity activity, int requestCode, int type, int tabIndex, int index, String signupProductIds, List<OrderQuestionnaireRequiredListDTO> list) {
        Intent intent = new Intent(activity, SetUpRelationActivity160.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("signupProductIds", signupProductIds);
        // Cast to Serializable, so the list passed in must be a serializable List implementation.
        intent.putExtra("relationTool", (Serializable) list);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    public int getResId() {
        return R.layout.activity_set_up_relation;
    }

    @Override
    protected void initViews() {
        setTitle("设置关联问卷");
        type = getIntent().getIntExtra("type", 3);
        signupProductIds = getIntent().getStringExtra("signupProductIds");
        List<OrderQuestionnaireRequiredListDTO> relationTool = (List<OrderQuestionnaireRequiredListDTO>) (getIntent().getSerializableExtra("relationTool"));
        rvList.setLayoutManager(new LinearLayoutManager(this));
        (baseQuickAdapter = new BaseQuickAdapter<OrderQuestionnaireRequiredListDTO, BaseViewHolder>(R.layout.layout_search_relation_item3, relationTool) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, OrderQuestionnaireRequiredListDTO item) {
                helper.setText(R.id.tv_title, item.getProjectTitle());
                helper.setText(R.id.tv_ask, String.valueOf(item.getRequiredQuantity()));
            }
        }).addChildClickViewIds(R.id.tv_delete);

        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String content = "确定要删除问卷吗？";
                // Type 4 shows a longer warning saying that data already filled in cannot be
                // recovered.
                if (type == 4) {
                    content = "问卷删除后已填写的数据将不可恢复，确定要删除吗？";
                }
                DisplayUtil.showCommonDialog(SetUpRelationActivity160.this, content, new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog dialog) {
                                // Removes the row at the position captured when the delete view
                                // was tapped, then publishes the list again.
                                baseQuickAdapter.removeAt(position);
                                SetUpRelationActivity160.this.setResult();
                            }
                        }
                );

            }
        });

        rvList.setAdapter(baseQuickAdapter);

    }

    @OnClick(R.id.ll_add)
    public void onClick() {
        // Request code 100 must match the check in onActivityResult.
        SearchRelationActivity160.start(this, signupProductIds, 100);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picked questionnaire arrives in the data extra; addRelation ignores it when it
            // is null.
            OrderQuestionnaireRequiredListDTO resultBean = (OrderQuestionnaireRequiredListDTO) data.getSerializableExtra("data");
            addRelation(resultBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 添加问卷；type不为4时按questionnaireId去重，已存在则更新
     */
    private void addRelation(OrderQuestionnaireRequiredListDTO item) {
        if (item == null) {
            return;
        }
        // Setting this to 1 makes the order card show the item's count box and request its link
        // with writeRequiredId.
        item.setIsNewWriteRequired(1);
        if (type == 4) {
            baseQuickAdapter.addData(item);
            setResult();
        } else {
            List<OrderQuestionnaireRequiredListDTO> data = baseQuickAdapter.getData();
            // When type is not 4, items are matched by questionnaireId. With ids 5 and 9 listed,
            // picking 9 again updates the quantity and fill mode at index 1 and refreshes that
            // row, while picking 7 appends a third row.
            for (int i = 0; i < data.size(); i++) {
                OrderQuestionnaireRequiredListDTO dto = data.get(i);
                if (dto.getQuestionnaireId() == item.getQuestionnaireId()) {
                    dto.setRequiredQuantity(item.getRequiredQuantity());
                    dto.setContinueFillMode(item.getContinueFillMode());
                    baseQuickAdapter.notifyItemChanged(i);
                    setResult();
                    return;
                }
            }
            baseQuickAdapter.addData(item);
            setResult();
        }


    }

    /**
     * A no-argument helper, separate from Activity.setResult(int, Intent). It reads index and
     * tabIndex back from the launch intent, defaulting to 0, and attaches the adapter's current
     * list.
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
