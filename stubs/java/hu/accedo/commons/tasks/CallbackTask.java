// Stand-in for hu.accedo.commons (the maker's library, not served): runs runInBackground on a worker thread and hands its result, or the exception it threw, to a ResponseHandler on the main thread.
package hu.accedo.commons.tasks;

import android.os.AsyncTask;

import hu.accedo.commons.callback.ResponseHandler;

public abstract class CallbackTask<P, R, E extends Exception> {

    private final ResponseHandler<R> onSuccess;
    private final ResponseHandler<E> onFailure;

    public CallbackTask(ResponseHandler<R> onSuccess, ResponseHandler<E> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public abstract R runInBackground(P... params) throws Exception;

    @SuppressWarnings("unchecked")
    public TaskHandle start(P... params) {
        AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {

            private Exception error;

            @Override
            protected Object doInBackground(Object... args) {
                try {
                    return runInBackground((P[]) args);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (error != null) {
                    onFailure.execute((E) error);
                } else {
                    onSuccess.execute((R) result);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
        return new TaskHandle(task);
    }
}
