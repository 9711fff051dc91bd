/*
 * Assigns the five view fields of a TermsAndConditions dialog from views found by id in a source,
 * and clears them again. bind must run before the fragment uses those fields, and after unbind all
 * five are null.
 */
package tv.accedo.astro.common.view;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tribe.mytribe.R;

public class TermsAndConditions$$ViewBinder<T extends tv.accedo.astro.common.view.TermsAndConditions> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent and castView checks the widget type, so a
        // layout missing these ids or using other view types breaks binding.
        target.startButton = (CustomTextView) finder.castView(finder.findRequiredView(source, R.id.start_button, "field 'startButton'"), R.id.start_button, "field 'startButton'");
        target.termsTextView = (CustomWebView) finder.castView(finder.findRequiredView(source, R.id.termsTextView, "field 'termsTextView'"), R.id.termsTextView, "field 'termsTextView'");
        target.gradientView = finder.findRequiredView(source, R.id.gradient_view_bottom, "field 'gradientView'");
        target.topGradientView = finder.findRequiredView(source, R.id.gradient_view_top, "field 'topGradientView'");
        target.termsProgress = (ProgressBar) finder.castView(finder.findRequiredView(source, R.id.terms_progress, "field 'termsProgress'"), R.id.terms_progress, "field 'termsProgress'");
    }

    @Override public void unbind(T target) {
        target.startButton = null;
        target.termsTextView = null;
        target.gradientView = null;
        target.topGradientView = null;
        target.termsProgress = null;
    }
}
