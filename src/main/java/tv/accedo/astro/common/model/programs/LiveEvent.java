/*
 * Live program whose Streamable methods always report unavailable and a null URL.
 */
package tv.accedo.astro.common.model.programs;

public class LiveEvent extends BaseProgram implements Streamable{
	private long startTime;
	private long endTime;
	@Override
	public boolean isAvailable() {
		return false;
	}
	@Override
	public String getUrl() {
		return null;
	}
}
