/*
 * Confirmation screen shown after a home-visit booking is submitted. It builds a one-line message
 * whose middle phrase is colored and drawn without underline. It offers two buttons: one closes
 * the screen and the other opens the main screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.SpanUtils;

/**
 * 预约上门成功
 */
public class BookVisitSuccessActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setTitle("提交成功");
        SpanUtils spanUtils = new SpanUtils();
        // The clickable span has an empty onClick, so tapping the phrase does nothing.
        // updateDrawState controls the paint used for that phrase.
        spanUtils.append("请").append("保持手机畅通").setForegroundColor(Color.parseColor("#F15F1E")).setClickSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);       //设置文字颜色
                ds.setUnderlineText(false);      //不显示下划线
            }

            @Override
            public void onClick(View widget) {
            }
        }).append("，客服将尽快与您联系");
        // The text is assembled only after all three parts are appended.
        aq.id(R.id.tv_text).text(spanUtils.create());
        aq.id(R.id.tv_keep).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.tv_go_main).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen.
                startNext(NewMainActivity.class);
            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.activity_book_visit_success;
    }

    /**
     * The screen shows static content, so nothing is fetched.
     */
    @Override
    protected void loadData() {

    }
}
