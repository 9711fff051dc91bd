package tv.accedo.astro.common.model.onboarding;

/**
 * One onboarding page from the AppGrid "onboarding" list. Title, description and button hold
 * translation keys; the images are URLs for phones and tablets.
 */
public class Boarding {

    private String title;
    private String desc;
    private String button;
    private String imagePhone;
    private String imageTablet;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButton() {
        return button;
    }

    public String getImagePhone() {
        return imagePhone;
    }

    public String getImageTablet() {
        return imageTablet;
    }
}
