/*
 * Chat tab that hosts a TUIConversationFragment inside fl_container and swaps in a new one when an
 * IM login succeeds. initViews shows the action bar with a hidden back icon and attaches the first
 * list. Because isRegisterEventBus returns true, IMEvent.LoginSuccess posts reach imLoginSuccess
 * on the main thread, which rebuilds the list. Clicking the header starts the search page through
 * TUICore.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.IMEvent;
import com.garleria.base.http.fragment.BaseFragment;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIConversationFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseFragment {

    /**
     * Conversation list now attached to fl_container; null until resetFragment first runs.
     */
    private TUIConversationFragment fragment;

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        showActionBar();
        // INVISIBLE hides the back icon but keeps its space, so the title does not shift.
        getActionBar().getIvBack().setVisibility(View.INVISIBLE);
        setTitle("聊天");
        resetFragment();
    }

    @Override
    public int getResId() {
        return R.layout.fragment_chat;
    }

    /**
     * 移除并重新添加会话页面
     */
    private void resetFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // commitNow applies each transaction at once, so the old list is gone before the new one
        // is added and both are done when the method returns.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitNow();
            // A committed transaction can't be committed again, so the add goes in a new one.
            fragmentTransaction = childFragmentManager.beginTransaction();
        }
        // A new instance each time, so the list starts fresh after a login.
        fragment = new TUIConversationFragment();
        fragmentTransaction.add(R.id.fl_container, fragment);
        fragmentTransaction.commitNow();
    }

    /**
     * Nothing to fetch here; the embedded conversation list loads its own data.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Runs on the main thread because fragment transactions must be made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void imLoginSuccess(IMEvent.LoginSuccess loginSuccess) {
        resetFragment();
    }

    @OnClick(R.id.header)
    public void onClick() {
        // Opens the page registered as "SearchMainActivity" with no parameters.
        TUICore.startActivity("SearchMainActivity", null);
    }
}
