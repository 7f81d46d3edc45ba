/*
 * Edits two settings of a required questionnaire entry: a fill mode chosen from a three-item
 * spinner and a quantity typed as a number. Both values are written straight into the entry passed
 * to the constructor. The optional runnable set by setOnConfirmRunnable runs after Commit has
 * stored the quantity, and the caller reads the results from that same entry object.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ToastUtils;

public class RelationDialog extends Dialog {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.spinner)
    AppCompatSpinner spinner;

    /**
     * Changed in place; the dialog passes nothing else back.
     */
    private OrderQuestionnaireRequiredListDTO item;
    private Runnable onConfirmRunnable;

    public RelationDialog(Context context, OrderQuestionnaireRequiredListDTO item) {
        super(context, R.style.CustomStyle);
        this.item = item;
    }

    public void setOnConfirmRunnable(Runnable onConfirmRunnable) {
        this.onConfirmRunnable = onConfirmRunnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置显示的视图
        setContentView(R.layout.dialog_relation);
        ButterKnife.bind(this);
        // 设置窗口的大小及位置
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DisplayUtil.getScreenWidth(getContext());
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
        //点击外部区域关闭对话框
        setCanceledOnTouchOutside(true);
        // Order matters: spinner positions 0, 1 and 2 must stay aligned with fill modes 1, 2 and
        // 3.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.simple_spinner_item_custom);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapter.add("新建");
        arrayAdapter.add("复制上一次");
        arrayAdapter.add("自选");
        spinner.setAdapter(arrayAdapter);
        // 填写模式从 1 开始，对应下拉项位置加一
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes on every selection, so a mode picked before Cancel stays in the entry.
                item.setContinueFillMode(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        try {
            // Mode 2 selects position 1. An exception thrown for an out-of-range mode is ignored,
            // and setup continues.
            spinner.setSelection(item.getContinueFillMode() - 1);
        } catch (Exception e) {

        }
        // A quantity of 0 shows an empty field rather than "0"; a quantity of 5 shows "5".
        etContent.setText(item.getRequiredQuantity() == 0 ? "" : item.getRequiredQuantity() + "");

    }

    @OnClick({R.id.btn_cancel, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_commit:
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请填写分数");
                    return;
                }
                // The text is parsed as an int, so "12" stores 12.
                item.setRequiredQuantity(Integer.parseInt(content));
                // A mode still at 0 is set to 1, so Commit never leaves mode 0 on the entry before
                // the runnable sees it.
                if (item.getContinueFillMode() == 0) {
                    item.setContinueFillMode(1);
                }
                if (onConfirmRunnable != null) {
                    onConfirmRunnable.run();
                }
                dismiss();
                break;
            default:
        }
    }
}
