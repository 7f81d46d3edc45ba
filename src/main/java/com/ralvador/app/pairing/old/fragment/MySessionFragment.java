/*
 * Replaces the function list for the chat input bar with exactly four entries before passing it to
 * the base SessionFragment.
 */
package com.ralvador.app.pairing.old.fragment;

import androidx.core.content.ContextCompat;

import com.ralvador.app.pairing.R;
import com.tinet.oskit.fragment.SessionFragment;
import com.tinet.oskit.model.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服 SessionFragment
 */
public class MySessionFragment extends SessionFragment {

    /**
     * 自定义 inputBar
     */
    @Override
    public void funcList(List<Function> functionlist) {

        // A null list becomes a new one, and any existing entries are cleared, so only the four
        // entries below remain.
        if (functionlist == null) {
            functionlist = new ArrayList<Function>();
        }
        functionlist.clear();
        functionlist.add(new Function(1, 100));
        functionlist.add(new Function(1, 101));
        functionlist.add(new Function(1, 102));
        // The fourth entry carries its own icon and the label for ending the session.
        functionlist.add(new Function(103, ContextCompat.getDrawable(getActivity(), R.mipmap.session_chat_over),
                "结束会话"));
        super.funcList(functionlist);
    }
}
