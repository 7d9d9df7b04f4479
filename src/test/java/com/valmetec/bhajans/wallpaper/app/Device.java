/*
 * Acts as the device for Robolectric tests. Each service class gets one real instance: a bind
 * hands its binder to the activity, and a started intent reaches its onStartCommand. All state is
 * static and is reset whenever the test application changes. Tests open activities with open and
 * fetch services with service, then call settle or advance after each step so that queued work has
 * run.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part, which Robolectric leaves to the caller: one real instance of each service,
 * whose binder goes to the activity that binds it and to which every started intent is delivered;
 * media info for the players; the EULA passed by its accept button, as a user would.
 */
final class Device {
    private static Application app;
    /**
     * One created service per class; binds and starts both reach this instance.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * The start id passed to onStartCommand; it grows by one for each delivered intent and resets
     * with the application.
     */
    private static int startId;
    /**
     * Intents registered for binding, compared by filter, so that deliver can skip them.
     */
    private static final List<Intent.FilterComparison> bindIntents = new ArrayList<>();

    private Device() {
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Builds the activity as the launcher would, passes the EULA if it shows, and settles. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        application();
        // Both services are registered before the activity is built, so any bind it makes during
        // setup gets that service's binder.
        bindable(AudioService.class, new Intent("com.valmetec.bhajans.wallpaper.app.audio.action.START", null, app, AudioService.class));
        bindable(AudioCacheService.class, new Intent(app, AudioCacheService.class));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If a dialog is showing after setup, its positive button is pressed and the result
        // settled.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            Button accept = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (accept != null)
                accept.performClick();
            settle();
        }
        return activity;
    }

    /** The one real instance of the service, created on first use. */
    @SuppressWarnings("unchecked")
    static <S extends Service> S service(Class<S> cls) {
        application();
        Service service = services.get(cls);
        if (service == null) {
            // Only create runs here; bindable wires up binding and deliver wires up starting.
            service = Robolectric.buildService(cls, new Intent(app, cls)).create().get();
            services.put(cls, service);
        }
        return (S) service;
    }

    /** Delivers started intents, runs the main looper and waits for background work, until all is quiet. */
    static void settle() {
        application();
        int quiet = 0;
        // Stops after four quiet rounds in a row, or after 1000 rounds at most, so endless
        // background work cannot hang a test.
        for (int round = 0; round < 1000 && quiet < 4; round++) {
            boolean busy = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                deliver(started);
                busy = true;
            }
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // The AsyncTask pool counts as busy while a task runs or waits in its queue.
            busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            for (Looper looper : ShadowLooper.getAllLoopers())
                busy |= looper != Looper.getMainLooper() && !shadowOf(looper).isIdle();
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                // Sleeps 2 ms after a busy round and 10 ms after a quiet one, giving other threads
                // time to post before the next check.
                Thread.sleep(busy ? 2 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Moves the clock on, firing what falls due (player positions, completions, timers), then settles. */
    static void advance(long millis) {
        // idleFor moves the main looper's clock forward, running the posts that fall due along the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void application() {
        Application current = RuntimeEnvironment.getApplication();
        // A new application means a new test, so the service map, bind list and start id start
        // over.
        if (current != app) {
            app = current;
            services.clear();
            bindIntents.clear();
            startId = 0;
            // Every media source reports a 3000 ms duration and a 10 ms preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        }
    }

    private static void bindable(Class<? extends Service> cls, Intent intent) {
        Service service = service(cls);
        bindIntents.add(new Intent.FilterComparison(intent));
        // A bind with an equal intent now connects to this component, with the binder from the
        // service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) {
        // Robolectric lists a bind among the started intents; a device starts nothing for it.
        if (intent.getComponent() == null || bindIntents.contains(new Intent.FilterComparison(intent)))
            return;
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(cls).onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
