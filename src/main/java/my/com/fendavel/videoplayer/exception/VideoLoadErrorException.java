/*
 * Checked exception that just forwards a message and cause to Exception.
 */
package my.com.fendavel.videoplayer.exception;

public class VideoLoadErrorException extends Exception {

    public VideoLoadErrorException(String s, Throwable cause) {
        super(s, cause);
    }

}
