/*
 * Shows an editable list of RelationToolInfo entries handed in by the caller and returns the
 * edited list as the result. The caller's list comes in through the "list" extra. The close button
 * on a row removes that entry, and the add button opens SearchRelationActivity160 with request
 * code 100, whose returned "info" is appended in onActivityResult. The adapter, the remove
 * handler, onActivityResult and the save handler all share the list field. After each change the
 * adapter is notified and the list view's height is set again. Saving packs id, index, tabIndex
 * and the list into a Bundle under "b" and finishes with RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.RelationToolInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelationListActivity extends BaseActivity {
    private List<RelationToolInfo> list;
    private BaseListAdapter<RelationToolInfo> dicAdapter;
    private ListView listView;

    @Override
    public void init() {
        setContentView(R.layout.list_view_relation);
        setTitleValue("设置关联问卷");
        // Falls back to an empty list when the caller passed none, so the adapter, add and remove
        // always work on a non-null list.
        if (null == (list = getIntentFrom("list"))) {
            list = new ArrayList<RelationToolInfo>();
        }

        //初始化list
        listView = aq.id(R.id.list_view).getListView();

        dicAdapter = new BaseListAdapter<RelationToolInfo>(mContext, list, R.layout.item_relation) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<RelationToolInfo> list, RelationToolInfo info) {
                holder.setText(R.id.tv_name, info.title);
                holder.setText(R.id.tv_content, info.enterprise);
                holder.getView(R.id.img_close).setOnClickListener(view -> {
                    // Removes by the position this row had when it was bound, then hands the
                    // changed list back to the adapter.
                    RelationListActivity.this.list.remove(position);
                    dicAdapter.notityAdapter(RelationListActivity.this.list);
                    setListViewHeightBasedOnChildren(listView);
                });
            }
        };

        listView.setAdapter(dicAdapter);
        setListViewHeightBasedOnChildren(listView);

        AQuery laAdd = aq.id(R.id.la_add_product);
        laAdd.clicked(view -> {
            String signupProductIds = getIntentFrom("signupProductIds");
            // Request code 100 must match the check in onActivityResult, or the picked item is
            // never added.
            IntentManager.getInstance().setIntentTo(mContext, SearchRelationActivity160.class, signupProductIds, 100);
        });

        AQuery aquerybtnBuy = aq.id(R.id.btn_ok).text("保存");
        aquerybtnBuy.clicked(view -> {
            // An empty list blocks saving and shows a message instead of returning a result.
            if (list.isEmpty()) {
                showMsg("请添加关联问卷");
                return;
            }
            //返回结果
            Intent i = getIntent();
            Bundle bu = new Bundle();
            Integer id = getIntentFrom("id");
            Integer index = getIntentFrom("index");
            int tabIndex = getIntentFrom("tabIndex");
            bu.putInt("id", id);
            bu.putInt("index", index);
            bu.putInt("tabIndex", tabIndex);
            bu.putSerializable("list", (Serializable) list);
            i.putExtra("b", bu);
            setResult(RESULT_OK, i);
            finish();

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only results for request code 100 that carry data are added. A cancelled pick leaves
            // the list unchanged.
            if (requestCode == 100 && data != null) {
                RelationToolInfo o = (RelationToolInfo) data.getSerializableExtra("info");
                list.add(o);
                dicAdapter.notityAdapter(list);
                setListViewHeightBasedOnChildren(listView);
            }
        }
    }
}
