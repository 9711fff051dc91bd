/*
 * Starts the app: on process start it records itself for static access, starts the session clock,
 * initialises Fresco, builds the component around a NetworkModule and loads the tag container.
 */
package tv.accedo.astro.application;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.facebook.drawee.backends.pipeline.Fresco;

import tv.accedo.astro.analytics.gtm.GtmManager;


/**
 * The application: holds the Dagger component and counts the seconds of the current session,
 * which AppGridClient reports with the QUIT event.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate has run, and the static getters below depend on it.
     */
    private static BaseApplication instance;

    private ApplicationComponent component;
    private long sessionStart;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resetSessionSeconds();
        Fresco.initialize(this);
        component = AppComponentImpl.builder().networkModule(new NetworkModule(this)).build();
        GtmManager.getInstance().loadContainer(this, "GTM-TRIBE", 0);
    }

    public ApplicationComponent getAppComponent() {
        return component;
    }

    public ApplicationComponent getComponent() {
        return component;
    }

    /**
     * Integer division drops the fraction: a session started at 10,000 ms of elapsed realtime and
     * read at 75,500 ms gives 65 seconds.
     */
    public long getSessionSeconds() {
        return (SystemClock.elapsedRealtime() - sessionStart) / 1000;
    }

    public void resetSessionSeconds() {
        sessionStart = SystemClock.elapsedRealtime();
    }
}
