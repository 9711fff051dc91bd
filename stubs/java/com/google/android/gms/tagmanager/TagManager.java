// Stand-in for Google Tag Manager (not served): loads a container by id without any network (the
// app's default container is used), keeps one data layer per process, and counts dispatches.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class TagManager {

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private int dispatchCount;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /**
     * Answers with the container at once. A missing container id fails with status 8 (internal
     * error), as a load of an unknown container would.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        PendingResult<ContainerHolder> pending = new PendingResult<>();
        Status status = containerId == null || containerId.isEmpty() ? new Status(8, "no container id") : Status.RESULT_SUCCESS;
        pending.setResult(new ContainerHolder(containerId, status));
        return pending;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Sends queued hits at once; the stand-in only counts the calls.
     */
    public synchronized void dispatch() {
        dispatchCount++;
    }

    public synchronized int getDispatchCount() {
        return dispatchCount;
    }
}
