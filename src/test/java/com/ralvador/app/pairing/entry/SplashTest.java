/*
 * Checks the splash ad on a start after sign-in. Each test puts a file into the test server's
 * storage by HTTP PUT, adds one ad record to the server store, signs in and launches until the
 * splash shows. An image ad counts down to its skip and opens its link on a tap; an ad with no
 * link ignores taps. A video ad is downloaded through FileDownloader on the first start, recorded
 * by LitePal, and played from that copy on the next start. endTheAd undoes the ad and the
 * splashes, which ad and splash record in the two fields.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.activity.SplashActivity;
import com.ralvador.app.pairing.old.tools.ADVideoEntity;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The splash advertisement of every later start (an image, or a video once it is cached). */
public class SplashTest extends EntryTest {
    /**
     * The record most recently added by ad, kept so that endTheAd can take it out of the server
     * store again.
     */
    private JsonObject ad;
    /**
     * Every splash the test launched through splash, for endTheAd to destroy.
     */
    private final List<SplashActivity> splashes = new ArrayList<>();

    /**
     * Withdraws the ad, and ends the splash screens as the system destroys finished activities: a countdown left
     * running would end the splash of a later test.
     */
    @After
    public void endTheAd() {
        if (ad != null) server.store().remove("ad", ad);
        // Destroying each recorded splash stops its countdown, so it cannot finish the splash of a
        // later test.
        for (SplashActivity s : splashes) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(s);
    }

    @Test
    public void theAdCountsDownToItsSkipAndATapOpensItsLink() throws Exception {
        put("ad/1.png", png());
        // Type 1 with a png file is the image ad; the id 7 in its link must arrive as the "int"
        // extra of the article screen.
        ad(1, 1, server.url() + "files/ad/1.png", "iyxc://information?id=7");
        signedIn("13801000201", "secret123", 1);
        SplashActivity splash = splash();
        TextView skip = splash.findViewById(R.id.tv_pass);
        idleUntil(splash.findViewById(R.id.iv_img)::isShown, 5000);
        // The label must read 跳过3, so the countdown is running while the ad shows.
        idleUntil(() -> skip.isShown() && skip.getText().toString().equals("跳过3"), 5000);

        click(splash.findViewById(R.id.iv_img));
        Intent link = awaitStarted(ArticlesDetailActivity.class);
        assertEquals(7, link.getIntExtra("int", 0));
        // back from the link, the splash ends and the start goes on to the main screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        // A pause then a resume stands for coming back from the link, and the resume is what
        // finishes the splash.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        assertTrue(splash.isFinishing());
        awaitStarted(NewMainActivity.class);
    }

    @Test
    public void skipEndsTheSplashAndTheStartGoesOn() throws Exception {
        put("ad/2.png", png());
        ad(2, 1, server.url() + "files/ad/2.png", null);
        signedIn("13801000202", "secret123", 1);
        SplashActivity splash = splash();
        TextView skip = splash.findViewById(R.id.tv_pass);
        idleUntil(skip::isShown, 5000);
        click(splash.findViewById(R.id.iv_img)); // an ad without a link ignores taps
        assertFalse(splash.isFinishing());
        click(skip);
        assertTrue(splash.isFinishing());
        awaitStarted(NewMainActivity.class);
    }

    @Test
    public void aVideoAdIsFetchedOnceAndPlayedFromTheCacheOnTheNextStart() throws Exception {
        // 4096 zero bytes serve as the video; only the size of the kept copy is checked later.
        put("ad/3.mp4", new byte[4096]);
        ad(3, 2, server.url() + "files/ad/3.mp4", null);
        signedIn("13801000203", "secret123", 1);
        // The services are bound before the first launch, so the download started by that splash
        // can reach them.
        downloadServices();
        // the first start has no copy yet: the splash fetches it and ends at once
        launchUntil(NewMainActivity.class);
        // passUntil moves the looper clock on as it waits, so the downloader's delayed callbacks
        // run; it stops once LitePal holds exactly one row with a local path.
        passUntil(() -> {
            List<ADVideoEntity> cached = LitePal.findAll(ADVideoEntity.class);
            return cached.size() == 1 && cached.get(0).getLocalPath() != null;
        }, 15000);
        String local = LitePal.findAll(ADVideoEntity.class).get(0).getLocalPath();
        // The full 4096 bytes on disk show that the whole file was kept, not part of it.
        assertEquals(4096, new File(local).length());

        SplashActivity splash = splash();
        // The VideoView is searched for inside the video_player container rather than found by id.
        VideoView video = find((ViewGroup) splash.findViewById(R.id.video_player), VideoView.class);
        // now the splash plays the kept copy and counts down
        idleUntil(video::isPlaying, 5000);
        TextView skip = splash.findViewById(R.id.tv_pass);
        idleUntil(skip::isShown, 5000);
        assertFalse(splash.isFinishing());
    }

    /**
     * Every splash goes through here, so endTheAd can destroy it after the test.
     */
    private SplashActivity splash() {
        SplashActivity s = launchUntil(SplashActivity.class);
        splashes.add(s);
        return s;
    }

    /** FileDownloader's services, as the system creates them when the app binds to them. */
    private static void downloadServices() {
        // Both FileDownloader services, the separate-process and the main-process one, are
        // created, and each binder is registered for its component, so a bind to either gets an
        // answer.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            Service service = Robolectric.setupService(cls);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
    }

    /**
     * Builds a fresh record each call and replaces the field, so endTheAd removes only the last ad
     * added; materialType 1 is the image ad and 2 the video ad.
     */
    private void ad(int id, int type, String url, String link) {
        ad = new JsonObject();
        ad.addProperty("adPosition", 1);
        ad.addProperty("materialId", id);
        ad.addProperty("materialType", type);
        ad.addProperty("materialUrl", url);
        ad.addProperty("duration", 5);
        ad.addProperty("displayTime", 2);
        if (link != null) ad.addProperty("jumpUrl", link);
        server.store().add("ad", ad);
    }

    private static void put(String object, byte[] data) throws Exception {
        // The object goes under oss/pairing/ on the test server; the put fails unless the server
        // answers 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "oss/pairing/" + object).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(data);
        }
        assertEquals(200, c.getResponseCode());
    }

    /** A small picture for an image ad. */
    private static byte[] png() throws Exception {
        // A 72 by 128 picture filled with a single color and encoded as PNG bytes.
        BufferedImage img = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 72, 128);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
