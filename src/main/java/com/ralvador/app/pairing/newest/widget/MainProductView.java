/*
 * Shows one of two product containers depending on a global flag and turns taps on seven product
 * images into activity launches. The constructor inflates the layout into this view, binds its
 * fields and click handler, then applies the flag. refreshViews can be called again later to
 * re-apply the flag. Clicks arrive through the bound listener in onClick, which maps each image id
 * to one target activity, with two pairs of ids sharing a target.
 */
package com.ralvador.app.pairing.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.FnDevelopActivity;
import com.ralvador.app.pairing.old.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.old.activity.FnLearningActivity;
import com.ralvador.app.pairing.old.activity.FnTaxActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.IntentManager;

public class MainProductView extends RelativeLayout {

    @BindView(R.id.cl_mah)
    ConstraintLayout clMah;
    @BindView(R.id.cl_cbo)
    LinearLayout clCbo;

    public MainProductView(Context context) {
        this(context, null);
    }

    public MainProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_main_product_view, this);
        // Binding must follow inflation, because the bound views are looked up among the children
        // just added. refreshViews below needs the fields that binding fills.
        ButterKnife.bind(this);

        refreshViews();
    }

    /**
     * Exactly one of the two containers is visible after each call. A true flag shows clMah and
     * removes clCbo from layout with GONE, and false does the reverse.
     */
    public void refreshViews(){
        boolean mah = AOSUtils.isMAH();
        clMah.setVisibility(mah ? View.VISIBLE : View.GONE);
        clCbo.setVisibility(mah ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.iv_yuanqu, R.id.iv_xueshu, R.id.iv_yanfa, R.id.iv_xueshu2, R.id.iv_yuanqu2, R.id.iv_shuiwu, R.id.iv_zhiye})
    public void onClick(View view) {
        switch (view.getId()) {
            // The two xueshu ids fall through to the same target, as do the two yuanqu ids below.
            case R.id.iv_xueshu2:
            case R.id.iv_xueshu:
                IntentManager.getInstance().setIntentTo(getContext(), FnLearningActivity.class);
                break;
            case R.id.iv_yanfa:
                // 研发服务
                IntentManager.getInstance().setIntentTo(getContext(), FnDevelopActivity.class);
                break;
            case R.id.iv_yuanqu2:
            case R.id.iv_yuanqu:
                IntentManager.getInstance().setIntentTo(getContext(), ParkMainActivity.class);
                break;
            case R.id.iv_shuiwu:
                IntentManager.getInstance().setIntentTo(getContext(), FnTaxActivity.class);
                break;
            case R.id.iv_zhiye:
                // 认证培训
                IntentManager.getInstance().setIntentTo(getContext(), FnJobTrainActivity.class);
                break;
        }
    }
}
