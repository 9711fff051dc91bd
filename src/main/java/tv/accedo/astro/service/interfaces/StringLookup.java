package tv.accedo.astro.service.interfaces;

/**
 * StringLookup interface is used to translate custom keys which is returned
 * from appgrid service to the appropriate language values.
 */
public interface StringLookup {
    /**
     * Translates a text.
     */
    String translate(String text);
}
