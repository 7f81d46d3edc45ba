/*
 * Keeps a history of search terms in shared preferences and shows it as a numbered list; picking
 * an entry or typing a new term sends that term out as a SearchEvent on the default EventBus and
 * closes the screen. The preference key and the hint come from AOSUtils.isDaiLi(), so the two
 * modes keep separate histories. dataList is shared by the adapter, the item click listener and
 * the search action, which appends to it and writes it back as one comma-joined string. The delete
 * icon clears the stored string.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.SearchEvent;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;

public class SearchServiceActivity extends BaseActivity implements View.OnClickListener {

    private RBaseAdapter<String> rBaseAdapter;
    private List<String> dataList = new ArrayList<>();
    private String searchKey;
    private int indexTag = 1;

    @Override
    public void init() {
        setContentView(R.layout.activity_search_service);
        setTitleValue("搜索");
        indexTag = (int)getIntentFrom("int");
        EditText editText = aq.id(R.id.et_search).getEditText();
        // This branch picks both the preference key and the hint, so whatever is saved later goes
        // to the history of the current mode only.
        if (!AOSUtils.isDaiLi()) {
            searchKey = "iyxcservice";
            editText.setHint("搜服务商");
        } else {
            searchKey = "iyxcrequire";
            editText.setHint("搜产品/药械上市许可持有人");
        }

        // search history is stored as a comma-separated string
        String baseKey = (String)ResUtils.simpleGetSP(getApplicationContext(), searchKey, "");
        // With nothing stored, dataList stays an empty list and the no-data text stays visible; a
        // stored "a,b" becomes the two entries "a" and "b".
        if (!StringUtils.isEmpty(baseKey)) {
            aq.id(R.id.tv_no_data).visibility(View.GONE);
            dataList = Arrays.stream(baseKey.split(",")).collect(Collectors.toList());
        }

        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        rBaseAdapter = new RBaseAdapter<String>(R.layout.list_text, dataList) {
            @Override
            protected void convert(BaseViewHolder holder, String s) {
                // Numbering comes from the adapter position plus one, so the stored "a,b" shows as
                // "1.a" and "2.b".
                holder.setText(R.id.tv, holder.getAdapterPosition()+1+"."+s);
            }
        };
        setNoEmptyAdapter(recyclerView, rBaseAdapter);

        // Picking a history entry only posts it; the stored history is not changed or reordered.
        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
            String v = dataList.get(position);
            EventBus.getDefault().post(new SearchEvent(v));
            finish();
        });

        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is handled here; returning false for any other action
            // leaves it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                final String value = aq.id(R.id.et_search).getText().toString();
                // Nothing checks for empty text or an existing entry, so repeating a search adds a
                // second copy of it.
                dataList.add(value);
                // Because the list is stored comma-joined, a term that itself contains a comma
                // comes back as two entries on the next load.
                String join = StringUtils.join(dataList, ",");
                ResUtils.simpleSetSP(getApplicationContext(), searchKey, join);
                EventBus.getDefault().post(new SearchEvent(value));
                finish();
                return true;
            }
            return false;
        });

        aq.id(R.id.img_delete).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Storing "" makes init treat the history as empty next time; the list is hidden and the
        // no-data text shown.
        if (v.getId() == R.id.img_delete) {
            aq.id(R.id.tv_no_data).visibility(View.VISIBLE);
            ResUtils.simpleSetSP(getApplicationContext(), searchKey, "");
            dataList = new ArrayList<>();
            aq.id(R.id.recycle_view).visibility(View.GONE);
        }
    }

}
