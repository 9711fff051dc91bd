/*
 * Single-method interface for anything that can be told to refresh.
 */
package tv.accedo.astro.common.listeners;

public interface Refreshable {
    void onRefresh();
}
