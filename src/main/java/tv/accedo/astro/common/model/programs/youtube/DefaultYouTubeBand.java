package tv.accedo.astro.common.model.programs.youtube;

public class DefaultYouTubeBand implements YouTubeBand {
}
