/*
 * Serializable title and scheme pair with a no-arg constructor and setters, used by Product as its
 * product tags.
 */
package tv.accedo.astro.common.model.programs;

import java.io.Serializable;

public class Tag implements Serializable {
	private static final long serialVersionUID = -1469166832156357490L;
	private String title;
	private String scheme;

	public Tag() {
	}
	public String getTitle() {
		return title;
	}
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
