package tv.accedo.astro.network.responses.tribecms;

public class MediaDetails {
}
