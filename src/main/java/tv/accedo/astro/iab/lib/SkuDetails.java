package tv.accedo.astro.iab.lib;

public class SkuDetails {
}
