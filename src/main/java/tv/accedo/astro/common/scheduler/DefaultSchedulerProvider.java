/*
 * Lazily created singleton that returns RxJava's shared io and computation schedulers and the
 * Android main-thread scheduler. The private constructor leaves getInstance as the only way to get
 * it.
 */
package tv.accedo.astro.common.scheduler;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DefaultSchedulerProvider implements SchedulerProvider {

    private static SchedulerProvider instance;

    public static SchedulerProvider getInstance() {
        if (instance == null) {
            instance = new DefaultSchedulerProvider();
        }
        return instance;
    }

    private DefaultSchedulerProvider() {
        // no-op
    }


    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }
}
