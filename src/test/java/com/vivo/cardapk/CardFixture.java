package com.vivo.cardapk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vivo.cardapk.utils.NightModeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cardhost.HostActivity;
import device.MusicDevice;

/** A card loaded by the host stand-in on the device stand-in, and its views by the music app's names. */
class CardFixture {
    final HostActivity host;
    final Context music;
    final View card;

    /** Installs the device with the given music app version (null: the stand-in's) and shows the card. */
    CardFixture(String musicVersion) throws Exception {
        // NightModeManager keeps a static instance across tests. Clearing it makes each card start
        // with a fresh one.
        Field instance = NightModeManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Installed first, so the music app's package exists when the host activity is built and
        // the package context is created below.
        MusicDevice.install(musicVersion);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        host = Robolectric.buildActivity(HostActivity.class, launcher).setup().get();
        // A context of the music app's package, used to look up view ids, strings and assets by
        // name.
        music = host.createPackageContext(MusicDevice.MUSIC_PACKAGE, 0);
        card = host.showCard();
        idle();
    }

    MainActivity main() {
        return host.card;
    }

    <T extends View> T view(String name) {
        return card.findViewById(music.getResources().getIdentifier(name, "id", MusicDevice.MUSIC_PACKAGE));
    }

    String text(String name) {
        return String.valueOf(((TextView) view(name)).getText());
    }

    String string(String name) {
        return music.getString(music.getResources().getIdentifier(name, "string", MusicDevice.MUSIC_PACKAGE));
    }

    void click(String name) {
        view(name).performClick();
        idle();
    }

    /** The next activity the card started, or null. */
    Intent nextActivity() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs whatever is already due on the main looper without waiting: the condition is never true
     * and the limit is 0 ms.
     */
    static void idle() {
        MusicDevice.runMainLooperUntil(() -> false, 0);
    }

    /**
     * Waits up to 10 seconds. Returns false on timeout, so a caller that needs the condition must
     * assert on the result.
     */
    static boolean await(BooleanSupplier condition) {
        return MusicDevice.runMainLooperUntil(condition, 10000);
    }
}
