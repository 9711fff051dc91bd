/*
 * Holds the Tag Manager connection: it loads the container, tracks whether loading succeeded, and
 * pushes the event maps built by GtmEvent into the data layer. The loaded container is passed
 * through an AsyncSubject, so deferred pushes made before or after loading run once it succeeds
 * and are dropped if it fails. It also keeps the current screen event that GtmEvent builds fall
 * back on, saves and restores it through a Bundle, and stores a crash in SecurePrefs when the
 * container is not ready so that loadContainer can report it later. The context field has to be
 * assigned, as GtmManagerInjector does, before any call that uses TagManager or SecurePrefs.
 */
package tv.accedo.astro.analytics.gtm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.network.request.LogData;

public class GtmManager {

    private static final String KEY_CRASH_MESSAGE = "tv.accedo.astro.analytics.gtm.GtmManager.KEY_CRASH_MESSAGE";
    private static final String KEY_CRASH_TYPE = "tv.accedo.astro.analytics.gtm.GtmManager.KEY_CRASH_TYPE";

    private static final String CURRENT_SCREEN_EVENT_EXTRA = "CURRENT_SCREEN_EVENT_EXTRA";

    Context context;

    /**
     * Gives the loaded container to every subscriber once loading completes, including late
     * subscribers; on failure each subscriber gets the error instead.
     */
    private AsyncSubject<ContainerHolder> containerSubject;
    /**
     * Set by setScreen and restore. Until then it is null, which makes getScreenName and
     * getScreenCategory return null.
     */
    private GtmEvent currentScreenEvent;
    private LogData logData;
    /**
     * Set from the container-load stream and checked by pushToDataLayer; pushes made while it is
     * false are lost.
     */
    private boolean containerLoaded = false;

    public GtmManager() {
        containerSubject = AsyncSubject.create();
        BaseApplication.getInstance().getAppComponent().inject(this);
        logData = new LogData();
    }

    /**
     * Holder idiom: the instance, and its injection, is created on the first call.
     */
    public static GtmManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void loadContainer(Context context, String containerId, int defaultResId) {
        // doOnNext runs before the subject receives the holder, so containerLoaded is already true
        // when deferred pushes are released.
        loadContainerObservable(context, containerId, defaultResId)
                .doOnNext(containerHolder -> containerLoaded = true)
                .subscribe(containerSubject);

        // Runs right after the load has been started, without waiting for it to finish.
        sendPendingCrash();
    }

    public boolean isContainerLoaded() {
        return containerLoaded;
    }

    private Observable<ContainerHolder> loadContainerObservable(Context context, String containerId, int defaultResId) {
        // Each subscription starts its own container load; loadContainer subscribes once per call.
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super ContainerHolder> subscriber) {
                PendingResult<ContainerHolder> pending =
                        TagManager.getInstance(context).loadContainerPreferNonDefault(containerId,
                                defaultResId);
                GoogleAnalytics.getInstance(context);
                // The result callback is registered with a two-second limit on the wait.
                pending.setResultCallback(new ResultCallback() {
                    public void handleHolder(ContainerHolder holder) {
                        // A non-success status becomes onError carrying the status text, so
                        // containerLoaded stays false.
                        if (!holder.getStatus().isSuccess()) {
                            subscriber.onError(new GoogleTagManagerException("containHolder status: " + holder.getStatus()));
                            return;
                        }
                        subscriber.onNext(holder);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onResult(Result result) {
                        handleHolder((ContainerHolder) result);
                    }
                }, 2, TimeUnit.SECONDS);
            }
        });
    }

    public void pushEvent(Map<String, Object> event, boolean inOrder) {
        if(inOrder) {
            pushToDataLayer(event);
        } else {
            // Each deferred push adds a subscription that fires at most once, when the subject
            // completes with the container.
            containerSubject.subscribe(new Action1<ContainerHolder>() {
                @Override
                public void call(ContainerHolder containerHolder) {
                    pushToDataLayer(event);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Container did not load; the event is discarded.
                }
            });
        }
    }

    private void pushToDataLayer(Map<String, Object> event) {
        // This flag decides even for in-order pushes, so a push made before loading has finished
        // is skipped without any error.
        if (containerLoaded) {
            TagManager.getInstance(context).getDataLayer().push(event);
        }
    }

    //被疑似异常捕获的地方
    public void recordCrash(Throwable ex) {
        String crashType = ex.getClass().getName();
        String crashMessage = ex.getMessage();

        // With the container ready, the crash is pushed at once, and dispatch() asks TagManager to
        // send its queued hits immediately.
        if (isContainerLoaded()) {
            GtmEvent gtmEvent = GtmEvent.builder()
                    .crashAction()
                    .eventCategory("App Crash")
                    .eventAction(crashType)
                    .eventLabel(crashMessage).build();
            gtmEvent.push(true);

            TagManager.getInstance(context).dispatch();
        } else if (ex != null) {
            SecurePrefs.getInstance(context).putString(KEY_CRASH_MESSAGE, crashMessage);
            SecurePrefs.getInstance(context).putString(KEY_CRASH_TYPE, crashType);
        }
    }

    /**
     * The stored type decides whether a crash is pending. Both keys are cleared before sending,
     * so a stored crash is reported at most once.
     */
    private void sendPendingCrash() {
        String crashMessage = SecurePrefs.getInstance(context).getString(KEY_CRASH_MESSAGE);
        String crashType = SecurePrefs.getInstance(context).getString(KEY_CRASH_TYPE);

        if (crashType != null) {
            SecurePrefs.getInstance(context).putString(KEY_CRASH_MESSAGE, null);
            SecurePrefs.getInstance(context).putString(KEY_CRASH_TYPE, null);

            GtmEvent.builder()
                    .crashAction()
                    .eventCategory("App Crash")
                    .eventAction(crashType)
                    .eventLabel(crashMessage)
                    .send();
        }
    }

    public void setScreen(String screenName, String screenCategory) {
        // Building here applies the same defaults as for any event, so a null category inherits
        // the previous screen's category. Example: after setScreen("Home", "Browse"),
        // setScreen("Search", null) keeps the category Browse.
        currentScreenEvent = GtmEvent.builder().openScreen(screenName).eventCategory(screenCategory).build();
    }


    public String getScreenName() {
        return currentScreenEvent == null ? null : currentScreenEvent.getScreenName();
    }

    public String getScreenCategory() {
        return currentScreenEvent == null ? null : currentScreenEvent.getEventCategory();
    }

    public LogData getLogData() {
        return logData;
    }

    /**
     * A null Bundle, as on a fresh start, leaves the current screen event unchanged.
     */
    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentScreenEvent = (GtmEvent) savedInstanceState.getSerializable(CURRENT_SCREEN_EVENT_EXTRA);
        }
    }

    /**
     * Stores the event itself, which may be null.
     */
    public void save(Bundle outState) {
        outState.putSerializable(CURRENT_SCREEN_EVENT_EXTRA, currentScreenEvent);
    }

    private static class InstanceHolder {
        private static final GtmManager INSTANCE = new GtmManager();
    }

    public static class GoogleTagManagerException extends RuntimeException {

        public GoogleTagManagerException() {}

        public GoogleTagManagerException(String message) {
            super(message);
        }

    }

}
