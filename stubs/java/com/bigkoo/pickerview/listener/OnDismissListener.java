// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves:
// told when a picker closes; o is the picker.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
