// Stand-in for TUIConversation's TUIConversationFragment: the logged-in user's conversations from the IM stand-in
// (name, last message, unread count; pinned ones first), under a system-message entry. A tap opens the chat screen.
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.BaseIMManager;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the list only when the fragment resumes, from one getConversationList call; the
 * library's fragment also updates its rows while shown, as conversations change.
 */
public class TUIConversationFragment extends Fragment {
    private final List<V2TIMConversation> conversations = new ArrayList<>();
    private final List<V2TIMConversation> shown = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    /** Null on the conversation tab; set (possibly empty) when the list serves a search. */
    private String keyword;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, 48, 0, 48);
        emptyView.setTextColor(Color.GRAY);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    private void loadConversations() {
        V2TIMManager.getConversationManager().getConversationList(new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onSuccess(List<V2TIMConversation> list) {
                conversations.clear();
                conversations.addAll(list);
                showConversations(null);
            }

            @Override
            public void onError(int code, String desc) {
                conversations.clear();
                showConversations(desc);
            }
        });
    }

    /** Shows only the conversations whose name or last message contains the keyword (empty: all). */
    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword.trim();
        showConversations(null);
    }

    private void showConversations(String error) {
        shown.clear();
        for (V2TIMConversation c : conversations) {
            if (keyword == null || keyword.isEmpty() || contains(c.getShowName()) || contains(lastMessageText(c))) shown.add(c);
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setText(error != null ? error : "暂无会话");
            emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean contains(String text) {
        return text != null && text.contains(keyword);
    }

    private static String lastMessageText(V2TIMConversation c) {
        if (c.getLastMessage() == null) return "";
        String text = TUIChatConfigs.buildMessageBean(c.getLastMessage()).onGetDisplayString();
        if (text != null) return text;
        String description = c.getLastMessage().getCustomElem() == null ? null : c.getLastMessage().getCustomElem().getDescription();
        return TextUtils.isEmpty(description) ? "[自定义消息]" : description;
    }

    private void open(V2TIMConversation c) {
        boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", c.getType());
        bundle.putString("chatId", group ? c.getGroupID() : c.getUserID());
        bundle.putString("chatName", c.getShowName());
        TUICore.startActivity("TUIGroupChatActivity", bundle);
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RowHolder> {
        /** Row 0 is the system-message entry, except in a search. */
        private int offset() {
            return keyword == null ? 1 : 0;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            if (position < offset()) {
                holder.bind("系统消息", "", 0, false);
                holder.itemView.setOnClickListener(v -> BaseIMManager.getInstance().onCallBack("KEY_SYSTEM_MESSAGE", null));
                return;
            }
            V2TIMConversation c = shown.get(position - offset());
            holder.bind(c.getShowName(), lastMessageText(c), c.getUnreadCount(), c.isPinned());
            holder.itemView.setOnClickListener(v -> open(c));
        }

        @Override
        public int getItemCount() {
            return shown.size() + offset();
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView last;
        private final TextView unread;

        RowHolder(Context context) {
            super(new LinearLayout(context));
            float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(Color.BLACK);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setSingleLine(true);
            last = new TextView(context);
            last.setTextSize(13);
            last.setTextColor(Color.GRAY);
            last.setSingleLine(true);
            last.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(name);
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            unread = new TextView(context);
            unread.setTextSize(11);
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            unread.setMinWidth((int) (20 * dp));
            unread.setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.rgb(0xE5, 0x39, 0x35));
            badge.setCornerRadius(10 * dp);
            unread.setBackground(badge);
            row.addView(unread, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20 * dp)));
        }

        void bind(String title, String lastMessage, int unreadCount, boolean pinned) {
            name.setText(title);
            last.setText(lastMessage);
            last.setVisibility(TextUtils.isEmpty(lastMessage) ? View.GONE : View.VISIBLE);
            unread.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            itemView.setBackgroundColor(pinned ? Color.rgb(0xF2, 0xF2, 0xF2) : Color.WHITE);
        }
    }
}
