/*
 * Holds the properties of one audio track, set once by the full constructor and read through
 * getters; there are no setters.
 */
package my.com.fendavel.videoplayer.model;

public class AudioTrack {

    private String title;

    private String language;

    private int channelCount;

    private boolean isDefault;

    private boolean isForced;

    private int bitrate;

    private int sampleRate;

    private String codec;

    /**
     * Leaves strings null, numbers zero and both flags false.
     */
    public AudioTrack() {
    }

    /**
     * Parameter order is not field order: bitrate comes third, before channelCount, and sampleRate
     * follows it, so swapped int arguments still compile.
     */
    public AudioTrack(String title, String language, int bitrate, int channelCount, int sampleRate, String codec,
                      boolean isDefault, boolean isForced) {
        this.title = title;
        this.language = language;
        this.channelCount = channelCount;
        this.isDefault = isDefault;
        this.isForced = isForced;

        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.codec = codec;
    }

    public String getLanguage() {
        return language;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getCodec() {
        return codec;
    }
}
