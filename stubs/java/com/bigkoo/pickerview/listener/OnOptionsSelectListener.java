// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves:
// reports the index chosen in each column of an OptionsPickerView (0 for a column not shown).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
