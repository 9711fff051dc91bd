/*
 * TextView with a BebasNeueTextView font helper and shortcuts that set system typefaces: bold
 * sans-serif for primary text and sans-serif-light for secondary and tier text.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.accedo.astro.common.utils.BebasNeueTextView;

public class CustomTextView extends TextView {
	private BebasNeueTextView fontHelper;

	public CustomTextView(Context context) {
		super(context);
		fontHelper = new BebasNeueTextView(this, null);
	}

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

		//Bypass for Android Studio preview
		if (!isInEditMode()) {
			// In the layout preview fontHelper stays null, so applyStyle, setFont and
			// setTranslatedTextId must not be called there.
			fontHelper = new BebasNeueTextView(this, attrs);
		}
    }

	public void applyLightFont()
	{
		Typeface face = Typeface.create("sans-serif-light", Typeface.NORMAL);
		setTypeface(face);
	}

	public  void applyLightTypeface(){
		// Gives the same typeface as applyLightFont.
		Typeface type = Typeface.create("sans-serif-light", Typeface.NORMAL);
		setTypeface(type);
	}

	public  void applyBoldFont(){
		// Replaces any font the helper applied with the system bold sans-serif.
		Typeface bold = Typeface.create("sans-serif", Typeface.BOLD);
		setTypeface(bold);
	}

	/**
	 * Applies again the font chosen in the layout (customFont), or the default typeface.
	 */
	public void applyStyle() {
		fontHelper.applyFontStyle();
	}

	/**
	 * Titles and buttons: bold.
	 */
	public void applyPrimaryStyle() {
		applyBoldFont();
	}

	/**
	 * Descriptions: light.
	 */
	public void applySecondaryStyle() {
		applyLightFont();
	}

	/**
	 * Tier descriptions: light, like other descriptions.
	 */
	public void applyTierStyle() {
		applyLightFont();
	}

    public void setFont(String filename) {
        fontHelper.setFontFile(filename);
    }

    public void setTranslatedTextId(String txt) {
        fontHelper.setTranslatedText(txt);
    }
}
