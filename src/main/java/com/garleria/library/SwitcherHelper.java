/*
 * Keeps exactly one page visible in a container, where pages are either child views or fragments
 * added under the container's id. current holds the visible index: a page added later starts
 * visible only if its position equals it, and showAt updates it and reapplies visibility. Once any
 * fragment has been added, showAt switches fragments only and leaves child views alone.
 */
package com.garleria.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 在容器里切换页面：页面是容器的子 View 或加入容器的 Fragment，同一时间只显示 showAt 指定的一个（默认第一个）
 */
public class SwitcherHelper {

    private final ViewGroup container;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int current;

    public SwitcherHelper(ViewGroup container) {
        this.container = container;
    }

    public void addView(View view) {
        // The new view's position is the current child count, so with current 0 the first view
        // added is visible and later ones are gone.
        view.setVisibility(container.getChildCount() == current ? View.VISIBLE : View.GONE);
        container.addView(view);
    }

    public void addView(Fragment fragment, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // The fragment is placed by the container's id, so the container needs one; the manager
        // from the latest call is the one showAt uses.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(container.getId(), fragment);
        if (fragments.size() != current) {
            transaction.hide(fragment);
        }
        // Allowing state loss lets this run after the host saved its state, but the change is not
        // kept if that state is restored.
        transaction.commitAllowingStateLoss();
        fragments.add(fragment);
    }

    public void showAt(int index) {
        current = index;
        if (!fragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // An index outside the list hides every fragment.
            for (int i = 0; i < fragments.size(); i++) {
                if (i == index) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
            transaction.commitAllowingStateLoss();
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            // current is stored even when no pages exist yet, so views added afterwards follow the
            // chosen index.
            container.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
