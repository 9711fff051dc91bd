package tv.accedo.astro.service.Telkomsel;

public class MsisdnResponseBody {
}
