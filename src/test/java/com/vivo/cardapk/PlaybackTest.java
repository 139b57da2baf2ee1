/*
 * Tests the card's playback part against the music app's service and broadcasts. Tapping a button
 * sends a command to the service, with a 500 ms debounce; older app versions are commanded by
 * component and action instead of a command extra. Attaching the card registers receivers and asks
 * the music app to load, and detaching unbinds and unregisters. The meta, state, favour, repeat,
 * ringtone, storage and force-stop broadcasts change texts, buttons and the cover, and images are
 * compared by the colour of their centre pixel. tap waits past the debounce and drains the started
 * services, so each call only sees its own commands.
 */
package com.vivo.cardapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The playback controls and what the music app's broadcasts show. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Action of the command intents sent to newer music apps; the command travels in the "command"
     * extra.
     */
    private static final String SERVICE = "com.android.bbkmusic.action.service.start";
    /**
     * Older versions get commands through this component, with the command in the intent action.
     */
    private static final ComponentName OLD_SERVICE = new ComponentName("com.android.bbkmusic",
            "com.android.bbkmusic.MediaPlaybackService");
    /**
     * The colour at the centre of the album art that the device gives for the song in meta, used
     * to tell when the cover has loaded.
     */
    private static final int ALBUM_ART = Color.rgb(63, 81, 181);

    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private static int center(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The OR sets alpha to full, so only RGB is compared; for example 0x803F51B5 becomes
        // 0xFF3F51B5.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xff000000;
    }

    private static int coverCenter(CardFixture f) {
        return center(((ImageView) f.view("hiboard_song_icon")).getDrawable());
    }

    /**
     * A tap accepted by the 500 ms debounce, and the command intents it started (binding the
     * music app's service is recorded as a started intent with no action; it is left out).
     */
    private static List<Intent> tap(CardFixture f, String button) throws InterruptedException {
        // 510 ms is 10 ms more than the 500 ms debounce, so this tap is never dropped because of
        // the one before it.
        Thread.sleep(510);
        f.click(button);
        List<Intent> started = new ArrayList<>();
        // Drains the whole started-service queue, keeping only the intents with an action.
        for (Intent intent; (intent = app().getNextStartedService()) != null; ) {
            if (intent.getAction() != null) {
                started.add(intent);
            }
        }
        return started;
    }

    /** The music app's meta changed broadcast for one local song. */
    private static Intent meta(String action, boolean playing, String artist) {
        Bundle playlist = new Bundle();
        // POSITION 0 points at the single entry of each list below, so the card shows "Blue Song",
        // album 7 and id 42.
        playlist.putInt("POSITION", 0);
        playlist.putBoolean("ISPLAYING", playing);
        playlist.putStringArray("TRACKLIST", new String[] {"Blue Song"});
        playlist.putStringArray("ARTISTLIST", new String[] {artist});
        playlist.putLongArray("ALBUMLIST", new long[] {7});
        playlist.putLongArray("PLAYLIST", new long[] {42});
        playlist.putString("track", "Blue Song");
        playlist.putString("artist", artist);
        playlist.putLong("id", 42);
        playlist.putLong("albumId", 7);
        return new Intent(action).putExtra("updatePlaylist", playlist).putExtra("isFavourDisable", false)
                .putExtra("isFavour", false).putExtra("repeatMode", 2).putExtra("repeatModeEnable", true);
    }

    private static void send(CardFixture f, Intent intent) {
        f.host.sendBroadcast(intent);
        // Idling runs the card's receivers before the caller checks anything.
        CardFixture.idle();
    }

    private static void playSong(CardFixture f) {
        send(f, meta("com.android.music.metachanged", true, "<unknown>"));
        // The cover loads asynchronously, so it is polled until it shows the album art.
        assertTrue(CardFixture.await(() -> coverCenter(f) == ALBUM_ART));
    }

    private static int drawableCenter(CardFixture f, String name) {
        // Loads the music app's own drawable so that its centre colour can be compared with what
        // the card shows.
        return center(f.music.getResources().getDrawable(
                f.music.getResources().getIdentifier(name, "drawable", "com.android.bbkmusic"), null));
    }

    @Test
    public void attachingTheCardRegistersAndAsksTheMusicAppToLoad() throws Exception {
        CardFixture f = new CardFixture(null);
        // Takes the first load broadcast the card sent when it was attached; it is addressed to
        // the music app's package.
        Intent load = app().getBroadcastIntents().stream()
                .filter(i -> "com.android.action.HIBOARD_LOAD".equals(i.getAction())).findFirst().get();
        assertEquals("com.android.bbkmusic", load.getPackage());
        assertEquals("CheckStartMusicService", load.getStringExtra("command"));
        // At least one receiver for metachanged is registered by the time the card is shown.
        assertFalse(app().getReceiversForIntent(new Intent("com.android.music.metachanged")).isEmpty());
        assertEquals(f.string("hiboard_card_def_song_name"), f.text("hiboard_song_title"));
        assertEquals(f.string("hiboard_card_def_singer_name"), f.text("hiboard_song_singer"));
        ImageView cover = f.view("hiboard_song_icon");
        // The cover is 40 dp, rounded as dp × density + 0.5; at density 2 that is 80 px.
        int size = (int) (40 * f.host.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(size, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        // Before any song, the cover is the album_cover_bg drawable.
        assertEquals(drawableCenter(f, "album_cover_bg"), coverCenter(f));
    }

    @Test
    public void theControlsSendTheMusicAppsCommands() throws Exception {
        CardFixture f = new CardFixture(null);
        // Each pair is a button and the command extra it must send.
        String[][] taps = {{"hiboard_song_left_btn", "previous"}, {"hiboard_song_right_btn", "next"},
                {"hiboard_song_favourite_btn", "favour_hiboard"}, {"hiboard_song_shuffle_btn", "shuffle_hiboard"}};
        for (String[] button : taps) {
            List<Intent> started = tap(f, button[0]);
            // Each of these buttons sends exactly one command intent.
            assertEquals(1, started.size());
            Intent command = started.get(0);
            assertEquals(SERVICE, command.getAction());
            assertEquals("com.android.bbkmusic", command.getPackage());
            assertEquals(button[1], command.getStringExtra("command"));
        }
        List<Intent> play = tap(f, "hiboard_song_play_btn");
        // Play sends two intents, nooperation and then togglepause, and also asks for
        // READ_EXTERNAL_STORAGE.
        assertEquals(2, play.size());
        assertEquals("nooperation", play.get(0).getStringExtra("command"));
        assertEquals("togglepause", play.get(1).getStringExtra("command"));
        ShadowActivity.PermissionsRequest permission = shadowOf(f.host).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, permission.requestedPermissions);
    }

    @Test
    public void aSecondTapWithin500msIsDropped() throws Exception {
        CardFixture f = new CardFixture(null);
        assertEquals("next", tap(f, "hiboard_song_right_btn").get(0).getStringExtra("command"));
        // These two clicks come within 500 ms of the accepted tap, so both are dropped.
        f.click("hiboard_song_left_btn");
        f.click("hiboard_song_play_btn");
        // tap already drained the queue, so an empty queue means the dropped clicks started
        // nothing, not even a bind.
        assertNull(app().getNextStartedService());
    }

    @Test
    public void anOldMusicAppIsCommandedByComponentAndAction() throws Exception {
        // Both older versions must use the old component and actions.
        for (String version : new String[] {"1.5.2", "2.0.1"}) {
            CardFixture f = new CardFixture(version);
            String[][] taps = {{"hiboard_song_left_btn", "com.android.music.musicservicecommand.previous"},
                    {"hiboard_song_right_btn", "com.android.music.musicservicecommand.next"},
                    {"hiboard_song_favourite_btn", "com.android.music.command.click.favorite.card"},
                    {"hiboard_song_shuffle_btn", "com.android.music.command.change.repeat.mode"},
                    {"hiboard_song_play_btn", "com.android.music.musicservicecommand.nooperation"}};
            List<Intent> started = new ArrayList<>();
            for (String[] button : taps) {
                started.addAll(tap(f, button[0]));
            }
            // Five taps give six intents, because play sends both nooperation and togglepause.
            assertEquals(version, taps.length + 1, started.size());
            for (int i = 0; i < started.size(); i++) {
                assertEquals(version, OLD_SERVICE, started.get(i).getComponent());
                // Intents 0 to 4 match the taps in order, and intent 5 is the togglepause that
                // follows nooperation.
                assertEquals(version, i < taps.length ? taps[i][1]
                        : "com.android.music.musicservicecommand.togglepause", started.get(i).getAction());
            }
            // Removing the card detaches it, so the next version's card is the only one that
            // receives broadcasts.
            f.host.cardFrame.removeAllViews();
        }
    }

    @Test
    public void detachingUnbindsAndUnregisters() throws Exception {
        CardFixture f = new CardFixture(null);
        send(f, meta("com.android.music.metachanged", true, "Ann"));
        // The metachanged broadcast leads the card to bind the music app's service once.
        assertEquals(1, app().getBoundServiceConnections().size());
        // Detaching the card from its frame triggers one unbind and removes the receivers.
        f.host.cardFrame.removeView(f.card);
        assertEquals(1, app().getUnboundServiceConnections().size());
        assertTrue(app().getReceiversForIntent(new Intent("com.android.music.metachanged")).isEmpty());
    }

    @Test
    public void aMetaChangedBroadcastShowsTheSongItsStateAndLocalCover() throws Exception {
        // All three actions are handled alike, each with a fresh card.
        for (String action : new String[] {"com.android.music.metachanged", "com.android.music.playstatechanged",
                "com.android.music.queuechanged"}) {
            CardFixture f = new CardFixture(null);
            send(f, meta(action, true, "<unknown>"));
            assertEquals(action, "Blue Song", f.text("hiboard_song_title"));
            // The "<unknown>" artist is replaced by the app's unknown-artist string.
            assertEquals(action, f.string("hiboard_card_unknown_artist"), f.text("hiboard_song_singer"));
            // While playing, the pause button shows and the play button is gone.
            assertEquals(View.VISIBLE, f.view("hiboard_song_pause_btn").getVisibility());
            assertEquals(View.GONE, f.view("hiboard_song_play_btn").getVisibility());
            ImageView favourite = f.view("hiboard_song_favourite_btn");
            assertTrue(favourite.isEnabled());
            assertEquals(drawableCenter(f, "hiboard_music_like_normal"), center(favourite.getDrawable()));
            // Repeat mode 2 shows the random icon.
            assertEquals(drawableCenter(f, "imusic_icon_playing_random"),
                    center(((ImageView) f.view("hiboard_song_shuffle_btn")).getDrawable()));
            // The cover is polled because the album art loads asynchronously.
            assertTrue(action, CardFixture.await(() -> coverCenter(f) == ALBUM_ART));
            f.host.cardFrame.removeAllViews();
        }
    }

    @Test
    public void anOnlineAlbumBroadcastSetsItsImageAsTheCover() throws Exception {
        CardFixture f = new CardFixture(null);
        send(f, new Intent("com.android.music.new.send_music_album_url")
                .putExtra("path", new File("stubs/media/online.png").getAbsolutePath()));
        assertTrue(CardFixture.await(() -> coverCenter(f) == Color.rgb(244, 67, 54)));
    }

    @Test
    public void stateBroadcastsUpdateOrClearTheCard() throws Exception {
        CardFixture f = new CardFixture(null);
        playSong(f);
        // When playback completes, the play button is shown again.
        send(f, new Intent("com.android.music.playbackcomplete"));
        assertEquals(View.VISIBLE, f.view("hiboard_song_play_btn").getVisibility());

        // Repeat mode 1 switches the icon to single cycle.
        send(f, new Intent("com.android.music.update.repeat.mode").putExtra("repeatMode", 1).putExtra("repeatModeEnable", true));
        assertEquals(drawableCenter(f, "imusic_icon_playing_single_cycle"),
                center(((ImageView) f.view("hiboard_song_shuffle_btn")).getDrawable()));

        ImageView favourite = f.view("hiboard_song_favourite_btn");
        send(f, new Intent("com.android.music.update.favour").putExtra("songName", "Other Song")
                .putExtra("isFavourDisable", false).putExtra("isFavour", true));
        // A favour update for a different song name leaves the icon unlit.
        assertEquals(drawableCenter(f, "hiboard_music_like_normal"), center(favourite.getDrawable()));
        send(f, new Intent("com.android.music.update.favour").putExtra("songName", "Blue Song")
                .putExtra("isFavourDisable", false).putExtra("isFavour", true));
        // The same update for the current song lights it.
        assertEquals(drawableCenter(f, "hiboard_music_like_light"), center(favourite.getDrawable()));

        ((TextView) f.view("hiboard_song_title")).setText("stale");
        send(f, new Intent("com.android.ringclip.changed"));
        // The ringtone change does not refresh the title at once.
        assertEquals("stale", f.text("hiboard_song_title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of looper time, the card reloads and shows the current song again.
        assertTrue(CardFixture.await(() -> f.text("hiboard_song_title").equals("Blue Song")));

        send(f, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/emulated/0")));
        // Unmounting storage resets the card to its default song, and the favourite button is
        // disabled.
        assertEquals(f.string("hiboard_card_def_song_name"), f.text("hiboard_song_title"));
        assertFalse(favourite.isEnabled());
    }

    @Test
    public void aForceStopOfTheMusicAppClearsTheCard() throws Exception {
        // Each of the three actions about the music app being stopped must reset the card.
        for (String action : new String[] {"android.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic",
                "vivo.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic",
                "android.intent.action.KILL_BACKGROUND_SERVICE.com.android.bbkmusic"}) {
            CardFixture f = new CardFixture(null);
            playSong(f);
            send(f, new Intent(action));
            // The reset is polled rather than checked at once, since it may run after a delay.
            assertTrue(action, CardFixture.await(() -> f.text("hiboard_song_title").equals(f.string("hiboard_card_def_song_name"))));
            assertEquals(f.string("hiboard_card_def_singer_name"), f.text("hiboard_song_singer"));
            assertEquals(View.VISIBLE, f.view("hiboard_song_play_btn").getVisibility());
            // The cover also goes back to album_cover_bg.
            assertEquals(drawableCenter(f, "album_cover_bg"), coverCenter(f));
            f.host.cardFrame.removeAllViews();
        }
    }
}
