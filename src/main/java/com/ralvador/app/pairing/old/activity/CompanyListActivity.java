/*
 * Edits a list of delivery company names that arrives and is returned as one comma-separated
 * string under the "string" extra. A row's close button removes it. New names come back from
 * SearchCompanyActivity under request code 100. The save action joins the list and finishes with
 * RESULT_OK.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配送商业公司链接
 */
public class CompanyListActivity extends BaseActivity {

    private List<String> list;
    private BaseListAdapter<String> dicAdapter;
    private String chooseResult;

    @Override
    public void init() {
        setContentView(R.layout.list_view_company);
        setTitleValue("配送商业公司");
        setRightText("保存");

        this.chooseResult = (String) getIntentFrom("string");
        list = new ArrayList<>();
        // "A,B" gives rows A and B; a null or empty extra starts an empty list.
        if (StringUtils.isNotEmpty(chooseResult)) {
            String[] split = chooseResult.split(",");
            list.addAll(Arrays.asList(split));
        }
        dicAdapter = new BaseListAdapter<String>(mContext, list, R.layout.item_company) {

            @Override
            public void getView(BaseViewHolder vh, int position, List<String> list, String item) {

                vh.setText(R.id.tv_name, item);

                vh.getView(R.id.la_close).setOnClickListener(v -> {
                    // Removes by the row's bind-time index, then passes the changed list back to
                    // the adapter so the screen shows it.
                    CompanyListActivity.this.list.remove(position);
                    dicAdapter.notityAdapter(CompanyListActivity.this.list);
                });
            }
        };

        aq.id(R.id.list_view).adapter(dicAdapter);


        aq.id(R.id.btn_ok).clicked(v -> {
            IntentManager.getInstance().setIntentTo(mContext, SearchCompanyActivity.class, null, 100);
        });

    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            // Saving an empty list is refused with a message, which also ensures the trim below
            // has a trailing comma to remove.
            if (list.isEmpty()) {
                showMsg("请选择配送商业公司");
                return;
            } else {
                StringBuilder builder = new StringBuilder();
                for (String s : list) {
                    builder.append(s).append(",");
                }

                // Drops the final comma: ["A","B"] builds "A,B," and becomes "A,B".
                chooseResult = builder.subSequence(0, builder.length() - 1).toString();


                Intent intent = getIntent();
                intent.putExtra("string", chooseResult);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned name is appended without a duplicate check, so picking the same company
        // twice lists it twice.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            String str = data.getStringExtra("string");
            list.add(str);
            dicAdapter.notityAdapter(list);
        }
    }
}
