/*
 * Seeds a signed-in account, launches the app until NewMainActivity appears, and asserts that
 * screen is not finishing, printing its visible texts on failure.
 */
package com.ralvador.app.pairing;

import static org.junit.Assert.assertTrue;

import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;

import org.junit.Test;

public class StartTest extends ProgramTest {
    @Test
    public void autoLoginWithTheStoredRefreshTokenOpensTheMainScreen() {
        signedIn("13800000003", "secret123", 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).toString(), !main.isFinishing());
    }
}
