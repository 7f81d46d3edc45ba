/*
 * Checks the mode switch on the Mine tab: role 1 toggles between agent and investment mode from
 * both the bar text and the header icon, each switch storing platformRole, while role 2 sees the
 * investment mode text with both controls hidden.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvador.app.pairing.R;

import org.junit.Test;

/** Switch between agent (代理) and investment (招商) mode from the Mine tab. */
public class SwitchModeTest extends MineTest {

    @Test
    public void aCboSwitchesToInvestmentModeAndBackFromTheHeader() {
        openMine("13805000001", 1);
        View bar = mine.getView();
        assertEquals("当前为代理模式", text(bar, R.id.tv_change_channel));
        assertEquals(View.VISIBLE, header.findViewById(R.id.miv_my_service).getVisibility());

        click(bar, R.id.tv_change_channel);
        // The switch is done once both the bar text and the investment header entry have changed,
        // since they update after the server answers.
        idleUntil(() -> "当前为招商模式".equals(text(bar, R.id.tv_change_channel))
                && header.findViewById(R.id.miv_my_zhaoshang).getVisibility() == View.VISIBLE, 10000);
        // The switch reaches the store: platformRole becomes 2, and the agent-only service entry
        // is hidden.
        assertEquals(2, user("13805000001").get("platformRole").getAsInt());
        assertEquals(View.GONE, header.findViewById(R.id.miv_my_service).getVisibility());

        // The header icon switches back the same way, returning platformRole to 1.
        click(header, R.id.iv_model_change);
        idleUntil(() -> "当前为代理模式".equals(text(bar, R.id.tv_change_channel)), 10000);
        assertEquals(1, user("13805000001").get("platformRole").getAsInt());
    }

    @Test
    public void aMahCannotSwitch() {
        openMine("13805000002", 2);
        // The bar's visibility is set once the header data loads, so the test waits for INVISIBLE
        // rather than asserting it straight away.
        idleUntil(() -> mine.getView().findViewById(R.id.tv_change_channel).getVisibility() == View.INVISIBLE, 10000);
        assertEquals("当前为招商模式", text(mine.getView(), R.id.tv_change_channel));
        assertEquals(View.INVISIBLE, header.findViewById(R.id.iv_model_change).getVisibility());
    }
}
