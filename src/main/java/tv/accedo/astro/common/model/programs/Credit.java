/*
 * Holds one credit: a role, character name and person name.
 */
package tv.accedo.astro.common.model.programs;

public class Credit {
    private String role;
    private String characterName;
    private String personName;
}
