package tv.accedo.astro.network.responses;

public class ProfileResponse {
}
