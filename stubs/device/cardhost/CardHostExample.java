/*
 * Drives the card as its host would, in one Robolectric test. Card view ids live in the music
 * app's resources, so lookups go through that package's context.
 */
package cardhost;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.DetailServer;
import device.MusicDevice;

/**
 * The start: does the card host's part and no more. It installs the music app stand-in, starts
 * the detail server stand-in, opens the host's launcher Activity, loads the card into it and
 * prints what the card shows. Run it with: mvn -B test -Dtest=CardHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class CardHostExample {
    @Test
    public void showCard() throws Exception {
        MusicDevice.install();
        DetailServer server = new DetailServer();
        server.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            HostActivity host = Robolectric.buildActivity(HostActivity.class, launcher).setup().get();
            View card = host.showCard();
            if (card == null) {
                throw new AssertionError("the card built no view");
            }
            Context music = host.createPackageContext(MusicDevice.MUSIC_PACKAGE, 0);
            System.out.println("== the card as built ==");
            print(card, music);
            ImageView icon = (ImageView) card.findViewById(id(music, "hiboard_icon"));
            System.out.println("hiboard_icon: " + (icon.getDrawable() instanceof BitmapDrawable
                    ? "card_icon.png from the music app's assets" : "none"));
            String saved = music.getPackageManager().getApplicationInfo(MusicDevice.MUSIC_PACKAGE,
                    PackageManager.GET_META_DATA).metaData.getString("cardApkSavedPath");
            System.out.println("card package copied to " + saved + ": " + new File(saved).length() + " bytes");

            // Waits up to ten seconds for a detail request and for the calendar text to stop being
            // all digits. The next line then runs the looper one more second.
            MusicDevice.runMainLooperUntil(() -> server.requests() > 0
                    && !text(card, music, "hiboard_calendar_text").matches("\\d+"), 10000);
            MusicDevice.runMainLooperUntil(() -> false, 1000);
            System.out.println("== with the day content ==");
            print(card, music);
            ImageView playlist = (ImageView) card.findViewById(id(music, "hiboard_playlist_icon"));
            System.out.println("hiboard_playlist_icon: " + playlist.getDrawable().getClass().getSimpleName());
            System.out.println("detail requests: " + server.requests() + ", imei " + server.lastImei());
        } finally {
            server.stop();
        }
    }

    private static void print(View card, Context music) {
        for (String id : new String[] {"hiboard_title", "hiboard_sub_title", "hiboard_calendar_text",
                "hiboard_playlist_descrip", "hiboard_song_title", "hiboard_song_singer",
                "hiboard_bottom_text_radio", "hiboard_bottom_text_hot_song",
                "hiboard_bottom_text_local_song", "hiboard_bottom_text_recog_song"}) {
            System.out.println(id + ": " + text(card, music, id));
        }
    }

    private static int id(Context music, String name) {
        return music.getResources().getIdentifier(name, "id", MusicDevice.MUSIC_PACKAGE);
    }

    private static String text(View card, Context music, String name) {
        return String.valueOf(((TextView) card.findViewById(id(music, name))).getText());
    }
}
