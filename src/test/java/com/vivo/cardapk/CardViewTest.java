/*
 * Checks that MainActivity.getView builds the card from the music app's layout, strings and
 * assets, and that it copies the app's MusicCard.apk asset to target/hiboard only when no copy
 * exists yet. No detail server is started here, so the card shows its default texts. Each test
 * begins with the saved copy deleted so that earlier runs cannot affect it.
 */
package com.vivo.cardapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The card view built by getView from the music app's layout, strings and assets. */
@RunWith(RobolectricTestRunner.class)
public class CardViewTest {
    /**
     * Where getView is expected to save the card package; the tests compare its bytes against the
     * asset.
     */
    private final File saved = new File("target/hiboard/MusicCard.apk");

    @Before
    public void noSavedPackage() {
        // delete simply returns false when there is no file, so this is harmless on a clean tree.
        saved.delete();
    }

    @Test
    public void getViewBuildsTheCardFromTheMusicApp() throws Exception {
        CardFixture f = new CardFixture(null);
        assertNotNull(f.card);
        assertEquals("Music", f.text("hiboard_title"));
        assertEquals("Daily picks", f.text("hiboard_sub_title"));
        // With no server content, the calendar shows today's day of the month as a plain number.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), f.text("hiboard_calendar_text"));
        assertEquals(f.string("hiboard_card_def_song_name"), f.text("hiboard_song_title"));
        assertEquals(f.string("hiboard_card_def_singer_name"), f.text("hiboard_song_singer"));
        assertEquals("Today's song list", f.text("hiboard_playlist_descrip"));
        assertEquals("Radio", f.text("hiboard_bottom_text_radio"));
        assertEquals("Hot list", f.text("hiboard_bottom_text_hot_song"));
        assertEquals("Local songs", f.text("hiboard_bottom_text_local_song"));
        assertEquals("Recognize", f.text("hiboard_bottom_text_recog_song"));
        ImageView icon = f.view("hiboard_icon");
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        byte[] asset = f.music.getAssets().open("MusicCard.apk").readAllBytes();
        // The saved file must be a byte-for-byte copy of the asset.
        assertArrayEquals(asset, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aSavedCardPackageIsNeverReplaced() throws Exception {
        saved.getParentFile().mkdirs();
        // A three-byte file already exists before the card is built.
        Files.write(saved.toPath(), new byte[] {1, 2, 3});
        new CardFixture(null);
        // The bytes are unchanged, so getView skips the copy whenever the file is already there.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutTheMusicAppGetViewReturnsNull() {
        // No CardFixture is built, so MusicDevice.install never runs in this test, getView returns
        // null, and nothing is saved.
        assertNull(new MainActivity().getView(RuntimeEnvironment.getApplication()));
        assertTrue(!saved.exists());
    }
}
