package tv.accedo.astro.service.Telkomsel;

public class UserCredentials {
}
