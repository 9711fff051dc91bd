/*
 * A plain mutable holder: callers fill it through the setters and read it back through the
 * getters. No value is checked or defaulted, so any field never set stays null.
 */
package tv.accedo.astro.common.model.clevertap;

/**
 * The fields of a CleverTap media event (started, paused, resumed, completed) for the content
 * being played.
 */
public class MediaEvent {

    /**
     * There is no constructor taking values, so each field starts null until its setter runs.
     */
    private String name;
    private String guid;
    private String genre;
    private String programType;
    private String category;
    private String language;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
