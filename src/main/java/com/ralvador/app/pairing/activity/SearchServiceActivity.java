/*
 * Shows a saved search history and returns either a tapped entry or a newly typed query to the
 * caller in the "string" result extra. The "int" extra picks which of two SharedPreferences keys
 * holds the history, so each mode keeps its own list. dataList is loaded from that key and shown
 * through rBaseAdapter. Each keyboard search appends to it and writes it back, and the delete icon
 * wipes it.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SearchServiceActivity extends BaseActivity implements View.OnClickListener {
    private RBaseAdapter<String> rBaseAdapter;
    private List<String> dataList=new ArrayList<>();
    /**
     * A value of 1 selects the service history key; any other value selects the require key.
     */
    private int indexTag=1;
    private String searchKey;

    @Override
    public void init() {
        setContentView(R.layout.activity_search_service);
        setTitleValue("搜索");
        indexTag= (int) getIntentFrom("int");
        EditText et_search = aq.id(R.id.et_search).getEditText();
        if (indexTag==1)
        {
            searchKey="iyxcservice";
            et_search.setHint("搜服务商");
        }else{
            searchKey="iyxcrequire";
            et_search.setHint("搜产品/药械上市许可持有人");
        }
        // search history is stored as a comma-separated string
        String data =(String)ResUtils.simpleGetSP(getApplicationContext(),searchKey,"");
        if(!StringUtils.isEmpty(data))
        {
            aq.id(R.id.tv_no_data).visibility(View.GONE);
            // For example "a,b" becomes [a, b]; an entry typed with a comma comes back as several
            // entries on the next load.
            dataList =  Arrays.stream(data.split(",")).collect(Collectors.toList());
        }
        rBaseAdapter = new RBaseAdapter<String>(R.layout.list_text, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
            // Rows are numbered from 1 by adapter position, for example "1.a".
            helper.setText(R.id.tv,(helper.getAdapterPosition()+1)+"."+  item);
            }
        };
        setNoEmptyAdapter((RecyclerView)findViewById(R.id.recycle_view),rBaseAdapter);
        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
            String entry = dataList.get(position);
            Intent intent = getIntent();
            intent.putExtra("string", entry);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                String value=aq.id(R.id.et_search).getText().toString();
                // The new query is appended even if it is already in the history, so duplicates
                // accumulate.
                dataList.add(value);
                String joined = StringUtils.join(dataList, ",");
                // History is saved before finishing, so the next opening of this screen shows the
                // new entry.
                ResUtils.simpleSetSP(getApplicationContext(),searchKey,joined);
                Intent intent = getIntent();
                intent.putExtra("string", value);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
            return false;
        });
        aq.id(R.id.img_delete).clicked(this);

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_delete) {
            aq.id(R.id.tv_no_data).visibility(View.VISIBLE);
            // Clears the stored history under the current mode's key only.
            ResUtils.simpleSetSP(getApplicationContext(),searchKey,"");
            dataList=new ArrayList<>();
            aq.id(R.id.recycle_view).visibility(View.GONE);
        }
    }
}
