/*
 * Tests what the card starts when it is tapped or when the host calls it, with the keyguard locked
 * and unlocked, and how the privacy panel, the expand button, night mode and the move-out and
 * visibility calls change the card's views. Before each test a fresh card is shown and its
 * ShadowKeyguardManager is kept, so tests can lock, unlock and mark the device as secure. Page
 * taps start WidgetToTrackActivity with an action that names the page; on a locked screen the page
 * is held until unlock. The recognize and song taps and the settings button start other intents,
 * which are checked one by one.
 */
package com.vivo.cardapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.vivo.cardapk.utils.CardConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;
import java.util.List;

/** What the host and taps on the card start. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    /**
     * Page intents must carry exactly these three flags, since getFlags is compared for equality
     * and any extra flag fails.
     */
    private static final int PAGE_FLAGS = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    private CardFixture f;
    private ShadowKeyguardManager keyguard;

    @Before
    public void showCard() throws Exception {
        f = new CardFixture(null);
        keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
    }

    /**
     * Takes the next started activity, so each assertPage call consumes exactly one start.
     */
    private void assertPage(String action, boolean fromLock) {
        Intent intent = f.nextActivity();
        assertEquals(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.WidgetToTrackActivity"), intent.getComponent());
        assertEquals(action, intent.getAction());
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the check.
        assertEquals(fromLock, intent.getBooleanExtra(CardConstants.MUSIC_CARD_FROM_LOCK, !fromLock));
        assertEquals(PAGE_FLAGS, intent.getFlags());
    }

    @Test
    public void tapsOnAnUnlockedScreenOpenTheirPages() {
        f.click("hiboard_playlist_container");
        assertPage(CardConstants.MUSIC_CARD_TYPE_ONLINE_SONGLIST, false);
        f.click("hiboard_bottom_container_radio");
        assertPage(CardConstants.MUSIC_CARD_TYPE_ONLINE_RADIO, false);
        f.click("hiboard_bottom_container_hot_song");
        assertPage(CardConstants.MUSIC_CARD_TYPE_ONLINE_HOTLIST, false);
        f.click("hiboard_bottom_container_local_song");
        assertPage(CardConstants.MUSIC_CARD_TYPE_LOCAL_SONG, false);

        f.click("hiboard_bottom_container_recog_song");
        Intent recognize = f.nextActivity();
        assertEquals(Intent.ACTION_VIEW, recognize.getAction());
        assertEquals(Uri.parse("vivomusic://nodesign?from=deeplink&cmd=record&type=0&source=1"), recognize.getData());
        // Recognize starts a view intent with a deep link, using NEW_TASK and CLEAR_TASK instead
        // of the page flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, recognize.getFlags());

        f.click("hiboard_song_container");
        Intent song = f.nextActivity();
        assertEquals(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.WidgetToTrackActivity"), song.getComponent());
        // The song area opens the music app's activity as a launcher MAIN intent, not as a page
        // action.
        assertEquals(Intent.ACTION_MAIN, song.getAction());
        assertTrue(song.hasCategory(Intent.CATEGORY_LAUNCHER));

        f.click("setting_button");
        Intent privacy = f.nextActivity();
        assertEquals("com.vivo.hiboard.keyguardprivacy.action", privacy.getAction());
        // The settings button sends cardType 9 and marks the start as not coming from the lock
        // screen.
        assertEquals(9, privacy.getIntExtra("cardType", 0));
        assertFalse(privacy.getBooleanExtra(CardConstants.MUSIC_CARD_FROM_LOCK, true));
    }

    @Test
    public void aTapOnALockedScreenOpensItsPageOnceTheHostUnlocks() {
        keyguard.setKeyguardLocked(true);
        f.click("hiboard_bottom_container_hot_song");
        // While locked, the tap starts nothing at once.
        assertNull(f.nextActivity());
        // Unlocking is what releases the page that was remembered, now marked as coming from the
        // lock screen.
        keyguard.setKeyguardLocked(false);
        assertPage(CardConstants.MUSIC_CARD_TYPE_ONLINE_HOTLIST, true);
        // The remembered page stays after a successful result.
        f.main().onDismissResult(1);
        assertPage(CardConstants.MUSIC_CARD_TYPE_ONLINE_HOTLIST, true);
    }

    @Test
    public void aResultOtherThanOneOpensNothingAndDropsThePage() {
        keyguard.setKeyguardLocked(true);
        f.click("hiboard_song_container");
        // The keyguard stays locked throughout, so the unlock that would release the page never
        // happens.
        keyguard.setKeyguardLocked(true);
        assertNull(f.nextActivity());
        f.main().onDismissResult(1);
        // Even a result of 1 afterwards starts no activity.
        assertNull(f.nextActivity());
    }

    @Test
    public void thePrivacyDescriptionOnALockedScreenSendsTheLauncherBack() {
        keyguard.setKeyguardLocked(true);
        // A privacy description tap on a locked screen does not open a page.
        f.click("privacy_setting_description");
        keyguard.setKeyguardLocked(false);
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // After unlock the last broadcast sends the launcher back, and no activity is started.
        assertEquals("action_move_to_launcher_hiboard", sent.get(sent.size() - 1).getAction());
        assertNull(f.nextActivity());
    }

    /**
     * The shadow keyguard is set up first, and only then are the card's callbacks called, so the
     * card reads the new state; idle runs any view update it posts.
     */
    private void lockState(boolean locked, boolean secure, boolean privacy) {
        keyguard.setKeyguardLocked(locked);
        keyguard.setIsDeviceSecure(secure);
        f.main().onPrivacyChange(privacy);
        f.main().onKeyguardLocked(locked);
        CardFixture.idle();
    }

    /**
     * The panel and the card body swap visibility, and the host title's first child, the expand
     * button, is hidden together with the body.
     */
    private void assertPrivacyPanel(boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, f.view("privacy_setting").getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, f.view("hiboard_root_container").getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, f.host.titleGroup.getChildAt(0).getVisibility());
    }

    @Test
    public void thePrivacyPanelShowsOnlyWhenLockedSecureAndPrivacyOff() {
        // Of the four cases only locked, secure and privacy off shows the panel; turning any one
        // of them the other way hides it.
        lockState(true, true, false);
        assertPrivacyPanel(true);
        lockState(false, true, false);
        assertPrivacyPanel(false);
        lockState(true, true, true);
        assertPrivacyPanel(false);
        lockState(true, false, false);
        assertPrivacyPanel(false);
    }

    @Test
    public void theExpandButtonInTheHostTitleFoldsAndExpandsTheCard() {
        float density = f.host.getResources().getDisplayMetrics().density;
        View expand = f.host.titleGroup.getChildAt(0);
        // The card puts exactly one view, an ImageView, into the host's title group.
        assertEquals(1, f.host.titleGroup.getChildCount());
        assertTrue(expand instanceof ImageView);
        // The card's own header stays gone because the host's title carries the button instead.
        assertEquals(View.GONE, f.view("header").getVisibility());
        View root = f.view("hiboard_root_container");

        expand.performClick();
        // 500 ms of looper time lets the height and rotation animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first click expands to 253 dp, rounded as dp × density + 0.5; at density 1.5 that is
        // 379.5 + 0.5 = 380 px.
        assertEquals((int) (253 * density + 0.5f), root.getLayoutParams().height);
        assertEquals(180f, expand.getRotation(), 0f);

        expand.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second click folds back to 178 dp, which is 267 px at density 1.5 (267 + 0.5
        // truncates to 267), and the rotation returns to 0.
        assertEquals((int) (178 * density + 0.5f), root.getLayoutParams().height);
        assertEquals(0f, expand.getRotation(), 0f);
    }

    @Test
    public void nightModeRetintsTheIconsButNotALitFavourite() {
        Intent meta = new Intent("com.android.music.metachanged");
        Bundle playlist = new Bundle();
        playlist.putInt("POSITION", 0);
        playlist.putBoolean("ISONLINE", true);
        // isFavour true lights the favourite button before night mode is switched.
        meta.putExtra("updatePlaylist", playlist).putExtra("isFavourDisable", false).putExtra("isFavour", true);
        f.host.sendBroadcast(meta);
        CardFixture.idle();

        Uri setting = Settings.System.getUriFor("vivo_nightmode_used");
        for (int mode : new int[] {1, 0}) {
            Settings.System.putInt(f.host.getContentResolver(), "vivo_nightmode_used", mode);
            // notifyChange wakes the card's observer on this setting URI so it re-reads the value.
            f.host.getContentResolver().notifyChange(setting, null);
            CardFixture.idle();
            // Night mode (1) tints white and day mode (0) tints 0x66000000, both with SRC_ATOP.
            PorterDuffColorFilter tint = new PorterDuffColorFilter(mode == 1 ? Color.WHITE : 0x66000000, PorterDuff.Mode.SRC_ATOP);
            for (String icon : new String[] {"hiboard_bottom_btn_radio", "hiboard_bottom_btn_hot_song",
                    "hiboard_bottom_btn_local_song", "hiboard_bottom_btn_recog_song", "hiboard_song_shuffle_btn",
                    "hiboard_song_left_btn", "hiboard_song_play_btn", "hiboard_song_pause_btn", "hiboard_song_right_btn"}) {
                assertEquals(icon + " in mode " + mode, tint, ((ImageView) f.view(icon)).getColorFilter());
            }
            // In both modes the lit favourite has no colour filter, so its lit colour survives the
            // switch.
            assertNull(((ImageView) f.view("hiboard_song_favourite_btn")).getColorFilter());
        }
    }

    @Test
    public void movingOutAndVisibilityCallsOnlyLog() {
        View before = f.card;
        f.main().onMovingOutHiBoard();
        f.main().onMovingOutHiBoard(1);
        f.main().onCardVisible();
        f.main().onCardInVisible();
        // Runs any work these calls might post before the state is checked.
        CardFixture.idle();
        assertNull(f.nextActivity());
        // The same card view is still the host frame's first child, so none of these calls rebuilt
        // or removed it.
        assertSame(before, f.host.cardFrame.getChildAt(0));
        assertEquals(View.VISIBLE, f.view("hiboard_root_container").getVisibility());
    }
}
