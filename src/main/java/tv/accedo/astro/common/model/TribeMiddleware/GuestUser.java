package tv.accedo.astro.common.model.TribeMiddleware;

public class GuestUser {
}
