/*
 * Displays the comma-separated company names from the "string" extra as a list that cannot be
 * edited, hiding the add button and the close button on every row.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配送商业公司链接
 */
public class CompanyListShowActivity extends BaseActivity {

    private List<String> list;
    private BaseListAdapter<String> dicAdapter;

    @Override
    public void init() {
        setContentView(R.layout.list_view_company);
        setTitleValue("配送商业公司");
        aq.id(R.id.btn_ok).visibility(View.GONE);


        String str = (String) getIntentFrom("string");

        // A null or empty extra gives an empty list; otherwise split yields one row per name, so
        // "A,B" shows A and B.
        if (StringUtils.isNotEmpty(str)) {
            list = Arrays.asList(str.split(","));
        } else {
            list = new ArrayList<>();
        }
        dicAdapter = new BaseListAdapter<String>(mContext, list, R.layout.item_company) {

            @Override
            public void getView(BaseViewHolder vh, int position, List<String> list, String item) {

                vh.setText(R.id.tv_name, item);

                // Hiding the close button on every row leaves no way to remove a name on this
                // screen.
                vh.isVisible(R.id.la_close, false);
            }
        };

        aq.id(R.id.list_view).adapter(dicAdapter);





    }


}
