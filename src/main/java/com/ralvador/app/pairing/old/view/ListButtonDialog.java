/*
 * Shows a list of strings in a full-width dialog pinned to the bottom of the screen. Tapping a row
 * sends that row's string to the optional callback and then dismisses the dialog; the close text
 * only dismisses. The strings come from the constructor and reach the adapter in onCreate. The
 * callback field is read only when a row is clicked, so it can be set at any time before a tap.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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

import java.util.List;

public class ListButtonDialog extends Dialog {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_dialog_close)
    TextView tvDialogClose;
    private List<String> strings;
    private CallBack<String> onItemClickCallBack;

    public ListButtonDialog(Context context, List<String> strings) {
        super(context, R.style.CustomStyle);
        this.strings = strings;
    }

    public void setOnItemClickCallBack(CallBack<String> onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_button);
        // Binding has to follow setContentView, because the generated binding looks up rv_list and
        // tv_dialog_close in the window's decor view, and those views exist only once the layout
        // is set.
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A full screen width together with bottom gravity makes the dialog span the lower edge,
        // like a bottom sheet.
        layoutParams.width = DisplayUtil.getScreenWidth(getContext());
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter shows the list given to the constructor, and each row puts its string into
        // tv_text.
        BaseQuickAdapter<String, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_single_text_item, strings) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_text, item);
            }
        };
        rvList.setAdapter(baseQuickAdapter);

        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The null check lets the dialog work as a plain picker with no callback. With
                // strings ["A","B"], tapping position 1 delivers "B", and dismiss runs either way.
                if (onItemClickCallBack != null) onItemClickCallBack.onCallBack(baseQuickAdapter.getItem(position));
                dismiss();
            }
        });

        tvDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
