/*
 * Text input that hands font setup to a BebasNeueTextView helper. It reports the Done action and
 * the Back key to a RegisterDialogFragment when one has been set. Both reports call the fragment's
 * showProgress and then let normal handling go on.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import tv.accedo.astro.common.utils.BebasNeueTextView;
import tv.accedo.astro.onboarding.RegisterDialogFragment;

public class CustomEditText extends EditText {
    private BebasNeueTextView fontHelper;
    /**
     * Null until setFragment is called; the editor and key hooks skip the fragment while it is
     * null.
     */
    private RegisterDialogFragment fragment=null;

    public CustomEditText(Context context) {
        super(context);
        fontHelper = new BebasNeueTextView(this, null);
    }

    public void applyLightFont() {
        // The system sans-serif-light family replaces any font the helper applied.
        Typeface face = Typeface.create("sans-serif-light", Typeface.NORMAL);
        setTypeface(face);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontHelper = new BebasNeueTextView(this, attrs);
    }

    /**
     * Applies again the font chosen in the layout (customFont), or the default typeface.
     */
    public void applyStyle() {
        fontHelper.applyFontStyle();
    }

    public void setFont(String filename) {
        fontHelper.setFontFile(filename);
    }

    public void setTranslatedTextId(String txt) {
        fontHelper.setTranslatedText(txt);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE){
                if (fragment != null) {
                    fragment.showProgress();
                }
        }
        // The superclass still handles every action, Done included.
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (fragment != null) {
                fragment.showProgress();
            }
            // Returning false lets the Back key go on to its normal handling after the fragment
            // has been told.
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setFragment(RegisterDialogFragment fragment) {
        this.fragment=fragment;
    }
}
