/*
 * Purchase button text with two looks. The purchased look swaps in its own background, text color
 * and label and disables the view. The purchasable look restores the selector background and white
 * text.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

public class IABCustomTextView extends CustomTextView {

    public IABCustomTextView(Context context) {
        super(context);
    }

    public IABCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPurchasedState(){
        setBackground(getResources().getDrawable(R.drawable.rounded_button_iab_purchased));
        setTextColor(getResources().getColor(R.color.iab_disabled_button_color));
        // The label is passed through the font helper as the translated text.
        setTranslatedTextId(getResources().getString(R.string.txtIapPurchasedBtn));
        setEnabled(false);
    }

    /**
     * Leaves the label and enabled state untouched, so a view first put in the purchased state
     * stays disabled after this call.
     */
    public void showPurchasableState(){
        setBackground(getResources().getDrawable(R.drawable.rounded_iab_button_selector));
        setTextColor(getResources().getColor(R.color.white));
    }


}
