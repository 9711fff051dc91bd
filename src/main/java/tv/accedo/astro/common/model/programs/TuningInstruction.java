/*
 * Playback descriptor with format, resolution, bitrate, codec, language, protection and streaming
 * URLs. It has no setters, so its values must be filled from outside, by direct field population.
 */
package tv.accedo.astro.common.model.programs;

import java.util.List;

public class TuningInstruction {
	private String format;
	private int width;
	private int height;
	private int bitrate;
	private String videoCodec;
	private String language;
	private String playbackSystem;
	private String protectionKey;
	private String protectionScheme;
	private String streamingUrl;
	private List<String> publicUrls;
	private List<String> releasePids;

	public String getFormat() {
		return format;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public String getLanguage() {
		return language;
	}

	public String getPlaybackSystem() {
		return playbackSystem;
	}

	public String getProtectionKey() {
		return protectionKey;
	}

	public String getProtectionScheme() {
		return protectionScheme;
	}

	public String getStreamingUrl() {
		return streamingUrl;
	}

	public List<String> getPublicUrls() {
		return publicUrls;
	}

	/**
	 * Returns the first public URL, or "" when the list is null or empty. The remaining URLs are
	 * available only through getPublicUrls.
	 */
	public String getPublicUrl() {
		if(publicUrls==null || publicUrls.size()==0)
			return "";
		
		return publicUrls.get(0);
	}
	
	public List<String> getReleasePids() {
		return releasePids;
	}
}
