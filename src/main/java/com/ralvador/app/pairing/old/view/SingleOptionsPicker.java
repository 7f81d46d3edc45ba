/*
 * Wraps the pickerview OptionsPickerView as a wheel picker with up to three linked columns and a
 * custom layout whose finish and cancel buttons close it. Each constructor stores the item lists,
 * the starting indices and the listeners, then calls getInstance. getInstance builds the view,
 * preselects the indices and loads the lists. show and dismiss act only when the current showing
 * state calls for it, and the chosen indices reach the caller through
 * OnPickerOptionsClickListener.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ralvador.app.pairing.R;

import java.util.List;

/**
 * 选择器
 */

public class SingleOptionsPicker<T> {

    private Context activity;
    private OnPickerOptionsClickListener listener;
    private OnPickerDismissListener dismissListener;
    private OptionsPickerView pvOptions;
    /**
     * Item lists for the first, second and third columns; any level a constructor does not set
     * stays null and is passed to setPicker as null.
     */
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    /**
     * Starting index for each column; any index the constructor does not set stays 0.
     */
    private int options1;
    private int options2;
    private int options3;

    public SingleOptionsPicker(Context context, int options1, List<T> true_items, OnPickerOptionsClickListener listener, String type) {
        this.activity = context;
        this.listener = listener;
        this.options1Items = true_items;
        this.options1 = options1;
        getInstance();
    }

    /**
     * Passing -1 for options2 or options3 skips that column: its index stays 0 and its item list
     * stays null.
     */
    public SingleOptionsPicker(Context context, int options1, int options2, int options3, List<T> true_items, List<List<T>> true_items1, List<List<List<T>>> true_items2, OnPickerOptionsClickListener listener, String type) {
        this.activity = context;
        this.listener = listener;
        this.options1 = options1;
        if (options2 != -1) {
            this.options2 = options2;
            this.options2Items = true_items1;
        }
        if (options3 != -1) {
            this.options3 = options3;
            this.options3Items = true_items2;
        }
        this.options1Items = true_items;
        getInstance();
    }

    public SingleOptionsPicker(Context activity, int options1, int options2, List<T> true_items, List<List<T>> true_items1, OnPickerOptionsClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.options1 = options1;
        this.options2 = options2;
        this.options1Items = true_items;
        this.options2Items = true_items1;
        getInstance();
    }

    public SingleOptionsPicker(Context activity, int options1, int options2, List<T> true_items, List<List<T>> true_items1, OnPickerOptionsClickListener listener, OnPickerDismissListener dismissListener) {
        this.activity = activity;
        this.listener = listener;
        this.dismissListener = dismissListener;
        this.options1 = options1;
        this.options2 = options2;
        this.options1Items = true_items;
        this.options2Items = true_items1;
        getInstance();
    }

    public SingleOptionsPicker(Context activity, int options1, List<T> true_items, OnPickerOptionsClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.options1 = options1;
        this.options1Items = true_items;
        getInstance();
    }


    private OptionsPickerView getInstance() {
        // The picker's select event is passed on to the caller's listener only when one was given,
        // carrying the three column indices and the view.
        pvOptions = new OptionsPickerBuilder(activity, (options1, options2, options3, v) -> {
            if (listener != null) {
                listener.onOptionsSelect(options1, options2, options3, v);
            }
        })
                .setContentTextSize(20)
                .setDividerColor(Color.parseColor("#BBBBBB"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(Color.parseColor("#333333"))
                .isCenterLabel(true)
                .setSelectOptions(options1, options2, options3)
                .setLayoutRes(R.layout.item_picker_options, layoutView -> {
                    // The custom layout supplies the buttons. Finish calls returnData, which makes
                    // the picker report the current indices to the select listener above, and then
                    // closes it; cancel only closes it.
                    TextView finishView = layoutView.findViewById(R.id.tv_finish);
                    TextView cancelView = layoutView.findViewById(R.id.tv_cancel);
                    finishView.setOnClickListener(v -> {
                        pvOptions.returnData();
                        pvOptions.dismiss();
                    });
                    cancelView.setOnClickListener(v -> pvOptions.dismiss());

                })
                .build();
        // Only the constructor that takes an OnPickerDismissListener sets dismissListener, so the other
        // constructors get no dismiss callback.
        if (dismissListener != null) pvOptions.setOnDismissListener(obj -> dismissListener.onDismiss());
        // Lists are loaded after the builder already has the start indices, and null lists stand
        // for unused columns.
        pvOptions.setPicker(options1Items, options2Items, options3Items);

        return pvOptions;
    }

    public void show() {
        // The guards make repeated show or dismiss calls do nothing.
        if (pvOptions != null && !pvOptions.isShowing()) {
            pvOptions.show();
        }
    }

    public void dismiss() {
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
    }

    /**
     * Called with the selected position in each column list.
     */
    public interface OnPickerOptionsClickListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public interface OnPickerDismissListener {
        void onDismiss();
    }
}
