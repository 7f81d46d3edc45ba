/*
 * Shows the strings given at construction as a list in a full-width window at the bottom of the
 * screen, and reports the one tapped. onCreate binds rv_list, sizes the window and builds an
 * adapter over the array. A tap passes the row's string to clickItemCallBack, when one is set, and
 * then closes the dialog.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;

import java.util.Arrays;

public class ListChooseDialog extends Dialog {

    /**
     * The varargs array is kept as given; Arrays.asList later wraps it without copying, and a call
     * with no strings gives an empty list.
     */
    private String[] strings;
    private CallBack<String> clickItemCallBack;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private BaseQuickAdapter<String, BaseViewHolder> baseQuickAdapter;

    public ListChooseDialog(Context context, String... strings) {
        super(context, R.style.CustomStyle);
        this.strings = strings;
    }

    public void setClickItemCallBack(CallBack<String> clickItemCallBack) {
        this.clickItemCallBack = clickItemCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is used for any string list, and only rv_list is bound from it.
        setContentView(R.layout.dialog_gender_choose);
        ButterKnife.bind(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_strings_item, Arrays.asList(strings)) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, String s) {
                holder.setText(R.id.tv_1, s);
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The callback sees the choice before dismiss runs, and the dialog closes even
                // when no callback was set.
                if (clickItemCallBack != null) clickItemCallBack.onCallBack(baseQuickAdapter.getItem(position));
                dismiss();
            }
        });

        rvList.setAdapter(baseQuickAdapter);
    }

}
