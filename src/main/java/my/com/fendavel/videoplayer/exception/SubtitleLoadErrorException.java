/*
 * Checked exception that only passes a message and a cause to Exception.
 */
package my.com.fendavel.videoplayer.exception;

public class SubtitleLoadErrorException extends Exception {

    public SubtitleLoadErrorException(String s, Throwable cause) {
        super(s, cause);
    }

}
