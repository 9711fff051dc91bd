package tv.accedo.astro.common.model.playlist;

public class PlayListItem {
}
