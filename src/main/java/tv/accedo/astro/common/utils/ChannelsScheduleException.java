/*
 * A checked exception with no fields or constructors of its own.
 */
package tv.accedo.astro.common.utils;

public class ChannelsScheduleException extends Exception {
}
