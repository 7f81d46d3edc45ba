// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here: the session screen says so and shows its
// function bar; funcList(...) gets the list to show and may change it.
package com.tinet.oskit.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tinet.oskit.model.Function;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends Fragment {

    private LinearLayout functionBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText("在线客服暂不可用");
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        functionBar = new LinearLayout(getContext());
        root.addView(functionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        funcList(new ArrayList<>());
    }

    /**
     * Shows the functions in the bar, each with its icon and name (its code when it has no name).
     */
    public void funcList(List<Function> functionList) {
        functionBar.removeAllViews();
        for (Function function : functionList) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(function.getName() != null ? function.getName() : String.valueOf(function.getCode()));
            item.setCompoundDrawablesWithIntrinsicBounds(null, function.getIcon(), null, null);
            functionBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
