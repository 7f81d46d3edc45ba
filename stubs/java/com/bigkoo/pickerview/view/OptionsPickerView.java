// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves:
// up to three linked columns of options under a custom top layout; returnData() reports the choice.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker[] wheels = new NumberPicker[3];
    private final View layoutView;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        // This stub always inflates the top bar from options.layoutRes. The library inflates its
        // own bar with cancel and submit buttons when no custom listener is set.
        layoutView = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
        if (options.customListener != null) {
            options.customListener.customLayout(layoutView);
        }
        setTopBar(layoutView);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel();
            wheels[i].setVisibility(View.GONE);
        }
        // The second column lists the options under the first one's choice, the third those under
        // the first two.
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(1, second(), wheels[1].getValue());
            fill(2, third(), wheels[2].getValue());
        });
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fill(2, third(), wheels[2].getValue()));
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        fill(0, options1Items, options.option1);
        fill(1, second(), options.option2);
        fill(2, third(), options.option3);
    }

    private List<T> second() {
        int index = wheels[0].getValue();
        return options2Items != null && index < options2Items.size() ? options2Items.get(index) : null;
    }

    private List<T> third() {
        int index = wheels[0].getValue();
        if (options3Items == null || index >= options3Items.size() || options3Items.get(index) == null) {
            return null;
        }
        List<List<T>> list = options3Items.get(index);
        int index2 = wheels[1].getValue();
        return index2 < list.size() ? list.get(index2) : null;
    }

    /**
     * An empty column is hidden and counts as index 0.
     */
    private void fill(int column, List<T> items, int select) {
        NumberPicker wheel = wheels[column];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // The labels come from each item's toString() here. The library shows
            // getPickerViewText() for items that implement its IPickerViewData.
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.min(Math.max(select, 0), labels.length - 1));
        wheel.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the current choice to the select listener.
     */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(),
                    wheels[2].getValue(), layoutView);
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(d -> onDismissListener.onDismiss(this));
    }
}
