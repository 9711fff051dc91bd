/*
 * Content observer with no handler that declines notifications caused by its own changes.
 */
package tv.accedo.astro.player;

import android.database.ContentObserver;

public class AudioContentObserver extends ContentObserver {

    protected AudioContentObserver() {
        super(null);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }
}
