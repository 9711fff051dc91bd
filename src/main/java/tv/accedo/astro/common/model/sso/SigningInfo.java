package tv.accedo.astro.common.model.sso;

public class SigningInfo {
}
