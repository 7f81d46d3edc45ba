package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.base.MyApplication;

import org.junit.Test;

/** Auto-login the other way: the server refuses the stored refresh token, so the start ends on the login. */
public class AutoLoginTest extends EntryTest {

    @Test
    public void aRefreshTokenTheServerRefusesLeadsToTheLogin() {
        String kept = signedIn("13801000301", "secret123", 1).get("refreshToken").getAsString();
        // the session of that token has ended on the server
        JsonObject session = server.store().first("session", s -> kept.equals(s.get("refreshToken").getAsString()));
        assertTrue(server.store().remove("session", session));

        LoginActivity login = launchUntil(LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().getUserInfo());
    }
}
