/*
 * Wraps an existing TextView and applies a custom font asset and text style to it, reading its
 * settings from the CustomTextView attributes in a layout. The constructor reads the font style,
 * text style and translatable text attributes first, then calls applyFontStyle, which maps the
 * font style to an asset file and keeps whatever bold or italic style was set along the way.
 * applyTextStyle and setFontFile can also be called later to change the look; both reload the
 * typeface from the stored fontFile.
 */
package tv.accedo.astro.common.utils;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tribe.mytribe.R;
import tv.accedo.astro.service.config.CmsService;

public class BebasNeueTextView {
    private TextView textView;

    /**
     * Public and non-final, so a change here affects only instances built afterwards, because the
     * instance fields copy these values when the object is created.
     */
    public static String defaultFontStyle = "bebasNeueReg";
    public static String defaultFontFile = "BebasNeue-Regular.otf";
    private String fontStyle = defaultFontStyle;
    private String fontFile = defaultFontFile;


    public BebasNeueTextView(TextView textView, AttributeSet attributeSet) {
        this.textView = textView;

        if (attributeSet != null) {
            TypedArray styledAttributes = textView.getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);

            // Only attributes actually present in the layout are returned by getIndex, so any
            // missing attribute keeps its field default.
            int count = styledAttributes.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styledAttributes.getIndex(i);
                switch (attr) {
                    case 0: // font family
                        fontStyle = styledAttributes.getString(attr);
                        break;
                    case 2: // translatable text, then handled as a text style as well
                        setTranslatedText(styledAttributes.getString(attr));
                    case 1: // text style
                        if (styledAttributes.getString(attr) != null) {
                            applyTextStyle(styledAttributes.getString(attr).contains("italic"), styledAttributes.getString(attr).contains("bold"));
                        }
                        break;
                    default:
                        break;
                }
            }
            // The TypedArray must be recycled once reading is done and must not be read
            // afterwards.
            styledAttributes.recycle();

        }

        // This runs after the loop so that a bold or italic style set there is read back from the
        // typeface and kept.
        applyFontStyle();
    }



    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
        // A null file falls back to the system default typeface instead of loading an asset.
        if (this.fontFile == null) {
                textView.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), fontFile);
                textView.setTypeface(typeface);
            }
    }

    public void applyFontStyle() {
        // Skipped in the layout editor, so fonts are only loaded from assets on a device.
        if (!textView.isInEditMode()) {
            String customeFontFile = null;

            if (fontStyle.equals("bebasNeueBold")) {
                customeFontFile = "BebasNeue-Bold.otf";
            } else if (fontStyle.equals("bebasNeueBook")) {
                customeFontFile = "BebasNeue-Book.otf";
            } else if (fontStyle.equals("bebasNeueLight")) {
                customeFontFile = "BebasNeue-Light.otf";
            } else if (fontStyle.equals("bebasNeueThin")) {
                customeFontFile = "BebasNeue-Thin.otf";
            }
            // The current style is captured before setFontFile, because that call replaces the
            // typeface and would drop the style; the next line puts it back.
            int textStyle = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            setFontFile(customeFontFile);
            textView.setTypeface(textView.getTypeface(), textStyle);
        }
    }

    public void setTranslatedText(String localeText) {
        // The attribute value is used as a lookup key in CmsService, and the result becomes the
        // displayed text.
        this.textView.setText(CmsService.getInstance().getString(localeText));
    }


    public void applyTextStyle(boolean isItalic, boolean isBold) {
        // For example, isItalic true and isBold true gives BOLD_ITALIC, and both false just
        // reloads the plain font file.
        int textStyle = Typeface.NORMAL;
        if (isItalic || isBold) {
            if (isItalic) {
                if (!isBold) {
                    textStyle = Typeface.ITALIC;
                } else {
                    textStyle = Typeface.BOLD_ITALIC;
                }

            } else {
                textStyle = Typeface.BOLD;
            }
            Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), fontFile);
            textView.setTypeface(typeface, textStyle);
        } else {
            setFontFile(fontFile);
        }
    }
}
