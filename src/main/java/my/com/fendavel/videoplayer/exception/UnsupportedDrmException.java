/*
 * Checked exception with a message and cause; Player2.setDecryptor declares it.
 */
package my.com.fendavel.videoplayer.exception;

public class UnsupportedDrmException extends Exception {

    public UnsupportedDrmException(String s, Throwable cause) {
        super(s, cause);
    }

}
