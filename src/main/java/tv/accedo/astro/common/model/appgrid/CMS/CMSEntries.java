package tv.accedo.astro.common.model.appgrid.CMS;

public class CMSEntries {
}
