/*
 * Holds one instance per service class in services, created on first use and shared by binding,
 * starting and the tests. The constructor registers the bindable services before any screen runs.
 * settle must follow every launch or startService so that queued intents reach their service, and
 * startId counts the starts handed out.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Does Android's part for the app under Robolectric: it starts a screen as the launcher does,
 * binds the services the screens bind, and hands every started intent to its service, waiting
 * until the service's work and the broadcasts it sends are done.
 */
final class Host {
    static final String PACKAGE = "com.weldalix.ostsinetroncintayanghilangterbaru";
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final Set<Intent.FilterComparison> bindIntents = new HashSet<Intent.FilterComparison>();
    private int startId;

    Host() {
        // Android points every app's java.io.tmpdir at its cache dir
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Registered up front so that a screen's bindService gets the binder of the same instance
        // that settle later starts.
        bindable(new Intent(PACKAGE + ".audio.action.START", null, app, AudioService.class));
        bindable(new Intent(app, AudioCacheService.class));
    }

    /**
     * Robolectric lists a bind intent among the started ones too; those are not handed on.
     */
    private void bindable(Intent intent) {
        Class<? extends Service> type = serviceClass(intent);
        // onBind runs once here, and Robolectric returns that binder for every later bind with an
        // equal intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service(type).onBind(intent));
        // FilterComparison compares action, data, type, component and categories but not extras,
        // so any equal start intent is skipped.
        bindIntents.add(new Intent.FilterComparison(intent));
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test at once instead of leaving the intent unhandled.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Created and cached on first request, so the test and settle always talk to the same
            // instance.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Saves Audio317387's list as its playlist manager does, holding the given tracks of one type.
     */
    void saveAudio317387Playlist(String type, String[] files, String[] titles) throws IOException {
        String path = "Audio317387/playlist_798632_245788_317387";
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(path,
                "playlist_798632_245788_317387");
        expander.sourceUri = "asset:///" + path;
        expander.folder = path;
        // Every track gets an empty description and the same type.
        String[] descriptions = new String[files.length];
        String[] types = new String[files.length];
        Arrays.fill(descriptions, "");
        Arrays.fill(types, type);
        new Playlist.PlaylistStorage(expander.expand(files, titles, descriptions, types).build())
                .save(app, "Audio317387_playlist.json");
    }

    /**
     * Launches a screen through its MAIN/LAUNCHER intent and lets it settle.
     */
    <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, screen.getName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper and every started intent until nothing is left to do.
     */
    void settle() {
        ShadowApplication shadow = shadowOf(app);
        // Runs main-thread work first, which may queue service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            // Bind intents were already served through bindable and are not started.
            if (bindIntents.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            try {
                Service service = service(serviceClass(intent));
                // Each start gets a new, increasing startId, as the system would give.
                service.onStartCommand(intent, 0, ++startId);
                if (service instanceof IntentService) {
                    // IntentService hands the intent to a private worker looper; reading
                    // mServiceLooper by reflection and idling it runs onHandleIntent before the
                    // loop goes on.
                    Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                    looper.setAccessible(true);
                    shadowOf((Looper) looper.get(service)).idle();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper again delivers posted results and broadcasts, which may start
            // further services and keep the loop going.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
