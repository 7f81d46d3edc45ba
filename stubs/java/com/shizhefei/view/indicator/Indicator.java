// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: the
// tab strip contract used by ScrollIndicatorView and IndicatorViewPager.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    /**
     * Selects a tab without telling the item-select listener.
     */
    void setCurrentItem(int item);

    /**
     * Called when the user clicks a tab.
     */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    /**
     * Follows the pager: position is the left page, positionOffset how far the next one has come in.
     */
    void onPageScrolled(int position, float positionOffset);

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Told how selected each tab is, from 0 (not) to 1 (fully), whenever that changes.
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /**
     * Supplies one view per tab; convertView is the tab's previous view, for reuse.
     */
    abstract class IndicatorAdapter {
        private final List<Runnable> observers = new ArrayList<>();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            for (Runnable observer : observers) {
                observer.run();
            }
        }

        void registerObserver(Runnable observer) {
            observers.add(observer);
        }
    }
}
