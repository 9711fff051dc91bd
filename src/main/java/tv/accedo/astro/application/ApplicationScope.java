/*
 * Declares ApplicationScope, an empty interface with no methods or constants.
 */
package tv.accedo.astro.application;

public interface ApplicationScope {}
