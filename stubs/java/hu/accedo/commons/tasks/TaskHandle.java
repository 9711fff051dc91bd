// Stand-in for hu.accedo.commons (the maker's library, not served): a handle on a started CallbackTask.
package hu.accedo.commons.tasks;

import android.os.AsyncTask;

public class TaskHandle {

    private final AsyncTask<?, ?, ?> task;

    TaskHandle(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    /**
     * Cancels the task; neither handler is called afterwards.
     */
    public void cancel() {
        task.cancel(true);
    }
}
