// Stand-in for hu.accedo.commons (the maker's library, not served): decodes bytes into a String.
package hu.accedo.commons.tools;

public class StringTools {

    /**
     * Decodes bytes with the named charset; returns defaultValue when bytes is null or can't be decoded.
     */
    public static String fromBytes(byte[] bytes, String charset, String defaultValue) {
        if (bytes == null) {
            return defaultValue;
        }
        try {
            return new String(bytes, charset);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
