/*
 * Gson-mapped hero banner that stands in for the program it links to. Title, guid, description and
 * program type all come from the "linked" fields, so code that treats this object as a program
 * sees the linked program. Banner titles use the banner's own text first, then fall back to the
 * linked title or description. The interaction type and the external URL are chosen per country:
 * getInteractionType looks up the configured country code, lowercased, in the interaction map and
 * turns the value into a code from 1 to 4. getExternalLinkUrl returns a URL only when that code is
 * 3, reading the URL map with the same country key.
 */
package tv.accedo.astro.common.model.programs;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import tv.accedo.astro.common.constants.AppConstants.ProgramType;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Represents HeroBanner
 * {@link #astro$linkedProgramType}
 * {@link #astro$linkedDescription}
 * {@link #astro$linkedTitle}
 * {@link #astro$linkedGuid}
 */
public class HeroBannerProgram extends EntertainmentProgram
{
    /**
     * Keyed by lowercased country code; getExternalLinkUrl reads it only when getInteractionType
     * returns 3.
     */
    @SerializedName("astro$bannerExternalLinkUrls")
    private Map<String, String> astro$bannerExternalLinkUrls;
    /**
     * Keyed by lowercased country code; the values "no-link", "internal-link" and "external-link"
     * are what getInteractionType matches.
     */
    @SerializedName("astro$bannerInteractionTypes")
    private Map<String, String> astro$bannerInteractionTypes;
    /**
     * Raw type string; getProgramType parses it through ProgramType.from, while the string getter
     * gives "" for null.
     */
    @SerializedName("astro$linkedProgramType")
    private String astro$linkedProgramType;
    @SerializedName("astro$linkedDescription")
    private String astro$linkedDescription;
    @SerializedName("astro$linkedTitle")
    private String astro$linkedTitle;
    @SerializedName("astro$linkedGuid")
    private String astro$linkedGuid;
    @SerializedName("astro$bannerMainTitle")
    private String astro$bannerMainTitle;
    @SerializedName("astro$bannerSecondaryTitle")
    private String astro$bannerSecondaryTitle;

    public ProgramType getAstro$linkedProgramType() {
        return ProgramType.from(astro$linkedProgramType);
    }

    public String getAstro$linkedProgramTypeString() {
        // Null becomes "", so isAdhoc and isValidInternalLink can call string methods on the
        // result without a null check.
        return (astro$linkedProgramType == null)? "":astro$linkedProgramType;
    }

    public String getAstro$linkedGuid() {
        return (astro$linkedGuid == null)? "":astro$linkedGuid;
    }

    public String getAstro$linkedDescription() {
        return (astro$linkedDescription == null)? "":astro$linkedDescription;
    }

    public String getAstro$linkedTitle() {
        return (astro$linkedTitle == null)? "":astro$linkedTitle;
    }

    public String getAstro$bannerSecondaryTitle() {
        return astro$bannerSecondaryTitle;
    }

    public Map<String, String> getAstro$bannerExternalLinkUrls() {
        return astro$bannerExternalLinkUrls;
    }

    public Map<String, String> getAstro$bannerInteractionTypes() {
        return astro$bannerInteractionTypes;
    }

    /**
     * Example: an empty main title with linked title "News" gives "News"; when both are empty the
     * result is "".
     */
    public String getBannerMainTitle(){
        if(StringUtils.isEmpty(astro$bannerMainTitle)){
            return (StringUtils.isEmpty(astro$linkedTitle)) ? "" : astro$linkedTitle;
        }

        return astro$bannerMainTitle;
    }

    @Override
    public String getTitle()
    {
        // Title, guid and description all delegate to the linked getters, so callers get ""
        // instead of null.
        return getAstro$linkedTitle();
    }

    @Override
    public String getGuid()
    {
        return getAstro$linkedGuid();
    }

    @Override
    public String getDescription()
    {
        return getAstro$linkedDescription();
    }

    /** @return the bannerSecondaryTitle */
    public String getBannerSecondaryTitle()
    {
        // Same fallback chain as the main title: the banner secondary title, then the linked
        // description, then "".
        if (StringUtils.isEmpty(astro$bannerSecondaryTitle))
        {
            return (StringUtils.isEmpty(astro$linkedDescription)) ? "" : astro$linkedDescription;
        }

        return astro$bannerSecondaryTitle;
    }

    /** @return external link url depending on current configured country code */
    public String getExternalLinkUrl()
    {
        String countryCode = null;

        // Any exception thrown while reading the config or the maps is swallowed, and the method
        // falls through to "". When the map has no entry for the country, the lookup returns null
        // rather than "".
        try {
            countryCode = AppConfig.getInstance().getCountryCode();
            // A missing or empty country code means no URL, before the interaction type is even
            // checked.
            if (countryCode == null || countryCode.toLowerCase().equals(""))
            {
                return "";
            }
            // check if interaction type is external (3)
            // check if bannerExternalLinkUrls has link based on configured country code
            if (getInteractionType() == 3 && getAstro$bannerExternalLinkUrls() != null && getAstro$bannerExternalLinkUrls().size() >= 1)
            {
                // return external link specific to configured country code
                return getAstro$bannerExternalLinkUrls().get(AppConfig.getInstance().getCountryCode().toLowerCase());
            }
        } catch (Exception e){}
        return "";
    }

    /**
     * @return interaction type depending on configured country code:
     * 1 no interaction, 2 internal, 3 external, 4 error
     */
    public int getInteractionType()
    {
        // get interaction type based on configured country code
        if (getAstro$bannerInteractionTypes() != null && getAstro$bannerInteractionTypes().size() > 0)
        {
            // A null country code becomes "", which the next check turns into error code 4.
            // Example: country "MY" is looked up as "my".
            String countryCode = (AppConfig.getInstance().getCountryCode() == null) ? "" : AppConfig.getInstance().getCountryCode().toLowerCase();
            if (countryCode.equals("") || !getAstro$bannerInteractionTypes().containsKey(countryCode))
            {
                // A missing country, or a map without that country, is an error (4). An unknown
                // value, or a null or empty map, also ends in 4 at the bottom of the method.
                return 4;
            }

            // check for NO LINK / NO Interaction
            if (getAstro$bannerInteractionTypes().get(countryCode).equals("no-link"))
            {
                return 1;
            }
            // check for INTERNAL Interaction
            else if (getAstro$bannerInteractionTypes().get(countryCode).equals("internal-link"))
            {
                // An internal link without a guid counts as no interaction (1), not an error.
                // Example: {"my":"internal-link"} with guid "abc" and type "movie" gives 2; the
                // same with an empty type gives 4; with an empty guid it gives 1.
                if (StringUtils.isEmpty(getAstro$linkedGuid()))
                {
                    return 1;
                }
                else if (!isValidInternalLink())
                {
                    return 4;
                }
                else
                {
                    return 2;
                }
            }
            // check for EXTERNAL Interaction
            else if (getAstro$bannerInteractionTypes().get(countryCode).equals("external-link"))
            {
                // Code 3 is the only case where getExternalLinkUrl returns a country URL.
                return 3;
            }
        }

        // return error interaction type if user should for some reason reach this
        return 4;
    }

    /** Check if internal link got a valid GUID and Program Type */
    private boolean isValidInternalLink()
    {
        // The caller has already checked the guid, so when called from getInteractionType only an
        // empty linked type string makes this false.
        if (StringUtils.isEmpty(getAstro$linkedGuid()) || StringUtils.isEmpty(getAstro$linkedProgramTypeString()))
        {
            return false;
        }

        return true;
    }

    @Override
    public ProgramType getProgramType() {
        // Reports the linked program's type, not a banner type.
        return getAstro$linkedProgramType();
    }

    @Override
    public boolean isAdhoc() {
        // Compares the null-safe linked type string with OTHER's type name, ignoring case.
        return getAstro$linkedProgramTypeString().equalsIgnoreCase(ProgramType.OTHER.getTypeName());
    }
}
