/*
 * Kinds of caption track; CaptionTrack reports CAPTIONS when none is set.
 */
package my.com.fendavel.videoplayer.model;

public enum CaptionType {

    CAPTIONS,

    CHAPTERS,

    THUMBNAILS

}
