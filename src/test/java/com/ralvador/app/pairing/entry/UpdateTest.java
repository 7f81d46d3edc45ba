/*
 * Publishes a newer release on the test server before each test, removes it afterwards, and drives
 * the main or login screen until the release-notes dialog shows, then checks where each of its
 * buttons leads. publishARelease uploads the package bytes with an HTTP PUT and adds a release
 * entry to the server store whose download path serves those bytes. withdrawTheRelease removes
 * that same entry and turns install permission off again, so the release field links setup to
 * teardown. Each test waits for the dialog through notes(), clicks exit or commit, and checks what
 * follows: a finishing activity, a toast, the permission prompt or the started install intent.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.tools.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A newer release on the server shows its notes in a dialog that only update or exit closes. */
public class UpdateTest extends EntryTest {
    /**
     * Body of the uploaded package; the main-screen test compares the downloaded file with it byte
     * for byte, so the download path must serve exactly what was put.
     */
    private static final byte[] APK = "a newer build of the app".getBytes(StandardCharsets.UTF_8);
    /**
     * Held from setup to teardown so the very object added to the store can be removed again.
     */
    private JsonObject release;

    @Before
    public void publishARelease() throws Exception {
        // The upload goes to an oss path while the release advertises a files path; the byte
        // comparison in the install test shows the server serves the upload at the second path.
        HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "oss/pairing/release/pairing-9.0.0.apk").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream o = put.getOutputStream()) {
            o.write(APK);
        }
        // Setup stops here if the upload was refused, rather than failing later on a vaguer
        // download error.
        assertEquals(200, put.getResponseCode());
        release = new JsonObject();
        release.addProperty("versionNo", "9.0.0");
        // The notes carry HTML tags; notes() expects the shown text without them.
        release.addProperty("versionDescribe", "<p>9.0.0：新的首页</p>");
        release.addProperty("downloadPath", server.url() + "files/release/pairing-9.0.0.apk");
        server.store().add("release", release);
    }

    @After
    public void withdrawTheRelease() {
        server.store().remove("release", release);
        // Install permission is switched back off so a test that granted it does not leave it
        // granted for the next one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Test
    public void theMainScreenDownloadsTheReleaseAndInstallsIt() throws Exception {
        // a device with its storage mounted, that lets the app install packages
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With installs already allowed, commit goes straight to download and install instead of
        // the settings prompt that the login-screen test walks through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        signedIn("13801000901", "secret123", 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        Dialog notes = notes();
        click(notes.findViewById(R.id.btn_commit));

        Intent install = null;
        // Polls for up to 15000 ms of wall time, idling in steps of 50 between checks; started
        // intents other than the install view are skipped, and the failure message carries the
        // latest toast to show why no install began.
        long end = System.currentTimeMillis() + 15000;
        while (install == null || !Intent.ACTION_VIEW.equals(install.getAction())) {
            assertTrue("no install started: " + toast(), System.currentTimeMillis() < end);
            idleFor(50);
            install = nextStarted();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer through the app's file provider authority, not as
        // a raw file path.
        assertEquals("com.ralvador.app.pairing.fileProvider", install.getData().getAuthority());
        // The download is saved as sx.apk in the directory held by StorageHelper.sCurDirApk.
        assertArrayEquals(APK, Files.readAllBytes(new File(StorageHelper.sCurDirApk, "sx.apk").toPath()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLoginScreenClosesOnExit() {
        LoginActivity login = openLogin();
        Dialog notes = notes();
        assertTrue(notes.isShowing());
        click(notes.findViewById(R.id.btn_exit));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theLoginScreenNamesAStorageThatIsNotMounted() {
        // With storage unmounted, commit shows the storage-read error toast and the login screen
        // stays open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        LoginActivity login = openLogin();
        click(notes().findViewById(R.id.btn_commit));
        assertEquals("SD卡读取失败", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theLoginScreenInstallsOnceInstallsAreAllowedInTheSettings() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = openLogin();
        click(notes().findViewById(R.id.btn_commit));
        AlertDialog[] ask = new AlertDialog[1];
        // Waits until the latest alert dialog shows the unknown-sources prompt; the one-element
        // array lets the lambda hand back the dialog it found.
        idleUntil(() -> (ask[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && ask[0].isShowing()
                && "安装应用需要打开未知来源权限，请去设置中开启权限".equals(String.valueOf(shadowOf(ask[0]).getMessage())), 15000);
        click(ask[0].getButton(DialogInterface.BUTTON_POSITIVE)); // 设置权限
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // the user allows installs there and comes back with the back key, which the settings screen reports as cancelled
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The settings screen reports cancelled even after installs were allowed, so the install
        // that follows shows the app checks the permission again rather than the result code.
        shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = nextStarted();
        // Comparing the action with a null check makes a missing intent fail as an assertion
        // instead of a NullPointerException.
        assertEquals(Intent.ACTION_VIEW, install == null ? null : install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The release notes dialog, once it shows. */
    private static Dialog notes() {
        // One-element array so the polling lambda can pass the found dialog out.
        Dialog[] d = new Dialog[1];
        idleUntil(() -> {
            d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Requiring the exit button keeps some other dialog that shows first from being taken
            // for the notes.
            return d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.btn_exit) != null;
        }, 10000);
        // Matches the published notes with tags gone and whitespace trimmed, tying the dialog to
        // the release added in setup.
        assertEquals("9.0.0：新的首页", ((TextView) d[0].findViewById(R.id.tv_msg)).getText().toString().trim());
        return d[0];
    }
}
