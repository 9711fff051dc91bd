package tv.accedo.astro.service;

import android.content.Context;

import hu.accedo.commons.cache.CacheManager;
import hu.accedo.commons.callback.ResponseHandler;
import hu.accedo.commons.tasks.TaskHandle;
import rx.Observable;
import rx.Subscriber;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.AppInitException;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.AppDataInitializer;

/**
 * Loads the AppGrid status, metadata and assets for the splash screen and sets up AppConfig with
 * them.
 */
public class AppGridManager {

    private static AppGridManager instance;

    private TaskHandle initTask;

    public static synchronized AppGridManager getInstance() {
        if (instance == null) {
            instance = new AppGridManager();
        }
        return instance;
    }

    /**
     * Emits once AppConfig holds the fresh metadata and assets. A failure arrives as an
     * AppGridException whose cause is the AppInitException (maintenance, network, bad data).
     */
    public Observable<Void> init() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                final Context context = BaseApplication.getAppContext();
                initTask = new AppDataInitializer().startInit(context, new ResponseHandler<Void>() {
                    @Override
                    public void execute(Void result) {
                        AppConfig.getInstance().setup2(context, new ResponseHandler<String>() {
                            @Override
                            public void execute(String status) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }).init();
                    }
                }, new ResponseHandler<AppInitException>() {
                    @Override
                    public void execute(AppInitException e) {
                        subscriber.onError(new AppGridException(e));
                    }
                });
            }
        });
    }

    /**
     * Drops a load still in flight.
     */
    public void reset() {
        if (initTask != null) {
            initTask.cancel();
            initTask = null;
        }
    }

    /**
     * Forgets the cached metadata, assets and strings, so the next start loads them again.
     */
    public void clearCache() {
        Context context = BaseApplication.getAppContext();
        CacheManager.save(context, null, "filename_metadata");
        CacheManager.save(context, null, "filename_assets");
        CacheManager.save(context, null, "filename_lang");
        AppConfig.getInstance().setMetadata(null);
        AppConfig.getInstance().setAssets(null);
    }

    public static class AppGridException extends Exception {
        public AppGridException(AppInitException cause) {
            super(cause);
        }
    }
}
