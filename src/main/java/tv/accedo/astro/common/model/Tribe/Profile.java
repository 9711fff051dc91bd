package tv.accedo.astro.common.model.Tribe;

public class Profile {
}
