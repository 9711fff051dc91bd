/*
 * Scope entry of a product. getProgramId takes the last path segment of the id, and
 * Product.getProgramIds collects these ids for paging.
 */
package tv.accedo.astro.common.model.programs;

import tv.accedo.astro.common.utils.StringUtils;

public class Scope {
	private String scopeId;
	private String id;
	private String title;
	private String fulfillmentStatus;

	public String getScopeId() {
		return scopeId;
	}

	public String getId() {
		return this.id;
	}

	public String getProgramId() {
		return StringUtils.getLastPathSegment(this.id);
	}

	public String getTitle() {
		return title;
	}

	public String getFulfillmentStatus() {
		return fulfillmentStatus;
	}
}
