// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves:
// hands over the picker's custom top layout so that its buttons can be wired.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
