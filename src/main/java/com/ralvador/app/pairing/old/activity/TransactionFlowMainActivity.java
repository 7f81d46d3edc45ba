/*
 * Builds a tabbed list of transaction records: each tab is a TransactionFlowFragment filtered by
 * one order-type code, shown in a ViewPager whose titles appear in a scrolling indicator strip.
 * Every fragment also receives the orderId and orderType from the launch intent. initViews does
 * all the setup through initTabs, which styles the strip before it attaches the pager adapter.
 * loadData is empty, so this screen fetches nothing itself.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.fragment.TransactionFlowFragment;
import com.ralvador.app.pairing.old.view.PageIndicatorAdapter;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class TransactionFlowMainActivity extends BaseActivity {

    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;

    private int orderId;
    private int orderType;

    /**
     * Tab titles and orderTypes are parallel arrays read by the same index, so they must keep
     * equal length and matching order; for example, the third tab gets filter code 9.
     */
    private final String[] tabs = { "全部", "支付确认中", "支付已撤销","支付成功","支付已退回","支付已拒绝", "保证金账户", "支付处理中", "支付失败" };
    private final int[] orderTypes = { 0, 1, 9,4,8,6, 3, 2, 7 };
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * The extra keys written here are the ones initTabs reads back; a caller that omits them gets
     * 0 for both.
     */
    public static void start(Context context, int orderId, int type) {
        Intent intent = new Intent(context, TransactionFlowMainActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", type);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_transaction_flow_main;
    }

    @Override
    protected void initViews() {
        initTabs();
    }

    @Override
    protected void loadData() {

    }

    private void initTabs() {
        setTitle("交易流水");
        setActionBarBackgroundColor(Color.WHITE);
        setUpColorBar();
        orderId = getIntent().getIntExtra("orderId",0);
        orderType = getIntent().getIntExtra("orderType",0);
        for (int i = 0; i < tabs.length; i++) {
            // One fragment per title, in tab order, so fragment i is shown under tabs[i]; a tabs
            // array longer than orderTypes would throw here.
            fragments.add(TransactionFlowFragment.newInstance(orderTypes[i],orderId,orderType,true));
        }
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs));
    }

    private void setUpColorBar() {
        int colorNormal = Color.parseColor("#333333");
        int colorSelected = Color.parseColor("#666666");
        // The override only forwards to super, so the text transition behaves as the library
        // listener configured by setColor and setSize.
        tabRank.setOnTransitionListener(new OnTransitionTextListener(){
            @Override
            public void onTransition(View view, int position, float positionOffset) {
                super.onTransition(view, position, positionOffset);
            }
        }.setColor(colorNormal, colorSelected).setSize(18, 14));
        // The bar is drawn under the selected tab at a fixed 15 by 3 dp, converted to pixels for
        // the screen, and ignores the tab's own width and height.
        tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(TransactionFlowMainActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(TransactionFlowMainActivity.this, 15);
            }
        });
    }
}
