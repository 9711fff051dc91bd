package com.conviva.e;

import java.util.concurrent.Callable;

public class o {
    private com.conviva.api.a.i a;
    private d b_3;
    private i c;

    public o(i logger, com.conviva.api.a.i timerInterface, d executor) {
        this.a = timerInterface;
        this.b_3 = executor;
        this.c = logger;
    }

    public com.conviva.api.a.b a(final Runnable task, int intervalMs,
                                                    final String taskName) {
        // Wraps the task so each tick is handed to b_3 along with the task name, instead of being
        // run directly by the timer.
        class a_ implements Runnable{
            private String b;
            private Runnable c;

            public a_(String taskName, Runnable task) {
                this.b = taskName;
                this.c = task;
            }

            public void run() {
                // With no b_3 a tick does nothing. Exceptions from b_3.a are printed, not
                // rethrown.
                if (o.this.b_3 != null) {
                    try {
                        o.this.b_3.a(new Callable<Void>() {
                            public Void a() throws Exception {
                                c.run();
                                return null;
                            }

                            @Override
                            public Void call()
                                    throws Exception {
                                return a();
                            }
                        }, b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return c(new a_(taskName, task), intervalMs, taskName);
    }

    public com.conviva.api.a.b b(final Runnable task, int intMs, final String tn) {
        // Runs the task once and then cancels its own timer.
        class b implements Runnable {
            private String b_3;
            private Runnable c;
            private com.conviva.api.a.b d;
            private boolean e;
            private boolean f;

            public b(String taskName, Runnable task) {
                this.b_3 = taskName;
                this.c = task;
                this.d = null;
                this.e = false;
            }

            public synchronized void a(com.conviva.api.a.b timer) {
                this.d = timer;
            }

            public synchronized boolean a() {
                return f;
            }

            public void run() {
                if (o.this.b_3 != null) {
                    try {
                        o.this.b_3.a(new Callable<Void>() {
                            public Void a() throws Exception {
                                // The timer is cancelled and cleared before the task runs. The
                                // task runs at most once, and the timer is still cancelled if
                                // c.run() throws. e is set only after a normal return.
                                com.conviva.api.a.b t;
                                synchronized (b.this) {
                                    if (f) {
                                        return null;
                                    }
                                    f = true;
                                    t = d;
                                    d = null;
                                }
                                if (t != null) {
                                    t.a();
                                }
                                c.run();
                                e = true;
                                return null;
                            }

                            @Override
                            public Void call()
                                    throws Exception {
                                return a();
                            }
                        }, b_3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The timer may fire before a(ret) below hands the timer over. In that case d is still
        // null inside the task, so the task cannot cancel itself. If the task has already started by
        // this point, the timer is cancelled here and null is returned.
        com.conviva.api.a.b ret;
        b cancellableTimerTask = new b(tn, task);
        ret = c(cancellableTimerTask,intMs, tn);
        cancellableTimerTask.a(ret);
        if(cancellableTimerTask.a()) {
            if(ret != null) {
                ret.a();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Common path for a and b. It logs, then passes everything unchanged to the timer interface a.
     */
    public com.conviva.api.a.b c(Runnable task, int intervalMs,
                                    String taskName) {
        c.c("createTimer(): calling TimerInterface.createTimer");
        return a.a(task, intervalMs, taskName);
    }
}
