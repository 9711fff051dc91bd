/*
 * Binds and releases the feedback layout view of a FeedbackPageHolder. The constructor looks up
 * R.id.feedback_layout in the source view and assigns it, failing if the view is missing or has
 * another type. unbind clears both the holder reference and the field.
 */
package tv.accedo.astro.common.pageholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

public class FeedbackPageHolder_ViewBinding implements Unbinder {
    private FeedbackPageHolder holder;

    public FeedbackPageHolder_ViewBinding(FeedbackPageHolder holder, View source) {
        this.holder = holder;

        holder.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedbackLayout'", FeedbackLayout.class);
    }

    @Override
    public void unbind() {
        FeedbackPageHolder target = holder;
        // A second unbind throws, because the first call has already cleared the holder reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        holder = null;

        target.feedbackLayout = null;
    }
}
