/*
 * Supplies the RxJava schedulers for I/O work, main-thread delivery and computation.
 */
package tv.accedo.astro.common.scheduler;

import rx.Scheduler;

public interface SchedulerProvider {

    Scheduler io();

    Scheduler mainThread();

    Scheduler computation();
}
