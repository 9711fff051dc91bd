package rx.internal.operators;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Producer;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.MissingBackpressureException;
import rx.functions.Action0;
import rx.internal.util.RxRingBuffer;
import rx.internal.util.SynchronizedQueue;
import rx.internal.util.unsafe.SpscArrayQueue;
import rx.internal.util.unsafe.UnsafeAccess;
import rx.schedulers.ImmediateScheduler;
import rx.schedulers.TrampolineScheduler;

/**
 * Delivers events on the specified {@code Scheduler} asynchronously via a
 * bounded buffer.
 * 
 * @param <T>
 *            the transmitted value type
 */
public final class OperatorObserveOn<T> implements Observable.Operator<T, T> {

    private final Scheduler scheduler;
    
    public OperatorObserveOn(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Subscriber<? super T> call(Subscriber<? super T> child) {
        // Immediate and trampoline schedulers run work on the calling thread anyway, so the child
        // is returned as is and no buffer, worker or request batching applies.
        if (scheduler instanceof ImmediateScheduler || scheduler instanceof TrampolineScheduler) {
            /*
             *  Immediate and trampoline schedulers are passed through without scheduling.
             *  
             *  Note this skips for ANY scheduler of this type.
             */
            return child;
        }
        ObserveOnSubscriber<T> parent = new ObserveOnSubscriber<T>(scheduler, child);
        parent.init();
        return parent;
    }

    // unsubscribes the worker by scheduling the unsubscription on the worker itself
    static final class ScheduledUnsubscribe extends AtomicInteger implements Subscription {

      volatile boolean unsubscribed = false;
      final Scheduler.Worker worker;

      public ScheduledUnsubscribe(Scheduler.Worker worker) {
        this.worker = worker;
      }

      @Override
      public boolean isUnsubscribed() {
        return unsubscribed;
      }

      @Override
      public void unsubscribe() {
        // Only the first call moves the flag from 0 to 1 and schedules anything, so repeated
        // unsubscribes are harmless.
        if (getAndSet(1) == 0) {
          worker.schedule(new Action0() {
            @Override
            public void call() {
              worker.unsubscribe();
              // Set only after the worker is unsubscribed, so isUnsubscribed stays false until the
              // scheduled task has actually run.
              unsubscribed = true; 
            }
          });
        }
        
      }
      
    }

    private static final class ObserveOnSubscriber<T> extends Subscriber<T> {
        final Subscriber<? super T> child;
        final Scheduler.Worker recursiveScheduler;
        final NotificationLite<T> on = NotificationLite.instance();

        /** Unsubscribes the worker once, on the worker itself. */
        final ScheduledUnsubscribe recursiveScheduledUnsubscribe;
        volatile Throwable error;
        volatile boolean done = false;
        /** The number of items requested by the downstream. */
        final AtomicLong requested = new AtomicLong();
        /** Indicate that we missed the start of a drain cycle and we need another round of draining. */
        final AtomicLong wip = new AtomicLong();
        /** A queue of NotificationLite-wrapped values. */
        final Queue<Object> queue;

        public ObserveOnSubscriber(Scheduler scheduler, Subscriber<? super T> child) {
            this.child = child;
            this.recursiveScheduler = scheduler.createWorker();
            boolean spscAvailable = UnsafeAccess.isUnsafeAvailable();
            if (spscAvailable) {
                queue = new SpscArrayQueue<Object>(RxRingBuffer.SIZE);
            } else {
                queue = new SynchronizedQueue<Object>(RxRingBuffer.SIZE);
            }
            recursiveScheduledUnsubscribe = new ScheduledUnsubscribe(recursiveScheduler);
        }

        void init() {
            // Registered before setProducer, because setProducer may call request at once and
            // start a drain that needs the worker cleanup already in place.
            child.add(recursiveScheduledUnsubscribe);

            child.setProducer(new Producer() {

                @Override
                public void request(long n) {
                    BackpressureUtils.getAndAddRequest(requested, n);
                    scheduleDrain();
                }
            });
            
            child.add(recursiveScheduler);
            // Child unsubscription also unsubscribes this subscriber, which stops upstream
            // delivery.
            child.add(this);
        }
        
        @Override
        public void onStart() {
            // request an initial batch of the buffer size
            request(RxRingBuffer.SIZE);
        }
        @Override
        public void onNext(T t) {
            if (isUnsubscribed()) {
                return;
            }
            // The queue holds RxRingBuffer.SIZE items, matching the amount requested upstream; a
            // failed offer means upstream sent more than it was asked for.
            if (!queue.offer(on.next(t))) {
                onError(new MissingBackpressureException());
            } else {
                scheduleDrain();
            }
        }

        @Override
        public void onCompleted() {
            if (isUnsubscribed() || done) {
                return;
            }
            done = true;
            scheduleDrain();
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed() || done) {
                return;
            }
            // Error is written before the volatile done flag, so a drain that sees done also sees
            // the error.
            error = e;
            unsubscribe();
            done = true;
            scheduleDrain();
        }

        final Action0 drainAction = new Action0() {
            @Override
            public void call() {
                drain();
            }
        };

        protected void scheduleDrain() {
            // Only the caller that moves wip from 0 schedules a drain; the others just bump the
            // counter so the running drain makes another pass.
            if (wip.getAndIncrement() == 0) {
                recursiveScheduler.schedule(drainAction);
            }
        }

        // only execute this from schedule
        void drain() {
            int emitted = 0;
            final AtomicLong localRequested = this.requested;
            final AtomicLong localWip = this.wip;
            do {
                // Resetting to 1 folds any number of missed signals into one extra pass.
                localWip.set(1);
                long produced = 0;
                long r = localRequested.get();
                for (;;) {
                    // stop without delivering anything once the child is unsubscribed
                    if (child.isUnsubscribed()) {
                        return;
                    }
                    // An error is delivered at once and drops queued items; completion waits until
                    // the queue is empty.
                    if (done) {
                        Throwable error = this.error;
                        if (error != null) {
                            queue.clear();
                            child.onError(error);
                            return;
                        }
                        if (queue.isEmpty()) {
                            child.onCompleted();
                            return;
                        }
                    }
                    if (r > 0) {
                        Object o = queue.poll();
                        if (o != null) {
                            child.onNext(on.getValue(o));
                            r--;
                            produced++;
                            emitted++;
                            continue;
                        }
                    }
                    break;
                }

                // Long.MAX_VALUE means unbounded demand and is never decremented.
                if (produced > 0 && localRequested.get() != Long.MAX_VALUE) {
                    localRequested.addAndGet(-produced);
                }

                /*
                 * Decrement to flag we are finished with the current loop.
                 * - If it stays above zero another drain was requested meanwhile, so loop again.
                 * - If it goes to zero we are done for now.
                 */
            } while (localWip.decrementAndGet() > 0);
            // Upstream is asked for exactly as many items as were emitted, so at most
            // RxRingBuffer.SIZE stay outstanding; emitting 10 requests 10 more.
            if(emitted > 0){
                request(emitted);
            }
        }
    }
}
