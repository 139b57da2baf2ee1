/*
 * Tests the day content that the card fetches from a DetailServer: the texts and images it shows,
 * the ids its taps carry, the IMEI it sends, the six-minute wait after a success, and the retry
 * after each kind of failure. Each test either starts the server or leaves it down, builds a
 * CardFixture, and then polls the main looper with await until the expected state appears. After
 * each test the server is stopped, the crash handler that one test sets is removed, and the IMEI
 * cached by ImeiUtils is reset so the next test reads it from the device again.
 */
package com.vivo.cardapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.vivo.cardapk.utils.CardConstants;
import com.vivo.cardapk.utils.ImeiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.DetailServer;
import device.MusicDevice;

/** The day content fetched from the detail server, its throttle and its failures. */
@RunWith(RobolectricTestRunner.class)
public class DayContentTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own server and its own
     * request count.
     */
    private final DetailServer server = new DetailServer();

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Removes the handler set by the failure test so that later tests' crashes are not
        // collected into its list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        forgetImei();
    }

    /** Clears the IMEI that ImeiUtils keeps for the process. */
    private static void forgetImei() throws Exception {
        // The IMEI is a static field that lives for the whole process, so it has to be reset by
        // reflection, or a value cached earlier would be sent instead of the one the test sets up.
        Field imei = ImeiUtils.class.getDeclaredField("mImei");
        imei.setAccessible(true);
        imei.set(null, "");
    }

    /**
     * All four checks must hold at the same time (description text, a 96-pixel-wide radio bitmap,
     * and a rounded playlist icon), so a card that is only partly updated does not yet count as
     * showing the content.
     */
    private static boolean showsServerContent(CardFixture f) {
        return f.text("hiboard_playlist_descrip").equals("Winter evening piano")
                && ((ImageView) f.view("hiboard_bottom_btn_radio")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) f.view("hiboard_bottom_btn_radio")).getDrawable()).getBitmap().getWidth() == 96
                && ((ImageView) f.view("hiboard_playlist_icon")).getDrawable() instanceof RoundedBitmapDrawable;
    }

    private static void moveIn(CardFixture f) {
        // The zero and the two nulls are not used by these checks; only the move-in event itself
        // matters.
        f.main().onMovingInHiBoard(0, null, null);
    }

    @Test
    public void theCardShowsTheServersDayContentAndOpensItsIds() throws Exception {
        server.start();
        CardFixture f = new CardFixture(null);
        // await gives the background request and the image loads up to 10 s of main-looper time.
        assertTrue(CardFixture.await(() -> showsServerContent(f)));
        assertEquals(MusicDevice.IMEI, server.lastImei());
        assertEquals("Dec 12", f.text("hiboard_calendar_text"));
        assertEquals("Jazz Radio", f.text("hiboard_bottom_text_radio"));
        RoundedBitmapDrawable playlist = (RoundedBitmapDrawable) ((ImageView) f.view("hiboard_playlist_icon")).getDrawable();
        // The playlist corners are 6 dp, converted with the display density; the 0.5 tolerance
        // absorbs rounding to whole pixels.
        assertEquals(6 * f.host.getResources().getDisplayMetrics().density, playlist.getCornerRadius(), 0.5f);
        // In day mode the radio icon gets a 0x66000000 SRC_ATOP tint, the same as the other icons
        // in EntryPointsTest.
        assertEquals(new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) f.view("hiboard_bottom_btn_radio")).getColorFilter());

        f.click("hiboard_playlist_container");
        Intent songList = f.nextActivity();
        assertEquals(CardConstants.MUSIC_CARD_TYPE_ONLINE_SONGLIST, songList.getAction());
        // The taps carry the valueIds from the server's data, not fixed ids.
        assertEquals("8801", songList.getStringExtra(CardConstants.HIBOARD_VALUE_ID));
        f.click("hiboard_bottom_container_radio");
        Intent radio = f.nextActivity();
        assertEquals(CardConstants.MUSIC_CARD_TYPE_ONLINE_RADIO, radio.getAction());
        assertEquals("5502", radio.getStringExtra(CardConstants.HIBOARD_VALUE_ID));
    }

    @Test
    public void afterASuccessTheNextRequestWaitsSixMinutes() throws Exception {
        server.start();
        CardFixture f = new CardFixture(null);
        assertTrue(CardFixture.await(() -> showsServerContent(f)));
        // The request count after the first successful fetch is the baseline for checking the
        // wait.
        int requests = server.requests();
        moveIn(f);
        // This wait is expected to time out; its result is ignored, and it only gives the card the
        // full 10 s in which it could send a request too early.
        CardFixture.await(() -> server.requests() > requests);
        assertEquals(requests, server.requests());

        Field presenterField = MainActivity.class.getDeclaredField("mMainPresenter");
        presenterField.setAccessible(true);
        Object presenter = presenterField.get(f.main());
        Field last = presenter.getClass().getDeclaredField("lastUpdateMillis");
        last.setAccessible(true);
        // 360001 ms is one millisecond more than six minutes (6 × 60 × 1000 = 360000), so the next
        // move-in is just past the wait.
        last.setLong(presenter, System.currentTimeMillis() - 360001L);
        moveIn(f);
        // Exactly one new request, so a single move-in does not ask twice.
        assertTrue(CardFixture.await(() -> server.requests() == requests + 1));
    }

    @Test
    public void withoutAnImeiTheRequestCarriesTheDeviceId() throws Exception {
        CardFixture f = new CardFixture(null);
        // Its first requests fail while the server is down.
        MusicDevice.runMainLooperUntil(() -> false, 500);
        forgetImei();
        TelephonyManager telephony = f.host.getSystemService(TelephonyManager.class);
        // With no IMEI available from telephony, the card has to fall back to the device id.
        shadowOf(telephony).setImei(null);
        shadowOf(telephony).setDeviceId("A1000038471234");
        server.start();
        moveIn(f);
        // The server records the id that arrives with each request, which shows the fallback value
        // was sent.
        assertTrue(CardFixture.await(() -> "A1000038471234".equals(server.lastImei())));
    }

    @Test
    public void afterAFailureTheCardKeepsItsDefaultsAndTheNextCallAsksAgain() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions thrown on any thread, for example by parsing a bad body on a worker thread,
        // are collected here and then checked for each failure.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Four failures are tried in turn: no server at all, and three bad data files served by a
        // running server.
        for (String failure : new String[] {"server down", "empty-body.json", "empty-data.json", "not-json.html"}) {
            if (!failure.equals("server down")) {
                server.setDataFile(failure);
                server.start();
            }
            int before = server.requests();
            CardFixture f = new CardFixture(null);
            // getView and onMovingInHiBoard each ask once.
            int failed = failure.equals("server down") ? before : before + 2;
            CardFixture.await(() -> server.requests() == failed);
            // A further 500 ms lets any late UI update happen before the defaults are checked.
            MusicDevice.runMainLooperUntil(() -> false, 500);
            assertEquals(failure, "Today's song list", f.text("hiboard_playlist_descrip"));
            assertEquals(failure, "Radio", f.text("hiboard_bottom_text_radio"));
            // The calendar still shows a plain day number, not a label from the server.
            assertTrue(failure, f.text("hiboard_calendar_text").matches("\\d+"));
            assertEquals(failure, List.of(), crashes);

            // A good data file is set up for the retry; a server that was down is only started
            // now.
            server.setDataFile("detail.json");
            if (failure.equals("server down")) {
                server.start();
            }
            moveIn(f);
            // One more request that brings the content shows that a failure does not start the
            // six-minute wait.
            assertTrue(failure, CardFixture.await(() -> server.requests() == failed + 1 && showsServerContent(f)));
            // Stopped here so that the next failure starts from a server that is down, or that is
            // restarted with a new data file.
            server.stop();
        }
    }
}
