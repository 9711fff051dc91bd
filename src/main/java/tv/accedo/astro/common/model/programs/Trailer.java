/*
 * Trailer record with a guid and content renditions. Unlike Media.Content, each rendition here
 * keeps its releases as a list of string maps.
 */
package tv.accedo.astro.common.model.programs;

import java.util.HashMap;
import java.util.List;

public class Trailer {

	private List<Content> content;
	private String guid;


	public String getGuid() {
		return guid;
	}

	public List<Content> getContent() {
		return content;
	}


	public class Content {
		private long duration;
		private String format;
		private int height;
		private int width;
		/**
		 * Each map is one release's fields by name; this field is package-visible, unlike the
		 * others.
		 */
		List<HashMap<String, String>> releases;

		public long getDuration() {
			return duration;
		}

		public String getFormat() {
			return format;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public List<HashMap<String, String>> getReleases() {
			return releases;
		}

	}

}
