/*
 * Marker interface declaring no methods; implementing it requires nothing.
 */
package tv.accedo.astro.player;

public interface OnErrorListener {
}
