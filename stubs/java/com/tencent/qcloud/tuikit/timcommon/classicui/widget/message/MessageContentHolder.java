// Stand-in for TUIKit timcommon's MessageContentHolder: a chat row (sender line + content frame); the subclass's
// getVariableLayout() is inflated into msgContentFrame before the subclass constructor looks up its views.
package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    private static final String TAG_SENDER = "tui_sender";
    private static final String TAG_CONTENT = "tui_content";

    public FrameLayout msgContentFrame;
    private final TextView senderView;

    public MessageContentHolder(View itemView) {
        super(itemView);
        senderView = itemView.findViewWithTag(TAG_SENDER);
        msgContentFrame = itemView.findViewWithTag(TAG_CONTENT);
        if (getVariableLayout() != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        }
    }

    /** The row every holder is built on. */
    public static View createItemView(Context context) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView sender = new TextView(context);
        sender.setTag(TAG_SENDER);
        sender.setTextSize(12);
        sender.setTextColor(Color.GRAY);
        row.addView(sender, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        content.setTag(TAG_CONTENT);
        row.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Own messages on the right, others' on the left under the sender's id. */
    public void layoutViews(TUIMessageBean msg, int position) {
        boolean self = msg.isSelf();
        ((LinearLayout) itemView).setGravity(self ? Gravity.END : Gravity.START);
        senderView.setVisibility(self ? View.GONE : View.VISIBLE);
        senderView.setText(msg.getSender());
        layoutVariableViews(msg, position);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);
}
