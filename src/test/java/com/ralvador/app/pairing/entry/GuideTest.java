/*
 * Covers a first run: the guide screen starts with a consent dialog whose message holds a
 * clickable span for each agreement. Each span opens a web screen, which learns the agreement's
 * address from the test server. Agreeing stores false under "isFirst", and from the last of the
 * five pages the guide goes on to the login. Refusing only closes the dialog and leaves the flag,
 * so the next launch shows it again. span and lastPageButton find the views the tests tap.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.GuideActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.activity.WebActivity;
import com.ralvador.app.pairing.old.tools.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The consent dialog and the five guide pages of a first run. */
public class GuideTest extends EntryTest {

    @Test
    public void firstRunAgreesAfterReadingBothAgreementsAndTheLastPageOpensLogin() {
        GuideActivity guide = launchUntil(GuideActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // each bracketed title opens its agreement, a page whose address the server gives
        String[][] links = {{"《服务协议》", "1", "服务协议", "docs/register"}, {"《隐私保护政策》", "2", "隐私保护政策", "docs/privacy"}};
        for (String[] link : links) {
            span((TextView) consent.findViewById(R.id.tv_msg), link[0]).onClick(consent.findViewById(R.id.tv_msg));
            Intent intent = awaitStarted(WebActivity.class);
            assertEquals(Integer.valueOf(link[1]), intent.getExtras().get("int"));
            WebActivity page = open(intent);
            WebView web = page.findViewById(R.id.web_view);
            // The address comes from the server, so the page loads after a reply; waiting for a
            // loaded url keeps the asserts from reading null.
            idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
            assertEquals(link[2], ((TextView) page.findViewById(R.id.tv_title_bar)).getText().toString());
            assertEquals(server.url() + link[3], shadowOf(web).getLastLoadedUrl());
        }

        click(consent.findViewById(R.id.btn_commit));
        assertFalse(consent.isShowing());
        // The default passed is true, so reading false proves the agree button stored the flag.
        assertEquals(false, ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "isFirst", true));

        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 4 is the fifth and last page; the idle lets the pager lay it out before its button
        // is looked for.
        pager.setCurrentItem(4);
        idleFor(50);
        click(lastPageButton(pager));
        awaitStarted(LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void refusingOnlyClosesTheDialogAndTheGuideComesBackNextTime() {
        GuideActivity guide = launchUntil(GuideActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        click(consent.findViewById(R.id.btn_cancel));
        assertFalse(consent.isShowing());
        assertEquals(true, ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "isFirst", true));

        click(guide.findViewById(R.id.bt_guide)); // 跳过
        awaitStarted(LoginActivity.class);

        // "isFirst" is still true, so a new launch lands on the guide again with the consent
        // dialog showing.
        launchUntil(GuideActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Matches the exact text each span covers against the title, so 《服务协议》 picks only the span
     * over that bracketed title; if no span matches it fails, showing the whole message.
     */
    private static ClickableSpan span(TextView tv, String title) {
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString().equals(title)) return s;
        }
        throw new AssertionError("no link " + title + " in " + text);
    }

    /**
     * Searches only the page views the pager holds as children, which after moving to page 4 are
     * those kept around the last page; the first child holding bt_guide wins.
     */
    private static View lastPageButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.bt_guide);
            if (b != null) return b;
        }
        throw new AssertionError("the last page has no button");
    }
}
