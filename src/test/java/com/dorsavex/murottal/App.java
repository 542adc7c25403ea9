/*
 * Test harness that stands in for the Android system around the app's screens and services. The
 * constructor clears static state and registers one AudioCacheService, so every bind returns that
 * instance. startServices delivers queued start intents to one controller per service class.
 * runUntil alternates that delivery with main-looper time until a condition holds. The open and
 * trackInfo helpers drive screens through clicks, and rows reads what a screen shows.
 */
package com.dorsavex.murottal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as Android would: every started service gets its intent, the
 * screens bind the one AudioCacheService, and the main looper runs until a condition holds.
 */
final class App {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so later intents for a class reach the instance its first
     * intent created.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows by one per delivered command, giving each onStartCommand its own start id.
     */
    private int startId;

    App() {
        // Each test starts with no receivers, caches or playback left over from an earlier test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioService.class, "playing", false);
        ReflectionHelpers.setStaticField(AudioService.class, "nowPlaying", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "caches", null);
        // The service must be created before onBind is called on it; that binder then answers
        // every bindService for AudioCacheService, so screens get the same instance that
        // cacheService returns.
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, cache);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(null));
    }

    AudioCacheService cacheService() {
        return (AudioCacheService) services.get(AudioCacheService.class).get();
    }

    /** Hands each started service its intent, without running the main looper. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void startServices() {
        // getNextStartedService removes each intent it returns, so the loop also handles intents
        // started during this pass and ends once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getAction() == null && intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                continue; // Robolectric lists a bind among the started services
            }
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                // The first intent for a class builds and creates the service; later intents reuse
                // it, so state held in the service carries over between commands.
                ServiceController controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    void runUntil(BooleanSupplier done) {
        // A 15 second wall-clock limit makes a condition that never holds fail with "timed out"
        // instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            startServices();
            // Runs the messages and broadcasts posted within 20 ms of simulated time before the
            // condition is checked, so passing () -> true runs exactly one round.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A real sleep lets background threads, such as downloads and saves, progress
                // between rounds, because idling the looper does not run them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the launcher and chooses its screen at position, as a user would. */
    Audioplayer open(MainActivity main, int position) throws ClassNotFoundException {
        // Clicking the launcher list starts the chosen activity; its intent is then taken back and
        // built with setup, which runs create, start and resume.
        shadowOf((android.widget.ListView) main.findViewById(R.id.screens)).performItemClick(position);
        Intent next = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Audioplayer> screen = (Class<Audioplayer>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens screen 1 from the launcher. */
    Audioplayer open(int position) throws ClassNotFoundException {
        Audioplayer screen = open(Robolectric.setupActivity(MainActivity.class), position);
        // Waits until the screen shows rows and has bound the cache service, so callers can use
        // screen.cache at once.
        runUntil(() -> !rows(screen).isEmpty() && screen.cache != null);
        return screen;
    }

    /**
     * Chooses Track info in the first row's menu, then returns dialog 2 once it shows, or null
     * when a toast shows instead.
     */
    android.app.Dialog trackInfo(Audioplayer screen) {
        // Clearing earlier dialogs and toasts keeps a leftover one from satisfying the wait below.
        org.robolectric.shadows.ShadowDialog.reset();
        ShadowToast.reset();
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.tracks);
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runUntil(() -> ShadowToast.getLatestToast() != null
                || (ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().findViewById(R.id.info_name) != null
                && ShadowAlertDialog.getLatestDialog().isShowing()));
        // A toast takes precedence over a dialog, so null means a toast was shown.
        return ShadowToast.getLatestToast() != null ? null : ShadowAlertDialog.getLatestDialog();
    }

    /** The texts of the screen's track rows, each row's title, description and status. */
    static List<String> rows(Audioplayer screen) {
        RecyclerView list = screen.findViewById(R.id.tracks);
        List<String> rows = new ArrayList<>();
        // Only the children the RecyclerView has laid out are read; an empty status gives a row
        // such as "Al-Fatihah | Surah 1, 7 verses | ".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.track_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.track_description)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.track_status)).getText());
        }
        return rows;
    }
}
