/*
 * Two-column region picker: the left list holds top-level AreaInfo entries and the right list
 * shows the children of whichever entry is chosen. Each list keeps at most one entry flagged
 * isChoose. The flag lives on the AreaInfo objects themselves, so the adapters only render it.
 * setAreas must run before taps have any data to work on. Taps on the right list record the picked
 * id and name, and the reset or confirm button hands them to the callback as one text value.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.tools.Callback;

import java.util.List;

public class AreaChooseView extends RelativeLayout {
    @BindView(R.id.rv_1)
    RecyclerView rv1;
    @BindView(R.id.rv_2)
    RecyclerView rv2;

    /**
     * Receives the "id,name" text on reset and confirm; while it is null, clicks only change local
     * state.
     */
    private Callback<String> callback;

    public void setCallback(Callback<String> callback) {
        this.callback = callback;
    }

    public AreaChooseView(Context context) {
        this(context, null);
    }

    public AreaChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.layout_area_choose, this);
        ButterKnife.bind(this);

        rv1.setLayoutManager(new LinearLayoutManager(getContext()));
        rv2.setLayoutManager(new LinearLayoutManager(getContext()));

        // Left column with centred text; tapping an entry switches the right column to that
        // entry's children.
        adapter1 = new MyAdapter(R.layout.layout_area_item, Gravity.CENTER);
        adapter1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                AreaInfo areaInfo = adapter1.getItem(position);
                // Re-tapping the chosen parent stops here, so the child list is not reloaded.
                if (areaInfo.isChoose) {
                    return;
                }
                // Single choice: at most one parent is flagged, so the loop clears the first
                // flagged one and stops.
                for (int i = 0; i < adapter1.getData().size(); i++) {
                    if (adapter1.getItem(i).isChoose) {
                        adapter1.getItem(i).isChoose = false;
                        adapter1.notifyItemChanged(i);
                        break;
                    }
                }
                areaInfo.isChoose = true;
                adapter1.notifyItemChanged(position);
                adapter2.setNewInstance(areaInfo.getChildren());
            }
        });
        rv1.setAdapter(adapter1);

        // Right column with left-aligned text; a tap here is what sets areaId and name.
        adapter2 = new MyAdapter(R.layout.layout_area_item, Gravity.LEFT);
        adapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                AreaInfo areaInfo = adapter2.getItem(position);
                areaId = areaInfo.id;
                name = areaInfo.name;

                // Clears the previous pick before flagging the new one. If the tapped child was
                // already chosen, it is cleared here and flagged again below, so it stays chosen.
                for (int i = 0; i < adapter2.getData().size(); i++) {
                    if (adapter2.getItem(i).isChoose) {
                        adapter2.getItem(i).isChoose = false;
                        adapter2.notifyItemChanged(i);
                        break;
                    }
                }
                areaInfo.isChoose = true;
                adapter2.notifyItemChanged(position);
            }
        });
        rv2.setAdapter(adapter2);
    }

    /**
     * Zero until a child is tapped; reset puts it back to zero.
     */
    private int areaId;
    private String name = "服务地区";

    @OnClick({R.id.tv_reset, R.id.tv_confirm})
    public void onClick(View view) {
        // Reset clears the recorded pick and the right-list highlight, then falls through to the
        // callback below, so reset also reports a value. The left-column choice is left as it was.
        if (view.getId() == R.id.tv_reset) {
            areaId = 0;
            name = "服务地区";
            List<AreaInfo> data = adapter2.getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChoose) {
                    data.get(i).isChoose = false;
                    adapter2.notifyItemChanged(i);
                    break;
                }
            }
        }

        if (callback != null) {
            // The payload is "id,name" as text. Before any child is tapped, name is still the
            // default label, so it reads "0,服务地区".
            callback.callback(areaId + "," + name);
        }
    }

    private List<AreaInfo> areaInfos;

    /**
     * Stores the list and shows it; a null or empty list returns early and leaves both columns
     * untouched. The first flagged parent decides which children appear on the right, and with
     * none flagged, entry 0 is flagged and used. Example: three parents with the third flagged
     * give index 2, so the third parent's children fill the right column.
     */
    public void setAreas(List<AreaInfo> list) {
        this.areaInfos = list;
        if (this.areaInfos == null || this.areaInfos.isEmpty()) {
            return;
        }

        int index = 0;
        for (int i = 0; i < areaInfos.size(); i++) {
            if (areaInfos.get(i).isChoose) {
                index = i;
                break;
            }
        }
        // index stays 0 both when nothing is flagged and when entry 0 is flagged; setting the flag
        // covers the first case and changes nothing in the second.
        if (index == 0) {
            areaInfos.get(0).isChoose = true;
        }

        adapter1.setNewInstance(areaInfos);
        adapter2.setNewInstance(areaInfos.get(index).getChildren());
    }

    private MyAdapter adapter1, adapter2;

    /**
     * Shared row adapter for both columns; only the text gravity differs.
     */
    class MyAdapter extends BaseQuickAdapter<AreaInfo, BaseViewHolder> {

        private int gravity;

        public MyAdapter(int layoutResId, int gravity) {
            super(layoutResId);
            this.gravity = gravity;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, AreaInfo item) {
            holder.setText(R.id.tv_text, item.name);
            TextView view = holder.getView(R.id.tv_text);
            view.setGravity(gravity);
            // Selected state mirrors isChoose, so rebinding a row after a flag change updates how
            // it looks.
            view.setSelected(item.isChoose);
        }
    }
}
