package tv.accedo.astro.common.model.playlist;

public abstract class AbstractDataProvider {
}
