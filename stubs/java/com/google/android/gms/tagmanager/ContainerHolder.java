// Stand-in for Tag Manager's ContainerHolder (not served): holds the loaded container's id and
// the status of the load.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

    private final String containerId;
    private final Status status;

    ContainerHolder(String containerId, Status status) {
        this.containerId = containerId;
        this.status = status;
    }

    public String getContainerId() {
        return containerId;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
